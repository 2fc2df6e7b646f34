/*
 * Holds a label together with a rank, a weight and an enabled flag. The constructor stores the
 * three arguments and starts enabled as whether constants[0] is nonzero. The static block decodes
 * a fixed six-byte array into constantData and packs its chars into the constants table. That
 * table must be ready before the first instance is built.
 */
package unnamed;

public final class NamedCode
{
    // Compared with itself; the guarded blocks never run.
    private static int guard;
    public boolean enabled;
    public String label;
    public short rank;
    public short weight;
    private static String constantData;
    private static int[] constants;
    
    public NamedCode(final String label, final short rank, final short weight) {
        // True exactly when constants[0] is nonzero.
        this.enabled = (NamedCode.constants[0] != 0);
        this.rank = rank;
        this.weight = weight;
        this.label = label;
    }
    
    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decode(final byte[] encoded) {
        if (NamedCode.guard != NamedCode.guard) {
            final int guardCopy = NamedCode.guard;
        }
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            // The key is indexed with & 0xF, so positions wrap every 16 bytes.
            decoded[i] = (byte)(((encoded[i] & 0xFF ^ i * 13 & 0xFF) - (key[i * 13 + 10 & 0xF] & 0xFF) & 0xFF ^ key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            // 16-bit rolling hash over the decoded payload, e.g. bytes 65 then 66 give 65, then
            // 2081.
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
        if (NamedCode.guard != NamedCode.guard) {
            final int guardCopy = NamedCode.guard;
        }
        // decode reads the last two of the six bytes as the checksum, leaving four payload bytes.
        // Elements not assigned below keep the default value of a new byte array, zero.
        final byte[] array = new byte[6];
        array[0] = -57;
        array[1] = -46;
        array[2] = -52;
        array[3] = -33;
        NamedCode.constantData = decode(array);
    }
    
    // Packs every four chars of the decoded data into one int.
    private static void initConstants() {
        if (NamedCode.guard != NamedCode.guard) {
            final int guardCopy = NamedCode.guard;
        }
        final String data = NamedCode.constantData;
        // Any remainder past a multiple of four chars is dropped.
        final int n = data.length() / 4;
        NamedCode.constants = new int[n];
        for (int i = 0; i < n; ++i) {
            NamedCode.constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }
    
    static {
        // initStrings must run before initConstants, which parses its result.
        initStrings();
        initConstants();
    }
}
