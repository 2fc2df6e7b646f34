/*
 * Binds text to a Unit looked up by id, with a short type code taken from a static int table
 * decoded at class load. One constructor records slot and kind. The other records id and active
 * and resolves target right away. refreshTargets and clearTarget walk World.markers to re-resolve
 * or drop targets. Both treat the current unit's bossId specially, since that id maps to
 * Unit.getCurrent() rather than a World lookup.
 */
package unnamed;

public final class Marker
{
    public int id;
    public int kind;
    public int slot;
    public Unit target;
    public String text;
    public short typeCode;
    public boolean active;
    
    private static int[] typeCodes;
    private static String packedTypes;
    private static int guard;

    static { initTypes(); initTypeCodes(); }

    public Marker(byte type, int slot, String text, int kind) {
        // A type of 0 to 6 selects the matching table entry, cut to 16 bits by the short cast; any
        // other type leaves typeCode at 0. id and target stay unset here.
        switch (type) {
        case 0: this.typeCode = (short)typeCodes[0]; break;
        case 1: this.typeCode = (short)typeCodes[1]; break;
        case 2: this.typeCode = (short)typeCodes[2]; break;
        case 3: this.typeCode = (short)typeCodes[3]; break;
        case 4: this.typeCode = (short)typeCodes[4]; break;
        case 5: this.typeCode = (short)typeCodes[5]; break;
        case 6: this.typeCode = (short)typeCodes[6]; break;
        }
        this.text = text;
        this.slot = slot;
        this.kind = kind;
    }

    public Marker(int id, byte type, String text, boolean active) {
        this.id = id;
        this.active = active;
        switch (type) {
        case 0: this.typeCode = (short)typeCodes[0]; break;
        case 1: this.typeCode = (short)typeCodes[1]; break;
        case 2: this.typeCode = (short)typeCodes[2]; break;
        case 3: this.typeCode = (short)typeCodes[3]; break;
        case 4: this.typeCode = (short)typeCodes[4]; break;
        case 5: this.typeCode = (short)typeCodes[5]; break;
        case 6: this.typeCode = (short)typeCodes[6]; break;
        }
        this.text = text;
        // The boss id resolves to the current unit itself; every other id is searched in World.
        if (id == Unit.getCurrent().bossId) {
            this.target = Unit.getCurrent();
        } else {
            this.target = World.findUnit(id);
        }
    }

    public static void refreshTargets() {
        // The loop starts at typeCodes[7]. Markers with the boss id are skipped, so the target set
        // from Unit.getCurrent() in the constructor is kept.
        for (int i = typeCodes[7]; i < World.markers.size(); i++) {
            Marker m;
            if ((m = (Marker)World.markers.elementAt(i)).id != Unit.getCurrent().bossId)
                m.target = World.findUnit(m.id);
        }
    }

    /**
     * This must run before initTypeCodes, which reads packedTypes.
     */
    private static void initTypes() {if(Marker.guard != Marker.guard){

    }
packedTypes = decodeText(new byte[]{}); }

    public static void clearTarget(int id) {
        for (int i = typeCodes[7]; i < World.markers.size(); i++) {
            Marker m;
            // Only the first marker with this id is cleared; later duplicates keep their target.
            if ((m = (Marker)World.markers.elementAt(i)).id == id) {
                m.target = null;
                return;
            } 
        } 
    }

    // Packs four chars into each int.
    private static void initTypeCodes() {
        if(Marker.guard != Marker.guard){

        }
        String s = packedTypes;
        int n = s.length() / 4;
        typeCodes = new int[n];
        for (int i = 0; i < n; i++)
            typeCodes[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3)); 
    }

    // Decodes a packed byte string; the last two bytes hold a checksum.
    private static String decodeText(byte[] d) {
        if(Marker.guard != Marker.guard){

        }
        int n = d.length - 2; byte[] out = new byte[n];
        byte[] key = {};
        for (int i = 0; i < n; i++)
            out[i] = (byte) (((((d[i] & 0xFF) ^ (i * 125 & 0xFF) ^ (key[(i * 7 + 5) & 0xF] & 0xFF)) & 0xFF) - (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF);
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


}
