/*
 * Drives a single-line message ticker through static state shared by all callers. addEntry queues
 * a message in history, folding repeats into the shown or last queued text. tick, called
 * repeatedly, pops the oldest queued entry into currentEntry and walks it through slide-in, hold,
 * scroll-out and a pause before the next one. draw paints the panel and clips the moving text to
 * it, using posX and offset as tick leaves them. reset empties the queue and returns to the idle
 * state.
 */
package unnamed;

public final class Tooltip {
    public static int panelY;
    /**
     * Holds pending entries, oldest first: addEntry appends and tick takes from the front.
     */
    private static SyncVector history = new SyncVector();
    private static int state;
    private static int posX;
    /**
     * Holds the pixel width of the current text, so posX + offset is its right edge.
     */
    private static int offset;
    private static int timer;
    private static int targetX;
    private static Suggestion currentEntry;
    private static String encodedData;
    private static int[] constants;
    private static int guard;

    static {
        initEncodedData();
        initConstants();
        state = constants[6];
        targetX = constants[9];
        panelY = constants[15];
    }

    /**
     * add to messages cycle
     */
    public static void addEntry(String msg, int priority, BitmapFont font) {
        if (guard != guard) { int copy = guard; }
        // A message that PageNavigator.isEnabled accepts is dropped before any queueing.
        if (PageNavigator.isEnabled(msg)) return;
        String s_msg  = msg;
        boolean s_dup;
        // A repeat of the shown text or of the last queued text takes the constants[10] flag, the
        // same outcome as a merge.
        if (currentEntry != null && currentEntry.text != null && msg.equals(currentEntry.text)) {
            s_dup = constants[10] != 0;
        } else if (history.size() > 0 && msg.equals(((Suggestion) history.lastElement()).text)) {
            s_dup = constants[10] != 0;
        } else if (msg.length() >= constants[5]) {
            // check if can merge with current entry
            if (currentEntry != null && currentEntry.text != null && state < constants[8]
                    && currentEntry.text.length() >= constants[5]
                    && msg.substring(constants[1], constants[5]).equals(currentEntry.text.substring(constants[1], constants[5]))) {
                // find common prefix length
                int s_idx;
                // A merge into the shown entry needs both texts at least constants[5] long, equal
                // characters between indices constants[1] and constants[5], and state below
                // constants[8]. The scan finds the first differing character and the rest is
                // appended after ", ". With "Gold +5" shown, "Gold +7" arriving and the scan
                // starting no later than index 6, the text becomes "Gold +5, 7". state and timer
                // then restart the hold phase.
                for (s_idx = constants[13]; s_idx < s_msg.length() && s_idx < currentEntry.text.length()
                        && s_msg.charAt(s_idx) == currentEntry.text.charAt(s_idx); s_idx++) {}
                String s_newPart = s_msg.substring(s_idx, s_msg.length());
                currentEntry.text = currentEntry.text + ", " + s_newPart;
                state = constants[9]; timer = constants[1];
                s_dup = constants[10] != 0;
            } else {
                // merge with last in history
                String s_last;
                // Otherwise the same prefix rule is tried against the last queued entry, which is
                // extended in place without touching state or timer.
                if (history.size() > 0 && (s_last = ((Suggestion) history.lastElement()).text).length() >= constants[5]
                        && msg.substring(constants[1], constants[5]).equals(s_last.substring(constants[1], constants[5]))) {
                    int s_idx;
                    for (s_idx = constants[13]; s_idx < s_msg.length() && s_idx < s_last.length()
                            && s_msg.charAt(s_idx) == s_last.charAt(s_idx); s_idx++) {}
                    String s_newPart = s_msg.substring(s_idx, s_msg.length());
                    ((Suggestion) history.lastElement()).text = s_last + ", " + s_newPart;
                    s_dup = constants[10] != 0;
                } else {
                    s_dup = constants[1] != 0;
                }
            }
        } else {
            s_dup = constants[1] != 0;
        }

        // A new Suggestion is appended only when the flag is false. When the queue already holds
        // more than constants[4] entries, one is removed first, so it stays at most constants[4] +
        // 1 long. A screen exactly constants[14] wide also moves targetX to constants[10].
        if (!s_dup) {
            if (Engine.screenWidth == constants[14]) targetX = constants[10];

            // trim history
            if (history.size() > constants[4])
                history.removeElementAt(constants[1]);

            // push new entry
            Suggestion s_se = new Suggestion(msg, font, priority);
            history.addElement(s_se);
        }
    }

    private static void initEncodedData() {
        if (guard != guard) { int copy = guard; }
        byte[] cipher = new byte[]{};
        encodedData = decodeText(cipher);
    }

    private static void initConstants() {
        if (guard != guard) { int copy = guard; }
        String s = encodedData;
        constants = new int[s.length() / 4];
        for (int j = 0; j < constants.length; j++)
            constants[j] = s.charAt(j*4) << 24 |
                           s.charAt(j*4 + 1) << 16 |
                           s.charAt(j*4 + 2) << 8 |
                           s.charAt(j*4 + 3);
    }

    /**
     * posX, offset, targetX and panelY are left as they are.
     */
    public static void reset() {
        history.removeAllElements();
        currentEntry = null;
        state = constants[6];
        timer = constants[1];
    }

    public static void tick() {
        // On small screens the panel height is set on every tick, then set to constants[1] once
        // the queue runs dry.
        if (Engine.smallScreen) {
            panelY = constants[7];
        }
        // Each step covers 1/constants[8] of the remaining gap using integer division; with a
        // divisor of 4, a gap of 100 shrinks to 75, then 57, then 43. Once posX is within
        // constants[8] of targetX it snaps to targetX + constants[9] and the hold begins.
        if (state == 0) {
            // smooth slide toward targetX
            posX += (targetX - posX) / constants[8];
            if (posX - targetX < constants[8]) {
                posX = targetX + constants[9];
                state = constants[9]; timer = constants[1];
            }
        } else if (state == constants[9]) {
            // hold: count up to entry priority
            timer += constants[10];
            // timer grows by constants[10] per tick, so the entry's priority sets how long the
            // hold lasts. This branch relies on currentEntry being set.
            if (timer > currentEntry.priority) {
                state = constants[8]; timer = constants[1];
            }
        } else if (state == constants[8]) {
            // scroll out: shift left past target
            if (posX + offset < targetX + Engine.screenWidth - constants[11])
                posX -= constants[12];
            else posX -= constants[9];
            // The text moves constants[12] per tick while its right edge is far from the screen's
            // right side, and constants[9] near it. The phase ends once the right edge passes
            // targetX.
            if (posX + offset < targetX) {
                state = constants[3]; timer = constants[1];
            }
        } else if (state == constants[3]) {
            // delay before next entry
            timer += constants[10];
            // The pause lasts until timer exceeds constants[4]; then the idle branch may pop the
            // next entry.
            if (timer > constants[4]) {
                state = constants[6]; timer = constants[1];
            }
        } else if (state == constants[6]) {
            // no current entry: pop from history
            if (history.size() > 0) {
                // The oldest entry is taken and removed. If its text equals the current one it is
                // discarded and state stays idle, so the next tick tries the following entry.
                Suggestion nextEntry = (Suggestion) history.firstElement();
                history.removeElementAt(constants[1]);
                // skip consecutive duplicates
                if (currentEntry == null
                    || !nextEntry.text.equals(currentEntry.text)) {
                    currentEntry = nextEntry;
                    // offset caches the text width for the scroll-out test, and posX at the screen
                    // width starts the text just past the right edge.
                    offset = currentEntry.style.measureWidth(currentEntry.text);
                    timer = constants[1]; state = constants[1];
                    posX = Engine.screenWidth;
                }
            } else {
                // With no entry left, draw returns at once.
                currentEntry = null;
                if (Engine.smallScreen) {
                    panelY = constants[1];
                }
            }
        }
    }

    public static void draw(ScaledGraphics g) {
        int yOff = Engine.wideScreen ? constants[0] : constants[1];
        int s_pw = Engine.screenWidth;
        if (currentEntry == null) return;

        // The frame, or a plain fill on small screens, spans the full width. The second clip keeps
        // the text inside the panel, constants[6] taller than panelY.
        g.setClip(constants[1], constants[1], Engine.screenWidth, Engine.screenHeight);
        if (!Engine.smallScreen) PanelRenderer.drawButtonFrame(constants[2], yOff - constants[3], s_pw + constants[4], panelY + constants[5], g);
        else {
            // dense mode: plain filled background
            g.setColor(constants[1]);
            g.fillRect(constants[1], yOff, s_pw, panelY);
        }
        // draw text clipped to panel within current screen
        g.setClip(constants[1], yOff, s_pw, panelY + constants[6]);
        currentEntry.style.drawText(g, currentEntry.text, posX, yOff + constants[6], constants[1]);
    }


    /**
     * Uses the same checksum-guarded framing as the other decoders: each byte is XORed with (i*47)
     * and a pad byte, then a second pad byte is subtracted modulo 256.
     */
    private static String decodeText(byte[] data) {
        if (guard != guard) { int copy = guard; }
        int len = data.length - 2;
        byte[] raw = new byte[len];
        byte[] pad = new byte[]{};

        for (int i = 0; i < len; i++) {
            int v = (data[i] & 0xFF) ^ (i * 47 & 0xFF) ^ (pad[i * 13 + 11 & 0xF] & 0xFF);
            raw[i] = (byte)((v & 0xFF) - (pad[i * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int csum = 0;
        for (int i = 0; i < len; i++) csum = (csum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        int check = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (csum != check) return "";

        try { return new String(raw, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }
}
