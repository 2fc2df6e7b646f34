/*
 * Holds one map point with a position, an index, a delay and a state, and decides whether it
 * currently lies outside the view. Each construction scans World.sprites and stores into the
 * shared static player the Monster whose typeId equals constants[4]. The last match in the list
 * wins, and the previous value stays when none match. isOffScreen checks the position against the
 * World camera rectangle and also consults that player's actionState.
 */
package unnamed;

public final class MapObject
{
    public int delay;
    public int index;
    public int posY;
    public byte state;
    public int posX;
    // Compared with itself; the guarded blocks never run.
    private static int guard;
    private static String constantData;
    private static int[] constants;
    /**
     * Static, so every MapObject shares it, and each construction that finds a match overwrites
     * it.
     */
    public static Monster player;
    
    public MapObject(final int posX, final int posY) {
        this.index = MapObject.constants[0];
        this.state = (byte)MapObject.constants[0];
        this.posX = posX;
        this.posY = posY;
        // The scan never breaks early. With several matching monsters, the one latest in the list
        // is kept.
        for (int i = MapObject.constants[0]; i < World.sprites.size(); ++i) {
            final Monster animatedSprite2 = (Monster)World.sprites.elementAt(i);
            if (animatedSprite2.typeId == MapObject.constants[4]) {
                MapObject.player = animatedSprite2;
            }
        }
    }
    
    /**
     * Returns the boolean of constants[0] when the point is left of, right of or above the view,
     * or more than constants[1] below its bottom edge. It does the same when the player's
     * actionState equals constants[2]. Otherwise it returns the boolean of constants[3]. Edges
     * count as inside, e.g. posX == cameraX passes the first test.
     */
    public final boolean isOffScreen() {
        if (this.posX < World.cameraX) {
            return MapObject.constants[0] != 0;
        }
        if (this.posX > World.cameraX + World.viewWidth) {
            return MapObject.constants[0] != 0;
        }
        if (this.posY < World.cameraY) {
            return MapObject.constants[0] != 0;
        }
        if (this.posY > World.cameraY + World.viewHeight + MapObject.constants[1]) {
            return MapObject.constants[0] != 0;
        }
        // The null check covers the case where no construction has yet found a matching monster.
        if (MapObject.player != null && MapObject.player.actionState == MapObject.constants[2]) {
            return MapObject.constants[0] != 0;
        }
        return MapObject.constants[3] != 0;
    }
    
    private static void initStrings() {
        if (MapObject.guard != MapObject.guard) {
            final int guardCopy = MapObject.guard;
        }
        MapObject.constantData = decode(new byte[] {});
    }
    
    // Packs every four chars of the decoded data into one int.
    private static void initConstants() {
        if (MapObject.guard != MapObject.guard) {
            final int guardCopy = MapObject.guard;
        }
        final String data = MapObject.constantData;
        final int n = data.length() / 4;
        MapObject.constants = new int[n];
        for (int i = 0; i < n; ++i) {
            MapObject.constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }
    
    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decode(final byte[] encoded) {
        if (MapObject.guard != MapObject.guard) {
            final int guardCopy = MapObject.guard;
        }
        // The final two bytes are the stored checksum, so the payload is two bytes shorter than
        // the input.
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((encoded[i] & 0xFF ^ i * 57 & 0xFF) - (key[i * 9 + 3 & 0xF] & 0xFF) & 0xFF ^ key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            // Each step computes hash*31 plus the decoded byte, masked to 16 bits, and the result
            // is compared with the stored value below.
            hash = (hash * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        if (hash != ((encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    static {
        // Order matters: initConstants parses the constantData that initStrings produces.
        initStrings();
        initConstants();
    }
}
