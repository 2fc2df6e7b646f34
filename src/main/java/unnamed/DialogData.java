/*
 * Mutable holder with no behaviour: a text, a string grid and four ints.
 */
package unnamed;

public final class DialogData
{
    public String text;
    public String[][] rows;
    public int width;
    public int height;
    public int left;
    public int top;
}
