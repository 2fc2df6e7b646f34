/*
 * An on-screen button that holds a rectangle, text or an icon, an action code and an optional
 * listener. checkHit tests the pointer against a slightly enlarged rectangle and updates
 * highlighted. activate pairs that test with dispatch, and dispatch hands actionCode and userData
 * to the listener or, when none is set, to World.getInstance(). paint draws either the icon alone,
 * or a background picked by highlighted plus the text. Every member reads the static constants
 * table, which the static initializer fills before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Button {
    public String[] lines;
    /**
     * This initializer runs per instance, after the static block has filled constants.
     */
    public int x = constants[0];
    public int y;
    public int width;
    public int height;
    public int actionCode;
    public Image icon;
    public String text;
    public Object userData;
    private static String encodedData;
    /**
     * Filled from encodedData at four characters per int, so initEncodedData must run before
     * initConstants.
     */
    private static int[] constants;
    public boolean highlighted;
    public ItemListener listener;
    private static int guard;

    static { initEncodedData(); initConstants(); }

    /**
     * Fills defaults from constants[0] and the BaseScreen soft key size, then overwrites x and y
     * with the given position.
     */
    public Button(String text, ItemListener l, int action, Object userData, int x, int y) {
        this.y = constants[0];
        width = BaseScreen.softKeyWidth; height = BaseScreen.softKeyBarHeight;
        highlighted = constants[0] != 0;
        this.text = text; actionCode = action; listener = l; this.userData = userData;
        this.x = x; this.y = y;
        width = BaseScreen.softKeyWidth; height = BaseScreen.softKeyBarHeight;
    }
    /**
     * x and y stay at the constants[0] default until assigned.
     */
    public Button(String text, ItemListener l, int action, Object userData) {
        y = constants[0];
        width = BaseScreen.softKeyWidth; height = BaseScreen.softKeyBarHeight;
        highlighted = constants[0] != 0;
        this.text = text; actionCode = action; listener = l; this.userData = userData;
    }
    /**
     * listener stays null, so dispatch routes the action to World.
     */
    public Button(String text, int action, Object userData) {
        y = constants[0];
        width = BaseScreen.softKeyWidth; height = BaseScreen.softKeyBarHeight;
        highlighted = constants[0] != 0;
        this.text = text; actionCode = action; this.userData = userData;
    }
    public Button(String text, int action) {
        y = constants[0];
        width = BaseScreen.softKeyWidth; height = BaseScreen.softKeyBarHeight;
        highlighted = constants[0] != 0;
        this.text = text; actionCode = action;
    }
    /**
     * actionCode is taken from constants[0] rather than from a parameter, so dispatch acts only if
     * that entry is positive.
     */
    public Button(String text, int ignored, int _x, int _y) {
        y = constants[0];
        width = BaseScreen.softKeyWidth; height = BaseScreen.softKeyBarHeight;
        highlighted = constants[0] != 0;
        this.text = text; actionCode = constants[0]; x = _x; y = _y;
    }

    // --- init ---

    private static void initEncodedData() {
        if (guard != guard) { int copy = guard; }
        byte[] cipher = new byte[]{};
        encodedData = decodeString(cipher);
    }

    /**
     * Each int packs four consecutive characters with the first in the top byte: characters 0, 0,
     * 1, 2 give 0x00000102 = 258. A length not divisible by four drops the leftover characters.
     */
    private static void initConstants() {
        if (guard != guard) { int copy = guard; }
        String s = encodedData;
        constants = new int[s.length() / 4];
        for (int j = 0; j < constants.length; j++)
            constants[j] = s.charAt(j*4) << 24 |
                           s.charAt(j*4 + 1) << 16 |
                           s.charAt(j*4 + 2) << 8 |
                           s.charAt(j*4 + 3);
    }

    /**
     * Only a button with both x and y positive responds. After a hit the action fires first, then
     * Engine.pointerDown and highlighted are set to the constants[0] flag.
     */
    public final void activate() {
        if (x <= 0 || y <= 0) return;
        if (checkHit()) {
            dispatch();
            Engine.pointerDown = constants[0] != 0;
            highlighted = constants[0] != 0;
        }
    }

    /**
     * The test area starts constants[2] to the left of and above the button, and is constants[4]
     * wider and taller. highlighted is reset first, then set to the constants[5] flag while the
     * pointer is down inside. That flag is returned only when a release and a tap are both flagged
     * inside the area.
     */
    public final boolean checkHit() {
        highlighted = constants[0] != 0;
        if (Engine.pointerInScreenRect(x - constants[2], y - constants[2], width + constants[4], height + constants[4])) {
            if (Engine.pointerDown) highlighted = constants[5] != 0;
            if (Engine.pointerReleased && Engine.pointerTap) return constants[5] != 0;
        }
        return constants[0] != 0;
    }
    /**
     * A zero or negative action code does nothing; a set listener takes priority over World.
     */
    public final void dispatch() {
        if (actionCode <= 0) return;
        if (listener != null)
            listener.onAction(actionCode, userData);
        else
            World.getInstance().onAction(actionCode, userData);
    }

    /**
     * With an icon, only the icon is drawn, shifted by its size divided by constants[1] with
     * anchor constants[2], and the method returns before any text.
     */
    public final void paint(ScaledGraphics g) {
        if (icon != null) {
            g.drawImage(icon,
                    x + ScaledGraphics.getImageWidth(icon) / constants[1],
                    y + ScaledGraphics.getImageHeight(icon) / constants[1],
                    constants[2]);
            return;
        }
        if (text != "") {
            // The background image follows the highlighted flag left by checkHit.
            if (!highlighted)
                g.drawImage(World.buttonNormal, x, y, constants[0]);
            else
                g.drawImage(World.buttonHighlight, x, y, constants[0]);
        }
        // The text is drawn whether or not a background was drawn, offset by constants[3] and
        // constants[4] from the button corner.
        BitmapFont.fontD2.drawText(g, text, x + constants[3], y + constants[4], constants[1]);
    }

    /**
     * The last two bytes of cipher hold a big-endian 16-bit checksum. Every byte before them is
     * XORed with (k*13) and one key byte, then a second key byte is subtracted modulo 256. The
     * result counts only if its rolling checksum (times 31 plus each byte, modulo 65536) matches;
     * for example, bytes 1 and 2 give 1, then 33. A mismatch or a failed UTF-8 decode yields an
     * empty string.
     */
    private static String decodeString(byte[] cipher) {
        if (guard != guard) { int copy = guard; }
        int len = cipher.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};

        for (int k = 0; k < len; k++) {
            int v = (cipher[k] & 0xFF) ^ (k * 13 & 0xFF) ^ (key[k * 9 + 7 & 0xF] & 0xFF);
            out[k] = (byte)((v & 0xFF) - (key[k * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        // integrity check: simple checksum at end
        int csum = 0;
        for (int k = 0; k < len; k++) csum = (csum * 31 + (out[k] & 0xFF)) & 0xFFFF;
        int received = ((cipher[len] & 0xFF) << 8) | (cipher[len+1] & 0xFF);
        if (csum != received) return "";
        try { return new String(out, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }
}
