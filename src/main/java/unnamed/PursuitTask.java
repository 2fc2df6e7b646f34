/*
 * Moves the player between two zones of the map configured in SpotSettingsForm. While supply is
 * above constants[2] or the stocked flag holds, it goes to zone valueB and stands on the saved
 * spot; otherwise it goes to zone valueA and, once on the spot, sends item exchanges to living
 * units nearby. Every update first checks an experience percentage and, when that ends the task,
 * hands control to followUpTask once or to the next task. lastExchangeTime is static, so the 300
 * ms spacing between exchanges is shared by every instance.
 */
package unnamed;

/**
 * Automation task that moves between two configured spots depending on the
 * player's state and hands control to a follow-up task once it ends.
 */
public class PursuitTask extends AutomationTask {

    public static AutomationTask followUpTask;
    private static long lastExchangeTime;
    private static int[] constants;
    private static String displayName;
    private static int guard;
    private boolean stocked;
    private static String constantData;
    private static String finishMessage;

    static {
        // The strings are decoded before the constants because decodeConstants splits
        // constantData.
        decodeStrings();
        decodeConstants();
        lastExchangeTime = 0L;
    }

    public PursuitTask() {
        // The stocked flag starts from constants[0] and is updated on each pass through the supply
        // branch.
        this.stocked = PursuitTask.constants[0] != 0;
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Packs every four characters of the constant data into one int.
     */
    private static void decodeConstants() {
        if (guard != guard) {
            int copy = guard;
        }
        String data = constantData;
        int count = data.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Each char fills one byte slot, highest first: chars 0, 0, 1, 2 give 258.
            constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16
                    | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }

    private static void decodeStrings() {
        if (guard != guard) {
            int copy = guard;
        }
        finishMessage = decode(new byte[]{});
        displayName = decode(new byte[]{});
        constantData = decode(new byte[]{});
    }

    /**
     * Decodes an embedded string; returns an empty string when the checksum does not match.
     */
    private static String decode(byte[] data) {
        if (guard != guard) {
            int copy = guard;
        }
        // The trailing two bytes are a big-endian 16-bit checksum compared against a hash of the
        // decoded bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) (((data[i] & 0xff ^ i * 69 & 0xff) - (key[i * 11 + 10 & 0xf] & 0xff) & 0xff
                    ^ key[i * 1 + 0 & 0xf] & 0xff) & 0xff);
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            // Only the low 16 bits survive each step: bytes 1 and 2 give 1 * 31 + 2 = 33.
            hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void loadSettings() {
        // After the inherited reset, the spot's map and its valueB zone become the travel targets.
        super.reset();
        targetZone = SpotSettingsForm.valueB;
        targetMap = SpotSettingsForm.spotMapId;
    }

    @Override
    protected void update() {
        // Experience, or experienceLoss when experience is not positive, is turned into a
        // percentage of World.amounts at the current combat level: 200 of 1000 gives 20.
        long ratio = Unit.getCurrent().experience > 0L ? Unit.getCurrent().experience : Unit.getCurrent().experienceLoss;
        ratio = ratio * 100L / World.amounts[Unit.getCurrent().combatLevel];
        // Because an absolute value is never below zero, this ends the task only when experience
        // is positive and the percentage exceeds 15, so 20 ends it and 10 does not.
        if (!(Unit.getCurrent().experience > 0L && !(Math.abs(ratio) > 15L) || Unit.getCurrent().experience <= 0L && !(Math.abs(ratio) < 0L))) {
            PacketSender.getInstance().sendByteCommandC(constants[0]);
            Ui.setStatus(finishMessage);
            // The follow-up task is used once: it is installed, taskIndex moves by constants[1],
            // and the field is cleared.
            if (followUpTask != null) {
                Ui.currentTask = followUpTask;
                Ui.taskIndex += constants[1];
                followUpTask = null;
            } else {
                Ui.nextTask();
            }
            return;
        }
        if (Unit.getCurrent().supply > constants[2] || stocked) {
            // Supply above constants[7] sets stocked from the low bit of constants[1], otherwise
            // from the low bit of constants[0].
            if (Unit.getCurrent().supply > constants[7]) {
                stocked = (constants[1] & 0x1) != 0;
            } else {
                stocked = (constants[0] & 0x1) != 0;
            }
            if (isBlocked(Unit.getCurrent())) {
                finish(constants[1] != 0);
            } else {
                // Travel comes before any movement on the spot, and each tick does only one of
                // travel, stand-by or a step.
                if (TileMap.mapId != SpotSettingsForm.spotMapId || TileMap.zoneId != SpotSettingsForm.valueB) {
                    travelTo(SpotSettingsForm.spotMapId, SpotSettingsForm.valueB, constants[6], constants[6]);
                    return;
                }
                if (Unit.getCurrent().posX == SpotSettingsForm.spotX && Unit.getCurrent().posY == SpotSettingsForm.spotY) {
                    Ui.standBy();
                    return;
                }
                PacketSender.getInstance().sendByteCommandC(constants[5]);
                // A spot coordinate equal to constants[6], the same value given to travelTo as
                // coordinates, makes the current position the new spot instead of walking toward
                // it.
                if (SpotSettingsForm.spotX == constants[6] || SpotSettingsForm.spotY == constants[6]) {
                    SpotSettingsForm.spotX = Unit.getCurrent().posX;
                    SpotSettingsForm.spotY = Unit.getCurrent().posY;
                } else {
                    Unit.moveTo(SpotSettingsForm.spotX, SpotSettingsForm.spotY);
                }
                SaveManager.sleep(500L);
            }
        } else {
            if (isBlocked(Unit.getCurrent())) {
                finish(constants[1] != 0);
                return;
            }
            if (TileMap.mapId == SpotSettingsForm.spotMapId && TileMap.zoneId == SpotSettingsForm.valueA) {
                if (Unit.getCurrent().posX == SpotSettingsForm.spotX && Unit.getCurrent().posY == SpotSettingsForm.spotY) {
                    // Exchanges are spaced at least 300 ms apart; between them the tick only
                    // sleeps.
                    if (System.currentTimeMillis() - lastExchangeTime >= 300L) {
                        SyncVector nearby = new SyncVector();
                        int index = constants[0];
                        while (index < World.units.size()) {
                            Unit unit;
                            // A unit counts when it is alive and within constants[3] on both axes;
                            // the size check lets the list grow to one more than
                            // Config.maxGroupSize.
                            if ((unit = (Unit) World.units.elementAt(index)).health > 0 && Math.abs(Unit.getCurrent().posX - unit.posX) <= constants[3]
                                    && Math.abs(Unit.getCurrent().posY - unit.posY) <= constants[3] && nearby.size() <= Config.maxGroupSize) {
                                nearby.addElement(unit);
                                // The repeated test holds for each accepted unit, so an exchange
                                // is sent with the list so far: three nearby units send lists of
                                // one, two and three.
                                if (unit.health > 0 && Math.abs(Unit.getCurrent().posX - unit.posX) <= constants[3]
                                        && Math.abs(Unit.getCurrent().posY - unit.posY) <= constants[3]) {
                                    PacketSender.getInstance().sendItemExchange(new SyncVector(), nearby, constants[4]);
                                    lastExchangeTime = System.currentTimeMillis();
                                }
                            }
                            index++;
                        }
                    }
                    SaveManager.sleep(100L);
                } else {
                    PacketSender.getInstance().sendByteCommandC(constants[5]);
                    if (SpotSettingsForm.spotX == constants[6] || SpotSettingsForm.spotY == constants[6]) {
                        SpotSettingsForm.spotX = Unit.getCurrent().posX;
                        SpotSettingsForm.spotY = Unit.getCurrent().posY;
                    } else {
                        Unit.moveTo(SpotSettingsForm.spotX, SpotSettingsForm.spotY);
                    }
                    SaveManager.sleep(500L);
                }
            } else {
                // Off the exchange zone, the tick only requests travel to zone valueA of the
                // spot's map.
                travelTo(SpotSettingsForm.spotMapId, SpotSettingsForm.valueA, constants[6], constants[6]);
            }
        }
    }
}
