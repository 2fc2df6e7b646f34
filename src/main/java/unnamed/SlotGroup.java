/*
 * Sizes an array of FrameMeta slots by a type code, using a small int table built at class load.
 * The static initializer decodes an embedded byte array into a checksum-verified string and packs
 * it four characters at a time into sizeTable, which the constructor then reads.
 */
package unnamed;

public final class SlotGroup {
    private static String indexData;
    private static int[] sizeTable;
    private static int guard;
    /**
     * Holds null entries after construction, and is itself null when the type matches none of the
     * constructor's cases.
     */
    public FrameMeta[] slots;

    static {
        // loadSizeTable reads indexData, so initIndexData must run first.
        initIndexData();
        loadSizeTable();
    }

    /**
     * The checks run one after another without else, so a type matching several entries gets the
     * length from the last match; type 0 gets sizeTable[0] slots, and the type equal to
     * sizeTable[5] takes sizeTable[3] as its length.
     */
    public SlotGroup(int type) {
        if (type == 0) {
            slots = new FrameMeta[sizeTable[0]];
        }

        if (type == sizeTable[1]) {
            slots = new FrameMeta[sizeTable[2]];
        }

        if (type == sizeTable[3]) {
            slots = new FrameMeta[sizeTable[4]];
        }

        if (type == sizeTable[5]) {
            slots = new FrameMeta[sizeTable[3]];
        }

    }

    private static void initIndexData() {
        indexData = decodeTextBytes(new byte[]{});
    }

    private static void loadSizeTable() {
        String data = indexData;
        int count = data.length() / 4;
        sizeTable = new int[count];

        for (int index = 0; index < count; index++) {
            sizeTable[index] = data.charAt(index * 4) << 24
                    | data.charAt(index * 4 + 1) << 16
                    | data.charAt(index * 4 + 2) << 8
                    | data.charAt(index * 4 + 3);
        }

    }

    /**
     * Same checksum and UTF-8 steps as the decoder in PanelRenderer, but with a different byte
     * transform: XOR with index * 75 and a key byte first, subtraction of another key byte last,
     * so encoded arrays cannot be moved between the two classes.
     */
    private static String decodeTextBytes(byte[] encoded) {
        byte[] key = {};
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];

        int checksum;
        for (checksum = 0; checksum < length; checksum++) {
            decoded[checksum] = (byte) (((encoded[checksum] & 255 ^ checksum * 75 & 255 ^ key[checksum * 3 + 12 & 15] & 255) & 255)
                    - (key[checksum * 1 + 0 & 15] & 255) & 255);
        }

        checksum = 0;

        for (int index = 0; index < length; index++) {
            checksum = (checksum * 31 + (decoded[index] & 255)) & '\uffff';
        }

        // the last two bytes hold the checksum of the decoded text
        int expected = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
        if (checksum != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
