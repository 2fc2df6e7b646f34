/*
 * Coordinates a single WorkerTask thread through one static lock. The signal methods bump per-lane
 * counters and wake waiters. ensureWorker marks the scheduler running and starts a new thread when
 * no live worker exists. requestStop and releaseWorker clear the running flag. running is mirrored
 * into WorkerTask.workerRunning under the same lock. Flags are set from keyTable entries compared
 * with zero, and keyTable is built in the static initializer from a decoded string.
 */
package unnamed;

// ---------------- TaskScheduler ----------------

public final class TaskScheduler {

    /**
     * Guards every static field here. waitFor waits on this object, so each notifyAll wakes
     * threads blocked there.
     */
    private static final Object lock = new Object();
    private static int highSignalCount;
    private static int lowSignalCount;
    private static boolean running;
    private static Thread worker;
    public static void signalHigh() { synchronized (lock) { highSignalCount += keyTable[0]; lock.notifyAll(); } }
    public static void signalLow() {
        synchronized (lock) { lowSignalCount += keyTable[0]; lock.notifyAll(); } }
    public static void requestStop() { synchronized (lock) { running = keyTable[1] != 0; WorkerTask.workerRunning = keyTable[1] !=0; lock.notifyAll(); } }
    /**
     * When not running, or when force is set, the worker is cleared only if t is the current
     * worker, and the method returns keyTable[1] != 0. Otherwise nothing changes and it returns
     * keyTable[0] != 0.
     */
    static boolean releaseWorker(Thread t, boolean force) {
        synchronized (lock) {
            if (!(running) || force)
            { if (worker == t) { worker = null; running = keyTable[1] != 0; WorkerTask.workerRunning = keyTable[1] != 0; } return keyTable[1] != 0; }
            return (keyTable[0] != 0);
        }
    }

    static boolean ensureWorker() {
        synchronized (lock) {
            running = keyTable[0] != 0; WorkerTask.workerRunning = keyTable[0] != 0;
            // A live worker selects keyTable[1], and otherwise keyTable[0] is used. A nonzero
            // result starts a new thread, and the return value tests only its lowest bit.
            int started = (worker != null && worker.isAlive()) ? keyTable[1] : keyTable[0];
            
            if (started != 0)
            {
                worker = new Thread(new WorkerTask());
                worker.start();
            }

            lock.notifyAll();
            return (started & 1) != 0;
        }

    }

        private static int[] keyTable;
    private static String tableString;
    
    private static void initKeyTable() {
        String ks = tableString;
        int count = ks.length() / 4;
        keyTable = new int[count];
        // convert tableString into integer array
        for (int i = 0; i < count; i++) {
            int b0 = ks.charAt(i * 4) << 24;
            int b1 = ks.charAt(i * 4 + 1) << 16;
            int b2 = ks.charAt(i * 4 + 2) << 8;
            int b3 = ks.charAt(i * 4 + 3);
            keyTable[i] = b0 | b1 | b2 | b3;
        }
    }
    
    /**
     * Uses the same scheme as the other decodeString methods, with i*83 as the running XOR and
     * (i*7+5) & 0x0F as the first table index. A bad checksum yields "".
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];

        byte[] table = new byte[] {};
        
        for (int i = 0; i < len; i++) {
            int val = encoded[i] & 0xFF;
    
            // XOR with repeating key pattern
            val ^= ((i * 83) & 0xFF);
            val ^= table[(i * 7 + 5) & 0x0F] & 0xFF;
    
            // Additional transformations
            val = (val & 0xFF) - (table[(i * 1 + 0) & 0x0F] & 0xFF);
            val &= 0xFF;
            decoded[i] = (byte) val;
        }
        int checksum = 0;
    
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
    
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checksum != expected) return "";
        
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {}
        
        return "";
    }

    /**
     * tableString must be decoded before initKeyTable runs, so these calls must stay in this
     * order.
     */
    static
    {
        initTableString();
        initKeyTable();
    }
    
    private static void initTableString() {
        tableString = decodeString(new byte[] {});
    }
    /**
     * The worker reference is read under the lock, but interrupt is called outside it, so the
     * thread may have been replaced by then.
     */
    static void interruptWorker() { final Thread t; synchronized (lock) { t = worker; } if (!(t == null)) { t.interrupt(); } }
    static boolean isRunning() { synchronized (lock) { return running; } }
    /**
     * Lane 0 selects the high counter. Any other value selects the low counter.
     */
    static int getPending(int lane) { synchronized (lock) { return (lane == 0) ? highSignalCount : lowSignalCount; } }
    /**
     * Returns on notify, on timeout or on a spurious wakeup, and a millis of 0 waits until
     * notified. An interrupt ends the wait and restores the thread's interrupt flag.
     */
    static void waitFor(long millis) { synchronized (lock) {
            try
            { lock.wait(millis); }
            catch (InterruptedException e)
            { Thread.currentThread().interrupt(); }
    }
    }}
