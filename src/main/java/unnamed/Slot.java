package unnamed;

public final class Slot {
    public String  label = "";
    public int     index;
    public Item3 item;
    public int     sortKey;
    public int     quantity;
}
