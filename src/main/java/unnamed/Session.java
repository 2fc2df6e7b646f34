package unnamed;

// ---------------- Session ----------------

// The game session on the server: it ends when Engine's countdown runs out,
// and its countdown is dropped when the connection closes.
public final class Session {

    /**
     * Zeroing Engine's pending timer is what drops the countdown.
     */
    public static void reset() {
        Engine.pendingTimer = 0;
    }

    /**
     * The code is ignored; this only closes the connection.
     */
    public static void end(int code) {
        PacketConnection.getInstance().disconnect();
    }
}
