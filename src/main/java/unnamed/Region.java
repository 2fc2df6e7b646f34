/*
 * Plain rectangle with position and size fields.
 */
package unnamed;

public final class Region
{
    public int x;

    public int y;

    public int width;

    public int height;
}
