/*
 * A horizontal row of Button items is shown near the bottom of the screen, driven by keys or by
 * pointer taps, holds and flings. setItems lays out a list and resets scrolling. update reads
 * input each frame and moves the selection, the scroll target, the fling velocity and a pending
 * timer. scroll animates the drawn offset toward that target and dispatches the chosen item when
 * the timer expires, and paint draws the cells shifted by the drawn offset. Every constant comes
 * from the static config table, which the class decodes and parses at load time, and the scroll
 * fields are static, so all instances share them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Implements ItemListener so the delete Button built in update can route its action code back into
 * onAction.
 */
public final class ChoiceBar implements ItemListener {
    private int startX;
    private int drawY;
    private int offsetStep;
    private int velocityStep;
    /**
     * Target scroll in pixels, kept within 0..maxScroll by every writer; paint does not use it
     * directly.
     */
    private static int scrollOffset;
    /**
     * The caller's vector is kept, not copied, and onAction clears and refills this same vector.
     */
    private SyncVector items;
    private int startY;
    public boolean active;
    /**
     * Width of the pointer hit rectangle that starts at startX and spans rowHeight from startY.
     */
    private int limit;
    private Button deleteButton;
    private static String itemImagePath;
    private static String cursorImagePath;
    private static String keyTable;
    private static int[] config;
    private static int sentinel;
    private int itemWidth;
    /**
     * Recent pointer x samples, newest at the front; update shifts them back one slot per drag
     * frame.
     */
    private int[] history;
    /**
     * Total row width minus screen width, clamped to config[0] when the row fits on screen.
     */
    private static int maxScroll;
    /**
     * Fling speed; scroll adds velocity / config[19] to the target each frame and decays it.
     */
    private int velocity;
    /**
     * Scroll offset that paint actually applies; it eases toward scrollOffset and may overshoot
     * the range while dragging.
     */
    private static int savedScroll;
    private boolean flagged;
    private Button backButton;
    /**
     * Frames left before scroll deactivates the bar and dispatches the item at selectedIndex; zero
     * means nothing pending.
     */
    private int pendingTimer;
    private int rowHeight;
    private Button selectButton;
    /**
     * Frames the pointer has been held in the current drag; swipeStart is the press x, replaced by
     * config[15] once a tap or hold has chosen an item.
     */
    private int swipeTime;
    private int swipeStart;
    /**
     * Set to config[8] as soon as a drag moves, and several branches test for that value before
     * acting on a selection.
     */
    public int selectedIndex;
    /**
     * While positive, a release outside the row does not close the bar; update counts it down.
     */
    public byte cooldown;
    /**
     * When set, closing with back sends a packet carrying the selected index, then clears the
     * flag.
     */
    public boolean locked;
    private static int fadeTimer;
    private static Image itemImage;
    private static Image cursorImage;
    /**
     * When true, neither the back key nor a release outside the row can close the bar.
     */
    public boolean closing;
    private boolean dragging;

    /**
     * Uses config, so the static block must have run first, which class loading guarantees; the
     * back button is only built when pointer events are off.
     */
    public ChoiceBar() {
        this.selectButton = new Button(StringTable.selectLabel, config[0]);
        this.backButton = (Engine.pointerEvents ? null : new Button(StringTable.backLabel, config[0],
                Engine.screenWidth - config[1], Engine.screenHeight - BaseScreen.softKeyBarHeight + config[2]));
        this.deleteButton = null;
        this.history = new int[config[3]];
    }

    static {
        // Order matters: initStrings fills keyTable, which initConfig parses into config, which
        // the constructor and every method read.
        initStrings();
        initConfig();

        itemImage = Engine.loadImage(itemImagePath);
        cursorImage = Engine.loadImage(cursorImagePath);
    }

    /**
     * closing, locked, the speech bubble and tips are reset before the empty check, so an empty
     * list changes those but leaves the previous items, layout and scroll in place.
     */
    public final void setItems(SyncVector list) {

        this.closing = (config[0] != 0);
        this.locked = (config[0] != 0);
        SpeechBubble.current = null;
        TipOverlay.reset();

        if (list.size() == 0) {
            return;
        }

        this.items = list;

        this.itemWidth = config[4];
        int height = config[4];
        this.rowHeight = height;

        // Text wider than the cell minus a margin is pre-wrapped into lines; paint falls back to
        // the single text when lines stays null.
        for (int index = config[0]; index < list.size(); ++index) {
            Button item = (Button) list.elementAt(index);
            if (BitmapFont.fontE.measureWidth(item.text) > this.itemWidth - config[5]) {
                item.lines = BitmapFont.fontE
                        .wrapText(item.text, this.itemWidth - config[5]);
            }
        }

        // Splits the free width by config[6]; a 240-pixel screen with three 60-pixel cells leaves
        // 60 pixels to split, while a wider row gives zero or less and falls back to config[2].
        this.startX = (Engine.screenWidth - list.size() * this.itemWidth) / config[6];
        if (this.startX <= 0) {
            this.startX = config[2];
        }

        // Places the row above the title area and, with pointer input, a further config[3] pixels
        // higher.
        this.startY = Engine.screenHeight - this.rowHeight - (PanelRenderer.titleHeight + config[2]);
        if (Engine.pointerEvents) {
            this.startY -= config[3];
        }

        this.drawY = this.startY;
        this.active = (config[2] != 0);
        this.selectedIndex = config[0];
        // Five 60-pixel cells on a 240-pixel screen give 300 - 240 = 60; three cells give -60,
        // clamped below.
        this.maxScroll = this.items.size() * this.itemWidth - Engine.screenWidth;
        if (this.maxScroll < 0) {
            this.maxScroll = config[0];
        }
        this.scrollOffset = config[0];
        this.savedScroll = config[0];
        ChoiceBar.fadeTimer = config[7];

        // The hit width is the row width less config[2], capped at screen width minus config[6].
        this.limit = list.size() * this.itemWidth - config[2];
        if (this.limit > Engine.screenWidth - config[6]) {
            this.limit = Engine.screenWidth - config[6];
        }

        if (Engine.pointerEvents) {
            this.selectedIndex = config[8];
        }
    }

    /**
     * Does nothing unless active; keys are tested in a fixed order and only the first matching
     * branch runs, so one key press acts once per frame.
     */
    public final void update() {

        if (this.active) {
            if (this.cooldown > 0) {
                this.cooldown = (byte) (this.cooldown - config[2]);
            }

            int moved = config[0];
            // The first key pair steps left with wrap: from index 0 the selection jumps to the
            // last item.
            if (!Engine.keyDown[config[6]] && !Engine.keyDown[config[9]]) {
                // The second key pair steps right, wrapping from the last item back to config[0].
                if (!Engine.keyDown[config[5]] && !Engine.keyDown[config[10]]) {
                    if (Engine.keyDown[config[11]]) {
                        // A delete button offered for the current item fires here, going to the
                        // World singleton when that is its listener and to this bar otherwise;
                        // without one, the selected item is dispatched after config[6] frames.
                        if (this.deleteButton != null) {
                            if (this.deleteButton.actionCode > 0) {
                                if (this.deleteButton.listener == World.getInstance()) {
                                    World.getInstance().onAction(this.deleteButton.actionCode,
                                            this.deleteButton.userData);
                                } else {
                                    this.onAction(this.deleteButton.actionCode,
                                            this.deleteButton.userData);
                                }
                            }
                        } else {
                            this.pendingTimer = config[6];
                        }
                    } else if (Engine.keyDown[config[12]]) {
                        if (this.selectButton.actionCode > 0) {
                            this.onAction(this.selectButton.actionCode, this.selectButton.userData);
                        } else {
                            this.pendingTimer = config[6];
                        }
                    } else if (!this.closing
                            && (Engine.keyDown[config[13]] || BaseScreen
                                    .isButtonHit(this.backButton))) {
                        // Closing via the back key or back button clears tips and, when locked,
                        // reports the selection with a four-byte packet.
                        this.active = (config[0] != 0);
                        TipOverlay.reset();
                        if (this.locked) {
                            PacketSender.getInstance().sendFourBytes((byte) config[2],
                                    Unit.getCurrent().effectNode.tileType.height,
                                    Engine.choiceBar.selectedIndex, config[0]);
                            this.locked = (config[0] != 0);
                        }
                    }
                } else {
                    moved = config[2];
                    this.selectedIndex += config[2];
                    if (this.selectedIndex > this.items.size() - config[2]) {
                        this.selectedIndex = config[0];
                    }
                }
            } else {
                moved = config[2];
                this.selectedIndex -= config[2];
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.size() - config[2];
                }
            }

            // Rebuilt every frame: offered only with an alert active, key input and a real
            // selection, when PageNavigator holds an entry titled like the item whose index equals
            // config[6].
            this.deleteButton = null;
            if (World.alertActive && !Engine.pointerEvents && this.selectedIndex != config[8]) {
                Button selected = (Button) this.items.elementAt(this.selectedIndex);
                ChatLog chatLog = PageNavigator.getInstance().findItem(selected.text);
                if (chatLog != null && chatLog.index == config[6]) {
                    this.deleteButton = new Button(StringTable.deleteLabel, this, config[14], chatLog);
                }
            }

            if (moved != 0) {
                // The key-driven target is selectedIndex * itemWidth + itemWidth - screenWidth /
                // config[6], then clamped to 0..maxScroll.
                this.scrollOffset = this.selectedIndex * this.itemWidth + this.itemWidth
                        - Engine.screenWidth / config[6];
                if (this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                }
                if (this.scrollOffset < 0) {
                    this.scrollOffset = config[0];
                }
                // At the first or last item the drawn offset jumps straight to the target, so
                // wrapping around snaps instead of easing across the whole row.
                if (this.selectedIndex == this.items.size() - config[2]
                        || this.selectedIndex == 0) {
                    this.savedScroll = this.scrollOffset;
                }
            }

            // a release outside the list closes the menu
            if (this.cooldown <= 0 && !this.closing && Engine.pointerReleased
                    && !Engine.pointerInScreenRect(this.startX, this.startY, this.limit, this.rowHeight)
                    && !this.dragging) {
                // Resets drag state and consumes the release, returning before the input clears at
                // the end of update.
                this.swipeTime = this.swipeStart = config[0];
                this.dragging = (config[0] != 0);
                this.active = (config[0] != 0);
                Engine.pointerReleased = (config[0] != 0);
                return;
            }

            if (Engine.pointerDown) {
                // A press inside the row starts a drag; filling history with the current x makes
                // the first delta zero, and zeroing velocity stops any running fling.
                if (!this.dragging
                        && Engine.pointerInScreenRect(this.startX, this.startY, this.limit, this.rowHeight)) {
                    for (int slot = config[0]; slot < this.history.length; ++slot) {
                        this.history[slot] = Engine.pointerX2;
                    }
                    this.swipeStart = Engine.pointerX2;
                    this.dragging = (config[2] != 0);
                    // Which config value sets flagged depends on whether a fling was running; tap
                    // and hold selection below both require flagged to be false.
                    this.flagged = (this.velocity != 0 ? (config[2] & 1) != 0
                            : (config[0] & 1) != 0);
                    this.velocity = config[0];
                } else if (this.dragging) {
                    this.swipeTime += config[2];
                    // A hold at exactly the press x for more than config[11] frames picks the cell
                    // under the pointer; with scroll 60, x 100, startX 10 and 60-pixel cells, (60
                    // + 100 - 10) / 60 = 2.
                    if (this.swipeTime > config[11] && this.swipeStart == Engine.pointerX2
                            && !this.flagged) {
                        this.swipeStart = config[15];
                        this.selectedIndex = (this.scrollOffset + Engine.pointerX2 - this.startX)
                                / this.itemWidth;
                    }

                    int delta = 0;
                    // Any movement since the newest sample clears the selection, so dragging never
                    // leaves an item chosen.
                    if ((delta = Engine.pointerX2 - this.history[config[0]]) != 0
                            && this.selectedIndex != config[8]) {
                        this.selectedIndex = config[8];
                    }
                    for (int slot = this.history.length - config[2]; slot > 0; --slot) {
                        this.history[slot] = this.history[slot - config[2]];
                    }
                    this.history[config[0]] = Engine.pointerX2;

                    // The target moves opposite to the finger and is clamped, while the drawn
                    // offset is not clamped and moves by delta / config[6] once outside
                    // 0..maxScroll, which lets the row stretch past its edges until scroll pulls
                    // it back.
                    this.scrollOffset -= delta;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = config[0];
                    }
                    if (this.scrollOffset > this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                    }

                    if (this.savedScroll < 0 || this.savedScroll > this.maxScroll) {
                        delta /= config[6];
                    }
                    this.savedScroll -= delta;
                }
            }

            if (Engine.pointerReleased && this.dragging) {
                // A release ends the drag in one of three ways: a tap, a completed hold, or a
                // fling or edge snap.
                int delta = Engine.pointerX2 - this.history[config[0]];

                Engine.pointerReleased = (config[0] != 0);

                // A tap needs small movement both since the last sample and since the press; the
                // target is set to the drawn offset so the cell is chosen from what is on screen,
                // and dispatch follows after config[17] frames.
                if (MathUtil.absValue(delta) < config[16]
                        && MathUtil.absValue(Engine.pointerX2 - this.swipeStart) < config[16]
                        && !this.flagged) {
                    this.velocity = config[0];

                    this.scrollOffset = this.savedScroll;

                    this.swipeStart = config[15];
                    this.selectedIndex = (this.scrollOffset + Engine.pointerX2 - this.startX)
                            / this.itemWidth;
                    this.swipeTime = config[0];

                    this.pendingTimer = config[17];
                } else if (this.selectedIndex != config[8] && this.swipeTime > config[11]) {
                    this.swipeTime = config[0];
                    this.pendingTimer = config[2];
                } else if (this.selectedIndex == config[8] && !this.flagged) {
                    // A release past either edge only resets the target to that edge, and easing
                    // in scroll brings the drawn offset back.
                    if (this.savedScroll < 0) {
                        this.scrollOffset = config[0];
                    } else if (this.savedScroll > this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                    } else {
                        // The terms telescope to pointerX2 - history[config[6]], the movement over
                        // the stored samples.
                        delta = Engine.pointerX2 - this.history[config[0]]
                                + (this.history[config[0]] - this.history[config[2]])
                                + (this.history[config[2]] - this.history[config[6]]);

                        int direction = 0;
                        // The movement is sorted into three cases by the thresholds config[17] and
                        // config[18]; the sign is flipped because dragging right scrolls toward
                        // the start.
                        if (delta > config[17]) {
                            direction = config[17];
                        } else if (delta < config[18]) {
                            direction = config[18];
                        } else {
                            direction = config[0];
                        }

                        this.velocity = -direction * config[19];
                    }
                }

                this.dragging = (config[0] != 0);
                this.swipeTime = config[0];
                Engine.pointerReleased = (config[0] != 0);
            }

            // Runs only while active, so a later handler does not see these key and press events
            // again in the same frame.
            Engine.clearKeyEvents();
            Engine.clearPressed();
        }
    }

    /**
     * Per-frame animation that runs whether or not the bar is active: fling, easing of the drawn
     * offset, slide-in, fade and pending dispatch.
     */
    public final void scroll() {

        if (this.velocity != 0 && !this.dragging) {
            // Inside the range the drawn offset follows the fling exactly; at an edge the target
            // is clamped and the easing below takes over.
            this.scrollOffset += this.velocity / config[19];
            if (this.scrollOffset < 0) {
                this.scrollOffset = config[0];
            } else if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            } else {
                this.savedScroll = this.scrollOffset;
            }
            // Velocity is scaled by config[22] / config[17] each frame and zeroed once it falls
            // inside the band between config[23] and config[19].
            this.velocity = this.velocity * config[22] / config[17];
            if (this.velocity < config[19] && this.velocity > config[23]) {
                this.velocity = config[0];
            }
        }
        if (this.savedScroll != this.scrollOffset && !this.dragging) {
            // Fixed-point easing: the gap is shifted left, added to an accumulator, and the
            // accumulator shifted right moves the drawn offset, then the accumulator is masked
            // with config[24] before the next frame.
            this.offsetStep = this.scrollOffset - this.savedScroll << config[6];
            this.velocityStep += this.offsetStep;
            this.savedScroll += this.velocityStep >> config[9];
            this.velocityStep &= config[24];
        }
        if (this.drawY > this.startY) {
            // drawY closes the gap to startY by the gap shifted right by config[2], with config[2]
            // as the step whenever that shift gives zero or less.
            int step = this.drawY - this.startY >> config[2];
            if (step <= 0) {
                step = config[2];
            }
            this.drawY -= step;
        }
        if (ChoiceBar.fadeTimer != 0) {
            ChoiceBar.fadeTimer >>= config[2];
            if (ChoiceBar.fadeTimer < 0) {
                ChoiceBar.fadeTimer = config[0];
            }
        }
        if (this.pendingTimer > 0) {
            this.pendingTimer -= config[2];
            // World.alertActive is cleared on every frame that a dispatch is counting down.
            World.alertActive = (config[0] != 0);

            if (this.pendingTimer == 0) {
                this.active = (config[0] != 0);
                // A selectedIndex below zero skips dispatch; the bar still deactivates.
                if (this.selectedIndex >= 0) {
                    Button item = (Button) this.items.elementAt(this.selectedIndex);
                    if (item != null) {
                        item.dispatch();
                    }
                }
            }
        }
    }

    public final void paint(ScaledGraphics g) {

        try {
            // Resets any existing translation to the origin, then shifts by the drawn scroll so
            // cells can be placed in row coordinates.
            g.translate(-g.getOffsetX(), -g.getOffsetY());

            g.translate(-this.savedScroll, config[0]);

            if (Engine.pointerEvents) {
                for (int index = config[0]; index < this.items.size(); ++index) {
                    if (index == this.selectedIndex) {
                        // Each cell sits at startX + index * itemWidth; the selected one uses the
                        // cursor image and the rest use the item image.
                        g.drawImage(ChoiceBar.cursorImage, this.startX + index
                                * this.itemWidth + config[2], this.drawY + config[2], config[0]);
                    } else {
                        g.drawImage(ChoiceBar.itemImage, this.startX + index * this.itemWidth
                                + config[2], this.drawY + config[2], config[0]);
                    }

                    String[] lines = ((Button) this.items.elementAt(index)).lines;
                    if (lines == null) {
                        lines = new String[config[2]];
                        lines[config[0]] = ((Button) this.items.elementAt(index)).text;
                    }

                    // Centers the block of lines vertically: (rowHeight - lines * config[20]) /
                    // config[6] is added to drawY, with config[20] as the line height.
                    int textY = this.drawY + (this.rowHeight - lines.length * config[20])
                            / config[6] + config[2];
                    for (int line = config[0]; line < lines.length; ++line) {
                        if (World.alertActive) {
                            // While an alert is active, lines that PageNavigator tags alternate
                            // between fontK and fontE depending on frameCounter % config[17].
                            if (PageNavigator.getInstance().hasTag(lines[line])) {
                                if (Engine.frameCounter % config[17] > config[11]) {
                                    BitmapFont.fontK.drawText(g, lines[line], this.startX
                                            + index * this.itemWidth + this.itemWidth / config[6]
                                            - config[6], textY + line * config[20], config[6]);
                                } else {
                                    BitmapFont.fontE.drawText(g, lines[line], this.startX
                                            + index * this.itemWidth + this.itemWidth / config[6]
                                            - config[6], textY + line * config[20], config[6]);
                                }
                            } else {
                                BitmapFont.fontE.drawText(g, lines[line], this.startX + index
                                        * this.itemWidth + this.itemWidth / config[6]
                                        - config[6], textY + line * config[20], config[6]);
                            }
                        } else {
                            BitmapFont.fontE.drawText(g, lines[line], this.startX + index
                                    * this.itemWidth + this.itemWidth / config[6] - config[6],
                                    textY + line * config[20], config[6]);
                        }
                    }
                }
            } else {
                // Same layout as the pointer branch, but every image and text line is raised by
                // config[21].
                for (int index = config[0]; index < this.items.size(); ++index) {
                    if (index == this.selectedIndex) {
                        g.drawImage(ChoiceBar.cursorImage, this.startX + index
                                * this.itemWidth + config[2], this.drawY + config[2] - config[21],
                                config[0]);
                    } else {
                        g.drawImage(ChoiceBar.itemImage, this.startX + index * this.itemWidth
                                + config[2], this.drawY + config[2] - config[21], config[0]);
                    }

                    String[] lines = ((Button) this.items.elementAt(index)).lines;
                    if (lines == null) {
                        lines = new String[config[2]];
                        lines[config[0]] = ((Button) this.items.elementAt(index)).text;
                    }

                    int textY = this.drawY + (this.rowHeight - lines.length * config[20])
                            / config[6] + config[2] - config[21];
                    for (int line = config[0]; line < lines.length; ++line) {
                        if (World.alertActive) {
                            if (PageNavigator.getInstance().hasTag(lines[line])) {
                                if (Engine.frameCounter % config[17] > config[11]) {
                                    BitmapFont.fontK.drawText(g, lines[line], this.startX
                                            + index * this.itemWidth + this.itemWidth / config[6]
                                            - config[6], textY + line * config[20], config[6]);
                                } else {
                                    BitmapFont.fontE.drawText(g, lines[line], this.startX
                                            + index * this.itemWidth + this.itemWidth / config[6]
                                            - config[6], textY + line * config[20], config[6]);
                                }
                            } else {
                                BitmapFont.fontE.drawText(g, lines[line], this.startX + index
                                        * this.itemWidth + this.itemWidth / config[6]
                                        - config[6], textY + line * config[20], config[6]);
                            }
                        } else {
                            BitmapFont.fontE.drawText(g, lines[line], this.startX + index
                                    * this.itemWidth + this.itemWidth / config[6] - config[6], textY
                                    + line * config[20], config[6]);
                        }
                    }
                }
            }

            // Restores the origin so later drawing is not shifted; an exception skips this and is
            // only printed.
            g.translate(-g.getOffsetX(), -g.getOffsetY());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAction(int code, Object data) {

        // Only the delete code is handled: the ChatLog is dropped from PageNavigator and the row
        // is rebuilt from the remaining entries.
        if (code == config[14]) {
            ChatLog removed = (ChatLog) data;

            this.items.removeAllElements();

            PageNavigator.getInstance().removeTag(removed.title);
            PageNavigator.getInstance().items.removeElement(removed);

            for (int index = config[0]; index < PageNavigator.getInstance().items.size(); ++index) {
                ChatLog entry = (ChatLog) PageNavigator.getInstance().items.elementAt(index);
                // Each remaining entry becomes a Button with action config[25], a null listener
                // and its position as data, followed by the two fixed buttons.
                this.items.addElement(new Button(entry.title, null, config[25], Integer
                        .valueOf(index)));
            }
            this.items.addElement(new Button(StringTable.footerLabel, null, config[26], null));
            this.items.addElement(new Button(StringTable.endLabel, null, config[27], null));

            for (int index = config[0]; index < this.items.size(); ++index) {
                Button item = (Button) this.items.elementAt(index);
                if (BitmapFont.fontE.measureWidth(item.text) > this.itemWidth - config[5]) {
                    item.lines = BitmapFont.fontE.wrapText(item.text, this.itemWidth
                            - config[5]);
                }
            }

            // maxScroll and the scroll target are recomputed with the same formulas as setItems
            // and update.
            this.maxScroll = this.items.size() * this.itemWidth - Engine.screenWidth;
            if (this.maxScroll < 0) {
                this.maxScroll = config[0];
            }
            this.scrollOffset = this.selectedIndex * this.itemWidth + this.itemWidth
                    - Engine.screenWidth / config[6];
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }
            if (this.scrollOffset < 0) {
                this.scrollOffset = config[0];
            }
            if (this.selectedIndex == this.items.size() - config[2] || this.selectedIndex == 0) {
                this.savedScroll = this.scrollOffset;
            }
        }
    }

    /**
     * Fills the static strings from embedded byte arrays through decodeString; keyTable is the
     * source that initConfig parses.
     */
    private static void initStrings() {
        if (sentinel != sentinel) {
            int sentinel = ChoiceBar.sentinel;
        }

        ChoiceBar.itemImagePath = decodeString(new byte[] {});
        cursorImagePath = decodeString(new byte[] {});
        keyTable = decodeString(new byte[] { -67, 69, -82, 82, 22, 29, 97, 78, -94, 78, -22, -107,
                -7, 121, -71, 125, 13, 21, 126, -114, 102, -83, -111, 81, -14, -98, 90, -26, 73,
                -87, -23, -4, 26, 50, -51, -65, 117, -66, -122, 22, 66, -18, -118, 48, 25, 25, 25,
                -112, -83, 117, -34, 105, 6, 13, 113, -11, -110, 62, -6, -119, -23, 73, 72, 13, -43,
                -58, -55, 83, -111, 26, 93, 81, -30, -114, 42, -64, -71, -71, -7, 52, 10, 66, -3,
                79, 101, -82, -106, 47, 50, -34, -102, 64, 9, -23, 41, -40, -99, 101, -50, 7, -10,
                61, 1, -32, 69, 111, -115, -53, -104, -20, 27, -2, 109, 53, -98, -33, 70, 77, -61,
                -6, 115, 126, 58, -22, -24, 35, -119, 2, 15, 6, -122, -41, 0 });
    }

    // the last two bytes hold a checksum of the decoded text
    private static String decodeString(byte[] encoded) {
        if (sentinel != sentinel) {
            int sentinel = ChoiceBar.sentinel;
        }

        // Each byte is XORed with (index * 91) & 0xff, reduced by one key byte and XORed with
        // another; at index 1 that is 91, key slot (11 + 12) & 15 = 7 and key slot 1.
        int length = encoded.length - 2;

        byte[] decoded = new byte[length];
        byte[] key = new byte[] { 63, 42, -116, -38, 126, 0, -95, -12, -4, -128, 50, 125, 126,
                105, -94, -3 };
        for (int index = 0; index < length; ++index) {
            decoded[index] = (byte) ((((encoded[index] & 0xff) ^ (index * 91 & 0xff))
                    - (key[index * 11 + 12 & 0xf] & 0xff) & 0xff
                    ^ key[index * 1 + 0 & 0xf] & 0xff) & 0xff);
        }
        // Rolling 16-bit hash: bytes 1 then 2 give 1, then 1 * 31 + 2 = 33, with every step masked
        // to 0xffff.
        int hash = 0;
        for (int index = 0; index < length; ++index) {
            hash = 0xffff & (hash * 31 + (0xff & decoded[index]));
        }

        // The stored checksum is big-endian; a mismatch or a UTF-8 failure returns an empty
        // string.
        if (hash != ((0xff & encoded[length]) << 8 | 0xff & encoded[length + 1])) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
        }

        return "";
    }

    private static void initConfig() {
        if (sentinel != sentinel) {
            int sentinel = ChoiceBar.sentinel;
        }

        // Each group of four chars packs into one int, first char highest: codes 0, 0, 1, 2 give
        // 258; leftover chars past a multiple of four are ignored.
        String table = ChoiceBar.keyTable;
        int count = table.length() / 4;
        ChoiceBar.config = new int[count];

        for (int index = 0; index < count; ++index) {
            ChoiceBar.config[index] = table.charAt(index * 4) << 24
                    | table.charAt(index * 4 + 1) << 16 | table.charAt(index * 4 + 2) << 8
                    | table.charAt(index * 4 + 3);
        }
    }
}
