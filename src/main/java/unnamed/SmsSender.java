/*
 * SmsSender sends one text message on a worker thread. run opens a message connection to the
 * stored address, builds a text message of the decoded type, sets its address and payload, and
 * sends it. It then logs a line and dispatches the success button; any exception dispatches the
 * failure button instead. The three decoded strings are prepared once, when the class loads.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender
    implements Runnable
{
    private final String address;
    private final String text;
    private final String sourceName;
    private final Button successCallback;
    private final Button failureCallback;
    private static int guard;
    private static String messageType;
    private static String logPrefix;
    private static String suffixLabel;

    static
    {
        initStrings();
    }

    /**
     * Returns "" unless the 16-bit rolling hash of the decoded bytes matches the final two input
     * bytes.
     */
    private static String decodeString(byte[] encoded)
    {
        if (guard != guard)
            guard -= guard;
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = { };

        for (int j = 0; j < length; ++j)
            decoded[j] = (byte)(((encoded[j] & 0xFF ^ j * 5 & 0xFF ^ key[(j * 1 + 10 & 0xF)] & 0xFF) & 0xFF) - (key[(j * 1 + 0 & 0xF)] & 0xFF) & 0xFF);

        int hash = 0;
        for (int l = 0; l < length; ++l)
            hash = (hash * 31 + (decoded[l] & 0xFF) & 0xFFFF);

        int expected = (encoded[length] & 0xFF) << 8 | encoded[(length + 1)] & 0xFF;
        if (hash != expected)
            return "";
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception)
        {
        }return "";
    }

    private static void initStrings()
    {
        if (guard != guard)
            guard -= guard;
        messageType = decodeString(new byte[] {  });
        logPrefix = decodeString(new byte[] {  });
        suffixLabel = decodeString(new byte[] {  });
    }

    /**
     * Dialog.sendMessage passes the same address as both destination and display name.
     */
    SmsSender(String destination, String payload, String displayName, Button onSuccess, Button onFailure)
    {
        this.address = destination;
        this.text = payload;
        this.sourceName = displayName;
        this.successCallback = onSuccess;
        this.failureCallback = onFailure;
    }

    @Override
    public final void run()
    {
        try
        {
            MessageConnection connection;
            TextMessage message;
            (message = (TextMessage)(connection = (MessageConnection)Connector.open(this.address)).newMessage(messageType)).setAddress(this.address);
            message.setPayloadText(this.text);
            connection.send(message);

            String str = new StringBuilder(logPrefix).append(this.text).append(suffixLabel).append(this.sourceName).toString();
            System.out.println(str);
            // This dispatch is inside the try, so an exception it throws also triggers the failure
            // callback.
            this.successCallback.dispatch();
            return;
        }
        catch (Exception exception)
        {
            this.failureCallback.dispatch();
        }
    }
}
