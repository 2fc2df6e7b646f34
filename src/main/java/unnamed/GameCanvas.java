/*
 * Canvas that hands every key, pointer and paint event to the CanvasHandler set through setWidget,
 * which must be set before events arrive. Pointer coordinates are divided by scale before
 * forwarding. A static initializer builds the constants table, and constants[0] sets the starting
 * scale, the full-screen flag and the shared ScaledGraphics.scale.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    private int viewWidth;
    private static String constantData;
    public static GameCanvas instance;
    /**
     * Starts at constants[0], so the static block must have filled constants before any instance
     * is created.
     */
    private int scale = constants[0];
    private int viewHeight;
    public CanvasHandler widget;
    private static int guard;
    private static int[] constants;
    
    static {
        // Must run first, because initConstants reads the constantData string this call stores.
        initConstantData();
        initConstants();
    }
    
    public GameCanvas() {
        // Full-screen mode is on only when constants[0] is nonzero.
        this.setFullScreenMode(constants[0] != 0);
        // This is a static field, so every ScaledGraphics user sees the value the latest
        // constructor wrote.
        ScaledGraphics.scale = constants[0];
    }
    
    public final void setWidget(final CanvasHandler widget) {
        this.widget = widget;
    }
    
    public final int getViewHeight() {
        // While scale still equals constants[0], the real canvas height is used; otherwise the
        // stored viewHeight is returned.
        if (this.scale == constants[0]) {
            return this.getHeight();
        }
        return this.viewHeight;
    }
    
    protected final void keyReleased(final int n) {
        this.widget.onKeyReleased(n);
    }
    
    protected final void pointerPressed(final int n, final int n2) {
        if (guard != guard) {
            int guardValue = guard;
        }
        // Integer division maps device pixels to view pixels; with scale 2, a press at (101, 40)
        // reaches the widget as (50, 20).
        final int n3 = n / this.scale;
        final int n4 = n2 / this.scale;
        this.widget.onPointerPressed(n3, n4);
    }
    
    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decode(final byte[] array) {
        if (guard != guard) {
            int guardValue = guard;
        }
        // The last two bytes hold a big-endian 16-bit checksum, and the bytes before them are the
        // payload.
        final int length = array.length - 2;
        final byte[] array2 = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            array2[i] = (byte)(((array[i] & 0xFF ^ i * 45 & 0xFF) - (key[i * 5 + 12 & 0xF] & 0xFF) & 0xFF ^ (key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF));
        }
        int n = 0;
        for (int j = 0; j < length; ++j) {
            // Rolling hash: multiply by 31, add the byte, and keep only the low 16 bits at each
            // step.
            n = n * 31 + (array2[j] & 0xFF) & 0xFFFF;
        }
        if (n != ((array[length] & 0xFF) << 8 | (array[length + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    protected final void pointerDragged(final int n, final int n2) {
        final int n3 = n / this.scale;
        final int n4 = n2 / this.scale;
        this.widget.onPointerDragged(n3, n4);
    }
    
    protected final void pointerReleased(final int n, final int n2) {
        final int n3 = n / this.scale;
        final int n4 = n2 / this.scale;
        this.widget.onPointerReleased(n3, n4);
    }
    
    protected final void paint(final Graphics graphics) {
        this.widget.paint(graphics);
    }
    
    protected final void keyPressed(final int n) {
        this.widget.onKeyPressed(n);
    }
    
    public final int getViewWidth() {
        if (this.scale == constants[0]) {
            return this.getWidth();
        }
        return this.viewWidth;
    }
    
    private static void initConstantData() {
        if (guard != guard) {
            int guardValue = guard;
        }
        // Six bytes give four payload bytes plus the two checksum bytes, so a match yields at most
        // one constant.
        final byte[] array = new byte[6];
        array[0] = 123;
        array[1] = -121;
        array[2] = 99;
        array[3] = -5;
        array[5] = 1;
        GameCanvas.constantData = decode(array);
    }
    
    // Packs every four chars of the decoded string into one int
    private static void initConstants() {
        if (guard != guard) {
            int guardValue = guard;
        }
        final String data = GameCanvas.constantData;
        // Division rounds down, so chars past the last full group of four are ignored.
        GameCanvas.constants = new int[data.length() / 4];
        for (int i = 0; i < GameCanvas.constants.length; ++i) {
            // Each char is shifted into one byte position, high to low; chars 1, 2, 3, 4 give
            // 0x01020304.
            GameCanvas.constants[i] = (data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3));
        }
    }
}
