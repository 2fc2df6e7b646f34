/*
 * Links a Monster, a Unit and a TileGroup; currentTile returns the tileIndex of
 * frames.tiles[frameIndex].
 */
package unnamed;

public final class Figure {
    public Monster trail;
    public Unit sprite;
    public TileGroup frames;
    public int frameIndex;
    public boolean visible;

    private static int guardFlag;

    public final int currentTile() {
        return this.frames.tiles[this.frameIndex].tileIndex;
    }
}
