/*
 * Runs two timed automation loops that share static state: a primary run begun by start and
 * advanced by repeated tick calls, and a secondary run begun by startSecondary and advanced by
 * tickSecondary. Each run first waits until the current map passes isSafeToProceed, calling
 * AutomationTask.advance every six seconds up to a retry limit, and only then does its work. The
 * primary loop walks to a unit, counts hits through tryAction and consumeHit, and sends a slot
 * packet at most once a second. The secondary loop sends one item-use request through useSlot. The
 * static initializer decodes the message text and the int table before any method here can run,
 * and onMessage matches later text against the last slot use.
 */
package unnamed;

public final class TaskRunner {
    /**
     * Set at the end of initStrings and read only by decodeTable, so the table text must exist
     * before the constants are built.
     */
    private static String encodedTable;

    /**
     * Task the primary run is bound to; tick ends the run as soon as Ui.currentTask is a different
     * task.
     */
    static AutomationTask target;
    /**
     * Zero means idle, constants[3] means waiting for a usable map and constants[4] means running;
     * secondaryState uses the same codes.
     */
    private static int state;
    private static int hitCount;
    /**
     * Origin of the primary run's 30-second timeout; start sets it, and tick sets it again on
     * leaving the waiting state.
     */
    private static long startTime;
    private static int secondaryCount;
    private static long secondaryLastTime;
    static AutomationTask secondaryTarget;
    private static int secondaryState;
    private static long lastHitTime;
    private static long lastTickTime;
    private static String targetLabel;
    private static long lastRetryTime;
    private static long lastUseTime;
    private static int retryCount;
    // Opaque value; the self-comparisons on it never differ.
    private static int junk;

    /**
     * Table unpacked from encodedTable. Its entries serve as state codes, ids, the distance limit
     * and the retry limit, so every method depends on it being filled first.
     */
    private static int[] constants;
    private static String msgCountLimit;

    /**
     * Once set, tryAction returns constants[3] at once without looking at the world again; only
     * reset clears it.
     */
    private static boolean hasPending;

    static int getHitCount() {
        return hitCount;
    }

    /**
     * Returns constants[0] to mean "keep waiting", constants[4] when the hit limit i is reached,
     * and constants[3] when bodies turn up on the unit. Each call does at most one step: move
     * closer, take a hit, or check timing.
     */
    static int tryAction(Unit unit, long nowMs, String label, long delayMs, int i) {
        if (hasPending) return constants[3];
        Unit found = World.findUnit(constants[8]);
        if (found == null) return constants[0];
        // Both axes must be within constants[9] of the found unit, so this is a square range check
        // rather than a round one.
        boolean near = Math.abs(found.posX - unit.posX) <= constants[9]
                && Math.abs(found.posY - unit.posY) <= constants[9];
        if (!near) {
            Unit.moveTo(found.posX, found.posY);
            return constants[0];
        }
        // On the very first hit there is no delay to wait out, so the hit is taken as soon as the
        // unit is in range.
        if (lastHitTime == 0) {
            consumeHit(unit, nowMs, label);
            return constants[0];
        }
        // consumeHit clears unit.bodies, so a non-null value here means it was filled again after
        // the last hit.
        if (unit.bodies != null) {
            hasPending = constants[3] != 0;
            onClear.onReset();
            LogWriter.logAlert(label + msgItemLen
                    + unit.bodies.length + msgCountSuffix + Ui.itemCount());
            return constants[3];
        }
        // Example with the 7000 ms delay from the short overload: last hit at 10000, now 15000
        // gives 5000, so it waits; at 17000 the gap is exactly 7000 and the call goes on.
        if (nowMs - lastHitTime < delayMs) return constants[0];
        // The limit is checked after the delay has passed, so the final hit still gets its full
        // wait before the run reports it is full.
        if (hitCount >= i) {
            LogWriter.logAlert(label + msgFull
                    + hitCount + msgCountLimit);
            return constants[4];
        }
        onClear.onReset();
        consumeHit(unit, nowMs, label);
        return constants[0];
    }

    /**
     * Does nothing when idle. Otherwise it handles one phase per call: waiting for the map, then
     * the primary work. Every early return leaves the state unchanged for the next call.
     */
    static void tick(long nowMs) {
        if (state == 0) return;
        if (Ui.currentTask != target) {
            stop(msgWrongTarget);
            return;
        }
        Unit unit = Unit.getCurrent();
        // While the unit is blocked, the alert and the cancel happen at most once every 2000 ms,
        // and every call returns early.
        if (AutomationTask.isBlocked(unit)) {
            if (nowMs - lastTickTime >= 2000) {
                lastTickTime = nowMs;
                LogWriter.logAlert(msgWaiting);
                AutomationTask.cancel();
            }
            return;
        }
        // The later code indexes unit.slots, so the tick is skipped until the unit has slots and
        // the bot is in the world.
        if (!GameBot.isInWorld() || unit.slots == null) return;

        // Waiting phase: each retry is spaced 6000 ms apart. After constants[5] failed attempts
        // the run is aborted instead of advancing again.
        if (state == constants[3]) {
            if (!isSafeToProceed()) {
                if (nowMs - lastRetryTime < 6000) return;
                if (retryCount >= constants[5]) {
                    abort(msgGiveUp
                            + retryCount + msgLimit); return;
                }
                retryCount += constants[3];
                lastRetryTime = nowMs;
                LogWriter.logAlert(msgAttempt
                        + retryCount + msgStatusSep + TileMap.mapId + msgSep3
                        + TileMap.zoneId);
                AutomationTask.advance();
                return;
            }
            state = constants[4];
            startTime = nowMs;
            LogWriter.logAlert(msgStart + TileMap.mapId + msgSuffix);
            return;
        }

        // The run needs the slot for constants[10] for its whole length; once it is gone the run
        // aborts.
        if (Ui.findSlotIndex(constants[10]) < 0) {
            abort(msgNoPlayer); return;
        }

        // Measured from startTime, which restarts when the run leaves the waiting state, so
        // waiting time does not count toward the 30 seconds.
        if (nowMs - startTime > 30000) { abort(msgTimeout); return; }

        // Goes through the short overload, so it uses the 7000 ms hit delay and the constants[5]
        // hit limit.
        int tryResult = tryAction(unit, nowMs, actionLabel);
        if (tryResult == constants[4]) {
            abort(msgTooFar); return;
        }
        // A zero result means tryAction is still moving or waiting; only a non-zero, non-limit
        // result goes on to use supplies.
        if (tryResult == 0) return;
        if (Ui.itemCount() <= 0) {
            abort(msgNoSupplies); return;
        }

        // Limits slot packets to one per 1000 ms, even though the tick itself may run more often.
        if (nowMs - lastUseTime < 1000) return;
        lastUseTime = nowMs;
        // Looked up again rather than reused from the earlier check, so the index reflects the
        // slots as they are now.
        int slotIndex = Ui.findSlotIndex(constants[10]);
        PacketSender.getInstance().sendByteG(unit.slots[slotIndex].health);
        LogWriter.logAlert(msgUsePrefix + slotIndex + msgPicked + Ui.itemCount());
    }

    public static boolean isActive() {
        // Reports the constants[3] test while any run state is set, and the constants[0] test when
        // idle.
        return state != 0 ? constants[3] != 0 : constants[0] != 0;
    }

    public static boolean isSecondaryActive() {
        return secondaryState != 0 ? constants[3] != 0 : constants[0] != 0;
    }

    /**
     * Refuses to start without the constants[10] slot. Otherwise it clears the retry and timing
     * fields and the hit counters, then enters running or waiting depending on the current map.
     */
    static void start(AutomationTask task, long nowMs, String label) {
        if (Ui.findSlotIndex(constants[10]) < 0) {
            LogWriter.logAlert(msgNoTarget
                    + label + ")");
            return;
        }
        target = task;
        targetLabel = label;
        retryCount = constants[0];
        lastRetryTime = 0L;
        lastUseTime = 0L;
        lastTickTime = 0L;
        startTime = nowMs;
        // Must run before the state is set, so a new run does not inherit the previous hit count
        // or pending flag.
        reset();
        state = isSafeToProceed() ? constants[4] : constants[3];
        LogWriter.logAlert(msgBegin + label
                + msgMid + TileMap.mapId + (state == constants[4] ? msgStarted : msgOff));
    }

    /**
     * Gives constants[0] when there is no current unit or it has no slots. Otherwise it hands the
     * configured maximum, the current limit, the item flag and the pending count to clampAmount.
     */
    private static int countAvailable() {
        Unit current = Unit.getCurrent();
        if (current == null || current.slots == null) return constants[0];
        return clampAmount(Settings.maxCount, Ui.getLimit(constants[1]), Ui.hasItem(constants[2]), Ui.pendingCount());
    }

    /**
     * Unlike stop, this always logs and clears both state and target, even when the run is already
     * idle.
     */
    private static void abort(String reason) {
        LogWriter.logAlert(msgFailed
                + reason + " (" + targetLabel + msgEnd + TileMap.mapId);
        state = constants[0];
        target = null;
    }

    /**
     * Counts a hit, stamps lastHitTime for the delay check in tryAction, and clears unit.bodies so
     * that a new non-null value can be told apart afterwards.
     */
    private static void consumeHit(Unit unit, long nowMs, String label) {
        hitCount += constants[3];
        lastHitTime = nowMs;
        unit.bodies = null;
        World.setCell(constants[8], constants[0], constants[0]);
        LogWriter.logAlert(label + msgAdded
                + hitCount + msgCountEnd);
    }

    /**
     * Starts only when countAvailable gives a positive amount. When it does not, the secondary
     * state is cleared, and an explanation is logged only if a maximum is configured.
     */
    static void startSecondary(AutomationTask task, long nowMs) {
        int desired = countAvailable();
        if (desired <= 0) {
            secondaryState = constants[0];
            if (Settings.maxCount > 0) {
                LogWriter.logAlert(msgNoTargets
                        + Settings.maxCount + msgOf + Ui.getLimit(constants[1]) + msgSecEnd + Ui.hasItem(constants[2]));
            }
            return;
        }
        secondaryTarget = task;
        secondaryCount = constants[0];
        secondaryLastTime = 0L;
        secondaryState = isSafeToProceed() ? constants[4] : constants[3];
        LogWriter.logAlert(msgBeginSecondary + desired
                + msgCountWord + Settings.maxCount + msgOf + Ui.getLimit(constants[1]) + msgMid + TileMap.mapId
                + (secondaryState == constants[4] ? msgOk : msgOff));
    }

    /**
     * Returns the constants[3] test while the secondary run still has work pending, and the
     * constants[0] test once it has finished or stopped. A running state does its single item use
     * and then ends itself.
     */
    static boolean tickSecondary(long nowMs) {
        if (secondaryState == 0) return constants[0] != 0;
        if (Ui.currentTask != secondaryTarget) {
            abortSecondary(msgWrongTarget);
            return constants[0] != 0;
        }
        // A blocked unit only delays this run; unlike tick, it does not cancel the task.
        if (AutomationTask.isBlocked(Unit.getCurrent())) return constants[3] != 0;

        if (secondaryState == constants[3]) {
            if (isSafeToProceed()) {
                secondaryState = constants[4];
                LogWriter.logAlert(msgResume
                        + TileMap.mapId + msgCancelSuffix);
                return constants[3] != 0;
            }
            if (nowMs - secondaryLastTime < 6000) return constants[3] != 0;
            if (secondaryCount >= constants[5]) {
                LogWriter.logAlert(msgRetryGive
                        + secondaryCount + msgRetryLimit);
                abortSecondary(msgStop);
                return constants[0] != 0;
            }
            secondaryCount += constants[3];
            secondaryLastTime = nowMs;
            LogWriter.logAlert(msgPause + secondaryCount
                    + msgStatusSep + TileMap.mapId);
            AutomationTask.advance();
            return constants[3] != 0;
        }

        // The amount is computed again here because items may have changed while the run was
        // waiting.
        int desired = countAvailable();
        if (desired > 0) useSlot(constants[1], constants[6], constants[0], constants[7], nowMs, desired);
        else LogWriter.logAlert(msgStopNoPath);
        LogWriter.logAlert(msgDone);
        secondaryState = constants[0];
        secondaryTarget = null;
        return constants[0] != 0;
    }

    /**
     * constants[11] selects slotsA and constants[7] selects slotsB; any other value falls back to
     * slotsC.
     */
    private static InventoryItem[] getSlots(int target) {
        if (target == constants[11]) return World.slotsA;
        if (target == constants[7]) return World.slotsB;
        return World.slotsC;
    }

    /**
     * Sends at most one use packet. It clears the chosen slot array, asks for it with setCell,
     * waits for it to be filled again, and then finds the entry whose template id equals npcId.
     */
    private static void useSlot(int npcId, int serverId, int posX, int target, long nowMs, int stock) {
        if (World.findUnit(serverId) == null) {
            LogWriter.logAlert(msgNoSlot
                    + serverId + msgStatusSep + TileMap.mapId + msgSlotTag + npcId + msgSlotEnd);
            return;
        }
        // The array is cleared first so that a non-null value in the loop below can only come from
        // the new request, not from stale data.
        if (target == constants[11]) World.slotsA = null;
        else if (target == constants[7]) World.slotsB = null;
        else World.slotsC = null;
        World.setCell(serverId, posX, constants[0]);
        // Polls every 100 ms for at most about 2000 ms. This blocks the calling thread the whole
        // time.
        long waitStart = System.currentTimeMillis();
        while (getSlots(target) == null && System.currentTimeMillis() - waitStart < 2000) {
            SaveManager.sleep(100);
        }
        InventoryItem[] slots = getSlots(target);
        if (slots == null) {
            LogWriter.logAlert(msgSlotFail
                    + serverId + msgSeparator + posX + msgSlotKind + target + msgSlotEnd2 + npcId);
            World.getInstance().refresh();
            return;
        }
        // Only the first matching entry is used. The scan skips null entries and entries without a
        // template.
        for (int i = constants[0]; i < slots.length; i++) {
            InventoryItem slot = slots[i];
            if (slot != null && slot.template != null && slot.template.id == npcId) {
                PacketSender.getInstance().sendByteShortOpt(slot.kind, slot.health, stock);
                // Together with lastSlotId, this lets onMessage link text that arrives within 3000
                // ms to this use.
                lastUseTimeMs = System.currentTimeMillis();
                lastSlotId = npcId;
                LogWriter.logAlert(msgSlotBegin
                        + npcId + "" + stock + msgItemSep + serverId + msgSeparator + posX + msgSlotSep + target + msgSlotId
                        + slot.kind + msgRowSep + slot.health + msgClose);
                SaveManager.sleep(500);
                World.getInstance().refresh();
                return;
            }
        }
        LogWriter.logAlert(msgSlotFail
                + serverId + msgSeparator + posX + msgSlotSep + target + msgSlotRetry + npcId + " (" + slots.length + msgSlotCount);
        World.getInstance().refresh();
    }

    /**
     * Default limits for tick: a 7000 ms gap between hits and at most constants[5] hits.
     */
    static int tryAction(Unit unit, long nowMs, String label) {
        return tryAction(unit, nowMs, label, 7000, constants[5]);
    }

    /**
     * Logs only when a secondary run was active, but always leaves the secondary state idle with
     * no target.
     */
    static void abortSecondary(String reason) {
        if (secondaryState != 0) LogWriter.logAlert(msgStopPrefix
                + reason + msgSep2 + secondaryState);
        secondaryState = constants[0];
        secondaryTarget = null;
    }

    interface Callback {
        void onReset();
   }

    /**
     * Called by tryAction before a hit and when bodies appear; it only refreshes the World
     * instance.
     */
    private static Callback onClear = new Callback() {
        @Override
        public void onReset() {
            int keepClearUnused = 0;
            World.getInstance().refresh();
        }
    };

    /**
     * Id of the last slot used by useSlot. It is seeded from constants[12] at class setup, and
     * onMessage ignores all text while it is negative.
     */
    private static int lastSlotId;
    /**
     * Zero means no use is awaiting a reply; onMessage resets it to zero after its first match.
     */
    private static long lastUseTimeMs;
    private static String msgUsePrefix;
    private static String msgPicked;
    private static String msgNoSlot;
    private static String msgSlotTag;
    private static String msgSlotEnd;
    private static String msgSlotFail;
    private static String msgSeparator;
    private static String msgSlotKind;
    private static String msgSlotEnd2;
    private static String msgSlotBegin;
    private static String msgItemSep;
    private static String msgSlotSep;
    private static String msgSlotId;
    private static String msgRowSep;
    private static String msgClose;
    private static String msgSlotRetry;
    private static String msgSlotCount;
    private static String msgFilter;
    private static String msgFound;
    private static String msgNoTargets;
    private static String msgOf;
    private static String msgSecEnd;
    private static String msgBeginSecondary;
    private static String msgCountWord;
    private static String msgMid;
    private static String msgOk;
    private static String msgOff;
    private static String msgStopPrefix;
    private static String msgSep2;
    private static String msgWrongTarget;
    private static String msgResume;
    private static String msgCancelSuffix;
    private static String msgRetryGive;
    private static String msgRetryLimit;
    private static String msgStop;
    private static String msgPause;
    private static String msgStatusSep;
    private static String msgStopNoPath;
    private static String msgDone;
    private static String msgAdded;
    private static String msgCountEnd;
    private static String msgItemLen;
    private static String msgCountSuffix;
    private static String msgFull;
    private static String msgNoTarget;
    private static String msgBegin;
    private static String msgStarted;
    private static String msgCheck;
    private static String msgTail;
    private static String msgFailed;
    private static String msgEnd;
    private static String msgWaiting;
    private static String msgStart;
    private static String msgSuffix;
    private static String msgGiveUp;
    private static String msgLimit;
    private static String msgAttempt;
    private static String msgSep3;
    private static String msgNoPlayer;
    private static String msgTimeout;
    private static String actionLabel;
    private static String msgTooFar;
    private static String msgNoSupplies;

    static {
        // The order matters: initStrings fills encodedTable, decodeTable builds constants from it,
        // and only then can the constants[...] reads below run.
        initStrings();
        decodeTable();
        lastSlotId = constants[12];
        secondaryState = constants[0];
        state = constants[0];
        targetLabel = "";
    }

    /**
     * The body is empty, so calls have no effect.
     */
    static void clearLog(String s) {
    }

    /**
     * Example: target 10 and limit 4 leave room 6, so a maxSlots of 3 gives 3 and a maxSlots of 8
     * gives 6. A target of 3 with limit 5 gives constants[0], as does a set sameKind flag.
     */
    static int clampAmount(int target, int limit, boolean sameKind, int maxSlots) {
        if (target <= 0 || sameKind) return constants[0];
        int room = target - limit;
        if (room <= 0) return constants[0];
        return room < maxSlots ? room : maxSlots;
    }

    /**
     * The map passes if either TileMap check accepts the current mapId.
     */
    private static boolean isSafeToProceed() {
        if (TileMap.isValidPrimary(TileMap.mapId) || TileMap.isValidSecondary(TileMap.mapId)) return constants[3] != 0;
        return constants[0] != 0;
    }

    /**
     * Logs only if a run was active, then always clears the state and the target.
     */
    static void stop(String reason) {
        if (state != 0) LogWriter.logAlert(msgCheck
                + reason + msgSep2 + state + msgTail);
        state = constants[0];
        target = null;
    }

    /**
     * Clears only the hit tracking. Retry and timing fields are reset separately by start.
     */
    static void reset() {
        hitCount = constants[0];
        lastHitTime = 0L;
        hasPending = constants[0] != 0;
    }

    /**
     * Fills every message field and, last of all, encodedTable, which decodeTable depends on.
     */
    private static void initStrings() {
        if (junk != junk) return;
        // Each entry holds encoded bytes followed by a two-byte checksum.
        msgNoTargets = decodeString(new byte[]{});
        msgOf = decodeString(new byte[]{23, 40, -16, 0, -4, -11, -2, 61, 101, 113, 71});
        msgSecEnd = decodeString(new byte[]{});
        msgBeginSecondary = decodeString(new byte[]{});
        msgCountWord = decodeString(new byte[]{});
        msgMid = decodeString(new byte[]{});
        msgOk = decodeString(new byte[]{});
        msgOff = decodeString(new byte[]{});
        msgStopPrefix = decodeString(new byte[]{});
        msgSep2 = decodeString(new byte[]{});
        msgWrongTarget = decodeString(new byte[]{});
        msgResume = decodeString(new byte[]{});
        msgCancelSuffix = decodeString(new byte[]{});
        msgRetryGive = decodeString(new byte[]{});
        msgRetryLimit = decodeString(new byte[]{23, 32, -16, 0, 73, -11, -31, 61, -112, -41, 115, -4, 20, 83});
        msgStop = decodeString(new byte[]{});
        msgPause = decodeString(new byte[]{});
        msgStatusSep = decodeString(new byte[]{});
        msgStopNoPath = decodeString(new byte[]{});
        msgDone = decodeString(new byte[]{});
        msgAdded = decodeString(new byte[]{});
        msgCountEnd = decodeString(new byte[]{});
        msgItemLen = decodeString(new byte[]{});
        msgCountSuffix = decodeString(new byte[]{});
        msgFull = decodeString(new byte[]{});
        msgCountLimit = decodeString(new byte[]{23, 32, -16, 0, 61, -85, -32, 62, -112, -55, 100, -58, 68, -69, -28, 107, 0, 84, -51, 43, 13, -127, -88, 103, -3, -36, 97});
        msgNoTarget = decodeString(new byte[]{});
        msgBegin = decodeString(new byte[]{});
        msgStarted = decodeString(new byte[]{});
        msgCheck = decodeString(new byte[]{});
        msgTail = decodeString(new byte[]{});
        msgFailed = decodeString(new byte[]{});
        msgEnd = decodeString(new byte[]{});
        msgWaiting = decodeString(new byte[]{});
        msgStart = decodeString(new byte[]{});
        msgSuffix = decodeString(new byte[]{});
        msgGiveUp = decodeString(new byte[]{});
        msgLimit = decodeString(new byte[]{23, 32, -16, 0, 73, -11, -30, 51, -83, -110, 51, 46, 24, -8, -120, 116, 0, 18, -50, -122, 49, -106, -88, -21, 40});
        msgAttempt = decodeString(new byte[]{});
        msgSep3 = decodeString(new byte[]{});
        msgNoPlayer = decodeString(new byte[]{});
        msgTimeout = decodeString(new byte[]{});
        actionLabel = decodeString(new byte[]{});
        msgTooFar = decodeString(new byte[]{-52, 28, -10, 0, -4, -11, -9, 11, -87, -110, 96, -16, 75, -121, -28, 116, 26, 45, -57, 57, 121, -59, -78, 99, -3, -62, 99, 94, 104, -120, -8, 4, 112, 66, -98, -42, 97, -58, -104, 108, -2});
        msgNoSupplies = decodeString(new byte[]{-59, 27, -10, 0, -4, -11, -25, 11, -71, -106, 92, -2, 69, -115, -28, -67, -40, 102, -127, 42, 63, -128, -83, 101, -64, -98, 35, -76, -39, 96});
        msgUsePrefix = decodeString(new byte[]{});
        msgPicked = decodeString(new byte[]{});
        msgNoSlot = decodeString(new byte[]{});
        msgSlotTag = decodeString(new byte[]{});
        msgSlotEnd = decodeString(new byte[]{});
        msgSlotFail = decodeString(new byte[]{});
        msgSeparator = decodeString(new byte[]{23, 35, -4, 0, 2, -11, -86, -127});
        msgSlotKind = decodeString(new byte[]{});
        msgSlotEnd2 = decodeString(new byte[]{});
        msgSlotBegin = decodeString(new byte[]{});
        msgItemSep = decodeString(new byte[]{});
        msgSlotSep = decodeString(new byte[]{});
        msgSlotId = decodeString(new byte[]{});
        msgRowSep = decodeString(new byte[]{});
        msgClose = decodeString(new byte[]{});
        msgSlotRetry = decodeString(new byte[]{});
        msgSlotCount = decodeString(new byte[]{23, 35, -10, 0, 54, -15, -93, 10, -45, -110, 111, -16, 77, -100, -101});
        msgFilter = decodeString(new byte[]{});
        msgFound = decodeString(new byte[]{});
        // Assigned last because decodeTable reads it right after this method returns.
        encodedTable = decodeString(new byte[]{-9, -124, -111, -106, 93, 21, -125, 73, 112, 114, 60, 0, 46, -40, -124, 73, 39, -76, -95, -92, 109, 37, -45, 57, 32, 34, 108, 111, 94, -88, -12, 1, 87, -28, -15, -53, 61, 117, -29, -26, 16, 18, 94, -105, -114, 120, 36, -46, 68, 93, -62, -63, 8, -16, -18, 93, 96, 104});
    }

    // Returns an empty string when the trailing checksum does not match.
    private static String decodeString(byte[] s) {
        if (junk != junk) return "";
        // The last two input bytes are the checksum, so only the bytes before them are decoded.
        int len = s.length - 2;
        byte[] raw = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with a mask derived from its position, has one key byte
            // subtracted, and is XORed with a second key byte, all kept within 0 to 255.
            raw[i] = (byte) (((((s[i] & 0xFF) ^ ((i * 125) & 0xFF)) - (key[(i * 5 + 7) & 0xF] & 0xFF) & 0xFF) ^ (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        // A 31-multiplier rolling hash over the decoded bytes, cut to 16 bits after each step.
        for (int i = 0; i < len; i++) hash = (hash * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        // The checksum is stored big-endian: the first of the two bytes is the high half.
        int expected = ((s[len] & 0xFF) << 8) | (s[len + 1] & 0xFF);
        if (hash != expected) return "";
        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    // Packs every four chars of the decoded table into one int.
    private static void decodeTable() {
        if (junk != junk) return;
        String raw = encodedTable;
        // Integer division drops any remainder, so for example a 10-char table gives 2 ints and
        // its last 2 chars are ignored.
        constants = new int[raw.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            // Packs four chars big-endian: the first char goes into the top byte and the fourth
            // into the lowest.
            constants[i] = (raw.charAt(i * 4) << 24) | (raw.charAt(i * 4 + 1) << 16) | (raw.charAt(i * 4 + 2) << 8) | raw.charAt(i * 4 + 3);
        }
    }

    /**
     * Logs a message only when a slot use happened within the last 3000 ms and the text contains
     * msgFilter. Only the first such match per use is logged.
     */
    public static void onMessage(String text) {
        if (text == null) return;
        if (lastSlotId < 0) return;
        if (lastUseTimeMs == 0) return;
        if (System.currentTimeMillis() - lastUseTimeMs > 3000) return;
        if (text.indexOf(msgFilter) < 0) return;
        LogWriter.logAlert(msgFound + lastSlotId + ": " + text);
        // Clearing the time ends the matching window, so later messages for the same use are
        // ignored.
        lastUseTimeMs = 0;
    }

    public static boolean isEnabled() {
        return constants[0] != 0;
    }
}
