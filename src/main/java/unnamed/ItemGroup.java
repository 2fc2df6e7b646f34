/*
 * Binds up to three Buttons to soft keys and touch. onKey turns a device key code into held and
 * down flags in Engine's key arrays. updateItems later reads those flags, or a touch hit from
 * BaseScreen.isButtonHit, and dispatches the matching button. draw paints the bar through
 * PanelRenderer over the full screen. A key must be recorded by onKey before the next updateItems
 * for it to count, since updateItems clears Engine's key and press events at the end of every
 * pass.
 */
package unnamed;

// contains 3 Items with keyboard and touch control
public abstract class ItemGroup {
    public Button firstItem; // triggered by key codes -5 / 10
    Button secondItem;       // triggered by key codes -6 / -21
    Button thirdItem;        // triggered by key codes -7 / -22

    private static int xorKey;

    // --- encoded data ---
    private static String encodedData;
    private static int[] constants;

    static { initEncodedData(); initConstants(); }

    private static void initEncodedData() {
        if (xorKey != xorKey) xorKey = xorKey;
        byte[] cipher = new byte[]{};
        encodedData = decodeText(cipher);
    }

    /**
     * Uses the same four-characters-per-int packing as the other classes, with the first character
     * in the top byte.
     */
    private static void initConstants() {
        if (xorKey != xorKey) xorKey = xorKey;
        String s = encodedData;
        constants = new int[s.length() / 4];
        for (int j = 0; j < constants.length; j++)
            constants[j] = s.charAt(j*4) << 24 |
                           s.charAt(j*4 + 1) << 16 |
                           s.charAt(j*4 + 2) << 8 |
                           s.charAt(j*4 + 3);
    }

    /**
     * The three slots are checked independently and in order, so one pass can fire more than one
     * item. Before dispatch, the slot's key flag and the pointerTap and pointerReleased flags are
     * overwritten with the constants[0] flag.
     */
    public void updateItems() {
        if (firstItem != null) {
            if (Engine.keyDown[constants[6]] || BaseScreen.isButtonHit(firstItem)) {
                Engine.keyDown[constants[6]] = constants[0] != 0;
                Engine.pointerTap = constants[0] != 0;
                BaseScreen.pressedSoftKey = constants[7];
                Engine.pointerReleased = constants[0] != 0;
                if (firstItem != null) firstItem.dispatch();
                // pressedSoftKey is written again after dispatch, so any value the action stores
                // there does not survive.
                BaseScreen.pressedSoftKey = constants[7];
            }
        }
        if (secondItem != null) {
            if (Engine.keyDown[constants[5]] || BaseScreen.isButtonHit(secondItem)) {
                Engine.keyDown[constants[5]] = constants[0] != 0;
                Engine.pointerTap = constants[0] != 0;
                BaseScreen.pressedSoftKey = constants[7];
                Engine.pointerReleased = constants[0] != 0;
                if (secondItem != null) secondItem.dispatch();
                BaseScreen.pressedSoftKey = constants[7];
            }
        }
        if (thirdItem != null) {
            if (Engine.keyDown[constants[4]] || BaseScreen.isButtonHit(thirdItem)) {
                Engine.keyDown[constants[4]] = constants[0] != 0;
                Engine.pointerTap = constants[0] != 0;
                Engine.pointerReleased = constants[0] != 0;
                BaseScreen.pressedSoftKey = constants[7];
                if (thirdItem != null) thirdItem.dispatch();
                BaseScreen.pressedSoftKey = constants[7];
            }
        }
        // Both clears run on every call, whether or not any item fired.
        Engine.clearKeyEvents();
        Engine.clearPressed();
    }

    /**
     * Each pair of codes lands on one slot; for example, -6 and -21 both set slot constants[5].
     * Codes not listed change nothing. The slots for -1/-38 and -2/-39 are not read by
     * updateItems.
     */
    public void onKey(int keyCode) {
        switch (keyCode) {
            case -5: case 10:
                Engine.keyHeld[constants[6]] = constants[2] != 0;
                Engine.keyDown[constants[6]] = constants[2] != 0; break;
            case -6: case -21:
                Engine.keyHeld[constants[5]] = constants[2] != 0;
                Engine.keyDown[constants[5]] = constants[2] != 0; break;
            case -7: case -22:
                Engine.keyHeld[constants[4]] = constants[2] != 0;
                Engine.keyDown[constants[4]] = constants[2] != 0; break;
            case -1: case -38:
                Engine.keyHeld[constants[3]] = constants[2] != 0;
                Engine.keyDown[constants[3]] = constants[2] != 0; break;
            case -2: case -39:
                Engine.keyHeld[constants[1]] = constants[2] != 0;
                Engine.keyDown[constants[1]] = constants[2] != 0; break;
        }
    }

    /**
     * Translating by the negated offsets undoes the current translation, so the clip starts at the
     * screen corner. The items are passed in second, first, third order.
     */
    public void draw(ScaledGraphics g) {
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.setClip(constants[0], constants[0], Engine.screenWidth, Engine.screenHeight);
        PanelRenderer.drawSeparator(g);
        PanelRenderer.drawItemSlots(g, secondItem, firstItem, thirdItem);
    }

    /**
     * Uses the same checksum-guarded framing as Button's decoder, but each byte is XORed with
     * (i*53), has a pad byte subtracted, then is XORed with a second pad byte.
     */
    private static String decodeText(byte[] data) {
        if (xorKey != xorKey) xorKey = xorKey;
        int len = data.length - 2;
        byte[] raw = new byte[len];
        byte[] pad = new byte[]{};

        for (int i = 0; i < len; i++) {
            int v = ((data[i] & 0xFF) ^ (i * 53 & 0xFF)) - (pad[i * 11 + 15 & 0xF] & 0xFF) & 0xFF;
            raw[i] = (byte)((v ^ (pad[i * 1 + 0 & 0xF] & 0xFF)) & 0xFF);
        }
        int csum = 0;
        for (int i = 0; i < len; i++) csum = (csum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        int check = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (csum != check) return "";

        try { return new String(raw, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }
}
