/*
 * Holds a sprite's raw pixel, mask and alpha bytes with short index and offset tables.
 */
package unnamed;

public final class SpriteData
{
    public byte[] pixels;

    public byte[] mask;

    public byte[] alpha;

    public short[] indices;

    public short[] offsets;
}
