/*
 * Base for game screens. It turns key presses and pointer taps on the three soft key positions
 * into button dispatches, paints the soft key bar and, on World screens, a status panel, and
 * switches the engine's current screen. processKeys asks the static isButtonHit about each key.
 * isButtonHit tests the pointer against bar regions sized by softKeyWidth and softKeyBarHeight and
 * records the touched position in pressedSoftKey. Every numeric constant comes from keyTable,
 * which the static initializer builds only after initLabels has produced keyData.
 */
package unnamed;

public class BaseScreen {

    /**
     * Copied from table entry 4 at class load; the non-zero test of that same entry supplies the
     * default results in processKeys and isButtonHit.
     */
    public static int offValue;

    /**
     * Screen keys for the left, right and middle bar positions. processKeys dispatches them, and
     * paint draws them unless a speech bubble, chat input, menu or active choice bar owns the bar.
     */
    public Button leftKey;

    public Button rightKey;

    public Button selectKey;

    /**
     * Font O's line height plus table entry 12, fixed at class load.
     */
    public static int viewSize;

    /**
     * Prefixes for the three World panel lines; paint appends the status, the time text and the
     * current unit's position as posX/posY.
     */
    private static String scoreLabelPrefix;

    private static String timeLabelPrefix;

    private static String sizeLabelPrefix;

    /**
     * Width of each soft key hit region: entry 13 times ScaledGraphics.scale, taken once at class
     * load, so a later scale change is not reflected.
     */
    public static int softKeyWidth;

    /**
     * Height of the hit regions; starts at entry 14 and is replaced by updateSoftKeyBarHeight.
     */
    public static int softKeyBarHeight;

    private static String keyData;

    /**
     * Bar position the pointer is over. isButtonHit writes it as soon as the pointer enters a
     * region, even without a tap, and processKeys resets it to entry 5 for each handled key.
     */
    public static int pressedSoftKey;

    /**
     * Called by activate on the outgoing screen before the switch; empty by default.
     */
    public void onLeave() {
    }

    public void update(int delta) {
    }

    /**
     * Checks select, left and right in that order, each through its key code in Engine.keyDown or
     * a pointer hit, so more than one can fire in one call. A handled key gets its keyDown flag
     * and Engine.pointerTap overwritten with the entry-4 test. While the chat input is visible the
     * press goes to the chat's matching control instead of the screen key, using the same pairing
     * that paint uses to draw the chat's slots.
     */
    public void processKeys() {
        if (Engine.keyDown[keyTable[3]] || BaseScreen.isButtonHit(Engine.currentScreen.selectKey)) {
            Engine.keyDown[keyTable[3]] = keyTable[4] != 0;
            pressedSoftKey = keyTable[5];
            Engine.pointerTap = (keyTable[4] != 0);
            if (ChatInput.getInstance().visible) {
                if (ChatInput.getInstance().cursorTimer != null) {
                    ChatInput.getInstance().cursorTimer.dispatch();
                }
            } else if (selectKey != null) {
                selectKey.dispatch();
            }
        }
        if (Engine.keyDown[keyTable[6]] || BaseScreen.isButtonHit(Engine.currentScreen.leftKey)) {
            Engine.keyDown[keyTable[6]] = keyTable[4] != 0;
            pressedSoftKey = keyTable[5];
            Engine.pointerTap = (keyTable[4] != 0);
            if (ChatInput.getInstance().visible) {
                if (ChatInput.getInstance().repeatTimer != null) {
                    ChatInput.getInstance().repeatTimer.dispatch();
                }
            } else if (leftKey != null) {
                leftKey.dispatch();
            }
        }
        if (Engine.keyDown[keyTable[7]] || BaseScreen.isButtonHit(Engine.currentScreen.rightKey)) {
            Engine.keyDown[keyTable[7]] = keyTable[4] != 0;
            pressedSoftKey = keyTable[5];
            Engine.pointerTap = (keyTable[4] != 0);
            if (ChatInput.getInstance().visible) {
                if (ChatInput.getInstance().pointerAnimator != null) {
                    ChatInput.getInstance().pointerAnimator.dispatch();
                    return;
                }
            } else if (rightKey != null) {
                rightKey.dispatch();
            }
        }
    }

    public void paint(ScaledGraphics g) {
        // Undoes any translation left by earlier drawing by translating by the negated offsets, so
        // the bar and panel land in screen coordinates.
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        // The clip spans the whole screen width and the screen height plus entry 0.
        g.setClip(keyTable[4], keyTable[4], Engine.screenWidth, Engine.screenHeight + keyTable[0]);
        PanelRenderer.drawSeparator(g);
        // Slot priority: a speech bubble shows only its animator in the middle slot; otherwise a
        // visible chat input shows its three controls; otherwise the screen's keys show, but only
        // with no menu open and the choice bar inactive.
        if (SpeechBubble.current != null) {
            PanelRenderer.drawItemSlots(g, null, SpeechBubble.current.animator, null);
        } else if (ChatInput.getInstance().visible) {
            PanelRenderer.drawItemSlots(g, ChatInput.getInstance().repeatTimer, ChatInput.getInstance().cursorTimer, ChatInput.getInstance().pointerAnimator);
        } else if (Engine.currentMenu == null && !Engine.choiceBar.active) {
            PanelRenderer.drawItemSlots(g, leftKey, selectKey, rightKey);
        }
        // The three lines sit at the panel origin, offset by entry 3 horizontally and stacked at
        // entries 3, 10 and 11.
        if (Engine.currentScreen instanceof World) {
            BitmapFont.fontJ.drawTextOutlined(g, BaseScreen.scoreLabelPrefix + Ui.status, TileMap.panelX + keyTable[3], TileMap.panelY + keyTable[3], keyTable[4], BitmapFont.fontK);
            BitmapFont.fontJ.drawTextOutlined(g, BaseScreen.timeLabelPrefix + Ui.getTimeText(), TileMap.panelX + keyTable[3], TileMap.panelY + keyTable[10], keyTable[4], BitmapFont.fontK);
            BitmapFont.fontJ.drawTextOutlined(g, BaseScreen.sizeLabelPrefix + Unit.getCurrent().posX + "/" + Unit.getCurrent().posY, TileMap.panelX + keyTable[3], TileMap.panelY + keyTable[11], keyTable[4], BitmapFont.fontK);
        }
    }

    /**
     * A null button returns the entry-4 test. A button with a zero x or y is matched against the
     * bar. The left region starts at entry 4, the right region at screenWidth minus softKeyWidth,
     * and the middle region at that difference shifted right by entry 0. All regions start at
     * screenHeight minus softKeyBarHeight minus entry 3. A hit needs the pointer inside the region
     * plus Engine.pointerDown and pointerTap; anything else returns the entry-4 test. Buttons with
     * both coordinates non-zero use their own checkHit.
     */
    public static boolean isButtonHit(Button button) {
        if (button == null) {
            return keyTable[4] != 0;
        }
        if ((button.x == 0) || (button.y == 0)) {
            // With a menu open the regions belong to its items: first in the middle, second on the
            // left, third on the right, where the chat input's pointerAnimator also counts.
            if (Engine.currentMenu != null) {
                if (((Engine.currentMenu.firstItem != null) && Engine.pointerInScreenRect(Engine.screenWidth - BaseScreen.softKeyWidth >> keyTable[0], Engine.screenHeight - BaseScreen.softKeyBarHeight - keyTable[3], BaseScreen.softKeyWidth, BaseScreen.softKeyBarHeight + keyTable[8]))) {
                    BaseScreen.pressedSoftKey = keyTable[0];
                    if ((button == Engine.currentMenu.firstItem) && Engine.pointerDown && Engine.pointerTap) {
                        return keyTable[0] != 0;
                    }
                }
                if ((Engine.currentMenu.secondItem != null) && Engine.pointerInScreenRect(keyTable[4], Engine.screenHeight - BaseScreen.softKeyBarHeight - keyTable[3], BaseScreen.softKeyWidth, BaseScreen.softKeyBarHeight + keyTable[8])) {
                    BaseScreen.pressedSoftKey = keyTable[4];
                    if ((button == Engine.currentMenu.secondItem) && Engine.pointerDown && Engine.pointerTap) {
                        return keyTable[0] != 0;
                    }
                }
                if ((Engine.currentMenu.thirdItem != null) && Engine.pointerInScreenRect(Engine.screenWidth - BaseScreen.softKeyWidth, Engine.screenHeight - BaseScreen.softKeyBarHeight - keyTable[3], BaseScreen.softKeyWidth, BaseScreen.softKeyBarHeight + keyTable[8])) {
                    BaseScreen.pressedSoftKey = keyTable[9];
                    if (((button == Engine.currentMenu.thirdItem) || (button == ChatInput.getInstance().pointerAnimator)) && Engine.pointerDown && Engine.pointerTap) {
                        return keyTable[0] != 0;
                    }
                }
            } else {
                // Without a menu the screen's own keys are matched: leftKey on the left, rightKey
                // on the right, selectKey in the middle.
                if ((button == Engine.currentScreen.leftKey) && Engine.pointerInScreenRect(keyTable[4], Engine.screenHeight - BaseScreen.softKeyBarHeight - keyTable[3], BaseScreen.softKeyWidth, BaseScreen.softKeyBarHeight + keyTable[8])) {
                    BaseScreen.pressedSoftKey = keyTable[4];
                    if (Engine.pointerDown && Engine.pointerTap) {
                        return keyTable[0] != 0;
                    }
                }
                if ((button == Engine.currentScreen.rightKey) && Engine.pointerInScreenRect(Engine.screenWidth - BaseScreen.softKeyWidth, Engine.screenHeight - BaseScreen.softKeyBarHeight - keyTable[3], BaseScreen.softKeyWidth, BaseScreen.softKeyBarHeight + keyTable[8])) {
                    BaseScreen.pressedSoftKey = keyTable[9];
                    if (Engine.pointerDown && Engine.pointerTap) {
                        return keyTable[0] != 0;
                    }
                }
                // While a speech bubble is shown, the middle region accepts whatever button was
                // passed, not only selectKey.
                if ((button == Engine.currentScreen.selectKey) || (SpeechBubble.current != null)) {
                    if (Engine.pointerInScreenRect(Engine.screenWidth - BaseScreen.softKeyWidth >> keyTable[0], Engine.screenHeight - BaseScreen.softKeyBarHeight - keyTable[3], BaseScreen.softKeyWidth, BaseScreen.softKeyBarHeight + keyTable[8])) {
                        BaseScreen.pressedSoftKey = keyTable[0];
                        if (Engine.pointerDown && Engine.pointerTap) {
                            return keyTable[0] != 0;
                        }
                    }
                }
            }
            return keyTable[4] != 0;
        }
        return button.checkHit();
    }

    public void onTick() {
    }

    /**
     * Clears pending key events and pressed state first, so input from the old screen does not
     * reach this one. It then lets the old screen run onLeave, makes this screen current, and sets
     * full-screen mode from the entry-0 test.
     */
    public void activate() {
        Engine.clearKeyEvents();
        Engine.clearPressed();
        if (Engine.currentScreen != null) {
            Engine.currentScreen.onLeave();
        }
        Engine.currentScreen = this;
        GameCanvas.instance.setFullScreenMode(keyTable[0] != 0);
    }

    /**
     * Integer constants read by the key, paint, hit-test and activate code; filled once by
     * initKeyTable during class load.
     */
    private static int[] keyTable;

    // Packs every four characters of keyData into one int.
    private static void initKeyTable() {
        if (guardValue != guardValue) {
            throw null;
        }
        // Each int takes four consecutive chars, the first shifted into the top byte: chars 0, 0,
        // 1, 2 give 1 << 8 | 2 = 258. A trailing group of fewer than four chars is dropped by the
        // division.
        String s = keyData;
        int n = s.length() / 4;
        keyTable = new int[n];
        for (int i = 0; i < n; i++)
            keyTable[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
    }

    private static int guardValue;

    static {
        // initLabels must run first because it sets keyData, which initKeyTable reads; the fields
        // below all derive from the finished table.
        initLabels();
        initKeyTable();
        offValue = keyTable[4];
        viewSize = BitmapFont.fontO.getLineHeight() + keyTable[12];
        softKeyWidth = keyTable[13] * ScaledGraphics.scale;
        softKeyBarHeight = keyTable[14];
        BaseScreen.pressedSoftKey = keyTable[5];
    }

    /**
     * Chooses entry 1 while Engine.paused and entry 2 otherwise; isButtonHit reads the new height
     * on its next call, so the hit regions move with it.
     */
    public static void updateSoftKeyBarHeight() {
        if (Engine.paused) {
            BaseScreen.softKeyBarHeight = keyTable[1];
        } else {
            BaseScreen.softKeyBarHeight = keyTable[2];
        }
    }

    /**
     * Each prefix and keyData comes out as the empty string if its checksum fails.
     */
    private static void initLabels() {
        if (guardValue != guardValue) {
            throw null;
        }
        scoreLabelPrefix = decodeString(new byte[] {
        });
        timeLabelPrefix = decodeString(new byte[] {
        });
        sizeLabelPrefix = decodeString(new byte[] {
        });
        keyData = decodeString(new byte[] {
        });
    }

    // Decodes an obfuscated string; returns an empty string if the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        if (guardValue != guardValue) {
            throw null;
        }
        // The last two bytes of data hold a big-endian 16-bit checksum, so only the bytes before
        // them are decoded. Each is XORed with (idx * 103) & 255 and a key byte, then has a second
        // key byte subtracted, all modulo 256.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int idx = 0; idx < length; ++idx) {
            decoded[idx] = (byte) ((((data[idx] & 255) ^ (idx * 103 & 255) ^ (key[idx * 3 + 4 & 15] & 255)) & 255) - (key[idx * 1 + 0 & 15] & 255) & 255);
        }
        // Rolling hash kept to 16 bits: decoded bytes 1 and 2 give 1, then 1 * 31 + 2 = 33, which
        // must match trailing bytes 0x00 and 0x21.
        int checksum = 0;
        for (int pos = 0; pos < length; ++pos) {
            checksum = (checksum * 31 + (decoded[pos] & 255) & 65535);
        }
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            // A failed UTF-8 conversion also yields the empty string, so callers cannot tell it
            // apart from a checksum mismatch.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
