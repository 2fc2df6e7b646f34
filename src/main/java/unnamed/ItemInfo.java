/*
 * Describes one item through public fields that the constructor sets once: id, tier, category,
 * names, rarity, price, weight and the stackable flag. Static setup decodes a blob and packs four
 * chars per int into flagTable. The two tier checks use that table both for range bounds and for
 * their results. Inside its range each check returns flagTable[1] != 0; outside it returns
 * flagTable[2] != 0.
 */
package unnamed;

public final class ItemInfo {
    public String displayName;
    public String description;
    public byte tier;
    public byte rarity;
    public short price;
    public short weight;
    public short id;
    public byte category;
    public boolean stackable;
    private static String packedTable;
    private static int sentinel;
    private static int[] flagTable;

    // Decodes a keyed byte blob into a UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] encoded) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        int n = encoded.length - 2;
        byte[] decoded = new byte[n];
        byte[] key = new byte[]{};
        for (int i = 0; i < n; i++) {
            // This mix is XOR with i*33, then XOR with one key byte, then subtraction of another.
            decoded[i] = (byte) (((encoded[i] & 0xFF ^ (i * 33) & 0xFF) & 0xFF ^ key[(i * 5 + 14) & 15] & 0xFF) - (key[(i * 1 + 0) & 15] & 0xFF) & 0xFF);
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

    static {
        // initFlagTable reads packedTable, so this order is required.
        initPackedTable();
        initFlagTable();
    }

    public ItemInfo(short idVal, byte tierVal, byte categoryVal, String displayNameVal, String descriptionVal, byte rarityVal, short priceVal, short weightVal, boolean stackableVal) {
        id = idVal;
        tier = tierVal;
        category = categoryVal;
        // The id is appended in parentheses, so name "Sword" with id 12 becomes "Sword (12)"; a
        // null name gives "null (12)".
        displayName = displayNameVal + " (" + idVal + ")";
        description = descriptionVal;
        rarity = rarityVal;
        price = priceVal;
        weight = weightVal;
        stackable = stackableVal;
    }

    public final boolean isLowTier() {
        // The range is 0 to flagTable[0] inclusive, so negative tiers always take the outside
        // result.
        if (!(tier < 0 || tier > flagTable[0])) {
            return flagTable[1] != 0;
        }
        return flagTable[2] != 0;
    }

    public final boolean isMidTier() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        // The bounds are flagTable[3] to flagTable[4] inclusive, so flagTable needs at least five
        // entries.
        if (!(tier < flagTable[3] || tier > flagTable[4])) {
            return flagTable[1] != 0;
        }
        return flagTable[2] != 0;
    }

    // Unpacks every four chars of the decoded string into one int.
    private static void initFlagTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        String s = packedTable;
        int n = s.length() / 4;
        flagTable = new int[n];
        for (int i = 0; i < n; i++) {
            flagTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initPackedTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        packedTable = decodeText(new byte[]{});
    }
}
