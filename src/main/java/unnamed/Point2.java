/*
 * Stores a point with its current position, a separate starting y in initialY, an index and an
 * active flag. The constructor sets posY and initialY from the same argument. It takes index from
 * constants[0] and active from whether constants[1] is nonzero, so the static block must first
 * fill constants with at least two entries.
 */
package unnamed;

public final class Point2
{
    // Compared with itself; the guarded blocks never run.
    private static int guard;
    private static String constantData;
    private static int[] constants;
    public boolean active;
    public int index;
    public int initialY;
    public int posX;
    public int posY;
    
    public Point2(final int posX, final int posY) {
        this.index = Point2.constants[0];
        this.posX = posX;
        // Holds the constructor's y apart from posY, so both start equal.
        this.initialY = posY;
        this.posY = posY;
        // True exactly when constants[1] is nonzero.
        this.active = (Point2.constants[1] != 0);
    }
    
    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decode(final byte[] encoded) {
        if (Point2.guard != Point2.guard) {
            final int guardCopy = Point2.guard;
        }
        // The last two bytes are the big-endian checksum, and the rest is the payload.
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            // Each byte is XOR-ed with i*69 and a key byte, then has a key byte subtracted, all
            // modulo 256.
            decoded[i] = (byte)(((encoded[i] & 0xFF ^ i * 69 & 0xFF) - (key[i * 13 + 13 & 0xF] & 0xFF) & 0xFF ^ key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            // Hash steps are hash*31 + byte, masked to 16 bits, e.g. 65 then 66 give 2081.
            hash = (hash * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        if (hash != ((encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    private static void initStrings() {
        if (Point2.guard != Point2.guard) {
            final int guardCopy = Point2.guard;
        }
        Point2.constantData = decode(new byte[] {});
    }
    
    // Packs every four chars of the decoded data into one int.
    private static void initConstants() {
        if (Point2.guard != Point2.guard) {
            final int guardCopy = Point2.guard;
        }
        final String data = Point2.constantData;
        // Any trailing chars beyond whole groups of four are ignored.
        final int n = data.length() / 4;
        Point2.constants = new int[n];
        for (int i = 0; i < n; ++i) {
            Point2.constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }
    
    static {
        // Strings first, since initConstants reads constantData.
        initStrings();
        initConstants();
    }
}
