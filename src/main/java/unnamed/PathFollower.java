/*
 * PathFollower is an automation task that each tick either travels to its goal map and zone or,
 * once there, picks and engages a unit, and it can hunt a specific enemy remembered from earlier.
 * recordCandidate stamps the current map and zone with an enemy's position, hp and typeId.
 * logSelection later picks either that record, if it is fresh and on the goal, or the current
 * location, fills the start/end/layer/slot plan and turns searching on. searchTarget, reached from
 * update when nothing else is found, waits for the start map and zone, looks once near endX/endY,
 * and ends the search through logAndReset. The static strings are built first, because the int
 * table is unpacked from one of them.
 */
package unnamed;

public class PathFollower extends AutomationTask {
    private static String constantDataBlob;
    private static String waitingMessage;
    private static String foundMessage;
    private static String foundSuffix;
    private static String foundPositionPrefix;
    /**
     * Unpacked from constantDataBlob; every default value and flag in the class is read from this
     * table by index.
     */
    private static int[] constants;
    private static String noTargetDetected;
    private static String idleLabel;
    private static String noPathMessage;
    private static String selectMessage;
    private static int sentinel;
    private static String startMessage;
    private static String blockedMessage;
    /**
     * Set by start; passed to the unit lookups and used by toString to pick a frameData entry.
     */
    public int index;
    private static String giveUpMessage;
    private static String noTargetMessage;
    private static String acceptMessage;
    private static String selectionLogPrefix;
    private static String failedMessage;
    private static String activeLabel;
    private static String resetMessage;
    private static String recheckMessage;
    private static String timeoutMessage;
    private static String stepLogPrefix;
    private static String stepLogReasonEnd;
    private static String stepLogCoordinateSeparator;
    private static String stepLogTargetSeparator;
    private static String stepLogElapsedSeparator;
    private static String pathFollowerErrorPrefix;

    static {
        // initStrings must run first, since initConstantTable reads constantDataBlob, which only
        // initStrings assigns.
        initStrings();
        initConstantTable();
    }

    boolean started;
    /**
     * True from logSelection until the next logAndReset; it gates searchTarget and the log line in
     * logAndReset.
     */
    private boolean searching;
    /**
     * Zero means arrival at the start map and zone has not yet been logged for the current search.
     */
    private long searchStartTime;
    /**
     * Time logSelection ran; the base for the 45000 ms timeout and for the elapsed time printed on
     * reset.
     */
    private long stepStartTime;
    /**
     * startX/startY are the map and zone to search in, and endX/endY the position searched near;
     * layer and slot hold the chosen enemy's hp and typeId.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int layer;
    private int slot;
    private int candidateX;
    private int candidateY;
    private long candidateTime;
    /**
     * Map and zone where recordCandidate saw its enemy; these hide the inherited targetX/targetY,
     * which the code reaches through super.
     */
    private int targetX;
    private int targetY;
    private int targetLayer;
    private int targetSlot;
    /**
     * Stops beginSelection from running again during one blocked period; update and start clear
     * it.
     */
    private boolean pending;

    /**
     * Uses the same table defaults that logAndReset and start apply, so a new instance matches a
     * reset one.
     */
    public PathFollower() {
        startX = constants[0];
        startY = constants[0];
        layer = constants[1];
        slot = constants[0];
        targetX = constants[0];
        targetY = constants[0];
        targetLayer = constants[1];
        targetSlot = constants[0];
    }

    /**
     * Prints only if a search was live, with the milliseconds since stepStartTime, then clears the
     * plan and both timestamps; endX and endY are left as they were.
     */
    private void logAndReset(String message) {
        int sentinelCopy = sentinel;
        if (searching) {
            System.out.println(new StringBuilder(stepLogPrefix).append(message).append(stepLogReasonEnd).append(startX).append(stepLogCoordinateSeparator).append(startY).append(stepLogTargetSeparator).append(endX).append(",").append(endY).append(stepLogElapsedSeparator).append(System.currentTimeMillis() - stepStartTime).toString());
        }
        searching = constants[2] != 0;
        startX = constants[0];
        startY = constants[0];
        layer = constants[1];
        slot = constants[0];
        stepStartTime = 0L;
        searchStartTime = 0L;
    }

    /**
     * Dispatches on the runtime type of Ui.currentTask: a Navigator gets onMove, a PathFollower
     * gets recheckTarget, and any other task ignores the move.
     */
    public static void notifyMove(int x, int y) {
        int sentinelCopy = sentinel;
        try {
            AutomationTask current;
            if ((current = Ui.currentTask) instanceof Navigator) {
                ((Navigator) current).onMove(x, y);
                return;
            }
            if (current instanceof PathFollower) {
                ((PathFollower) current).recheckTarget(x, y);
            }
        } catch (Throwable ex) {
            // Any Throwable stops here with only its class name printed, so a failure never
            // reaches the caller.
            System.out.println(new StringBuilder(pathFollowerErrorPrefix).append(ex.getClass().getName()).toString());
        }
    }

    // Packs every four chars of the decoded blob into one int.
    private static void initConstantTable() {
        int sentinelCopy = sentinel;
        String table = constantDataBlob;
        // Characters beyond a multiple of four are dropped, so a 10-char blob gives 2 entries;
        // chars 0x01, 0x02, 0x03, 0x04 pack to 0x01020304.
        int count = table.length() / 4;
        constants = new int[count];
        for (int k = 0; k < count; k++) {
            constants[k] = table.charAt(k * 4) << 24 |
                        table.charAt(k * 4 + 1) << 16 |
                        table.charAt(k * 4 + 2) << 8 |
                        table.charAt(k * 4 + 3);
        }
    }

    /**
     * Does nothing while GameBot is active or a selection is already pending; otherwise it sets
     * pending and runs logSelection.
     */
    private void beginSelection() {
        int sentinelCopy = sentinel;
        if (GameBot.isActive()) return;
        if (pending) return;
        pending = constants[3] != 0;
        logSelection(selectMessage);
    }

    private void logSelection(String message) {
        int sentinelCopy = sentinel;
        long currentTimeMillis = System.currentTimeMillis();
        int curX = getGoalX();
        int curY = getGoalY();
        long elapsed;
        // The record counts only if recordCandidate ran, at most 15000 ms ago, on the goal map
        // and, unless goal Y is negative, the goal zone; a record 9000 ms old passes, one 16000 ms
        // old falls back to the current location.
        int targetOk = (elapsed = candidateTime > 0L ? currentTimeMillis - candidateTime : -1L) >= 0L && elapsed <= 15000L && targetX == curX && (curY < 0 || targetY == curY)
                ? constants[3] : constants[2];
        int currentOk = TileMap.mapId == curX && (curY < 0 || TileMap.zoneId == curY) ? constants[3] : constants[2];
        // The blocked check comes before either location test, so a blocked task always drops its
        // search.
        if (isBlocked()) {
            logAndReset(blockedMessage);
            return;
        }
        if (targetOk == 0 && currentOk == 0) {
            logAndReset(noTargetMessage);
            return;
        }
        Unit unit;
        Monster enemy = (unit = Unit.getCurrent()).enemyTarget;
        // With a fresh record the search happens where it was recorded and near the enemy's
        // position; otherwise it happens here, around the unit's own position.
        startX = targetOk != 0 ? targetX : TileMap.mapId;
        startY = targetOk != 0 ? targetY : TileMap.zoneId;
        endX = targetOk != 0 ? candidateX : unit.posX;
        endY = targetOk != 0 ? candidateY : unit.posY;
        layer = constants[1];
        slot = constants[0];
        if (targetOk != 0) {
            layer = targetLayer;
            slot = targetSlot;
        } else if (enemy != null && enemy.health > 0 && enemy.actionState != 0 && enemy.actionState != constants[3]) {
            endX = enemy.posX;
            endY = enemy.posY;
            layer = enemy.hp;
            slot = enemy.typeId;
        }
        // Starting the clock here starts the 45000 ms timeout; zeroing searchStartTime lets
        // arrival be logged once.
        stepStartTime = currentTimeMillis;
        searchStartTime = 0L;
        searching = constants[3] != 0;
        System.out.println(new StringBuilder(selectionLogPrefix).append(message).append(stepLogReasonEnd).append(startX).append(stepLogCoordinateSeparator).append(startY).append(stepLogTargetSeparator).append(endX).append(",").append(endY).append(")").toString());
    }

    /**
     * Points the inherited goal at map x and zone y, clears the inherited targetX/targetY, then
     * drops any search.
     */
    void resetTo(int x, int y) {
        int sentinelCopy = sentinel;
        targetMap = x;
        targetZone = y;
        tileInfo = TileMap.getTile(x);
        super.targetX = constants[0];
        super.targetY = constants[0];
        logAndReset(resetMessage);
    }

    /**
     * Starts a new selection only while on the goal (zone ignored when goal Y is negative) and
     * when x differs from the current map; y is not consulted.
     */
    private void recheckTarget(int x, int y) {
        int sentinelCopy = sentinel;
        if (GameBot.isActive()) return;
        int curX = getGoalX();
        int curY = getGoalY();
        if ((TileMap.mapId == curX && (curY < 0 || TileMap.zoneId == curY) && x != TileMap.mapId ? constants[3] : constants[2]) != 0) {
            logSelection(recheckMessage);
        }
    }

    public void start(int index, int x, int y) {
        int sentinelCopy = sentinel;
        // Reset the base task first so the goal fields set below are not overwritten.
        super.reset();
        started = constants[2] != 0;
        targetMap = x;
        targetZone = y;
        this.index = index;
        tileInfo = TileMap.getTile(x);
        // Logs only if an earlier search was still live; pending and the candidate record are
        // cleared after it, so candidateTime of 0 keeps targetOk false until recordCandidate runs.
        logAndReset(startMessage);
        pending = constants[2] != 0;
        targetX = constants[0];
        targetY = constants[0];
        targetLayer = constants[1];
        targetSlot = constants[0];
        candidateTime = 0L;
    }

    private static void initStrings() {
        int sentinelCopy = sentinel;
        startMessage = decodeString(new byte[]{});
        stepLogPrefix = decodeString(new byte[]{});
        stepLogReasonEnd = decodeString(new byte[]{});
        stepLogCoordinateSeparator = decodeString(new byte[]{});
        stepLogTargetSeparator = decodeString(new byte[]{});
        stepLogElapsedSeparator = decodeString(new byte[]{});
        pathFollowerErrorPrefix = decodeString(new byte[]{});
        recheckMessage = decodeString(new byte[]{});
        blockedMessage = decodeString(new byte[]{});
        noTargetMessage = decodeString(new byte[]{});
        selectionLogPrefix = decodeString(new byte[]{});
        selectMessage = decodeString(new byte[]{38, 51, -24, -93, -98, 127, -56, -95, 126, 0, 124, -107, -70, 116, -60, -73});
        noPathMessage = decodeString(new byte[]{});
        timeoutMessage = decodeString(new byte[]{});
        waitingMessage = decodeString(new byte[]{});
        failedMessage = decodeString(new byte[]{});
        giveUpMessage = decodeString(new byte[]{48, 62, -29, -92, -40, -90, -9, -45, 97, 0, 110, -96, -74, 111, -60, -8, -10, 8, -111, -96, -14, 82, 70, 29});
        foundMessage = decodeString(new byte[]{});
        foundSuffix = decodeString(new byte[]{});
        foundPositionPrefix = decodeString(new byte[]{});
        acceptMessage = decodeString(new byte[]{});
        resetMessage = decodeString(new byte[]{});
        activeLabel = decodeString(new byte[]{});
        idleLabel = decodeString(new byte[]{});
        constantDataBlob = decodeString(new byte[]{-104, 105, 55, 115, 100, -56, 23, 3, -75, 93, -97, 61, 81, -64, -101, 95, 23, -106, 68, 2, -110, -69, 0, 16, -27, -39, -49, 77, 33, 20, -21, 47, 103, -67, 20, 82, -63, -25, 48, 32, -105, -5, 90, -99, -15, 103, 83, -1, -73, 54, -23, -105, 93});
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, on mismatch an empty string is returned.
    private static String decodeString(byte[] data) {
        int sentinelCopy = sentinel;
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int j = 0; j < length; j++) {
            // Each byte is XORed with the low byte of j*125 and one key byte, then has another key
            // byte subtracted, wrapped to 0..255; both key indices are masked to 0..15.
            decoded[j] = (byte) (((data[j] & 0xff) ^ (j * 125 & 0xff) ^ (key[j * 9 + 4 & 0xf] & 0xff)) - (key[j * 1 + 0 & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int k = 0; k < length; k++) {
            // A base-31 rolling hash kept to 16 bits; decoded bytes 1, 2 give 1, then 31*1+2 = 33,
            // so the trailing bytes must be 0x00, 0x21.
            checksum = (checksum * 31 + (decoded[k] & 0xff)) & 0xffff;
        }
        if (checksum != (((data[length] & 0xff) << 8) | (data[length + 1] & 0xff))) return "";
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Ignores null or dead enemies, actionState 0 or the table value, a blocked task and an active
     * GameBot; otherwise stores the enemy with the current time, which logSelection treats as
     * fresh for 15000 ms.
     */
    void recordCandidate(Monster candidate) {
        int sentinelCopy = sentinel;
        if (GameBot.isActive()) return;
        if (candidate == null || candidate.health <= 0 || candidate.actionState == 0 || candidate.actionState == constants[3] || isBlocked()) return;
        targetX = TileMap.mapId;
        targetY = TileMap.zoneId;
        candidateX = candidate.posX;
        candidateY = candidate.posY;
        targetLayer = candidate.hp;
        targetSlot = candidate.typeId;
        candidateTime = System.currentTimeMillis();
    }

    /**
     * Appends the frameData name only for index 1 to length-1, so index 0 or out of range gives
     * the label alone.
     */
    @Override
    public String toString() {
        int sentinelCopy = sentinel;
        String label = labelActive ? activeLabel : idleLabel;
        if (index > 0 && index < Unit.frameData.length) {
            return label + " " + Unit.frameData[index].name;
        }
        return label;
    }

    @Override
    protected void update() {
        int sentinelCopy = sentinel;
        // When GameBot.tick returns true it has used this tick and nothing else runs.
        if (GameBot.tick(this)) return;
        if (isBlocked(Unit.getCurrent())) {
            beginSelection();
            // While blocked the task ends only once Unit.finished is set; until then it retries
            // each tick, and pending keeps the selection from repeating.
            if (Unit.finished) {
                this.finish(constants[3] != 0);
                return;
            }
        } else {
            // Clearing pending here lets the next blocked period start a fresh selection.
            pending = constants[2] != 0;
            if (ScheduleForm.restTimeEnabled) {
                // At the rest hour and minute the task always switches to the rest task; the
                // Navigator flags are set only when the current zone equals the table value.
                if (Navigator.getCalendarField(constants[6]) == ScheduleForm.restHour &&
                        Navigator.getCalendarField(constants[7]) == ScheduleForm.restMinute) {
                    if (Navigator.currentZone() == constants[8]) {
                        Navigator.pendingTrigger = constants[3] != 0;
                        Navigator.pendingRetreat = constants[2] != 0;
                    }
                    Ui.restTask.initialize();
                    Ui.setTask(Ui.restTask);
                    return;
                }
                // At rest hour plus a table offset, same minute and same zone, the two Navigator
                // flags are set the opposite way before switching.
                if (Navigator.getCalendarField(constants[6]) == ScheduleForm.restHour + constants[3] &&
                        Navigator.getCalendarField(constants[7]) == ScheduleForm.restMinute &&
                        Navigator.currentZone() == constants[8]) {
                    Navigator.pendingTrigger = constants[2] != 0;
                    Navigator.pendingRetreat = constants[3] != 0;
                    Ui.restTask.initialize();
                    Ui.setTask(Ui.restTask);
                    return;
                }
                if (ScheduleForm.optionFlagN) {
                    if (Navigator.suspended) {
                        Ui.restTask.initialize();
                        Ui.setTask(Ui.restTask);
                        return;
                    }
                    // This check runs on every tick in the matching minute, so the item can be
                    // sent more than once; the 200 ms sleep follows each send.
                    if (Navigator.getCalendarField(constants[6]) == ScheduleForm.itemUseHour &&
                            Navigator.getCalendarField(constants[7]) == ScheduleForm.itemUseMinute &&
                            Ui.hasItem(constants[9]) &&
                            !Navigator.suspended) {
                        PacketSender.getInstance().sendByteH(Ui.findItem(constants[9]).health);
                        SaveManager.sleep(200L);
                    }
                }
            }
            if (ResourceCache.handle(this)) return;
            Pathing.refresh();
            // After the refresh, a busy pathing state skips the tick and the goal test waits.
            if (Pathing.isBusy()) return;
            int curX = getGoalX();
            int curY = getGoalY();
            // Engaging needs both map and zone equal to the goal, unlike logSelection, which can
            // ignore the zone.
            if (curX == TileMap.mapId && curY == TileMap.zoneId) {
                if (Unit.autoRefill && !ResourceCache.busy && Ui.canRefill() && Ui.pendingCount() <= constants[10] &&
                        !TileMap.isValidPrimary(TileMap.mapId)) {
                    AutomationTask.retreat();
                    return;
                }
                if (Ui.autoTarget && this.getPendingTarget() != null) {
                    Unit.getCurrent().enemyTarget = this.getPendingTarget();
                    this.setPhase(constants[0]);
                    return;
                }
                Monster found;
                // A unit flagged by the alert settings is dropped and treated as not found.
                if ((found = this.findUnit()) != null && AlertSettingsForm.shouldAlert(found)) {
                    found = null;
                }
                int cell = this.computeCell(Unit.areaX, Unit.areaY, Unit.areaRange);
                // Only with no unit and a live search: the index-based lookup goes first, and
                // searchTarget runs only if it finds nothing.
                if (found == null && searching) {
                    Monster other;
                    if ((other = this.findUnitFor(index, cell)) != null) {
                        found = other;
                        this.selectUnit(other);
                    } else {
                        Monster third;
                        if ((third = searchTarget(cell)) != null) {
                            found = third;
                            this.selectUnit(third);
                        }
                    }
                }
                // engage runs even when found is null, and scheduleNext follows every engage.
                this.engage(index, cell, found);
                this.scheduleNext(constants[0]);
                return;
            } else {
                this.travelTo(curX, curY, getGoalOffsetX(), getGoalOffsetY());
                return;
            }
        }
    }

    /**
     * Makes the current map and zone the goal, but unlike resetTo leaves the search state alone.
     */
    void syncPosition() {
        int sentinelCopy = sentinel;
        targetMap = TileMap.mapId;
        targetZone = TileMap.zoneId;
        tileInfo = TileMap.getTile(TileMap.mapId);
        super.targetX = constants[0];
        super.targetY = constants[0];
    }

    private Monster searchTarget(int cell) {
        int sentinelCopy = sentinel;
        if (!searching) return null;
        if (isBlocked()) {
            logAndReset(noPathMessage);
            return null;
        }
        long currentTimeMillis;
        // Measured from logSelection: a search selected at t=0 and still running at t=46000 ms
        // times out.
        if ((currentTimeMillis = System.currentTimeMillis()) - stepStartTime > 45000L) {
            logAndReset(timeoutMessage);
            return null;
        }
        // Anywhere but the start map and zone it returns null with the search still live, so later
        // ticks retry until the timeout.
        if (TileMap.mapId == startX && TileMap.zoneId == startY) {
            if (searchStartTime == 0L) {
                searchStartTime = currentTimeMillis;
                System.out.println(new StringBuilder(waitingMessage).append(TileMap.mapId).append(stepLogCoordinateSeparator).append(TileMap.zoneId).toString());
            }
            Monster found;
            // One lookup only: a miss ends the search at once instead of retrying.
            if ((found = this.findUnitNear(endX, endY, index, cell, constants[4], constants[5])) == null) {
                System.out.println(new StringBuilder(failedMessage).append(TileMap.mapId).append(stepLogCoordinateSeparator).append(TileMap.zoneId).append(stepLogTargetSeparator).append(endX).append(",").append(endY).append(")").toString());
                logAndReset(giveUpMessage);
                return null;
            }
            System.out.println(new StringBuilder(foundMessage).append(TileMap.mapId).append(stepLogCoordinateSeparator).append(TileMap.zoneId).append(foundSuffix).append(found.hp).append("").append(found.typeId).append(foundPositionPrefix).append(found.posX).append(",").append(found.posY).append(")").toString());
            // A hit also resets the plan, so each selection yields at most one unit.
            logAndReset(acceptMessage);
            return found;
        }
        return null;
    }
}
