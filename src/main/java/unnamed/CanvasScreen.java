/*
 * Implements a single-line text-entry field drawn on a game canvas, fed key codes through
 * handleKey, advanced once per frame by tick and drawn by paint or paintWithBackground. Keys in
 * the phone-keypad range work by multi-tap: a repeated key within a timed window replaces the
 * character before the caret with the next entry of a label string. When tick counts repeatTimer
 * down to zero, the pending character is committed. Every method reads the static constants table,
 * which the static initializer fills after initStrings has decoded its source string. text,
 * caretPos, maskedText and scrollX are shared editing state that updateMask and updateScroll keep
 * consistent after each change, and showTextBox can hand editing to a native MIDP TextBox.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import nso.GameMidlet;

/**
 * Receives editor button actions through ItemListener.onAction; the only action handled deletes a
 * character.
 */
public final class CanvasScreen implements ItemListener {

        /**
         * Field rectangle in screen coordinates, used both for drawing and for pointer hit tests
         * in tick.
         */
        public int x;
        public int y;
        public int width;
        public int height;
        /**
         * Used as the native TextBox title; placeholder is drawn in place of the text whenever the
         * shown text is empty.
         */
        public String title;
        public String placeholder;
        public String tag = "";
        /**
         * Enables the caret and the focused header style; tick clears it when the pointer is
         * released outside the field.
         */
        public boolean focused;
        public boolean active;
        /**
         * Button whose listener is this field, so its actions arrive in onAction.
         */
        public Button editor;

        /**
         * Raw entered text; getText returns it unmasked even in the masked input mode.
         */
        private String text;
        private Command okCommand;
        private static String okLabel;
        private int maxLength;

        /**
         * One '*' per character of text while inputMode is constants[3], so it always has the same
         * length as text and caretPos indexes either string.
         */
        private String maskedText;
        private String displayText;

        /**
         * Caret index into text, kept between zero and text.length(); the character before it is
         * the one multi-tap replaces.
         */
        private int caretPos;

        /**
         * Must be set before showTextBox runs, because Display.getDisplay is called with it.
         */
        public static GameMidlet midlet;

        /**
         * Key code of the previous press, or the cleared value constants[13]; equality with the
         * new key decides whether a multi-tap cycles or inserts.
         */
        private int lastKey;

        /**
         * Incremented each tick; paint divides it by constants[32] to produce the caret blink
         * phase.
         */
        private int tickCounter;

        /**
         * Multi-tap window; while positive the last character is still pending, the caret is
         * hidden and the masked mode reveals that character.
         */
        private int repeatTimer;

        /**
         * Position within the current key's label string that multi-tap has reached.
         */
        private int charIndex;

        /**
         * Case state cycled by the keyRepeatCode key: zero gives lower case, constants[5] and
         * constants[3] give upper case, and other values pick the label's last character.
         */
        private int caseMode;

        /**
         * While positive the caret is drawn without blinking, so it stays visible right after it
         * moves.
         */
        private int caretBlink;

        /**
         * Selects the label table, whether characters are masked, which characters insertChar
         * accepts and the TextBox constraints.
         */
        private int inputMode;

        /**
         * Horizontal text offset, kept at or below zero by updateScroll so long text slides left
         * to keep the caret in view.
         */
        private int scrollX;

        private static int cycleIndex;

        /**
         * Multi-tap window lengths in ticks, read through cycleIndex.
         */
        private static final int[] cycleDelays;

        /**
         * Caret bar height; every constructor recomputes it from the font line height.
         */
        private static int caretHeight;

        /**
         * Shared by all instances and persisted through Bootstrap under byteKey, so once it is set
         * later instances read it back in the constructor.
         */
        public static boolean enabled;

        public static GameCanvas keyboard;

        /**
         * Multi-tap label strings indexed by key - constants[6]; keyLabelsAlt is the table used in
         * the constants[3] and constants[2] modes.
         */
        private static String[] keyLabels;

        private static String[] keyLabelsAlt;

        private static String labelR;
        private static String labelE;
        private static String labelP;
        private static String labelQ;
        private static String labelD;
        private static String labelM;
        private static String labelA;
        private static String labelC;
        private static String labelF;
        private static String labelH;
        private static String labelB;
        private static String labelK;
        private static String labelL;
        private static String labelJ;
        private static String labelI;

        private static String labelN;

        private static String labelS;
        private static String labelO;
        private static String labelG;

        /**
         * Key code that cycles caseMode instead of entering text.
         */
        private static int keyRepeatCode;

        /**
         * Storage key for the persisted enabled flag, shared by the constructor's read and
         * handleKey's write.
         */
        private static String byteKey;

        private static String encodedConstants;

        /**
         * Table of integers that every method indexes in place of literal numbers; decodeConstants
         * fills it.
         */
        private static int[] constants;

        private static int opaqueGuard;

        // Unpacks four characters of the decoded string into each constant.
        private static void decodeConstants() {
                if (opaqueGuard != opaqueGuard) {
                        int guardCopy = opaqueGuard;
                }
                // Each constant takes four consecutive characters, the first as the most
                // significant byte; for example the characters 0x00, 0x00, 0x01, 0x02 pack to 258.
                String encoded = encodedConstants;
                int len = encoded.length() / 4;
                constants = new int[len];
                for (int i = 0; i < len; i++) {
                        constants[i] = (encoded.charAt(i * 4) << 24)
                                | (encoded.charAt(i * 4 + 1) << 16)
                                | (encoded.charAt(i * 4 + 2) << 8)
                                | encoded.charAt(i * 4 + 3);
                }
        }

        static {
                // initStrings must come first, since decodeConstants reads encodedConstants and
                // the label tables below read the decoded label strings.
                initStrings();
                decodeConstants();
                cycleIndex = constants[3];
                // Window lengths for multi-tap, chosen by cycleIndex; cycleIndex is assigned just
                // above, before any instance can read the table.
                int[] maskOffsets = new int[constants[34]];
                maskOffsets[constants[1]] = constants[35];
                maskOffsets[constants[5]] = constants[29];
                maskOffsets[constants[3]] = constants[36];
                maskOffsets[constants[2]] = constants[37];
                maskOffsets[constants[0]] = constants[38];
                maskOffsets[constants[32]] = constants[0];
                maskOffsets[constants[38]] = constants[3];
                cycleDelays = maskOffsets;
                caretHeight = constants[1];
                // Both label tables have constants[18] entries so they can be indexed by any
                // keypad code after subtracting constants[6].
                String[] labelArray = new String[constants[18]];
                labelArray[constants[1]] = " 0";
                labelArray[constants[5]] = labelR;
                labelArray[constants[3]] = labelE;
                labelArray[constants[2]] = labelP;
                labelArray[constants[0]] = labelQ;
                labelArray[constants[32]] = labelD;
                labelArray[constants[38]] = labelM;
                labelArray[constants[34]] = labelA;
                labelArray[constants[19]] = labelC;
                labelArray[constants[37]] = labelF;
                labelArray[constants[14]] = "*";
                labelArray[constants[36]] = "#";
                keyLabels = labelArray;
                String[] altArray = new String[constants[18]];
                altArray[constants[1]] = "0";
                altArray[constants[5]] = "1";
                altArray[constants[3]] = labelH;
                altArray[constants[2]] = labelB;
                altArray[constants[0]] = labelK;
                altArray[constants[32]] = labelD;
                altArray[constants[38]] = labelL;
                altArray[constants[34]] = labelA;
                altArray[constants[19]] = labelJ;
                altArray[constants[37]] = labelI;
                altArray[constants[14]] = "0";
                altArray[constants[36]] = "0";
                keyLabelsAlt = altArray;
                String[] specialArray = new String[constants[0]];
                specialArray[constants[1]] = labelN;
                specialArray[constants[5]] = labelS;
                specialArray[constants[3]] = labelO;
                specialArray[constants[2]] = labelG;
                keyRepeatCode = constants[36];
                int[][] indexMap = new int[constants[39]][];
                int[] m0 = new int[constants[3]];
                m0[constants[1]] = constants[24];
                m0[constants[5]] = constants[6];
                indexMap[constants[1]] = m0;
                int[] m1 = new int[constants[3]];
                m1[constants[1]] = constants[40];
                m1[constants[5]] = constants[41];
                indexMap[constants[5]] = m1;
                int[] m2 = new int[constants[3]];
                m2[constants[1]] = constants[42];
                m2[constants[5]] = constants[43];
                indexMap[constants[3]] = m2;
                int[] m3 = new int[constants[3]];
                m3[constants[1]] = constants[44];
                m3[constants[5]] = constants[45];
                indexMap[constants[2]] = m3;
                int[] m4 = new int[constants[3]];
                m4[constants[1]] = constants[46];
                m4[constants[5]] = constants[47];
                indexMap[constants[0]] = m4;
                int[] m5 = new int[constants[3]];
                m5[constants[1]] = constants[48];
                m5[constants[5]] = constants[49];
                indexMap[constants[32]] = m5;
                int[] m6 = new int[constants[3]];
                m6[constants[1]] = constants[50];
                m6[constants[5]] = constants[51];
                indexMap[constants[38]] = m6;
                int[] m7 = new int[constants[3]];
                m7[constants[1]] = constants[52];
                m7[constants[5]] = constants[53];
                indexMap[constants[34]] = m7;
                int[] m8 = new int[constants[3]];
                m8[constants[1]] = constants[54];
                m8[constants[5]] = constants[55];
                indexMap[constants[19]] = m8;
                int[] m9 = new int[constants[3]];
                m9[constants[1]] = constants[7];
                m9[constants[5]] = constants[56];
                indexMap[constants[37]] = m9;
                int[] m10 = new int[constants[3]];
                m10[constants[1]] = constants[25];
                m10[constants[5]] = constants[57];
                indexMap[constants[14]] = m10;
                int[] m11 = new int[constants[3]];
                m11[constants[1]] = constants[27];
                m11[constants[5]] = constants[58];
                indexMap[constants[36]] = m11;
                int[] m12 = new int[constants[3]];
                m12[constants[1]] = constants[59];
                m12[constants[5]] = constants[60];
                indexMap[constants[18]] = m12;
                int[] m13 = new int[constants[3]];
                m13[constants[1]] = constants[61];
                m13[constants[5]] = constants[10];
                indexMap[constants[16]] = m13;
                int[] m14 = new int[constants[2]];
                m14[constants[1]] = constants[62];
                m14[constants[5]] = constants[63];
                m14[constants[3]] = constants[11];
                indexMap[constants[29]] = m14;
                int[] m15 = new int[constants[3]];
                m15[constants[1]] = constants[64];
                m15[constants[5]] = constants[65];
                indexMap[constants[30]] = m15;
                int[] m16 = new int[constants[3]];
                m16[constants[1]] = constants[67];
                m16[constants[5]] = constants[68];
                indexMap[constants[66]] = m16;
        }

        /**
         * Every instance starts with empty text, the caret at the start, no pending key and the
         * caret shown solid for caretBlink ticks.
         */
        public CanvasScreen() {
                placeholder = "";
                text = "";
                maskedText = "";
                displayText = "";
                caretPos = constants[1];
                tickCounter = constants[1];
                // Default length limit; setMaxLength replaces it.
                maxLength = constants[12];
                scrollX = constants[1];
                lastKey = constants[13];
                repeatTimer = constants[1];
                charIndex = constants[1];
                caretBlink = constants[14];
                inputMode = constants[1];
                caseMode = constants[1];
                title = "";
                text = "";
                // caretHeight is static, so this resets it for every field; it depends on
                // BitmapFont.fontO being ready before the first field is constructed.
                CanvasScreen.caretHeight = BitmapFont.fontO.getLineHeight() + constants[5];
                editor = new Button(StringTable.backLabel, this, constants[15], null);
                // Restores the shared enabled flag when the stored byte equals constants[5], the
                // same value handleKey writes when it turns the flag on.
                if (Bootstrap.readByte(byteKey) == constants[5]) {
                        enabled = constants[5] != 0;
                }
        }

        /**
         * Routes one key code: delete keys, enable-on-first-use keys, direct character codes, the
         * case key, caret movement, and finally multi-tap entry. Editing paths return constants[1]
         * != 0, while the other paths, including the final one, return constants[5] != 0.
         */
        public final boolean handleKey(int key) {
                if (opaqueGuard != opaqueGuard) {
                        int guardCopy = opaqueGuard;
                }
                // Three separate codes all delete the character before the caret.
                if (key == constants[19] || key == constants[20] || key == constants[21]) {
                        deleteChar();
                        return constants[5] != 0;
                }
                // The first key in the constants[8]..constants[11] range turns on the shared
                // enabled flag and stores it, so later fields start enabled.
                if (key >= constants[8] && key <= constants[11] && !enabled) {
                        enabled = constants[5] != 0;
                        Bootstrap.writeByte(byteKey, constants[5]);
                }
                if (enabled) {
                        // A second press of the constants[22] key, while lastKey is still set from
                        // the first press and repeatTimer is below the current window, replaces
                        // the character before the caret with constants[23]. lastKey is then
                        // cleared so the next press starts over.
                        if (!(key != constants[22])) {
                                if (key == lastKey && repeatTimer < cycleDelays[cycleIndex]) {
                                        text = text.substring(constants[1], (caretPos - constants[5])) + (char) constants[23] + text.substring(caretPos);
                                        displayText = text;
                                        updateMask();
                                        updateScroll();
                                        lastKey = constants[13];
                                        return constants[1] != 0;
                                } else {
                                        lastKey = constants[22];
                                }
                        }

                        // With enabled set, codes at or above constants[24] are taken as
                        // characters and inserted directly, skipping multi-tap.
                        if (key >= constants[24]) {
                                insertChar(key);
                                return constants[1] != 0;
                        }
                }
                // The case key steps caseMode and wraps it back to constants[1] once it passes
                // constants[2]; setting repeatTimer to constants[5] lets tick finish the step on
                // the next frame.
                if (key == keyRepeatCode) {
                        caseMode += constants[5];
                        if (caseMode > constants[2]) {
                                caseMode = constants[1];
                        }

                        repeatTimer = constants[5];
                        lastKey = key;
                        return constants[1] != 0;
                }
                // Two codes are remapped onto others before the range check, so they behave like
                // those keys from here on.
                if (key == constants[25]) {
                        key = constants[26];
                }
                if (key == constants[27]) {
                        key = constants[28];
                }
                // Codes outside constants[6]..constants[28] are not text: they end any multi-tap,
                // then may move the caret or delete.
                if (key < constants[6] || key > constants[28]) {
                        charIndex = constants[1];
                        lastKey = constants[13];
                        if (key == constants[29]) {
                                // At the left end the caret cannot move, so this path returns the
                                // non-editing result instead.
                                if (caretPos > 0) {
                                        caretPos -= constants[5];
                                        updateScroll();
                                        // Moving the caret restarts the solid-caret period so it
                                        // is visible straight away.
                                        caretBlink = constants[14];
                                        return constants[1] != 0;
                                }

                                return constants[5] != 0;
                        }

                        if (key == constants[30]) {
                                if (caretPos < text.length()) {
                                        caretPos += constants[5];
                                        updateScroll();
                                        caretBlink = constants[14];
                                        return constants[1] != 0;
                                }

                                return constants[5] != 0;
                        }

                        if (key == constants[31]) {
                                deleteChar();
                                return constants[1] != 0;
                        }

                        lastKey = key;
                        return constants[5] != 0;
                }

                // Only inputMode constants[5] takes keypad codes literally; the other three listed
                // modes use multi-tap label tables.
                if (!(inputMode == 0 || inputMode == constants[3]) && !(inputMode == constants[2])) {
                        if (inputMode == constants[5]) {
                                insertChar(key);
                                repeatTimer = constants[5];
                        }
                } else {
                        // keyLabels when inputMode differs from both constants[3] and
                        // constants[2], otherwise keyLabelsAlt.
                        String[] arr = (!(!(inputMode != constants[3]) || !(inputMode != constants[2])))
                                ? keyLabels
                                : keyLabelsAlt;
                        String val;
                        // The same key again cycles: charIndex advances modulo the label length,
                        // so it wraps back after the label's last character, and the character
                        // before the caret is replaced while the caret stays put.
                        if (key == lastKey) {
                                charIndex = (charIndex + constants[5]) % arr[key - constants[6]].length();
                                char c = arr[key - constants[6]].charAt(charIndex);
                                if (!(caseMode != 0)) {
                                        c = Character.toLowerCase(c);
                                } else if (caseMode == constants[5]) {
                                        c = Character.toUpperCase(c);
                                } else if (caseMode == constants[3]) {
                                        c = Character.toUpperCase(c);
                                } else {
                                        c = arr[key - constants[6]]
                                                .charAt(arr[key - constants[6]].length() - constants[5]);
                                }

                                // Rebuilds text from the part before the replaced character, the
                                // new character and the rest after the caret; no length check is
                                // needed because the length is unchanged.
                                val = text.substring(constants[1], (caretPos - constants[5])) + c;
                                if (caretPos < text.length()) {
                                        val = val + text.substring(caretPos, text.length());
                                }

                                text = val;
                                // Restarting the window gives the user another full delay to tap
                                // the same key again.
                                repeatTimer = cycleDelays[cycleIndex];
                                updateMask();
                        } else if (text.length() < maxLength) {
                                // Upper case from caseMode constants[5] applies to one character
                                // only: it drops back to constants[1] when a previous key was
                                // still recorded.
                                if (!(!(caseMode == constants[5]) || lastKey == constants[13])) {
                                        caseMode = constants[1];
                                }

                                charIndex = constants[1];
                                char c = arr[key - constants[6]].charAt(charIndex);
                                if (!(caseMode != 0)) {
                                        c = Character.toLowerCase(c);
                                } else if (caseMode == constants[5]) {
                                        c = Character.toUpperCase(c);
                                } else if (caseMode == constants[3]) {
                                        c = Character.toUpperCase(c);
                                } else {
                                        c = arr[key - constants[6]]
                                                .charAt(arr[key - constants[6]].length() - constants[5]);
                                }

                                val = text.substring(constants[1], caretPos) + c;
                                if (caretPos < text.length()) {
                                        val = val + text.substring(caretPos, text.length());
                                }

                                text = val;
                                repeatTimer = cycleDelays[cycleIndex];
                                caretPos += constants[5];
                                updateMask();
                                updateScroll();
                        }

                        // Recording the key here makes the next press of the same key take the
                        // cycling branch above.
                        lastKey = key;
                }

                return constants[5] != 0;
        }

        /**
         * Draws the field without changing the clip; the text is shifted by scrollX and the caret
         * is placed after the measured width of the text before caretPos.
         */
        public final void paint(ScaledGraphics g) {
                boolean isFocused = focused;
                // In the masked mode the stars are drawn, never the raw text.
                displayText = inputMode == constants[3] ? maskedText : text;
                if (displayText.equals("")) {
                        displayText = placeholder;
                }

                PanelRenderer.drawPlainHeader(g, isFocused, x, y, width, constants[0] + scrollX + x,
                        y + (height - BitmapFont.fontO.getLineHeight()) / constants[3], displayText);
                g.setColor(constants[1]);
                if (focused) {
                        // The caret is hidden while a multi-tap character is pending; otherwise it
                        // is drawn while caretBlink is positive or during every other block of
                        // constants[32] ticks.
                        if (repeatTimer == 0 && (caretBlink > 0 || tickCounter / constants[32] % constants[3] == 0)) {
                                g.setColor(constants[33]);
                                g.fillRect(constants[32] + scrollX + x
                                                + BitmapFont.fontO.measureWidth(displayText.substring(constants[1], caretPos))
                                                - constants[5],
                                        y + (height - caretHeight) / constants[3] + constants[5], constants[5], caretHeight);
                        }
                }
        }

        /**
         * True when c falls within any of three ranges, constants[6]..constants[7],
         * constants[8]..constants[9] or constants[10]..constants[11], which are the same ranges
         * insertChar accepts in the restricted modes.
         */
        public static boolean isInputChar(char c) {
                return ((c >= constants[6] && c <= constants[7]) || (c >= constants[8] && c <= constants[9])
                        || (c >= constants[10] && c <= constants[11])) ? constants[5] != 0 : constants[1] != 0;
        }

        /**
         * Called once per frame: it advances the blink counter, ends a pending multi-tap once its
         * window runs out, and handles pointer releases.
         */
        public final void tick() {
                if (opaqueGuard != opaqueGuard) {
                        int guardCopy = opaqueGuard;
                }
                tickCounter += constants[5];
                if (repeatTimer > 0) {
                        repeatTimer -= constants[5];
                        // When the window reaches zero the pending character is committed:
                        // charIndex and lastKey are cleared so the next press inserts, and
                        // updateMask hides the revealed character.
                        if (!(repeatTimer != 0)) {
                                charIndex = constants[1];
                                // The one-character upper case is dropped here too, unless the
                                // last key was the case key itself, so a case change made just
                                // before typing survives.
                                if (!(!(caseMode == constants[5]) || lastKey == keyRepeatCode)) {
                                        caseMode = constants[1];
                                }

                                lastKey = constants[13];
                                updateMask();
                        }
                }

                if (caretBlink > 0) {
                        caretBlink -= constants[5];
                }

                if (Engine.pointerReleased) {
                        // On the registration screen the field sits inside a scrolling menu, so
                        // the hit test subtracts the menu's scrollY from y.
                        if (Engine.currentScreen == RegistrationScreen.instance) {
                                if (RegistrationScreen.instance == null) {
                                        RegistrationScreen.instance = new RegistrationScreen();
                                }

                                int sliderY = RegistrationScreen.instance.menu.scrollY;
                                // A release outside the field removes focus; one inside it opens
                                // the native TextBox.
                                if (!Engine.pointerInScreenRect(x, y - sliderY, width, height)) {
                                        focused = constants[1] != 0;
                                        return;
                                }

                                showTextBox();
                        } else if (Engine.pointerInScreenRect(x, y, width, height)) {
                                showTextBox();
                        } else {
                                focused = constants[1] != 0;
                        }
                }
        }

        // Decodes an obfuscated string; returns an empty string when the trailing checksum does not match.
        private static String decodeString(byte[] data) {
                if (opaqueGuard != opaqueGuard) {
                        int guardCopy = opaqueGuard;
                }
                // The last two bytes are a big-endian 16-bit checksum; only the bytes before them
                // carry the text.
                int len = data.length - 2;
                byte[] buf = new byte[len];
                byte[] key = {};
                for (int i = 0; i < len; i++) {
                        // Each byte is XORed with (i * 87) & 0xFF and a key byte chosen by (i * 3
                        // + 5) & 0xF, then has the key byte at i & 0xF subtracted. For i = 2 that
                        // means XOR with 174 and key slot 11, then subtracting key slot 2.
                        buf[i] = (byte) (((data[i] & 0xFF) ^ ((i * 87) & 0xFF) ^ (key[(i * 3 + 5) & 0xF] & 0xFF))
                                & 0xFF);
                        buf[i] = (byte) ((buf[i] - (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF);
                }

                int chk = 0;
                for (int i = 0; i < len; i++) {
                        // Rolling hash kept within 16 bits; for the decoded bytes 1 and 2 it gives
                        // 1, then 1 * 31 + 2 = 33.
                        chk = (chk * 31 + (buf[i] & 0xFF)) & 0xFFFF;
                }

                if (chk != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
                        return "";
                }

                try {
                        // The encoding name is fixed, but the call still declares
                        // UnsupportedEncodingException, so this catch returns an empty string.
                        return new String(buf, 0, len, "UTF-8");
                } catch (Exception e) {
                        return "";
                }
        }

        /**
         * Draws the titled variant and clips the caret to the field interior.
         */
        public final void paintWithBackground(ScaledGraphics g) {
                // The header is drawn with the clip opened to the whole screen, so a clip left by
                // earlier drawing does not cut it.
                g.setClip(constants[1], constants[1], Engine.screenWidth, Engine.screenHeight);
                boolean isFocused = focused;
                displayText = inputMode == constants[3] ? maskedText : text;
                if (displayText.equals("")) {
                        displayText = placeholder;
                }

                PanelRenderer.drawTitledHeader(g, isFocused, x, y, width, height, constants[0] + scrollX + x,
                        y + (height - BitmapFont.fontO.getLineHeight()) / constants[3], displayText);
                // The interior clip is inset constants[2] on the left and constants[5] on top and
                // shrunk by constants[0] in each dimension, so the caret cannot cross the frame.
                g.setClip(x + constants[2], y + constants[5], width - constants[0], height - constants[0]);
                g.setColor(constants[1]);
                if (focused) {
                        if (repeatTimer == 0 && (caretBlink > 0 || tickCounter / constants[32] % constants[3] == 0)) {
                                g.setColor(constants[33]);
                                g.fillRect(constants[32] + scrollX + x
                                                + BitmapFont.fontO.measureWidth(displayText.substring(constants[1], caretPos))
                                                - constants[5],
                                        y + (height - caretHeight) / constants[3] + constants[5], constants[5], caretHeight);
                        }
                }
        }

        /**
         * Limits later insertions and the native TextBox size; text that is already longer is not
         * truncated.
         */
        public final void setMaxLength(int length) {
                maxLength = length;
        }

        /**
         * Action 1000 comes from the editor button and deletes the character before the caret;
         * other ids are ignored.
         */
        @Override
        public final void onAction(int actionId, Object target) {
                switch (actionId) {
                        case 1000:
                                deleteChar();
                                break;
                        default:
                                break;
                }
        }

        /**
         * A null argument leaves the field unchanged.
         */
        public final void setText(String t) {
                if (t != null) {
                        // Clearing the multi-tap state first keeps a pending tap from replacing a
                        // character of the new text.
                        lastKey = constants[13];
                        repeatTimer = constants[1];
                        charIndex = constants[1];
                        text = t;
                        displayText = t;
                        // updateMask can run before caretPos moves, because with repeatTimer at
                        // zero it reveals no character.
                        updateMask();
                        caretPos = t.length();
                        // Scrolling is updated after the caret moves to the end, since it measures
                        // the text before the caret.
                        updateScroll();
                }
        }

        /**
         * Hands editing to a native TextBox that replaces the current displayable;
         * TextBoxCommandListener receives both this field and the box to handle its two commands.
         */
        public final void showTextBox() {
                okCommand = new Command(StringTable.commandLabel, constants[0], constants[1]);
                TextBox tb = new TextBox(title, "", maxLength, constants[1]);
                tb.addCommand(okCommand);
                tb.addCommand(new Command(okLabel, constants[2], constants[1]));
                tb.setCommandListener(new TextBoxCommandListener(this, tb));
                try {
                        // The masked mode gets constraint constants[4], inputMode constants[5]
                        // gets constants[3], and every other mode gets constants[1].
                        // TextBox.setConstraints throws IllegalArgumentException for values it
                        // rejects, which is caught and printed here.
                        if (inputMode == constants[3]) {
                                tb.setConstraints(constants[4]);
                        } else if (inputMode == constants[5]) {
                                tb.setConstraints(constants[3]);
                        } else {
                                tb.setConstraints(constants[1]);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }

                // The text is set after the constraints, so the constraint change applies while
                // the box is still empty.
                tb.setString(text);
                tb.setMaxSize(maxLength);
                Display.getDisplay(midlet).setCurrent(tb);
        }

        /**
         * Fills each decoded label, the storage key and the constant source string; the static
         * initializer depends on this running before decodeConstants.
         */
        private static void initStrings() {
                if (opaqueGuard != opaqueGuard) {
                        int guardCopy = opaqueGuard;
                }
                okLabel = decodeString(new byte[]{});
                byteKey = decodeString(new byte[]{});
                labelR = decodeString(new byte[]{});
                labelE = decodeString(new byte[]{});
                labelP = decodeString(new byte[]{});
                labelQ = decodeString(new byte[]{});
                labelD = decodeString(new byte[]{});
                labelM = decodeString(new byte[]{});
                labelA = decodeString(new byte[]{});
                labelC = decodeString(new byte[]{});
                labelF = decodeString(new byte[]{});
                labelH = decodeString(new byte[]{});
                labelB = decodeString(new byte[]{});
                labelK = decodeString(new byte[]{});
                labelL = decodeString(new byte[]{});
                labelJ = decodeString(new byte[]{});
                labelI = decodeString(new byte[]{});
                labelN = decodeString(new byte[]{});
                labelS = decodeString(new byte[]{104, -58, -117, 0, 66});
                labelO = decodeString(new byte[]{});
                labelG = decodeString(new byte[]{});
                encodedConstants = decodeString(new byte[]{
                        -87, 96, 102, 30, -19, -123, -20, 63,
                        -54, -4, -105, 51, -45, 52, 51, -17,
                        -39, -15, -42, 98, 125, 21, -100, -114,
                        90, -116, 39, -114, 67, -124, -61, 38,
                        73, 0, 70, 61, -115, -91, 12, -75,
                        -22, 28, -73, 109, 51, 20, 83, -105,
                        -7, -112, 53, 15, -87, 120, 127, -84,
                        59, 113, -65, -34, -93, -28, -29, -105,
                        105, 32, -85, -97, 5, 69, 44, 127,
                        29, 60, -41, -18, -21, 116, 115, 45,
                        -83, -80, 22, 34, 53, -104, 31, -116,
                        -37, 17, -92, -93, -53, -60, 3, -67,
                        74, 76, -122, -78, 77, -78, 76, 95,
                        42, -3, -9, -50, 115, 52, -109, 77,
                        -71, -66, 118, 2, -35, 47, -4, 47,
                        -70, -111, -121, 94, -29, 97, 35, -35,
                        41, 18, -26, -110, 109, -12, 108, -65,
                        74, 17, 23, -82, 83, -65, -77, -81,
                        3, 54, -4, -84, 83, -107, 28, 15,
                        -45, 12, -89, 62, -47, 4, 67, -3,
                        -14, -128, -58, 114, 2, 37, -116, -97,
                        100, -100, 55, -114, -94, -108, -45, -115,
                        -88, 16, -74, -62, 86, -75, 60, 111,
                        -56, 44, -57, 30, -9, 100, 99, 29,
                        58, -96, 38, 82, -10, -59, -84, -1,
                        -74, -68, 87, 110, 87, -12, -13, -83,
                        -44, 48, -106, -94, 116, 85, 92, 79,
                        36, 76, -25, -2, -39, 68, -125, 61,
                        70, 64, 6, 50, 8, -27, -52, -33,
                        -110, -36, 119, 78, 49, -44, 19, -51,
                        -52, -48, -10, -126, 27, -11, 124, -81,
                        58, -78, -114, -34, 99, -92, -126, 93,
                        -87, 96, -107, 18, -19, -123, -81, 63,
                        -54, -4, -41, 46, -45, 52, -54, -19,
                        -39, -16, -32, 98, 125, 21, 15, -113,
                        90, -116, 55, -66, 67, -124, -17, 125,
                        73, 0, -78, 74, 102
                });
        }

        /**
         * Removes the character before the caret and moves the caret left; it does nothing when
         * the caret is at the start or the text is empty.
         */
        public final void deleteChar() {
                if (caretPos > 0 && text.length() > 0) {
                        text = text.substring(constants[1], (caretPos - constants[5]))
                                + text.substring(caretPos, text.length());
                        caretPos -= constants[5];
                        updateScroll();
                        updateMask();
                }
        }

        /**
         * Returns the raw text, even in the masked mode.
         */
        public final String getText() {
                return text;
        }

        /**
         * Keeps the caret inside the field by adjusting scrollX, which is measured in font pixels.
         */
        private void updateScroll() {
                displayText = inputMode == constants[3] ? maskedText : text;
                // If the text was scrolled and its end now leaves a gap on the right, it is pulled
                // back so the end sits near the right edge, for example after a deletion.
                if (scrollX < 0
                        && BitmapFont.fontO.measureWidth(displayText) + scrollX < width - constants[0]
                        - constants[16]) {
                        scrollX = width - constants[14] - BitmapFont.fontO.measureWidth(displayText);
                }

                // Caret scrolled off the left edge: if scrollX is -40 and the text before the
                // caret measures 30, the sum -10 is not positive, so scrollX becomes -30 plus the
                // margin constants[17].
                if (scrollX + BitmapFont.fontO.measureWidth(displayText.substring(constants[1], caretPos)) <= 0) {
                        scrollX = -BitmapFont.fontO.measureWidth(displayText.substring(constants[1], caretPos));
                        scrollX += constants[17];
                } else if (scrollX + BitmapFont.fontO.measureWidth(displayText.substring(constants[1], caretPos)) >= width
                        - constants[18]) {
                        scrollX = width - constants[14]
                                - BitmapFont.fontO.measureWidth(displayText.substring(constants[1], caretPos))
                                - constants[19];
                }

                // A positive offset would push short text right of its start, so it is reset to
                // constants[1].
                if (scrollX > 0) {
                        scrollX = constants[1];
                }
        }

        /**
         * Rebuilds maskedText only in the masked mode; other modes leave it untouched.
         */
        private void updateMask() {
                if (opaqueGuard != opaqueGuard) {
                        int guardCopy = opaqueGuard;
                }
                if (inputMode == constants[3]) {
                        maskedText = "";
                        for (int i = constants[1]; i < text.length(); i++) {
                                maskedText += "*";
                        }

                        // While a multi-tap is pending, the character just typed stays visible;
                        // "abc" with the caret after 'c' shows as "**c" until tick commits it.
                        if (repeatTimer > 0 && caretPos > 0) {
                                maskedText = maskedText.substring(constants[1], caretPos - constants[5])
                                        + text.charAt(caretPos - constants[5])
                                        + maskedText.substring(caretPos, maskedText.length());
                        }
                }
        }

        /**
         * maskedText is not rebuilt here, only by the next edit, setText or tick commit, so set
         * the mode before filling the text.
         */
        public final void setInputMode(int mode) {
                inputMode = mode;
        }

        /**
         * Inserts key as a character at the caret and advances it past that character, provided
         * text is below maxLength.
         */
        private void insertChar(int key) {
                // Modes other than constants[3] and constants[2] accept any code; those two accept
                // only codes within the three isInputChar ranges.
                if ((inputMode != constants[3] && inputMode != constants[2])
                        || (!(key < constants[6]) && !(key > constants[7]))
                        || (!(key < constants[8]) && !(key > constants[9]))
                        || (!(key < constants[10]) && !(key > constants[11]))) {
                        if (!(text.length() >= maxLength)) {
                                // The new text is the part before the caret, the new character,
                                // then the rest of the old text.
                                String val = text.substring(constants[1], caretPos) + (char) key;
                                if (caretPos < text.length()) {
                                        val = val + text.substring(caretPos, text.length());
                                }

                                text = val;
                                caretPos += constants[5];
                                updateMask();
                                updateScroll();
                        }
                }
        }
}
