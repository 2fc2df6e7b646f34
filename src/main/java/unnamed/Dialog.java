/*
 * Starts the shared connection's connect thread and sends text messages on new background threads,
 * so neither blocks the caller.
 */
package unnamed;

public final class Dialog
{
    private static int guard;
    public static void startThread()
    {
        PacketConnection.getInstance().connectThread.start();
    }

    public static void sendMessage(String text, String address, Button successCallback, Button failureCallback)
    {
        new Thread(new SmsSender(address, text, address, successCallback, failureCallback)).start();
    }
}
