/*
 * Plain holder linking an InventoryItem to a label, index, sort key and quantity.
 */
package unnamed;

public final class Slot {
    public String  label = "";
    public int     index;
    public InventoryItem item;
    public int     sortKey;
    public int     quantity;
}
