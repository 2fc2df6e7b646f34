/*
 * Holds one animation frame as plain public fields: its source rectangle in an image, draw offset,
 * hit point, flip, timing and alpha.
 */
package unnamed;

/**

 * Кадр анимации.

 */
public final class Frame
{
    public int imageId;

    public int sourceX, sourceY, sourceWidth, sourceHeight;

    /** Смещение при отрисовке */
    public int offsetX, offsetY;

    public int hitX, hitY;

    public int flip;

    public int duration;

    public int delay;

    public int alpha;
}
