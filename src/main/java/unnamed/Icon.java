/*
 * Places one cached image at a grid cell and draws it. The constructor turns a column and row into
 * pixel coordinates using offsetTable, where entry 0 is the step per cell and entries 1 and 2 are
 * added offsets. draw looks the image up in TileMap.cache by the current frame number on every
 * call. It skips drawing when Engine.lowMemory is set or the cache has no entry, and it passes
 * entry 3 as the last drawImage argument.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icon {
    public int frame;
    private int drawX;
    private int drawY;
    private static String packedTable;
    private static int sentinel;
    private static int[] offsetTable;

    // Decodes a keyed byte blob into a UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] encoded) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        int n = encoded.length - 2;
        byte[] decoded = new byte[n];
        byte[] key = new byte[]{};
        for (int i = 0; i < n; i++) {
            // This mix differs from the other files: XOR with i*69, subtract one key byte, then
            // XOR another.
            decoded[i] = (byte) (((encoded[i] & 0xFF ^ (i * 69) & 0xFF) - (key[(i * 7 + 8) & 15] & 0xFF) & 0xFF ^ key[(i * 1 + 0) & 15] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < n; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // The packed string must exist before initOffsets splits it into ints.
        initPackedTable();
        initOffsets();
    }

    public Icon(int col, int row) {
        // Column 2 maps to 2*offsetTable[0] + offsetTable[1].
        drawX = col * offsetTable[0] + offsetTable[1];
        // Rows gain one extra step, so row 0 sits at offsetTable[0] + offsetTable[2].
        drawY = row * offsetTable[0] + offsetTable[0] + offsetTable[2];
    }

    // Unpacks every four chars of the decoded string into one int.
    private static void initOffsets() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        String s = packedTable;
        int n = s.length() / 4;
        offsetTable = new int[n];
        for (int i = 0; i < n; i++) {
            offsetTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private Object loadFrame() {
        Object img;
        // The cache key is the frame's decimal text; frame 7 looks up "7", and a miss returns null
        // so that draw skips the icon.
        if ((img = TileMap.cache.get(String.valueOf(frame))) != null) {
            return img;
        }
        return null;
    }

    private static void initPackedTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        packedTable = decodeText(new byte[]{});
    }

    public final void draw(ScaledGraphics g) {
        // loadFrame runs twice, once to test for the image and once to fetch it for drawing.
        if (!(Engine.lowMemory || loadFrame() == null)) {
            g.drawImage((Image) loadFrame(), drawX, drawY, offsetTable[3]);
        }
    }
}
