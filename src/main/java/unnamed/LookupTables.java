/*
 * Decodes an embedded byte array into a table of integers when the class loads, then uses those
 * integers to fill a two-dimensional transition table, a per-row value array and eight public
 * limit fields. The static initializer runs the steps in a fixed order: loadEncodedBytes turns the
 * bytes into checkedText, parseIntTable packs checkedText into decodedInts, and the rest of the
 * block reads decodedInts by index. Each step reads the previous step's static field, so the order
 * cannot change. Every value stored, including array sizes and the indices written, comes from
 * decodedInts.
 */
package unnamed;

public final class LookupTables {
    private static int sentinel;
    /**
     * Filled by parseIntTable; the static initializer reads slots 0 through 35, so the decoded
     * text must yield at least 36 ints, which is 144 characters.
     */
    private static int[] decodedInts;
    /**
     * Comes from slot 0, which also sets the outer length of transitions and the length of
     * stateRows.
     */
    public static int rowCount;
    public static int limitDj;
    public static int limitA;
    public static int limitDk;
    public static int limitDl;
    public static int limitDs;
    public static int limitDt;
    public static int limitDu;
    /**
     * Holds the decoded payload, or an empty string when the checksum or the UTF-8 conversion
     * fails.
     */
    private static String checkedText;
    /**
     * Outer length is decodedInts[0]; every row the initializer creates has width decodedInts[9],
     * and any outer slot it never assigns stays null.
     */
    public static final int[][] transitions;
    /**
     * Has the same length as transitions, and its entries are set at the same indices that receive
     * rows in transitions.
     */
    public static final int[] stateRows;

    // Decodes the payload; the last two bytes hold a checksum, a mismatch yields an empty string.
    private static String decodeChecked(byte[] data) {
        if (sentinel != sentinel) {
            int n = sentinel;
        }
        // Everything except the final two bytes is payload; those two bytes carry the expected
        // checksum, high byte first.
        int payloadLength = data.length - 2;
        byte[] decoded = new byte[payloadLength];
        byte[] keyA = new byte[]{};
        for (int i = 0; i < payloadLength; ++i) {
            // Each byte is XORed with (i * 29) & 0xFF and with the key byte at (i * 13 + 9) & 15,
            // then reduced by the key byte at i & 15, modulo 256; for i = 1 that means mask 29,
            // key slot 6, then subtract key slot 1.
            decoded[i] = (byte)(((data[i] & 0xFF ^ (i * 29 & 0xFF) ^ keyA[i * 13 + 9 & 15] & 0xFF) & 0xFF) - (keyA[i * 1 + 0 & 15] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLength; ++i) {
            // Rolling hash kept to 16 bits: for decoded bytes 65 and 66 it goes 65, then 65 * 31 +
            // 66 = 2081.
            checksum = checksum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        // The stored value is rebuilt as (high << 8) | low, so a checksum of 2081 (0x0821) must be
        // stored as the bytes 8 and 33.
        if (checksum != ((data[payloadLength] & 0xFF) << 8 | data[payloadLength + 1] & 0xFF)) {
            return "";
        }
        try {
            // If the bytes are not valid for the charset conversion, the catch below returns an
            // empty string as well.
            return new String(decoded, 0, payloadLength, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    private static void loadEncodedBytes() {
        if (sentinel != sentinel) {
            int n = sentinel;
        }
        byte[] encoded = new byte[]{64, -15, -49, -114, 0, 30, -46, 61, -114, -80, 106, -118, 93, -62, 98, -124, -112, 1, -1, -109, 48, -18, 2, 89, -34, 96, -70, -81, 45, -14, -110, 89, -32, 81, 47, 31, 96, -66, 50, -115, -18, 16, -118, 125, -3, -94, -62, -123, 48, 97, 95, 18, 95, 113, 33, 102, 121, 7, 7, 67, -51, 82, -14, -2, 0, -79, -113, 71, -64, 94, -110, -24, 78, -16, 42, -60, -99, 2, 34, -46, 80, -63, -65, -69, -16, 46, -62, 52, -98, -96, 122, -16, 109, 50, 82, -26, -96, 17, -17, -17, 32, -85, -80, -21, -23, -122, 74, 122, -1, 98, 71, 31, -16, 49, 15, -33, 80, -47, 97, 98, -71, -35, -102, 12, -19, -43, 42, -6, -104, 113, -87, -3, 21, 93, -44, -47, 37, 72, -14, 18, 24, 1, 32, -90, 82, 69, 127, 124, 126, -14, -64, 91, 94, -86, -72, 108, 90, 114, 60, 39, 106, -47, 109, 5, 46, -70, -22, 102};
        // parseIntTable reads this field next, so it must be set before that call.
        checkedText = LookupTables.decodeChecked(encoded);
    }

    // Packs every four chars of the decoded text into one int.
    private static void parseIntTable() {
        if (sentinel != sentinel) {
            int n = sentinel;
        }
        String s = checkedText;
        // Characters that do not fill a complete group of four are dropped; for example, 10
        // characters give 2 ints.
        int count = s.length() / 4;
        decodedInts = new int[count];
        for (int i = 0; i < count; ++i) {
            // Shifts step by only 8 bits, so each char is assumed to be below 256; for example,
            // the chars 0, 0, 1, 2 pack to 258.
            LookupTables.decodedInts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }
    }

    static {
        // Decoding must come before packing, and packing must come before any decodedInts read
        // below.
        LookupTables.loadEncodedBytes();
        LookupTables.parseIntTable();
        // The first eight slots supply the public limits; slots 6 and 7 are also used below as row
        // and column indices.
        rowCount = LookupTables.decodedInts[0];
        limitDj = LookupTables.decodedInts[1];
        limitA = LookupTables.decodedInts[2];
        limitDs = LookupTables.decodedInts[3];
        limitDt = LookupTables.decodedInts[4];
        limitDu = LookupTables.decodedInts[5];
        limitDk = LookupTables.decodedInts[6];
        limitDl = LookupTables.decodedInts[7];
        // Every row built below is written into this array at an index taken from decodedInts, not
        // in sequence.
        int[][] t = new int[LookupTables.decodedInts[0]][];
        // Outer slots 8 and 11 get rows that stay all zero.
        t[LookupTables.decodedInts[8]] = new int[LookupTables.decodedInts[9]];
        // Each filled row sets the same four columns, those named by slots 8, 10, 11 and 6; any
        // other column stays zero.
        int[] row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[10];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[10];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[10];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[10];
        // This row goes to the index in slot 10, while the next row built goes to slot 6, because
        // slot 11 gets a zero row in between.
        t[LookupTables.decodedInts[10]] = row;
        t[LookupTables.decodedInts[11]] = new int[LookupTables.decodedInts[9]];
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[11];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[11];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[11];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[11];
        t[LookupTables.decodedInts[6]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[6];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[6];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[6];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[6];
        t[LookupTables.decodedInts[9]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[9];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[9];
        t[LookupTables.decodedInts[12]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[12];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[12];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[12];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[13];
        t[LookupTables.decodedInts[7]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[7];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[7];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[7];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[12];
        t[LookupTables.decodedInts[14]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[14];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[14];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[13];
        t[LookupTables.decodedInts[15]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[15];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[15];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[15];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[14];
        t[LookupTables.decodedInts[16]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[16];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[15];
        t[LookupTables.decodedInts[17]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[17];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[16];
        t[LookupTables.decodedInts[18]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[18];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[13];
        t[LookupTables.decodedInts[19]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[20];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[20];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[13];
        t[LookupTables.decodedInts[20]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[21];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[21];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[21];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[13];
        t[LookupTables.decodedInts[21]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[22];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[22];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[13];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[13];
        t[LookupTables.decodedInts[22]] = row;
        row = new int[LookupTables.decodedInts[9]];
        row[LookupTables.decodedInts[8]] = LookupTables.decodedInts[23];
        row[LookupTables.decodedInts[10]] = LookupTables.decodedInts[23];
        row[LookupTables.decodedInts[11]] = LookupTables.decodedInts[23];
        row[LookupTables.decodedInts[6]] = LookupTables.decodedInts[13];
        t[LookupTables.decodedInts[23]] = row;
        // Stored only after every row is in place, so the final field never sees a partly built
        // table.
        transitions = t;
        // Gives one value per row index of transitions; several indices share a slot, for example
        // indices 6 and 9 both take slot 27.
        int[] rows = new int[LookupTables.decodedInts[0]];
        rows[LookupTables.decodedInts[8]] = LookupTables.decodedInts[24];
        rows[LookupTables.decodedInts[10]] = LookupTables.decodedInts[25];
        rows[LookupTables.decodedInts[11]] = LookupTables.decodedInts[26];
        rows[LookupTables.decodedInts[6]] = LookupTables.decodedInts[27];
        rows[LookupTables.decodedInts[9]] = LookupTables.decodedInts[27];
        rows[LookupTables.decodedInts[12]] = LookupTables.decodedInts[8];
        rows[LookupTables.decodedInts[7]] = LookupTables.decodedInts[28];
        rows[LookupTables.decodedInts[14]] = LookupTables.decodedInts[29];
        rows[LookupTables.decodedInts[15]] = LookupTables.decodedInts[30];
        rows[LookupTables.decodedInts[16]] = LookupTables.decodedInts[31];
        rows[LookupTables.decodedInts[17]] = LookupTables.decodedInts[8];
        rows[LookupTables.decodedInts[18]] = LookupTables.decodedInts[32];
        rows[LookupTables.decodedInts[19]] = LookupTables.decodedInts[32];
        rows[LookupTables.decodedInts[20]] = LookupTables.decodedInts[8];
        rows[LookupTables.decodedInts[21]] = LookupTables.decodedInts[33];
        rows[LookupTables.decodedInts[22]] = LookupTables.decodedInts[34];
        rows[LookupTables.decodedInts[23]] = LookupTables.decodedInts[35];
        stateRows = rows;
    }
}
