/*
 * Runs on its own thread, reading frames from connection.input while connection.getStatus() holds.
 * Each frame is an opcode byte, a length in one of two forms, then the payload. When
 * connection.encrypted is set, every byte passes through PacketConnection.encode in arrival order.
 * Finished packets go to connection.listener, except the opcode in keyTable[8], which is handled
 * here to install connection.cipherKey. When the loop ends, the thread either shuts down the
 * worker or flushes the listener, then disconnects.
 */
package unnamed;

import java.io.IOException;

// ---------------- PacketReader ----------------

final class PacketReader implements Runnable {

    private PacketConnection connection;

    /**
     * Entries are used by index below: [0] long-header opcode, [1] byte mask, [2] to [4] shift
     * amounts, [5] start index, [6] end-of-stream marker, [7] byte-count addend, [8] key opcode,
     * [9] key fold offset.
     */
    private static int[] keyTable;
    private static String keyString;
    
    /**
     * Packs each run of four chars into one int, shifting them by 24, 16, 8 and 0 bits and ORing
     * them. For example, chars 0x00,0x00,0x01,0x02 give 0x0102 = 258. Leftover chars past a
     * multiple of four are dropped.
     */
    private static void initKeyTable() {
        String ks = keyString;
        int count = ks.length() / 4;
        keyTable = new int[count];
        // convert keyString into integer array
        for (int i = 0; i < count; i++) {
            int b0 = ks.charAt(i * 4) << 24;
            int b1 = ks.charAt(i * 4 + 1) << 16;
            int b2 = ks.charAt(i * 4 + 2) << 8;
            int b3 = ks.charAt(i * 4 + 3);
            keyTable[i] = b0 | b1 | b2 | b3;
        }
    }
    
    /**
     * The last two bytes hold a big-endian 16-bit checksum. Each earlier byte is XORed with i*13
     * and a table byte, has another table byte subtracted, and is wrapped to 0..255. The checksum
     * multiplies by 31 and adds each decoded byte: bytes 1,2 give 1, then 33, so the trailer must
     * be 0x00,0x21. A mismatch or a failed UTF-8 conversion yields "".
     */
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] decoded = new byte[len];

        byte[] table = new byte[] {};
        
        for (int i = 0; i < len; i++) {
            int val = encoded[i] & 0xFF;
    
            // XOR with repeating key pattern
            val ^= ((i * 13) & 0xFF);
            val ^= table[(i * 11 + 3) & 0x0F] & 0xFF;
    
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
     * keyString must be set before initKeyTable reads it, so these two calls must stay in this
     * order.
     */
    static
    {
        initKeyString();
        initKeyTable();
    }
    
    private static void initKeyString() {
        keyString = decodeString(new byte[] {});
    }

    PacketReader(PacketConnection connection) {
        this.connection = connection;
    }

    /**
     * The size byte is signed, so a value over 127 becomes negative. Bytes are filled from index
     * keyTable[5], then folded forward: each byte at i+keyTable[9] is XORed with the byte at i,
     * which an earlier step may already have changed. An IOException is printed and can leave the
     * key only partly filled.
     */
    private void handleKeyPacket(Packet p) {
        try {
            int size = p.getDataIn().readByte();

            connection.cipherKey = new byte[size];

            for (int i = keyTable[5]; i < size; i++)
                connection.cipherKey[i] = p.getDataIn().readByte();
            
            for (int i = keyTable[5]; i < (connection.cipherKey.length - keyTable[9]); i++)
                connection.cipherKey[(i + keyTable[9])] ^= connection.cipherKey[i];
            
            // This depends only on a static table value, so every key packet leaves encryption in
            // the same state.
            connection.encrypted = (keyTable[9] != 0);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {

        
        try {
            while (connection.getStatus()) {

                int temp;

                byte opcode = connection.input.readByte();
                // The opcode is decoded before it is compared with keyTable[0] and keyTable[8].
                if (connection.encrypted) opcode = PacketConnection.encode(connection, opcode);

                int length;

                // long-form header: the real opcode and a four-byte length follow
                if (opcode == keyTable[0])  {
                    opcode = connection.input.readByte();
                    if (connection.encrypted) opcode = PacketConnection.encode(connection, opcode);

                    byte intByte = connection.input.readByte();
                    if (connection.encrypted) intByte = PacketConnection.encode(connection, intByte);

                    byte intByte2 = connection.input.readByte();
                    if (connection.encrypted) intByte2 = PacketConnection.encode(connection, intByte2);

                    byte intByte3 = connection.input.readByte();
                    if (connection.encrypted) intByte3 = PacketConnection.encode(connection, intByte3);
                    
                    byte intByte4 = connection.input.readByte();
                    if (connection.encrypted) intByte4 = PacketConnection.encode(connection, intByte4);

                    // Each byte is masked with keyTable[1] and placed by its shift from
                    // keyTable[2] to keyTable[4], and the last byte is left unshifted.
                    length = ((intByte & keyTable[1]) << keyTable[2]) | ((intByte2 & keyTable[1]) << keyTable[3]) | (((intByte3 & keyTable[1]) << keyTable[4]) | (intByte4 & keyTable[1]));
                }
                else {
                    // Two single reads are used instead of readUnsignedShort so that each byte can
                    // pass through encode separately, in stream order.
                    if (connection.encrypted) {
                        byte b1 = connection.input.readByte();
                        byte b2 = connection.input.readByte();

                        b1 = PacketConnection.encode(connection, b1);
                        b2 = PacketConnection.encode(connection, b2);
                        length = ((b1 & keyTable[1]) << keyTable[4]) | (b2 & keyTable[1]); }
                    else { length = connection.input.readUnsignedShort(); }
                }

                // Any exception here, such as one from a negative length, reaches the outer catch
                // and ends the read loop.
                final byte[] data = new byte[length];

                int read = keyTable[5];
                int offset = keyTable[5];
                // A read that returns zero leaves offset where it is. The loop stops when the
                // payload is full or read returns keyTable[6].
                while (read != keyTable[6] && offset < length) {
                    if((read = connection.input.read(data, offset, (length - offset))) > 0) {

                        offset += read;
                        connection.bytesRead += offset + keyTable[7];
                    }
                }
                // The payload is decoded in place only after all of it has arrived, so encode
                // still sees the bytes in stream order.
                if (connection.encrypted)
                    for (temp = keyTable[5]; temp < data.length; temp++) data[temp] = PacketConnection.encode(connection, data[temp]);

                final Packet packet = new Packet(opcode, data);

                
                try {
                    // Key packets never reach the listener. A failure in submit is printed and the
                    // loop goes on with the next frame.
                    if (packet.opcode == keyTable[8]) { handleKeyPacket(packet); continue; }
                    connection.listener.submit(packet); } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception e) {
        }
        // This runs after the status check fails or an exception ends the loop. If more than 500
        // ms have passed since connection.timestamp, the worker is shut down, otherwise the
        // listener is flushed. The socket is closed only while connected is still set.
        if (connection.connected) { if (connection.listener != null) {
            if ((System.currentTimeMillis() - connection.timestamp) > 500L) {
                WorkerTask.shutdown(); }
            else { (connection.listener).flush(); } }
           
            if (connection.socket != null) PacketConnection.disconnect(connection); }
    }
}
