/*
 * Holds a public byte array; constructing one also instantiates two SyncVector objects.
 */
package unnamed;

public final class ByteHolder {
    public byte[] data;

    public ByteHolder() {
        new SyncVector();
        new SyncVector();
    }
}
