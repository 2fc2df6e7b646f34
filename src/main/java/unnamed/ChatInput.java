/*
 * Provides one shared chat entry box made of a text field and two buttons, and hands typed text to
 * a World panel. activate and setText put a title on the field and may show it, and activate also
 * forwards a key press. onAction handles action code 8000 by sending the field text, throttled to
 * one send per second, and 8001 by deleting a character, hiding the box once the field is empty.
 * draw paints the field only while visible is set. The static block must decode the placeholder
 * and packed text before unpackConstants turns that text into ints, since the constructor reads
 * both.
 */
package unnamed;

public final class ChatInput implements ItemListener {

    /**
     * Time in milliseconds of the last accepted send, compared against the clock so sends closer
     * than 1000 ms apart are dropped.
     */
    private long lastSendTime = 0L;
    public World panel;
    public CanvasScreen inputField;
    /**
     * Built from packedStrings by unpackConstants and indexed by position in every method of this
     * class.
     */
    private static int[] constants;
    public Button repeatTimer;
    private static ChatInput instance;
    private static String packedStrings;
    public boolean visible;
    public Button pointerAnimator;
    public Button cursorTimer;
    public String text;
    private static String placeholder;
    private static int guardFlag;

    static {
        initStrings();
        unpackConstants();
    }

    protected ChatInput() {
        // The initial visibility comes from constants[0]; onAction restores this same value when
        // the field is emptied.
        this.visible = ChatInput.constants[0] != 0;
        // First button: label sendLabel, action code constants[1], x at constants[2], y just above
        // the soft key bar shifted by constants[2].
        this.repeatTimer = new Button(StringTable.sendLabel, this, ChatInput.constants[1], null, ChatInput.constants[2], Engine.screenHeight - BaseScreen.softKeyBarHeight + ChatInput.constants[2]);
        // Second button is placed relative to the right screen edge, constants[4] in, on the same
        // row as the first.
        this.pointerAnimator = new Button(StringTable.clearLabel, this, ChatInput.constants[3], null, Engine.screenWidth - ChatInput.constants[4], Engine.screenHeight - BaseScreen.softKeyBarHeight + ChatInput.constants[2]);
        this.cursorTimer = null;
        this.inputField = new CanvasScreen();
        this.inputField.placeholder = ChatInput.placeholder;
        this.inputField.setMaxLength(ChatInput.constants[5]);
        // Field width is the view width less a margin of constants[6], so it changes if the canvas
        // view width changes.
        this.inputField.width = GameCanvas.instance.getViewWidth() - ChatInput.constants[6];
        this.inputField.height = BaseScreen.viewSize + ChatInput.constants[7];
        final CanvasScreen inputField = this.inputField;
        int n;
        // n stays 0 when constants[2] is 0 and becomes 1 otherwise, so focused is simply
        // constants[2] != 0.
        if ((n = ChatInput.constants[2]) != 0) {
            n = 1;
        }
        inputField.focused = (n != 0);
        this.inputField.setInputMode(ChatInput.constants[8]);
    }

    // XOR-decodes the payload and checks it against the trailing 16-bit checksum
    private static String decodeText(byte[] packed) {
        if (guardFlag != guardFlag) { int gf = guardFlag; }
        // The last two bytes hold a big-endian checksum and the rest is payload; an input shorter
        // than two bytes gives a negative length and the array allocation throws.
        int len = packed.length - 2;
        byte[] d = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with the low byte of i*19 (for i = 14, 266 & 255 = 10) and a key
            // byte, then a key byte is subtracted and the result is masked back to 8 bits.
            int val = (packed[i] & 255) ^ (i * 19 & 255) ^ (key[i * 5 + 12 & 0x0F] & 255);
            val -= key[i * 1 + 0 & 0x0F] & 255;
            d[i] = (byte) (val & 255);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits, e.g. payload bytes 65, 66 give 65*31 + 66 = 2081.
            checksum = (checksum * 31 + (d[i] & 255)) & 65535;
        }
        int stored = ((packed[len] & 255) << 8) | (packed[len + 1] & 255);
        // A checksum mismatch or a failed UTF-8 decode yields an empty string instead of an
        // exception.
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(d, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void unpackConstants() {
        int guardFlag = ChatInput.guardFlag;
        if (guardFlag != ChatInput.guardFlag) {
            guardFlag = ChatInput.guardFlag;
        }
        final String constants;
        // Every four chars form one int, big-endian, so chars 0, 0, 1, 44 give 300; leftover chars
        // past a multiple of four are ignored.
        final int length = (constants = ChatInput.packedStrings).length() / 4;
        ChatInput.constants = new int[length];
        for (int i = 0; i < length; ++i) {
            ChatInput.constants[i] = (constants.charAt(i * 4) << 24 | constants.charAt(i * 4 + 1) << 16 | constants.charAt(i * 4 + 2) << 8 | constants.charAt(i * 4 + 3));
        }
    }

    private static void initStrings() {
        int guardFlag = ChatInput.guardFlag;
        if (guardFlag != ChatInput.guardFlag) {
            guardFlag = ChatInput.guardFlag;
        }
        byte[] enc0 = new byte[]{};
        // packedStrings must be set here before unpackConstants reads it; the static block calls
        // the two methods in that order.
        placeholder = decodeText(enc0);
        byte[] enc1 = new byte[]{};
        packedStrings = decodeText(enc1);
    }

    /**
     * Passes key n to the field first, then binds panel and shows the box only if the field now
     * holds text and no menu is open; the title is set in every case.
     */
    public final void activate(final int n, final World panel, final String text) {
        int guardFlag = ChatInput.guardFlag;
        if (guardFlag != ChatInput.guardFlag) {
            guardFlag = ChatInput.guardFlag;
        }
        this.pointerAnimator.text = StringTable.readyText;
        this.text = text;
        this.inputField.handleKey(n);
        if (!this.inputField.getText().equals("") && Engine.currentMenu == null) {
            this.panel = panel;
            final boolean visible = true;
            int n2;
            // visible ends up true only when constants[2] is nonzero; otherwise n2 stays 0 and the
            // box stays hidden.
            if ((n2 = ChatInput.constants[2]) != 0) {
                n2 = (visible ? 1 : 0);
            }
            this.visible = (n2 != 0);
        }
        this.inputField.title = text;
    }

    /**
     * Codes not handled by the switch are ignored; with no panel bound, code 8000 does nothing.
     */
    @Override
    public final void onAction(final int n, final Object o) {
        int guardFlag = ChatInput.guardFlag;
        if (guardFlag != ChatInput.guardFlag) {
            guardFlag = ChatInput.guardFlag;
        }
        switch (n) {
            case 8000: {
                if (this.panel != null) {
                    final long currentTimeMillis;
                    // Example: a send at 5000 ms followed by one at 5600 ms differs by 600 < 1000,
                    // so the second returns early and keeps the typed text.
                    if ((currentTimeMillis = System.currentTimeMillis()) - this.lastSendTime < 1000L) {
                        return;
                    }
                    this.lastSendTime = currentTimeMillis;
                    this.panel.sendMessage(this.inputField.getText(), this.text);
                    // The field is cleared only after the panel has taken the text.
                    this.inputField.setText("");
                    this.pointerAnimator.text = StringTable.readyText;
                    return;
                }
                break;
            }
            case 8001: {
                this.inputField.deleteChar();
                // Once the last character is deleted the box reverts to its initial visibility and
                // the bound panel gets onClosed.
                if (this.inputField.getText().equals("")) {
                    this.visible = (ChatInput.constants[0] != 0);
                    if (this.panel != null) {
                        this.panel.onClosed();
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * The single instance is created on the first call and reused afterwards, so every caller
     * shares one field and one send timer.
     */
    public static ChatInput getInstance() {
        int guardFlag = ChatInput.guardFlag;
        if (guardFlag != ChatInput.guardFlag) {
            guardFlag = ChatInput.guardFlag;
        }
        if (ChatInput.instance == null) {
            return ChatInput.instance = new ChatInput();
        }
        return ChatInput.instance;
    }

    public final void draw(final ScaledGraphics scaledGraphics) {
        int guardFlag = ChatInput.guardFlag;
        if (guardFlag != ChatInput.guardFlag) {
            guardFlag = ChatInput.guardFlag;
        }
        if (this.visible) {
            this.inputField.paintWithBackground(scaledGraphics);
        }
    }

    /**
     * Unlike activate, no key is forwarded and the field need not hold text; with no menu open it
     * sets visibility from constants[2] and opens the text box when pointer events are enabled.
     */
    public final void setText(final String text) {
        int guardFlag = ChatInput.guardFlag;
        if (guardFlag != ChatInput.guardFlag) {
            guardFlag = ChatInput.guardFlag;
        }
        this.pointerAnimator.text = StringTable.readyText;
        this.text = text;
        if (Engine.currentMenu == null) {
            this.visible = (ChatInput.constants[2] != 0);
            if (Engine.pointerEvents) {
                this.inputField.showTextBox();
            }
        }
        this.inputField.title = text;
    }
}
