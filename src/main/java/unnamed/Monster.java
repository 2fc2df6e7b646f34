/*
 * Plain mutable record of one monster's state, position, home point, size, health and level, with
 * no behaviour of its own.
 */
package unnamed;

// A monster on the current map
public final class Monster {
    public int hp;
    public int typeId;
    public int posX;
    public int posY;
    public int homeX;
    public int homeY;
    public int width;
    public int height;
    public int health;
    public int maxHealth;
    public int actionState;
    public int layer;
    public boolean animated;
    public int level;
}
