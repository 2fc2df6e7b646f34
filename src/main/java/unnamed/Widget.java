/*
 * A timed on-screen element with a sprite and a cooldown window that begins at startTime and lasts
 * duration milliseconds. flash draws the sprite and, while the window is open, a shrinking overlay
 * box that may blink; after the window closes it resets visible. isCoolingDown reports the same
 * window as a boolean. getWidth and getHeight can be overridden for all widgets through Ui flags.
 * Numeric settings come from a static table decoded at class load.
 */
package unnamed;

public final class Widget 
{
    public short id;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int duration;
    public int depth;
    public int index;
    public Unit2 sprite;
    public ResourceKey[] frames;
    public long startTime;
    public boolean visible;
    
    private static int[] params;
    private static String packedText;
    private static int guard;

    static { initPacked(); loadParams(); }

    public Widget() {
        // visible starts from the same table value that flash restores once the window closes.
        this.visible = (params[0] != 0);
    }

    public final int getWidth() {
        // When Ui.useAltWidth is set, every widget reports Ui.altWidth instead of its own width.
        return (Ui.useAltWidth ? Ui.altWidth : this.width);
    }


    // Packs four chars into each int.
    private static void loadParams() {
        if(Widget.guard != Widget.guard){

        }
        String s = Widget.packedText;
        int n = s.length() / 4;
        params = new int[n];
        for (int i = 0; i < n; i++)
            params[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3)); 
    }

    public final void flash(int x, int y, ScaledGraphics g) {
        SpriteBank.drawFrame(g, this.sprite.subTick, x, y, params[0], LookupTables.limitDk);
        long c;
        // c is the time elapsed since startTime; the overlay is drawn only while c is below
        // duration.
        if ((c = System.currentTimeMillis() - this.startTime) < this.duration) {
            g.setColor(params[1]);
            // The overlay blinks only while visible, switching colour for part of each frame
            // cycle.
            if (this.visible && Engine.frameCounter % params[2] > params[3])
                g.setColor(params[4]); 
            // The multiply is done in long, and h grows from 0 toward 18 across the window. For
            // example, duration 1000 with 500 ms elapsed gives h = 9, so the box top moves down
            // while its height, params[6] - h, shrinks.
            int h = (int)(c * 18L / this.duration);
            g.fillRect(x - params[5], y - params[5] + h, params[6], params[6] - h);
        } else {
            // visible is reset only by a flash call made after the window has passed.
            this.visible = (params[0] != 0);
        } 
    }

    public final int getHeight() {
        return (Ui.useAltHeight ? Ui.altHeight : this.height);
    }


    public final boolean isCoolingDown() {
        if (System.currentTimeMillis() - this.startTime < this.duration) {
            // Inside the window the result is params[7] != 0; after it the result is params[0] !=
            // 0.
            return (params[7] != 0);
        }
        return (params[0] != 0);
    }

    /**
     * This must run before loadParams, which reads packedText.
     */
    private static void initPacked() {
        if(Widget.guard != Widget.guard){

        }
        byte[] d = new byte[34];
        d[0] = -118; d[1] = 24; d[2] = -83; d[3] = -96;
        d[4] = -42; d[5] = -82; d[6] = -56; d[7] = -79;
        d[8] = -16; d[9] = 103; d[10] = -28; d[11] = -127;
        d[12] = 76; d[13] = -102; d[14] = -88; d[15] = -15;
        d[16] = -38; d[17] = 108; d[18] = 57; d[19] = -100;
        d[20] = 38; d[21] = 35; d[22] = 55; d[23] = 47;
        d[24] = -96; d[25] = 23; d[26] = -108; d[27] = 37;
        d[28] = -4; d[29] = 42; d[30] = 120; d[32] = -55;
        d[33] = -69;
        packedText = decodeText(d);
    }

    // Decodes a packed byte string; the last two bytes hold a checksum.
    private static String decodeText(byte[] d) {
        if(Widget.guard != Widget.guard){

        }
        int n = d.length - 2; byte[] out = new byte[n];
        byte[] key = {};
        for (int i = 0; i < n; i++)
            out[i] = (byte) (((((d[i] & 0xFF) ^ (i * 117 & 0xFF) ^ (key[(i * 11 + 3) & 0xF] & 0xFF)) & 0xFF) - (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF);
        int c = 0;
        for (int j = 0; j < n; j++)
            c = c * 31 + (out[j] & 0xFF) & 0xFFFF; 
        if (c != (((d[n] & 0xFF) << 8) | (d[n + 1] & 0xFF)))
            return ""; 
        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception x) {
            return "";
        } 
    }

}
