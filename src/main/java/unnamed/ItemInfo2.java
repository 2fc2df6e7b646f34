/*
 * Mutable holder pairing an int id with two strings; it has no behaviour.
 */
package unnamed;

public final class ItemInfo2
{
    public int id;
    public String name;
    public String path;
}
