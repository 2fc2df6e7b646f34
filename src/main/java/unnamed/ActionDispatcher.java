/*
 * Runs one tick of a multi-step automated routine for the current unit. update() is the entry
 * point: it stops with a message when isReady holds and finishes when isBlocked holds. With no
 * animation set, or one on its last step, it restarts by selecting and sending the first entry for
 * nextKey; otherwise it hands off to dispatch. dispatch branches on the unit's kind and then on
 * animationSet.step, and each branch travels to a map, schedules the next step, or writes a World
 * cell, sends a packet and waits on ThreadGate. Every numeric argument comes from the constants
 * table built at class load.
 */
package unnamed;

/**
 * An AutomationTask whose update() makes at most one move per call, so repeated ticks walk the
 * routine forward.
 */
public class ActionDispatcher extends AutomationTask {
    /**
     * Returned by toString; set at class load.
     */
    private static String defaultText;
    /**
     * Filled by initConstants from constantSource; every index used in this class reads it, so it
     * must be built before the first update.
     */
    private static int[] constants;
    static {
        // initStrings must run first because initConstants reads constantSource, which initStrings
        // assigns.
        initStrings();
        initConstants();
    }
    /**
     * These fields are declared after the static block but have no initializers, so the values set
     * by initStrings are not overwritten.
     */
    private static String constantSource;
    private static String pendingLabel;
    private static String searchKey;

    public ActionDispatcher() {
        // Runs the inherited reset so a new dispatcher starts from the base task's reset state.
        super.reset();
    }

    /**
     * currentKey is the map id used as a travel target, and nextKey indexes WorldTile.tileTypes
     * and is the first argument to setCell and sendByteTriple. Each call performs at most one
     * action; steps that don't match any branch do nothing, and the next tick calls again.
     */
    public void dispatch(Unit unit, int currentKey, byte nextKey) {
        switch(unit.kind) {
            case 0:
                // The loop looks for a row whose first column equals searchKey, selects it with
                // setCell and waits; if no row matches, this tick does nothing.
                DialogData dialog = WorldTile.tileTypes[nextKey];

                for(int index = constants[2]; index < dialog.rows.length; ++index) {
                    if (dialog.rows[index][constants[2]].equals(searchKey)) {
                        World.setCell(nextKey, index, constants[2]);
                        ThreadGate.waitLockC();
                        return;
                    }
                }
                break;
            case 1:
                // Step 0 is compared with a literal, and later steps are compared with table
                // entries. Each step sends one triple whose middle byte varies by step; only step
                // 0 first selects the cell.
                if (unit.animationSet.step == 0) {
                    World.setCell(nextKey, constants[2], constants[2]);
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[1]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[2], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[4]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[5]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[4], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[6]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[2], constants[3]);
                    ThreadGate.waitLockC();
                }
                break;
            case 2:
                if (unit.animationSet.step == 0) {
                    // Sends the health of the first non-null slot whose template category equals
                    // constants[7]; break keeps it to one packet, and waitLockC runs even when no
                    // slot matches.
                    for(int index = constants[2]; index < unit.slots.length; ++index) {
                        InventoryItem slot;
                        if ((slot = unit.slots[index]) != null && slot.template.category == constants[7]) {
                            PacketSender.getInstance().sendByteH(slot.health);
                            break;
                        }
                    }

                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[1]) {
                    // While on a different map, travelTo is called again on each tick until mapId
                    // matches; only then are the phase and next step scheduled.
                    if (TileMap.mapId == constants[8]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[2], constants[1]);
                    } else {
                        this.travelTo(constants[8], constants[3], constants[3], constants[3]);
                    }
                }
                break;
            case 3:
                InventoryItem slot;
                if (unit.animationSet.step == 0) {
                    // Sleeps two seconds, then selects a cell whose first argument is constants[6]
                    // rather than nextKey before sending.
                    SaveManager.sleep(2000L);
                    World.setCell(constants[6], constants[2], constants[2]);
                    PacketSender.getInstance().sendByteShortOpt(constants[0], constants[2], constants[5]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[1]) {
                    for(int index = constants[2]; index < unit.slots.length; ++index) {
                        if ((slot = unit.slots[index]) != null && slot.template.category == constants[9]) {
                            PacketSender.getInstance().sendByteH(slot.health);
                            break;
                        }
                    }

                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[4]) {
                    // Steps constants[4] and constants[5] share the same map check and differ only
                    // in the first argument to scheduleStep.
                    if (TileMap.mapId == constants[9]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[1], constants[1]);
                    } else {
                        this.travelTo(constants[9], constants[3], constants[3], constants[3]);
                    }
                } else if (unit.animationSet.step == constants[5]) {
                    if (TileMap.mapId == constants[9]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[4], constants[1]);
                    } else {
                        this.travelTo(constants[9], constants[3], constants[3], constants[3]);
                    }
                }
                break;
            case 4:
                if (unit.animationSet.step == 0) {
                    // The first two steps of this kind require map constants[10], and the third
                    // requires constants[9]; each uses a different phase value.
                    if (TileMap.mapId == constants[10]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[3], constants[1]);
                    } else {
                        this.travelTo(constants[10], constants[3], constants[3], constants[3]);
                    }
                } else if (unit.animationSet.step == constants[1]) {
                    if (TileMap.mapId == constants[10]) {
                        this.setPhase(constants[11]);
                        this.scheduleStep(constants[5], constants[1]);
                    } else {
                        this.travelTo(constants[10], constants[3], constants[3], constants[3]);
                    }
                } else if (unit.animationSet.step == constants[4]) {
                    if (TileMap.mapId == constants[9]) {
                        this.setPhase(constants[12]);
                        this.scheduleStep(constants[6], constants[1]);
                    } else {
                        this.travelTo(constants[9], constants[3], constants[3], constants[3]);
                    }
                }
                break;
            case 5:
                if (unit.animationSet.step == 0) {
                    // Same travel-then-schedule pattern, with both steps bound to map
                    // constants[13].
                    if (TileMap.mapId == constants[13]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[5], constants[1]);
                    } else {
                        this.travelTo(constants[13], constants[3], constants[3], constants[3]);
                    }
                } else if (unit.animationSet.step == constants[1]) {
                    if (TileMap.mapId == constants[13]) {
                        this.setPhase(constants[14]);
                        this.scheduleStep(constants[15], constants[1]);
                    } else {
                        this.travelTo(constants[13], constants[3], constants[3], constants[3]);
                    }
                }
                break;
            case 6:
                if (unit.animationSet.step == 0) {
                    if (TileMap.mapId == constants[16]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[3], constants[1]);
                    } else {
                        this.travelTo(constants[16], constants[3], constants[3], constants[3]);
                    }
                } else if (unit.animationSet.step == constants[1]) {
                    // These steps travel with constants[17] as the second argument and no map
                    // check, then pause half a second before the next tick.
                    this.travelTo(constants[4], constants[17], constants[3], constants[3]);
                    SaveManager.sleep(500L);
                } else if (unit.animationSet.step == constants[4]) {
                    this.travelTo(constants[18], constants[17], constants[3], constants[3]);
                    SaveManager.sleep(500L);
                } else if (unit.animationSet.step == constants[5]) {
                    this.travelTo(constants[16], constants[17], constants[3], constants[3]);
                    SaveManager.sleep(500L);
                }
                break;
            case 7:
                if (unit.animationSet.step == 0) {
                    if (TileMap.mapId == constants[18]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[3], constants[1]);
                    } else {
                        this.travelTo(constants[18], constants[3], constants[3], constants[3]);
                    }
                } else if (unit.animationSet.step == constants[1]) {
                    // Moves back to currentKey before selecting the cell and sending. The later
                    // steps only resend a triple, with the middle byte chosen per step, except at
                    // constants[20] and constants[24], which reselect the cell first.
                    this.travelTo(currentKey, constants[17], constants[3], constants[3]);
                    World.setCell(nextKey, constants[2], constants[2]);
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[4]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[2], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[5]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[6]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[19]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[4], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[20]) {
                    World.setCell(nextKey, constants[2], constants[2]);
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[4], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[21]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[2], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[22]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[4], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[0]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[4], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[23]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[24]) {
                    World.setCell(nextKey, constants[2], constants[2]);
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[2], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[25]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[26]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[4], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[27]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[4], constants[3]);
                    ThreadGate.waitLockC();
                } else if (unit.animationSet.step == constants[28]) {
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[1], constants[3]);
                    ThreadGate.waitLockC();
                }
                break;
            case 8:
                if (unit.animationSet.step == 0) {
                    if (TileMap.mapId == constants[16]) {
                        this.setPhase(constants[3]);
                        this.scheduleStep(constants[3], constants[1]);
                    } else {
                        this.travelTo(constants[16], constants[3], constants[3], constants[3]);
                    }
                } else {
                    // Any non-zero step travels, clears the column for nextKey, then runs the same
                    // row search as kind 0. dialog is declared in case 0 but shares the switch
                    // block's scope, so it is assigned here.
                    this.travelTo(currentKey, constants[17], constants[3], constants[3]);
                    World.clearColumn(nextKey);
                    dialog = WorldTile.tileTypes[nextKey];

                    for(int index = constants[2]; index < dialog.rows.length; ++index) {
                        if (dialog.rows[index][constants[2]].equals(searchKey)) {
                            World.setCell(nextKey, index, constants[2]);
                            ThreadGate.waitLockC();
                            // Extra one-second pause after a match, before the next tick.
                            SaveManager.sleep(1000L);
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public String toString() {
        // The label is decoded at class load; it is empty if its checksum fails.
        return defaultText;
    }

    public boolean isReady(Unit unit) {
        // Reads only unit.kind: the result is one of two table-derived flags, chosen by whether
        // kind is at least constants[0].
        return unit.kind >= constants[0] ? constants[1] != 0 : constants[2] != 0;
    }

    @Override
    protected void update() {
        Unit unit = Unit.getCurrent();
        // Checked before anything else, so a ready unit clears Ui.currentTask and never reaches
        // dispatch.
        if (this.isReady(unit)) {
            Ui.showMessage(pendingLabel);
            Ui.currentTask = null;
        } else {
            byte currentKey = World.currentKey();
            byte nextKey = World.nextKey();
            // A blocked unit finishes the task before any travel or packet work is attempted.
            if (this.isBlocked(unit)) {
                this.finish(constants[2] != 0);
            } else if (unit.animationSet == null) {
                // Without an animation set, the routine starts over on map currentKey: it travels
                // first, and only once there selects the cell, sends and records targetZone.
                if (TileMap.mapId != currentKey) {
                    this.travelTo(currentKey, constants[17], constants[3], constants[3]);
                } else {
                    World.setCell(nextKey, constants[2], constants[2]);
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[2], constants[3]);
                    ThreadGate.waitLockC();
                    this.targetZone = constants[3];
                }
            } else if (unit.animationSet.step >= unit.animationSet.steps.length - constants[1]) {
                if (TileMap.mapId != currentKey) {
                    this.travelTo(currentKey, constants[17], constants[3], constants[3]);
                } else {
                    World.setCell(nextKey, constants[2], constants[2]);
                    PacketSender.getInstance().sendByteTriple(nextKey, constants[2], constants[3]);
                    ThreadGate.waitLockC();
                    this.targetZone = constants[3];
                }
            } else {
                this.dispatch(unit, currentKey, nextKey);
            }
        }
    }

    private static void initStrings() {
        // Each string goes through decodeString, so a failed checksum leaves the field as an empty
        // string rather than null.
        searchKey = decodeString(new byte[]{});
        pendingLabel = decodeString(new byte[]{-81, 50, -39, 0, 8, 51, 17});
        defaultText = decodeString(new byte[]{});
        constantSource = decodeString(new byte[]{});
    }

    // Each group of four chars in the source string packs one int constant.
    private static void initConstants() {
        String source = constantSource;
        // Integer division drops any trailing one to three chars; a 10-char source gives 2
        // constants and ignores chars 8 and 9.
        int count = source.length() / 4;
        constants = new int[count];

        for(int index = 0; index < count; ++index) {
            // The four chars fill bytes from most to least significant; for example, chars 0, 0,
            // 1, 2 give 0x0102 = 258. A char above 255 would spill into the neighbouring byte's
            // bits.
            constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
        }

    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeString(byte[] data) {
        // Everything except the last two bytes is payload.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for(int index = 0; index < length; ++index) {
            // Each payload byte is reversed in three steps: an XOR with its index times 21, then
            // subtraction of one key byte, then an XOR with another key byte. The key positions
            // are taken modulo 16 via & 15.
            decoded[index] = (byte)((((data[index] & 255 ^ index * 21 & 255) - (key[index * 13 + 2 & 15] & 255) & 255) ^ key[index * 1 + 0 & 15] & 255) & 255);
        }

        int checksum = 0;

        for(int index = 0; index < length; ++index) {
            // Rolling hash kept to 16 bits: each step multiplies by 31 and adds the byte, so bytes
            // 1, 2 give 1·31 + 2 = 33.
            checksum = (checksum * 31 + (decoded[index] & 255)) & '\uffff';
        }

        // The stored checksum is big-endian: trailing bytes 0x00, 0x21 match a hash of 33.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                // The UTF-8 conversion failing also yields an empty string, so callers never see
                // an exception here.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }
}
