package unnamed;

/**
 * Uses an HP or MP potion from the bag, at most once per second each.
 */
final class ThrottleGate {
    // Item ids of the HP and MP potions (-1 = none)
    static int healthItem = -1;
    static int manaItem = -1;
    private static long lastHealth;
    private static long lastMana;

    static void restoreHealth() {
        long now = System.currentTimeMillis();
        if (now - lastHealth >= 1000L && use(healthItem)) {
            lastHealth = now;
        }
    }

    static void restoreMana() {
        long now = System.currentTimeMillis();
        if (now - lastMana >= 1000L && use(manaItem)) {
            lastMana = now;
        }
    }

    private static boolean use(int id) {
        InventoryItem item = id < 0 ? null : Ui.findItem(id);
        if (item == null) {
            return false;
        }
        PacketSender.getInstance().sendByteH(item.health);
        return true;
    }
}
