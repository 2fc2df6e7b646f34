/*
 * Snapshot holder whose constructor zeroes the elapsed time and records its creation time in
 * wall-clock milliseconds.
 */
package unnamed;

public final class WorldState {
    public long createdAt;
    public Region[] entities;
    public short[] heights;
    public SpriteData[] layers;
    public long elapsed;

    public WorldState() {
        this.elapsed = 0L;
        this.createdAt = System.currentTimeMillis();
    }
}
