/*
 * Packet holds an opcode plus either an outgoing buffer written through a DataOutputStream or an
 * incoming byte array read through a DataInputStream. The constructor that is called decides which
 * pair is built, and the other pair stays null. Each received packet is reported to Ui as it is
 * constructed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// ---------------- Packet ----------------

public final class Packet {

    public byte opcode;
    private ByteArrayOutputStream output = null;
    private DataOutputStream dataOut = null;
    private ByteArrayInputStream input = null;
    private DataInputStream dataIn = null;  

    public Packet(byte opcode) {
        this.opcode = opcode;
        this.output = new ByteArrayOutputStream();
        this.dataOut = new DataOutputStream(output);
    }

    public Packet(byte opcode, byte[] data) {
        this.opcode = opcode;
        this.input = new ByteArrayInputStream(data);
        this.dataIn = new DataInputStream(input);
        // Ui sees the raw payload before anything has been read from dataIn.
        Ui.onPacketReceived(opcode, data);
    }

    public final DataInputStream getDataIn() { return dataIn; }

    public final void close() {
        try {
            if (dataIn != null) dataIn.close();
            if (dataOut != null) dataOut.close();
        } catch (IOException e) { }
    }

    /**
     * Only packets built with the opcode-only constructor have an output buffer.
     */
    public final byte[] getBytes() {
        return output.toByteArray();
    }

    public final DataOutputStream getDataOut() { return dataOut; }
}
