/*
 * Drives a character, one update call at a time, toward a zone chosen from its combat level. In
 * one zone it walks a fixed chain of three maps, and elsewhere it re-finds a remembered monster on
 * the target map and engages the closest match. Static tables built at class load map level ranges
 * to zone codes and labels, and every numeric setting and message text comes from decoded constant
 * data. The phase and pending-action flags are static and shared by all instances, while the
 * tracking snapshot is kept per instance. rememberTarget records a monster, then announceTracking
 * (from onMove or a blocked update) turns tracking on, and findBestTarget uses that snapshot until
 * it expires or is cleared.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public class Navigator extends AutomationTask
{
    public static boolean suspended;
    /**
     * Each of this flag and the next is acted on only while it is set and the other is clear; the
     * handler that acts then clears its own flag, so one setting fires at most once.
     */
    public static boolean pendingTrigger;
    public static boolean pendingRetreat;
    /**
     * phaseOne to phaseThree mark that the first, second or third map of the chain is finished,
     * and phaseFour to phaseSix mark that pick-up targets were seen on that same map; being
     * static, they survive across instances until initialize or a turn reset clears them.
     */
    private static boolean phaseOne;
    private static boolean phaseTwo;
    private static boolean phaseThree;
    private static boolean phaseFour;
    private static boolean phaseFive;
    private static boolean phaseSix;
    private static int guardCounter;
    private static String labelPrefix;
    private static String offsetLabel;
    private static String matchLogPrefix;
    private static String debugPrefix;
    private static String noMatchLogPrefix;
    private static String noMatchMessage;
    private static String matchFoundMessage;
    private static String resetMessage;
    private static String timeZoneId;
    /**
     * Makes announceTracking run at most once between the resets that update does each time the
     * unit is not blocked.
     */
    private boolean evaluated;
    private static String valueSeparator;
    private static String coordSeparator;
    private static String flagSeparator;
    private static String infoSeparator;
    private static String closingSeparator;
    private static String timeoutMessage;
    private static String stallMessage;
    private static String waitMessage;
    /**
     * Despite the names, savedX and savedY hold the map id and zone id at the moment a target was
     * remembered; announceTracking and findBestTarget both require the current map and zone to
     * equal them.
     */
    private int savedX;
    private int savedY;
    /**
     * Position of the remembered monster; matchLayer and matchFlag hold its typeId and animated
     * flag, and findBestTarget needs candidates to share both.
     */
    private int matchX;
    private int matchY;
    /**
     * Every index read below comes from this array, so the static block must decode it before
     * building any table.
     */
    private static int[] constants;
    private int matchLayer;
    private boolean tracking;
    private boolean matchFlag;
    /**
     * lastMatchTime is set when a target is remembered and must be at most 15 s old to start
     * tracking; startTime starts the 45 s tracking limit; lastActionTime limits the phase messages
     * to one per 30 s.
     */
    private long lastMatchTime;
    private long startTime;
    private long lastActionTime;
    private static String constantSource;

    private static final int[] zoneCodes;
    private static final String[] zoneLabels;
    private static final int[] lowerBounds;
    private static final int[] upperBounds;

    static {
        // Order matters: decodeStrings fills constantSource, which decodeConstants reads next.
        decodeStrings();
        decodeConstants();

        // The four tables are parallel and constants[19] long; entry i means a combat level from
        // lowerBounds[i] to upperBounds[i] inclusive gives zoneCodes[i] and zoneLabels[i].
        int[] lowers = lowerBounds = new int[constants[19]];
        lowers[constants[1]] = constants[20];
        lowers[constants[4]] = constants[21];
        lowers[constants[15]] = constants[22];
        lowers[constants[23]] = constants[24];
        lowers[constants[25]] = constants[26];
        lowers[constants[27]] = constants[28];

        int[] uppers = upperBounds = new int[constants[19]];
        uppers[constants[1]] = constants[29];
        uppers[constants[4]] = constants[30];
        uppers[constants[15]] = constants[31];
        uppers[constants[23]] = constants[32];
        uppers[constants[25]] = constants[33];
        uppers[constants[27]] = constants[34];

        int[] zones = zoneCodes = new int[constants[19]];
        zones[constants[1]] = constants[35];
        zones[constants[4]] = constants[36];
        zones[constants[15]] = constants[37];
        zones[constants[23]] = constants[38];
        zones[constants[25]] = constants[39];
        zones[constants[27]] = constants[3];

        String[] labels = zoneLabels = new String[constants[19]];
        // Text labels shown by toString for each level range.
        labels[constants[1]] = "35";
        labels[constants[4]] = "45";
        labels[constants[15]] = "55";
        labels[constants[23]] = "65";
        labels[constants[25]] = "75";
        labels[constants[27]] = "95";
    }

    /**
     * Starts from the same cleared values that resetState uses for these fields.
     */
    public Navigator() {
        savedX = constants[0];
        savedY = constants[0];
        matchLayer = constants[0];
    }

    /**
     * Re-derives the target map from the current level each time the task starts and clears all
     * six shared phase flags, so the map chain restarts from its first map.
     */
    public void initialize() {
        super.reset();
        targetMap = currentZone();
        super.zoneValid = TileMap.isValidZone(currentZone());
        targetZone = constants[2];
        phaseOne = constants[1] != 0;
        phaseTwo = constants[1] != 0;
        phaseThree = constants[1] != 0;
        phaseFour = constants[1] != 0;
        phaseFive = constants[1] != 0;
        phaseSix = constants[1] != 0;
        // suspended is written only when it is already set, so this can only clear it.
        if (suspended) {
            suspended = constants[1] != 0;
        }
        resetState();
    }

    /**
     * Clears the snapshot and tracking so findBestTarget returns null until a new rememberTarget
     * and announceTracking; lastActionTime is left alone, so the 30 s message interval carries
     * across resets.
     */
    private void resetState() {
        savedX = constants[0];
        savedY = constants[0];
        matchX = constants[1];
        matchY = constants[1];
        matchLayer = constants[0];
        matchFlag = constants[1] != 0;
        lastMatchTime = 0L;
        startTime = 0L;
        tracking = constants[1] != 0;
        evaluated = constants[1] != 0;
    }

    /**
     * Each char is treated as one byte; a char above 0xFF would spill into the neighbouring byte
     * through the OR. Example: chars 0, 0, 1, 44 give (1 << 8) | 44 = 300. Trailing chars beyond a
     * multiple of four are dropped by the integer division.
     */
    private static void decodeConstants() {
        if (guardCounter != guardCounter) {
            guardCounter--;
        }
        // Every four characters of the source form one big-endian int
        String source = constantSource;
        int count = source.length() / 4;
        constants = new int[count];
        for (int idx = 0; idx < count; idx++) {
            constants[idx] = source.charAt(idx * 4) << 24
                    | (source.charAt(idx * 4 + 1) << 16
                    | (source.charAt(idx * 4 + 2) << 8 | source.charAt(idx * 4 + 3)));
        }
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields ""
    private static String decodeString(byte[] bytes) {
        if (guardCounter != guardCounter) {
            guardCounter--;
        }
        int payloadLength = bytes.length - 2;
        byte[] decoded = new byte[payloadLength];
        byte[] key = {};
        for (int j = 0; j < payloadLength; j++) {
            // Each byte is unmasked by position: XOR with j*45 cut to a byte (for j = 3 that is
            // 135), XOR with the key byte at (j+13) & 15, then minus the key byte at j & 15, all
            // mod 256.
            decoded[j] = (byte) (((bytes[j] & 0xFF ^ (j * 45 & 0xFF)
                    ^ key[j * 1 + 13 & 0xF] & 0xFF) & 0xFF) - (key[j * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLength; i++) {
            // A 31-multiplier hash kept to 16 bits; for decoded bytes 65 and 66 it is 65, then
            // 65*31+66 = 2081, compared with the trailing two bytes read high byte first.
            checksum = checksum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((bytes[payloadLength] & 0xFF) << 8 | bytes[payloadLength + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, payloadLength, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Fills every message field and constantSource in turn; array slots not assigned keep Java's
     * default of zero, and a field whose checksum fails becomes an empty string rather than null.
     */
    private static void decodeStrings() {
        if (guardCounter != guardCounter) {
            guardCounter--;
        }

        byte[] timeZoneBytes = new byte[18];
        timeZoneBytes[0] = 112;
        timeZoneBytes[1] = -84;
        timeZoneBytes[2] = -19;
        timeZoneBytes[3] = -52;
        timeZoneBytes[4] = 39;
        timeZoneBytes[5] = -65;
        timeZoneBytes[6] = 117;
        timeZoneBytes[7] = 32;
        timeZoneBytes[8] = 31;
        timeZoneBytes[9] = 122;
        timeZoneBytes[10] = 69;
        timeZoneBytes[11] = 126;
        timeZoneBytes[13] = -20;
        timeZoneBytes[14] = 44;
        timeZoneBytes[15] = -36;
        timeZoneBytes[16] = 21;
        timeZoneBytes[17] = -60;
        timeZoneId = decodeString(timeZoneBytes);

        byte[] coorBytes = new byte[23];
        coorBytes[0] = 86;
        coorBytes[1] = -15;
        coorBytes[2] = -118;
        coorBytes[3] = 24;
        coorBytes[5] = -68;
        coorBytes[6] = 25;
        coorBytes[7] = -42;
        coorBytes[8] = 37;
        coorBytes[9] = -103;
        coorBytes[10] = 73;
        coorBytes[11] = 63;
        coorBytes[12] = 10;
        coorBytes[13] = -76;
        coorBytes[14] = 4;
        coorBytes[15] = -77;
        coorBytes[16] = 65;
        coorBytes[17] = 6;
        coorBytes[18] = -123;
        coorBytes[19] = 13;
        coorBytes[20] = 5;
        coorBytes[21] = -45;
        coorBytes[22] = 30;
        matchLogPrefix = decodeString(coorBytes);

        valueSeparator = decodeString(new byte[]{});
        coordSeparator = decodeString(new byte[]{});
        offsetLabel = decodeString(new byte[]{});
        flagSeparator = decodeString(new byte[]{});
        timeoutMessage = decodeString(new byte[]{});

        byte[] dspBytes = new byte[23];
        dspBytes[0] = 86;
        dspBytes[1] = -15;
        dspBytes[2] = -118;
        dspBytes[3] = 24;
        dspBytes[5] = -68;
        dspBytes[6] = 25;
        dspBytes[7] = -42;
        dspBytes[8] = 37;
        dspBytes[9] = -103;
        dspBytes[10] = 73;
        dspBytes[11] = 63;
        dspBytes[13] = -52;
        dspBytes[14] = 7;
        dspBytes[15] = -95;
        dspBytes[16] = 65;
        dspBytes[17] = 6;
        dspBytes[18] = -123;
        dspBytes[19] = 13;
        dspBytes[20] = 5;
        dspBytes[21] = -58;
        dspBytes[22] = -1;
        noMatchLogPrefix = decodeString(dspBytes);

        noMatchMessage = decodeString(new byte[]{});

        byte[] nphBytes = new byte[22];
        nphBytes[0] = 86;
        nphBytes[1] = -15;
        nphBytes[2] = -118;
        nphBytes[3] = 24;
        nphBytes[5] = -68;
        nphBytes[6] = 25;
        nphBytes[7] = -42;
        nphBytes[8] = 37;
        nphBytes[9] = -103;
        nphBytes[10] = 73;
        nphBytes[11] = 63;
        nphBytes[12] = -3;
        nphBytes[13] = -52;
        nphBytes[14] = 6;
        nphBytes[15] = -108;
        nphBytes[16] = -108;
        nphBytes[17] = 10;
        nphBytes[18] = -106;
        nphBytes[19] = -8;
        nphBytes[20] = 119;
        nphBytes[21] = -76;
        matchFoundMessage = decodeString(nphBytes);

        infoSeparator = decodeString(new byte[]{});
        closingSeparator = decodeString(new byte[]{});

        byte[] kayBytes = new byte[42];
        kayBytes[0] = 86;
        kayBytes[1] = -15;
        kayBytes[2] = -118;
        kayBytes[3] = 24;
        kayBytes[5] = -68;
        kayBytes[6] = 25;
        kayBytes[7] = -42;
        kayBytes[8] = 37;
        kayBytes[9] = -103;
        kayBytes[10] = 73;
        kayBytes[11] = 63;
        kayBytes[12] = -6;
        kayBytes[13] = -49;
        kayBytes[14] = 21;
        kayBytes[15] = -73;
        kayBytes[16] = -65;
        kayBytes[17] = -55;
        kayBytes[18] = -108;
        kayBytes[20] = 33;
        kayBytes[21] = -126;
        kayBytes[22] = -91;
        kayBytes[23] = 15;
        kayBytes[24] = 69;
        kayBytes[25] = -114;
        kayBytes[26] = 29;
        kayBytes[27] = 112;
        kayBytes[28] = -18;
        kayBytes[29] = -80;
        kayBytes[30] = 1;
        kayBytes[31] = 75;
        kayBytes[32] = -3;
        kayBytes[33] = 72;
        kayBytes[34] = 64;
        kayBytes[35] = -72;
        kayBytes[36] = -14;
        kayBytes[37] = -96;
        kayBytes[38] = -44;
        kayBytes[39] = -39;
        kayBytes[40] = -122;
        kayBytes[41] = 99;
        resetMessage = decodeString(kayBytes);

        byte[] colBytes = new byte[27];
        colBytes[0] = 86;
        colBytes[1] = -15;
        colBytes[2] = -118;
        colBytes[3] = 24;
        colBytes[5] = -68;
        colBytes[6] = 25;
        colBytes[7] = -42;
        colBytes[8] = 37;
        colBytes[9] = -103;
        colBytes[10] = 73;
        colBytes[11] = 63;
        colBytes[12] = -6;
        colBytes[13] = -49;
        colBytes[14] = 21;
        colBytes[15] = -73;
        colBytes[16] = -65;
        colBytes[17] = -55;
        colBytes[18] = -108;
        colBytes[20] = 33;
        colBytes[21] = -126;
        colBytes[22] = -91;
        colBytes[23] = 15;
        colBytes[24] = 69;
        colBytes[25] = 54;
        colBytes[26] = -128;
        debugPrefix = decodeString(colBytes);

        stallMessage = decodeString(new byte[]{});
        waitMessage = decodeString(new byte[]{});
        labelPrefix = decodeString(new byte[]{});

        constantSource = decodeString(new byte[]{});
    }

    /**
     * Builds a fresh Calendar in the decoded time zone on every call; TimeZone.getTimeZone falls
     * back to GMT for an unknown ID. Callers read hour and minute in two separate calls, which can
     * straddle a minute boundary.
     */
    public static int getCalendarField(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return calendar.get(field);
    }

    /**
     * Returns the first range containing the level, so when ranges overlap the lower index wins;
     * with no match it returns constants[0], which callers treat as "no zone" only when it is
     * negative.
     */
    private static int currentZoneIndex() {
        int level = Unit.getCurrent().combatLevel;
        for (int index = constants[1]; index < lowerBounds.length; index++) {
            if (level >= lowerBounds[index] && level <= upperBounds[index]) {
                return index;
            }
        }
        return constants[0];
    }

    public static int currentZone() {
        int zoneIndex = currentZoneIndex();
        if (zoneIndex < 0) {
            return constants[0];
        }
        return zoneCodes[zoneIndex];
    }

    public static String currentZoneLabel() {
        int zoneIndex = currentZoneIndex();
        if (zoneIndex < 0) {
            return "";
        }
        return zoneLabels[zoneIndex];
    }

    /**
     * Fires only during one minute: hour equal to restHour + constants[4] and minute equal to
     * constants[4]. updatePhase calls it at most every 30 s, so a continuously running loop still
     * gets a check inside that minute. It sends an exchange with an empty first vector and the
     * current unit in the second, then clears pendingTrigger so it fires once.
     */
    public static void triggerPendingAction() {
        int hour = getCalendarField(constants[7]);
        int minute = getCalendarField(constants[8]);
        if (pendingTrigger && !pendingRetreat
                && hour == ScheduleForm.restHour + constants[4]
                && minute == constants[4]) {
            SyncVector vec = new SyncVector();
            vec.addElement(Unit.getCurrent());
            PacketSender.getInstance().sendItemExchange(new SyncVector(), vec, constants[15]);
            pendingTrigger = constants[1] != 0;
            Ui.flushQueue();
        }
    }

    /**
     * Blocks the calling thread for one second after flushing the UI queue, before resetting the
     * worker.
     */
    public static void handlePendingRetreat() {
        if (pendingRetreat && !pendingTrigger) {
            Ui.flushQueue();
            SaveManager.sleep(1000L);
            WorkerTask.resetWorker();
            pendingRetreat = constants[1] != 0;
        }
    }

    /**
     * Linear scan that stops at the first actor whose frame category equals constants[16].
     */
    public static boolean hasNearbyEntity() {
        for (int index = constants[1]; index < World.actors.size(); index++) {
            if (((Actor) World.actors.elementAt(index)).frame.category == constants[16]) {
                return constants[4] != 0;
            }
        }
        return constants[1] != 0;
    }

    /**
     * Keeps the closest actor that passes three checks: distance, an active code or an
     * animation/id match, and a pending count, category or stackable rule. Only that actor's layer
     * is sent for pick-up; with no match nothing is sent.
     */
    public static void moveToNearestTarget() {
        int best = constants[17];
        Actor nearest = null;
        Unit unit = Unit.getCurrent();
        for (int index = constants[1]; index < World.actors.size(); index++) {
            Actor actor = (Actor) World.actors.elementAt(index);
            int dist = euclideanDistance(unit.posX, unit.posY, actor.posX, actor.posY);
            if ((best == constants[0] || dist < best)
                    && (Ui.hasActiveCode(actor.frame.id)
                    || unit.currentAnim.animIndex == constants[4] && actor.frame.id == constants[18])
                    && (Ui.pendingCount() > constants[15]
                    || actor.frame.category == constants[16]
                    || actor.frame.stackable && Ui.hasActiveCode(actor.frame.id))) {
                nearest = actor;
                best = dist;
            }
        }
        if (nearest != null) {
            PacketSender.getInstance().sendPickUpItem(nearest.layer);
        }
    }

    private void updatePhase() {
        int hour = getCalendarField(constants[7]);
        int minute = getCalendarField(constants[8]);

        // On any chain map with turnCount at zero and some phase set, all phases are cleared and
        // targetMap is reset, so the chain starts over at the first map.
        boolean turnReset = (TileMap.mapId == constants[3]
                || TileMap.mapId == constants[9]
                || TileMap.mapId == constants[10])
                && Unit.turnCount == 0
                && (phaseOne || phaseTwo || phaseThree
                || phaseFour || phaseFive || phaseSix);

        if (turnReset) {
            phaseOne = constants[1] != 0;
            phaseTwo = constants[1] != 0;
            phaseThree = constants[1] != 0;
            phaseFour = constants[1] != 0;
            phaseFive = constants[1] != 0;
            phaseSix = constants[1] != 0;
            targetMap = constants[3];
        }

        // The first three branches follow one pattern: travel to the map if not on it; if targets
        // were seen earlier and none remain, mark the map done and pause 250 ms; if targets exist,
        // mark them seen and pick up the nearest; otherwise dispatch that map's own code.
        // hasNearbyEntity is re-scanned on each test, so the world can change between tests.
        if (!phaseOne && !phaseTwo && !phaseThree) {
            if (TileMap.mapId != constants[3]) {
                travelTo(constants[3], constants[2], constants[0], constants[0]);
                return;
            }
            if (!hasNearbyEntity() && phaseFour) {
                phaseOne = constants[4] != 0;
                SaveManager.sleep(250L);
                return;
            }
            if (phaseFour || hasNearbyEntity()) {
                if (hasNearbyEntity()) {
                    phaseFour = constants[4] != 0;
                    moveToNearestTarget();
                    return;
                }
            } else {
                dispatch(constants[11], constants[0]);
                return;
            }
        } else if (phaseOne && !phaseTwo && !phaseThree) {
            if (TileMap.mapId != constants[9]) {
                travelTo(constants[9], constants[2], constants[0], constants[0]);
                return;
            }
            if (!hasNearbyEntity() && phaseFive) {
                phaseTwo = constants[4] != 0;
                SaveManager.sleep(250L);
                return;
            }
            if (phaseFive || hasNearbyEntity()) {
                if (hasNearbyEntity()) {
                    phaseFive = constants[4] != 0;
                    moveToNearestTarget();
                    return;
                }
            } else {
                dispatch(constants[12], constants[0]);
                return;
            }
        } else if (phaseOne && phaseTwo && !phaseThree) {
            if (TileMap.mapId != constants[10]) {
                travelTo(constants[10], constants[2], constants[0], constants[0]);
                return;
            }
            if (phaseSix && !hasNearbyEntity()) {
                phaseThree = constants[4] != 0;
                SaveManager.sleep(250L);
                return;
            }
            if (!phaseSix && !hasNearbyEntity()) {
                if (hour != ScheduleForm.restHour
                        && (hour != ScheduleForm.restHour + constants[4] || minute >= ScheduleForm.restMinute)) {
                    dispatch(constants[13], constants[0]);
                } else {
                    if (Unit.turnCount < constants[14]) {
                        dispatch(constants[13], constants[0]);
                        return;
                    }
                    if (System.currentTimeMillis() - lastActionTime >= 30000L) {
                        Ui.showMessage(stallMessage);
                        lastActionTime = System.currentTimeMillis();
                        triggerPendingAction();
                        handlePendingRetreat();
                    }
                }
            }
            if (hasNearbyEntity()) {
                phaseSix = constants[4] != 0;
                moveToNearestTarget();
                return;
            }
        } else if (phaseOne && phaseTwo && phaseThree) {
            // Once all three maps are done it returns to the first map if it has left the chain;
            // otherwise it only idles, with a message every 30 s.
            if (TileMap.mapId != constants[3] && TileMap.mapId != constants[9] && TileMap.mapId != constants[10]) {
                travelTo(constants[3], constants[2], constants[0], constants[0]);
                return;
            }
            if (System.currentTimeMillis() - lastActionTime >= 30000L) {
                Ui.showMessage(waitMessage);
                lastActionTime = System.currentTimeMillis();
                triggerPendingAction();
                handlePendingRetreat();
                return;
            }
            return;
        }
    }

    // Integer square root of the squared distance, by Newton iteration
    public static int euclideanDistance(int x1, int y1, int x2, int y2) {
        int distSq = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (distSq <= 0) {
            return constants[1];
        }
        // Starts Newton's iteration from a fraction of distSq and repeats until successive roots
        // differ by no more than constants[4].
        int root = (distSq + constants[4]) / constants[15];
        int prev;
        do {
            prev = root;
            root = root / constants[15] + distSq / (root << constants[4]);
        } while (Math.abs(prev - root) > constants[4]);
        return root;
    }

    /**
     * True only when the level-based zone is not the phase-chain zone; update sends that chain
     * zone to updatePhase and uses tracking only in other zones.
     */
    private boolean isInActiveZone() {
        if (currentZone() != constants[3]) {
            return constants[4] != 0;
        }
        return constants[1] != 0;
    }

    /**
     * Ignored while tracking is on, so the snapshot stays fixed during a hunt. Monsters with no
     * health or either excluded actionState, or on an invalid map, are not recorded.
     */
    void rememberTarget(Monster entry) {
        if (!isInActiveZone() || tracking || entry == null || entry.health <= 0
                || entry.actionState == 0 || entry.actionState == constants[4]
                || !TileMap.isValidZone(TileMap.mapId)) {
            return;
        }
        savedX = TileMap.mapId;
        savedY = TileMap.zoneId;
        matchX = entry.posX;
        matchY = entry.posY;
        matchLayer = entry.typeId;
        matchFlag = entry.animated;
        lastMatchTime = System.currentTimeMillis();
    }

    /**
     * Tries to start tracking only when the unit is blocked and the move leads to a map other than
     * the current one.
     */
    void onMove(int zone, int layer) {
        Unit unit = Unit.getCurrent();
        if (!isInActiveZone() || unit == null || !isBlocked(unit) || zone == TileMap.mapId) {
            return;
        }
        announceTracking();
    }

    /**
     * Sets evaluated before any check, so even a failed attempt blocks retries until update clears
     * it. Tracking starts only if the snapshot is at most 15 s old and was taken on the current
     * map and zone.
     */
    private void announceTracking() {
        if (evaluated) {
            return;
        }
        evaluated = constants[4] != 0;
        long now = System.currentTimeMillis();
        if (!isInActiveZone() || !TileMap.isValidZone(TileMap.mapId) || lastMatchTime <= 0L
                || now - lastMatchTime > 15000L || savedX != TileMap.mapId || savedY != TileMap.zoneId) {
            return;
        }
        tracking = constants[4] != 0;
        startTime = now;
        System.out.println(matchLogPrefix + savedX + valueSeparator + savedY
                + coordSeparator + matchX + "," + matchY
                + offsetLabel + matchLayer
                + flagSeparator + matchFlag);
    }

    /**
     * Prints only while tracking but always calls resetState, which ends tracking and drops the
     * snapshot.
     */
    private void logMessage(String s) {
        if (tracking) {
            System.out.println(debugPrefix + s);
        }
        resetState();
    }

    /**
     * Ends tracking but keeps the snapshot and lastMatchTime, so announceTracking can restart it
     * while the snapshot is still under 15 s old.
     */
    private void stopTracking() {
        if (!tracking) {
            return;
        }
        tracking = constants[1] != 0;
        startTime = 0L;
        System.out.println(resetMessage);
    }

    /**
     * Returns null after 45 s of tracking (also resetting state) or when off the saved map and
     * zone. Otherwise it picks the candidate of the remembered type and animated flag inside a
     * constants[5] by constants[6] box around the saved spot, ranked by the larger axis gap.
     * Example: dx 3, dy 7 gives 7. Ties keep the earlier sprite.
     */
    private Monster findBestTarget() {
        if (!isInActiveZone() || !tracking) {
            return null;
        }
        if (System.currentTimeMillis() - startTime > 45000L) {
            logMessage(timeoutMessage);
            return null;
        }
        if (TileMap.mapId != savedX || TileMap.zoneId != savedY) {
            return null;
        }
        if (World.sprites.size() == 0) {
            return null;
        }
        Monster best = null;
        int bestDist = constants[0];
        for (int index = constants[1]; index < World.sprites.size(); index++) {
            Monster candidate = (Monster) World.sprites.elementAt(index);
            if (candidate == null || candidate.health <= 0 || candidate.actionState == 0
                    || candidate.actionState == constants[4]
                    || candidate.animated != matchFlag
                    || candidate.typeId != matchLayer) {
                continue;
            }
            // Non-animated candidates that the alert settings flag are skipped.
            if (!matchFlag && AlertSettingsForm.shouldAlert(candidate)) {
                continue;
            }
            int dx = Math.abs(candidate.posX - matchX);
            int dy = Math.abs(candidate.posY - matchY);
            if (dx > constants[5] || dy > constants[6]) {
                continue;
            }
            int d = dx > dy ? dx : dy;
            if (best == null || d < bestDist) {
                bestDist = d;
                best = candidate;
            }
        }
        if (best == null) {
            System.out.println(noMatchLogPrefix + TileMap.mapId + valueSeparator + TileMap.zoneId
                    + coordSeparator + matchX + "," + matchY
                    + offsetLabel + matchLayer);
            // No candidate means the snapshot is stale, so tracking is ended and the snapshot is
            // cleared.
            logMessage(noMatchMessage);
            return null;
        }
        System.out.println(matchFoundMessage + TileMap.mapId + valueSeparator + TileMap.zoneId
                + infoSeparator + best.hp + "" + best.typeId
                + closingSeparator + best.posX + "," + best.posY + ")");
        return best;
    }

    @Override
    protected void update() {
        if (guardCounter != guardCounter) {
            guardCounter--;
        }
        // While blocked it only tries to start tracking and finishes this step; otherwise
        // evaluated is cleared so the next blocked step may try again.
        if (isBlocked(Unit.getCurrent())) {
            announceTracking();
            finish(constants[1] != 0);
            return;
        }

        evaluated = constants[1] != 0;

        if (World.queuedPackets.size() > constants[4]) {
            PacketSender.getInstance().sendRequestV();
        }
        // The phase-chain zone bypasses tracking entirely and runs the map chain instead.
        if (currentZone() == constants[3]) {
            updatePhase();
            return;
        }
        if (TileMap.mapId == targetMap) {
            int resolved = encodeFlags(Unit.firstModeFlag, Unit.secondModeFlag, Unit.thirdModeFlag);
            Monster found = findBestTarget();
            if (found != null) {
                // If the task clock moved forward during engage, tracking is stopped; either way
                // this step ends here.
                long before = currentTime();
                engage(constants[0], resolved, found);
                if (currentTime() > before) {
                    stopTracking();
                    return;
                }
                return;
            }
            dispatch(constants[0], resolved);
            return;
        }
        // Off the target map, it travels there using the stored target zone.
        travelTo(targetMap, targetZone, constants[0], constants[0]);
    }

    @Override
    public String toString() {
        return new StringBuilder(labelPrefix).append(currentZoneLabel()).toString();
    }
}
