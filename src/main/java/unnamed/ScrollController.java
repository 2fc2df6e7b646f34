/*
 * Tracks a scrollable list or grid viewport, turning pointer drags, taps, long presses and flings
 * into a smoothed scroll offset and a selected item index. configure sets the view rectangle and
 * scroll limits, getState is polled each frame to read pointer input and move the target and
 * current scroll values, update eases the current scroll toward its target and decays any fling,
 * and draw or drawClipped sets clip and translation before content is painted. All of this state
 * is held in instance fields shared by these methods, while pointer data comes from Engine's
 * static fields; only the axis chosen by vertical is driven by input.
 */
package unnamed;

public final class ScrollController {
    private static int guard;

    // Decodes an encoded UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (guard != guard) {
            int guard = ScrollController.guard;
        }
        // The last two bytes are a 16-bit checksum trailer, so only the bytes before them are
        // decoded.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int k = 0; k < length; k++) {
            decoded[k] = (byte) (((encoded[k] & 0xff ^ (k * 111) & 0xff ^ key[(k * 7 + 15) & 0xf] & 0xff) & 0xff) - (key[(k * 1 + 0) & 0xf] & 0xff) & 0xff);
        }
        // Rolling hash over the decoded bytes, kept to 16 bits and compared big-endian with the
        // trailer; for decoded bytes 65 and 66 it gives 65, then 65*31+66 = 2081 = 0x0821, so the
        // trailer must be 0x08, 0x21.
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            checksum = checksum * 31 + (decoded[j] & 0xff) & 0xffff;
        }
        if (checksum != ((((encoded[length] & 0xff) << 8) | encoded[length + 1] & 0xff))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }
    private static String encodedConstants;
    private static void initStrings() {
        if (guard != guard) {
            int guard = ScrollController.guard;
        }
        encodedConstants = decodeString(new byte[0]);
    }
    // Packs every four chars of the decoded string into one int constant.
    private static void initConstants() {
        if (guard != guard) {
            int guard = ScrollController.guard;
        }
        String encodedConstants = ScrollController.encodedConstants;
        // Leftover chars beyond a multiple of four are dropped, so a 10-char string yields 2 ints.
        int count = encodedConstants.length() / 4;
        constants = new int[count];
        for (int k = 0; k < count; k++) {
            // Big-endian packing with no masking, so each char is expected to fit in 8 bits; chars
            // 0, 0, 1, 44 give 256 + 44 = 300.
            constants[k] = (encodedConstants.charAt(k * 4) << 24)
                | (encodedConstants.charAt(k * 4 + 1) << 16)
                | (encodedConstants.charAt(k * 4 + 2) << 8)
                | encodedConstants.charAt(k * 4 + 3);
        }
    }
    static {
        // initConstants reads the string that initStrings stores, so this order is required.
        initStrings();
        initConstants();
    }
    /**
     * This declaration has no initializer and comes after the static block, so the array filled
     * there survives; adding an initializer here would overwrite it.
     */
    private static int[] constants;

    public int viewX;
    public int viewY;
    private int scrollXVelocity;
    public int scrollX;
    private int targetScrollX;
    public int viewWidth;
    private int scrollYVelocity;
    public int scrollY;
    private int targetScrollY;
    public int viewHeight;
    public static ScrollController current;
    public int cellSize;
    private int scrollXDelta;
    private int maxScrollY;
    private int maxScrollX;
    private int scrollYDelta;
    private int columnWidth;
    /**
     * Instance initializers read constants, which the static block has already filled before any
     * instance exists.
     */
    private boolean vertical = constants[1] != 0;
    private int selectedIndex;
    private int flingVelocity;
    private boolean holding;
    private boolean fixedSelection;
    private int holdTimer;
    private int lastTouch;
    /**
     * Recent pointer positions along the scroll axis, index 0 newest; its length comes from
     * constants[0].
     */
    private int[] touchHistory = new int[constants[0]];



    /**
     * Only the limit for the chosen axis is recomputed; the other keeps its earlier value and is
     * only checked for being negative.
     */
    public final void configure(int totalItems, int cellSize, int startX, int startY, int clipW, int clipH, boolean vertical, int columnWidth) {
        viewX = startX;
        viewY = startY;
        this.cellSize = cellSize;
        viewWidth = clipW;
        viewHeight = clipH;
        this.vertical = vertical;
        this.columnWidth = columnWidth;
        if (vertical) {
            // Example: 10 items of cellSize 20 in a 150-high clip give 200 - 150 = 50 pixels of
            // scroll range.
            maxScrollY = (totalItems * cellSize) - clipH;
        } else {
            maxScrollX = (totalItems * cellSize) - clipW;
        }
        // Content shorter than the clip gives a negative range (5 items: 100 - 150 = -50), which
        // is replaced by constants[2].
        if (maxScrollY < 0) {
            maxScrollY = constants[2];
        }
        if (maxScrollX < 0) {
            maxScrollX = constants[2];
        }
    }


    /**
     * Same as draw but with a caller-given rectangle; the clip height is reduced by constants[1],
     * then the translation reported by getOffsetX/getOffsetY is cancelled and the scroll offset
     * subtracted, so content drawn at its own coordinates appears scrolled.
     */
    public final void drawClipped(ScaledGraphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, (h - constants[1]));
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.translate(-this.scrollX, -this.scrollY);
    }

    public final void draw(ScaledGraphics g) {
        g.setClip(viewX, viewY, viewWidth, (viewHeight - constants[1]));
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.translate(-this.scrollX, -this.scrollY);
    }

    /**
     * Clears scroll position, motion and limits, but leaves viewX, viewY, cellSize, flingVelocity
     * and all touch state as they were.
     */
    public final void reset() {
        targetScrollX = constants[2];
        targetScrollY = constants[2];
        scrollXVelocity = constants[2];
        scrollYVelocity = constants[2];
        scrollX = constants[2];
        scrollXDelta = constants[2];
        scrollY = constants[2];
        scrollYDelta = constants[2];
        maxScrollY = constants[2];
        maxScrollX = constants[2];
        viewWidth = constants[2];
        viewHeight = constants[2];
    }





    /**
     * Meant to run once per frame after getState; while the pointer is held (holding), neither
     * fling nor easing runs, so the drag in getState controls the position alone.
     */
    public final void update() {
        if (flingVelocity != 0 && !holding) {
            if (vertical) {
                // getState stores flingVelocity as a velocity times constants[10], so this
                // division first recovers that per-frame step, then smaller steps as it decays.
                targetScrollY += flingVelocity / constants[10];
                if (targetScrollY < 0) {
                    targetScrollY = constants[2];
                } else if (targetScrollY > maxScrollY) {
                    targetScrollY = maxScrollY;
                } else {
                    // Only an in-range target moves scrollY directly; a clamped target is left for
                    // the easing below to approach.
                    scrollY = targetScrollY;
                }
            } else {
                targetScrollX += flingVelocity / constants[10];
                if (targetScrollX < 0) {
                    targetScrollX = constants[2];
                } else if (targetScrollX > maxScrollX) {
                    targetScrollX = maxScrollX;
                } else {
                    this.scrollX = targetScrollX;
                }
            }
            // Decay by the ratio constants[11]/constants[8] each frame.
            flingVelocity = (flingVelocity * constants[11]) / constants[8];



            // Values inside the band between constants[12] and constants[10] are treated as
            // stopped.
            if (flingVelocity < constants[10] && flingVelocity > constants[12]) {
                flingVelocity = constants[2];
            }
        }

        if (scrollX != targetScrollX && !holding) {


            // Easing: the remaining distance, shifted left by constants[6], is added to an
            // accumulated velocity whose shifted-down part moves scrollX.
            scrollXDelta = (targetScrollX - scrollX) << constants[6];





            scrollXVelocity += scrollXDelta;
            scrollX += scrollXVelocity >> constants[13];
            // Masking keeps only the bits constants[14] allows, carrying that part of the velocity
            // into the next frame.
            scrollXVelocity &= constants[14];
        }
        if (scrollY != targetScrollY && !holding) {






            scrollYDelta = (targetScrollY - scrollY) << constants[6];





            scrollYVelocity += scrollYDelta;
            scrollY += scrollYVelocity >> constants[13];
            scrollYVelocity &= constants[14];
        }
    }

    /**
     * targetIndex is combined with pixel sizes, so it acts as a pixel position; the target is
     * offset by (view size - cellSize)/constants[6] and clamped to the scroll range.
     */
    public final void scrollTo(int targetIndex) {
        if (vertical) {
            targetScrollY = targetIndex - (viewHeight - cellSize) / constants[6];
            if (targetScrollY < 0) {
                targetScrollY = constants[2];
            }
            if (targetScrollY > maxScrollY) {
                targetScrollY = maxScrollY;
            }
        } else {
            targetScrollX = targetIndex - (viewWidth - cellSize) / constants[6];
            if (targetScrollX < 0) {
                targetScrollX = constants[2];
            }
            if (targetScrollX > maxScrollX) {
                targetScrollX = maxScrollX;
            }
        }
    }

    public final ScrollState getState() {
        // Input is read along one axis only, chosen by the flag that configure set.
        if (this.vertical) {return inputWithY();} else {return inputWithX();}
    }

    /**
     * Handles pointer input for vertical scrolling: a press inside the view starts a hold, moves
     * drag the target and current scrollY, a long hold without movement selects an item, and
     * release yields a tap selection, a long-press result or a fling.
     */
    private ScrollState inputWithY() {
            ScrollController controller = this;
            int viewX = this.viewX;
            int viewY = this.viewY;
            int viewWidth = this.viewWidth;
            int viewHeight = this.viewHeight;
            int result = constants[2];
            if (Engine.pointerDown) {
                // A new touch only starts inside the view rectangle; the history is filled with
                // the current Y so the first drag delta is zero.
                if (!controller.holding && Engine.pointerInScreenRect(viewX, viewY, viewWidth, viewHeight)) {
                    for (int i = constants[2]; i < controller.touchHistory.length; i++) {
                        controller.touchHistory[i] = Engine.pointerY2;
                    }
                    controller.lastTouch = Engine.pointerY2;
                    controller.holding = constants[1] != 0;
                    controller.selectedIndex = constants[3];
                    if (controller.flingVelocity != 0) {
                        // A touch that interrupts a running fling gets constants[1]'s low bit and
                        // one at rest gets constants[2]'s, so the two cases can block tap and hold
                        // selection differently.
                        controller.fixedSelection = (constants[1] & 1) != 0;
                    } else {
                        controller.fixedSelection = (constants[2] & 1) != 0;
                    }
                    controller.flingVelocity = constants[2];
                } else if (controller.holding) {
                    // Counts calls while held; past constants[4] a pointer still at its first
                    // touch position selects the item under it.
                    controller.holdTimer += constants[1];
                    if (controller.holdTimer > constants[4]) {
                        if (controller.lastTouch == Engine.pointerY2 && !controller.fixedSelection) {
                            // lastTouch is overwritten so the equality check above and the release
                            // distance test no longer compare against the first touch position.
                            controller.lastTouch = constants[5];
                            if (controller.columnWidth > constants[1]) {
                                // Grid case, e.g. targetScrollY 40, pointerY2 100, viewY 20,
                                // cellSize 20 give row 6; with targetScrollX 0, pointerX2 50,
                                // viewX 10 col is 2, and with columnWidth 3 the index is 6*3+2 =
                                // 20.
                                int row = (controller.targetScrollY + Engine.pointerY2 - viewY) / controller.cellSize;
                                int col = (controller.targetScrollX + Engine.pointerX2 - viewX) / controller.cellSize;
                                controller.selectedIndex = row * controller.columnWidth + col;
                            } else {
                                controller.selectedIndex = (controller.targetScrollY + Engine.pointerY2 - viewY) / controller.cellSize;
                            }
                        }
                    }
                    // Movement since the previous call; any movement cancels a pending selection.
                    int dy = Engine.pointerY2 - controller.touchHistory[constants[2]];
                    if (dy != 0 && controller.selectedIndex != constants[3]) {
                        controller.selectedIndex = constants[3];
                    }
                    // Shifts older samples up so index 0 can take the newest position.
                    for (int j = controller.touchHistory.length - constants[1]; j > 0; j--) {
                        controller.touchHistory[j] = controller.touchHistory[j - constants[1]];
                    }
                    controller.touchHistory[constants[2]] = Engine.pointerY2;
                    // Dragging down (pointer 100 to 112, dy 12) lowers the target, e.g. 40 to 28,
                    // and the target is clamped to the range.
                    controller.targetScrollY -= dy;
                    if (controller.targetScrollY < 0) {
                        controller.targetScrollY = constants[2];
                    }
                    if (controller.targetScrollY > controller.maxScrollY) {
                        controller.targetScrollY = controller.maxScrollY;
                    }
                    // scrollY itself is not clamped: outside the range the drag is divided by
                    // constants[6], and update later eases it back toward the clamped target.
                    if (controller.scrollY < 0 || controller.scrollY > controller.maxScrollY) {
                        dy /= constants[6];
                    }
                    controller.scrollY -= dy;
                }
            }
            result = constants[2];
            // Release is handled only for a touch this controller started; Engine.pointerReleased
            // is cleared here.
            if (Engine.pointerReleased && controller.holding) {
                int dy = Engine.pointerY2 - controller.touchHistory[constants[2]];
                Engine.pointerReleased = constants[2] != 0;
                // A tap is a release that moved less than constants[7] both in the last frame and
                // from lastTouch; it stops motion at the current position and selects the item
                // under the pointer.
                if (MathUtil.absValue(dy) < constants[7] && MathUtil.absValue(Engine.pointerY2 - controller.lastTouch) < constants[7] && !controller.fixedSelection) {
                    controller.flingVelocity = constants[2];
                    controller.targetScrollY = controller.scrollY;
                    controller.lastTouch = constants[5];
                    if (controller.columnWidth > constants[1]) {
                        int row = (controller.targetScrollY + Engine.pointerY2 - viewY) / controller.cellSize;
                        int col = (controller.targetScrollX + Engine.pointerX2 - viewX) / controller.cellSize;
                        controller.selectedIndex = row * controller.columnWidth + col;
                    } else {
                        controller.selectedIndex = (controller.targetScrollY + Engine.pointerY2 - viewY) / controller.cellSize;
                    }
                    controller.holdTimer = constants[2];
                    result = constants[1];
                } else if (controller.selectedIndex != constants[3] && controller.holdTimer > constants[4]) {
                    controller.holdTimer = constants[2];
                    result = constants[1];
                } else if (controller.selectedIndex == constants[3] && !controller.fixedSelection) {
                    if (controller.scrollY < 0) {
                        controller.targetScrollY = constants[2];
                    } else if (controller.scrollY > controller.maxScrollY) {
                        controller.targetScrollY = controller.maxScrollY;
                    } else {
                        // The three differences telescope to pointerY2 minus
                        // touchHistory[constants[6]], the travel over the last few samples.
                        int vel = Engine.pointerY2 - controller.touchHistory[constants[2]];
                        vel += controller.touchHistory[constants[2]] - controller.touchHistory[constants[1]];
                        vel += controller.touchHistory[constants[1]] - controller.touchHistory[constants[6]];
                        // Travel beyond constants[8] or below constants[9] is replaced by that
                        // bound, and any value between them by constants[2].
                        if (vel > constants[8]) {
                            vel = constants[8];
                        } else if (vel < constants[9]) {
                            vel = constants[9];
                        } else {
                            vel = constants[2];
                        }
                        // Negated because scroll moves opposite to the finger, and scaled by
                        // constants[10], which update divides back out.
                        controller.flingVelocity = -vel * constants[10];
                    }
                }
                controller.holding = constants[2] != 0;
                controller.holdTimer = constants[2];
                Engine.pointerReleased = constants[2] != 0;
            }
            // A fresh state is returned on every call; snapped carries the low bit of result,
            // which is constants[1] only after a tap or long-press release.
            ScrollState state = new ScrollState();
            state.scrollY = controller.selectedIndex;
            state.snapped = (result & 1) != 0;
            state.touching = controller.holding;
            return state;
    }

    /**
     * Horizontal counterpart of inputWithY using X coordinates; it has no grid case, so selection
     * is always targetScrollX-based column division.
     */
    private ScrollState inputWithX() {

            ScrollController controller = this;
            int viewX = this.viewX;
            int viewY = this.viewY;
            int viewWidth = this.viewWidth;
            int viewHeight = this.viewHeight;
            int result = constants[2];
            if (Engine.pointerDown) {
                if (!controller.holding && Engine.pointerInScreenRect(viewX, viewY, viewWidth, viewHeight)) {
                    for (int i = constants[2]; i < controller.touchHistory.length; i++) {
                        controller.touchHistory[i] = Engine.pointerX2;
                    }
                    controller.lastTouch = Engine.pointerX2;
                    controller.holding = constants[1] != 0;
                    controller.selectedIndex = constants[3];
                    if (controller.flingVelocity != 0) {
                        controller.fixedSelection = (constants[1] & 1) != 0;
                    } else {
                        controller.fixedSelection = (constants[2] & 1) != 0;
                    }
                    controller.flingVelocity = constants[2];
                } else if (controller.holding) {
                    controller.holdTimer += constants[1];
                    if (controller.holdTimer > constants[4]) {
                        if (controller.lastTouch == Engine.pointerX2 && !controller.fixedSelection) {
                            controller.lastTouch = constants[5];
                            // Example: targetScrollX 40, pointerX2 70, viewX 10, cellSize 20
                            // select (40+70-10)/20 = 5.
                            controller.selectedIndex = (controller.targetScrollX + Engine.pointerX2 - viewX) / controller.cellSize;
                        }
                    }
                    int dy = Engine.pointerX2 - controller.touchHistory[constants[2]];
                    if (dy != 0 && controller.selectedIndex != constants[3]) {
                        controller.selectedIndex = constants[3];
                    }
                    for (int j = controller.touchHistory.length - constants[1]; j > 0; j--) {
                        controller.touchHistory[j] = controller.touchHistory[j - constants[1]];
                    }
                    controller.touchHistory[constants[2]] = Engine.pointerX2;
                    controller.targetScrollX -= dy;
                    if (controller.targetScrollX < 0) {
                        controller.targetScrollX = constants[2];
                    }
                    if (controller.targetScrollX > controller.maxScrollX) {
                        controller.targetScrollX = controller.maxScrollX;
                    }
                    if (controller.scrollX < 0 || controller.scrollX > controller.maxScrollX) {
                        dy /= constants[6];
                    }
                    controller.scrollX -= dy;
                }
            }
            result = constants[2];
            if (Engine.pointerReleased && controller.holding) {
                int dy = Engine.pointerX2 - controller.touchHistory[constants[2]];
                Engine.pointerReleased = constants[2] != 0;
                if (MathUtil.absValue(dy) < constants[7] && MathUtil.absValue(Engine.pointerX2 - controller.lastTouch) < constants[7] && !controller.fixedSelection) {
                    controller.flingVelocity = constants[2];
                    controller.targetScrollX = controller.scrollX;
                    controller.lastTouch = constants[5];
                    controller.selectedIndex = (controller.targetScrollX + Engine.pointerX2 - viewX) / controller.cellSize;
                    controller.holdTimer = constants[2];
                    result = constants[1];
                } else if (controller.selectedIndex != constants[3] && controller.holdTimer > constants[4]) {
                    controller.holdTimer = constants[2];
                    result = constants[1];
                } else if (controller.selectedIndex == constants[3] && !controller.fixedSelection) {
                    if (controller.scrollX < 0) {
                        controller.targetScrollX = constants[2];
                    } else if (controller.scrollX > controller.maxScrollX) {
                        controller.targetScrollX = controller.maxScrollX;
                    } else {
                        // The three differences telescope to pointerX2 minus
                        // touchHistory[constants[6]].
                        int vel = Engine.pointerX2 - controller.touchHistory[constants[2]];
                        vel += controller.touchHistory[constants[2]] - controller.touchHistory[constants[1]];
                        vel += controller.touchHistory[constants[1]] - controller.touchHistory[constants[6]];
                        if (vel > constants[8]) {
                            vel = constants[8];
                        } else if (vel < constants[9]) {
                            vel = constants[9];
                        } else {
                            vel = constants[2];
                        }
                        controller.flingVelocity = -vel * constants[10];
                    }
                }
                controller.holding = constants[2] != 0;
                controller.holdTimer = constants[2];
                Engine.pointerReleased = constants[2] != 0;
            }
            ScrollState state = new ScrollState();
            // The scrollY field carries the selected item index, not a scroll offset, on both
            // axes.
            state.scrollY = controller.selectedIndex;
            state.snapped = (result & 1) != 0;
            state.touching = controller.holding;
            return state;
    }
}
