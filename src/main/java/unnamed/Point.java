/*
 * A mutable x/y position with kind, weight and state fields. Each constructor sets state and
 * weight from a constants table that the static block decodes, then packs from four-char groups.
 * Java runs that static block before any constructor, so the table is ready before any Point is
 * built.
 */
package unnamed;

/** POJO used to store X and Y positions.  */
public final class Point {
  public int x;
  public int y;
  /**
   * Set only by the three-argument constructor; the other constructors leave it at 0.
   */
  public byte kind;
  public short weight;
  /** Constructor.  */
  public Point(final int x, final int y) {
    // The table values are cast to byte and short, so anything outside those ranges wraps.
    this.state = (byte)Point.constants[0];
    this.weight = (short)Point.constants[1];
    this.x = x;
    this.y = y;
  }

  // constructor()
  
  /** Constructor.  */
  public Point(final int x, final int y, final int type) {
    this.state = (byte)Point.constants[0];
    this.weight = (short)Point.constants[1];
    this.x = x;
    this.y = y;
    // Only the low 8 bits of type are kept; for example, 300 becomes 44.
    this.kind = (byte)type;
  }


  // constructor()

  /** Constructor.  */
  public Point() {
    this.state = (byte)Point.constants[0];
    this.weight = (short)Point.constants[1];
  }


  // constructor()
  
  public byte state;

  private static String encodedTable;
  private static int[] constants;

  static {
    // encodedTable must be set before parsePointConstants reads it.
    initPointPayloadBytes();
    constants = parsePointConstants();
  }

  private static int[] parsePointConstants() {
    final String s = encodedTable;
    final int count = s.length() / 4;
    final int[] result = new int[count];
    for (int i = 0; i < count; i++) {
      // Four chars per int with the first as the top byte; for example, chars 0, 0, 1, 2 give 258.
      result[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
    }
    return result;
  }

  private static String decodePointString(final byte[] payload) {
    final int len = payload.length - 2;
    final byte[] buf = new byte[len];
    final byte[] keyIn = new byte[]{  };
    for (int i = 0; i < len; i++) {
      final int ki = (i + 0) & 15;
      // XOR with the low byte of i × 61 and one key byte, then subtract a second key byte, keeping
      // 8 bits; the key index is (i × 5) & 15.
      buf[i] = (byte) (((payload[i] & 0xFF) ^ ((i * 61) & 0xFF) ^ (keyIn[i*5 + 0 & 15] & 0xFF) & 0xFF) - (keyIn[ki] & 0xFF) & 0xFF);
    }
    int chk = 0;
    // The same 16-bit hash is compared with the trailing two bytes; a mismatch or encoding failure
    // gives "".
    for (int i = 0; i < len; i++) { chk = (chk * 31 + (buf[i] & 0xFF)) & 0xFFFF; }
    final int expected = ((payload[len] & 0xFF) << 8) | (payload[len + 1] & 0xFF);
    if (chk != expected) { return ""; }
    try { return new String(buf, 0, len, "UTF-8"); } catch (final Exception e) { return ""; }
  }
  private static void initPointPayloadBytes() {
    final byte[] payloadBytes_12 = new byte[14];
    payloadBytes_12[1] = 73; payloadBytes_12[2] = 19; payloadBytes_12[3] = -81; payloadBytes_12[4] = -87; payloadBytes_12[5] = -123; payloadBytes_12[6] = 57; payloadBytes_12[7] = -119;
    payloadBytes_12[8] = 43; payloadBytes_12[9] = 35; payloadBytes_12[10] = 78; payloadBytes_12[11] = -13; payloadBytes_12[12] = 119; payloadBytes_12[13] = 112; encodedTable = decodePointString(payloadBytes_12);
  }

}
