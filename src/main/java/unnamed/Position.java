/*
 * Mutable point; the four-argument constructor ignores its last argument, and the two-argument one
 * leaves z at 0.
 */
package unnamed;

public final class Position
{
    public int x;
    public int y;
    public int z;
    
    public Position(int x, int y, int z, int unused) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
