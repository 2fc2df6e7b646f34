/*
 * Plain holder for a labelled value with count and flag bytes.
 */
package unnamed;

public final class Stat {
    public byte count;
    public byte flag;
    public int value;
    public String label;
}
