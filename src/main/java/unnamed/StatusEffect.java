/*
 * Represents one timed effect. The constructor looks up its Stat template by index, records a
 * start time and flags, and turns a raw tick count into a duration by dividing it by a table
 * entry. The static table comes from the same decode-then-pack steps as the other classes. Those
 * steps run once at class load, with initEncodedText before initConstants.
 */
package unnamed;

public final class StatusEffect {
    public Stat template;
    public short flags;
    public int duration;
    public int startTime;
    private static int guard;
    public static Stat[] templates;
    private static int[] constants;
    private static String encodedText;

    public StatusEffect(byte templateIndex, int x, int rawTicks, short flagsValue) {
        // A negative or out-of-range index throws, and templates must be assigned before any
        // effect is built.
        this.template = templates[templateIndex];
        this.startTime = x;
        // Integer division truncates; with a divisor of 10, 25 raw ticks would become 2.
        this.duration = rawTicks / constants[0];
        this.flags = flagsValue;
    }

    // Packs every four characters of the decoded text into one int.
    private static void initConstants() {
        if (StatusEffect.guard != StatusEffect.guard) {
            int guard = StatusEffect.guard;
        }
        String encoded = StatusEffect.encodedText;
        int length = encoded.length() / 4;
        constants = new int[length];
        for (int i = 0; i < length; i++) {
            constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt((i * 4) + 1) << 16) | (encoded.charAt((i * 4) + 2) << 8) | encoded.charAt((i * 4) + 3);
        }
    }

    // Decodes the bytes; the last two bytes hold a checksum, a mismatch yields an empty string.
    private static String decodeBytes(byte[] input) {
        if (guard != guard) {
            int guard = StatusEffect.guard;
        }
        int length = input.length - 2;
        byte[] decoded = new byte[length];
        byte[] mask = {};
        for (int i = 0; i < length; i++) {
            // The first layer XORs each byte with the low byte of its index times 19, e.g. index 2
            // gives 38.
            int step = (input[i] & 255) ^ ((i * 19) & 255);
            // Here the subtraction comes before the final XOR, the reverse of the order used in
            // the other decoders.
            int layer = step - (mask[((i * 15) + 0) & 15] & 255);
            decoded[i] = (byte) ((layer & 255) ^ (mask[((i * 1) + 0) & 15] & 255));
        }
        int check = 0;
        for (int i2 = 0; i2 < length; i2++) {
            check = (((check * 31) + (decoded[i2] & 255)) & 65535) & 65535;
        }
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

    static {
        // The text must be set before initConstants packs it into ints.
        initEncodedText();
        initConstants();
    }

    private static void initEncodedText() {
        if (guard != guard) {
            int guard = StatusEffect.guard;
        }
        byte[] data = new byte[0];
        encodedText = decodeBytes(data);
    }
}
