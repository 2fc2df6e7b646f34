/*
 * A plain record pairing an index with an array of Tile objects.
 */
package unnamed;

public final class TileGroup {
    public int index;
    public Tile[] tiles;
}
