/*
 * Plain holder for one map object's position, category, label, tooltip and size; the constructor
 * copies every argument unchanged, widening category from byte to int.
 */
package unnamed;

public final class MapObjectInfo {
    public int posX;
    public int posY;
    public int category;
    public String label;
    public String tooltip;
    public int width;
    public int height;

    public MapObjectInfo(byte category, int posX, int posY, String label, String tooltip, int width, int height) {
        this.posX = posX;
        this.posY = posY;
        this.category = category;
        this.label = label;
        this.tooltip = tooltip;
        this.width = width;
        this.height = height;
    }
}
