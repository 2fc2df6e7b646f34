/*
 * Plain data holder for a unit's stats, names and parts, with no behaviour.
 */
package unnamed;

public final class Unit2 {
    public byte rank;
    public int speed;
    public int subTick;
    public String[] names;
    public Widget[] parts;
    public String label;
    public int maxHealth;
    public int skillId;
}
