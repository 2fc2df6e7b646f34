/*
 * Stores one chat channel's scrollback as wrapped display lines, together with a title and an
 * index. append and appendTagged wrap incoming text with fontI, add the lines to entries and call
 * trim to drop old lines beyond a cap. When an alert is active, this log is the current page and
 * the selection sits on the last line, they ask the World to refresh. The static block decodes
 * prefix and the packed text before unpackConstants, which every other method depends on.
 */
package unnamed;

public final class ChatLog {

    /**
     * Each element is one wrapped line ready for display; trim caps the size after every append.
     */
    public SyncVector entries = new SyncVector();
    public String title;
    public int index;
    private static String prefix;
    private static int[] constants;
    private static String packedStrings;
    private static int guardFlag;

    static {
        initStrings();
        unpackConstants();
    }

    public ChatLog(String name, int chatIndex) {
        this.title = name;
        this.index = chatIndex;
    }

    private static void initStrings() {
        int guardFlag = ChatLog.guardFlag;
        if (guardFlag != ChatLog.guardFlag) {
            guardFlag = ChatLog.guardFlag;
        }
        // enc holds 17 payload bytes plus the two checksum bytes; enc[0] is left at 0.
        byte[] enc = new byte[19];
        enc[1] = 7;
        enc[2] = -102;
        enc[3] = -7;
        enc[4] = 124;
        enc[5] = -12;
        enc[6] = 115;
        enc[7] = 105;
        enc[8] = 8;
        enc[9] = -90;
        enc[10] = -1;
        enc[11] = -8;
        enc[12] = -44;
        enc[13] = 55;
        enc[14] = 22;
        enc[15] = -55;
        enc[16] = 66;
        enc[17] = 74;
        enc[18] = 111;
        prefix = decodeText(new byte[]{});
        packedStrings = decodeText(enc);
    }

    public final void append(String text) {
        int guardFlag = ChatLog.guardFlag;
        if (guardFlag != ChatLog.guardFlag) {
            guardFlag = ChatLog.guardFlag;
        }
        int scroll = constants[0];
        // Treats the view as following the end of the log when the selected index equals size
        // minus constants[1], measured before the new lines are added.
        if (World.alertActive && PageNavigator.getInstance().current() == this && World.chatSelectedIndex == entries.size() - constants[1]) {
            scroll = constants[1];
        }
        // Text is wrapped to width constants[2], and lines are copied starting from index
        // constants[0].
        SyncVector lines = BitmapFont.fontI.wrapLines(text, constants[2]);
        for (int i = constants[0]; i < lines.size(); ++i) {
            entries.addElement(lines.elementAt(i));
        }
        // The refresh happens before trimming, only when the follow condition above held.
        if (scroll != 0) {
            World.getInstance().refresh();
        }
        trim();
    }

    private void trim() {
        // Removes at index constants[1] repeatedly until size is at most constants[3], so lines
        // near the front are the ones dropped.
        while (entries.size() > constants[3]) {
            entries.removeElementAt(constants[1]);
        }
    }

    private static void unpackConstants() {
        int guardFlag = ChatLog.guardFlag;
        if (guardFlag != ChatLog.guardFlag) {
            guardFlag = ChatLog.guardFlag;
        }
        // four chars per int
        String s = packedStrings;
        // Chars past the last full group of four are ignored, e.g. 18 chars give 4 ints.
        int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            constants[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3));
        }
    }

    private static String decodeText(byte[] packed) {
        if (guardFlag != guardFlag) { int gf = guardFlag; }
        // XOR-decode, then verify the trailing checksum
        int len = packed.length - 2;
        byte[] d = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // Same scheme as elsewhere, but the position mask uses i*97 and the key index i*15.
            int val = (packed[i] & 255) ^ (i * 97 & 255) ^ (key[i * 15 + 0 & 0x0F] & 255);
            val -= key[i * 1 + 0 & 0x0F] & 255;
            d[i] = (byte) (val & 255);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (d[i] & 255)) & 65535;
        }
        int stored = ((packed[len] & 255) << 8) | (packed[len + 1] & 255);
        if (checksum != stored) {
            return "";
        }
        try {
            return new String(d, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds a header line of prefix plus tag, then the wrapped body; String.valueOf turns a null
     * tag into "null", and follow and trim rules match append.
     */
    public final void appendTagged(String tag, String text) {
        int guardFlag = ChatLog.guardFlag;
        if (guardFlag != ChatLog.guardFlag) {
            guardFlag = ChatLog.guardFlag;
        }
        int scroll = constants[0];
        if (World.alertActive && PageNavigator.getInstance().current() == this && World.chatSelectedIndex == entries.size() - constants[1]) {
            scroll = constants[1];
        }
        entries.addElement(prefix.concat(String.valueOf(tag)));
        SyncVector lines = BitmapFont.fontI.wrapLines(text, constants[2]);
        for (int i = constants[0]; i < lines.size(); ++i) {
            // Concatenating with "" stores each wrapped element as a String.
            entries.addElement("" + lines.elementAt(i));
        }
        if (scroll != 0) {
            World.getInstance().refresh();
        }
        trim();
    }
}
