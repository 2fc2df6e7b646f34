/*
 * Holds one text entry whose name and description are stored already wrapped into lines, each by
 * its own bitmap font, together with its kind, labels, codes and style. The static initializer
 * decodes keyData and packs it into keyTable before any constructor runs, which the constructor
 * needs because it takes its wrap width from entry 0.
 */
package unnamed;

public final class LocalizedText {

    public int kind;

    /**
     * Name lines as wrapped by font E at width entry 0.
     */
    public String[] name;

    /**
     * Description lines wrapped by font G at the same width.
     */
    public String[] description;

    public String[] labels;

    public short[] codes;

    public short style;

    public LocalizedText(short prefix, byte kind, String name, String description, String[] labels, short[] codes, short style) {
        this.kind = kind;
        this.name = BitmapFont.fontE.wrapText(name, keyTable[0]);
        this.description = BitmapFont.fontG.wrapText(description, keyTable[0]);
        this.labels = labels;
        this.codes = codes;
        this.style = style;
    }

    private static String keyData;

    // Decodes an obfuscated string; returns an empty string if the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (guardValue != guardValue) {
            throw null;
        }
        // Trailing two bytes are the checksum. Here each byte is XORed with (idx * 9) & 255 and a
        // key byte, then has a key byte subtracted.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int idx = 0; idx < length; ++idx) {
            decoded[idx] = (byte) ((((data[idx] & 255) ^ (idx * 9 & 255) ^ (key[idx * 15 + 15 & 15] & 255)) & 255) - (key[idx * 1 + 0 & 15] & 255) & 255);
        }
        int checksum = 0;
        for (int pos = 0; pos < length; ++pos) {
            checksum = (checksum * 31 + (decoded[pos] & 255) & 65535);
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] keyTable;

    // Packs every four characters of keyData into one int.
    private static void initKeyTable() {
        if (guardValue != guardValue) {
            throw null;
        }
        String s = keyData;
        int n = s.length() / 4;
        keyTable = new int[n];
        for (int i = 0; i < n; i++)
            keyTable[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
    }

    private static int guardValue;

    static {
        // initKeyData must come before initKeyTable, which reads keyData.
        initKeyData();
        initKeyTable();
    }

    private static void initKeyData() {
        if (guardValue != guardValue) {
            throw null;
        }
        keyData = decodeString(new byte[] {
        });
    }
}
