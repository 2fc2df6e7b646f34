package unnamed;

import java.util.Vector;

/**
 * Base of the auto-play tasks. The task thread calls update() on the current task
 * (Ui.currentTask) over and over; each task travels to its map and zone, then does its work.
 */
public abstract class AutomationTask {
    // Map ids of the trip that is under way; empty when no trip runs
    static Vector pendingTasks = new Vector();

    private static int tripMap = -1;
    private static int tripZone = -1;
    private static long tripStart;

    // Where the task works: map, zone and spot (-1 = any)
    public int targetMap;
    public int targetZone;
    public int targetX;
    public int targetY;
    // Map info of targetMap (TileMap.getTile)
    public boolean tileInfo;

    public boolean started;
    public boolean stopped;
    public boolean zoneValid;
    public boolean labelActive;

    private long lastAttackTime;
    private int phase;
    private Monster candidate;
    private long nextTime;

    // One step of the task; the task thread calls it while the task is current
    protected abstract void update();

    // Called when the task becomes the current one
    public void onStart() {
    }

    void reset() {
        targetMap = -1;
        targetZone = -1;
        targetX = -1;
        targetY = -1;
        tileInfo = false;
        started = false;
        stopped = false;
        lastAttackTime = 0L;
        phase = -1;
        candidate = null;
        nextTime = 0L;
    }

    // Travels to the map, then the zone (-1 = any), then walks to x,y (-1 = anywhere)
    void travelTo(int map, int zone, int x, int y) {
        if (TileMap.mapId != map) {
            if (tripMap != map || tripZone != zone) {
                tripMap = map;
                tripZone = zone;
                tripStart = System.currentTimeMillis();
                pendingTasks.removeAllElements();
                pendingTasks.addElement(new Integer(map));
                PacketSender.getInstance().sendByteA(map);
            }
            SaveManager.sleep(500L);
            return;
        }
        if (zone >= 0 && TileMap.zoneId != zone) {
            setStage(zone);
            return;
        }
        clearQueue();
        Unit player = Unit.getCurrent();
        if (x >= 0 && y >= 0 && (player.posX != x || player.posY != y)) {
            Unit.moveTo(x, y);
        }
        SaveManager.sleep(200L);
    }

    // Asks to move to another zone of the current map
    static void setStage(int zone) {
        PacketSender.getInstance().sendByteValue(zone);
        ThreadGate.waitLockC();
    }

    void setPhase(int phase) {
        this.phase = phase;
    }

    // Talks to the npc and picks the menu entry, then waits for the reply
    void scheduleStep(int npc, int option) {
        World.setCell(npc, option, phase < 0 ? 0 : phase);
        ThreadGate.waitLockC();
    }

    int getGoalX() {
        return targetMap;
    }

    int getGoalY() {
        return targetZone;
    }

    int getGoalOffsetX() {
        return targetX;
    }

    int getGoalOffsetY() {
        return targetY;
    }

    boolean isAnyTileY() {
        return targetZone < 0;
    }

    // Hunts monsters of the type (-1 = any); flags as from encodeFlags
    void dispatch(int type, int flags) {
        engage(type, flags, null);
    }

    // Attacks the monster, or hunts a new one when it is null
    void engage(int type, int flags, Monster target) {
        if (target == null) {
            target = findUnitFor(type, flags);
            if (target == null) {
                SaveManager.sleep(200L);
                return;
            }
        }
        Unit player = Unit.getCurrent();
        if (!canReach(type, target)) {
            return;
        }
        if (!TargetSelector.isNear(player.posX, player.posY, target.posX, target.posY)) {
            markBlocked(target);
        } else {
            // the attack request for the monster; any mode but 0 sends a monsters-only request
            SyncVector monsters = new SyncVector();
            monsters.addElement(target);
            PacketSender.getInstance().sendItemExchange(monsters, new SyncVector(), 1);
            lastAttackTime = System.currentTimeMillis();
        }
        player.enemyTarget = target;
        SaveManager.sleep(100L);
    }

    // Time of the last attack
    long currentTime() {
        return lastAttackTime;
    }

    // Sets the hunt area that TargetSelector.isWithinRange checks (range -1 = anywhere); returns the skip flags
    int computeCell(int x, int y, int range) {
        Ui.rangeCenterX = x;
        Ui.rangeCenterY = y;
        Ui.rangeLimit = range;
        return encodeFlags(Unit.firstModeFlag, Unit.secondModeFlag, Unit.thirdModeFlag);
    }

    // Packs the three "skip" options into the flags mask TargetSelector checks
    int encodeFlags(boolean first, boolean second, boolean third) {
        return (first ? 1 : 0) | (second ? 2 : 0) | (third ? 4 : 0);
    }

    // Per-task filter of the targets TargetSelector offers
    boolean accepts(int flags, Monster target) {
        return true;
    }

    // The monster the player is fighting, while it lives
    Monster findUnit() {
        Monster target = Unit.getCurrent().enemyTarget;
        if (target == null || target.health <= 0 || target.actionState == 0) {
            return null;
        }
        return target;
    }

    Monster findUnitFor(int type, int flags) {
        return TargetSelector.selectTarget(this, candidate, Unit.getCurrent(), type, flags, null);
    }

    // The nearest fitting monster within rangeX/rangeY of x,y
    Monster findUnitNear(int x, int y, int type, int flags, int rangeX, int rangeY) {
        Monster best = null;
        int bestDist = -1;
        for (int i = 0; i < World.sprites.size(); i++) {
            Monster m = (Monster) World.sprites.elementAt(i);
            if (m == null || m.health <= 0 || m.actionState == 0 || (type >= 0 && m.typeId != type)
                    || !accepts(flags, m)) {
                continue;
            }
            int dx = Math.abs(m.posX - x);
            int dy = Math.abs(m.posY - y);
            if (dx > rangeX || dy > rangeY) {
                continue;
            }
            int d = dx > dy ? dx : dy;
            if (best == null || d < bestDist) {
                best = m;
                bestDist = d;
            }
        }
        return best;
    }

    void selectUnit(Monster target) {
        candidate = target;
    }

    // Waits the given time before the next step (-1 = none)
    void scheduleNext(int delay) {
        long now = System.currentTimeMillis();
        if (delay > 0) {
            nextTime = now + delay;
        }
        if (nextTime > now) {
            SaveManager.sleep(nextTime - now);
        }
    }

    // A monster that is attacking the player, if any
    Monster getPendingTarget() {
        for (int i = 0; i < World.sprites.size(); i++) {
            Monster m = (Monster) World.sprites.elementAt(i);
            if (m != null && m.health > 0 && m.actionState != 0 && m.layer > 0) {
                return m;
            }
        }
        return null;
    }

    // Whether the monster can be attacked from where the player may walk
    boolean canReach(int type, Monster target) {
        return target != null && target.health > 0 && (type < 0 || target.typeId == type);
    }

    // Walks toward a monster that is out of reach
    void markBlocked(Monster target) {
        Unit.moveTo(target.posX, target.posY);
    }

    // Items lying on the ground near the player
    int countAvailable() {
        int count = 0;
        for (int i = 0; i < World.actors.size(); i++) {
            Actor item = (Actor) World.actors.elementAt(i);
            if (item != null && !item.removed) {
                count++;
            }
        }
        return count;
    }

    // Picks up the nearest item on the ground within range (-1 = any distance)
    void consume(int range) {
        Actor item = findItem(range);
        if (item == null) {
            return;
        }
        Unit.getCurrent().attackOrder = item;
        PacketSender.getInstance().sendPickUpItem(item.layer);
        SaveManager.sleep(200L);
    }

    private static Actor findItem(int range) {
        Unit player = Unit.getCurrent();
        Actor best = null;
        int bestDist = -1;
        for (int i = 0; i < World.actors.size(); i++) {
            Actor item = (Actor) World.actors.elementAt(i);
            if (item == null || item.removed) {
                continue;
            }
            int d = Math.max(Math.abs(item.posX - player.posX), Math.abs(item.posY - player.posY));
            if ((range < 0 || d <= range) && (best == null || d < bestDist)) {
                best = item;
                bestDist = d;
            }
        }
        return best;
    }

    // Hunts at the spot; the mode is passed on as the target flags
    void performAction(int mode) {
        dispatch(-1, mode);
    }

    // Waits while the player is held
    void handleBlocked() {
        SaveManager.sleep(1000L);
    }

    static boolean isBlocked(Unit unit) {
        return unit == null || unit.health <= 0;
    }

    static boolean isBlocked() {
        return isBlocked(Unit.getCurrent());
    }

    // Death handler: drops the trip and the target, and asks to be revived where the player fell
    // (inPlace) or waits to be sent back to town; the task then travels back to its map
    static void finish(boolean inPlace) {
        clearQueue();
        Unit.getCurrent().enemyTarget = null;
        if (inPlace) {
            PacketSender.getInstance().sendRequestPing();
        }
        SaveManager.sleep(1000L);
    }

    static void cancel() {
        finish(false);
    }

    static void clearQueue() {
        tripMap = -1;
        tripZone = -1;
        tripStart = 0L;
        pendingTasks.removeAllElements();
    }

    static void halt() {
        clearQueue();
        Unit player = Unit.getCurrent();
        Unit.moveTo(player.posX, player.posY);
    }

    static boolean isRunning() {
        return tripMap >= 0;
    }

    static void stopCurrent() {
        clearQueue();
    }

    static boolean isIdle() {
        return !isRunning() && pendingTasks.isEmpty();
    }

    static String describeState() {
        return tripMap + "/" + tripZone + " " + (System.currentTimeMillis() - tripStart);
    }

    static boolean isReady() {
        return isIdle() && !isBlocked();
    }

    // Stops walking
    static void pause() {
        Unit player = Unit.getCurrent();
        Unit.moveTo(player.posX, player.posY);
    }

    // Tries the next zone of the map
    static void advance() {
        setStage(TileMap.zoneId + 1);
    }

    // The bag is nearly full: hands over to the next task of the list (the one that empties it)
    static void retreat() {
        Ui.nextTask();
    }
}
