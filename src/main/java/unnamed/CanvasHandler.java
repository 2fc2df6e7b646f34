/*
 * Abstract receiver for a canvas's key and pointer events and its painting; subclasses implement
 * every handler, and paint simply delegates to render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class CanvasHandler {

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    protected abstract void onPointerPressed(int x, int y);

    protected abstract void onPointerDragged(int x, int y);

    protected abstract void onPointerReleased(int x, int y);

    protected abstract void render(Graphics g);

    public void paint(Graphics g) {
        render(g);
    }
}
