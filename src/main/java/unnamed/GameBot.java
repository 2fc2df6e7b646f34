package unnamed;

import java.util.Vector;

import nso.GameMidlet;

public final class GameBot {
    private static Vector targets;
    private static CellKey lastTarget;
    private static CellKey currentTarget;
    private static PathFollower currentUnit;
    public static boolean debugEnabled;
    private static boolean stopped;
    private static int zoneX;
    private static int zoneY;
    private static long lastThrottleTime;
    private static boolean savedValid;
    private static int savedX;
    private static int savedY;
    private static int savedWidth;
    private static int savedHeight;
    private static boolean savedFlagValue;
    private static int savedLevel;
    private static String pendingMessage;
    private static boolean pendingUse;
    private static long lastLogTime;
    private static volatile long lastActivity;
    private static long lastRetryTime;
    private static int expectedMapId;
    private static boolean blocked;
    private static boolean retreatStarted;
    private static long holdStartTime;
    private static int retryCount;
    private static int holdCount;
    private static boolean fastMode;
    private static boolean pendingCheck;
    private static boolean pathStarted;
    private static boolean inZone;
    private static boolean retreating;
    private static int state;
    private static long stateStartTime;
    private static long retreatTime;
    private static long lastActionTime;
    private static String sessionKey;
    private static Object lock;

    private static int[] constants;
    private static String encodedConstants;

    private static String summaryText;
    private static String savePrefix;
    private static String tileSep;
    private static String saveIndexSep;
    private static String restorePrefix;
    private static String restoreSep1;
    private static String restoreSep2;
    private static String commandKeyword;
    private static String parseErrorPrefix;
    private static String notLoadedPrefix;
    private static String notAllowedPrefix;
    private static String mismatchPrefix;
    private static String mismatchSepA;
    private static String sepBetween;
    private static String rangePrefix;
    private static String updatePrefix;
    private static String labelSep;
    private static String preloadedLabel;
    private static String addedLabel;
    private static String targetPrefix;
    private static String targetSepB;
    private static String sizeLabel;
    private static String sessionChangedPrefix;
    private static String targetSep;
    private static String sessionCountSep;
    private static String sessionCountSuffix;
    private static String sessionChangedReason;
    private static String focusChangedReason;
    private static String notConnectedReason;
    private static String resetLogPrefix;
    private static String fastSuffix;
    private static String missingTargetReason;
    private static String stopReason;
    private static String stopAllLog;
    private static String clearCurrentPrefix;
    private static String resetSep;
    private static String kindSep;
    private static String stateSep;
    private static String busyPrefix;
    private static String taskActiveLabel;
    private static String taskIdleLabel;
    private static String bestTargetPrefix;
    private static String stateChangedPrefix;
    private static String stateFlagSep;
    private static String targetGoneReason;
    private static String unknownStateReason;
    private static String startTargetPrefix;
    private static String moveCommandPrefix;
    private static String moveLogPrefix;
    private static String removedPrefix;
    private static String arrivePrefix;
    private static String blockedMapPrefix;
    private static String blockedMapSuffix;
    private static String changeMapPrefix;
    private static String stopTaskPrefix;
    private static String stopTaskSuffix;
    private static String waitTaskPrefix;
    private static String changeSubPrefix;
    private static String sendLogPrefix;
    private static String sendSep;
    private static String sendAgeSep;
    private static String enterPausePrefix;
    private static String coordSep;
    private static String notPathingReason;
    private static String approachPrefix;
    private static String approachSep;
    private static String zoneSep;
    private static String fastHoldReason;
    private static String lostPrefix;
    private static String mapSep;
    private static String lostSuffix;
    private static String lostReason;
    private static String zoneEnterPrefix;
    private static String zoneThreshSep;
    private static String startHoldPrefix;
    private static String holdSep;
    private static String flagSep;
    private static String pathBlockedReason;
    private static String unitMissingPrefix;
    private static String unitMissingSuffix;
    private static String pathBlockedMsg;
    private static String blockedPosPrefix;
    private static String retreatLostPrefix;
    private static String timeoutReason;
    private static String retreatTimeoutPrefix;
    private static String retrySep;
    private static String retreatDonePrefix;
    private static String retreatDoneSep;
    private static String reportPrefix;
    private static String messagePrefix;
    private static String noSlotPrefix;
    private static String noItemPrefix;
    private static String useItemPrefix;
    private static String restartReason;
    private static String pathStatePrefix;
    private static String holdStatePrefix;
    private static String blockedMsg;
    private static String notAtTargetMsg;
    private static String expPrefix;
    private static String lootPrefix;
    private static String zonePrefix;
    private static String zoneSuffix;
    private static String stalledPrefix;
    private static String waitingPrefix;
    private static String retreatReason;
    private static String timeoutPrefix;
    private static String timeoutSep;
    private static String countSep;
    private static String timeoutSuffix;
    private static String fallbackReason;
    private static String unknownStatePrefix;
    private static String holdPrefix;
    private static String holdCountSep;
    private static String holdTargetSep;
    private static String retreatPrefix;
    private static String retreatSep;
    private static String zoneLogSep;

    static {
        initStrings();
        initConstants();
        targets = new Vector();
        state = constants[1];
        expectedMapId = constants[10];
        lock = new Object();
        new Vector();
    }

    private static void clearCurrent(String reason) {
        if (currentTarget == null) {
            state = constants[1];
            return;
        }
        LogWriter.logAlert(new StringBuilder(clearCurrentPrefix).append(reason).append(resetSep).append(currentTarget.describe()).append(kindSep).append(state).append(stateSep).append(retryCount).toString());
        if (currentUnit != null) {
            if (savedValid) {
                restoreState(currentUnit);
            } else {
                currentUnit.syncPosition();
            }
        }
        savedValid = constants[1] != 0;
        if (Settings.sendPositions) {
            Ui.resetInput();
        }
        currentTarget = null;
        currentUnit = null;
        state = constants[1];
        resetFlags();
    }

    private static void enterPause(String reason, long time) {
        LogWriter.logAlert(new StringBuilder(enterPausePrefix).append(reason).append(coordSep).append(TileMap.mapId).append(tileSep).append(TileMap.zoneId).append(targetSep).append(currentTarget.describe()).toString());
        state = constants[0];
        stateStartTime = time;
    }

    private static void handleTick(PathFollower unit, Unit player, long time) {
        if (!pendingCheck) {
            pendingCheck = constants[0] != 0;
            LogWriter.logAlert(new StringBuilder(pathStatePrefix).append(state).append(stateFlagSep).append(inZone).append(zoneSep).append(zoneX).append("/").append(zoneY).append(flagSep).append(fastMode).toString());
        }
        if (state == constants[4] && pathStarted && !inZone && isAtTarget() && isInWorld() && TileMap.currentMapId == expectedMapId) {
            enterHold(time, holdStatePrefix);
        }
        if (time - lastLogTime < 2000L) {
            return;
        }
        if (retreating) {
            lastLogTime = time;
            AutomationTask.cancel();
            return;
        }
        if (blocked) {
            lastLogTime = time;
            LogWriter.logAlert(blockedMsg);
            AutomationTask.cancel();
            return;
        }
        if (!isAtTarget()) {
            lastLogTime = time;
            LogWriter.logAlert(notAtTargetMsg);
            AutomationTask.cancel();
            return;
        }
        if (!isInWorld()) {
            return;
        }
        if (inZone && state == constants[4] && isInZone() && player.exp >= constants[6]) {
            lastLogTime = time;
            LogWriter.logAlert(new StringBuilder(expPrefix).append(zoneX).append("/").append(zoneY).append(lootPrefix).append(player.exp).toString());
            AutomationTask.pendingTasks.removeAllElements();
            AutomationTask.clearQueue();
            PacketSender.getInstance().sendRequestPing();
            return;
        }

        if (fastMode) {
            if (inZone) {
                logThrottled(time, new StringBuilder(zonePrefix).append(zoneX).append("/").append(zoneY).append(zoneSuffix).toString());
                return;
            }
            long firstDeadline = holdStartTime + 20000L;
            long secondDeadline = firstDeadline + 30000L;
            if (state == constants[5] && time < firstDeadline) {
                logThrottled(time, new StringBuilder(stalledPrefix).append(World.units.size()).append(stateSep).append(retryCount).toString());
                return;
            }
            if (state == constants[5] && time < secondDeadline) {
                logThrottled(time, new StringBuilder(waitingPrefix).append(retryCount).toString());
                return;
            }
            if (tryHold(unit, time, retreatReason)) {
                return;
            }
            lastLogTime = time;
            LogWriter.logAlert(new StringBuilder(timeoutPrefix).append(retryCount).append(timeoutSep).append(holdCount).append(countSep).append(World.units.size()).append(timeoutSuffix).toString());
            AutomationTask.cancel();
            abortWith(retreatReason);
            return;
        }
        if (tryHold(unit, time, fallbackReason)) {
            return;
        }
        lastLogTime = time;
        LogWriter.logAlert(new StringBuilder(unknownStatePrefix).append(state).append(")").toString());
        AutomationTask.cancel();
    }

    public static void resetLastActivity() {
        lastActivity = 0L;
    }

    static void saveState(PathFollower unit) {
        if (savedValid) {
            return;
        }
        savedValid = constants[0] != 0;
        savedX = unit.targetMap;
        savedY = unit.targetZone;
        savedWidth = ((AutomationTask) unit).targetX;
        savedHeight = ((AutomationTask) unit).targetY;
        savedFlagValue = unit.tileInfo;
        savedLevel = unit.index;
        LogWriter.logAlert(new StringBuilder(savePrefix).append(savedX).append(tileSep).append(savedY).append(" (").append(savedWidth).append(",").append(savedHeight).append(saveIndexSep).append(savedLevel).toString());
    }

    public static void resetAll() {
        lastActivity = 0L;
        expectedMapId = constants[10];
        pathStarted = constants[1] != 0;
        lastTarget = null;
        blocked = constants[1] != 0;
        pendingCheck = constants[1] != 0;
        inZone = constants[1] != 0;
        if (currentTarget != null) {
            state = constants[0];
            stateStartTime = System.currentTimeMillis();
            LogWriter.logAlert(new StringBuilder(resetLogPrefix).append(currentTarget.describe()).append(fastMode ? fastSuffix : "").toString());
        }
    }

    private static boolean handleTravel(PathFollower unit, long time) {
        if (isAtTarget()) {
            state = constants[3];
            stateStartTime = time;
            LogWriter.logAlert(new StringBuilder(arrivePrefix).append(currentTarget.describe()).toString());
            moveToTarget(currentTarget.kindId, currentTarget.subId, currentTarget.depth);
            return constants[0] != 0;
        }
        if (!isInWorld()) {
            return constants[0] != 0;
        }
        if (isInRange(TileMap.mapId) && !isInRange(currentTarget.kindId)) {
            LogWriter.logAlert(new StringBuilder(blockedMapPrefix).append(TileMap.mapId).append(blockedMapSuffix).toString());
            blocked = constants[0] != 0;
            AutomationTask.halt();
            return constants[0] != 0;
        }
        if (TileMap.mapId != currentTarget.kindId) {
            if (tryNotify(time)) {
                return constants[0] != 0;
            }
            logThrottled(time, new StringBuilder(changeMapPrefix).append(TileMap.mapId).append(targetSep).append(currentTarget.kindId).toString());
            unit.travelTo(currentTarget.kindId, currentTarget.subId, constants[10], constants[10]);
            return constants[0] != 0;
        }
        if (AutomationTask.isRunning()) {
            LogWriter.logAlert(new StringBuilder(stopTaskPrefix).append(currentTarget.subId).append(stopTaskSuffix).toString());
            AutomationTask.stopCurrent();
        }
        if (tryNotify(time)) {
            return constants[0] != 0;
        }
        if (!AutomationTask.isIdle()) {
            logThrottled(time, new StringBuilder(waitTaskPrefix).append(AutomationTask.describeState()).append("").toString());
            return constants[0] != 0;
        }
        logThrottled(time, new StringBuilder(changeSubPrefix).append(TileMap.zoneId).append(targetSep).append(currentTarget.subId).toString());
        unit.travelTo(currentTarget.kindId, currentTarget.subId, constants[10], constants[10]);
        return constants[0] != 0;
    }

    public static void checkSession() {
        Unit player;
        if ((player = Unit.getCurrent()) == null) {
            return;
        }
        String key;
        if (!(key = AccountMenu.currentUser + ":" + GameMidlet.zeroByte + "#" + player.bossId).equals(sessionKey)) {
            if (sessionKey != null) {
                LogWriter.logAlert(new StringBuilder(sessionChangedPrefix).append(sessionKey).append(targetSep).append(key).append(sessionCountSep).append(targets.size()).append(sessionCountSuffix).toString());
            }
            synchronized (lock) {
                targets.removeAllElements();
            }
            clearCurrent(sessionChangedReason);
            TaskRunner.stop(sessionChangedReason);
            TaskRunner.abortSecondary(sessionChangedReason);
            sessionKey = key;
            return;
        }
        if (TaskRunner.isActive() && Ui.currentTask != TaskRunner.target) {
            TaskRunner.stop(focusChangedReason);
        }
        if (TaskRunner.isSecondaryActive() && Ui.currentTask != TaskRunner.secondaryTarget) {
            TaskRunner.abortSecondary(focusChangedReason);
        }
        if (currentTarget != null && (Ui.currentTask != currentUnit || !isConnected())) {
            clearCurrent(Ui.currentTask != currentUnit ? focusChangedReason : notConnectedReason);
        }
    }

    static void pruneDisabled() {
        synchronized (lock) {
            for (int i = targets.size() - constants[0]; i >= 0; i--) {
                if (!Settings.isEnabled(((CellKey) targets.elementAt(i)).groupId)) {
                    targets.removeElementAt(i);
                }
            }
        }
        if (currentTarget != null && !targets.contains(currentTarget) && state != constants[5]) {
            clearCurrent(missingTargetReason);
        }
    }

    private static void pruneStale(long time) {
        synchronized (lock) {
            for (int i = targets.size() - constants[0]; i >= 0; i--) {
                CellKey cell;
                if (((cell = (CellKey) targets.elementAt(i)) != currentTarget || state != constants[4] && state != constants[5])
                        && time - (cell.stamp > cell.counter ? cell.stamp : cell.counter) > 600000L) {
                    targets.removeElementAt(i);
                    LogWriter.logAlert(new StringBuilder(removedPrefix).append(cell.describe()).toString());
                }
            }
        }
    }

    public static void markActivity() {
        lastActivity = System.currentTimeMillis();
    }

    static void onHoldTick() {
        if (currentTarget != null && state == constants[5]) {
            TargetDispatcher.refresh(System.currentTimeMillis());
        }
    }

    // Unpacks four chars per int into the constant table.
    private static void initConstants() {
        String data = encodedConstants;
        int count = data.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16
                    | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }

    static void restoreState(PathFollower unit) {
        if (!savedValid) {
            return;
        }
        savedValid = constants[1] != 0;
        if (savedX < 0) {
            unit.syncPosition();
            return;
        }
        unit.targetMap = savedX;
        unit.targetZone = savedY;
        ((AutomationTask) unit).targetX = savedWidth;
        ((AutomationTask) unit).targetY = savedHeight;
        unit.tileInfo = savedFlagValue;
        unit.index = savedLevel;
        LogWriter.logAlert(new StringBuilder(restorePrefix).append(savedX).append(restoreSep1).append(savedY).append(restoreSep2).append(savedLevel).toString());
    }

    public static boolean isTargetCurrent() {
        if (currentTarget != null && currentUnit != null && Ui.currentTask == currentUnit) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    static void reportStatus(String msg) {
        if (!Settings.useGameLog) {
            setMessage(msg);
            return;
        }
        if (Ui.currentTask instanceof PathFollower) {
            TaskRunner.start(Ui.currentTask, System.currentTimeMillis(), msg);
            return;
        }
        LogWriter.logAlert(new StringBuilder(reportPrefix).append(msg).append(")").toString());
    }

    private static CellKey findBestTarget(long time) {
        CellKey best = null;
        int bestPriority = constants[11];
        synchronized (lock) {
            for (int i = constants[1]; i < targets.size(); i++) {
                CellKey cell;
                if (Settings.isEnabled((cell = (CellKey) targets.elementAt(i)).groupId)) {
                    int priority = Settings.getPriority(cell.groupId);
                    if (best == null || priority < bestPriority || priority == bestPriority && cell.stamp > best.stamp) {
                        best = cell;
                        bestPriority = priority;
                    }
                }
            }
        }
        return best;
    }

    private static void endSession() {
        TargetDispatcher.announceAll(timeoutReason);
        abortWith(timeoutReason);
    }

    public static void restart() {
        stopAll();
        reportStatus(restartReason);
        handleItemUse();
    }

    public static boolean parseAndAdd(String label, String line) {
        if (line == null) {
            return constants[1] != 0;
        }
        String[] parts;
        if ((parts = GameUtils.split(line.trim(), " ")).length >= constants[2] && parts[constants[1]].equals(commandKeyword)) {
            int groupId;
            int attackType;
            int kindId;
            int subId;
            int originX;
            int originY;
            try {
                groupId = Integer.parseInt(parts[constants[3]]);
                attackType = Integer.parseInt(parts[constants[4]]);
                kindId = Integer.parseInt(parts[constants[5]]);
                subId = Integer.parseInt(parts[constants[6]]);
                originX = Integer.parseInt(parts[constants[7]]);
                originY = Integer.parseInt(parts[constants[8]]);
            } catch (Exception e) {
                LogWriter.logAlert(new StringBuilder(parseErrorPrefix).append(label).append(": ").append(line).toString());
                return constants[0] != 0;
            }
            if (!isConnected()) {
                LogWriter.logAlert(notLoadedPrefix.concat(String.valueOf(label)));
                return constants[0] != 0;
            }
            if (!Settings.isValidName(label)) {
                LogWriter.logAlert(notAllowedPrefix.concat(String.valueOf(label)));
                return constants[0] != 0;
            }
            if (Settings.isEnabled(groupId) && Settings.getGroup(groupId) == attackType) {
                if (subId >= 0 && subId <= constants[9] && originX >= 0 && originY >= 0) {
                    addTarget(groupId, attackType, kindId, subId, originX, originY, label, System.currentTimeMillis(), constants[1] != 0);
                    return constants[0] != 0;
                }
                LogWriter.logAlert(new StringBuilder(rangePrefix).append(subId).append(" (").append(originX).append(",").append(originY).append(")").toString());
                return constants[0] != 0;
            }
            LogWriter.logAlert(new StringBuilder(mismatchPrefix).append(groupId).append(mismatchSepA).append(attackType).append(sepBetween).append(kindId).toString());
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    private static boolean tryNotify(long time) {
        if (!Settings.autoAttack || Settings.isExcluded(currentTarget.groupId)) {
            return constants[1] != 0;
        }
        if (currentTarget.label == null || currentTarget.label.length() == 0) {
            return constants[1] != 0;
        }
        if (!Ui.hasItem(constants[14])) {
            return constants[1] != 0;
        }
        short mapId;
        if ((mapId = TileMap.mapId) >= constants[12] || TileMap.isSpecial(mapId) || mapId == constants[15] || mapId == constants[16] || mapId == constants[17] || mapId == constants[18]) {
            return constants[1] != 0;
        }
        if (time - currentTarget.stamp > 30000L) {
            return constants[1] != 0;
        }
        if (lastTarget == currentTarget && time - lastRetryTime < 30000L) {
            if (time - lastRetryTime < 1500L) {
                return constants[0] != 0;
            }
            return constants[1] != 0;
        }
        lastRetryTime = time;
        lastTarget = currentTarget;
        PacketSender.getInstance().sendShortUtf((short) constants[0], currentTarget.label);
        LogWriter.logAlert(new StringBuilder(sendLogPrefix).append(currentTarget.label).append(sendSep).append(currentTarget.describe()).append(sendAgeSep).append(time - currentTarget.stamp).append("").toString());
        return constants[0] != 0;
    }

    private static Monster findMatchingUnit(CellKey key) {
        for (int i = constants[1]; i < World.sprites.size(); i++) {
            Monster sprite;
            if ((sprite = (Monster) World.sprites.elementAt(i)) != null && sprite.typeId == key.depth && sprite.homeX == key.originX && sprite.homeY == key.originY && sprite.health > 0
                    && sprite.actionState != 0 && sprite.actionState != constants[0]) {
                return sprite;
            }
        }
        return null;
    }

    private static boolean isInZone() {
        if (Settings.regionEnabled && Settings.isInRegion(zoneX, zoneY, Settings.regionSize)) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    static boolean isInWorld() {
        if (Engine.currentScreen instanceof World && !Engine.paused && !isRecentlyActive()) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    private static boolean handleApproach(long time) {
        if (!isAtTarget()) {
            enterPause(notPathingReason, time);
            return constants[0] != 0;
        }
        if (!isInWorld()) {
            return constants[0] != 0;
        }
        expectedMapId = TileMap.currentMapId;
        Monster sprite;
        if ((sprite = findMatchingUnit(currentTarget)) != null) {
            pathStarted = constants[0] != 0;
            currentTarget.counter = time;
            state = constants[4];
            stateStartTime = time;
            LogWriter.logAlert(new StringBuilder(approachPrefix).append(currentTarget.describe()).append(approachSep).append(sprite.hp).append(zoneSep).append(sprite.health).append("/").append(sprite.maxHealth).toString());
            return constants[0] != 0;
        }
        if (retreating) {
            beginRetreat(time);
            return constants[0] != 0;
        }
        if (fastMode) {
            enterHold(time, fastHoldReason);
            return constants[0] != 0;
        }
        LogWriter.logAlert(new StringBuilder(lostPrefix).append(currentTarget.describe()).append(mapSep).append(expectedMapId).append(lostSuffix).toString());
        synchronized (lock) {
            targets.removeElement(currentTarget);
        }
        clearCurrent(lostReason);
        return constants[0] != 0;
    }

    private static void startTarget(PathFollower unit, CellKey target, long time) {
        currentTarget = target;
        currentUnit = unit;
        saveState(unit);
        unit.resetTo(target.kindId, target.subId);
        state = constants[0];
        stateStartTime = time;
        pathStarted = constants[1] != 0;
        expectedMapId = constants[10];
        resetFlags();
        LogWriter.logAlert(new StringBuilder(startTargetPrefix).append(target.groupId).append(" ").append(target.describe()).append(sizeLabel).append(targets.size()).toString());
        moveToTarget(target.kindId, target.subId, target.depth);
    }

    static boolean isRecentlyActive() {
        long lastTime;
        if ((lastTime = lastActivity) != 0L && System.currentTimeMillis() - lastTime < 15000L) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    private static void initStrings() {
        summaryText = decodeString(new byte[] {});
        savePrefix = decodeString(new byte[] {});
        tileSep = decodeString(new byte[] {});
        saveIndexSep = decodeString(new byte[] {});
        restorePrefix = decodeString(new byte[] {});
        restoreSep1 = decodeString(new byte[] {});
        restoreSep2 = decodeString(new byte[] {});
        commandKeyword = decodeString(new byte[] {});
        parseErrorPrefix = decodeString(new byte[] {});
        notLoadedPrefix = decodeString(new byte[] {});
        notAllowedPrefix = decodeString(new byte[] {});
        mismatchPrefix = decodeString(new byte[] {});
        mismatchSepA = decodeString(new byte[] {});
        sepBetween = decodeString(new byte[] {});
        rangePrefix = decodeString(new byte[] {});
        updatePrefix = decodeString(new byte[] {});
        labelSep = decodeString(new byte[] {});
        preloadedLabel = decodeString(new byte[] {});
        addedLabel = decodeString(new byte[] {});
        targetPrefix = decodeString(new byte[] {});
        targetSepB = decodeString(new byte[] {});
        sizeLabel = decodeString(new byte[] {});
        sessionChangedPrefix = decodeString(new byte[] {});
        targetSep = decodeString(new byte[] {});
        sessionCountSep = decodeString(new byte[] {});
        sessionCountSuffix = decodeString(new byte[] {});
        sessionChangedReason = decodeString(new byte[] {});
        focusChangedReason = decodeString(new byte[] {});
        notConnectedReason = decodeString(new byte[] {});
        resetLogPrefix = decodeString(new byte[] {});
        fastSuffix = decodeString(new byte[] {});
        missingTargetReason = decodeString(new byte[] {});
        stopReason = decodeString(new byte[] {});
        stopAllLog = decodeString(new byte[] {});
        clearCurrentPrefix = decodeString(new byte[] {});
        resetSep = decodeString(new byte[] {});
        kindSep = decodeString(new byte[] {});
        stateSep = decodeString(new byte[] {});
        busyPrefix = decodeString(new byte[] {});
        taskActiveLabel = decodeString(new byte[] {});
        taskIdleLabel = decodeString(new byte[] {});
        bestTargetPrefix = decodeString(new byte[] {});
        stateChangedPrefix = decodeString(new byte[] {});
        stateFlagSep = decodeString(new byte[] {});
        targetGoneReason = decodeString(new byte[] {});
        unknownStateReason = decodeString(new byte[] {});
        startTargetPrefix = decodeString(new byte[] {});
        moveCommandPrefix = decodeString(new byte[] {});
        moveLogPrefix = decodeString(new byte[] {});
        removedPrefix = decodeString(new byte[] {});
        arrivePrefix = decodeString(new byte[] {});
        blockedMapPrefix = decodeString(new byte[] {});
        blockedMapSuffix = decodeString(new byte[] {});
        changeMapPrefix = decodeString(new byte[] {});
        stopTaskPrefix = decodeString(new byte[] {});
        stopTaskSuffix = decodeString(new byte[] {});
        waitTaskPrefix = decodeString(new byte[] {});
        changeSubPrefix = decodeString(new byte[] {});
        sendLogPrefix = decodeString(new byte[] {});
        sendSep = decodeString(new byte[] {});
        sendAgeSep = decodeString(new byte[] {});
        enterPausePrefix = decodeString(new byte[] {});
        coordSep = decodeString(new byte[] {});
        notPathingReason = decodeString(new byte[] {});
        approachPrefix = decodeString(new byte[] {});
        approachSep = decodeString(new byte[] {});
        zoneSep = decodeString(new byte[] {});
        fastHoldReason = decodeString(new byte[] {});
        lostPrefix = decodeString(new byte[] {});
        mapSep = decodeString(new byte[] {});
        lostSuffix = decodeString(new byte[] {});
        lostReason = decodeString(new byte[] {});
        zoneEnterPrefix = decodeString(new byte[] {});
        zoneThreshSep = decodeString(new byte[] {});
        startHoldPrefix = decodeString(new byte[] {});
        holdSep = decodeString(new byte[] {});
        flagSep = decodeString(new byte[] {});
        pathBlockedReason = decodeString(new byte[] {});
        unitMissingPrefix = decodeString(new byte[] {});
        unitMissingSuffix = decodeString(new byte[] {});
        pathBlockedMsg = decodeString(new byte[] {});
        blockedPosPrefix = decodeString(new byte[] { -59, -124, 120, 69, -9, -94, -24, 103, 8, -94, 102, 44, -104, 67, 42, 41, 3, -83, 29, 3, 90, -54, -114, -74, -93, -18, -5, 99, -20, 48, 48, -6, -77, -126, 120, -97, -28, 110, 43, 83, -53, -74, 0, 22, 127, -110, -103, -110, 82, -68 });
        retreatLostPrefix = decodeString(new byte[] {});
        timeoutReason = decodeString(new byte[] {});
        retreatTimeoutPrefix = decodeString(new byte[] {});
        retrySep = decodeString(new byte[] {});
        retreatDonePrefix = decodeString(new byte[] {});
        retreatDoneSep = decodeString(new byte[] {});
        reportPrefix = decodeString(new byte[] {});
        messagePrefix = decodeString(new byte[] {});
        noSlotPrefix = decodeString(new byte[] {});
        noItemPrefix = decodeString(new byte[] {});
        useItemPrefix = decodeString(new byte[] {});
        restartReason = decodeString(new byte[] {});
        pathStatePrefix = decodeString(new byte[] {});
        holdStatePrefix = decodeString(new byte[] {});
        blockedMsg = decodeString(new byte[] {});
        notAtTargetMsg = decodeString(new byte[] {});
        expPrefix = decodeString(new byte[] {});
        lootPrefix = decodeString(new byte[] {});
        zonePrefix = decodeString(new byte[] {});
        zoneSuffix = decodeString(new byte[] {});
        stalledPrefix = decodeString(new byte[] {});
        waitingPrefix = decodeString(new byte[] {});
        retreatReason = decodeString(new byte[] {});
        timeoutPrefix = decodeString(new byte[] {});
        timeoutSep = decodeString(new byte[] {});
        countSep = decodeString(new byte[] {});
        timeoutSuffix = decodeString(new byte[] {});
        fallbackReason = decodeString(new byte[] {});
        unknownStatePrefix = decodeString(new byte[] {});
        holdPrefix = decodeString(new byte[] {});
        holdCountSep = decodeString(new byte[] {});
        holdTargetSep = decodeString(new byte[] {});
        retreatPrefix = decodeString(new byte[] { -69, -124, 116, 68, -5, -81, -41, -107, 20, -91, 59, -13, -108, -128, -64, 106, 93, 0 });
        retreatSep = decodeString(new byte[] {});
        zoneLogSep = decodeString(new byte[] {});
        encodedConstants = decodeString(new byte[] {});
    }

    // The last two bytes carry a checksum of the decoded text; a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        byte[] result = new byte[encoded.length - 2];
        byte[] keys = new byte[] { -67, 75, -72, -87, 0, -112, -110, -87, -54, 66, 74, -59, -78, -115, 47, -96 };

        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) (encoded[i] & 0xFF ^ i * 41 & 0xFF);
            result[i] = (byte) ((result[i] & 0xFF) - (keys[i * 11 + 8 & 15] & 0xFF));
            result[i] = (byte) (result[i] & 0xFF ^ keys[i * 1 + 0 & 15] & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < result.length; ++i) {
            checksum = checksum * 31 + (result[i] & 255) & 65535;
        }

        int expected = (encoded[result.length] & 255) << 8 |
                encoded[result.length + 1] & 255;
        if (checksum != expected) {
            return "";
        }

        try {
            return new String(result, 0, result.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void resetFlags() {
        fastMode = constants[1] != 0;
        pendingCheck = constants[1] != 0;
        inZone = constants[1] != 0;
        zoneX = constants[1];
        zoneY = constants[1];
        holdStartTime = 0L;
        retryCount = constants[1];
        holdCount = constants[1];
        retreatStarted = constants[1] != 0;
        retreating = constants[1] != 0;
    }

    private static void abortWith(String reason) {
        clearCurrent(reason);
    }

    private static void logThrottled(long now, String msg) {
        if (!LogWriter.alertEnabled || now - lastThrottleTime < 5000L) {
            return;
        }
        lastThrottleTime = now;
        LogWriter.logAlert(msg + zoneLogSep + TileMap.mapId + tileSep + TileMap.zoneId + mapSep + TileMap.currentMapId);
    }

    private static void beginRetreat(long time) {
        retreating = constants[1] != 0;
        state = constants[5];
        retreatTime = time;
        lastActionTime = time;
        LogWriter.logAlert(new StringBuilder(retreatPrefix).append(currentTarget.describe()).append(retreatSep).append(Settings.useTimer ? TargetDispatcher.flushAndCount() : currentUnit.countAvailable()).append(retrySep).append(retryCount).toString());
    }

    private static void handleItemUse() {
        if (pendingUse && isInWorld()) {
            Unit player;
            if ((player = Unit.getCurrent()) != null && player.health > 0 && player.slots != null) {
                pendingUse = constants[1] != 0;
                int slot;
                if ((slot = Ui.findSlotIndex(constants[20])) < 0) {
                    LogWriter.logAlert(new StringBuilder(noSlotPrefix).append(pendingMessage).append(")").toString());
                    return;
                }
                InventoryItem item;
                if ((item = player.slots[slot]) != null && !item.locked) {
                    PacketSender.getInstance().sendByteH(slot);
                    LogWriter.logAlert(new StringBuilder(useItemPrefix).append(slot).append(sepBetween).append(TileMap.mapId).append(tileSep)
                            .append(TileMap.zoneId).append(" (").append(pendingMessage).append(")").toString());
                    return;
                }
                LogWriter.logAlert(new StringBuilder(noItemPrefix).append(pendingMessage).append(")").toString());
            }
        }
    }

    static boolean tick(PathFollower unit) {
        handleItemUse();
        if (TaskRunner.isSecondaryActive()) {
            TaskRunner.tickSecondary(System.currentTimeMillis());
            return constants[0] != 0;
        }
        if (!isConnected()) {
            return constants[1] != 0;
        }
        if (currentTarget != null && unit != currentUnit) {
            return constants[1] != 0;
        }
        Unit player = Unit.getCurrent();
        long now = System.currentTimeMillis();
        boolean busy = AutomationTask.isBlocked(player);
        if (currentTarget == null) {
            if (busy) {
                if (!TaskRunner.isActive()) {
                    return constants[1] != 0;
                }
                if (now - lastLogTime >= 2000L) {
                    lastLogTime = now;
                    LogWriter.logAlert(new StringBuilder(busyPrefix).append(TaskRunner.isActive() ? taskActiveLabel : taskIdleLabel).append(")").toString());
                    AutomationTask.cancel();
                }
                return constants[0] != 0;
            }
            blocked = constants[1] != 0;
            pruneStale(now);
            CellKey best = findBestTarget(now);
            if (TaskRunner.isActive()) {
                if (isInWorld()) {
                    TaskRunner.tick(now);
                }
                return constants[0] != 0;
            }
            if (best != null && LogWriter.alertEnabled) {
                LogWriter.logAlert(new StringBuilder(bestTargetPrefix).append(targetSummary(now)).toString());
            }
            if (best != null) {
                startTarget(unit, best, now);
                return constants[0] != 0;
            }
            return constants[1] != 0;
        }
        updateZone(now);
        if (busy) {
            handleTick(unit, player, now);
            return constants[0] != 0;
        }
        if (pendingCheck) {
            pendingCheck = constants[1] != 0;
            LogWriter.logAlert(new StringBuilder(stateChangedPrefix).append(state).append(stateFlagSep).append(inZone).toString());
            if (state == constants[5]) {
                retreatTime = now;
                lastActionTime = now;
            }
        }
        blocked = constants[1] != 0;
        pruneStale(now);
        if (currentTarget != null && !targets.contains(currentTarget) && state != constants[5] && !retreating) {
            clearCurrent(targetGoneReason);
            return constants[0] != 0;
        }
        // 1 = travelling, 2 = approaching, 3 = moving in, 4 = holding
        switch (state) {
            case 1:
                return handleTravel(unit, now);
            case 2:
                return handleApproach(now);
            case 3:
                return handleMove(unit, player, now);
            case 4:
                return handleRetreat(unit, player, now);
            default:
                clearCurrent(unknownStateReason);
                return constants[0] != 0;
        }
    }

    static String targetSummary(long time) {
        return summaryText;
    }

    public static boolean isActive() {
        if (!isTargetCurrent() && (!TaskRunner.isActive() || TaskRunner.target == null || Ui.currentTask != TaskRunner.target)
                && (!TaskRunner.isSecondaryActive() || TaskRunner.secondaryTarget == null || Ui.currentTask != TaskRunner.secondaryTarget)) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    private static CellKey findTargetAt(int kindId, int subId, int attackType, int originX, int originY) {
        for (int i = constants[1]; i < targets.size(); i++) {
            CellKey cell;
            if ((cell = (CellKey) targets.elementAt(i)).matches(kindId, subId, attackType, originX, originY)) {
                return cell;
            }
        }
        return null;
    }

    private static void moveToTarget(int kindId, int subId, int depth) {
        if (Settings.sendPositions && AutomationTask.isReady() && World.markers.size() > constants[0]) {
            PacketSender.getInstance().sendUtfCommand(new StringBuilder(moveCommandPrefix).append(kindId).append(" ").append(subId).append(" ").append(depth).toString());
            LogWriter.logAlert(new StringBuilder(moveLogPrefix).append(kindId).append(" ").append(subId).append(" ").append(depth).toString());
        }
    }

    public static void stopAll() {
        stopped = constants[0] != 0;
        synchronized (lock) {
            targets.removeAllElements();
        }
        clearCurrent(stopReason);
        TaskRunner.stop(stopReason);
        pendingUse = constants[1] != 0;
        TaskRunner.abortSecondary(stopReason);
        TaskRunner.reset();
        LogWriter.logAlert(stopAllLog);
    }

    public static void incrementRetry() {
        if (currentTarget != null) {
            retryCount += constants[0];
        }
    }

    private static void updateZone(long time) {
        inZone = constants[1] != 0;
        if (isAtTarget() && isInWorld()) {
            if (state != constants[4] && state != constants[5]) {
                return;
            }
            if (TileMap.currentMapId != expectedMapId) {
                return;
            }
            Monster sprite;
            if ((sprite = findMatchingUnit(currentTarget)) == null) {
                return;
            }
            inZone = constants[0] != 0;
            pathStarted = constants[0] != 0;
            currentTarget.counter = time;
            zoneX = sprite.health;
            zoneY = sprite.maxHealth;
            if (Settings.fastEnabled && !fastMode && Settings.isInRegion(sprite.health, sprite.maxHealth, Settings.fastThreshold)) {
                fastMode = constants[0] != 0;
                LogWriter.logAlert(new StringBuilder(zoneEnterPrefix).append(sprite.health).append("/").append(sprite.maxHealth).append(zoneThreshSep).append(Settings.fastThreshold).append("%").toString());
            }
        }
    }

    private static boolean handleRetreat(PathFollower unit, Unit player, long time) {
        if (!isInWorld()) {
            return constants[0] != 0;
        }
        if (isAtTarget() && TileMap.currentMapId == expectedMapId) {
            boolean useTimer = Settings.useTimer;
            if (time - lastActionTime > 300000L) {
                LogWriter.logAlert(new StringBuilder(retreatTimeoutPrefix).append(useTimer ? TargetDispatcher.flushAndCount() : unit.countAvailable()).append(retrySep).append(retryCount).toString());
                endSession();
                return constants[0] != 0;
            }
            TargetDispatcher.refresh(time);
            if ((useTimer ? TargetDispatcher.flushAndCount() : unit.countAvailable()) > 0) {
                if (useTimer) {
                    TargetDispatcher.consumeOne();
                } else {
                    unit.consume(constants[10]);
                }
                retreatTime = time;
                return constants[0] != 0;
            }
            if (time - retreatTime < 3000L) {
                return constants[0] != 0;
            }
            LogWriter.logAlert(new StringBuilder(retreatDonePrefix).append(time - lastActionTime).append(retreatDoneSep).append(retryCount).toString());
            endSession();
            return constants[0] != 0;
        }
        if (retreating) {
            state = constants[0];
            stateStartTime = time;
            return constants[0] != 0;
        }
        LogWriter.logAlert(new StringBuilder(retreatLostPrefix).append(retryCount).toString());
        abortWith(timeoutReason);
        return constants[0] != 0;
    }

    private static boolean isInRange(int range) {
        if (range >= constants[12] && range <= constants[13]) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    private static void enterHold(long time, String reason) {
        synchronized (lock) {
            targets.removeElement(currentTarget);
        }
        state = constants[5];
        holdStartTime = time;
        retreatTime = time;
        lastActionTime = time;
        holdCount = World.units.size();
        TargetDispatcher.resetWith(currentTarget.originX, currentTarget.originY);
        LogWriter.logAlert(new StringBuilder(startHoldPrefix).append(currentTarget.describe()).append(" (").append(reason).append(holdSep).append(holdCount).append(flagSep).append(fastMode).toString());
    }

    private static boolean tryHold(PathFollower unit, long time, String reason) {
        if (state == constants[5] && !retreatStarted) {
            int count;
            if ((count = Settings.useTimer ? TargetDispatcher.flushAndCount() : unit.countAvailable()) <= 0) {
                return constants[1] != 0;
            }
            retreatStarted = constants[0] != 0;
            retreating = constants[0] != 0;
            lastLogTime = time;
            state = constants[0];
            stateStartTime = time;
            LogWriter.logAlert(new StringBuilder(holdPrefix).append(reason).append(holdCountSep).append(count).append(retrySep).append(retryCount).append(holdTargetSep).append(currentTarget.describe()).toString());
            AutomationTask.cancel();
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    static void setMessage(String msg) {
        if (!Settings.showMessages) {
            return;
        }
        pendingUse = constants[0] != 0;
        pendingMessage = msg;
        LogWriter.logAlert(new StringBuilder(messagePrefix).append(msg).append(")").toString());
    }

    private static boolean handleMove(PathFollower unit, Unit player, long time) {
        if (!isInWorld()) {
            return constants[0] != 0;
        }
        if (!isAtTarget()) {
            pathStarted = constants[1] != 0;
            enterPause(pathBlockedReason, time);
            return constants[0] != 0;
        }
        if (TileMap.currentMapId != expectedMapId) {
            state = constants[3];
            return constants[0] != 0;
        }
        Monster sprite;
        if ((sprite = findMatchingUnit(currentTarget)) == null) {
            enterHold(time, new StringBuilder(unitMissingPrefix).append(time - stateStartTime).append(unitMissingSuffix).toString());
            return constants[0] != 0;
        }
        if (!unit.canReach(constants[10], sprite)) {
            logThrottled(time, pathBlockedMsg);
            return constants[0] != 0;
        }
        int dx = player.posX - sprite.posX;
        int dy = player.posY - sprite.posY;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if ((dx > dy ? dx : dy) > constants[19]) {
            unit.markBlocked(sprite);
            if (player.enemyTarget == null) {
                logThrottled(time, new StringBuilder(blockedPosPrefix).append(sprite.posX).append(",").append(sprite.posY).append(")").toString());
            }
            return constants[0] != 0;
        }
        if (Settings.autoHold && !Ui.menuOpen) {
            AutomationTask.pause();
        }
        TargetDispatcher.maybeAnnounceSlow(time);
        unit.engage(currentTarget.depth, constants[10], sprite);
        return constants[0] != 0;
    }

    private static void addTarget(int groupId, int attackType, int targetKind, int subId,
                                  int originX, int originY, String label, long time,
                                  boolean preload) {
        synchronized (lock) {
            CellKey existing;
            if ((existing = findTargetAt(targetKind, subId, attackType, originX, originY)) != null) {
                if (preload) {
                    existing.counter = time;
                } else {
                    existing.label = label;
                    existing.stamp = time;
                    LogWriter.logAlert(new StringBuilder(updatePrefix).append(existing.describe()).append(labelSep).append(label).toString());
                }
            } else {
                CellKey newTarget = new CellKey(groupId, attackType, targetKind, subId, originX, originY, label, time);
                if (preload) {
                    newTarget.counter = time;
                }
                targets.addElement(newTarget);
                LogWriter.logAlert((preload ? preloadedLabel : addedLabel) + targetPrefix + groupId + " " + targetKind + "/" + subId + targetSepB + attackType + " (" + originX + ","
                        + originY + ")" + (preload ? "" : labelSep.concat(String.valueOf(label))) + sizeLabel + targets.size());
            }
        }
    }

    static boolean isConnected() {
        if (Settings.isOperational() && !stopped) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    private static boolean isAtTarget() {
        if (TileMap.mapId == currentTarget.kindId && TileMap.zoneId == currentTarget.subId) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }
}
