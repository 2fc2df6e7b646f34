package unnamed;

import java.util.Vector;

// ---------------- Codec ----------------

// The connection's listener: PacketReader hands it each packet it reads, and the
// connection's threads tell it when the connection has failed or ended.
public final class Codec {

    // Lower-case keywords that KeywordFilter looks for in a message.
    public static Vector keywords = new Vector();

    private static Codec instance;

    /**
     * Created on first use; after that, every caller gets the same listener.
     */
    public static Codec getInstance() {
        if (instance == null) instance = new Codec();
        return instance;
    }

    // The packet's opcode and data reached Ui when the packet was built; release its stream.
    public final void submit(Packet packet) {
        packet.close();
    }

    // The read loop ended right after the connection opened: back to the login screen.
    public final void flush() {
        Engine.getInstance().onAction(8884, null);
    }

    // The connection failed or timed out: drop its streams, threads and queued packets and show the error dialog with Retry.
    public final void shutdown() {
        // The connection is torn down before the error action is raised.
        PacketConnection.disconnect(PacketConnection.getInstance());
        Engine.getInstance().onAction(8886, null);
    }
}
