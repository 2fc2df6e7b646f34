/*
 * Wraps an LCDUI Graphics so callers work in virtual units: each drawing call multiplies its
 * positions and sizes by the shared static scale before delegating, and the query methods divide
 * device values back by it. The scale is not set by a constructor but by the class's static
 * initializer, which rebuilds a byte blob into text, checks its 16-bit checksum, unpacks the text
 * into an int table and takes entry 2 as the factor. Because scale is static, every instance draws
 * with the same factor. Inside the initializer the blob must be loaded before it is unpacked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A wrapper for the Graphics class that scales sizes, positions and drawings according
 * to their scale factor.
 */
public final class ScaledGraphics {

    /**
     * A graphics object that will have its methods intercepted to apply the assigned scale.
     */
    public Graphics graphics;

    /**
     * The scale factor.
     */
    public static int scale;

    /**
     * Creates a new instance of the ScaledGraphics.
     * @param g the graphics context
     */
    public ScaledGraphics(Graphics g) {
        // The wrapper keeps this reference, so setColor or clip changes made through either object
        // affect the same context. The no-arg constructor skips this step, leaving graphics null
        // until a caller assigns the public field; any drawing or offset call before then throws
        // NullPointerException.
        this.graphics = g;
    }

    /**
     * Creates an instance of the ScaledGraphics class without a graphics context.
     */
    public ScaledGraphics() {
    }

    /**
     * Integer constants unpacked from <code>packedText</code>.
     */
    private static int[] lookupTable;

    /**
     * Packed characters holding the values of the lookup table, four per integer.
     */
    private static String packedText;

    /**
     * Loads the packed text into the packedText field.
     */
    private static void loadPackedText() {
        // The blob is 252 content bytes plus a two-byte checksum that decodeText verifies. Values
        // above 127 are written as value minus 256 because Java bytes are signed, so 142 - 256
        // stores -114, the same bit pattern as 0x8E.
        byte[] input = new byte[254];
        input[0] = 94;
        input[1] = 24;
        input[2] = 142 - 256;
        input[3] = 105;
        input[4] = 111;
        input[5] = 209 - 256;
        input[6] = 57;
        input[7] = 91;
        input[8] = 3;
        input[9] = 35;
        input[10] = 198 - 256;
        input[11] = 141 - 256;
        input[12] = 50;
        input[13] = 191 - 256;
        input[14] = 126;
        input[15] = 117;
        input[16] = 206 - 256;
        input[17] = 136 - 256;
        input[18] = 62;
        input[19] = 161 - 256;
        input[20] = 255 - 256;
        input[21] = 65;
        input[22] = 198 - 256;
        input[23] = 167 - 256;
        input[24] = 147 - 256;
        input[25] = 147 - 256;
        input[26] = 118;
        input[27] = 28;
        input[28] = 162 - 256;
        input[29] = 207 - 256;
        input[30] = 14;
        input[31] = 216 - 256;
        input[32] = 126;
        input[33] = 56;
        input[34] = 174 - 256;
        input[35] = 57;
        input[36] = 15;
        input[37] = 177 - 256;
        input[38] = 86;
        input[39] = 167 - 256;
        input[40] = 35;
        input[41] = 3;
        input[42] = 230 - 256;
        input[43] = 84;
        input[44] = 210 - 256;
        input[45] = 95;
        input[46] = 158 - 256;
        input[47] = 106;
        input[48] = 238 - 256;
        input[49] = 168 - 256;
        input[50] = 94;
        input[51] = 134 - 256;
        input[52] = 159 - 256;
        input[53] = 33;
        input[54] = 230 - 256;
        input[55] = 21;
        input[56] = 179 - 256;
        input[57] = 115;
        input[58] = 150 - 256;
        input[59] = 251 - 256;
        input[60] = 66;
        input[61] = 239 - 256;
        input[62] = 46;
        input[63] = 27;
        input[64] = 30;
        input[65] = 88;
        input[66] = 206 - 256;
        input[67] = 49;
        input[68] = 47;
        input[69] = 145 - 256;
        input[70] = 118;
        input[71] = 122;
        input[72] = 195 - 256;
        input[73] = 227 - 256;
        input[74] = 6;
        input[75] = 46;
        input[76] = 242 - 256;
        input[77] = 127;
        input[78] = 190 - 256;
        input[79] = 23;
        input[80] = 142 - 256;
        input[81] = 200 - 256;
        input[82] = 126;
        input[83] = 173 - 256;
        input[84] = 191 - 256;
        input[85] = 1;
        input[86] = 6;
        input[87] = 8;
        input[88] = 83;
        input[89] = 83;
        input[90] = 182 - 256;
        input[91] = 214 - 256;
        input[92] = 98;
        input[93] = 143 - 256;
        input[94] = 78;
        input[95] = 97;
        input[96] = 62;
        input[97] = 120;
        input[98] = 238 - 256;
        input[99] = 20;
        input[100] = 207 - 256;
        input[101] = 113;
        input[102] = 150 - 256;
        input[103] = 189 - 256;
        input[104] = 227 - 256;
        input[105] = 195 - 256;
        input[106] = 38;
        input[107] = 32;
        input[108] = 146 - 256;
        input[109] = 31;
        input[110] = 222 - 256;
        input[111] = 211 - 256;
        input[112] = 174 - 256;
        input[113] = 232 - 256;
        input[114] = 158 - 256;
        input[115] = 102;
        input[116] = 95;
        input[117] = 225 - 256;
        input[118] = 38;
        input[119] = 64;
        input[120] = 115;
        input[121] = 51;
        input[122] = 214 - 256;
        input[123] = 178 - 256;
        input[124] = 2;
        input[125] = 175 - 256;
        input[126] = 110;
        input[127] = 76;
        input[128] = 222 - 256;
        input[129] = 152 - 256;
        input[130] = 14;
        input[131] = 248 - 256;
        input[132] = 239 - 256;
        input[133] = 81;
        input[134] = 182 - 256;
        input[135] = 177 - 256;
        input[136] = 131 - 256;
        input[137] = 163 - 256;
        input[138] = 70;
        input[139] = 101;
        input[140] = 178 - 256;
        input[141] = 63;
        input[142] = 254 - 256;
        input[143] = 216 - 256;
        input[144] = 78;
        input[145] = 8;
        input[146] = 190 - 256;
        input[147] = 60;
        input[148] = 127;
        input[149] = 193 - 256;
        input[150] = 70;
        input[151] = 71;
        input[152] = 19;
        input[153] = 19;
        input[154] = 246 - 256;
        input[155] = 137 - 256;
        input[156] = 34;
        input[157] = 79;
        input[158] = 142 - 256;
        input[159] = 75;
        input[160] = 254 - 256;
        input[161] = 184 - 256;
        input[162] = 46;
        input[163] = 191 - 256;
        input[164] = 143 - 256;
        input[165] = 49;
        input[166] = 214 - 256;
        input[167] = 212 - 256;
        input[168] = 163 - 256;
        input[169] = 131 - 256;
        input[170] = 102;
        input[171] = 250 - 256;
        input[172] = 82;
        input[173] = 223 - 256;
        input[174] = 30;
        input[175] = 198 - 256;
        input[176] = 110;
        input[177] = 40;
        input[178] = 222 - 256;
        input[179] = 90;
        input[180] = 31;
        input[181] = 161 - 256;
        input[182] = 102;
        input[183] = 121;
        input[184] = 51;
        input[185] = 243 - 256;
        input[186] = 22;
        input[187] = 103;
        input[188] = 194 - 256;
        input[189] = 111;
        input[190] = 174 - 256;
        input[191] = 130 - 256;
        input[192] = 158 - 256;
        input[193] = 216 - 256;
        input[194] = 78;
        input[195] = 133 - 256;
        input[196] = 175 - 256;
        input[197] = 17;
        input[198] = 246 - 256;
        input[199] = 238 - 256;
        input[200] = 67;
        input[201] = 99;
        input[202] = 134 - 256;
        input[203] = 185 - 256;
        input[204] = 114;
        input[205] = 255 - 256;
        input[206] = 62;
        input[207] = 163 - 256;
        input[208] = 14;
        input[209] = 72;
        input[210] = 254 - 256;
        input[211] = 54;
        input[212] = 63;
        input[213] = 129 - 256;
        input[214] = 134 - 256;
        input[215] = 147 - 256;
        input[216] = 211 - 256;
        input[217] = 211 - 256;
        input[218] = 54;
        input[219] = 107;
        input[220] = 226 - 256;
        input[221] = 15;
        input[222] = 206 - 256;
        input[223] = 62;
        input[224] = 190 - 256;
        input[225] = 248 - 256;
        input[226] = 110;
        input[227] = 171 - 256;
        input[228] = 79;
        input[229] = 241 - 256;
        input[230] = 22;
        // Index 231 is never assigned and keeps the array default of zero, which takes part in
        // decoding and the checksum like any other byte.
        input[232] = 99;
        input[233] = 67;
        input[234] = 166 - 256;
        input[235] = 218 - 256;
        input[236] = 18;
        input[237] = 159 - 256;
        input[238] = 94;
        input[239] = 137 - 256;
        input[240] = 46;
        input[241] = 104;
        input[242] = 30;
        input[243] = 220 - 256;
        input[244] = 223 - 256;
        input[245] = 97;
        input[246] = 166 - 256;
        input[247] = 181 - 256;
        input[248] = 243 - 256;
        input[249] = 179 - 256;
        input[250] = 86;
        input[251] = 27;
        // Bytes 252 and 253 are the checksum, high byte first.
        input[252] = 51;
        input[253] = 144 - 256;
        // decodeText returns an empty string if the checksum does not match, and unpackTable then
        // yields an empty table.
        packedText = decodeText(input);
    }

    /**
     * Unpacks the lookup table, reads the scale factor from it and builds a string
     * from table entries cast as characters.
     */
    static {
        // Order matters: unpackTable reads packedText, so the blob must be loaded first. With an
        // empty table the read of entry 2 below throws ArrayIndexOutOfBoundsException and class
        // initialization fails.
        loadPackedText();
        unpackTable();
        // Entry 2 becomes the shared scale for every instance, and it is also reused below as an
        // index into the char array.
        scale = lookupTable[2];
        int size = lookupTable[3];
        // Each following step writes one table entry, cast to char, at a position given by another
        // entry; every position must lie in 0..size-1 or the assignment throws.
        char[] out = new char[size];
        out[lookupTable[0]] = (char) lookupTable[4];
        out[lookupTable[2]] = (char) lookupTable[5];
        out[lookupTable[6]] = (char) lookupTable[5];
        out[lookupTable[7]] = (char) lookupTable[8];
        out[lookupTable[9]] = (char) lookupTable[10];
        out[lookupTable[11]] = (char) lookupTable[12];
        out[lookupTable[13]] = (char) lookupTable[12];
        out[lookupTable[14]] = (char) lookupTable[15];
        out[lookupTable[16]] = (char) lookupTable[15];
        out[lookupTable[17]] = (char) lookupTable[18];
        out[lookupTable[19]] = (char) lookupTable[20];
        out[lookupTable[21]] = (char) lookupTable[15];
        out[lookupTable[22]] = (char) lookupTable[23];
        out[lookupTable[24]] = (char) lookupTable[25];
        out[lookupTable[26]] = (char) lookupTable[27];
        out[lookupTable[28]] = (char) lookupTable[29];
        out[lookupTable[30]] = (char) lookupTable[31];
        out[lookupTable[32]] = (char) lookupTable[5];
        out[lookupTable[33]] = (char) lookupTable[34];
        out[lookupTable[35]] = (char) lookupTable[36];
        out[lookupTable[37]] = (char) lookupTable[27];
        out[lookupTable[38]] = (char) lookupTable[29];
        out[lookupTable[39]] = (char) lookupTable[40];
        out[lookupTable[41]] = (char) lookupTable[20];
        out[lookupTable[42]] = (char) lookupTable[25];
        out[lookupTable[43]] = (char) lookupTable[44];
        out[lookupTable[45]] = (char) lookupTable[31];
        out[lookupTable[46]] = (char) lookupTable[47];
        out[lookupTable[48]] = (char) lookupTable[12];
        out[lookupTable[49]] = (char) lookupTable[50];
        out[lookupTable[51]] = (char) lookupTable[8];
        out[lookupTable[52]] = (char) lookupTable[40];
        out[lookupTable[53]] = (char) lookupTable[54];
        out[lookupTable[55]] = (char) lookupTable[15];
        out[lookupTable[56]] = (char) lookupTable[34];
        out[lookupTable[57]] = (char) lookupTable[58];
        out[lookupTable[59]] = (char) lookupTable[25];
        out[lookupTable[60]] = (char) lookupTable[5];
        out[lookupTable[61]] = (char) lookupTable[58];
        out[lookupTable[62]] = (char) lookupTable[5];
        new String(out);
    }

    /**
     * Unpacks the lookupTable.
     */
    private static void unpackTable() {
        String serialized = packedText;
        // Integer division drops leftover chars, so a 10-char string gives 2 entries and its last
        // 2 chars are ignored.
        int quadCount = serialized.length() / 4;
        lookupTable = new int[quadCount];

        for (int i = 0; i < quadCount; i++) {
            // Each int is rebuilt from four consecutive chars, the first char in the top byte:
            // chars 0, 0, 1, 2 give (1 << 8) | 2 = 258. A char of 256 or more would carry into the
            // next-higher byte's bits, since nothing masks it to 8 bits.
            lookupTable[i] =
                (serialized.charAt(i * 4) << 24) |
                (serialized.charAt(i * 4 + 1) << 16) |
                (serialized.charAt(i * 4 + 2) << 8) |
                (serialized.charAt(i * 4 + 3));
        }
    }

    /**
     * Decodes the blob built by {@link #loadPackedText()}; the last two bytes hold a
     * checksum of the decoded content, and an empty string is returned on mismatch.
     */
    private static String decodeText(byte[] input) {
        // The final two bytes are left out of decoding because they hold the stored checksum;
        // input shorter than two bytes makes this size negative and the allocation throws.
        int contentLen = input.length - 2;
        byte[] decoded = new byte[contentLen];

        byte[] dynKey = new byte[]{};

        for (int i = 0; i < contentLen; i++) {
            int a = input[i] & 0xFF;
            // Position term: i times 9 modulo 256, so at i = 30 it is 270 & 255 = 14.
            int b = (i * 9) & 0xFF;
            // Key index (i * 15 + 12) & 15 equals (12 - i) mod 16, walking backward from 12
            // through 0..15 while the index in the next line walks forward from 0.
            int c = dynKey[(i * 15 + 12) & 0x0F] & 0xFF;

            // Each byte is XORed with the position and key terms, then a second key byte is
            // subtracted; masking with 0xFF wraps a negative difference, so 5 - 10 becomes 251.
            decoded[i] = (byte) ((((a ^ b) ^ c) - (dynKey[(i * 1 + 0) & 0x0F] & 0xFF)) & 0xFF);
        }

        int crc = 0;
        for (int j = 0; j < contentLen; j++) {
            // Rolling 16-bit hash over the decoded bytes: for bytes 1 and 2 it goes 1, then 1 * 31
            // + 2 = 33.
            crc = (crc * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
        }

        // The stored checksum is big-endian, so a hash of 33 must appear as bytes 0 and 33.
        int stored = ((input[contentLen] & 0xFF) << 8) | (input[contentLen + 1] & 0xFF);
        if (crc != stored) {
            // A mismatch yields an empty string rather than an exception, leaving the caller with
            // nothing to unpack.
            return "";
        }

        try {
            // UTF-8 decoding can turn a multibyte sequence into one char, so the char count that
            // unpackTable splits into groups of four may be smaller than contentLen.
            return new String(decoded, 0, contentLen, "UTF-8");
        } catch (Exception e) {
            // The checked UnsupportedEncodingException ends in the same empty result as a checksum
            // mismatch.
            return "";
        }
    }

    /**
     * Draws a rectangle with top left corner at (x, y), a width of w, and a
     * height of h.
     */
    public final void drawRect(int x, int y, int w, int h) {
        // Every coordinate and size is multiplied by the shared scale; with scale 2, drawRect(10,
        // 5, 4, 3) draws at (20, 10) with a size of 8 by 6. Products past Integer.MAX_VALUE wrap
        // around.
        int scaleX = x;
        int scaleY = y;
        int scaleW = w;
        int scaleH = h;

        graphics.drawRect(scaleX * scale, scaleY * scale,
            scaleW * scale, scaleH * scale);
    }

    /**
     * Draws a region of the source image at (x_dest, y_dest).
     */
    public final void drawRegion(
        Image src, int x_src, int y_src,
        int width, int height, int transform, int x_dest, int y_dest,
        int anchor) {
        // Source coordinates and sizes are scaled too, so the source image must already be stored
        // at device resolution; transform and anchor pass through unchanged.
        x_dest *= scale;
        y_dest *= scale;
        x_src *= scale;
        y_src *= scale;
        width *= scale;
        height *= scale;
        graphics.drawRegion(src, x_src, y_src, width, height, transform, x_dest,
            y_dest, anchor);
    }

    /**
     * Fills a rounded rectangle at position (x, y) with the given width and height,
     * as well as the given arc's width and height.
     */
    public final void fillRoundRect(int x, int y, int width, int height,
        int arcWidth, int arcHeight) {
        // Arc sizes are scaled along with the box, so corners keep their proportions at any
        // factor.
        int scaleX = x;
        int scaleY = y;
        int scaleW = width;
        int scaleH = height;
        int scaleArcW = arcWidth;
        int scaleArcH = arcHeight;

        graphics.fillRoundRect(scaleX * scale, scaleY * scale,
            scaleW * scale, scaleH * scale,
            scaleArcW * scale, scaleArcH * scale);
    }

    /**
     * Draw a line.
     */
    public final void drawLine(int x1, int y1, int x2, int y2) {
        // Only the endpoint coordinates pass through scale, so line thickness is not scaled.
        graphics.drawLine(x1 * scale, y1 * scale, x2 * scale, y2 * scale);
    }

    /**
     * Set a color.
     */
    public final void setColor(int color) {
        // The color is a packed RGB value, not a size, so it passes through unscaled.
        graphics.setColor(color);
    }

    /**
     * Draw an arc; the start and arc angles are in degrees and are not scaled.
     */
    public final void drawArc(int x, int y, int width, int height,
        int startAngle, int arcAngle) {
        // Only the bounding box scales. Angles are in degrees and scaling them would change the
        // sweep, so a 0 to 90 arc stays a quarter arc at any scale.
        int scaleX = x;
        int scaleY = y;
        int scaleW = width;
        int scaleH = height;
        int scaleStart = startAngle;
        int scaleArc = arcAngle;

        graphics.drawArc(scaleX * scale, scaleY * scale, scaleW * scale,
            scaleH * scale, scaleStart, scaleArc);
    }

    /**
     * Set the scaled clip rectangle.
     */
    public final void setClip(int x, int y, int width, int height) {
        // The clip is set in device pixels from virtual units, the same way as the drawing calls.
        graphics.setClip(x * scale, y * scale, width * scale, height * scale);
    }

    /**
     * The virtual horizontal translation of the graphics context.
     */
    public final int getOffsetX() {
        // Converts the device translation back to virtual units by integer division, which
        // truncates toward zero: -3 at scale 2 gives -1. A scale of zero throws
        // ArithmeticException.
        int translatedX = graphics.getTranslateX();
        int virtualX = translatedX / scale;
        return virtualX;
    }

    /**
     * Return the image's virtual width.
     */
    public static int getImageWidth(javax.microedition.lcdui.Image iImage) {
        // Static because it needs only the shared scale; integer division drops the remainder, so
        // a 101-pixel-wide image at scale 2 reports 50.
        int width = iImage.getWidth();
        width /= scale;
        return width;
    }

    /**
     * Return the image's virtual height.
     */
    public static int getImageHeight(javax.microedition.lcdui.Image iImage) {
        // Same truncation as getImageWidth, applied to the height.
        int height = iImage.getHeight();
        height /= scale;
        return height;
    }

    /**
     * Draw a rounded rectangle.
     */
    public final void drawRoundRect(int x, int y, int width, int height,
        int arcWidth, int arcHeight) {
        // Same scaling as fillRoundRect, drawing the outline instead of filling it.
        int scaleX = x;
        int scaleY = y;
        int scaleW = width;
        int scaleH = height;
        int scaleArcW = arcWidth;
        int scaleArcH = arcHeight;

        graphics.drawRoundRect(scaleX * scale, scaleY * scale,
            scaleW * scale, scaleH * scale,
            scaleArcW * scale, scaleArcH * scale);
    }

    /**
     * The virtual vertical translation of the graphics context.
     */
    public final int getOffsetY() {
        // Mirror of getOffsetX for the vertical axis: after translate(0, 7) from zero at scale 2
        // the device offset is 14, and this returns 7.
        int translatedY = graphics.getTranslateY();
        int virtualY = translatedY / scale;
        return virtualY;
    }

    /**
     * Translate the graphics context.
     */
    public final void translate(int x, int y) {
        // Translation accumulates on the wrapped context in device pixels, so getOffsetX and
        // getOffsetY read it back exactly only while it stays a multiple of scale.
        graphics.translate(x * scale, y * scale);
    }

    /**
     * Fill a rectangle.
     */
    public final void fillRect(int x, int y, int width, int height) {
        // A zero width or height stays zero after scaling, whatever the factor.
        graphics.fillRect(x * scale, y * scale, width * scale, height * scale);
    }

    /**
     * Draw an image.
     */
    public final void drawImage(javax.microedition.lcdui.Image iImage, int x, int y, int anchor) {
        // Only the anchor point scales; the image is drawn at its own pixel size, which matches
        // getImageWidth and getImageHeight dividing by scale.
        int scaleX = x * scale;
        int scaleY = y * scale;

        graphics.drawImage(iImage, scaleX, scaleY, anchor);
    }
}
