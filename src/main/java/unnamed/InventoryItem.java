/*
 * Holds one item's state: a shared ItemInfo template, a list of Skill objects, and many counters
 * and flags. It also offers predicates over the template's tier and the item's kind. Every
 * comparison constant comes from the decrypt table, which the static initializer unpacks from
 * packedConstants after initStrings has set that string. copy builds a new item with fresh Skill
 * objects, and withLevel works on such a copy, so scaling skill values never alters the source
 * item. The two format methods turn timestamp into either a coarse duration or a calendar date
 * string.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Image;

public final class InventoryItem {
    public int     slot;
    public int     index;
    public int     level;
    public int     maxLevel;
    private int    stage;
    public int     health;
    public int     bonus;
    public int     power;
    public int     cost;
    public int     count;
    public int     extra;
    public int     kind;
    private int    weight;
    /**
     * Field initializers like this one read the decrypt table, which the static initializer has
     * filled before any instance can be created.
     */
    public boolean visible   = decrypt[0] != 0;
    public boolean active;
    public boolean locked;
    public boolean hidden;
    public boolean copied;
    public long    timestamp;
    public ItemInfo template;
    public SyncVector      skills;
    public TileGroup       meta;
    public Image           icon;
    public long updatedAt;
    public long baseTime;
    public long elapsed     = 0L;
    public int minLevel = decrypt[0];

    /**
     * True as soon as any skill's definition offset equals decrypt[40]; false when there is no
     * skill list or no skill matches.
     */
    public final boolean hasFlag() {
        if (skills != null) {
            for (int i = decrypt[0]; i < skills.size(); i++)
                if (((Skill)skills.elementAt(i)).def.offset == decrypt[40])
                    return decrypt[1] != 0;
        }
        return decrypt[0] != 0;
    }

    /**
     * The template and each skill's def are shared by reference, but every Skill is a new object,
     * so later changes to the copy's skill values leave this item untouched. Fields not assigned
     * below, such as index, power, visible, active, hidden, icon and the time fields, keep their
     * initial values in the copy.
     */
    public final InventoryItem copy() {
        InventoryItem result = new InventoryItem();
        result.template = template;
        if (skills != null) {
            result.skills = new SyncVector();
            for (int i = decrypt[0]; i < skills.size(); i++) {
                Skill s = new Skill();
                s.def = ((Skill)skills.elementAt(i)).def;
                s.value = ((Skill)skills.elementAt(i)).value;
                result.skills.addElement(s);
            }
        }
        result.maxLevel = maxLevel;
        result.stage = stage;
        result.health = health;
        result.bonus = bonus;
        result.timestamp = timestamp;
        result.copied = copied;
        result.slot = slot;
        result.level = level;
        result.count = count;
        result.cost = cost;
        result.rank = rank;
        result.weight = weight;
        result.extra = extra;
        result.kind = kind;
        result.locked = locked;
        return result;
    }

    /**
     * True when the template tier is zero or matches one of four table entries.
     */
    public final boolean isReady() {
        return template.tier == 0 || template.tier == decrypt[29] || template.tier == decrypt[30] || template.tier == decrypt[2] || template.tier == decrypt[4] ? decrypt[1] != 0
                : decrypt[0] != 0;
    }

    public int     rank;

    public final boolean isLocked() {
        return template.tier == decrypt[28] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * True when kind matches any of four table entries.
     */
    public final boolean isCommon() {
        return kind == decrypt[25] || kind == decrypt[23] || kind == decrypt[30] || kind == decrypt[31] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * True when kind equals one of eighteen table entries; isSpecialType builds on this test.
     */
    public final boolean isStandard() {
        return kind == decrypt[15] || kind == decrypt[16] || kind == decrypt[17] || kind == decrypt[18] || kind == decrypt[19] || kind == decrypt[20] || kind == decrypt[21] || kind == decrypt[32] || kind == decrypt[33] || kind == decrypt[26] || kind == decrypt[22] || kind == decrypt[13] || kind == decrypt[14] || kind == decrypt[6] || kind == decrypt[29] || kind == decrypt[2] || kind == decrypt[4] || kind == decrypt[28] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * Inclusive range test on the template tier; clearTimestamp leaves items in this range alone.
     */
    public final boolean isIntermediate() {
        return decrypt[26] <= template.tier && template.tier <= decrypt[27] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    public final boolean isSecondary() {
        return kind == decrypt[3] || kind == decrypt[5] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * Returns a copy marked as copied whose level is newLevel. Each skill value is scaled linearly
     * by the level change, with a step chosen by the group its def.offset falls in; offsets in no
     * group are unchanged. For example, going from level 3 to 5 gives delta 2, so a skill in the
     * first group gains 2 * decrypt[12], and going back down subtracts the same amount.
     */
    public final InventoryItem withLevel(int newLevel) {
        InventoryItem result = copy();
        result.copied = decrypt[1] != 0;
        int delta = newLevel - result.level;
        // Equal levels return the plain copy, still marked as copied, with its skills unchanged.
        if (delta == 0) {
            return result;
        } else {
            result.level = newLevel;
            if (result.skills != null) {
                for (int i = decrypt[0]; i < result.skills.size(); i++) {
                    Skill skill;
                    if ((skill = (Skill)result.skills.elementAt(i)).def.offset == decrypt[2] || skill.def.offset == decrypt[3]) {
                        skill.value += delta * decrypt[12];
                    } else if (skill.def.offset == decrypt[4] || skill.def.offset == decrypt[5] || skill.def.offset == decrypt[6]) {
                        skill.value += delta * decrypt[7];
                    } else if (skill.def.offset == decrypt[7] || skill.def.offset == decrypt[8] || skill.def.offset == decrypt[9] || skill.def.offset == decrypt[10] || skill.def.offset == decrypt[11] || skill.def.offset == decrypt[12] || skill.def.offset == decrypt[13] || skill.def.offset == decrypt[14] || skill.def.offset == decrypt[15]) {
                        skill.value += delta * decrypt[25];
                    } else if (skill.def.offset == decrypt[16] || skill.def.offset == decrypt[17] || skill.def.offset == decrypt[18] || skill.def.offset == decrypt[19] || skill.def.offset == decrypt[20] || skill.def.offset == decrypt[21]) {
                        skill.value += delta * decrypt[24];
                    } else if (skill.def.offset == decrypt[22]) {
                        skill.value += delta * decrypt[23];
                    }
                }
            }
            return result;
        }
    }

    public final boolean isMarked() {
        return template.tier == decrypt[23] || template.tier == decrypt[25] || template.tier == decrypt[3] || template.tier == decrypt[5] ? decrypt[1] != 0
                : decrypt[0] != 0;
    }

    public final boolean isBasic() {
        return kind == decrypt[11] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * Compares the band that getTier derives from the template rarity with the stored level.
     */
    public final boolean isAtLevel() {
        return getTier() == level ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * True for a standard kind, or for any of the basic, advanced, enhanced or disabled kinds.
     */
    public final boolean isSpecialType() {
        return isStandard() ? decrypt[1] != 0 : isBasic() || isAdvanced() || isEnhanced() || isDisabled() ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * The range starts at zero inclusive, so a negative tier is never early.
     */
    public final boolean isEarly() {
        return template.tier >= 0 && template.tier <= decrypt[12] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    private static int[] decrypt;
    private static String decryptKey;
    private static String packedConstants;

    static {
        // initStrings must run first because initConstants unpacks the packedConstants string that
        // initStrings sets.
        initStrings();
        initConstants();
    }

    // Unpacks the constant table, four chars per int.
    private static void initConstants() {
        int count;
        String packed = packedConstants;
        int[] table = new int[count = packed.length() / 4];
        for (int i = 0; i < count; i++) {
            // Each int is assembled big-endian: chars 0, 0, 1, 2 give 1 * 256 + 2 = 258. Chars
            // left over beyond a multiple of four are dropped by the integer division above.
            table[i] = packed.charAt(i * 4) << 24
                    | packed.charAt(i * 4 + 1) << 16
                    | packed.charAt(i * 4 + 2) << 8
                    | packed.charAt(i * 4 + 3);
        }

        decrypt = table;
    }

    private static void initStrings() {
        decryptKey = decode(new byte[] {});
        packedConstants = decode(new byte[] {});
    }

    public final boolean isDisabled() {
        return kind == decrypt[28] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    public final boolean isEnhanced() {
        return kind == decrypt[34] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    public final boolean isAdvanced() {
        return kind == decrypt[12] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * Treats timestamp as milliseconds, converts it to whole seconds and reports the largest unit
     * reached, using 30-day months and 7-day weeks. Integer division truncates, so 90,000,000 ms
     * is 90,000 s and yields "1 " plus the days unit. Anything under 60 s gives an empty string;
     * zero or negative gives the not-set text.
     */
    public final String formatRemaining() {
        if (timestamp <= 0L) {
            return StringTable.notSet;
        } else if (timestamp / 1000L >= 2592000L) {
            return (timestamp / 1000L) / 2592000L + " " + StringTable.monthsUnit;
        } else if (timestamp / 1000L >= 604800L) {
            return (timestamp / 1000L) / 604800L + " " + StringTable.weeksUnit;
        } else if (timestamp / 1000L >= 86400L) {
            return (timestamp / 1000L) / 86400L + " " + StringTable.daysUnit;
        } else if (timestamp / 1000L >= 3600L) {
            return (timestamp / 1000L) / 3600L + " " + StringTable.hoursUnit;
        } else {
            return timestamp / 1000L >= 60L ? (timestamp / 1000L) / 60L + " " + StringTable.minutesUnit : "";
        }
    }

    public final boolean isFirst() {
        return template.tier == decrypt[1] ? decrypt[1] != 0 : decrypt[0] != 0;
    }

    /**
     * Returns the value of the first skill whose offset equals decrypt[38]. With no skill list or
     * no match it returns the table default decrypt[39].
     */
    public final int getBonus() {
        if (skills != null) {
            for (int i = decrypt[0]; i < skills.size(); i++)
                if (((Skill)skills.elementAt(i)).def.offset == decrypt[38])
                    return ((Skill)skills.elementAt(i)).value;
        }
        return decrypt[39];
    }

    /**
     * Maps the template rarity into five bands bounded by decrypt[15], decrypt[35], decrypt[36]
     * and decrypt[37], each lower bound inclusive and each upper bound exclusive. A rarity of zero
     * or below, or at or past the last bound, falls through to the final branch.
     */
    public final int getTier() {
        if (template.rarity > 0 && template.rarity < decrypt[15]) {
            return decrypt[30];
        } else if (template.rarity >= decrypt[15] && template.rarity < decrypt[35]) {
            return decrypt[4];
        } else if (template.rarity >= decrypt[35] && template.rarity < decrypt[36]) {
            return decrypt[9];
        } else if (template.rarity >= decrypt[36] && template.rarity < decrypt[37]) {
            return decrypt[11];
        } else {
            return decrypt[22];
        }
    }

    /**
     * Interprets timestamp as milliseconds since the epoch and reads the calendar in the time zone
     * whose ID is decryptKey. The field numbers passed to get come from the table, and month is
     * shifted by decrypt[1] before printing.
     */
    public final String formatDate() {
        if (timestamp <= 0L) {
            return StringTable.notSet;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone(decryptKey));
            calendar.setTime(new Date(timestamp));
            int hour = calendar.get(decrypt[8]);
            int minute = calendar.get(decrypt[9]);
            int day = calendar.get(decrypt[25]);
            int month = calendar.get(decrypt[29]) + decrypt[1];
            int year = calendar.get(decrypt[1]);
            return day + "/" + month + "/" + year
                    + " " + hour + "" + minute + "'";
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum.
    private static String decode(byte[] data) {
        // Each output byte undoes three steps, all kept to 8 bits: XOR with a position byte (i *
        // 105), subtraction of one key byte, and XOR with another key byte.
        int length = data.length - 2;
        byte[] result = new byte[length];
        byte[] key = new byte[] {};

        for (int i = 0; i < length; i++) {
            result[i] = (byte)(((data[i] & 255 ^ i * 105 & 255) - (key[i * 5 + 8 & 15] & 255) & 255 ^ key[i * 1 + 0 & 15] & 255) & 255);
        }

        int hash = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash with multiplier 31, masked to 16 bits at every step. It must equal the
            // big-endian trailing byte pair, or the result is the empty string; the empty string
            // is also returned when UTF-8 decoding throws.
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
     * Resets timestamp to zero, which makes both format methods return the not-set text. Items
     * whose tier lies in the isIntermediate range keep their timestamp.
     */
    public final void clearTimestamp() {
        if (!isIntermediate()) {
            timestamp = 0L;
        }

    }
}
