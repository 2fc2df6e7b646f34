package unnamed;

/**
 * The reconnect worker that TaskScheduler runs: while it runs, it connects and logs in again
 * whenever the connection is lost.
 */
public final class WorkerTask implements Runnable {
    // Copied from TaskScheduler's running flag
    public static boolean workerRunning;
    // True while the worker thread lives
    public static boolean workerActive;
    // True while a reconnect is under way
    public static boolean busy;

    public static void startTask() {
        TaskScheduler.ensureWorker();
    }

    // The session is over: the worker stops
    public static void finish() {
        TaskScheduler.requestStop();
        TaskScheduler.interruptWorker();
    }

    // The connection was lost: the worker connects again
    public static void shutdown() {
        TaskScheduler.signalHigh();
    }

    // Drops the connection and lets the worker connect again
    public static void resetWorker() {
        PacketConnection.getInstance().disconnect();
        TaskScheduler.signalHigh();
    }

    public void run() {
        workerActive = true;
        int handled = TaskScheduler.getPending(0);
        try {
            while (TaskScheduler.isRunning()) {
                if (TaskScheduler.getPending(0) != handled || !PacketConnection.getInstance().connected) {
                    handled = TaskScheduler.getPending(0);
                    busy = true;
                    if (!PacketConnection.getInstance().connected) {
                        Engine.gameFactory.onAction(1003, null);
                    }
                    busy = false;
                }
                TaskScheduler.waitFor(1000L);
            }
        } finally {
            busy = false;
            workerActive = false;
            TaskScheduler.releaseWorker(Thread.currentThread(), true);
        }
    }
}
