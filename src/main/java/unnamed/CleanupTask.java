package unnamed;

/**
 * Travels to the map picked on the world map, on its own thread; gives up after a minute
 * or when the player dies.
 */
final class CleanupTask implements Runnable {
    private final int map;

    CleanupTask(int map) {
        this.map = map;
    }

    public void run() {
        AutomationTask walker = new IdleTask();
        walker.reset();
        long start = System.currentTimeMillis();
        // Keeps retrying travelTo until the map is reached, the task is blocked, or 60000 ms have
        // passed.
        while (TileMap.mapId != map && !AutomationTask.isBlocked()
                && System.currentTimeMillis() - start < 60000L) {
            walker.travelTo(map, -1, -1, -1);
        }
        // Runs on every exit path, including the timeout.
        AutomationTask.clearQueue();
    }
}
