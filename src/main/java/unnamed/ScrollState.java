/*
 * Holds the result of one ScrollController.getState call: the selected item index in scrollY,
 * whether a tap or long-press selection completed in snapped, and whether the pointer is still
 * held in touching. Its own defaults come from its decoded constants table, filled by the static
 * block before any instance is built; ScrollController overwrites all three fields after
 * construction.
 */
package unnamed;

public final class ScrollState {
    private static int guard;

    // Decodes an encoded UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (guard != guard) {
            int guard = ScrollState.guard;
        }
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int k = 0; k < length; k++) {
            // Each output byte mixes the input byte with a value derived from its position k and
            // with key bytes picked by k.
            decoded[k] = (byte) ((((encoded[k] & 0xff ^ (k * 27) & 0xff) - (key[(k * 9 + 10) & 0xf] & 0xff) & 0xff) ^ key[(k * 1 + 0) & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            checksum = checksum * 31 + (decoded[j] & 0xff) & 0xffff;
        }
        if (checksum != ((((encoded[length] & 0xff) << 8) | encoded[length + 1] & 0xff))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }
    private static String encodedConstants;
    static {
        initStrings();
        initConstants();
    }
    private static void initStrings() {
        if (guard != guard) {
            int guard = ScrollState.guard;
        }
        encodedConstants = decodeString(new byte[0]);
    }
    // Packs every four chars of the decoded string into one int constant.
    private static void initConstants() {
        if (guard != guard) {
            int guard = ScrollState.guard;
        }
        String encodedConstants = ScrollState.encodedConstants;
        int count = encodedConstants.length() / 4;
        constants = new int[count];
        for (int k = 0; k < count; k++) {
            constants[k] = (encodedConstants.charAt(k * 4) << 24)
                | (encodedConstants.charAt(k * 4 + 1) << 16)
                | (encodedConstants.charAt(k * 4 + 2) << 8)
                | encodedConstants.charAt(k * 4 + 3);
        }
    }
    /**
     * Declared after the static block without an initializer, so the filled array is kept.
     */
    private static int[] constants;


    /**
     * Default taken from constants[0]; getState replaces it with the selected index.
     */
    public int scrollY = constants[0];
    public boolean snapped;
    public boolean touching;

    /**
     * snapped defaults to whether constants[1] is non-zero; getState replaces it.
     */
    public ScrollState() {
        snapped = constants[1] != 0;
    }
}
