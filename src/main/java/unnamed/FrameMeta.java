/*
 * Plain holder for a signed byte offset pair and a short value.
 */
package unnamed;

public final class FrameMeta {
    public byte offsetX;
    public byte offsetY;
    public short value;
}
