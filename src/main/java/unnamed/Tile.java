/*
 * A plain record of a tile index with an x and y position.
 */
package unnamed;

public final class Tile {
    public int tileIndex;
    public int posX;
    public int posY;
}
