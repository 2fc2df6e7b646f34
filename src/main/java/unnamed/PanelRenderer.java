/*
 * Draws framed panels, text boxes, tiled header bars, soft-key labels and a bottom separator onto
 * a ScaledGraphics, taking colors, offsets and drawing arguments from one int table. A static
 * initializer turns an embedded byte array into a checksum-checked string. It then packs that
 * string four characters at a time into styleValues and copies six entries into the public color
 * and size fields. Every drawing method reads styleValues and the Engine, World, BitmapFont and
 * LookupTables statics directly. drawPanelFrame draws the same outlines and touch-mode corner
 * images as drawButtonFrame, which fills the background first, and drawTextBlock builds on
 * drawButtonFrame.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PanelRenderer {
    /**
     * titleHeight sets the height of the bar drawn by drawSeparator; this and the other public
     * fields get their values from table entries in the static initializer below.
     */
    public static int titleHeight;
    public static int borderWidth;
    public static int markerSize;
    public static int gapSize;
    /**
     * shadowColor and highlightColor are the fill colors of fillShadow and fillHighlight;
     * highlightColor is also the background that drawButtonFrame fills.
     */
    public static int shadowColor;
    public static int highlightColor;
    /**
     * Decoded string that initIntTable reads; every four of its characters become one int entry.
     */
    private static String styleData;
    private static int guard;
    /**
     * Table of ints that supplies the colors, offsets and drawRegion arguments used throughout
     * this class; each use picks a fixed index.
     */
    private static int[] styleValues;

    static {
        // initEncodedData must run before initIntTable, which parses the string it stores, and
        // both must finish before the field copies below read styleValues.
        initEncodedData();
        initIntTable();
        // Entries 22 to 27 are copied into public fields, which makes these values readable
        // outside this class without touching the private table.
        highlightColor = styleValues[22];
        shadowColor = styleValues[23];
        borderWidth = styleValues[24];
        gapSize = styleValues[25];
        markerSize = styleValues[26];
        titleHeight = styleValues[27];
    }

    /**
     * Sets the color before filling, so the graphics color is left at highlightColor after the
     * call.
     */
    public static void fillHighlight(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(highlightColor);
        g.fillRect(x, y, width, height);
    }

    /**
     * Same as fillHighlight but with shadowColor; each call sets its own color, so the two can be
     * mixed in any order.
     */
    public static void fillShadow(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(shadowColor);
        g.fillRect(x, y, width, height);
    }

    /**
     * Draws a filled button frame with one text line per array element, optionally with an image;
     * it is an instance method although it reads no instance state, so callers need a
     * PanelRenderer object.
     */
    public final void drawTextBlock(ScaledGraphics g, int x, int y, int width, int height, String[] lines, Image image) {
        int line;
        // Without an image the frame covers exactly the given rectangle; with one, its top moves
        // up by the image height and it grows by the same amount, e.g. y 100, height 40 and a
        // 20-pixel image give a frame starting at 80 and 60 tall.
        if (image == null) {
            drawButtonFrame(x, y, width, height, g);
            // height is reused as the baseline of the current text line
            height = y + styleValues[18] - BitmapFont.fontO.getLineHeight();

            // Drawing starts at the line index held in entry 4 and runs to the end of the array;
            // each pass moves the baseline down one font line height, so with a 12-pixel line
            // height the next two lines sit 12 and 24 pixels below the first.
            for (line = styleValues[4]; line < lines.length; line++) {
                // Each line is placed at x plus width divided by entry 5, and entry 5 is also the
                // last drawText argument, so all lines share that horizontal placement.
                BitmapFont.fontO.drawText(g, lines[line], x + width / styleValues[5], height, styleValues[5]);
                height += BitmapFont.fontO.getLineHeight();
            }
        } else {
            drawButtonFrame(x, y - image.getHeight(), width, height + image.getHeight(), g);
            // The image is positioned from the original y and height rather than the enlarged
            // frame: width and height are each divided by entry 5, entry 3 is subtracted
            // vertically, and entry 19 is the last drawImage argument.
            g.drawImage(image, x + width / styleValues[5], y + height / styleValues[5] - styleValues[3], styleValues[19]);
            // height is reused as the baseline of the current text line
            height = y + styleValues[18] - BitmapFont.fontO.getLineHeight();

            for (line = styleValues[4]; line < lines.length; line++) {
                // Same baseline sequence as the branch without an image, shifted up by the image
                // height to match the upward growth of the frame.
                BitmapFont.fontO.drawText(g, lines[line], x + width / styleValues[5], height - image.getHeight(), styleValues[5]);
                height += BitmapFont.fontO.getLineHeight();
            }
        }

    }

    /**
     * Fills with highlightColor and then draws the outlines and corner images that drawPanelFrame
     * repeats line for line, so a change to either block needs the same change in the other; the
     * fill must come first or it would cover the outlines.
     */
    public static void drawButtonFrame(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(highlightColor);
        g.fillRect(x, y, width, height);
        // Three rectangles in the colors of entries 4, 20 and 21 are drawn at offsets from entries
        // 5, 1 and 0; the last one starts at x, y with width and height reduced by entry 1.
        g.setColor(styleValues[4]);
        g.drawRect(
                x - styleValues[5],
                y - styleValues[5],
                width + styleValues[0],
                height + styleValues[0]
        );
        g.setColor(styleValues[20]);
        g.drawRect(
                x - styleValues[1],
                y - styleValues[1],
                width + styleValues[1],
                height + styleValues[1]
        );
        g.setColor(styleValues[21]);
        g.drawRect(x, y, width - styleValues[1], height - styleValues[1]);
        // Corner and top images are added only in touch mode; they come from Engine.titleImages,
        // so those images and Engine.titleX and titleY must be set before a frame is drawn with
        // touch enabled.
        if (Engine.touchEnabled) {
            // The top-left corner image is drawn whole; the other three corners reuse a titleX by
            // titleY region of the same image at the right and bottom edges, each with its own
            // argument from entries 5, 1 and 0 and its own LookupTables value.
            g.drawImage(Engine.titleImages[styleValues[4]],
                    x - styleValues[3],
                    y - styleValues[0],
                    styleValues[18]);
            g.drawRegion(Engine.titleImages[styleValues[4]],
                    styleValues[4],
                    styleValues[4],
                    Engine.titleX,
                    Engine.titleY,
                    styleValues[5],
                    x + width + styleValues[3],
                    y - styleValues[0],
                    LookupTables.limitA);
            g.drawRegion(Engine.titleImages[styleValues[4]],
                    styleValues[4],
                    styleValues[4],
                    Engine.titleX,
                    Engine.titleY,
                    styleValues[1],
                    x - styleValues[3],
                    y + height + styleValues[0],
                    LookupTables.limitDt);
            g.drawRegion(Engine.titleImages[styleValues[4]],
                    styleValues[4],
                    styleValues[4],
                    Engine.titleX,
                    Engine.titleY,
                    styleValues[0],
                    x + width + styleValues[3],
                    y + height + styleValues[0],
                    LookupTables.limitDu);
            // A second title image is drawn last, over the top edge, at x plus width divided by
            // entry 5.
            g.drawImage(Engine.titleImages[styleValues[1]],
                    x + width / styleValues[5],
                    y - styleValues[3],
                    LookupTables.rowCount);
        }
    }

    /**
     * Outline-only form of drawButtonFrame: there is no background fill, so whatever was drawn
     * underneath stays visible inside the frame.
     */
    public static void drawPanelFrame(int x, int y, int width, int height, ScaledGraphics g) {
        g.setColor(styleValues[4]);
        g.drawRect(
                x - styleValues[5],
                y - styleValues[5],
                width + styleValues[0],
                height + styleValues[0]
        );
        g.setColor(styleValues[20]);
        g.drawRect(
                x - styleValues[1],
                y - styleValues[1],
                width + styleValues[1],
                height + styleValues[1]
        );
        g.setColor(styleValues[21]);
        g.drawRect(x, y, width - styleValues[1], height - styleValues[1]);
        if (Engine.touchEnabled) {
            g.drawImage(Engine.titleImages[styleValues[4]],
                    x - styleValues[3],
                    y - styleValues[0],
                    styleValues[18]);
            g.drawRegion(Engine.titleImages[styleValues[4]],
                    styleValues[4],
                    styleValues[4],
                    Engine.titleX,
                    Engine.titleY,
                    styleValues[5],
                    x + width + styleValues[3],
                    y - styleValues[0],
                    LookupTables.limitA);
            g.drawRegion(Engine.titleImages[styleValues[4]],
                    styleValues[4],
                    styleValues[4],
                    Engine.titleX,
                    Engine.titleY,
                    styleValues[1],
                    x - styleValues[3],
                    y + height + styleValues[0],
                    LookupTables.limitDt);
            g.drawRegion(
                    Engine.titleImages[styleValues[4]],
                    styleValues[4],
                    styleValues[4],
                    Engine.titleX,
                    Engine.titleY,
                    styleValues[0],
                    x + width + styleValues[3],
                    y + height + styleValues[0],
                    LookupTables.limitDu
            );
            g.drawImage(
                    Engine.titleImages[styleValues[1]],
                    x + width / styleValues[5],
                    y - styleValues[3],
                    LookupTables.rowCount
            );
        }

    }

    /**
     * Draws a one-row header bar from World.buttonSheet and then its label at textX, textY, which
     * do not depend on the bar position, so callers place the text themselves.
     */
    public static void drawPlainHeader(ScaledGraphics g, boolean selected, int x, int y, int width, int textX, int textY, String text) {
        g.setColor(styleValues[4]);
        // selected picks the source offsets passed as the third drawRegion argument: entries 11,
        // 14 and 15 for left cap, right cap and fill piece, against entries 4, 17 and 13
        // otherwise; every piece is entry 12 wide and entry 13 tall.
        if (selected) {
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[11],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x,
                    y,
                    styleValues[4]
            );
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[14],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[12],
                    y,
                    styleValues[4]
            );
            // A fill piece placed at x + width minus entry 16 covers the gap that the truncating
            // tile count below can leave before the right cap.
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[15],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[16],
                    y,
                    styleValues[4]
            );

            // The middle is tiled left to right starting one piece width in, with a count of
            // (width - entry 16) / entry 12 rounded down; for example, a piece width of 8, an
            // entry 16 of 16 and a width of 100 would give 84 / 8 = 10 tiles.
            for (int tile = styleValues[4]; tile < (width - styleValues[16]) / styleValues[12]; tile++) {
                g.drawRegion(
                        World.buttonSheet,
                        styleValues[4],
                        styleValues[15],
                        styleValues[12],
                        styleValues[13],
                        styleValues[4],
                        x + styleValues[12] + tile * styleValues[12],
                        y,
                        styleValues[4]
                );
            }
        } else {
            // Unselected pieces come from other source offsets but are laid out at the same
            // positions, so both states rely on the same piece width and height.
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[4],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x,
                    y,
                    styleValues[4]
            );
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[17],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[12],
                    y,
                    styleValues[4]
            );
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[13],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[16],
                    y,
                    styleValues[4]
            );

            for (int tile = styleValues[4]; tile < (width - styleValues[16]) / styleValues[12]; tile++) {
                g.drawRegion(
                        World.buttonSheet,
                        styleValues[4],
                        styleValues[13],
                        styleValues[12],
                        styleValues[13],
                        styleValues[4],
                        x + styleValues[12] + tile * styleValues[12],
                        y,
                        styleValues[4]
                );
            }
        }

        // The label is drawn after all pieces so it sits on top, with entry 4 as the last drawText
        // argument.
        BitmapFont.fontO.drawText(g, text, textX, textY, styleValues[4]);
    }

    /**
     * Same bar as drawPlainHeader, but the label is clipped to an area inset from the bar, which
     * is why this variant also takes a height.
     */
    public static void drawTitledHeader(
            ScaledGraphics g,
            boolean selected,
            int x,
            int y,
            int width,
            int height,
            int textX,
            int textY,
            String text
    ) {
        g.setColor(styleValues[4]);
        if (selected) {
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[11],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x,
                    y,
                    styleValues[4]
            );
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[14],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[12],
                    y,
                    styleValues[4]
            );
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[15],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[16],
                    y,
                    styleValues[4]
            );

            for (int tile = styleValues[4]; tile < (width - styleValues[16]) / styleValues[12]; tile++) {
                g.drawRegion(
                        World.buttonSheet,
                        styleValues[4],
                        styleValues[15],
                        styleValues[12],
                        styleValues[13],
                        styleValues[4],
                        x + styleValues[12] + tile * styleValues[12],
                        y,
                        styleValues[4]
                );
            }
        } else {
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[4],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x,
                    y,
                    styleValues[4]
            );
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[17],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[12],
                    y,
                    styleValues[4]
            );
            g.drawRegion(
                    World.buttonSheet,
                    styleValues[4],
                    styleValues[13],
                    styleValues[12],
                    styleValues[13],
                    styleValues[4],
                    x + width - styleValues[16],
                    y,
                    styleValues[4]
            );

            for (int tile = styleValues[4]; tile < (width - styleValues[16]) / styleValues[12]; tile++) {
                g.drawRegion(
                        World.buttonSheet,
                        styleValues[4],
                        styleValues[13],
                        styleValues[12],
                        styleValues[13],
                        styleValues[4],
                        x + styleValues[12] + tile * styleValues[12],
                        y,
                        styleValues[4]
                );
            }
        }

        // The clip is inset by entries 0 and 1 at the left and top and shrunk by entry 3 in each
        // size; it is not restored, so later drawing on g stays limited to it until the caller
        // resets the clip.
        g.setClip(
                x + styleValues[0],
                y + styleValues[1],
                width - styleValues[3],
                height - styleValues[3]
        );
        BitmapFont.fontO.drawText(g, text, textX, textY, styleValues[4]);
    }

    /**
     * Draws the three soft-key labels along the bottom bar at left, center and right, using one of
     * two layouts chosen by Engine.touchEnabled; a null button leaves its slot empty.
     */
    public static void drawItemSlots(ScaledGraphics g, Button left, Button middle, Button right) {
        // Touch mode uses fontD2 with a vertical text offset from entry 0; otherwise fontO with
        // entry 1.
        BitmapFont font = Engine.touchEnabled ? BitmapFont.fontD2 : BitmapFont.fontO;
        int textOffset = Engine.touchEnabled ? styleValues[0] : styleValues[1];
        if (Engine.touchEnabled) {
            // In touch mode a slot is skipped when its label measures zero width, so an empty text
            // hides the key.
            if (left != null && font.measureWidth(left.text) > 0) {
                // A button with positive width and y has its own layout and paints itself;
                // otherwise it gets the fixed bottom-bar icon and a label drawn here.
                if (left.width > 0 && left.y > 0) {
                    left.paint(g);
                } else {
                    // pressedSoftKey picks the icon, with sideIconLeft for the pressed slot and
                    // sideIconRight for the others; left compares with 0, middle with entry 1 and
                    // right with entry 5.
                    if (BaseScreen.pressedSoftKey == 0) {
                        g.drawImage(
                                World.sideIconLeft,
                                styleValues[1],
                                Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[1],
                                styleValues[4]
                        );
                    } else {
                        g.drawImage(
                                World.sideIconRight,
                                styleValues[1],
                                Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[1],
                                styleValues[4]
                        );
                    }

                    // Every label uses the baseline screenHeight - softKeyBarHeight + entry 3 +
                    // textOffset, so changing softKeyBarHeight moves icons and text together.
                    font.drawText(
                            g,
                            left.text,
                            styleValues[8],
                            Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[3] + textOffset,
                            styleValues[5]
                    );
                }
            }

            if (middle != null && font.measureWidth(middle.text) > 0) {
                if (middle.width > 0 && middle.y > 0) {
                    middle.paint(g);
                } else {
                    if (BaseScreen.pressedSoftKey == styleValues[1]) {
                        g.drawImage(
                                World.sideIconLeft,
                                Engine.halfWidth - styleValues[8],
                                Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[1],
                                styleValues[4]
                        );
                    } else {
                        g.drawImage(
                                World.sideIconRight,
                                Engine.halfWidth - styleValues[8],
                                Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[1],
                                styleValues[4]
                        );
                    }

                    font.drawText(
                            g,
                            middle.text,
                            Engine.halfWidth,
                            Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[3] + textOffset,
                            styleValues[5]
                    );
                }
            }

            if (right != null && font.measureWidth(right.text) > 0) {
                if (right.width > 0 && right.y > 0) {
                    right.paint(g);
                } else {
                    if (BaseScreen.pressedSoftKey == styleValues[5]) {
                        g.drawImage(
                                World.sideIconLeft,
                                Engine.screenWidth - styleValues[9],
                                Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[1],
                                styleValues[4]
                        );
                    } else {
                        g.drawImage(
                                World.sideIconRight,
                                Engine.screenWidth - styleValues[9],
                                Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[1],
                                styleValues[4]
                        );
                    }

                    font.drawText(
                            g,
                            right.text,
                            Engine.screenWidth - styleValues[8],
                            Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[3] + textOffset,
                            styleValues[5]
                    );
                }
            }
        } else {
            // Without touch, buttons are drawn without measuring their text or checking their own
            // bounds; left and middle always draw text.
            if (left != null) {
                font.drawText(
                        g,
                        left.text,
                        styleValues[2],
                        Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[3] + textOffset,
                        styleValues[4]
                );
            }

            if (middle != null) {
                font.drawText(
                        g,
                        middle.text,
                        Engine.halfWidth,
                        Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[3] + textOffset,
                        styleValues[5]
                );
            }

            if (right != null) {
                // A right button with an icon shows the icon near the bottom-right corner in place
                // of its text.
                if (right.icon != null) {
                    g.drawImage(
                            right.icon,
                            Engine.screenWidth - styleValues[2],
                            Engine.screenHeight - styleValues[6],
                            styleValues[7]
                    );
                } else {
                    font.drawText(
                            g,
                            right.text,
                            Engine.screenWidth - styleValues[2],
                            Engine.screenHeight - BaseScreen.softKeyBarHeight + styleValues[3] + textOffset,
                            styleValues[1]
                    );
                }
            }
        }

    }

    /**
     * Draws only in non-touch mode: a block titleHeight plus entry 1 tall in the entry 4 color,
     * then a line entry 1 thick in the entry 10 color, placed entry 1 below the block's top edge.
     */
    public static void drawSeparator(ScaledGraphics g) {
        if (!Engine.touchEnabled) {
            g.setColor(styleValues[4]);
            g.fillRect(styleValues[4], Engine.screenHeight - titleHeight, Engine.screenWidth, titleHeight + styleValues[1]);
            g.setColor(styleValues[10]);
            g.fillRect(styleValues[4], Engine.screenHeight - (titleHeight - styleValues[1]), Engine.screenWidth, styleValues[1]);
        }

    }

    /**
     * Fills a fixed byte array and decodes it into styleData; the last two bytes are the checksum
     * that decodeTextBytes verifies, so the content and those two bytes must change together.
     */
    private static void initEncodedData() {
        byte[] encoded = new byte[126];
        encoded[125] = 121;
        encoded[124] = -121;
        encoded[123] = -106;
        encoded[122] = 8;
        encoded[121] = -67;
        encoded[120] = 68;
        encoded[119] = 54;
        encoded[118] = -105;
        encoded[117] = 55;
        encoded[116] = 79;
        encoded[115] = -81;
        encoded[114] = -73;
        encoded[113] = -41;
        encoded[112] = 58;
        encoded[111] = 44;
        encoded[110] = -104;
        encoded[109] = 121;
        encoded[108] = 18;
        encoded[107] = 62;
        encoded[106] = 44;
        encoded[105] = -95;
        encoded[104] = 20;
        encoded[103] = 49;
        encoded[102] = -42;
        encoded[101] = -62;
        encoded[100] = -66;
        encoded[99] = -44;
        encoded[98] = 64;
        encoded[97] = -31;
        encoded[96] = -122;
        encoded[95] = -55;
        encoded[94] = 41;
        encoded[93] = 19;
        encoded[92] = -69;
        encoded[91] = 14;
        encoded[90] = -36;
        encoded[89] = -112;
        encoded[88] = -112;
        encoded[87] = -94;
        encoded[86] = -52;
        encoded[85] = 67;
        encoded[84] = -84;
        encoded[83] = -123;
        encoded[82] = 16;
        encoded[81] = -73;
        encoded[80] = -102;
        encoded[79] = 101;
        encoded[78] = -48;
        encoded[77] = 24;
        encoded[76] = -78;
        encoded[75] = 112;
        encoded[74] = 120;
        encoded[73] = 45;
        encoded[72] = -12;
        encoded[71] = 27;
        encoded[70] = 40;
        encoded[69] = 80;
        encoded[68] = -100;
        encoded[66] = -32;
        encoded[65] = 103;
        encoded[64] = -54;
        encoded[63] = -28;
        encoded[62] = -62;
        encoded[61] = 40;
        encoded[60] = 98;
        encoded[59] = -82;
        encoded[58] = -77;
        encoded[57] = 125;
        encoded[56] = -124;
        encoded[55] = -127;
        encoded[54] = 37;
        encoded[53] = -96;
        encoded[52] = 76;
        encoded[51] = 68;
        encoded[50] = -31;
        encoded[49] = 23;
        encoded[48] = -6;
        encoded[47] = -71;
        encoded[46] = -8;
        encoded[45] = 38;
        encoded[44] = -54;
        encoded[43] = -68;
        encoded[42] = -112;
        encoded[41] = 3;
        encoded[40] = 84;
        encoded[39] = -66;
        encoded[38] = -56;
        encoded[37] = -16;
        encoded[36] = 60;
        encoded[35] = 51;
        encoded[34] = -128;
        encoded[33] = -57;
        encoded[32] = 42;
        encoded[31] = -121;
        encoded[30] = 32;
        encoded[29] = -120;
        encoded[28] = 2;
        encoded[27] = -61;
        encoded[26] = -24;
        encoded[25] = -99;
        encoded[24] = 100;
        encoded[23] = 35;
        encoded[22] = -72;
        encoded[21] = -64;
        encoded[20] = -20;
        encoded[19] = -28;
        encoded[18] = 80;
        encoded[17] = -9;
        encoded[16] = 90;
        encoded[15] = -43;
        encoded[14] = 16;
        encoded[13] = 88;
        encoded[12] = -14;
        encoded[11] = 1;
        encoded[10] = -72;
        encoded[9] = -19;
        encoded[8] = 52;
        encoded[7] = 16;
        encoded[6] = 104;
        encoded[5] = 16;
        encoded[4] = -36;
        encoded[3] = -77;
        encoded[2] = 32;
        encoded[1] = -89;
        encoded[0] = -118;
        styleData = decodeTextBytes(encoded);
    }

    /**
     * Turns every byte but the last two into one output byte, verifies a 16-bit checksum and
     * returns the text as UTF-8; a checksum mismatch or a failed conversion returns an empty
     * string instead of throwing.
     */
    private static String decodeTextBytes(byte[] encoded) {
        // The input must hold at least two bytes, since the last two are the stored checksum and
        // are left out of the output.
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        for (int index = 0; index < length; index++) {
            // Each output byte depends on its position: the input is XORed with the low 8 bits of
            // index * 109, reduced by one key byte and XORed with another, all masked to 0..255.
            decoded[index] = (byte) (((encoded[index] & 255 ^ index * 109 & 255) - (key[index * 13 + 0 & 15] & 255) & 255
                    ^ key[index * 1 + 0 & 15] & 255) & 255);
        }

        int checksum = 0;

        for (int index = 0; index < length; index++) {
            // Rolling hash kept to 16 bits; for decoded bytes 65 and 66 it goes 0, then 65, then
            // 65 * 31 + 66 = 2081.
            checksum = (checksum * 31 + (decoded[index] & 255)) & '\uffff';
        }

        // the last two bytes hold the checksum of the decoded text
        int expected = (encoded[length] & 255) << 8 | encoded[length + 1] & 255;
        if (checksum != expected) {
            return "";
        } else {
            try {
                // Naming UTF-8 keeps the result independent of the device's default encoding;
                // multi-byte sequences yield fewer characters than bytes.
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Packs the decoded string into ints, four characters per entry with the first one highest;
     * trailing characters beyond a multiple of four are ignored.
     */
    private static void initIntTable() {
        String data = styleData;
        int count = data.length() / 4;
        styleValues = new int[count];

        for (int index = 0; index < count; index++) {
            // Each character is shifted as a whole; for example, character codes 0, 0, 1, 2 give 1
            // << 8 | 2 = 258.
            styleValues[index] = data.charAt(index * 4) << 24
                    | data.charAt(index * 4 + 1) << 16
                    | data.charAt(index * 4 + 2) << 8
                    | data.charAt(index * 4 + 3);
        }
    }
}
