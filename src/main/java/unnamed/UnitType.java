/*
 * Holds stats for one unit kind. The constructor maps a type code from 0 to 6 to a speed from
 * speedTable and copies the height, size, name, range and visibility flag. Static setup builds
 * speedTable by decoding a blob and packing four chars per int. slot is not set by this code.
 */
package unnamed;

public final class UnitType {
    public int slot;
    public int speed;
    public int yPos;
    public int size;
    public String label;
    public int range;
    public boolean visible;
    private static String packedTable;
    private static int sentinel;
    private static int[] speedTable;

    // Decodes a keyed byte blob into a UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] encoded) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        int n = encoded.length - 2;
        byte[] decoded = new byte[n];
        byte[] key = new byte[]{};
        for (int i = 0; i < n; i++) {
            // This mix is XOR with i*117, subtraction of one key byte, then XOR with another.
            decoded[i] = (byte) (((encoded[i] & 0xFF ^ (i * 117) & 0xFF) - (key[(i * 13 + 15) & 15] & 0xFF) & 0xFF ^ key[(i * 1 + 0) & 15] & 0xFF) & 0xFF);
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

    public UnitType(int type, int height, int sizeVal, String name, int rangeVal, boolean isVisible) {
        // Each case i reads speedTable[i], so speedTable needs seven entries; any other type
        // matches no case and leaves speed at its default 0.
        switch (type) {
            case 0:
                speed = speedTable[0];
                break;
            case 1:
                speed = speedTable[1];
                break;
            case 2:
                speed = speedTable[2];
                break;
            case 3:
                speed = speedTable[3];
                break;
            case 4:
                speed = speedTable[4];
                break;
            case 5:
                speed = speedTable[5];
                break;
            case 6:
                speed = speedTable[6];
                break;
        }
        // The height argument is stored in yPos.
        yPos = height;
        size = sizeVal;
        label = name;
        range = rangeVal;
        visible = isVisible;
    }

    private static void initPackedTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        packedTable = decodeText(new byte[]{});
    }

    // Unpacks every four chars of the decoded string into one int.
    private static void initSpeedTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        String s = packedTable;
        int n = s.length() / 4;
        speedTable = new int[n];
        for (int i = 0; i < n; i++) {
            speedTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    static {
        // Although this block follows the methods, it runs at class initialization, before any
        // constructor reads speedTable, and initPackedTable must come first.
        initPackedTable();
        initSpeedTable();
    }
}
