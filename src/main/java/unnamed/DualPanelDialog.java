/*
 * Presents a wrapped message above two labelled text-entry panels, with the left panel stacked
 * above the right, and routes keys, ticks and focus to whichever panel is active. The static block
 * runs initStrings before initConstants2, because the int table is unpacked from the string that
 * initStrings decodes. layoutLabels sets rowHeight and the shared panel geometry, and showChoices
 * uses rowHeight for wrapping, so layoutLabels should run first. updateItems switches the active
 * panel on key or tap, keeps thirdItem pointing at the active panel's editor, and places the three
 * buttons on a shared baseline each frame.
 */
package unnamed;

public final class DualPanelDialog extends ItemGroup implements ItemListener {

    private static int[] constants3;
    private static int guard3;

    private static String constantsSource;

    public CanvasScreen leftPanel;
    public CanvasScreen rightPanel;

    private String[] lines;
    /**
     * Zero selects leftPanel in onKey and updateItems, and any other value selects rightPanel.
     */
    private int activePanel;
    private int lineCount;
    private int labelWidth;
    private int rowHeight;

    static {
        initStrings();
        initConstants2();
    }

    public DualPanelDialog() {
        new Button("", constants3[0], null);
        leftPanel = new CanvasScreen();
        rightPanel = new CanvasScreen();
    }

    public final void layoutLabels(String label1, String label2) {
        // Uses the wider of the two labels so both input panels start at the same x, clear of
        // either label.
        labelWidth = BitmapFont.fontO.measureWidth(label1) > BitmapFont.fontO.measureWidth(label2)
                ? BitmapFont.fontO.measureWidth(label1) : BitmapFont.fontO.measureWidth(label2);
        rowHeight = constants3[1];
        activePanel = constants3[2];

        // Narrow screens get a different row spacing, which feeds the panel x and width below.
        if (Engine.screenWidth <= constants3[3]) {
            rowHeight = constants3[4];
        }

        // Both panels share x and width, so their left edges line up; the left panel sits higher
        // because its y subtracts a multiple of viewSize.
        leftPanel.x = rowHeight + labelWidth + constants3[4];
        leftPanel.y = Engine.screenHeight - constants3[5] * BaseScreen.viewSize - constants3[6];
        leftPanel.width = Engine.screenWidth - constants3[5] * rowHeight - labelWidth - constants3[7];
        leftPanel.height = BaseScreen.viewSize + constants3[5];
        leftPanel.focused = constants3[8] != 0;
        leftPanel.title = label1;

        rightPanel.x = rowHeight + labelWidth + constants3[4];
        rightPanel.y = Engine.screenHeight - BaseScreen.viewSize - constants3[9];
        rightPanel.width = Engine.screenWidth - constants3[5] * rowHeight - labelWidth - constants3[7];
        rightPanel.height = BaseScreen.viewSize + constants3[5];
        rightPanel.title = label2;

        // Starts with the left editor in the third button slot, to match the initial focus.
        thirdItem = leftPanel.editor;
    }

    private static String xorDecode(byte[] data) {
        // The last two bytes are a big-endian 16-bit checksum of the decoded bytes, not payload.
        int n = data.length - 2;
        byte[] out = new byte[n];
        byte[] key = {};
        for (int j = 0; j < n; j++) {
            // Each output byte mixes the input byte with a value derived from its position and
            // with two key bytes chosen by position.
            out[j] = (byte) (((data[j] & 0xff ^ ((j * 67) & 0xff) ^ key[(j * 15 + 12) & 0x0f] & 0xff) & 0xff)
                    - (key[(j * 1 + 0) & 0x0f] & 0xff) & 0xff);
        }
        int hash = 0;
        for (int k = 0; k < n; k++) {
            // Polynomial hash kept to 16 bits; for decoded bytes {1, 2} it gives 1, then 1*31+2 =
            // 33.
            hash = (hash * 31 + (out[k] & 0xff)) & 0xffff;
        }
        int expectedHash = ((data[n] & 0xff) << 8) | (data[n + 1] & 0xff);
        // A checksum mismatch yields an empty string rather than partially decoded text.
        if (hash != expectedHash) {
            return "";
        }
        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        constantsSource = xorDecode(new byte[]{});
    }

    @Override 
    public final void onKey(int keyCode) {
        // Keys go only to the active panel, then to the group for button handling.
        if (activePanel == 0) {
            leftPanel.handleKey(keyCode);
        } else {
            rightPanel.handleKey(keyCode);
        }

        super.onKey(keyCode);
    }

    @Override 
    public final void onAction(int action, Object arg) {
    }

    @Override 
    public final void draw(ScaledGraphics g) {
        // The text block's top moves up and its height grows with lineCount, so longer messages
        // extend upward from above the soft-key bar.
        Engine.settingsScreen.drawTextBlock(g, rowHeight, Engine.screenHeight - constants3[11] - BaseScreen.softKeyBarHeight - lineCount * constants3[12], Engine.screenWidth - (rowHeight << constants3[8]), constants3[13] + lineCount * constants3[12], lines, null);
        // Each label is drawn to the left of its panel, offset by labelWidth, so it ends just
        // before the input field.
        BitmapFont.fontO.drawText(g, leftPanel.title + ": ", leftPanel.x - labelWidth - constants3[14], leftPanel.y + constants3[14], constants3[2]);
        leftPanel.paintWithBackground(g);
        // Resets the clip to the full screen so the second label is not limited by a clip left set
        // while the left panel was painted.
        g.setClip(constants3[2], constants3[2], Engine.screenWidth, Engine.screenHeight);
        BitmapFont.fontO.drawText(g, rightPanel.title + ": ", rightPanel.x - labelWidth - constants3[14], rightPanel.y + constants3[14], constants3[2]);
        rightPanel.paintWithBackground(g);
        super.draw(g);
    }

    @Override 
    public final void updateItems() {
        if (Engine.keyDown[constants3[5]]) {
            activePanel = constants3[2];
        }

        if (Engine.keyDown[constants3[15]]) {
            activePanel = constants3[8];
        }

        // Focus flags, the thirdItem editor and ticking follow activePanel; only the active panel
        // ticks each frame.
        if (activePanel == 0) {
            leftPanel.focused = constants3[8] != 0;
            rightPanel.focused = constants3[2] != 0;
            thirdItem = leftPanel.editor;
            leftPanel.tick();
        } else {
            leftPanel.focused = constants3[2] != 0;
            rightPanel.focused = constants3[8] != 0;
            thirdItem = rightPanel.editor;
            rightPanel.tick();
        }

        // A tap changes activePanel only after this frame's focus and tick have run, so it takes
        // effect on the next frame.
        if (Engine.pointerDown && Engine.pointerTap && Engine.pointerEvents) {
            if (Engine.pointerInScreenRect(leftPanel.x, leftPanel.y, leftPanel.width, leftPanel.height)) {
                activePanel = constants3[2];
            }

            if (Engine.pointerInScreenRect(rightPanel.x, rightPanel.y, rightPanel.width, rightPanel.height)) {
                activePanel = constants3[8];
            }
        }

        if (secondItem != null) {
            // Buttons are placed relative to the horizontal centre on one shared y; this repeats
            // every frame so they follow screen-size changes.
            secondItem.x = Engine.screenWidth / constants3[5] - constants3[16];
            secondItem.y = Engine.screenHeight - constants3[17];
        }

        if (firstItem != null) {
            firstItem.x = Engine.screenWidth / constants3[5] - constants3[18];
            firstItem.y = Engine.screenHeight - constants3[17];
        }

        if (thirdItem != null) {
            thirdItem.x = Engine.screenWidth / constants3[5] + constants3[19];
            thirdItem.y = Engine.screenHeight - constants3[17];
        }

        super.updateItems();
    }

    // Packs every four characters of the decoded string into one int constant.
    private static void initConstants2() {
        String source = constantsSource;
        int count = source.length() / 4;
        constants3 = new int[count];

        // Each int is built from four characters, high to low; characters 0, 0, 1, 2 give
        // 0x00000102 = 258. Leftover characters beyond a multiple of four are dropped.
        for (int i = 0; i < count; ++i) {
            constants3[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8
                    | source.charAt(i * 4 + 3);
        }
    }

    /**
     * Clears both panels and sets their input modes, then wraps the message and makes this dialog
     * the current menu.
     */
    public final void showChoices(String message, Button secondButton, Button firstButton, int leftValue, int rightValue) {
        leftPanel.setText("");
        leftPanel.setInputMode(leftValue);
        rightPanel.setText("");
        rightPanel.setInputMode(rightValue);
        lines = BitmapFont.fontO.wrapText(message, Engine.screenWidth - rowHeight * constants3[10]);
        // lineCount comes from a second wrap of the same text at the same width, and draw uses it
        // to size the text block.
        lineCount = BitmapFont.fontO.wrapLines(message, Engine.screenWidth - rowHeight * constants3[10]).size();
        secondItem = secondButton;
        firstItem = firstButton;
        Engine.currentMenu = this;
    }
}
