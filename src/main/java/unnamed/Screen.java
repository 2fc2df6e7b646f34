/*
 * Base for screens that draw and update; four static queues are created at class load and shared
 * by every subclass.
 */
package unnamed;

public abstract class Screen {
    public static SyncVector primaryQueue = new SyncVector();
    public static SyncVector secondaryQueue = new SyncVector();
    public static SyncVector tertiaryQueue = new SyncVector();
    public static SyncVector overlayQueue = new SyncVector();

    public abstract void draw(ScaledGraphics graphics);

    public abstract void update();
}
