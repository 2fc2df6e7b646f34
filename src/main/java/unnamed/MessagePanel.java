/*
 * Shows a wrapped message above one text-entry panel whose editor occupies the third button slot.
 * The static block decodes a string and then unpacks it into constants4; that order matters,
 * because the indent field initializer and the constructor read constants4 when an instance is
 * built. showMessage adds an OK button next to the caller's button, while showMessageSingle shows
 * only the caller's button. The panel receives every tick and key regardless of which button is
 * selected.
 */
package unnamed;

public final class MessagePanel extends ItemGroup {

    private static int[] constants4;
    private static int guard4;

    private static String encodedStrings;

    private int indent = constants4[0];
    
    public CanvasScreen panel;

    private String[] lines;

    static {
        initBytes();
        initCodes();
    }

    public MessagePanel() {
        // Narrow screens use a different indent, which also moves the panel's x and shrinks its
        // width.
        if (Engine.screenWidth <= constants4[1]) {
            indent = constants4[2];
        }

        panel = new CanvasScreen();
        panel.x = indent + constants4[2];
        panel.y = Engine.screenHeight - BaseScreen.viewSize - constants4[3];
        panel.width = Engine.screenWidth - constants4[4] * (indent + constants4[2]);
        panel.height = BaseScreen.viewSize + constants4[4];
        panel.focused = constants4[5] != 0;
        thirdItem = panel.editor;
    }

    private static void initBytes() {
        byte[] data = new byte[57];
        data[0] = -20;
        data[1] = 102;
        data[2] = 14;
        data[3] = -27;
        data[4] = -73;
        data[5] = -32;
        data[6] = 19;
        data[7] = -72;
        data[8] = 27;
        data[9] = 127;
        data[10] = 116;
        data[11] = 9;
        data[12] = 108;
        data[13] = 8;
        data[14] = 31;
        data[15] = 79;
        data[16] = 85;
        data[17] = -42;
        data[18] = -2;
        data[19] = 77;
        data[20] = 37;
        data[21] = -112;
        data[22] = -93;
        data[23] = -26;
        data[24] = 26;
        data[25] = -17;
        data[26] = 4;
        data[27] = 95;
        data[28] = -60;
        data[29] = 10;
        data[30] = -81;
        data[31] = 63;
        data[32] = -52;
        data[33] = -8;
        data[34] = -50;
        data[35] = -3;
        data[36] = 87;
        data[38] = -55;
        data[39] = 22;
        data[40] = -85;
        data[41] = -97;
        data[42] = -75;
        data[43] = 41;
        data[44] = 122;
        data[45] = 40;
        data[46] = -105;
        data[47] = -81;
        data[48] = 92;
        data[49] = -74;
        data[50] = 13;
        data[51] = 109;
        data[52] = -57;
        data[53] = -80;
        data[54] = -122;
        data[55] = 57;
        data[56] = 113;
        // The array's last two bytes are the checksum that decodeKeyed checks before returning
        // text.
        encodedStrings = decodeKeyed(data);
    }

    private static String decodeKeyed(byte[] data) {
        int n = data.length - 2;
        byte[] out = new byte[n];
        byte[] key = {};
        for (int j = 0; j < n; j++) {
            // Order differs from a plain XOR: position XOR, then subtraction of one key byte, then
            // XOR with another.
            out[j] = (byte) (((data[j] & 0xff ^ (j * 25 & 0xff)) - (key[(j * 5 + 15) & 0x0f] & 0xff) & 0xff)
                    ^ key[(j * 1 + 0) & 0x0f] & 0xff);
        }
        int hash = 0;
        for (int k = 0; k < n; k++) {
            hash = (hash * 31 + (out[k] & 0xff)) & 0xffff;
        }
        // A mismatch between the computed 16-bit hash and the trailing bytes returns an empty
        // string.
        int expectedHash = ((data[n] & 0xff) << 8) | (data[n + 1] & 0xff);
        if (hash != expectedHash) {
            return "";
        }
        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override 
    public final void draw(ScaledGraphics g) {
        // The text block has a fixed height here, unlike the dialog that sizes it by line count.
        Engine.settingsScreen.drawTextBlock(g, indent, Engine.screenHeight - constants4[11] - BaseScreen.softKeyBarHeight, Engine.screenWidth - (indent << constants4[5]), constants4[12], lines, null);
        panel.paintWithBackground(g);
        super.draw(g);
    }

    public final void showMessage(String message, Button firstButton, int value) {
        // Any exception is printed and swallowed, so on failure currentMenu is not switched and
        // the earlier menu stays current.
        try {
            panel.setText("");
            panel.setInputMode(value);
            lines = BitmapFont.fontO.wrapText(message, Engine.screenWidth - (indent << constants4[5]));
            // A new OK button is created on each call, with the engine instance passed as the
            // second argument.
            secondItem = new Button(StringTable.okText, Engine.getInstance(), constants4[6], null);
            firstItem = firstButton;
            thirdItem = panel.editor;
            // The three buttons share one y and are offset from the horizontal centre.
            if (secondItem != null) {
                secondItem.x = Engine.screenWidth / constants4[4] - constants4[7];
                secondItem.y = Engine.screenHeight - constants4[8];
            }

            if (firstItem != null) {
                firstItem.x = Engine.screenWidth / constants4[4] - constants4[9];
                firstItem.y = Engine.screenHeight - constants4[8];
            }

            if (thirdItem != null) {
                thirdItem.x = Engine.screenWidth / constants4[4] + constants4[10];
                thirdItem.y = Engine.screenHeight - constants4[8];
            }

            Engine.currentMenu = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showMessageSingle(String message, Button firstButton, int value) {
        try {
            panel.setText("");
            panel.setInputMode(value);
            lines = BitmapFont.fontO.wrapText(message, Engine.screenWidth - (indent << constants4[5]));
            firstItem = firstButton;
            // With thirdItem null the editor has no button slot, though the panel still receives
            // keys and ticks; secondItem is not reset and keeps whatever an earlier showMessage
            // call set.
            thirdItem = null;
            if (firstItem != null) {
                firstItem.x = Engine.screenWidth / constants4[4] - constants4[9];
                firstItem.y = Engine.screenHeight - constants4[8];
            }

            Engine.currentMenu = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Packs every four characters of the decoded string into one int constant.
    private static void initCodes() {
        String source = encodedStrings;
        // Integer division drops a trailing group of fewer than four characters; a 10-character
        // string gives 2 ints.
        int count = source.length() / 4;
        constants4 = new int[count];

        for (int i = 0; i < count; ++i) {
            constants4[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8
                    | source.charAt(i * 4 + 3);
        }
    }

    @Override 
    public final void updateItems() {
        // The panel ticks before the group updates its buttons.
        panel.tick();
        super.updateItems();
    }

    @Override 
    public final void onKey(int keyCode) {
        panel.handleKey(keyCode);
        super.onKey(keyCode);
    }
}
