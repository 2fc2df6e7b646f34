/*
 * Holds one animated sprite at a fixed position. advance() moves its frame counter forward, and
 * render() draws the current frame from a strip in World chosen by kind. Both methods compare kind
 * against entries of a static int table. The static initializer builds that table once, by
 * decoding a byte array into text and then packing the text into ints. The public frame counter
 * offset only grows here, and nothing in this class wraps or bounds it.
 */
package unnamed;

public final class AnimatedSprite {
    /**
     * Current frame index; render scales it by the frame size to find where the frame sits in its
     * strip.
     */
    public int offset;
    private static int guard;
    /**
     * Counts advance calls for the kinds that step a frame only on every Nth call.
     */
    private int subTick;
    /**
     * Selects both the stepping rule in advance and the strip, frame size and position shift used
     * by render.
     */
    private int kind;
    private int posY;
    private int posX;
    /**
     * Filled once by the static initializer before any constructor or method can run, and every
     * method and the constructor index into it.
     */
    private static int[] constants;
    private static String encodedText;

    public AnimatedSprite(int posX, int posY, int kind) {
        // The frame counter and the sub-tick count both start from the first table entry.
        this.offset = AnimatedSprite.constants[0];
        this.subTick = AnimatedSprite.constants[0];
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
    }

    public final void advance() {
        // This kind counts calls and moves one frame only when the count divides evenly by the
        // third entry; with divisor N the frame steps on calls N, 2N, 3N.
        if (kind == constants[1]) {
            this.subTick += constants[1];
            if (this.subTick % constants[2] == 0) {
                this.offset += constants[1];
                return;
            }
            return;
        } else {
            // Kind zero steps one frame on every call with no sub-tick counting.
            if (kind == 0) {
                this.offset += constants[1];
                return;
            }
            // These four kinds use the same every-Nth-call rule as above; any other kind leaves
            // the sprite unchanged.
            if (kind == constants[2] || kind == constants[3] || kind == constants[4] || kind == constants[5]) {
                this.subTick += constants[1];
                if (this.subTick % constants[2] == 0) {
                    this.offset += constants[1];
                    return;
                }
                return;
            }
            return;
        }
    }

    public final void render(ScaledGraphics graphics) {
        if (AnimatedSprite.guard != AnimatedSprite.guard) {
            int guard = AnimatedSprite.guard;
        }
        // Each call draws at most one frame and changes no state; a kind that matches no branch
        // draws nothing.
        if (kind == 0) {
            // Kind zero uses square frames whose side is the fourth table entry, and it is drawn
            // at the stored position unshifted.
            graphics.drawRegion(World.kindZeroFrames, constants[0], offset * constants[3], constants[3], constants[3], constants[0], posX, posY, constants[0]);
            return;
        }
        if (kind == constants[1]) {
            graphics.drawRegion(World.kindOneFrames, constants[0], offset * constants[6], constants[6], constants[6], constants[0], posX, posY, constants[7]);
            return;
        }
        if (kind == constants[2]) {
            // The remaining kinds are drawn shifted from the stored position by fixed table
            // entries.
            graphics.drawRegion(World.kindTwoFrames, constants[0], offset * constants[8], constants[9], constants[8], constants[0], posX + constants[6], posY + constants[4], constants[6]);
            return;
        }
        if (kind == constants[3]) {
            // The frame position uses a left shift here instead of a multiply, so each frame step
            // moves by two raised to the fourth entry.
            graphics.drawRegion(World.kindThreeFrames, constants[0], offset << constants[3], constants[10], constants[10], constants[0], posX + constants[6], posY + constants[4], constants[6]);
            return;
        }
        if (kind == constants[4]) {
            graphics.drawRegion(World.kindFourFrames, constants[0], offset << constants[3], constants[10], constants[10], constants[0], posX + constants[6], posY + constants[4], constants[6]);
        } else if (kind == constants[5]) {
            graphics.drawRegion(World.kindFiveFrames, constants[0], offset * constants[9], constants[9], constants[9], constants[0], posX + constants[6], posY + constants[4], constants[6]);
        }
    }

    // Packs every four characters of the decoded text into one int.
    private static void initConstants() {
        if (AnimatedSprite.guard != AnimatedSprite.guard) {
            int guard = AnimatedSprite.guard;
        }
        String encoded = AnimatedSprite.encodedText;
        // Integer division drops one to three trailing characters, and an empty text gives an
        // empty table.
        int length = encoded.length() / 4;
        constants = new int[length];
        for (int i = 0; i < length; i++) {
            // Each char fills one byte lane of the int, most significant first; a char above 255
            // would overlap the next lane through the OR.
            constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt((i * 4) + 1) << 16) | (encoded.charAt((i * 4) + 2) << 8) | encoded.charAt((i * 4) + 3);
        }
    }

    // Decodes the bytes; the last two bytes hold a checksum, a mismatch yields an empty string.
    private static String decodeBytes(byte[] input) {
        if (guard != guard) {
            int guard = AnimatedSprite.guard;
        }
        // With fewer than two input bytes this goes negative and the allocation throws.
        int length = input.length - 2;
        byte[] decoded = new byte[length];
        byte[] mask = {};
        for (int i = 0; i < length; i++) {
            // The first layer XORs each byte with the low byte of its index times 81, e.g. index 3
            // gives 243.
            int step = (input[i] & 255) ^ ((i * 81) & 255);
            int layer = step ^ (mask[(i * 15 + 8) & 15] & 255);
            decoded[i] = (byte) ((layer - (mask[((i * 1) + 0) & 15] & 255)) & 255);
        }
        int check = 0;
        for (int i2 = 0; i2 < length; i2++) {
            // Rolling hash that multiplies by 31, adds the byte and keeps 16 bits, e.g. bytes 1
            // then 2 give 1 then 33.
            check = (((check * 31) + (decoded[i2] & 255)) & 65535) & 65535;
        }
        // The stored checksum is big-endian in the final two bytes.
        int expected = ((input[length] & 255) << 8) | (input[length + 1] & 255);
        if (check != expected) {
            return "";
        }
        try {
            // The text is decoded as UTF-8, yet initConstants later reads each resulting char as a
            // single byte lane.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // Order matters because initConstants reads encodedText, so the text must be set first.
        initEncodedText();
        initConstants();
    }

    private static void initEncodedText() {
        if (guard != guard) {
            int guard = AnimatedSprite.guard;
        }
        // The payload comes first and the two checksum bytes come last; entries that are not
        // assigned stay zero.
        byte[] data = new byte[46];
        data[0] = -118;
        data[1] = 48;
        data[2] = -35;
        data[3] = 106;
        data[4] = 68;
        data[5] = 12;
        data[6] = -103;
        data[7] = 87;
        data[8] = 2;
        data[9] = 69;
        data[10] = -52;
        data[11] = -66;
        data[12] = -52;
        data[13] = -38;
        data[14] = -120;
        data[15] = 44;
        data[16] = -102;
        data[18] = -51;
        data[19] = -98;
        data[20] = 84;
        data[21] = 60;
        data[22] = -119;
        data[23] = 27;
        data[24] = 18;
        data[25] = 117;
        data[26] = -36;
        data[27] = 80;
        data[28] = -36;
        data[29] = -22;
        data[30] = -104;
        data[31] = 114;
        data[32] = -86;
        data[33] = 16;
        data[34] = -67;
        data[35] = -123;
        data[36] = 100;
        data[37] = 44;
        data[38] = 121;
        data[39] = 4;
        data[40] = 34;
        data[41] = 101;
        data[42] = -84;
        data[43] = 84;
        data[44] = -15;
        data[45] = 105;
        encodedText = decodeBytes(data);
    }
}
