package unnamed;

/**
 * Clears the bag while hunting: once it is full, the items of the Codes table are thrown away,
 * one per step, and the hunt waits until it is done.
 */
final class Pathing {
    /**
     * Reset on every refresh and set only after a throw request was sent, so isBusy reports the
     * latest step alone.
     */
    private static boolean busy;

    // Throws the item away; true when the request was sent
    static boolean isAllowed(int slot, InventoryItem item) {
        // Null or copied items are never thrown; false lets refresh move on to the next slot.
        if (item == null || item.copied) {
            return false;
        }
        PacketSender.getInstance().sendByteG(slot);
        return true;
    }

    static void refresh() {
        busy = false;
        Unit player = Unit.getCurrent();
        // With no slots or a pending UI entry nothing is thrown and busy stays false, so the hunt
        // goes on.
        if (player.slots == null || Ui.pendingCount() > 0) {
            return;
        }
        for (int i = 0; i < player.slots.length; i++) {
            InventoryItem item = player.slots[i];
            // At most one item is thrown per call, because the loop returns after the first
            // request that was sent.
            if (item != null && Codes.isInTable(item.template.id) && isAllowed(item.health, item)) {
                busy = true;
                SaveManager.sleep(50L);
                return;
            }
        }
    }

    static boolean isBusy() {
        return busy;
    }
}
