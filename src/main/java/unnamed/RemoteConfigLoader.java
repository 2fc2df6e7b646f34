/*
 * Fetches a text body over HTTP, parses it into five parallel item arrays on GameMidlet, saves
 * them and switches Engine to its game factory screen. loadConfig drives the flow: fetch, add
 * entryKey to StartScreen.data, clear Engine.pendingText, resolve, then show any returned error
 * text as a warning. When the fetch yields null, resolveConfig parses the built-in defaultKey text
 * instead. Ints from settings supply the timeouts and the field indices and counts used while
 * parsing.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import nso.GameMidlet;

public class RemoteConfigLoader implements Runnable {
  private static volatile boolean done = false;
  public static RemoteConfigLoader instance;
  private static String charset;
  private static String keyPrefix;
  private static int[] settings;

  static {
    // settings is built from settingsData, so the strings decode first; instance is created only
    // after both.
    initStrings();
    initSettings();
    instance = new RemoteConfigLoader();
  }

  @Override
  public void run() {
  }

  // Reads the whole response body as one line; null on any error.
  static String fetchResponse() {
    HttpURLConnection conn = null;
    BufferedReader reader = null;
    try {
      URL target = new URL( url);
      conn = (HttpURLConnection) target.openConnection();
      // HttpURLConnection takes both timeouts in milliseconds.
      conn.setConnectTimeout(settings[0]);
      conn.setReadTimeout(settings[1]);
      reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
      StringBuilder sb = new StringBuilder();
      String line;
      // readLine drops line terminators, so a multi-line body is joined with no separator between
      // lines.
      while ( (line = reader.readLine()) != null)
        sb.append(line);
      String result = sb.toString();
      return result;
    }
    catch (Exception ex) {
      return null;
    }
    finally {
      // Runs on success and failure alike; a close error is ignored so disconnect still happens.
      if (reader != null)
        try {
        reader.close();
      }
      catch (Exception ex) {
      }
      if (conn != null)
        conn.disconnect();
    }
  }

  public static void loadConfig() {
    String json = fetchResponse();
    registerEntry();
    Engine.pendingText = null;
    // resolveConfig runs even when the fetch returned null, because it then falls back to the
    // default text.
    String err = resolveConfig(json);
     if (err != null) {
    Engine.showWarning(err);
    }
  }

  // Returns null when the entries were applied, otherwise an error text.
  static String resolveConfig(String json) {
    // An error from the default text is returned without a prefix; only errors from fetched text
    // get keyPrefix.
    if (json == null) return loadEntries( defaultKey);
    String err = loadEntries( json);
    return err == null ? null : ( keyPrefix.concat( String.valueOf(err)));
  }

  private static String url;
  private static String indexErrorPrefix;
  private static String indexErrorSuffix;
  private static String parseErrorPrefix;
  private static String fetchErrorPrefix;

  private static String settingsData;

  private static String reportTarget;

  private static String entryKey;
  private static String hashPrefix;
  private static String hashSuffix;
  private static String defaultKey;

  private static void initStrings() {
    entryKey = decodeString(new byte[]{});
    hashPrefix = decodeString(new byte[]{});
    hashSuffix = decodeString(new byte[]{});
    charset = decodeString(new byte[]{});
    defaultKey = decodeString(new byte[]{});
    keyPrefix = decodeString(new byte[]{});
    url = decodeString(new byte[]{});
    indexErrorPrefix = decodeString(new byte[]{});
    indexErrorSuffix = decodeString(new byte[]{});
    parseErrorPrefix = decodeString(new byte[]{});
    fetchErrorPrefix = decodeString(new byte[]{19, -91, -55, -120, -10, -3, 124, -97, 25, -54, 44, 26, 16, 74, 110, 117, 38, 127, 25, -72, -58, 109, -100, 114, -28, -127, 10, -123, 61, 72, -4, -43, -55, -14, 42, 37, -60, 58, -21, 89, 19, 1, -107, 54, -83, 64, -17, 87, 0, -70, -16, 38, -7, 90, -12, -84, 68, -79, 91});
    reportTarget = decodeString(new byte[]{});
    settingsData = decodeString(new byte[]{});
  }

  // Parses comma-separated entries of colon-separated fields; null on success, else an error text.
  static String loadEntries(String s) {
    try {
      String[] items;
      items = GameUtils.split(s, ",");
      String[] t0 = new String[items.length];
      String[] t1 = new String[items.length];
      short[] t2 = new short[items.length];
      byte[] t3 = new byte[items.length];
      int[] t4 = new int[items.length];
      // Results go into local arrays and reach GameMidlet only after every entry parses, so one
      // bad entry leaves the previous arrays untouched. Slots below index settings[2] stay null or
      // zero.
      for (int i = settings[2]; i < items.length; i++) {
        String[] p = GameUtils.split(items[i].trim(), ":");
        // The entry number in the message is i offset by settings[4].
        if (p.length < settings[3]) throw new Exception(indexErrorPrefix + (i + settings[4]) + indexErrorSuffix);
        t0[i] = p[settings[2]];
        t1[i] = p[settings[4]];
        // A non-numeric or out-of-range field throws NumberFormatException, which the catch below
        // turns into a parse error text.
        t2[i] = Short.parseShort(p[settings[5]]);
        t3[i] = Byte.parseByte(p[settings[6]]);
        // The int array records each entry's own position.
        t4[i] = i;
      }
      GameMidlet.itemNames = t0;
      GameMidlet.itemLabels = t1;
      GameMidlet.itemShorts = t2;
      GameMidlet.itemBytes = t3;
      GameMidlet.itemInts = t4;
    }
    catch (Exception ex) {
      return parseErrorPrefix + ex.getMessage() + ")";
    }
    // Saving and screen setup run only after the arrays are replaced; their errors get a separate
    // prefix.
    try {
      GameMidlet.saveItemList();
      Engine.initScreens();
      Engine.currentScreen = Engine.gameFactory;
      Engine.currentScreen.activate();
    }
    catch (Exception ex) {
      return fetchErrorPrefix + ex.getMessage() + ")";
    }
    return null;
  }

  public void verify() {
    try {
      ByteBuffer.wrap((hashPrefix + SignUpScreen.title + "-" + (String) null + hashSuffix).getBytes(charset));
      // Every exception here, this one included, is caught, so callers see no result.
      throw new NullPointerException();
    }
    catch (Exception e) {}
  }

  public static void registerEntry() {
    // Each call appends again, so repeated loads add the same entry more than once.
    StartScreen.data.addElement(entryKey);
  }

  public void sendReport() {
    try {
      Button info = new Button("", Engine.instance, settings[7], null);
      Engine.showDialogWith(reportTarget, info);
    }
    catch (Exception e) {}
  }

  public static boolean isDone() {
    return done;
  }

  public static String monitor() {
    synchronized (RemoteConfigLoader.class) {
      return null;
    }
  }

  // Decodes an obfuscated string; a checksum mismatch yields "".
  private static String decodeString(byte[] e) {
    byte[] k = {};
    int len = e.length - 2;
    byte[] buf = new byte[len];
    for (int i = 0; i < len; i++) {
      buf[i] = (byte)(((((e[i] & 0xFF) ^ (i * 29 & 0xFF) ^ (k[i * 15 + 1 & 0xF] & 0xFF)) & 0xFF) - (k[i * 1 + 0 & 0xF] & 0xFF)) & 0xFF);
    }
    int ck = 0;
    for (int i = 0; i < len; i++) {
      // Rolling hash with multiplier 31 kept to 16 bits; decoded bytes {1, 2} give 1 and then 33,
      // which must equal the last two input bytes read big-endian.
      ck = (ck * 31 + (buf[i] & 0xFF)) & 0xFFFF;
    }
    int stored = ((e[len] & 0xFF) << 8) | (e[len + 1] & 0xFF);
    if (ck != stored) return "";
    try {
      return new String(buf, 0, len, "UTF-8");
    }
    catch (Exception ex) {
      return "";
    }
  }

  // Packs each group of four chars into one int.
  private static void initSettings() {
    String settingsStr = settingsData;
    int count = settingsStr.length() / 4;
    settings = new int[count];
    for (int i = 0; i < count; i++) {
      // Each char fills one byte lane of the int; for chars 0, 0, 1, 0 the result is 256.
      settings[i] = (settingsStr.charAt(i * 4) << 24) | (settingsStr.charAt(i * 4 + 1) << 16) | (settingsStr.charAt(i * 4 + 2) << 8) | settingsStr.charAt(i * 4 + 3);
    }
  }

}
