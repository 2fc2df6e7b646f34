/*
 * Pairs two SyncVectors; the constructor replaces the default empty vectors with the ones passed
 * in.
 */
package unnamed;

public final class ListPair {
    public SyncVector first = new SyncVector();
    public SyncVector second = new SyncVector();

    public ListPair(SyncVector a, SyncVector b) {
        this.first = a;
        this.second = b;
    }
}
