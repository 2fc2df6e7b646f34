/*
 * Holds one game data record: raw byte chunks and frames, sprite layers, images, entity regions
 * and small settings, all public. Apart from what the constructor does, this class assigns none of
 * them. The constructor sets the default layer and allocates the chunk table and buffers, sized
 * from a static int table. That table is built once at class load: a byte array is decoded and
 * checksum-checked, and the resulting text is packed four characters per int.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameData {
    public byte[][] chunks;
    public SpriteData[] layers;
    public int duration;
    public Image[] images;
    private static int guard;
    public Region[] entities;
    public short weight;
    public byte slot;
    public byte[] buffers;
    public byte level;
    public byte mode;
    public byte defaultLayer;
    public String name;
    private static int[] constants;
    private static String encodedText;
    public byte[] data;
    public byte[][] frames;
    public byte[] palette;

    public GameData() {
        this.defaultLayer = (byte) constants[0];
        // Only the outer array is allocated here, so each chunk slot stays null until something
        // assigns it.
        this.chunks = new byte[constants[1]][];
        // buffers gets the same length as the chunk table.
        this.buffers = new byte[constants[1]];
    }

    // Decodes the bytes; the last two bytes hold a checksum, a mismatch yields an empty string.
    private static String decodeBytes(byte[] input) {
        if (GameData.guard != GameData.guard) {
            int guard = GameData.guard;
        }
        int length = input.length - 2;
        byte[] decoded = new byte[length];
        byte[] mask = {};
        for (int i = 0; i < length; i++) {
            // The first layer XORs each byte with the low byte of its index times 99, e.g. index 2
            // gives 198.
            int step = (input[i] & 255) ^ ((i * 99) & 255);
            int layer = step ^ (mask[((i * 11) + 9) & 15] & 255);
            decoded[i] = (byte) ((layer - (mask[((i * 1) + 0) & 15] & 255)) & 255);
        }
        int check = 0;
        for (int i2 = 0; i2 < length; i2++) {
            check = (((check * 31) + (decoded[i2] & 255)) & 65535) & 65535;
        }
        // The expected checksum is read big-endian from the last two bytes.
        int expected = ((input[length] & 255) << 8) | (input[length + 1] & 255);
        if (check != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initEncodedText() {
        if (GameData.guard != GameData.guard) {
            int guard = GameData.guard;
        }
        // Eight payload bytes plus two checksum bytes, so at most two ints come out.
        byte[] data = new byte[10];
        data[0] = -78;
        data[1] = -36;
        data[2] = 24;
        data[3] = -42;
        data[4] = 123;
        data[5] = 126;
        data[6] = 35;
        data[7] = -12;
        data[9] = 4;
        encodedText = decodeBytes(data);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initConstants() {
        if (GameData.guard != GameData.guard) {
            int guard = GameData.guard;
        }
        String encoded = GameData.encodedText;
        // Integer division drops any partial group of fewer than four characters.
        int length = encoded.length() / 4;
        constants = new int[length];
        for (int i = 0; i < length; i++) {
            constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt((i * 4) + 1) << 16) | (encoded.charAt((i * 4) + 2) << 8) | encoded.charAt((i * 4) + 3);
        }
    }

    static {
        // The text must exist before initConstants reads it.
        initEncodedText();
        initConstants();
    }
}
