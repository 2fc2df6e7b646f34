/*
 * Starts the application and offers a few static helpers. The constructor creates the shared
 * canvas, sets the codec as the packet connection's listener, publishes itself as instance, starts
 * an engine thread and makes a new intro screen the current screen. startApp then writes the log
 * and shows that canvas. The helpers open a URL and exit, read a bundled resource as UTF-8 text,
 * and save five parallel item arrays as one record.
 */
package nso;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AccountMenu;
import unnamed.Bootstrap;
import unnamed.Codec;
import unnamed.Engine;
import unnamed.GameCanvas;
import unnamed.IntroScreen;
import unnamed.LogWriter;
import unnamed.PacketConnection;
import unnamed.SaveManager;
import unnamed.Ui;

public class GameMidlet extends MIDlet {
    public static  byte startFlag = 1;
    public static  String emptyText = "";
    public static  byte zeroByte = 0;
    public static  int resourceLimit = 14444;
    public GameMidlet(){
        SaveManager.init();
        // The canvas is created here because startApp later hands GameCanvas.instance to the
        // display.
        GameCanvas.instance = new GameCanvas();
        PacketConnection.getInstance().setListener(Codec.getInstance());
        // openUrl calls methods on instance, so it must be set before that helper can work.
        instance = this;
        new Engine().startThread();
        IntroScreen.lastResult = 0;
        Engine.currentScreen = new IntroScreen();
    }

    /**
     * Five parallel arrays: index i in each one describes the same item, and saveItemList expects
     * every array to be at least as long as itemNames.
     */
    public static String[] itemNames;
    public static String[] itemLabels;
    public static short[] itemShorts;
    public static byte[] itemBytes;
    public static int[] itemInts;

    public static  GameMidlet instance;
    protected void destroyApp(boolean unconditional){
    }
    protected void pauseApp(){
    }
    protected void startApp(){
        // The warning is written only when logging is enabled, but the directory log is written on
        // every start.
        if (LogWriter.enabled) {
            LogWriter.logDirectoryWarning();
        }
        LogWriter.logDirectoryToFile();
        Ui.start();
        Display d = Display.getDisplay(this);
        d.setCurrent(GameCanvas.instance);
    }
    public static void openUrl(String url){
        // An empty URL does nothing. Otherwise the platform request is made and the MIDlet asks to
        // be destroyed, and if either call fails the error is only printed.
        if(!url.equals("")) {
            try {
                instance.platformRequest(url);
                instance.notifyDestroyed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static String loadResourceText(String r){
        // The leading slash makes the lookup start from the root of the class path, and String's
        // class is used to do the lookup.
        InputStream in = "".getClass().getResourceAsStream("/" + r);
        String res = "";
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            // Reads in 512-byte chunks until read returns -1, so the whole stream is buffered
            // before it is decoded as UTF-8.
            for (int n = in.read(buf); n != -1; n = in.read(buf)) data.write(buf, 0, n);
            res = new String(data.toByteArray(), "UTF-8");
        } catch(Exception e){
        }
        // Any failure, including a missing resource, returns the empty string.
        return res;
    }
    /**
     * Record layout: one byte with the count, then for each item two UTF strings, a short, a byte
     * and an int. The count keeps only its low eight bits.
     */
    public static void saveItemList(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(itemNames.length);
            for(int i = 0; i < itemNames.length; i++){
                dos.writeUTF(itemNames[i]);
                dos.writeUTF(itemLabels[i]);
                dos.writeShort(itemShorts[i]);
                dos.writeByte(itemBytes[i]);
                dos.writeInt(itemInts[i]);
            }
            // DataOutputStream writes straight into baos, so the bytes are complete here even
            // though dos is closed afterwards.
            Bootstrap.saveRecord("NJlink", baos.toByteArray());
            dos.close();
            // restoreLanguage runs only when writing and saving did not throw.
            AccountMenu.restoreLanguage();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
