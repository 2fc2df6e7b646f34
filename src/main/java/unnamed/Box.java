/*
 * Holds six public ints; the constructor sets id and x and copies width from the first entry of an
 * int table built once at class load. The static block decodes packed bytes into text and then
 * packs that text into ints, so the two calls must stay in that order.
 */
package unnamed;

public final class Box 
{
    public int id;
    public int x;
    public int y;
    public int index;
    public int width;
    public int height;
    
    private static int[] keys;
    private static String packedKeys;
    private static int guard;

    static { initPacked(); loadKeys(); }

    public Box(int id, int x) {
        // Every box gets the same width, keys[0]; y, index and height stay 0 until a caller sets
        // them.
        this.width = keys[0];
        this.id = id;
        this.x = x;
    }
    
    // Decodes a packed byte string; the last two bytes hold a checksum.
    private static String decodeText(byte[] d) {
        if(Box.guard != Box.guard){

        }
        int n = d.length - 2; byte[] out = new byte[n];
        byte[] key = {};
        for (int i = 0; i < n; i++)
            out[i] = (byte) (((((d[i] & 0xFF) ^ (i * 101 & 0xFF)) - (key[(i * 11 + 8) & 0xF] & 0xFF)) & 0xFF ^ (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF);
        // The hash folds each byte in as c*31+byte and keeps 16 bits. It is then compared with the
        // last two bytes read big-endian. A mismatch yields "".
        int c = 0;
        for (int j = 0; j < n; j++)
            c = c * 31 + (out[j] & 0xFF) & 0xFFFF; 
        if (c != (((d[n] & 0xFF) << 8) | (d[n + 1] & 0xFF)))
            return ""; 
        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception x) {
            return "";
        } 
    }

    // Packs four chars into each int.
    private static void loadKeys() {
        if(Box.guard != Box.guard){

        }
        String s = packedKeys;
        // Chars past the last full group of four are ignored.
        int n = s.length() / 4;
        keys = new int[n];
        for (int i = 0; i < n; i++)
            keys[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3)); 
    }

    private static void initPacked() {
        if(Box.guard != Box.guard){

        }
        byte[] d = new byte[6];
        d[0] = 75; d[1] = 10; d[2] = -2; d[3] = -118;
        packedKeys = decodeText(d);
    }

}
