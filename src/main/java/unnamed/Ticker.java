/*
 * Repeatedly sends the owning item's health value through PacketSender, spacing sends by
 * Settings.tickDelay. The loop runs while progress is below Settings.maxProgress, the current
 * screen is a World and Ui.pendingCount() is positive. Progress starts at table[0] and grows by
 * table[1] per send. The table is unpacked in the static initializer from a string decoded out of
 * a fixed seed.
 */
package unnamed;

public class Ticker implements Runnable {
    private InventoryItem owner;
    private int progress;
    private long lastTick;
    private static String encodedData;
    private static int[] table;

    public Ticker(InventoryItem owner) {
        // table is filled by the static initializer, which finishes before any instance is made.
        progress = table[0];
        this.owner = owner;
    }

    private static void initBytes() {
        
        // Ten bytes, the last two being the checksum pair; seed[8] keeps the array default of 0.
        byte[] seed = new byte[10];
        seed[0] = 79;
        seed[1] = -56;
        seed[2] = -14;
        seed[3] = 120;
        seed[4] = -106;
        seed[5] = 13;
        seed[6] = -14;
        seed[7] = 40;
        seed[9] = 1;
        encodedData = decodeString(seed);
    
    }
    
    // Packs every four characters of the decoded string into one int
    private static void initTable() {
        
        String src = encodedData;
        int len = src.length() / 4;
        table = new int[len];
        for (int i = 0; i < len; i++) {
            table[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
        }
    
    }
    
    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields ""
    private static String decodeString(byte[] data) {
        
        int len = data.length - 2;
        byte[] key = {};
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // The position term here is i*89 and the key byte is subtracted last.
            result[i] = (byte) (((data[i] & 0xFF) ^ ((i * 89) & 0xFF) ^ (key[(i * 9 + 9) & 0xF] & 0xFF)) - (key[(i * 1 + 0) & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    
    }
    
    
    static {
        initBytes();
        initTable();
    }

    public void run() {
        // All three conditions are checked on each pass, so leaving the World screen or running
        // out of pending entries ends the thread.
        while (progress < Settings.maxProgress && (Engine.currentScreen instanceof World) && (Ui.pendingCount() > 0)) {
            // lastTick starts at 0, so the first send happens at once; after each send the thread
            // sleeps tickDelay and then restamps lastTick.
            if (System.currentTimeMillis() - lastTick >= Settings.tickDelay) {
                PacketSender.getInstance().sendByteH(owner.health);
                progress += table[1];
                SaveManager.sleep(Settings.tickDelay);
                lastTick = System.currentTimeMillis();
            }
        }
    }
}
