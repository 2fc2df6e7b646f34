package unnamed;

public final class SpriteData2
{
    public int id;
    public String name;
    public Unit2[] frames;
}
