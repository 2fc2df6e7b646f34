/*
 * An automation task that walks to the actor named by `name`. Once close enough, it sends that
 * actor's boss id at most once a second. While the world reports busy, it gathers items from
 * `slot`, sends them, and then clears the player slots they point to. Every tuning value comes
 * from a decoded string packed into the `settings` ints by the static initializer. `toString`
 * joins the decoded prefix, the slot and the name.
 */
package unnamed;

public class NamedSlot extends AutomationTask {
    private String name;
    private int slot;
    private long lastActionTime;

    private static int guard = 0;

    private static String errorMessage, prefix, settingsData;

    private static int[] settings;

    public NamedSlot(String name, int slot) {
        super.reset();
        this.name = name;
        this.slot = slot;
    }

    @Override
    public String toString() {
        return new StringBuilder(prefix).append(slot).append("/").append(name).toString();
    }

    @Override
    protected void update() {
        // A blocked current unit ends the task; `finish` receives whether the second setting is
        // non-zero.
        if (isBlocked(Unit.getCurrent())) {
            finish(settings[ST1] != 0);
            return;
        }
        // An empty slot shows the decoded error text and clears `Ui.currentTask`, so this task
        // stops being the current one.
        if (Ui.slotCount(slot) == 0) {
            Ui.showMessage(errorMessage);
            Ui.currentTask = null;
            return;
        }
        // This sized placeholder is only replaced by `findUnits` on the busy path below.
        InventoryItem[] targets = new InventoryItem[settings[ST0]];
        Unit targetUnit;
        if ((targetUnit = SaveManager.findActor(name)) != null) {
            // Either axis may trigger movement: with a limit of 3 and offsets of 5 and 0, the unit
            // moves, and nothing is sent this update.
            if (Math.abs(targetUnit.posX - Unit.getCurrent().posX) > settings[ST2] || Math.abs(targetUnit.posY - Unit.getCurrent().posY) > settings[ST2]) {
                Unit.moveTo(targetUnit.posX, targetUnit.posY);
            } else {
                // `lastActionTime` throttles sends to one per 1000 ms, and a send happens only
                // while the world is idle.
                if (!World.busy && System.currentTimeMillis() - lastActionTime >= 1000) {
                    PacketSender.getInstance().sendIntM(targetUnit.bossId);
                    lastActionTime = System.currentTimeMillis();
                }
            }
        }
        if (World.busy) {
            // The slot count is capped at the first setting; with a cap of 5, a slot holding 8
            // gives 5 and a slot holding 2 gives 2.
            int count = (Ui.slotCount(slot) >= settings[ST0]) ? settings[ST0] : Ui.slotCount(slot);
            World.getInstance().pendingCount = settings[ST1];
            targets = findUnits(count, slot);
            World.selection = targets;
            PacketSender.getInstance().sendIntUnits(settings[ST1], targets);
            World.getInstance().mode = settings[ST3];

            // Polls in 100 ms steps for about a second; if busy clears early, the update returns
            // and skips the quit request and slot clearing.
            long waitStart = System.currentTimeMillis();
            while (System.currentTimeMillis() - waitStart < 1000) {
                SaveManager.sleep(100);
                if (!World.busy) return;
            }
            PacketSender.getInstance().sendRequestQuit();
            World.getInstance().mode = settings[ST3];
            System.currentTimeMillis();
            // Walks the same index range that `findUnits` fills; entries it left null are skipped.
            for (int i = settings[ST1]; i < settings[ST0]; i++) {
                if (targets[i] != null) {
                    int target = targets[i].health;
                    // The item's `health` value is used as the index of the player slot to null
                    // out.
                    Unit.getCurrent().slots[target] = null;
                }
            }

            // Holds this update until the world stops being busy, checking every 200 ms.
            while (World.busy) {
                SaveManager.sleep(200);
            }
        }
    }

    /**
     * Scans the player's slots from index `settings[ST1]` and stores up to `count` items whose
     * template id equals `itemId` and that are not marked copied. They are stored in `found`
     * starting at that same index, and the other entries stay null. With `count` 2 and three
     * matches, only the first two are kept. `update` passes the slot number as `itemId`.
     */
    public InventoryItem[] findUnits(int count, int itemId) {
        if (guard != guard) guard++;
        InventoryItem[] items = Unit.getCurrent().slots;
        InventoryItem[] found = new InventoryItem[settings[ST0]];
        int idx = settings[ST1];
        for (int i = settings[ST1]; i < items.length; i++) {
            if (items[i] != null && items[i].template.id == itemId && !items[i].copied && count > 0) {
                found[idx++] = items[i];
                count--;
            }
        }
        return found;
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match
    private static String decodeString(byte[] encrypted) {
        if (guard != guard) guard++;
        // The last two bytes hold a big-endian 16-bit checksum, so only the bytes before them are
        // decoded.
        int len = encrypted.length - 2;
        byte[] decrypted = new byte[len];
        byte[] s = {};
        // Each byte is XORed with `(i * 0x73) & 0xFF` and a key byte, then has a second key byte
        // subtracted, with the result wrapped to 8 bits.
        for (int i = 0; i < len; i++) {
            decrypted[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 0x73) & 0xFF) ^ (s[((i * 15) + 9) & 0xF] & 0xFF)) - (s[((i * 1) + 0) & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // A rolling hash with multiplier 31 kept to 16 bits; decoded bytes 1, 2 give 0*31+1 =
            // 1, then 1*31+2 = 33.
            checksum = (checksum * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((encrypted[len] & 0xFF) << 8) | (encrypted[len + 1] & 0xFF))) return "";
        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Index names for entries of `settings`.
     */
    private static final int ST0 = 0;
    private static final int ST1 = 1;
    private static final int ST2 = 2;
    private static final int ST3 = 3;
    // Packs every four chars of the decoded text into one int
    private static void initSettings() {
        if (guard != guard) guard++;
        String s = settingsData;
        // One int per four characters; any 1 to 3 trailing characters are dropped, so 10
        // characters give 2 ints.
        settings = new int[s.length() / 4];
        for (int i = 0; i < settings.length; i++) {
            settings[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (guard != guard) guard++;
        errorMessage = decodeString(new byte[] {});
        prefix = decodeString(new byte[] {});
        settingsData = decodeString(new byte[] {});
    }

    static {
        // `initSettings` reads `settingsData`, so the strings must be decoded first.
        initStrings();
        initSettings();
    }
}
