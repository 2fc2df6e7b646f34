/*
 * Keeps a fixed-size buffer of timestamped values with a per-entry flag in static state, and every
 * public method holds the class lock. markPending arms a value that the next push within one
 * second stores in place of its own. Both poll methods expire stale entries and then consume the
 * oldest one. pollAndCredit also adds flagged positive values to the current unit's goldB. The
 * arrays are sized from keyTable entry 2, so initKeyData and initKeyTable must run first in the
 * static initializer.
 */
package unnamed;

// Ring buffer of recent values; entries older than three seconds expire.
public final class PointQueue {

    /**
     * Parallel arrays indexed by slot: value, push time in milliseconds, and flag bit.
     */
    private static final int[] values;

    private static final long[] times;

    private static final boolean[] flags;

    /**
     * Slot of the oldest entry; count live entries follow it, wrapping at capacity.
     */
    private static int head;

    private static int count;

    /**
     * Armed by markPending; a lastTime of 0 means nothing is armed.
     */
    private static int pendingValue;

    private static long lastTime;

    public static synchronized void push(int value) {
        if (guardValue != guardValue) {
            throw null;
        }
        long now = System.currentTimeMillis();
        // This local shadows the static flags array, which is why the array is reached through the
        // class name below.
        int flags = keyTable[0];
        // A push within 1000 ms of markPending stores the armed value with flag entry 1; either
        // way the arming is cleared, so it applies to one push only.
        if (PointQueue.lastTime != 0L && now - PointQueue.lastTime <= 1000L) {
            flags = keyTable[1];
            value = PointQueue.pendingValue;
        }
        PointQueue.lastTime = 0L;
        PointQueue.pendingValue = keyTable[0];
        // A full buffer drops its oldest entry to make room, so push never refuses a value.
        if (PointQueue.count == keyTable[2]) {
            PointQueue.head = (PointQueue.head + keyTable[1]) % keyTable[2];
            PointQueue.count -= keyTable[1];
        }
        // Next free slot after the live entries: with capacity 4, head 3 and count 2 it is (3 + 2)
        // % 4 = 1.
        int slot = (PointQueue.head + PointQueue.count) % keyTable[2];
        PointQueue.values[slot] = value;
        PointQueue.times[slot] = now;
        // Only bit 0 of the chosen flag value is kept.
        PointQueue.flags[slot] = ((flags & 1) != 0);
        PointQueue.count += keyTable[1];
    }

    private static void expire(long now) {
        if (guardValue != guardValue) {
            throw null;
        }
        // Entries sit in push order, so expiry stops at the first entry no more than 3000 ms old.
        while (PointQueue.count > 0 && now - PointQueue.times[PointQueue.head] > 3000L) {
            PointQueue.head = (PointQueue.head + keyTable[1]) % keyTable[2];
            PointQueue.count -= keyTable[1];
        }
    }

    public static synchronized int pollValue() {
        if (guardValue != guardValue) {
            throw null;
        }
        PointQueue.expire(System.currentTimeMillis());
        // If nothing is left after expiry, it returns entry 0 without moving head.
        if (PointQueue.count == 0) {
            return keyTable[0];
        }
        // A flagged entry yields entry 0 instead of its value; the entry is consumed either way.
        int value = PointQueue.flags[PointQueue.head] ? keyTable[0] : PointQueue.values[PointQueue.head];
        PointQueue.head = (PointQueue.head + keyTable[1]) % keyTable[2];
        PointQueue.count -= keyTable[1];
        return value;
    }

    public static synchronized int pollAndCredit() {
        if (guardValue != guardValue) {
            throw null;
        }
        PointQueue.expire(System.currentTimeMillis());
        if (PointQueue.count == 0) {
            return keyTable[0];
        }
        int value = PointQueue.values[PointQueue.head];
        boolean hasValue = PointQueue.flags[PointQueue.head];
        PointQueue.head = (PointQueue.head + keyTable[1]) % keyTable[2];
        PointQueue.count -= keyTable[1];
        // Only flagged entries with a positive value credit the unit, clamped to its flags field:
        // goldB 90 plus 30 with flags 100 gives 100. The value is returned even when nothing is
        // credited.
        if (hasValue && value > 0) {
            Unit current = Unit.getCurrent();
            current.goldB += value;
            if (current.goldB > current.flags) {
                current.goldB = current.flags;
            }
        }
        return value;
    }

    public static synchronized void markPending(int value) {
        if (guardValue != guardValue) {
            throw null;
        }
        PointQueue.pendingValue = value;
        PointQueue.lastTime = System.currentTimeMillis();
    }

    public static synchronized void reset() {
        if (guardValue != guardValue) {
            throw null;
        }
        // Empties the buffer and disarms markPending; old array contents remain but are no longer
        // counted.
        PointQueue.head = keyTable[0];
        PointQueue.count = keyTable[0];
        PointQueue.lastTime = 0L;
        PointQueue.pendingValue = keyTable[0];
    }

    private static String keyData;

    // Decodes an obfuscated string; returns an empty string if the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (guardValue != guardValue) {
            throw null;
        }
        // Trailing two bytes are the checksum. Each byte is XORed with (idx * 53) & 255, has a key
        // byte subtracted, then is XORed with another key byte.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        // placeholder key
        byte[] key = new byte[16];
        for (int idx = 0; idx < length; ++idx) {
            decoded[idx] = (byte) (((((data[idx] & 255) ^ (idx * 53 & 255)) - (key[idx * 15 + 10 & 15] & 255) & 255) ^ (key[idx * 1 + 0 & 15] & 255)) & 255);
        }
        int checksum = 0;
        for (int pos = 0; pos < length; ++pos) {
            checksum = (checksum * 31 + (decoded[pos] & 255) & 65535);
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] keyTable;

    // Packs every four characters of keyData into one int.
    private static void initKeyTable() {
        if (guardValue != guardValue) {
            throw null;
        }
        String s = keyData;
        int n = s.length() / 4;
        keyTable = new int[n];
        for (int i = 0; i < n; i++)
            keyTable[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
    }

    private static int guardValue;

    static {
        initKeyData();
        initKeyTable();
        values = new int[keyTable[2]];
        times = new long[keyTable[2]];
        flags = new boolean[keyTable[2]];
        head = keyTable[0];
        count = keyTable[0];
        pendingValue = keyTable[0];
        lastTime = 0L;
    }

    private static void initKeyData() {
        if (guardValue != guardValue) {
            throw null;
        }
        PointQueue.keyData = decodeString(new byte[] {
        });
    }
}
