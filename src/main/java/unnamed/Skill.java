/*
 * Pairs a SkillTemplate definition with an integer value and renders it by putting the value in
 * place of '#' in the definition label. For definitions whose id equals decrypt[0], the value is
 * shown as a fixed-point decimal from formatDecimal; otherwise it is a plain integer.
 * describeRange also appends a low-to-high span for certain definition offsets. The decrypt table
 * is unpacked in the static initializer from the string that initStrings decodes, so both steps
 * run before any formatting.
 */
package unnamed;

public final class Skill {
    public byte tag;
    public SkillTemplate def;
    public int         value;
    private static int[] decrypt;
    private static String decryptKey;

    static {
        initStrings();
        initConstants();
    }

    // Unpacks the constant table, four chars per int.
    private static void initConstants() {
        int count;
        String packed = decryptKey;
        int[] table = new int[count = packed.length() / 4];
        for (int i = 0; i < count; i++) {
            table[i] = packed.charAt(i * 4) << 24
                    | packed.charAt(i * 4 + 1) << 16
                    | packed.charAt(i * 4 + 2) << 8
                    | packed.charAt(i * 4 + 3);
        }

        decrypt = table;
    }

    private static void initStrings() {
        decryptKey = decode(new byte[] {});
    }

    /**
     * Resolves def from Catalog.definitions by index; an index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Skill(int index, int value) {

        this.value = value;
        this.def = Catalog.definitions[index];
    }


    /**
     * Leaves def null, so callers such as InventoryItem.copy must set def before describe or
     * describeRange is called.
     */
    public Skill() {


    }

    // Formats a fixed-point amount as a decimal number.
    private static String formatDecimal(int amount) {
        // decrypt[1] is the fixed-point divisor and decrypt[2] a finer one. An exact multiple of
        // decrypt[1] prints with no fraction, and a multiple of decrypt[2] prints one fractional
        // part. Otherwise the remainder modulo decrypt[2] is appended after that part.
        if (amount % decrypt[1] == 0) {
            return String.valueOf(amount / decrypt[1]);
        } else if (amount % decrypt[2] == 0) {
            return amount / decrypt[1] + "." + amount % decrypt[1] / decrypt[2];
        } else {
            return amount / decrypt[1] + "." + amount % decrypt[1] / decrypt[2] + amount % decrypt[2];
        }
    }

    public final String describe() {
        return def.id == decrypt[0]
                ? GameUtils.replaceAll(def.label,
                "#", formatDecimal(value))
                : GameUtils.replaceAll(def.label, "#", value + "");
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum.
    private static String decode(byte[] data) {

        int length = data.length - 2;
        byte[] result = new byte[length];
        byte[] key = new byte[] {};

        for (int i = 0; i < length; i++) {
            // Each output byte XORs the input with a position byte (i * 121) and one key byte,
            // then subtracts another key byte, all kept to 8 bits.
            result[i] = (byte)(((data[i] & 255 ^ i * 121 & 255 ^ key[i * 3 + 8 & 15] & 255) & 255) - (key[i * 1 + 0 & 15] & 255) & 255);
        }

        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + (result[i] & 255) & '\uffff';
        }

        if (hash != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(result, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Sorts def.offset into four groups, each with its own span width: decrypt[27], decrypt[2],
     * decrypt[17] and decrypt[15]. Those groups print the value followed by "(low-value)", where
     * low = value - width + decrypt[3]. Offsets in none of the groups fall back to the same text
     * that describe produces.
     */
    public final String describeRange() {
        String text;
        // Offset 0 belongs to this first group, alongside the table entries.
        if (def.offset != 0 && def.offset != decrypt[3] && def.offset != decrypt[4] && def.offset != decrypt[5] && def.offset != decrypt[6] && def.offset != decrypt[7] && def.offset != decrypt[8] && def.offset != decrypt[9]) {
            if (def.offset != decrypt[10] && def.offset != decrypt[11] && def.offset != decrypt[12] && def.offset != decrypt[0] && def.offset != decrypt[13]) {
                if (def.offset != decrypt[14] && def.offset != decrypt[15] && def.offset != decrypt[16] && def.offset != decrypt[17] && def.offset != decrypt[2] && def.offset != decrypt[18] && def.offset != decrypt[19] && def.offset != decrypt[20] && def.offset != decrypt[21] && def.offset != decrypt[22] && def.offset != decrypt[23] && def.offset != decrypt[24] && def.offset != decrypt[25]) {
                    if (def.offset == decrypt[26]) {
                        int low = value - decrypt[15] + decrypt[3];
                        text = GameUtils.replaceAll(def.label, "#", value + "") + " (" + low + "-" + value + ")";
                    } else if (def.id == decrypt[0]) {
                        text = GameUtils.replaceAll(def.label, "#", formatDecimal(value));
                    } else {
                        text = GameUtils.replaceAll(def.label, "#", value + "");
                    }
                } else {
                    int low = value - decrypt[17] + decrypt[3];
                    text = GameUtils.replaceAll(def.label, "#", value + "") + " (" + low + "-" + value + ")";
                }
            } else {
                int low = value - decrypt[2] + decrypt[3];
                text = GameUtils.replaceAll(def.label, "#", value + "") + " (" + low + "-" + value + ")";
            }
        } else {
            int low = value - decrypt[27] + decrypt[3];
            text = GameUtils.replaceAll(def.label, "#", value + "") + " (" + low + "-" + value + ")";
        }

        return text;
    }
}
