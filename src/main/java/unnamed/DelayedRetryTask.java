/*
 * Waits twenty seconds, then checks whether the shared PacketConnection is still connecting; if
 * so, it closes that connection's socket, sets its stopped flag, resets its connected and
 * connecting flags and shuts its listener down. The static block turns one decoded string into the
 * int array settings, whose first two entries supply the boolean results and flag values used by
 * shouldRetry.
 */
package unnamed;

final class DelayedRetryTask implements Runnable {
  private static String settingsData;
  private static int[] settings;

  static {
    // initSettings reads settingsData, so the strings must be decoded first.
    initStrings();
    initSettings();
  }

  @Override
  public final void run() {
    try {
      // An interrupt is swallowed and only ends the wait early, so the check below still runs.
      Thread.sleep(20000L);
    } catch (InterruptedException ex) {
    }

    if (shouldRetry()) {
      PacketConnection.instance.listener.shutdown();
    }

  }

  private static void initStrings() {
    settingsData = decodeString(new byte[]{86, -115, 79, 88, -86, 113, -51, 52, 0, 1});
  }

  // Closes a socket whose connect is still under way and marks the connection as closing.
  static boolean shouldRetry() {
    if (!PacketConnection.instance.connecting) return settings[0] != 0;
    PacketConnection.stopped = settings[1] != 0;
    try {
      // A failed close is ignored so the flags below are still reset.
      PacketConnection.instance.socket.close();
    } catch (Exception ex) {
    }
    PacketConnection.instance.connected = settings[0] != 0;
    PacketConnection.instance.connecting = settings[0] != 0;
    return settings[1] != 0;
  }

  // Packs each group of four chars into one int.
  private static void initSettings() {
    String settingsStr = settingsData;
    // Trailing characters beyond a multiple of four are dropped; a ten-character string gives two
    // ints.
    int count = settingsStr.length() / 4;
    settings = new int[count];
    for (int i = 0; i < count; i++) {
      settings[i] = (settingsStr.charAt(i * 4) << 24) | (settingsStr.charAt(i * 4 + 1) << 16) | (settingsStr.charAt(i * 4 + 2) << 8) | settingsStr.charAt(i * 4 + 3);
    }
  }

  // Decodes an obfuscated string; a checksum mismatch yields "".
  private static String decodeString(byte[] e) {
    byte[] k = {};
    int len = e.length - 2;
    byte[] buf = new byte[len];
    for (int i = 0; i < len; i++) {
      buf[i] = (byte)(((((e[i] & 0xFF) ^ (i * 39 & 0xFF)) - (k[i * 5 + 10 & 0xF] & 0xFF) & 0xFF) ^ (k[i * 1 + 0 & 0xF] & 0xFF)) & 0xFF);
    }
    int ck = 0;
    for (int i = 0; i < len; i++) {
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
}
