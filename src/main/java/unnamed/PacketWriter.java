/*
 * Runs on its own thread to send queued packets. The constructor installs a fresh SyncVector as
 * the connection's queue, and run polls that queue about every 10 ms while connection.connected
 * holds, draining it through PacketConnection.send. Draining happens only while
 * connection.encrypted is true, so packets stay queued while it is false. keyTable is built in the
 * static initializer from a byte array run through decodeString.
 */
package unnamed;

// ---------------- PacketWriter ----------------

final class PacketWriter implements Runnable {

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
     * Uses the same scheme as PacketReader.decodeString, with i*51 as the running XOR and byte i
     * as the table index. The trailing two bytes are a big-endian checksum, and a mismatch returns
     * "".
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];

        byte[] table = new byte[] {};
        
        for (int i = 0; i < len; i++) {
            int val = encoded[i] & 0xFF;
    
            // XOR with repeating key pattern
            val ^= ((i * 51) & 0xFF);
            val ^= table[(i * 1 + 0) & 0x0F] & 0xFF;
    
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

    static {
        initTableString();
        initKeyTable();
    }
    
    private static void initTableString() {
        // The last two bytes stay zero, so the decode succeeds only if its computed checksum is 0.
        // Otherwise tableString is "".
        byte[] data = new byte[6];
        data[1] = 0x33;
        data[2] = 0x66;
        data[3] = (byte)0x99;
        tableString = decodeString(data);
    }

    final PacketConnection connection;

    public PacketWriter(PacketConnection connection) {
        this.connection = connection;
        // The queue must exist before run starts, because run reads it on every pass.
        PacketConnection.setVector(connection, new SyncVector()); }

    @Override
    public final void run() {
        while(connection.connected) {
            try {
                if (connection.encrypted) {
                    while ((PacketConnection.getVector(connection)).size() > 0) {
                        // Packets are taken and removed one at a time from index keyTable[0], and
                        // the size is checked again on each pass.
                        Packet p = (Packet)(PacketConnection.getVector(connection)).elementAt(keyTable[0]);
                        (PacketConnection.getVector(connection)).removeElementAt(keyTable[0]);

                        PacketConnection.send(connection, p);
                    }
                }
                // Sleeping throttles the polling. An interrupt is ignored, so only
                // connection.connected ends the loop.
                try { Thread.sleep(10L); } catch (InterruptedException e) { }
            } catch(Exception e) { e.printStackTrace(); }
        }
    }
}
