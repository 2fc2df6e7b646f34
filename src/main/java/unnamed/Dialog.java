package unnamed;

public final class Dialog
{
    private static int guard;
    public static void startThread()
    {
        PacketConnection.getInstance().connectThread.start();
    }

    public static void sendMessage(String text, String address, Item4 successCallback, Item4 failureCallback)
    {
        new Thread(new SmsSender(address, text, address, successCallback, failureCallback)).start();
    }
}
