/*
 * Plain pair of a label and an integer offset, with no behaviour.
 */
package unnamed;

public final class Record {
    public String label;
    public int offset;
}
