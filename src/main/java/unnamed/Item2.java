package unnamed;

public final class Item2 {
    public int id;
    public int offset;
    public String label;
}
