/*
 * Opens a socket connection for a PacketConnection on its own thread and wires it up. run first
 * starts a DelayedRetryTask, which closes the socket if the connection is still marked as
 * connecting after twenty seconds. It then opens the address through the MIDP Connector, attaches
 * the output and input streams, starts writer and reader threads, stamps the time and sends one
 * opening packet. Any failure waits half a second and calls disconnect, which only returns a flag
 * once PacketConnection.stopped is set.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketConnector implements Runnable {
  private final String address;
  private PacketConnection owner;
  private static String startMessage;
  private static String settingsData;
  private static int[] settings;

  static {
    initMessages();
    initSettings();
  }

  SocketConnector(PacketConnection owner, String address) {
    this.owner = owner;
    this.address = address;
  }

  @Override
  public final void run() {
    PacketConnection.stopped();
    // Started before Connector.open so a connect that blocks can still be cut off by the delayed
    // task.
    owner.connectThread = new Thread(new DelayedRetryTask());
    owner.connectThread.start();
    owner.connected = settings[0] != 0;
    owner.connecting = settings[0] != 0;
    try {
      String target;
      target = this.address;
      owner.socket = (SocketConnection) Connector.open(target);
      // Both streams are attached to the owner before the writer and reader threads start.
      PacketConnection.output(this.owner, this.owner.socket.openDataOutputStream());
      this.owner.input = this.owner.socket.openDataInputStream();
      this.owner.writeThread = new Thread(PacketConnection.packetWriter(this.owner));
      this.owner.writeThread.start();
      this.owner.readThread = new Thread(new PacketReader(this.owner));
      this.owner.readThread.start();
      this.owner.timestamp = System.currentTimeMillis();
      // The opening packet's type byte comes from settings[1].
      PacketConnection.send(this.owner, new Packet((byte)settings[1]));
      this.owner.connected = settings[2] != 0;
      Codec codec = this.owner.listener;
      System.out.println(startMessage);
    } catch (Exception ex) {
      try {
        // An interrupt here only shortens the pause before teardown.
        Thread.sleep(500L);
      } catch (InterruptedException ie) {
      }

      this.disconnect();
    }

  }

  // Decodes an obfuscated string; a checksum mismatch yields "".
  private static String decodeString(byte[] e) {
    // placeholder key
    byte[] k = new byte[16];
    int len = e.length - 2;
    byte[] buf = new byte[len];
    for (int i = 0; i < len; i++) {
      buf[i] = (byte)(((((e[i] & 0xFF) ^ (i * 45 & 0xFF)) - (k[i * 7 + 15 & 0xF] & 0xFF) & 0xFF) ^ (k[i * 1 + 0 & 0xF] & 0xFF)) & 0xFF);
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

  final boolean disconnect() {
    // DelayedRetryTask sets stopped when it closes the socket, so a teardown already done there is
    // not repeated.
    if (PacketConnection.stopped) return settings[2] != 0;
    PacketConnection.disconnect(this.owner);
    if (this.owner.listener != null) this.owner.listener.shutdown();
    return settings[0] != 0;
  }

  private static void initMessages() {
    // settingsData must be decoded before initSettings reads it, which the static block's order
    // ensures.
    startMessage = decodeString(new byte[]{});
    settingsData = decodeString(new byte[]{});
  }

  // Packs each group of four chars into one int.
  private static void initSettings() {
    String settingsStr = settingsData;
    int count = settingsStr.length() / 4;
    settings = new int[count];
    for (int i = 0; i < count; i++) {
      settings[i] = (settingsStr.charAt(i * 4) << 24) | (settingsStr.charAt(i * 4 + 1) << 16) | (settingsStr.charAt(i * 4 + 2) << 8) | settingsStr.charAt(i * 4 + 3);
    }
  }
}
