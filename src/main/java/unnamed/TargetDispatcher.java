package unnamed;

import java.util.Vector;

/**
 * Keeps the items that lie around a boss's home point after it died, for GameBot's hold phase,
 * and picks them up one by one.
 */
final class TargetDispatcher {
    private static final Vector pending = new Vector();
    private static int originX;
    private static int originY;
    private static long startTime;
    private static long lastAnnounce;

    // Starts a new hold around the boss's home point
    static void resetWith(int x, int y) {
        pending.removeAllElements();
        originX = x;
        originY = y;
        startTime = System.currentTimeMillis();
        lastAnnounce = 0L;
    }

    // Adds the items that now lie near the home point
    static void refresh(long now) {
        for (int i = 0; i < World.actors.size(); i++) {
            Actor item = (Actor) World.actors.elementAt(i);
            if (item != null && !item.removed && !pending.contains(item)
                    && Math.abs(item.posX - originX) <= 100 && Math.abs(item.posY - originY) <= 100) {
                pending.addElement(item);
            }
        }
    }

    // Drops the items that are gone and returns how many are left
    static int flushAndCount() {
        for (int i = pending.size() - 1; i >= 0; i--) {
            Actor item = (Actor) pending.elementAt(i);
            if (item.removed || !World.actors.contains(item)) {
                pending.removeElementAt(i);
            }
        }
        return pending.size();
    }

    // Picks up the first item left
    static void consumeOne() {
        if (pending.size() == 0) {
            return;
        }
        Actor item = (Actor) pending.elementAt(0);
        pending.removeElementAt(0);
        Unit.getCurrent().attackOrder = item;
        PacketSender.getInstance().sendPickUpItem(item.layer);
    }

    // Tells once in a while how long the fight goes on
    static void maybeAnnounceSlow(long now) {
        if (startTime > 0L && now - startTime >= 60000L && now - lastAnnounce >= 30000L) {
            lastAnnounce = now;
            LogWriter.logAlert("fight " + (now - startTime) / 1000L + "s at " + originX + "," + originY);
        }
    }

    // Tells how many items were left, and clears the list
    static void announceAll(String reason) {
        LogWriter.logAlert(reason + " (" + flushAndCount() + " items left at " + originX + "," + originY + ")");
        pending.removeAllElements();
        startTime = 0L;
    }
}
