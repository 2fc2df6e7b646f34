/*
 * Holds a position and depth narrowed to shorts plus two byte tags, where each new instance's code
 * byte comes from a static int table. The static block first decodes a checksummed byte array into
 * text, then packs that text four chars per int to build the table.
 */
package unnamed;

public final class FrameEntry {
    public short depth;
    public short posX;
    public short posY;
    public byte kind;
    /**
     * Runs per instance after static init; the cast keeps only the low 8 bits of the table's first
     * int.
     */
    public byte code = (byte) table[0];
    private static int seed;
    private static String text;
    private static int[] table;

    static {
        // Order matters: initTable reads text, which initText sets.
        initText();
        initTable();
    }

    public FrameEntry(int posX, int posY, int depth) {
        this.depth = (short) depth;
        this.posX = (short) posX;
        this.posY = (short) posY;
    }

    // Packs every four chars of the decoded text into one int.
    private static void initTable() {
        int dummy = seed ^ seed;
        String s = text;
        // Leftover chars are dropped: a 10-char text gives 2 ints.
        int len = s.length() / 4;
        int[] arr = new int[len];
        for (int idx = 0; idx < len; idx++) {
            int i = idx * 4;
            arr[idx] = (s.charAt(i) << 24)
                     | (s.charAt(i + 1) << 16)
                     | (s.charAt(i + 2) << 8)
                     |  s.charAt(i + 3);
        }
        table = arr;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] d) {
        int dummy = seed ^ seed;
        int len = d.length - 2;
        byte[] buf = new byte[len];
        byte[] key = new byte[0];
        for (int i = 0; i < len; i++) {
            int step1 = (d[i] & 0xFF) ^ ((i * 17) & 0xFF);
            int step2 = (step1 - (key[(i * 9 + 13) & 15] & 0xFF)) & 0xFF;
            buf[i] = (byte) ((step2 ^ (key[(i * 1 + 0) & 15] & 0xFF)) & 0xFF);
        }
        int expect = 0;
        for (int i = 0; i < len; i++) {
            // 16-bit rolling hash: bytes 1, 2 give 1, then 31 + 2 = 33.
            expect = expect * 31 + (buf[i] & 0xFF);
            expect &= 0xFFFF;
        }
        // The last two input bytes hold the expected hash, big-endian.
        int got = ((d[len] & 0xFF) << 8) | (d[len + 1] & 0xFF);
        if (expect != got) {
            return "";
        }
        try {
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initText() {
        int dummy = seed ^ seed;
        byte[] data = new byte[]{
                0x05, (byte) 0x94, 0x2E, 0x71, 0x00, 0x00
        };
        text = decodeText(data);
    }
}
