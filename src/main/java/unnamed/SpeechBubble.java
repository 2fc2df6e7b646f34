/*
 * Draws a rounded speech balloon above a Unit, follows the unit each update, counts down a
 * lifetime and removes itself from the screen queues when it expires or the unit has a different
 * bubble. create wraps the text, claims the owner by setting its animator and queues the bubble.
 * show splits text on newlines; a multi-part message keeps the static current and a dismiss Button
 * whose action code makes onAction replace the bubble with one for the next part. The width field
 * initializer reads constants, so the static block must decode and unpack them before any instance
 * exists.
 */
package unnamed;

public final class SpeechBubble extends Screen implements ItemListener {

    /**
     * Reduced by constants[2] each update while positive; the bubble is removed when it is exactly
     * 0.
     */
    private int lifetime;
    private static int[] constants;
    private int anchorX;
    private int anchorY;
    /**
     * Starts at constants[8] and shrinks each update while above constants[2], shifting the
     * balloon as it settles.
     */
    private int scrollOffset;
    private int ownerOffset;
    private String[] lines;
    private Unit owner;
    private int width = constants[0];
    public Button animator;
    private String[] parts;
    /**
     * Position within parts of the part this bubble shows.
     */
    private int lineIndex;
    /**
     * The multi-part bubble waiting for dismissal; onAction reads this rather than this instance.
     */
    public static SpeechBubble current;
    private static String packedConstants;
    private static int guardFlag;

    static {
        initPackedStrings();
        unpackConstants();
    }

    public SpeechBubble() {
    }

    @Override
    public final void onAction(int i, Object obj) {
        int guardFlag = SpeechBubble.guardFlag;
        if (guardFlag != SpeechBubble.guardFlag) {
            guardFlag = SpeechBubble.guardFlag;
        }
        // Past the last part it clears the owner's animator and current, which makes update remove
        // the bubble on its next run.
        if (i == SpeechBubble.constants[4]) {
            int i2 = current.lineIndex;
            ++i2;
            if (i2 >= current.parts.length) {
                current.owner.animator = null;
                current = null;
            } else {
                final SpeechBubble speechBubble;
                (speechBubble = create(current.parts[i2], current.lifetime, current.owner)).lineIndex = i2;
                speechBubble.parts = current.parts;
                // The button keeps its listener, and onAction works through the static current, so
                // each press advances the newest bubble.
                speechBubble.animator = current.animator;
                current = speechBubble;
            }
        }
    }

    // XOR-decodes the payload and checks it against the trailing 16-bit checksum
    private static String decodeText(byte[] packed) {
        if (guardFlag != guardFlag) { int gf = guardFlag; }
        int len = packed.length - 2;
        byte[] d = new byte[len];
        byte[] key = new byte[]{};
        for (int ki = 0; ki < len; ki++) {
            // The position mask uses ki*127 and the key index is offset by 9 in this class.
            int val = (packed[ki] & 255) ^ (ki * 127 & 255) ^ (key[ki * 1 + 9 & 0x0F] & 255);
            val -= key[ki * 1 + 0 & 0x0F] & 255;
            d[ki] = (byte) (val & 255);
        }
        int checksum2 = 0;
        for (int i2 = 0; i2 < len; i2++) {
            checksum2 = (checksum2 * 31 + (d[i2] & 255)) & 65535;
        }
        int stored2 = ((packed[len] & 255) << 8) | (packed[len + 1] & 255);
        if (checksum2 != stored2) {
            return "";
        }
        try {
            return new String(d, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void unpackConstants() {
        int guardFlag = SpeechBubble.guardFlag;
        if (guardFlag != SpeechBubble.guardFlag) {
            guardFlag = SpeechBubble.guardFlag;
        }
        final String constants;
        final int length = (constants = SpeechBubble.packedConstants).length() / 4;
        SpeechBubble.constants = new int[length];
        for (int i = 0; i < length; ++i) {
            SpeechBubble.constants[i] = (constants.charAt(i * 4) << 24 | constants.charAt(i * 4 + 1) << 16 | constants.charAt(i * 4 + 2) << 8 | constants.charAt(i * 4 + 3));
        }
    }

    public static SpeechBubble create(final String s, final int lifetime, final Unit owner) {
        int guardFlag = SpeechBubble.guardFlag;
        if (guardFlag != SpeechBubble.guardFlag) {
            guardFlag = SpeechBubble.guardFlag;
        }
        final SpeechBubble speechBubble = new SpeechBubble();
        // Text shorter than constants[5] gets width constants[6], but a screen exactly
        // constants[7] wide overrides either width with constants[7].
        if (s.length() < SpeechBubble.constants[5]) {
            speechBubble.width = SpeechBubble.constants[6];
        }
        if (Engine.screenWidth == SpeechBubble.constants[7]) {
            speechBubble.width = SpeechBubble.constants[7];
        }
        // Wrap width leaves constants[5] of padding inside the balloon.
        speechBubble.lines = BitmapFont.fontL.wrapText(s, speechBubble.width - SpeechBubble.constants[5]);
        speechBubble.lifetime = lifetime;
        (speechBubble.owner = owner).animator = speechBubble;
        speechBubble.anchorX = owner.posX;
        speechBubble.anchorY = owner.posY;
        speechBubble.scrollOffset = SpeechBubble.constants[8];
        // Only added to primaryQueue here; update removes it from both the primary and the
        // tertiary queue.
        Screen.primaryQueue.addElement(speechBubble);
        return speechBubble;
    }

    @Override
    public final void update() {
        int guardFlag = SpeechBubble.guardFlag;
        if (guardFlag != SpeechBubble.guardFlag) {
            guardFlag = SpeechBubble.guardFlag;
        }
        if (this.owner != null) {
            this.anchorX = this.owner.posX;
            this.anchorY = this.owner.posY;
            // Lifts the balloon by the owner's groundLevel plus constants[5] so it clears the
            // unit.
            this.ownerOffset = this.owner.groundLevel + SpeechBubble.constants[5];
        }
        // A lifetime that starts at zero or below is never decremented, so only a change of the
        // owner's animator removes such a bubble.
        if (this.lifetime > 0) {
            this.lifetime -= SpeechBubble.constants[2];
        }
        if (this.scrollOffset > SpeechBubble.constants[2]) {
            this.scrollOffset -= SpeechBubble.constants[2];
        }
        // Removed when another bubble owns the unit, when the unit's animator was cleared, or when
        // lifetime hits exactly 0.
        if ((this.owner != null && this.owner.animator != null && this.owner.animator != this) || (this.owner != null && this.owner.animator == null) || this.lifetime == 0) {
            Screen.tertiaryQueue.removeElement(this);
            Screen.primaryQueue.removeElement(this);
        }
    }

    public static void show(final String s, final int n, final Unit unit) {
        int guardFlag = SpeechBubble.guardFlag;
        if (guardFlag != SpeechBubble.guardFlag) {
            guardFlag = SpeechBubble.guardFlag;
        }
        // If the split yields constants[2] parts the bubble is created untracked with no button;
        // otherwise the first part shows with a dismiss Button using action code constants[4].
        final String[] split = MathUtil.split(s, "\n", SpeechBubble.constants[1]);
        if (split.length == SpeechBubble.constants[2]) {
            create(split[SpeechBubble.constants[1]], SpeechBubble.constants[3], unit);
        } else {
            (SpeechBubble.current = create(split[SpeechBubble.constants[1]], SpeechBubble.constants[3], unit)).lineIndex = SpeechBubble.constants[1];
            SpeechBubble.current.parts = split;
            SpeechBubble.current.animator = new Button(StringTable.dismissLabel, SpeechBubble.current, SpeechBubble.constants[4], null);
        }
    }

    private static void initPackedStrings() {
        int guardFlag = SpeechBubble.guardFlag;
        if (guardFlag != SpeechBubble.guardFlag) {
            guardFlag = SpeechBubble.guardFlag;
        }
        packedConstants = decodeText(new byte[]{});
    }

    @Override
    public final void draw(final ScaledGraphics scaledGraphics) {
        int guardFlag = SpeechBubble.guardFlag;
        if (guardFlag != SpeechBubble.guardFlag) {
            guardFlag = SpeechBubble.guardFlag;
        }
        final int anchorX = this.anchorX;
        final int anchorY = this.anchorY;
        scaledGraphics.setColor(SpeechBubble.constants[9]);
        // Top edge is the anchor less ownerOffset and constants[11], plus scrollOffset, less one
        // constants[12] row per line; height grows by constants[12] for each line.
        scaledGraphics.fillRoundRect(anchorX - this.width / SpeechBubble.constants[10] - SpeechBubble.constants[2], anchorY - this.ownerOffset - SpeechBubble.constants[11] + this.scrollOffset - this.lines.length * SpeechBubble.constants[12] - SpeechBubble.constants[5], this.width + SpeechBubble.constants[10], (this.lines.length + SpeechBubble.constants[2]) * SpeechBubble.constants[12] + SpeechBubble.constants[2], SpeechBubble.constants[12], SpeechBubble.constants[12]);
        scaledGraphics.setColor(SpeechBubble.constants[1]);
        scaledGraphics.drawRoundRect(anchorX - this.width / SpeechBubble.constants[10] - SpeechBubble.constants[2], anchorY - this.ownerOffset - SpeechBubble.constants[11] + this.scrollOffset - this.lines.length * SpeechBubble.constants[12] - SpeechBubble.constants[5], this.width + SpeechBubble.constants[2], (this.lines.length + SpeechBubble.constants[2]) * SpeechBubble.constants[12], SpeechBubble.constants[12], SpeechBubble.constants[12]);
        // Draws the tail sprite just under the box, constants[14] left of the anchor.
        SpriteBank.drawFrame(scaledGraphics, SpeechBubble.constants[13], anchorX - SpeechBubble.constants[14], anchorY - this.ownerOffset - SpeechBubble.constants[11] + this.scrollOffset + SpeechBubble.constants[10], SpeechBubble.constants[1], SpeechBubble.constants[15]);
        for (int i = SpeechBubble.constants[1]; i < this.lines.length; ++i) {
            // Each line is offset by i rows from a top that moves up as line count grows, so the
            // text block's bottom stays fixed above the owner.
            BitmapFont.fontG.drawText(scaledGraphics, this.lines[i], anchorX, anchorY - this.ownerOffset - SpeechBubble.constants[11] + this.scrollOffset + i * SpeechBubble.constants[12] - this.lines.length * SpeechBubble.constants[12] - SpeechBubble.constants[16], SpeechBubble.constants[10]);
        }
    }
}
