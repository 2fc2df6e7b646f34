/*
 * Sorts inventory items into integer codes and maps small integer ids to strings, with every
 * constant it compares against read from a static int table. The static initializer first builds
 * all strings through decodeBytes, including the encoded table text, and then unpacks that text
 * into intTable, so every public method depends on class initialization having finished. classify
 * and getHoldCode walk ordered chains of checks on an item's template, flags, timestamps and skill
 * entries, and return the code of the first check that matches. isStandardCode and isSpecialCode
 * test a code against fixed groups of table entries, and getString serves the decoded strings by
 * id.
 */
package unnamed;

public final class Codes {

    private static String encodedIntTable;
    /**
     * Filled once by decodeIntTable and read-only afterwards, so each method's thresholds and
     * return codes live here as indexed entries rather than as literals.
     */
    private static int[] intTable;
    /**
     * Each lookupStringN is returned by getString for id N; all are set only in initStrings.
     */
    private static String lookupString0;
    private static String lookupString1;
    private static String lookupString2;
    private static String lookupString3;
    private static String lookupString4;
    private static String lookupString5;
    private static String lookupString6;
    private static String lookupString7;
    private static String lookupString8;
    private static String lookupString9;
    private static String lookupString10;
    private static String lookupString11;
    private static String lookupString12;
    private static String lookupString13;
    private static String lookupString14;
    private static String lookupString15;
    private static String lookupString16;
    private static String lookupString17;
    private static String lookupString18;
    private static String lookupString19;
    private static String lookupString20;
    private static String lookupString21;
    private static String lookupString22;
    private static String lookupString23;
    private static String lookupString24;
    private static String lookupString25;
    private static String lookupString26;
    private static String lookupString27;
    private static String lookupString28;
    private static String lookupString29;
    private static String lookupString30;
    private static String lookupString31;
    private static String lookupString32;
    /**
     * Text that getString puts in front of any id outside 0 to 32.
     */
    private static String defaultPrefix;
    static {
        // initStrings must come first, since it sets encodedIntTable, which decodeIntTable reads;
        // swapping the two calls would make decodeIntTable read a null string.
        initStrings();
        decodeIntTable();
    }

    /**
     * Returns the code of the first matching check, in the order copied, visible, recent, invalid,
     * inactive, and extra equal to entry 1, so an item that is both copied and visible gets the
     * copied code. A null item or template gets entry 13.
     */
    public static int getHoldCode(InventoryItem item, long now) {
        if ((item != null) && (item.template != null)) {
            if (item.copied) {
                return intTable[17];
            } else if (item.visible) {
                return intTable[18];
            } else if (now - item.baseTime < 5000L) {
                return intTable[20];
            } else if (!isValid(item)) {
                return intTable[28];
            } else if (!item.active) {
                return intTable[26];
            } else if (item.extra == intTable[1]) {
                return intTable[4];
            } else {
                return intTable[29];
            }
        }
        return intTable[13];
    }

    /**
     * Counts skill entries whose def id equals type, skipping null entries and entries without a
     * def; with no skills vector it returns entry 13 straight away.
     */
    private static int countEntriesOfType(InventoryItem item, int type) {
        if (item.skills == null) return intTable[13];
        int cnt = intTable[13];
        for (int i = intTable[13]; i < item.skills.size(); i++) {
            Skill entry = (Skill) item.skills.elementAt(i);
            if ((entry != null) && (entry.def != null)) {
                if (entry.def.id == type) cnt++;
            }
        }
        return cnt;
    }

    /**
     * Matches the code against four table entries (12, 14, 15, 16) and yields the entry-12
     * comparison on a match, the entry-13 comparison otherwise.
     */
    public static boolean isSpecialCode(int code) {
        return code == intTable[12] ||
               code == intTable[14] ||
               code == intTable[15] ||
               code == intTable[16] ? intTable[12] != 0 : intTable[13] != 0;
    }

    /**
     * Same first-match scheme as getHoldCode but with a longer chain: category and id are read
     * once into py and px, then template rules, slot membership, visibility, recency, category
     * ranges, TileMap.enabled, activity and finally skill-entry presence and counts each decide in
     * turn. Reordering the branches changes results for items that satisfy more than one check.
     */
    public static int classify(InventoryItem item, long now) {
        if ((item != null) && (item.template != null)) {
            byte py = item.template.category;
            short px = item.template.id;
            if (py == intTable[17]) {
                // Within the category tested just above, ids from 0 up to entry 18 inclusive get
                // one code and all other ids, negative ones too, get another.
                if ((px >= 0) && (px <= intTable[18])) return intTable[1];
                return intTable[16];
            } else if ((item.level > 0) && (item.template.tier < intTable[19])) {
                return intTable[12];
            } else if (isInTable(px)) {
                return intTable[0];
            } else if (item.visible) {
                return intTable[18];
            } else if (now - item.baseTime < 5000L) {
                return intTable[20];
            } else if ((py >= intTable[14]) && ((py < intTable[21]) || (py > intTable[22]))) {
                return intTable[16];
            } else if (py < intTable[14] && !TileMap.enabled) {
                if (item.template.tier < intTable[23] && px <= intTable[24]) {
                    return intTable[2];
                } else {
                    return intTable[25];
                }
            } else if (!item.active) {
                return intTable[26];
            } else if (hasEntryOfType(item, intTable[27])) {
                return intTable[14];
            } else if ((py >= intTable[21]) && (py <= intTable[22])) {
                // Categories inside the closed range from entry 21 to entry 22 split on whether
                // extra is non-zero.
                if (item.extra != 0) {
                    return intTable[15];
                }
                return intTable[3];
            } else if ((item.extra == intTable[1]) && (px <= intTable[24])) {
                return intTable[4];
            } else if (countEntriesOfType(item, intTable[0]) == 0) {
                return intTable[5];
            } else if (py == intTable[12]) {
                // Needs entries of both types 13 and 12 before the finer checks below run; missing
                // either gives entry 6.
                if (!hasEntryOfType(item, intTable[13]) || !hasEntryOfType(item, intTable[12])) {
                    return intTable[6];
                }
                if (!hasEntryOfType(item, intTable[25]) &&
                    !hasEntryOfType(item, intTable[26])) {
                    return intTable[7];
                } else if (!hasEntryOfType(item, intTable[14])) {
                    return intTable[8];
                } else {
                    return intTable[16];
                }
            } else if (hasEntryOfType(item, intTable[16]) && hasEntryOfType(item, intTable[2])) {
                // Fewer entries of type 13 than entry 0 wins first; otherwise the code falls to
                // entry 11 only when py equals entry 25 and no entry of type 7 exists.
                if (countEntriesOfType(item, intTable[13]) < intTable[0]) {
                    return intTable[10];
                } else if (py != intTable[25] || hasEntryOfType(item, intTable[7])) {
                    return intTable[16];
                }
                return intTable[11];
            } else {
                return intTable[9];
            }
        }
        return intTable[13];
    }

    /**
     * Stops at the first skill entry whose def id equals type; null entries and entries without a
     * def are skipped, and a null skills vector takes the same path as no match.
     */
    private static boolean hasEntryOfType(InventoryItem item, int type) {
        if (item.skills == null) return intTable[13] != 0;
        for (int i = intTable[13]; i < item.skills.size(); i++) {
            Skill entry = (Skill) item.skills.elementAt(i);
            if ((entry != null) && (entry.def != null)) {
                if (entry.def.id == type) return intTable[12] != 0;
            }
        }
        return intTable[13] != 0;
    }

    /**
     * Matches the code against the twelve table entries 0 to 11, giving the same kind of result as
     * isSpecialCode.
     */
    public static boolean isStandardCode(int code) {
        return code == intTable[0] ||
               code == intTable[1] ||
               code == intTable[2] ||
               code == intTable[3] ||
               code == intTable[4] ||
               code == intTable[5] ||
               code == intTable[6] ||
               code == intTable[7] ||
               code == intTable[8] ||
               code == intTable[9] ||
               code == intTable[10] ||
               code == intTable[11] ? intTable[12] != 0 : intTable[13] != 0;
    }

    /**
     * Checks the template's category lies in the closed range from 0 to entry 26 and its id is
     * below entry 24; a null item or template falls to the entry-13 result.
     */
    public static boolean isValid(InventoryItem item) {
        return (item != null) &&
               (item.template != null) &&
               (item.template.category >= 0) &&
               (item.template.category <= intTable[26]) &&
               (item.template.id < intTable[24]) ? intTable[12] != 0 : intTable[13] != 0;
    }

    private static int guardFlag;

    /**
     * Validity is tested before level, so an invalid item with a positive level still gets entry
     * 28.
     */
    public static int getDelayCode(InventoryItem item) {
        if ((item != null) && (item.template != null)) {
            if (!isValid(item)) return intTable[28];
            if (item.level > 0) return intTable[30];
            return intTable[21];
        }
        return intTable[13];
    }

    /**
     * Scans Ui.slotCodes from index entry 13; only positive slot codes are compared, so a target
     * of 0 or below never matches.
     */
    public static boolean isInTable(short target) {
        if (guardFlag != guardFlag) { int guard = guardFlag; }
        short[] table = Ui.slotCodes;
        for (int i = intTable[13]; i < table.length; i++) {
            if ((table[i] > 0) && (target == table[i])) return intTable[12] != 0;
        }
        return intTable[13] != 0;
    }

    // Packs every four chars of the decoded string into one int.
    private static void decodeIntTable() {
        if (guardFlag != guardFlag) { int guard = guardFlag; }
        // Each char is shifted into its own byte position with no mask, so a char above 255 would
        // spill into the neighbouring byte. For chars 0x00, 0x01, 0x02, 0x03 the entry is
        // 0x00010203, which is 66051. Leftover chars beyond a multiple of four are dropped.
        String str = encodedIntTable;
        int count = str.length() / 4;
        intTable = new int[count];
        for (int i = 0; i < count; i++) {
            intTable[i] = str.charAt(i * 4) << 24 |
                          str.charAt(i * 4 + 1) << 16 |
                          str.charAt(i * 4 + 2) << 8 |
                          str.charAt(i * 4 + 3);
        }
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeBytes(byte[] ciphertext) {
        if (guardFlag != guardFlag) { int guard = guardFlag; }
        // The input holds len data bytes followed by two checksum bytes.
        int len = ciphertext.length - 2;
        byte[] plain = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            // Key indices are masked to 0 to 15; for i equal to 4, k1 is 308 and 255, giving 52,
            // and the k2 index is 16 and 15, giving 0.
            int k1 = i * 77 & 0xFF;
            int k2 = key[(i * 3 + 4) & 0xF] & 0xFF;
            int k3 = (k1 ^ (ciphertext[i] & 0xFF)) - k2 & 0xFF;
            int k4 = key[i & 0xF] & 0xFF;
            plain[i] = (byte) (k3 ^ k4 & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits: for decoded bytes 1 and 2, check goes 1, then 31 plus
            // 2, giving 33, so the trailing bytes must be 0x00 and 0x21.
            check = (check * 31 + (plain[i] & 0xFF)) & 0xFFFF;
        }
        // The two trailing bytes are read big-endian.
        int expect = ((ciphertext[len] & 0xFF) << 8) | (ciphertext[len + 1] & 0xFF);
        if (check != expect) return "";
        try {
            // Bytes are read as UTF-8; any exception there also returns an empty string.
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (guardFlag != guardFlag) { int guard = guardFlag; }

        lookupString0 = decodeBytes(new byte[] {});
        lookupString1 = decodeBytes(new byte[] {});
        lookupString2 = decodeBytes(new byte[] {});
        lookupString3 = decodeBytes(new byte[] {});
        lookupString4 = decodeBytes(new byte[] {});
        lookupString5 = decodeBytes(new byte[] {});
        lookupString6 = decodeBytes(new byte[] {});
        lookupString7 = decodeBytes(new byte[] {});
        lookupString8 = decodeBytes(new byte[] {});
        lookupString9 = decodeBytes(new byte[] {});
        lookupString10 = decodeBytes(new byte[] {});
        lookupString11 = decodeBytes(new byte[] {});
        lookupString12 = decodeBytes(new byte[] {});
        lookupString13 = decodeBytes(new byte[] {});
        lookupString14 = decodeBytes(new byte[] {});
        lookupString15 = decodeBytes(new byte[] {});
        lookupString16 = decodeBytes(new byte[] {});
        lookupString17 = decodeBytes(new byte[] {});
        lookupString18 = decodeBytes(new byte[] {});
        lookupString19 = decodeBytes(new byte[] {});
        lookupString20 = decodeBytes(new byte[] {});
        lookupString21 = decodeBytes(new byte[] {});
        lookupString22 = decodeBytes(new byte[] {});
        lookupString23 = decodeBytes(new byte[] {});
        lookupString24 = decodeBytes(new byte[] {});
        lookupString25 = decodeBytes(new byte[] {});
        lookupString26 = decodeBytes(new byte[] {});
        lookupString27 = decodeBytes(new byte[] {});
        lookupString28 = decodeBytes(new byte[] {});
        lookupString29 = decodeBytes(new byte[] {});
        lookupString30 = decodeBytes(new byte[] {});
        lookupString31 = decodeBytes(new byte[] {});
        lookupString32 = decodeBytes(new byte[] {});
        defaultPrefix = decodeBytes(new byte[] {});
        byte[] encoded = {
            -79, -8, -26, -25, -123, -5, -40, 50, 23, -40, 126, 27, -29, 56, -104, 123, 97, -88, 22, 70, -75, 43, -120, -37, 71,
            -24, -82, 67, 19, 104, -88, 95, 17, 88, 70, -118, 101, 91, 120, -113, 119, 56, -34, -113, 67, 88, 120, 51, -63, 8,
            118, -86, 21, -117, 40, -83, -89, 72, 14, -24, 115, -120, 8, 0, -15, 56, -90, -37, -59, -69, 24, 103, -41, -104, 62, -33,
            -93, -8, -40, 99, -95, -24, -42, 13, -11, -21, -56, 106, 7, -88, 110, 114, -45, 40, -24, 121, 81, -104, 5, 53,
            -91, 27, -72, -43, 55, -8, -98, 121, 3, 24, -72, -78, 1, 72, 54, -112, 85, 75, 104, -117, 103, 8, -50, -106, 73, -46
        };
        // Must stay the final step, since decodeIntTable reads this field right after initStrings
        // returns.
        encodedIntTable = decodeBytes(encoded);
    }

    /**
     * Ids 0 to 32 return the matching stored string; any other id, negative ones included, returns
     * defaultPrefix followed by the id in decimal, so 40 gives defaultPrefix plus "40".
     */
    public static String getString(int id) {
        switch (id) {
            case 0: return lookupString0;
            case 1: return lookupString1;
            case 2: return lookupString2;
            case 3: return lookupString3;
            case 4: return lookupString4;
            case 5: return lookupString5;
            case 6: return lookupString6;
            case 7: return lookupString7;
            case 8: return lookupString8;
            case 9: return lookupString9;
            case 10: return lookupString10;
            case 11: return lookupString11;
            case 12: return lookupString12;
            case 13: return lookupString13;
            case 14: return lookupString14;
            case 15: return lookupString15;
            case 16: return lookupString16;
            case 17: return lookupString17;
            case 18: return lookupString18;
            case 19: return lookupString19;
            case 20: return lookupString20;
            case 21: return lookupString21;
            case 22: return lookupString22;
            case 23: return lookupString23;
            case 24: return lookupString24;
            case 25: return lookupString25;
            case 26: return lookupString26;
            case 27: return lookupString27;
            case 28: return lookupString28;
            case 29: return lookupString29;
            case 30: return lookupString30;
            case 31: return lookupString31;
            case 32: return lookupString32;
            default: return defaultPrefix.concat(String.valueOf(id));
        }
    }
}
