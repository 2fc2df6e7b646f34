/*
 * An automation task. On each update it travels to the map and zone that start recorded, or, once
 * it is there, acts on the item in slotIndex. Its numeric settings come from tableValues, which
 * the static initializer unpacks from a decoded string after decoding the warning and label texts.
 * In mode 0 it sends the item's health value when no matching Monster exists and otherwise
 * dispatches with the encoded mode flags. In the mode equal to tableValues[1] it only sends the
 * health value. When the pending count is not above tableValues[2], it checks the inventory
 * against Ui.slotIds instead.
 */
package unnamed;

public class AutoPlay extends AutomationTask {
    /**
     * Inventory slot passed to Ui.hasItem and Ui.findItem; it is set by start.
     */
    private int slotIndex;
    /**
     * Chooses the branch taken when pending work exceeds the limit: 0, or the value in
     * tableValues[1]. Any other value takes no action in that branch.
     */
    private int mode;

    /**
     * Integers unpacked by initTable, four chars each, from tableData. Indexes 0 to 3 are read in
     * this class.
     */
    private static int[] tableValues;
    private static String tableData;

    private static String warningMessage;
    private static String label;

    public static int targetType;

    private static int unusedGuard;

    static {
        // The order matters: initWarning sets tableData, and initTable reads it next.
        initWarning();
        initTable();
    }

    /**
     * Returns the last sprite, from index tableValues[0] onward, whose actionState is neither 0
     * nor tableValues[1] and whose typeId equals targetType, or null if there is none. The loop
     * keeps scanning after a hit, so a later match replaces an earlier one, and every sprite it
     * visits is cast to Monster.
     */
    private static Monster findMatchingEntry() {

        Monster match = null;

        for (int i = tableValues[0]; i < World.sprites.size(); i++) {
            Monster entry;
            if ((entry = (Monster) World.sprites.elementAt(i)).actionState != 0
                    && entry.actionState != tableValues[1]
                    && entry.typeId == targetType) {
                match = entry;
            }
        }
        return match;
    }

    @Override
    protected void update() {
        if (unusedGuard != unusedGuard) {
            int guard = unusedGuard;
        }

        // While the current unit is blocked, the task finishes only if Unit.finished is set;
        // otherwise it does nothing until a later update.
        if (isBlocked(Unit.getCurrent())) {
            if (Unit.finished) {
                finish(tableValues[0] != 0);
            }
            return;
        }
        if (Unit.getCurrent().hasSprite && Unit.blockedCheck) {
            handleBlocked();
            return;
        }
        // The task acts only when it is already on the recorded map and zone; otherwise it falls
        // through to travelTo.
        if (targetMap == TileMap.mapId && targetZone == TileMap.zoneId) {
            if (Ui.pendingCount() > tableValues[2]) {
                if (mode == 0) {
                    if (Ui.hasItem(slotIndex)) {
                        // With no matching monster it sends the slot item's health value and
                        // pauses 300 ms. With a match it dispatches to targetType with the three
                        // mode flags encoded.
                        if (findMatchingEntry() == null) {
                            PacketSender.getInstance().sendByteH(Ui.findItem(slotIndex).health);
                            SaveManager.sleep(300L);
                        } else {
                            dispatch(targetType, encodeFlags(Unit.firstModeFlag, Unit.secondModeFlag, Unit.thirdModeFlag));
                        }
                    } else {
                        // If the item is gone, the warning is shown and Ui.currentTask is cleared.
                        Ui.showMessage(warningMessage);
                        Ui.currentTask = null;
                    }
                }
                // This is not an else: if tableValues[1] were 0, both blocks would run in the same
                // update.
                if (mode == tableValues[1]) {
                    if (Ui.hasItem(slotIndex)) {
                        PacketSender.getInstance().sendByteH(Ui.findItem(slotIndex).health);
                        // This mode pauses only 25 ms between sends, compared with 300 ms in mode
                        // 0.
                        SaveManager.sleep(25L);
                    } else {
                        Ui.showMessage(warningMessage);
                        Ui.currentTask = null;
                    }
                }
            } else {
                if (hasTargetInRange()) {
                    processNearby();
                    SaveManager.sleep(200L);
                }
            }
            return;
        }
        // tableValues[3] is passed as both trailing arguments.
        travelTo(targetMap, targetZone, tableValues[3], tableValues[3]);
    }

    /**
     * Walks the player's slots from tableValues[0] and pauses 50 ms for each non-null, non-copied
     * item whose template id is in the Codes table and that Pathing.isAllowed accepts.
     */
    void processNearby() {

        Unit player = Unit.getCurrent();

        for (int i = tableValues[0]; i < player.slots.length; i++) {
            InventoryItem item = player.slots[i];

            if (item != null && !item.copied && Codes.isInTable(item.template.id) && Pathing.isAllowed(item.health, item)) {
                SaveManager.sleep(50L);
            }
        }
    }

    @Override
    public String toString() {

        return label;
    }

    /**
     * Reverses a per-byte transform over every byte except the last two, then compares a 16-bit
     * rolling checksum of the result with those two bytes read big-endian. A mismatch or a UTF-8
     * failure returns the empty string.
     */
    private static String decodeText(byte[] encoded) {
        if (unusedGuard != unusedGuard) {
            int guard = unusedGuard;
        }

        int len = encoded.length - 2;
        byte[] data = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            int b = encoded[i];
            b = b & 0xFF;
            b ^= (i * 43) & 0xFF;
            b = (b - (key[(i * 13 + 5) & 0xF] & 0xFF)) & 0xFF;
            b ^= key[(i * 1 + 0) & 0xF] & 0xFF;
            data[i] = (byte) b;
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            // Checksum step: sum = sum * 31 + byte, masked to 16 bits. For example, bytes 1 and 2
            // give 1 and then 31 + 2 = 33.
            sum = ((sum * 31) + (data[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);

        if (sum != expected) {
            return "";
        }

        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Resets the base task, then records the current map and zone as the place update returns to,
     * so call this while on the intended map.
     */
    public void start(int slotIndex, int mode) {

        super.reset();

        this.slotIndex = slotIndex;
        targetMap = TileMap.mapId;
        targetZone = TileMap.zoneId;
        this.mode = mode;
    }

    /**
     * Packs every four chars into one int, with the first char highest. A trailing group of one to
     * three chars is dropped; for example, a length of 10 gives count 2.
     */
    private static void initTable() {
        if (unusedGuard != unusedGuard) {
            int guard = unusedGuard;
        }

        String data = tableData;
        int count = data.length() / 4;

        tableValues = new int[count];

        for (int i = 0; i < count; i++) {
            tableValues[i] = (data.charAt(i * 4) << 24)
                    | (data.charAt(i * 4 + 1) << 16)
                    | (data.charAt(i * 4 + 2) << 8)
                    | data.charAt(i * 4 + 3);
        }
    }

    private static void initWarning() {
        if (unusedGuard != unusedGuard) {
            int guard = unusedGuard;
        }

        warningMessage = decodeText(new byte[]{
                0x3A, 0x09, (byte) 0xD1, 0x73, 0x61, (byte) 0xC2, (byte) 0xFF,
                (byte) 0xBB, 0x47, (byte) 0xF9, (byte) 0xA8, (byte) 0xDB, 0x31,
                0x1E, 0x62, (byte) 0x8E, 0x66, 0x19, (byte) 0xE8, 0x05, 0x6B,
                (byte) 0xD3, 0x3B, (byte) 0xC1, 0x63, 0x36, (byte) 0xDE, 0x5A,
                0x00, 0x64, (byte) 0x8C, 0x43, 0x3B, 0x6E, (byte) 0x90, 0x56,
                0x02, 0x55, (byte) 0xA3, (byte) 0xE7, (byte) 0xDF, (byte) 0xE6,
                0x60
        });

        label = decodeText(new byte[]{});
        tableData = decodeText(new byte[]{});
    }

    /**
     * Returns tableValues[1] != 0 as soon as a non-copied slot item's template id equals a
     * positive entry in Ui.slotIds. Otherwise it returns tableValues[0] != 0.
     */
    boolean hasTargetInRange() {

        Unit player = Unit.getCurrent();
        InventoryItem item;
        for (int i = tableValues[0]; i < player.slots.length; i++) {
            item = player.slots[i];
            for (int j = tableValues[0]; j < Ui.slotIds.length; j++) {
                if (item != null && Ui.slotIds[j] > 0 &&
                        item.template.id == Ui.slotIds[j] && !item.copied) {
                    return tableValues[1] != 0;
                }
            }
        }
        return tableValues[0] != 0;
    }
}
