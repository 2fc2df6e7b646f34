/*
 * A data holder for one piece of text: its row and column, title, style, offsets, kind, duration
 * and creation time. The constructor first assigns defaults from a decoded constants table, then
 * replaces every one with the matching argument. It also stamps createdAt from the system clock in
 * milliseconds.
 */
package unnamed;

/** Text entry with position, timing and style.  */

public final class TextEntry
  {
  private static int[] constants;
  /**
   * Java initialises this static field before the static block below runs, so parseConstantTable
   * can read it there.
   */
  private static final String encodedTable = decodeTextPayload(new byte[0]);
  static { constants = parseConstantTable(); }

  public String text;
  public short row;
  public short col;
  public String title;
  public int duration;
  public long createdAt;
  public SyncVector style;
  public int offsetX;
  public int offsetY;
  public byte kind;
  
  /** Constructor.  */
 
  public TextEntry(final String text, final byte kind, final short col, final short row, final int duration, final String title, final SyncVector color, final int offsetX, final int offsetY) {
    // These defaults are all replaced by the arguments below, so null arguments end up stored as
    // null.
    this.text = "";
    this.duration = TextEntry.constants[0];
    this.title = "";
    this.style = new SyncVector();
    this.offsetX = TextEntry.constants[0];
    this.offsetY = TextEntry.constants[0];
    this.text = text;
    this.col = col;
    this.row = row;
    this.duration = duration;
    this.title = title;
    this.style = color;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    // The wall-clock time in milliseconds when this entry was built.
    this.createdAt = System.currentTimeMillis();
    this.kind = kind;
  }
  
  // constructor()
  
  
  




  /** Decode the packed constant table (four chars per int) into an int[] array. */
  private static int[] parseConstantTable() {
    final String s = encodedTable;
    final int count = s.length() / 4;
    final int[] result = new int[count];
    for (int i = 0; i < count; i++) {
      // Each int is four chars, high byte first; chars above 0xFF would overlap their neighbours'
      // bits.
      result[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
    }
    return result;
  }

  private static String decodeTextPayload(final byte[] payload) {
    final int len = payload.length - 2;
    final byte[] buf = new byte[len];
    final byte[] keyIn = new byte[]{  };
    for (int i = 0; i < len; i++) {
      final int ki = (i + 0) & 15;
      // XOR with the low byte of i × 33, subtract the key byte at (i × 7) & 15, keep 8 bits, then
      // XOR the key byte at i & 15.
      buf[i] = (byte) ((((((payload[i] & 0xFF) ^ ((i * 33) & 0xFF)) - (keyIn[(i * 7 + 0) & 15] & 0xFF)) & 0xFF) ^ (keyIn[ki] & 0xFF)) & 0xFF);
    }
    int chk = 0;
    // A 16-bit rolling hash of the decoded bytes, compared with the trailing two payload bytes; a
    // mismatch gives "".
    for (int i = 0; i < len; i++) { chk = (chk * 31 + (buf[i] & 0xFF)) & 0xFFFF; }
    final int expected = ((payload[len] & 0xFF) << 8) | (payload[len + 1] & 0xFF);
    if (chk != expected) { return ""; }
    try { return new String(buf, 0, len, "UTF-8"); } catch (final Exception e) { return ""; }
  }

}
