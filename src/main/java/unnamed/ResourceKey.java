/*
 * Builds a display string by putting id into a Record label in place of "#", and caches the result
 * in key on first call. Whether id is shown in thousandths or as a plain integer depends on
 * whether the record's offset equals one of three values. Those values come from a static table
 * decoded at class load.
 */
package unnamed;

public final class ResourceKey 
{
    public int id;
    public Record resource;
    private String key;
    
    private static int[] params;
    private static String packedText;
    private static int guard;

    static { initPacked(); loadParams(); }

    /**
     * This must run before loadParams, which reads packedText.
     */
    private static void initPacked() {if(ResourceKey.guard != ResourceKey.guard){

    }
packedText = decodeText(new byte[]{}); }

    public final String getKey() {
        if(ResourceKey.guard != ResourceKey.guard){

        }
        // The key is computed only while it is null. Once cached, later changes to id or resource
        // are not reflected.
        if (this.key == null)
            if (this.resource.offset == params[0] || this.resource.offset == params[1] || this.resource.offset == params[2]) {
                // For the listed offsets, id is shown in thousandths: with label "x#", id 1500
                // gives "x1.5" and id 2000 gives "x2.0". Otherwise 1500 gives "x1500".
                float f = this.id / 1000.0F;
                this.key = GameUtils.replaceAll(this.resource.label, "#", String.valueOf(f));
            } else {
                this.key = GameUtils.replaceAll(this.resource.label, "#", String.valueOf(this.id));
            }  
        return this.key;
    }

    // Decodes a packed byte string; the last two bytes hold a checksum.
    private static String decodeText(byte[] d) {
        if(ResourceKey.guard != ResourceKey.guard){

        }
        int n = d.length - 2; byte[] out = new byte[n];
        byte[] key = {};
        for (int i = 0; i < n; i++)
            out[i] = (byte) (((((d[i] & 0xFF) ^ (i * 85 & 0xFF)) - (key[(i * 5 + 13) & 0xF] & 0xFF)) & 0xFF ^ (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF);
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
    private static void loadParams() {
        if(ResourceKey.guard != ResourceKey.guard){

        }
        String s = packedText;
        int n = s.length() / 4;
        params = new int[n];
        // Each char fills one byte of the int, high to low, and chars past the last full group of
        // four are ignored.
        for (int i = 0; i < n; i++)
            params[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3)); 
    }
}
