/*
 * Loads bitmap fonts from a page image and a binary metrics resource, then measures, draws and
 * wraps text with them. At class load the static block first decodes the resource names and
 * character sets with decodeText. It then unpacks codeTable from the decoded code string and
 * builds twenty shared fonts. Every numeric constant below is read from codeTable, so that order
 * is required. A character's glyph is the glyphTable row at its position in charMap, and wrapLines
 * and wrapText build on measureWidth.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Character set for fonts A2 through O, copied from charsetMain in the static block; fonts P
     * through T use charsetP instead.
     */
    private static String charset;
    private static String charsetP;
    /**
     * Page image that glyph regions are cut from; it is null after releaseImage until loadImage
     * runs again.
     */
    private Image pageImage;
    /**
     * One row per glyph, holding four shorts from the metrics resource at indices codeTable[0],
     * [2], [3] and [4]; the value at [3] is the advance width used by measuring and drawing.
     */
    private int[][] glyphTable;
    /**
     * Holds the codeTable[4] value of the last glyph read, not a maximum over all glyphs.
     */
    private int lineHeight;
    /**
     * Added after every glyph's width, including the last one, so measured widths carry one
     * trailing spacing.
     */
    private int spacing;
    private String imagePath;
    /**
     * A character's index in this string is its row in glyphTable.
     */
    private String charMap;
    private static String imageNameA;
    private static String metricsPathA;
    private static String imageNameB;
    private static String imageNameC;
    private static String imageNameD;
    private static String imageNameE;
    private static String imageNameF;
    private static String imageNameG;
    private static String metricsPathB;
    private static String imageNameH;
    private static String imageNameI;
    private static String imageNameJ;
    private static String imageNameK;
    private static String imageNameL;
    private static String imageNameM;
    private static String imageNameN;
    private static String imageNameO;
    private static String metricsPathO;
    private static String imageNameP;
    private static String metricsPathP;
    private static String imageNameQ;
    private static String imageNameR;
    private static String imageNameS;
    private static String imageNameT;
    private static String charsetMain;
    /**
     * Decoded text that initCodeTable unpacks; it must be set before initCodeTable runs.
     */
    private static String glyphCodeTable;

    // Integer constants unpacked from glyphCodeTable, four chars per value
    private static int[] codeTable;
    private static int guard;

    static {
        // Decoding must come first: initCodeTable reads glyphCodeTable, and each constructor reads
        // codeTable, charset and the resource names.
        loadEncodedStrings();
        initCodeTable();

        charset = charsetMain;

        // Fonts A2 to F share metricsPathA and G to N share metricsPathB, so fonts in one group
        // have the same glyph layout and differ only in page image; fontO alone takes codeTable[5]
        // as its spacing.
        fontA2 = new BitmapFont(charset, imageNameA, metricsPathA, codeTable[0], (byte) codeTable[0]);
        fontB2 = new BitmapFont(charset, imageNameB, metricsPathA, codeTable[0], (byte) codeTable[0]);
        fontC = new BitmapFont(charset, imageNameC, metricsPathA, codeTable[0], (byte) codeTable[0]);
        fontD2 = new BitmapFont(charset, imageNameD, metricsPathA, codeTable[0], (byte) codeTable[0]);
        fontE = new BitmapFont(charset, imageNameE, metricsPathA, codeTable[0], (byte) codeTable[0]);
        fontF = new BitmapFont(charset, imageNameF, metricsPathA, codeTable[0], (byte) codeTable[0]);
        fontG = new BitmapFont(charset, imageNameG, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontH = new BitmapFont(charset, imageNameH, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontI = new BitmapFont(charset, imageNameI, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontJ = new BitmapFont(charset, imageNameJ, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontK = new BitmapFont(charset, imageNameK, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontL = new BitmapFont(charset, imageNameL, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontM = new BitmapFont(charset, imageNameM, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontN = new BitmapFont(charset, imageNameN, metricsPathB, codeTable[0], (byte) codeTable[0]);
        fontO = new BitmapFont(charset, imageNameO, metricsPathO, codeTable[5], (byte) codeTable[0]);
        fontP = new BitmapFont(charsetP, imageNameP, metricsPathP, codeTable[0], (byte) codeTable[0]);
        fontQ = new BitmapFont(charsetP, imageNameQ, metricsPathP, codeTable[0], (byte) codeTable[0]);
        fontR = new BitmapFont(charsetP, imageNameR, metricsPathP, codeTable[0], (byte) codeTable[0]);
        fontS = new BitmapFont(charsetP, imageNameS, metricsPathP, codeTable[0], (byte) codeTable[0]);
        fontT = new BitmapFont(charsetP, imageNameT, metricsPathP, codeTable[0], (byte) codeTable[0]);
    }

    /**
     * These fields have no initializer, so the values stored by the static block above are kept;
     * adding an initializer here would overwrite them after the block ran.
     */
    public static BitmapFont fontA2;
    public static BitmapFont fontB2;
    public static BitmapFont fontC;
    public static BitmapFont fontD2;
    public static BitmapFont fontE;
    public static BitmapFont fontF;
    public static BitmapFont fontG;
    public static BitmapFont fontH;
    public static BitmapFont fontI;
    public static BitmapFont fontJ;
    public static BitmapFont fontK;
    public static BitmapFont fontL;
    public static BitmapFont fontM;
    public static BitmapFont fontN;
    public static BitmapFont fontO;
    public static BitmapFont fontP;
    public static BitmapFont fontQ;
    public static BitmapFont fontR;
    public static BitmapFont fontS;
    public static BitmapFont fontT;

    /**
     * Loads the page image first, then reads a short glyph count followed by four shorts per
     * glyph; the byte parameter is never read.
     */
    private BitmapFont(String charset, String imagePath, String metricsPath, int spacing, byte unusedByte) {
        try {
            charMap = charset;
            this.spacing = spacing;
            this.imagePath = imagePath;
            DataInputStream stream = null;
            loadImage();
            try {
                // Class.getResourceAsStream resolves a path without a leading slash relative to
                // this class's package.
                stream = new DataInputStream(getClass().getResourceAsStream(metricsPath));

                int glyphCount = stream.readShort();
                this.glyphTable = new int[glyphCount][];

                // Each glyph: source x, source y, width, height
                for (int i = codeTable[0]; i < glyphTable.length; i++) {
                    glyphTable[i] = new int[codeTable[1]];
                    glyphTable[i][codeTable[0]] = stream.readShort();
                    glyphTable[i][codeTable[2]] = stream.readShort();
                    glyphTable[i][codeTable[3]] = stream.readShort();
                    glyphTable[i][codeTable[4]] = stream.readShort();
                    // Reassigned on every glyph, so the last glyph in the resource sets the line
                    // height.
                    this.lineHeight = glyphTable[i][codeTable[4]];
                }
            } catch (Exception e) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sums each character's advance width plus spacing onto a start of codeTable[0]; for example,
     * widths 5, 6 and 4 with spacing 1 add 5+1+6+1+4+1 = 18.
     */
    public final int measureWidth(String text) {
        if (guard != guard) {
            int v = guard;
        }

        int width = codeTable[0];
        int i = codeTable[0];
        while (i < text.length()) {
            // indexOf gives -1 for a character absent from charMap; the next line swaps the value
            // codeTable[5] for codeTable[0] before the row lookup.
            int ch = charMap.indexOf(text.charAt(i));
            if (ch == codeTable[5]) ch = codeTable[0];
            width += glyphTable[ch][codeTable[3]] + spacing;
            i++;
        }
        return width;
    }


    /**
     * Undoes a per-byte transform, checks a 16-bit checksum kept in the last two bytes, and
     * returns the UTF-8 text. Each payload byte is XORed with three times its position and a key
     * byte, then has another key byte subtracted, all modulo 256.
     */
    private static String decodeText(byte[] data) {
        if (guard != guard) {
            int v = guard;
        }

        int length = data.length - 2;
        byte[] buf = new byte[length];

        byte[] key = new byte[]{};

        for (int i = 0; i < buf.length; i++) {
            int val = data[i] & 0xff;
            val ^= (i * 3) & 0xff;
            val ^= key[(12 + i * 3) & 0xf] & 0xff;
            val &= 0xff;
            val -= key[(0 + i * 1) & 0xf] & 0xff;
            val &= 0xff;
            buf[i] = (byte) val;
        }

        // Rolling hash modulo 65536: decoded bytes 1 and 2 give 1, then 1*31+2 = 33.
        int checksum = 0;
        for (int i = 0; i < buf.length; i++) {
            checksum = (checksum * 31 + (buf[i] & 0xff)) & 0xffff;
        }

        // The expected value is the trailing two bytes read high byte first; a mismatch returns an
        // empty string, not an exception.
        int expected = ((data[length] & 0xff) << 8) | (data[length + 1] & 0xff);
        if (checksum != expected) {
            return "";
        }

        try {
            // An encoding failure also yields an empty string, so callers cannot tell it from a
            // checksum mismatch.
            return new String(buf, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Draws each glyph's region from pageImage at a pen position that moves right by width plus
     * spacing.
     */
    public final void drawText(ScaledGraphics g, String text, int x, int y, int align) {
        if (guard != guard) {
            int v = guard;
        }

        int charCount = text.length();
        // Align 0 starts at x, align equal to codeTable[2] ends the text at x, and any other value
        // shifts left by the width right-shifted by codeTable[2]; with width 40 and a shift of 1
        // that starts at x-20.
        int left = (align == 0) ? x : (align == codeTable[2] ? x - measureWidth(text) : (x - (measureWidth(text) >> codeTable[2])));
        int i = codeTable[0];
        while (i < charCount) {
            int ch = charMap.indexOf(text.charAt(i));
            if (ch == codeTable[5]) ch = codeTable[0];
            if (ch >= 0) g.drawRegion(pageImage, glyphTable[ch][codeTable[0]], glyphTable[ch][codeTable[2]],
                    glyphTable[ch][codeTable[3]], glyphTable[ch][codeTable[4]], codeTable[0], left, y, codeTable[6]);
            // Same advance as measureWidth, so right and centred text ends where the measured
            // width says.
            left += glyphTable[ch][codeTable[3]] + spacing;
            i++;
        }
    }


    /**
     * Copies the lines from wrapLines into an array, keeping their order.
     */
    public final String[] wrapText(String text, int maxWidth) {

        SyncVector lines = wrapLines(text, maxWidth);
        String[] result = new String[lines.size()];
        int i = codeTable[0];
        while (i < lines.size()) {
            result[i] = lines.elementAt(i).toString();
            i++;
        }
        return result;
    }


    /**
     * Drops the page image reference; loadImage must run before this font draws again.
     */
    public final void releaseImage() {

        pageImage = null;
    }


    /**
     * Sets pageImage to what Engine.loadImage returns for imagePath; the constructor also calls
     * it.
     */
    public final void loadImage() {

        pageImage = Engine.loadImage(imagePath);
    }


    /**
     * Packs each four characters of glyphCodeTable into one int, first character highest;
     * characters 0, 0, 1 and 2 give 0x102, which is 258.
     */
    private static void initCodeTable() {
        if (guard != guard) {
            int v = guard;
        }

        String raw = glyphCodeTable;
        int count = raw.length() / 4;
        codeTable = new int[count];
        for (int i = 0; i < count; i++) {
            codeTable[i] = (raw.charAt(i * 4) << 24)
                    | (raw.charAt(i * 4 + 1) << 16)
                    | (raw.charAt(i * 4 + 2) << 8)
                    | (raw.charAt(i * 4 + 3));
        }
    }


    /**
     * Height taken from the last glyph in the metrics resource.
     */
    public final int getLineHeight() {

        return lineHeight;
    }


    /**
     * Draws each glyph twice from the other font's page image, offset by codeTable[2] right and
     * then down, and then draws this font's own glyph on top. Source regions come from this font's
     * glyphTable, so the outline font's page must share this layout.
     */
    public final void drawTextOutlined(ScaledGraphics g, String text, int x, int y, int align, BitmapFont outline) {
        if (guard != guard) {
            int v = guard;
        }

        int charCount = text.length();
        int left = (align == 0) ? x : (align == codeTable[2] ? x - measureWidth(text) : (x - (measureWidth(text) >> codeTable[2])));
        int i = codeTable[0];
        while (i < charCount) {
            int ch = charMap.indexOf(text.charAt(i));
            if (ch == codeTable[5]) ch = codeTable[0];
            if (ch >= 0) {
                // The outline copies are drawn first so that the main glyph drawn last covers
                // them.
                g.drawRegion(
                        outline.pageImage, glyphTable[ch][codeTable[0]], glyphTable[ch][codeTable[2]], glyphTable[ch][codeTable[3]],
                        glyphTable[ch][codeTable[4]], codeTable[0], left + codeTable[2], y, codeTable[6]
                );
                g.drawRegion(
                        outline.pageImage, glyphTable[ch][codeTable[0]], glyphTable[ch][codeTable[2]], glyphTable[ch][codeTable[3]],
                        glyphTable[ch][codeTable[4]], codeTable[0], left, y + codeTable[2], codeTable[6]
                );
                g.drawRegion(
                        pageImage, glyphTable[ch][codeTable[0]], glyphTable[ch][codeTable[2]], glyphTable[ch][codeTable[3]],
                        glyphTable[ch][codeTable[4]], codeTable[0], left, y, codeTable[6]
                );
            }
            left += glyphTable[ch][codeTable[3]] + spacing;
            i++;
        }
    }


    /**
     * Builds lines by appending characters and measuring after each one. On overflow it breaks at
     * the last codeTable[8] character and moves i back so scanning resumes after that break
     * character.
     */
    public final SyncVector wrapLines(String text, int maxWidth) {
        if (guard != guard) {
            int v = guard;
        }

        SyncVector lines = new SyncVector();
        String current = "";
        int i = codeTable[0];
        while (i < text.length()) {
            // A codeTable[7] character forces a break and stores current even when empty, so blank
            // lines survive.
            if (text.charAt(i) == codeTable[7]) {
                lines.addElement(current);
                current = "";
            } else {
                current += text.charAt(i);
                if (measureWidth(current) > maxWidth) {
                    // Searches backwards from the last character for a break character.
                    int lastSpace = current.length() - codeTable[2];
                    while (lastSpace >= 0) {
                        if (current.charAt(lastSpace) == codeTable[8]) {
                            break;
                        } else {
                            lastSpace--;
                        }
                    }
                    if (lastSpace < 0) {
                        // no space: the overflowing character starts the next line
                        lastSpace = current.length() - codeTable[2];
                        // Taking codeTable[2] as 1, this step back lets the overflowing character
                        // start the next line. When it is the only character held (lastSpace 0), i
                        // stays put, so a glyph wider than maxWidth gives an empty line and is
                        // skipped instead of retried forever.
                        if (lastSpace > 0) i--;
                    }
                    lines.addElement(current.substring(codeTable[0], lastSpace));
                    // Taking codeTable[2] as 1: with current "ab cd" and i at 'd', lastSpace is 2,
                    // so i becomes the space's index and the following i++ resumes at 'c',
                    // dropping the space.
                    i = i - (current.length() - lastSpace) + codeTable[2];
                    current = "";
                }
                // Flushes the last segment only when the final character was just handled and the
                // segment is not blank, so trailing whitespace yields no extra line.
                if (i == text.length() - codeTable[2] && !current.trim().equals("")) {
                    lines.addElement(current);
                }
            }
            i++;
        }
        return lines;
    }


    /**
     * Fills every resource name, charsetP, the code table text and charsetMain through decodeText;
     * these must be set before initCodeTable and the font constructors read them.
     */
    private static void loadEncodedStrings() {
        if (guard != guard) {
            int v = guard;
        }

        BitmapFont.imageNameA = decodeText(new byte[]{});
        BitmapFont.metricsPathA = decodeText(new byte[]{});
        BitmapFont.imageNameB = decodeText(new byte[]{});
        BitmapFont.imageNameC = decodeText(new byte[]{});
        BitmapFont.imageNameD = decodeText(new byte[]{});
        BitmapFont.imageNameE = decodeText(new byte[]{});
        BitmapFont.imageNameF = decodeText(new byte[]{});
        BitmapFont.imageNameG = decodeText(new byte[]{});
        BitmapFont.metricsPathB = decodeText(new byte[]{});
        BitmapFont.imageNameH = decodeText(new byte[]{});
        BitmapFont.imageNameI = decodeText(new byte[]{});
        BitmapFont.imageNameJ = decodeText(new byte[]{});
        BitmapFont.imageNameK = decodeText(new byte[]{});
        BitmapFont.imageNameL = decodeText(new byte[]{});
        BitmapFont.imageNameM = decodeText(new byte[]{});
        BitmapFont.imageNameN = decodeText(new byte[]{});
        BitmapFont.imageNameO = decodeText(new byte[]{});
        BitmapFont.metricsPathO = decodeText(new byte[]{});
        BitmapFont.charsetP = decodeText(new byte[]{});
        BitmapFont.imageNameP = decodeText(new byte[]{});
        BitmapFont.metricsPathP = decodeText(new byte[]{});
        BitmapFont.imageNameQ = decodeText(new byte[]{});
        BitmapFont.imageNameR = decodeText(new byte[]{});
        BitmapFont.imageNameS = decodeText(new byte[]{});
        BitmapFont.imageNameT = decodeText(new byte[]{});
        BitmapFont.glyphCodeTable = decodeText(new byte[]{});

        // The main character set goes through the same transform and checksum, and it becomes
        // charset for fonts A2 through O.
        BitmapFont.charsetMain = decodeText(new byte[]{100, 80, 87, -111, 97, 114, 111, 19, -99, 55, 85, -64, 77, 116, 83, 1, 23, 81, 96, -69, 46, 72, 37, -84, -13, 34, -63, -54, -48, 29, 72, 115, 70, 42, 60, -17, 11, 20, -37, -28, -121, -38, -98, -38, -98, 77, 121, 37, 53, 78, 119, -14, 96, -115, 82, 18, -105, 1, 87, -22, -82, 123, 111, 12, 83, 71, 12, -44, 86, 99, -5, 95, -43, 88, 20, -118, -63, 4, 105, -121, 114, 43, -41, -23, 21, 108, -87, -11, 26, 120, -87, 104, -7, -3, -108, 119, -94, -3, 7, 57, -65, 61, -62, -66, 41, 97, 29, 49, 67, 67, -79, -57, -11, -115, -43, 16, -55, -15, 75, -20, -67, 117, -41, 83, -39, -99, -13, 53, 16, 7, 77, -88, 22, 69, -69, 28, 113, -127, 35, -113, 13, 48, -19, -27, 43, 85, 100, -16, 41, 31, -55, 66, -9, 98, 81, -88, -60, -45, 33, 71, 69, 61, 21, -96, 121, 49, -37, 124, 29, 120, 51, 18, 10, -61, -33, -67, -13, -105, -35, 20, -93, -21, -11, 86, 49, 104, 13, 64, -41, -94, 127, -60, -101, 84, -53, 34, -40, -93, -93, 38, 65, 6, -103, 2, 65, -123, -5, 32, -28, -9, -67, 120, -61, -117, 97, -10, -111, -36, -83, -32, -125, -109, 97, 39, 126, -72, 47, -62, 63, -67, 65, 52, -121, 18, 119, -102, -33, 27, 31, 125, 73, -50, 89, 48, 65, 109, -23, 41, -41, 65, 12, -120, 55, -13, 6, 86, -120, 38, 39, 25, -30, 29, -30, -85, 39, -79, -20, 122, 62, -2, -1, -100, -82, -43, -76, 112, -88, -14, 107, -49, -68, -56, -124, 51, 113, -76, -42, 55, -30, -84, 36, -126, 118, -126, -76, 98, 105, 0, -69, -125, -95, 100, 118, -25, 18, 76, -73, -119, 10, 115, 98, -42, -80, 13, -115, -64, 112, -77, 65, 52, 101, 29, 58, -128, 89, 96, 94, -64, 78, -32, 27, -18, -25, 86, 63, 93, 60, 20, 46, -80, 105, 84, -126, 28, -94, 60, 80, -36, 23, -83, -23, -124, -123, -3, -48, 66, -25, 61, -63, -19, 41, 75, 29, 48, -80, 67, -79, -44, -11, -115, -70, 16, -55, -128, 75, -20, -114, -43, -114, 42, 111, -76, -81, -51, 96, 7, 77, -123, 51, 123, 68, -26, -127, -39, -50, 106, 22, -35, -56, 115, 59, -114, 117, -120, 3, 75, 46, 82, 62, 72, 3, -73, -38, 1, 15, 109, 12, 103, 45, -23, 83, 27, 16, -122, -31, -83, -35, 112, 16, 120, 84, -33, -101, -45, 55, 10, -16, 13, -47, -93, 23, -126, -26, 106, 47, -18, 102, -31, 24, 1});
    }
}
