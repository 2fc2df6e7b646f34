/*
 * Keeps the placement and drawing state of one object. Each instance holds an origin, a current
 * position, per-axis deltas derived from the two, a layer, and a frame looked up from ItemRegistry
 * by id. The six-argument constructor starts x at the origin and precomputes deltaX. The
 * four-argument one puts origin and position on the same point and sets mode. setPosition then
 * moves the object and recomputes both deltas. Every numeric default comes from the constants
 * table, which the static block fills before any instance exists.
 */
package unnamed;

public final class Actor
{
    // Compared with itself; the guarded blocks never run.
    private static int guard;
    public boolean flipped;
    public int originY;
    public int deltaX;
    public int deltaY;
    public ImageCacheEntry sprite;
    public int layer;
    public byte mode;
    public byte state;
    public int originX;
    public int posX;
    public int posY;
    public ItemInfo frame;
    public long time;
    public boolean removed;
    private static String constantData;
    /**
     * Filled once by initConstants. The constructors and setPosition read indexes 0 to 3, so the
     * table needs at least four entries.
     */
    private static int[] constants;
    
    public Actor(final short layer, final short n, final int posX, final int originY, final int originX, final int posY) {
        this.flipped = (Actor.constants[0] != 0);
        this.time = 0L;
        this.state = (byte)Actor.constants[0];
        this.layer = layer;
        this.frame = ItemRegistry.findItem(n);
        this.originX = originX;
        this.originY = originY;
        // The current x starts at the originX argument, not the posX argument; posX only feeds the
        // deltaX computation below.
        this.posX = originX;
        this.posY = posY;
        // Arithmetic shift of the origin-to-argument distance. A negative distance rounds toward
        // minus infinity, e.g. -5 >> 1 gives -3, not -2.
        this.deltaX = originX - posX >> Actor.constants[1];
        this.deltaY = Actor.constants[2];
    }
    
    public Actor(final short layer, final short n, final int posX, final int originX) {
        this.flipped = (Actor.constants[0] != 0);
        this.time = 0L;
        this.state = (byte)Actor.constants[0];
        this.layer = layer;
        this.frame = ItemRegistry.findItem(n);
        // Origin and position start equal, so a later setPosition measures its deltas from this
        // same point.
        this.posX = posX;
        this.originX = posX;
        this.posY = originX;
        this.originY = originX;
        this.mode = (byte)Actor.constants[3];
    }
    
    // Packs every four chars of the decoded data into one int.
    private static void initConstants() {
        if (Actor.guard != Actor.guard) {
            final int guardCopy = Actor.guard;
        }
        final String data = Actor.constantData;
        // Integer division drops any trailing chars past the last full group of four, e.g. 10
        // chars give 2 ints.
        final int n = data.length() / 4;
        Actor.constants = new int[n];
        for (int i = 0; i < n; ++i) {
            Actor.constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
        }
    }
    
    // Decodes an obfuscated UTF-8 string; yields "" when the trailing checksum does not match.
    private static String decode(final byte[] encoded) {
        if (Actor.guard != Actor.guard) {
            final int guardCopy = Actor.guard;
        }
        // The last two input bytes hold the expected checksum, big-endian, and everything before
        // them is the payload.
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((encoded[i] & 0xFF ^ i * 25 & 0xFF ^ key[i * 11 + 2 & 0xF] & 0xFF) & 0xFF) - (key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < length; ++j) {
            // Rolling hash kept to 16 bits at each step, taken over the decoded bytes: for 65 then
            // 66 it is 65, then 65*31+66 = 2081.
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
    
    private static void initStrings() {
        if (Actor.guard != Actor.guard) {
            final int guardCopy = Actor.guard;
        }
        Actor.constantData = decode(new byte[] {});
    }
    
    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        // Deltas are measured from the stored origin, not from the previous position, so repeated
        // calls do not add up.
        this.deltaX = posX - this.originX >> Actor.constants[1];
        this.deltaY = posY - this.originY >> Actor.constants[1];
        this.mode = (byte)Actor.constants[1];
    }
    
    public final void updateState(final Monster animatedSprite2) {
        // A Monster with a positive layer or the animated flag yields constants[1]; any other
        // yields constants[3].
        this.state = ((animatedSprite2.layer > 0 || animatedSprite2.animated) ? ((byte)Actor.constants[1]) : ((byte)Actor.constants[3]));
    }
    
    static {
        // initStrings has to run first, because initConstants parses the constantData it sets.
        initStrings();
        initConstants();
    }
}
