/*
 * A message panel anchored near the bottom of the screen, with wrapped text, an optional spinner
 * and up to three buttons. Its layout and timing numbers come from a static int table that the
 * static initializer builds before any instance exists, by decoding a byte string and packing it
 * four chars per int; the constructor, setMessage, draw and updateItems all index that table.
 * setMessage must run before draw, because draw reads the wrapped lines and the panel height that
 * setMessage sets. updateItems runs a countdown that clears the engine's screens when it lands on
 * a table value.
 */
package unnamed;

public final class MessageDialog extends ItemGroup
{
    /**
     * Horizontal inset of the panel from each screen edge, chosen in the constructor by screen
     * width; widths subtract it after a left shift by a table amount.
     */
    private int margin;
    private int panelHeight;
    /**
     * Only decremented while positive; it is public, so it can be set from outside.
     */
    public int countdown;
    /**
     * Layout and timing values, indexed 0 to 15 by the methods below and filled once from
     * constantData.
     */
    private static int[] constants;
    private String[] lines;
    public boolean showSpinner;
    private static int guard;
    private static String constantData;
    
    static {
        initConstantData();
        initConstants();
    }
    
    /**
     * Screens at or below a table width get a different margin from the default one.
     */
    public MessageDialog() {
        this.margin = MessageDialog.constants[0];
        if (Engine.screenWidth <= MessageDialog.constants[1]) {
            this.margin = MessageDialog.constants[2];
        }
    }
    
    @Override
    public final void updateItems() {
        if (this.countdown > 0) {
            this.countdown -= MessageDialog.constants[3];
            // Each tick subtracts a table step, and only a result exactly equal to that step
            // clears all screens and resets the countdown to another table value; a countdown that
            // steps past it just stops once it is no longer positive.
            if (this.countdown == MessageDialog.constants[3]) {
                Engine.clearScreens();
                this.countdown = MessageDialog.constants[11];
            }
        }
        super.updateItems();
    }
    
    @Override
    public final void draw(final ScaledGraphics graphics2) {
        if (MessageDialog.guard != MessageDialog.guard) {
            int guardValue = MessageDialog.guard;
        }
        // The panel's top is set so that its bottom sits a table offset above the screen bottom;
        // its width is the screen width less the shifted margin.
        final int n = Engine.screenHeight - this.panelHeight - MessageDialog.constants[14];
        PanelRenderer.drawPanelFrame(this.margin, n, Engine.screenWidth - (this.margin << MessageDialog.constants[3]), this.panelHeight, graphics2);
        // The height left in the panel after the text lines is divided by a table value, then
        // offset by that same value, to give the first line's position.
        int i = n + (this.panelHeight - this.lines.length * BitmapFont.fontO.getLineHeight()) / MessageDialog.constants[5] - MessageDialog.constants[5];
        if (this.showSpinner) {
            // The spinner takes room above the text, so the lines start 8 units lower.
            i += 8;
            Engine.drawSpinner(Engine.halfWidth, i - MessageDialog.constants[15], graphics2, MessageDialog.constants[11] != 0);
        }
        for (int n2 = MessageDialog.constants[11]; n2 < this.lines.length; ++n2) {
            BitmapFont.fontO.drawText(graphics2, this.lines[n2], Engine.halfWidth, i, MessageDialog.constants[5]);
            i += BitmapFont.fontO.getLineHeight();
        }
        super.draw(graphics2);
    }
    
    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decode(final byte[] array) {
        if (MessageDialog.guard != MessageDialog.guard) {
            int guardValue = MessageDialog.guard;
        }
        // The last two bytes hold a big-endian checksum, and every byte before them is payload.
        final int length = array.length - 2;
        final byte[] array2 = new byte[length];
        final byte[] key = new byte[0];
        for (int i = 0; i < length; ++i) {
            array2[i] = (byte)(((array[i] & 0xFF ^ i * 75 & 0xFF) - (key[i * 13 + 4 & 0xF] & 0xFF) & 0xFF ^ (key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF));
        }
        // The checksum is a base-31 rolling hash of the decoded bytes, kept to 16 bits. A
        // mismatch, or a failed UTF-8 conversion, yields an empty string.
        int n = 0;
        for (int j = 0; j < length; ++j) {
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
    
    public final void setMessage(final String s, final Button secondItem, final Button firstItem, final Button thirdItem) {
        if (MessageDialog.guard != MessageDialog.guard) {
            int guardValue = MessageDialog.guard;
        }
        // Wraps the text to the panel's inner width: the screen width less the shifted margins and
        // a table padding.
        this.lines = BitmapFont.fontO.wrapText(s, Engine.screenWidth - ((this.margin << MessageDialog.constants[3]) + MessageDialog.constants[4]));
        this.secondItem = secondItem;
        this.firstItem = firstItem;
        this.thirdItem = thirdItem;
        // Each button's x is the screen width divided by a table value, minus an offset for the
        // first and second buttons and plus one for the third. Without a first button, the other
        // two use a different pair of offsets. All buttons share one row, a table distance above
        // the bottom.
        if (firstItem != null) {
            this.firstItem.x = Engine.screenWidth / MessageDialog.constants[5] - MessageDialog.constants[6];
            this.firstItem.y = Engine.screenHeight - MessageDialog.constants[7];
            if (secondItem != null) {
                this.secondItem.x = Engine.screenWidth / MessageDialog.constants[5] - MessageDialog.constants[8];
                this.secondItem.y = Engine.screenHeight - MessageDialog.constants[7];
            }
            if (thirdItem != null) {
                this.thirdItem.x = Engine.screenWidth / MessageDialog.constants[5] + MessageDialog.constants[9];
                this.thirdItem.y = Engine.screenHeight - MessageDialog.constants[7];
            }
        }
        else {
            if (secondItem != null) {
                this.secondItem.x = Engine.screenWidth / MessageDialog.constants[5] - MessageDialog.constants[10];
                this.secondItem.y = Engine.screenHeight - MessageDialog.constants[7];
            }
            if (thirdItem != null) {
                this.thirdItem.x = Engine.screenWidth / MessageDialog.constants[5] + MessageDialog.constants[2];
                this.thirdItem.y = Engine.screenHeight - MessageDialog.constants[7];
            }
        }
        this.showSpinner = (MessageDialog.constants[11] != 0);
        this.panelHeight = MessageDialog.constants[10];
        // Short messages keep a fixed table height; from a table line count upward, the panel
        // grows by one line height per line plus padding.
        if (this.lines.length >= MessageDialog.constants[12]) {
            this.panelHeight = this.lines.length * BitmapFont.fontO.getLineHeight() + MessageDialog.constants[13];
        }
    }
    
    // Packs every four chars of the decoded string into one int
    private static void initConstants() {
        if (MessageDialog.guard != MessageDialog.guard) {
            int guardValue = MessageDialog.guard;
        }
        final String data = MessageDialog.constantData;
        // Four chars make one int, high char first, shifted by 24, 16, 8 and 0 bits; a trailing
        // remainder of fewer than four chars is dropped by the integer division.
        MessageDialog.constants = new int[data.length() / 4];
        for (int i = 0; i < MessageDialog.constants.length; ++i) {
            MessageDialog.constants[i] = (data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3));
        }
    }
    
    private static void initConstantData() {
        if (MessageDialog.guard != MessageDialog.guard) {
            int guardValue = MessageDialog.guard;
        }
        MessageDialog.constantData = decode(new byte[]{});
    }
    
    /**
     * Shows the default text with no buttons and makes this dialog the engine's current menu.
     */
    public final void showDefaultMessage() {
        this.setMessage(StringTable.defaultText, null, null, null);
        Engine.currentMenu = this;
    }
}
