/*
 * Holds a list of sprite animators that callers draw, draw as overlays and advance once per frame.
 * Static setup decodes a byte blob into a string and packs it into the int table config. That
 * table supplies the loop start index, the extra shift for flipped animators and the mode and page
 * pairs that empty the list. Both tick methods call advanceFrame on each animator, drop any whose
 * cycleDone is set, and then may clear the whole list. The two draw methods share one placement
 * rule and differ only in which animator draw call they make.
 */
package unnamed;

public class EntityLayer {
    public SyncVector entities;
    private static String packedTable;
    private static int sentinel;
    private static int[] config;
    static {
        // initPackedTable must run first because initConfig reads packedTable; reversing the two
        // calls would make initConfig read a null string.
        initPackedTable();
        initConfig();
    }

    // Decodes a keyed byte blob into a UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] encoded) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        // The last two bytes carry a big-endian 16-bit checksum, so only the first n bytes are
        // payload.
        int n = encoded.length - 2;
        byte[] decoded = new byte[n];
        byte[] key = new byte[]{};
        for (int i = 0; i < n; i++) {
            // Each byte is unmasked with an XOR that depends on its position and with two key
            // bytes, each chosen by an index masked into 0..15, and the result is kept in 0..255.
            decoded[i] = (byte) (((encoded[i] & 0xFF ^ (i * 125) & 0xFF ^ key[(i * 7 + 8) & 15] & 0xFF) & 0xFF) - (key[(i * 1 + 0) & 15] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < n; i++) {
            // The rolling hash multiplies by 31, adds the byte and keeps the low 16 bits; payload
            // bytes 1, 2 give 0*31+1=1, then 1*31+2=33.
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public EntityLayer() {
        entities = new SyncVector();
    }

    public final void drawAll(ScaledGraphics backBuffer, int drawX, int drawY, int offset) {
        // The loop starts at config[0], so any entries before that index are neither drawn nor
        // advanced.
        for (int i = config[0]; i < entities.size(); i++) {
            SpriteAnimator renderer;
            if ((renderer = (SpriteAnimator) entities.elementAt(i)) != null) {
                int currentOffset = drawY;
                if (renderer.flipped) {
                    // A flipped animator is drawn lower by offset plus config[1]; with drawY 10
                    // and offset 4 it lands at 14 + config[1].
                    currentOffset = drawY + offset + config[1];
                }
                renderer.drawCurrent(backBuffer, drawX, currentOffset);
            }
        }
    }

    public final void tick(byte mode, int pageIndex) {
        for (int i = config[0]; i < entities.size(); i++) {
            SpriteAnimator renderer;
            if ((renderer = (SpriteAnimator) entities.elementAt(i)) != null) {
                renderer.advanceFrame();
                if (renderer.cycleDone) {
                    // removeElement takes this animator out of the list, and the later elements
                    // move down one index.
                    entities.removeElement(renderer);
                }
            }
        }
        // Either pair, mode 0 with page config[2] or (below) mode config[3] with page 0, empties
        // the list after the advance loop has already run.
        if (mode == 0 && pageIndex == config[2]) {
            entities.removeAllElements();
        }
        if (mode == config[3] && pageIndex == 0) {
            entities.removeAllElements();
        }
    }

    public final void drawLayer(ScaledGraphics backBuffer, int drawX, int drawY, int offset) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        for (int i = config[0]; i < entities.size(); i++) {
            SpriteAnimator overlay;
            if ((overlay = (SpriteAnimator) entities.elementAt(i)) != null) {
                int currentOffset = drawY;
                if (overlay.flipped) {
                    currentOffset = drawY + offset + config[1];
                }
                // The placement rule matches drawAll, but this call draws the overlay frame.
                overlay.drawCurrentOverlay(backBuffer, drawX, currentOffset);
            }
        }
    }

    // Unpacks every four chars of the decoded string into one int.
    private static void initConfig() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        String s = packedTable;
        // Each int takes four chars, so trailing chars beyond a multiple of four are dropped; a
        // length of 10 gives 2 entries.
        int n = s.length() / 4;
        config = new int[n];
        for (int i = 0; i < n; i++) {
            // Chars are not masked, so a char above 0xFF would spill into the neighbouring byte
            // slot.
            config[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initPackedTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        // The 18-byte blob is 16 payload bytes plus the 2-byte checksum.
        packedTable = decodeText(new byte[]{-113, -58, -9, -27, -12, 54, -29, -22, 103, -32, 52, 6, -36, -53, 0, -23, 5, 19});
    }

    /**
     * Works the same way as tick: it advances animators, drops finished ones and clears the list
     * on the same mode and page pairs.
     */
    public final void tickLayer(byte mode, int pageIndex) {
        for (int i = config[0]; i < entities.size(); i++) {
            SpriteAnimator overlay;
            if ((overlay = (SpriteAnimator) entities.elementAt(i)) != null) {
                overlay.advanceFrame();
                if (overlay.cycleDone) {
                    entities.removeElement(overlay);
                }
            }
        }
        if (mode == 0 && pageIndex == config[2]) {
            entities.removeAllElements();
        }
        if (mode == config[3] && pageIndex == 0) {
            entities.removeAllElements();
        }
    }
}
