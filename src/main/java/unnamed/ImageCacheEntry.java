/*
 * Pairs a cached image with its last access time and a creation time taken from the system clock.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCacheEntry {
    public Image image = null;
    public long lastAccess = 0;
    public long createdAt = System.currentTimeMillis(); // Время создания
}
