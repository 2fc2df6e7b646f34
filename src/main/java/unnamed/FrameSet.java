/*
 * Groups a frame array with an alternate frame array and a type code.
 */
package unnamed;

/**

 * Набор кадров.

 */
public final class FrameSet
{
    public Frame[] frames;

    public Frame[] altFrames;

    public int type;
}
