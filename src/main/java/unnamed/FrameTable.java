/*
 * Builds a static int table once, when the class loads. The static block first turns a byte array
 * into text, checking a trailing checksum, and then packs that text into ints, four characters per
 * int. Each instance allocates an indices array whose length is the first table value, so
 * instances need the static block to have produced at least one value.
 */
package unnamed;

public final class FrameTable {
    private static String tableText;

    static {
        initTableText();
        decodeTable();
    }

    /**
     * This field has no initializer, so the value that decodeTable assigns during the earlier
     * static block is kept.
     */
    private static int[] tableValues;
    /**
     * All elements start at zero and are filled elsewhere; SpriteFollower reads them as frame
     * indices for drawing.
     */
    public int[] indices = new int[tableValues[0]];

    private static void initTableText() {
        byte[] raw = {
            31,
            -117,
            -118,
            -8,
            0,
            3
        };
        tableText = decodeString(raw);
    }

    // Packs every four characters of the decoded text into one int.
    private static void decodeTable() {
        String s = tableText;
        int n = s.length() / 4;
        tableValues = new int[n];
        for (int i = 0; i < n; i++) {
            tableValues[i] =
                (s.charAt(i * 4) << 24) |
                (s.charAt(i * 4 + 1) << 16) |
                (s.charAt(i * 4 + 2) << 8) |
                 s.charAt(i * 4 + 3);
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] data) {
        // The last two bytes are the stored checksum, so only the first length minus two bytes are
        // payload.
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {};

        for (int i = 0; i < len; i++) {
            // Each payload byte is XORed with (i*15) mod 256 and with a key byte chosen by
            // (i*9+14) mod 16. The key byte at i mod 16 is then subtracted, wrapping within
            // 0..255.
            decoded[i] = (byte) ((data[i] & 0xFF) ^
                                 ((i * 15) & 0xFF) ^
                                 (key[(i * 9 + 14) & 0xF] & 0xFF));
            decoded[i] = (byte) ((decoded[i] - (key[i & 0xF] & 0xFF)) & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // The running hash is h = 31*h + byte, kept to 16 bits; for example, payload bytes 65
            // and 66 give 31*65+66 = 2081.
            checksum = (31 * checksum + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        // The stored checksum is big-endian: the first trailing byte is the high half.
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != stored) return "";

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
