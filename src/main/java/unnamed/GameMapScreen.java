/*
 * Shows one of two screens on a single shared object: a background image with labelled points
 * whose positions come from spriteXs and spriteYs, or, when mapMode is set, the current tile map
 * image with scaled-down squares for sprites, markers, tiles, region centres and the current unit.
 * The static initializer must run in a fixed order: decodeStrings fills the text fields,
 * loadIntTable packs encodedData into intTable, and only then can the point arrays be filled,
 * since every index and value is read from intTable. Each frame, processKeys eases the view
 * towards a target, moves the cursor with keys or the pointer, and calls updateSelection, which
 * sends a packet when the same point is chosen twice in a row. activate loads the tile map and
 * images and releases font images, onLeave reverses that, and paint draws whichever branch mapMode
 * picks.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameMapScreen extends BaseScreen implements ItemListener {

    /**
     * Loaded in activate only while null; onLeave sets it back to null, so the next activate
     * reloads all three images and re-reads the image size.
     */
    private static Image backgroundImage;

    /**
     * Drawn at the cursor in both modes, shifted left by intTable[5]; onLeave does not clear it.
     */
    private static Image markerImage;

    /**
     * Drawn over the hovered point, over points named by the current unit's hit boxes, over each
     * tile in map mode, and in the top-left corner whenever paint marks a selection as made.
     */
    private static Image selectionImage;

    /**
     * Cursor x in the same coordinates as the points (before paint subtracts posX); processKeys
     * keeps it between scrollOffsetX - intTable[13] and maxScrollX.
     */
    private static int cursorX;

    /**
     * Cursor y, kept between scrollOffsetY - intTable[13] and maxScrollY in the same way as
     * cursorX.
     */
    private static int cursorY;

    /**
     * Index into spriteXs of the point found under the cursor by the last updateSelection call, or
     * intTable[4] when none was found or a confirmation packet was just sent.
     */
    private static int selectedIndex;

    /**
     * Carries the part of the easing step that did not make a whole pixel, so it adds to the next
     * frame's step; masked with intTable[31] after each use.
     */
    private static int subPixelX;

    /**
     * Same carry for the vertical easing step as subPixelX.
     */
    private static int subPixelY;

    /**
     * Current horizontal scroll of the view; paint translates by its negative, and it stays within
     * 0 to maxPosX after every update.
     */
    private static int posX;

    /**
     * Current vertical scroll of the view, clamped to 0 to maxPosY like posX.
     */
    private static int posY;

    /**
     * Upper limits for posX/posY and for drag targets; updateLayout never leaves them negative, so
     * content smaller than the screen does not scroll.
     */
    private static int maxPosX;
    private static int maxPosY;

    /**
     * Horizontal scroll the view eases towards; set so the cursor lands at the screen centre, and
     * moved directly while dragging.
     */
    private static int targetX;

    /**
     * Vertical counterpart of targetX.
     */
    private static int targetY;

    /**
     * Value of selectedIndex before the latest updateSelection; a match between the two is what
     * triggers the confirmation packet.
     */
    private static int prevSelectedIndex;

    /**
     * Upper limits for the cursor, recomputed by updateLayout; unlike most state these are
     * per-instance fields.
     */
    private int maxScrollX;
    private int maxScrollY;

    /**
     * Point under the cursor, recomputed by findHoveredIndex every frame; paint draws the hovered
     * label only when it is not negative.
     */
    private static int hoveredIndex;

    /**
     * Width of backgroundImage, compared with the screen width in activate and paint to decide
     * whether to centre the image.
     */
    private static int imageWidth;

    /**
     * Height of backgroundImage, used like imageWidth for the vertical axis.
     */
    private static int imageHeight;

    /**
     * Shift added to every point x when testing and drawing; starts at intTable[0] and changes
     * only in activate when the screen is wider than the image.
     */
    private static int scrollOffsetX;

    /**
     * Shift added to every point y, changed only when the screen is taller than the image.
     */
    private static int scrollOffsetY;

    /**
     * Parallel coordinate arrays of the same length; one index names a point in both, in
     * TileMap.labels, in TileMap.mapId and in a hit box's height field.
     */
    private static int[] spriteXs;
    private static int[] spriteYs;

    /**
     * Label of the left soft key, rebuilt by the constructor, activate and updateLayout.
     */
    private static String menuLabelText;

    /**
     * Decoded text that loadIntTable splits into four-character groups; it must be set before
     * loadIntTable runs.
     */
    private static String encodedData;

    /**
     * Left edge at which the tile map image is drawn, centring it when narrower than the screen
     * and 0 otherwise.
     */
    private int originX;

    /**
     * Pointer x at the previous drag frame, so each frame moves the view by the new movement only.
     */
    private int lastTouchX;

    /**
     * Top edge of the tile map image, centred in the screen height minus intTable[6] and clamped
     * at 0.
     */
    private int originY;

    /**
     * Pointer y at the previous drag frame.
     */
    private int lastTouchY;

    /**
     * Distance left to targetX, shifted left by intTable[17], added to subPixelX each easing step.
     */
    private static int velocityX;

    /**
     * Vertical counterpart of velocityX.
     */
    private static int velocityY;

    /**
     * Holds every numeric constant this screen uses; all indexes and values below are read from
     * it, so it must be filled before any of them.
     */
    private static int[] intTable;

    /**
     * Counts up by intTable[17] each processKeys call and wraps to intTable[0] once past
     * intTable[29].
     */
    private static int frameTick;

    /**
     * Set when a tap lands above the soft-key bar and cleared on pointer release; drags move the
     * view only while it is set.
     */
    private boolean recentered;

    /**
     * Picks the tile map view over the point view; toggled by action 1001, then updateLayout
     * recomputes limits and the cursor.
     */
    private boolean mapMode;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GameMapScreen instance;

    /**
     * Decoded in decodeStrings and passed to Engine.loadImage in activate.
     */
    private static String backgroundImagePath;

    /**
     * Decoded path of selectionImage, loaded together with the background image.
     */
    private static String selectionImagePath;

    /**
     * Text placed before the selected index in the label paint draws at the top.
     */
    private static String labelPrefix;

    /**
     * Decoded path of markerImage.
     */
    private static String markerImagePath;

    static {
        // decodeStrings must come first because loadIntTable reads encodedData, and every
        // statement after these two indexes intTable.
        decodeStrings();
        loadIntTable();
        backgroundImage = null;
        // Both offsets start at the table's entry 0; activate may later centre them on the
        // background image.
        scrollOffsetX = intTable[0];
        scrollOffsetY = intTable[0];
        // The table entries hold both the array slots and the coordinates.
        int[] xs = new int[intTable[38]];
        // Each assignment reads its slot and its x value from intTable, so both the shape and the
        // content of the points live in the table.
        xs[intTable[0]] = intTable[17];
        xs[intTable[17]] = intTable[39];
        xs[intTable[5]] = intTable[40];
        xs[intTable[18]] = intTable[41];
        xs[intTable[30]] = intTable[42];
        xs[intTable[21]] = intTable[43];
        xs[intTable[32]] = intTable[44];
        xs[intTable[45]] = intTable[46];
        xs[intTable[19]] = intTable[39];
        xs[intTable[47]] = intTable[48];
        xs[intTable[13]] = intTable[49];
        xs[intTable[50]] = intTable[51];
        xs[intTable[9]] = intTable[52];
        xs[intTable[53]] = intTable[54];
        xs[intTable[37]] = intTable[55];
        xs[intTable[31]] = intTable[56];
        xs[intTable[57]] = intTable[58];
        xs[intTable[24]] = intTable[59];
        xs[intTable[28]] = intTable[60];
        xs[intTable[61]] = intTable[62];
        xs[intTable[6]] = intTable[63];
        xs[intTable[64]] = intTable[65];
        xs[intTable[66]] = intTable[67];
        xs[intTable[68]] = intTable[69];
        xs[intTable[70]] = intTable[71];
        xs[intTable[72]] = intTable[73];
        xs[intTable[8]] = intTable[74];
        xs[intTable[75]] = intTable[76];
        xs[intTable[77]] = intTable[46];
        xs[intTable[78]] = intTable[79];
        xs[intTable[27]] = intTable[80];
        xs[intTable[69]] = intTable[81];
        xs[intTable[82]] = intTable[83];
        xs[intTable[84]] = intTable[85];
        xs[intTable[86]] = intTable[60];
        xs[intTable[35]] = intTable[12];
        xs[intTable[87]] = intTable[88];
        xs[intTable[89]] = intTable[90];
        xs[intTable[91]] = intTable[92];
        xs[intTable[93]] = intTable[94];
        xs[intTable[7]] = intTable[95];
        xs[intTable[96]] = intTable[97];
        xs[intTable[98]] = intTable[99];
        xs[intTable[100]] = intTable[101];
        xs[intTable[102]] = intTable[103];
        xs[intTable[104]] = intTable[105];
        xs[intTable[106]] = intTable[86];
        xs[intTable[107]] = intTable[108];
        xs[intTable[109]] = intTable[7];
        xs[intTable[110]] = intTable[111];
        xs[intTable[112]] = intTable[67];
        xs[intTable[113]] = intTable[114];
        xs[intTable[108]] = intTable[115];
        xs[intTable[116]] = intTable[117];
        xs[intTable[118]] = intTable[119];
        xs[intTable[73]] = intTable[120];
        xs[intTable[121]] = intTable[17];
        xs[intTable[122]] = intTable[123];
        xs[intTable[124]] = intTable[125];
        xs[intTable[67]] = intTable[126];
        xs[intTable[127]] = intTable[128];
        xs[intTable[129]] = intTable[130];
        xs[intTable[94]] = intTable[131];
        xs[intTable[132]] = intTable[68];
        xs[intTable[133]] = intTable[63];
        xs[intTable[134]] = intTable[135];
        xs[intTable[136]] = intTable[137];
        xs[intTable[138]] = intTable[139];
        xs[intTable[140]] = intTable[54];
        xs[intTable[141]] = intTable[6];
        xs[intTable[142]] = intTable[106];
        xs[intTable[131]] = intTable[142];
        xs[intTable[143]] = intTable[111];
        xs[intTable[144]] = intTable[5];
        // From here every listed slot gets intTable[17] as x, and the y block gives the same slots
        // intTable[17] as y; paint treats a point whose x and y both equal intTable[17] as having
        // no position and then skips the spinner and the current map label.
        xs[intTable[145]] = intTable[17];
        xs[intTable[146]] = intTable[17];
        xs[intTable[147]] = intTable[17];
        xs[intTable[148]] = intTable[17];
        xs[intTable[111]] = intTable[17];
        xs[intTable[149]] = intTable[17];
        xs[intTable[150]] = intTable[17];
        xs[intTable[74]] = intTable[17];
        xs[intTable[114]] = intTable[17];
        xs[intTable[151]] = intTable[17];
        xs[intTable[152]] = intTable[17];
        xs[intTable[153]] = intTable[17];
        xs[intTable[154]] = intTable[17];
        xs[intTable[155]] = intTable[17];
        xs[intTable[36]] = intTable[17];
        xs[intTable[156]] = intTable[17];
        xs[intTable[65]] = intTable[17];
        xs[intTable[157]] = intTable[17];
        xs[intTable[95]] = intTable[17];
        xs[intTable[158]] = intTable[17];
        xs[intTable[159]] = intTable[17];
        xs[intTable[160]] = intTable[17];
        xs[intTable[161]] = intTable[17];
        xs[intTable[162]] = intTable[17];
        xs[intTable[163]] = intTable[17];
        xs[intTable[99]] = intTable[17];
        xs[intTable[25]] = intTable[17];
        xs[intTable[164]] = intTable[17];
        xs[intTable[165]] = intTable[17];
        xs[intTable[166]] = intTable[17];
        xs[intTable[167]] = intTable[17];
        xs[intTable[168]] = intTable[17];
        xs[intTable[169]] = intTable[17];
        xs[intTable[170]] = intTable[17];
        xs[intTable[171]] = intTable[17];
        xs[intTable[172]] = intTable[17];
        xs[intTable[173]] = intTable[17];
        xs[intTable[76]] = intTable[17];
        xs[intTable[174]] = intTable[17];
        xs[intTable[175]] = intTable[17];
        xs[intTable[115]] = intTable[17];
        xs[intTable[176]] = intTable[17];
        xs[intTable[63]] = intTable[17];
        xs[intTable[97]] = intTable[17];
        xs[intTable[177]] = intTable[17];
        xs[intTable[178]] = intTable[17];
        xs[intTable[179]] = intTable[17];
        xs[intTable[180]] = intTable[17];
        xs[intTable[181]] = intTable[17];
        xs[intTable[182]] = intTable[17];
        xs[intTable[183]] = intTable[17];
        xs[intTable[44]] = intTable[17];
        xs[intTable[135]] = intTable[17];
        xs[intTable[184]] = intTable[17];
        xs[intTable[185]] = intTable[17];
        xs[intTable[186]] = intTable[17];
        xs[intTable[187]] = intTable[17];
        xs[intTable[188]] = intTable[17];
        xs[intTable[189]] = intTable[17];
        xs[intTable[190]] = intTable[17];
        xs[intTable[101]] = intTable[17];
        xs[intTable[191]] = intTable[17];
        xs[intTable[192]] = intTable[17];
        xs[intTable[193]] = intTable[17];
        xs[intTable[194]] = intTable[17];
        xs[intTable[195]] = intTable[17];
        xs[intTable[40]] = intTable[17];
        xs[intTable[196]] = intTable[17];
        xs[intTable[120]] = intTable[17];
        xs[intTable[197]] = intTable[17];
        xs[intTable[198]] = intTable[17];
        xs[intTable[199]] = intTable[17];
        xs[intTable[200]] = intTable[17];
        xs[intTable[128]] = intTable[17];
        xs[intTable[46]] = intTable[17];
        xs[intTable[201]] = intTable[17];
        xs[intTable[202]] = intTable[17];
        xs[intTable[203]] = intTable[17];
        xs[intTable[204]] = intTable[17];
        xs[intTable[205]] = intTable[17];
        xs[intTable[103]] = intTable[17];
        xs[intTable[206]] = intTable[17];
        xs[intTable[39]] = intTable[17];
        xs[intTable[207]] = intTable[17];
        xs[intTable[119]] = intTable[17];
        xs[intTable[208]] = intTable[17];
        xs[intTable[34]] = intTable[17];
        xs[intTable[209]] = intTable[17];
        xs[intTable[210]] = intTable[17];
        xs[intTable[211]] = intTable[17];
        xs[intTable[212]] = intTable[17];
        xs[intTable[213]] = intTable[17];
        xs[intTable[214]] = intTable[17];
        xs[intTable[215]] = intTable[17];
        xs[intTable[216]] = intTable[17];
        xs[intTable[217]] = intTable[17];
        xs[intTable[218]] = intTable[17];
        xs[intTable[219]] = intTable[17];
        xs[intTable[220]] = intTable[17];
        xs[intTable[48]] = intTable[17];
        xs[intTable[41]] = intTable[17];
        xs[intTable[105]] = intTable[17];
        xs[intTable[221]] = intTable[17];
        xs[intTable[222]] = intTable[17];
        xs[intTable[223]] = intTable[17];
        xs[intTable[117]] = intTable[17];
        xs[intTable[224]] = intTable[17];
        xs[intTable[225]] = intTable[17];
        xs[intTable[226]] = intTable[17];
        xs[intTable[227]] = intTable[17];
        xs[intTable[228]] = intTable[17];
        xs[intTable[229]] = intTable[17];
        xs[intTable[230]] = intTable[17];
        xs[intTable[79]] = intTable[17];
        xs[intTable[231]] = intTable[17];
        xs[intTable[232]] = intTable[17];
        xs[intTable[233]] = intTable[17];
        xs[intTable[234]] = intTable[17];
        xs[intTable[235]] = intTable[17];
        // Published only after every slot is written, so readers never see a partly filled array.
        spriteXs = xs;
        // Built with the same length, intTable[38], so any valid index into spriteXs is also valid
        // here.
        int[] ys = new int[intTable[38]];
        ys[intTable[0]] = intTable[17];
        ys[intTable[17]] = intTable[140];
        ys[intTable[5]] = intTable[146];
        ys[intTable[18]] = intTable[36];
        ys[intTable[30]] = intTable[150];
        ys[intTable[21]] = intTable[170];
        ys[intTable[32]] = intTable[155];
        ys[intTable[45]] = intTable[115];
        ys[intTable[19]] = intTable[192];
        ys[intTable[47]] = intTable[34];
        ys[intTable[13]] = intTable[216];
        ys[intTable[50]] = intTable[42];
        ys[intTable[9]] = intTable[236];
        ys[intTable[53]] = intTable[80];
        ys[intTable[37]] = intTable[237];
        ys[intTable[31]] = intTable[238];
        ys[intTable[57]] = intTable[239];
        ys[intTable[24]] = intTable[240];
        ys[intTable[28]] = intTable[241];
        ys[intTable[61]] = intTable[242];
        ys[intTable[6]] = intTable[76];
        ys[intTable[64]] = intTable[114];
        ys[intTable[66]] = intTable[149];
        ys[intTable[68]] = intTable[67];
        ys[intTable[70]] = intTable[216];
        ys[intTable[72]] = intTable[84];
        ys[intTable[8]] = intTable[77];
        ys[intTable[75]] = intTable[86];
        ys[intTable[77]] = intTable[104];
        ys[intTable[78]] = intTable[6];
        ys[intTable[27]] = intTable[118];
        ys[intTable[69]] = intTable[102];
        ys[intTable[82]] = intTable[61];
        ys[intTable[84]] = intTable[7];
        ys[intTable[86]] = intTable[127];
        ys[intTable[35]] = intTable[25];
        ys[intTable[87]] = intTable[105];
        ys[intTable[89]] = intTable[213];
        ys[intTable[91]] = intTable[101];
        ys[intTable[93]] = intTable[225];
        ys[intTable[7]] = intTable[49];
        ys[intTable[96]] = intTable[243];
        ys[intTable[98]] = intTable[244];
        ys[intTable[100]] = intTable[245];
        ys[intTable[102]] = intTable[80];
        ys[intTable[104]] = intTable[244];
        ys[intTable[106]] = intTable[43];
        ys[intTable[107]] = intTable[246];
        ys[intTable[109]] = intTable[247];
        ys[intTable[110]] = intTable[248];
        ys[intTable[112]] = intTable[249];
        ys[intTable[113]] = intTable[250];
        ys[intTable[108]] = intTable[251];
        ys[intTable[116]] = intTable[252];
        ys[intTable[118]] = intTable[71];
        ys[intTable[73]] = intTable[248];
        ys[intTable[121]] = intTable[5];
        ys[intTable[122]] = intTable[253];
        ys[intTable[124]] = intTable[254];
        ys[intTable[67]] = intTable[195];
        ys[intTable[127]] = intTable[57];
        ys[intTable[129]] = intTable[28];
        ys[intTable[94]] = intTable[243];
        ys[intTable[132]] = intTable[255];
        ys[intTable[133]] = intTable[256];
        ys[intTable[134]] = intTable[230];
        ys[intTable[136]] = intTable[179];
        ys[intTable[138]] = intTable[178];
        ys[intTable[140]] = intTable[191];
        ys[intTable[141]] = intTable[170];
        ys[intTable[142]] = intTable[44];
        ys[intTable[131]] = intTable[135];
        ys[intTable[143]] = intTable[46];
        ys[intTable[144]] = intTable[18];
        ys[intTable[145]] = intTable[17];
        ys[intTable[146]] = intTable[17];
        ys[intTable[147]] = intTable[17];
        ys[intTable[148]] = intTable[17];
        ys[intTable[111]] = intTable[17];
        ys[intTable[149]] = intTable[17];
        ys[intTable[150]] = intTable[17];
        ys[intTable[74]] = intTable[17];
        ys[intTable[114]] = intTable[17];
        ys[intTable[151]] = intTable[17];
        ys[intTable[152]] = intTable[17];
        ys[intTable[153]] = intTable[17];
        ys[intTable[154]] = intTable[17];
        ys[intTable[155]] = intTable[17];
        ys[intTable[36]] = intTable[17];
        ys[intTable[156]] = intTable[17];
        ys[intTable[65]] = intTable[17];
        ys[intTable[157]] = intTable[17];
        ys[intTable[95]] = intTable[17];
        ys[intTable[158]] = intTable[17];
        ys[intTable[159]] = intTable[17];
        ys[intTable[160]] = intTable[17];
        ys[intTable[161]] = intTable[17];
        ys[intTable[162]] = intTable[17];
        ys[intTable[163]] = intTable[17];
        ys[intTable[99]] = intTable[17];
        ys[intTable[25]] = intTable[17];
        ys[intTable[164]] = intTable[17];
        ys[intTable[165]] = intTable[17];
        ys[intTable[166]] = intTable[17];
        ys[intTable[167]] = intTable[17];
        ys[intTable[168]] = intTable[17];
        ys[intTable[169]] = intTable[17];
        ys[intTable[170]] = intTable[17];
        ys[intTable[171]] = intTable[17];
        ys[intTable[172]] = intTable[17];
        ys[intTable[173]] = intTable[17];
        ys[intTable[76]] = intTable[17];
        ys[intTable[174]] = intTable[17];
        ys[intTable[175]] = intTable[17];
        ys[intTable[115]] = intTable[17];
        ys[intTable[176]] = intTable[17];
        ys[intTable[63]] = intTable[17];
        ys[intTable[97]] = intTable[17];
        ys[intTable[177]] = intTable[17];
        ys[intTable[178]] = intTable[17];
        ys[intTable[179]] = intTable[17];
        ys[intTable[180]] = intTable[17];
        ys[intTable[181]] = intTable[17];
        ys[intTable[182]] = intTable[17];
        ys[intTable[183]] = intTable[17];
        ys[intTable[44]] = intTable[17];
        ys[intTable[135]] = intTable[17];
        ys[intTable[184]] = intTable[17];
        ys[intTable[185]] = intTable[17];
        ys[intTable[186]] = intTable[17];
        ys[intTable[187]] = intTable[17];
        ys[intTable[188]] = intTable[17];
        ys[intTable[189]] = intTable[17];
        ys[intTable[190]] = intTable[17];
        ys[intTable[101]] = intTable[17];
        ys[intTable[191]] = intTable[17];
        ys[intTable[192]] = intTable[17];
        ys[intTable[193]] = intTable[17];
        ys[intTable[194]] = intTable[17];
        ys[intTable[195]] = intTable[17];
        ys[intTable[40]] = intTable[17];
        ys[intTable[196]] = intTable[17];
        ys[intTable[120]] = intTable[17];
        ys[intTable[197]] = intTable[17];
        ys[intTable[198]] = intTable[17];
        ys[intTable[199]] = intTable[17];
        ys[intTable[200]] = intTable[17];
        ys[intTable[128]] = intTable[17];
        ys[intTable[46]] = intTable[17];
        ys[intTable[201]] = intTable[17];
        ys[intTable[202]] = intTable[17];
        ys[intTable[203]] = intTable[17];
        ys[intTable[204]] = intTable[17];
        ys[intTable[205]] = intTable[17];
        ys[intTable[103]] = intTable[17];
        ys[intTable[206]] = intTable[17];
        ys[intTable[39]] = intTable[17];
        ys[intTable[207]] = intTable[17];
        ys[intTable[119]] = intTable[17];
        ys[intTable[208]] = intTable[17];
        ys[intTable[34]] = intTable[17];
        ys[intTable[209]] = intTable[17];
        ys[intTable[210]] = intTable[17];
        ys[intTable[211]] = intTable[17];
        ys[intTable[212]] = intTable[17];
        ys[intTable[213]] = intTable[17];
        ys[intTable[214]] = intTable[17];
        ys[intTable[215]] = intTable[17];
        ys[intTable[216]] = intTable[17];
        ys[intTable[217]] = intTable[17];
        ys[intTable[218]] = intTable[17];
        ys[intTable[219]] = intTable[17];
        ys[intTable[220]] = intTable[17];
        ys[intTable[48]] = intTable[17];
        ys[intTable[41]] = intTable[17];
        ys[intTable[105]] = intTable[17];
        ys[intTable[221]] = intTable[17];
        ys[intTable[222]] = intTable[17];
        ys[intTable[223]] = intTable[17];
        ys[intTable[117]] = intTable[17];
        ys[intTable[224]] = intTable[17];
        ys[intTable[225]] = intTable[17];
        ys[intTable[226]] = intTable[17];
        ys[intTable[227]] = intTable[17];
        ys[intTable[228]] = intTable[17];
        ys[intTable[229]] = intTable[17];
        ys[intTable[230]] = intTable[17];
        ys[intTable[79]] = intTable[17];
        ys[intTable[231]] = intTable[17];
        ys[intTable[232]] = intTable[17];
        ys[intTable[233]] = intTable[17];
        ys[intTable[234]] = intTable[17];
        ys[intTable[235]] = intTable[17];
        spriteYs = ys;
    }

    /**
     * The constructor builds the three soft keys with this screen as listener and the action ids
     * from intTable[1], intTable[2] and intTable[3]; recentered takes the same expression used
     * wherever the drag flag is cleared.
     */
    public GameMapScreen() {
        recentered = intTable[0] != 0;
        rightKey = new Button(StringTable.rightLabel, this, intTable[1], null);
        selectKey = new Button(StringTable.selectLabel, this, intTable[2], null);
        leftKey = new Button(menuLabelText, this, intTable[3], null);
        // intTable[4] is the same value updateSelection and findHoveredIndex use for "no point",
        // so no earlier choice counts towards a confirmation.
        prevSelectedIndex = intTable[4];
    }

    /**
     * Fills every text field through decodeText, so a byte array whose trailing checksum fails
     * comes back as an empty string rather than raising an error.
     */
    private static void decodeStrings() {
        menuLabelText = decodeText(new byte[]{-105, 104, 75, -17, -2, 84, 117, 67, -52, -18, 103, 97, -119, 108, 0, 88, 71});
        backgroundImagePath = decodeText(new byte[]{-85, 127, 67, -76, 79, -95, 81, 48, 0});
        selectionImagePath = decodeText(new byte[]{});
        markerImagePath = decodeText(new byte[]{});
        labelPrefix = decodeText(new byte[]{});
        // The longest text: loadIntTable later turns each group of four of its characters into one
        // table entry.
        encodedData = decodeText(new byte[]{
            -44, 0, -2, 102, -33, 15, -11, -72, 116, 34, -10, 71, -110, 114, -14, -47,
            82, -46, 26, 73, -112, 92, -87, -88, 123, -1, -91, 82, -57, 61, -4, -63,
            52, 32, -54, 70, -1, 47, 50, -43, 12, 2, 56, 98, -9, 13, -58, -15,
            4, 49, -102, 86, -17, 62, 28, -59, 28, 17, 12, 114, -25, 29, -44, -31,
            -42, -22, 124, 112, -35, 37, -70, -8, 43, 98, -74, 2, -46, 44, -19, -46,
            100, 80, -82, 54, -114, 95, -86, -91, 127, 114, -90, 18, -113, 125, -3, -62,
            -73, -89, 93, 69, -65, 111, -102, -102, 76, 66, -47, 99, -73, 77, -110, -79,
            -121, -73, -114, 22, -81, -114, -118, -123, 92, -2, -122, 50, -89, 24, 26, -95,
            84, -128, 16, -26, 95, -113, 100, 117, -84, -53, 102, -62, 87, -83, 110, 81,
            -92, -112, 113, -10, 79, -97, 96, 101, -68, -79, -90, -46, 71, -67, 60, -31,
            -76, -96, 94, 25, 127, -81, 90, -115, -116, -126, 86, -4, 119, -115, 82, 14,
            5, -80, 78, -42, 45, -61, 74, 69, -100, 80, -38, -14, 103, -99, 28, 51,
            -108, -64, 62, -103, -101, -49, 58, 53, -81, 111, 54, -126, 23, 110, 50, 17,
            -28, -33, 46, -74, 15, -99, -74, 37, -4, -14, 63, -110, 7, -3, 124, 84,
            -12, -32, 30, -71, -72, -17, 26, 21, 55, -62, 22, -94, 114, -80, 18, 49,
            -60, 51, -32, -106, 47, -1, 31, 5, -36, -47, 30, -78, 39, -38, 37, 33,
            -44, 1, -21, 102, -33, 15, -22, -11, 44, 33, 8, 66, -41, 42, 61, -47,
            36, 17, -103, 118, -49, 31, -11, -27, 60, 49, 41, 82, -57, 61, 110, -63,
            52, 32, -53, 70, -1, 47, 124, -43, 12, 2, 60, 98, -9, 13, 21, -15,
            4, 48, -39, 86, -17, 63, 41, -59, 28, 18, 46, 114, -25, 29, -99, -91,
            20, 64, -66, -49, -97, 79, -70, 76, 108, 98, -74, -47, -105, 109, -78, -74,
            100, 80, -82, -91, -113, 95, -86, 65, 124, 114, -90, -3, -121, 125, -94, -1,
            -65, 96, -98, 6, -4, 20, -102, -107, 76, -113, -37, 34, -73, 77, -78, -79,
            68, 113, -104, 22, -81, 127, 107, -123, 92, 81, 118, 50, -89, 93, -68, -95,
            84, -128, 26, -26, 95, -114, -98, 117, -84, -94, -109, -62, 87, -86, -65, 81,
            -92, -112, 8, -10, 79, -98, -128, 101, -68, -78, -99, -46, 71, -67, -96, 65,
            -76, -96, -14, -58, 127, -81, -77, 85, -116, -126, -29, -30, 119, -115, 100, 113,
            -124, -80, -19, -42, 111, -65, -67, 69, -100, -110, 0, 116, 103, -99, 66, -75,
            -108, -64, 62, -104, 101, -49, 58, 53, 57, -30, 54, -126, 81, -68, 50, 17,
            -28, -26, 46, -74, 15, 48, 42, 37, -4, -114, 38, -110, 7, 45, 34, 1,
            -12, -47, 30, -122, 63, 33, 26, 21, -52, -80, 22, -94, 55, 24, 18, 49,
            -60, -94, 14, -106, 47, 109, 10, 5, -36, -83, 6, -78, 39, -101, 77, 33,
            -44, 0, -120, 102, -33, 15, -76, -109, 44, 34, -10, 0, 101, 45, -14, -47,
            108, 16, -18, 118, 22, 31, -22, -27, 127, -85, -26, 82, -57, -13, -30, -63,
            53, 3, -34, 70, -1, 108, -92, -43, 12, 2, 26, 98, -9, 13, -116, 94,
            4, 48, -50, -109, -17, 63, -53, 50, 28, 18, -58, -85, -25, 29, -62, 34,
            20, 64, -66, -26, -97, 79, -70, 118, 108, 98, -74, -116, -105, 109, -78, 111,
            100, 80, -81, -25, -113, 95, -86, 104, 124, 114, -89, -4, -121, 125, -94, 125,
            116, 96, -98, -69, -65, 111, -102, 91, 76, 66, -106, -6, -73, 77, -110, 72,
            68, 112, -114, -96, -81, 127, -118, 80, 92, 82, -122, -18, -89, 93, -126, 84,
            84, -128, 126, 85, 95, -113, 122, -91, -84, -94, 118, 23, 87, -83, 114, -67,
            -92, -112, 110, 91, 79, -97, 106, -69, -68, -78, 102, 123, 71, -67, 98, -88,
            -76, -96, 94, 97, 127, -81, 90, -14, -116, -126, 86, 76, 119, -115, 82, -110,
            -124, -80, 78, 118, 111, -65, 74, -26, -100, -110, 70, 80, 103, -99, 66, -4,
            -108, -64, 62, 60, 31, -49, 58, -100, -20, -30, 54, 58, 23, -19, 50, -120,
            -28, -48, 46, 32, 15, -33, 42, -112, -4, -14, 38, 46, 7, -3, 34, -108,
            -12, -32, 30, 20, 63, -17, 26, -91, -52, -62, 22, 17, 55, -51, 18, -66,
            -60, -16, 14, 28, 47, -1, 10, -68, -36, -46, 6, 58, 39, -35, 2, -88,
            -44, 0, -2, -32, -33, 15, -6, 112, 44, 34, -10, -50, -41, 45, -14, 82,
            36, 16, -18, 72, 79, 31, -22, -27, 126, -79, -26, 82, -57, 123, 124, -63,
            52, 32, 28, 57, -1, 47, -38, -105, 112, 2, -42, 98, -79, 118, -46, -15,
            4, -14, 73, 86, -17, 63, -124, 77, 28, 18, -58, 48, 104, 29, -62, -31,
            -42, -54, -66, 38, -97, 13, 45, -75, 108, 98, -16, -99, -105, 109, -78, -17,
            -5, 80, -82, 54, -51, 47, -86, -91, 124, -80, 55, 18, -121, 125, -4, 47,
            116, 96, -98, 56, -54, 111, -102, -107, 14, -36, -106, 34, -73, 11, 57, -79,
            68, 112, 76, 126, -81, 127, -118, -57, 53, 82, -122, 50, -31, 48, -126, -95,
            84, 66, -109, -26, 95, -113, 52, 20, -84, -94, 118, -128, -16, -83, 114, 81,
            102, 50, 110, -10, 79, -35, 5, 101, -68, -78, 32, -74, 71, -67, 98, 63,
            81, -96, 94, -58, 61, -55, 90, 85, -116, 64, 45, -30, 119, -115, 12, 41,
            -124, -80, 78, -24, 6, -65, 74, 69, -34, 120, 70, -14, 103, -37, -11, 97,
            -108, -64, -4, -14, 31, -49, 58, 119, -68, -30, 54, -126, 81, -70, 50, 17,
            -28, 18, -36, -74, 15, -33, 100, 89, -4, -14, 38, -48, 92, -3, 34, 1,
            54, 94, 30, -122, 63, -83, 97, 21, -52, -62, 80, -22, 55, -51, 18, 79,
            13, -16, 14, -106, 109, -91, 10, 5, -36, 16, 74, -78, 39, -35, 92, 100,
            -44, 0, -2, 88, -127, 15, -6, -11, 110, -29, -10, 66, -41, 104, 114, -47,
            36, 16, 45, 30, -49, 31, -22, -88, 116, 50, -26, 81, -56, 61, -30, -64,
            32, 32, -34, 71, -5, 47, -38, -43, 79, -22, -42, 98, -9, 72, 70, -15,
            4, 48, 13, 38, -17, 63, -54, -120, 121, 18, -58, 114, -94, 113, -62, -31,
            20, -125, 87, 38, -97, 79, -11, -53, 108, 98, -74, 71, -61, 109, -78, -111,
            -89, -22, -82, 54, -114, 88, -86, -91, 125, 124, -90, 18, -121, 56, 19, -127,
            116, 96, 93, 86, -65, 111, -102, -40, 49, 66, -106, 34, -14, 44, -110, -79,
            68, -77, 113, -119, 8});
    }

    // Decodes a stored string; the last two bytes carry a checksum, a mismatch yields "".
    private static String decodeText(byte[] raw) {
        // Output is two bytes shorter than the input because the last two raw bytes hold a 16-bit
        // checksum of the decoded bytes, stored high byte first.
        int length = raw.length;
        byte[] out = new byte[length - 2];
        byte[] keyTable = {};

        for (int i = 0; i < out.length; ++i) {
            int temp = raw[i] & 255;
            // Java precedence makes this (b ^ ((i*127)&255)) ^ (key[(i*5+8)&15] & 255); for i = 3
            // the mask term is 381 & 255 = 125 and the key slot is 23 & 15 = 7.
            temp = ((temp ^ i * 127 & 255) ^ keyTable[i * 5 + 8 & 15] & 255) & 255;
            // Then subtracts the key byte at slot i & 15 (slot 3 when i = 3); the & 255 on the
            // next line wraps a negative result back into 0..255.
            temp -= keyTable[i * 1 + 0 & 15] & 255;
            out[i] = (byte) (temp & 255);
        }

        int checksum = 0;

        for (int i = 0; i < length - 2; ++i) {
            // Rolling hash h = h*31 + byte, cut to 16 bits each step; for decoded bytes 65 and 66
            // it gives 65, then 65*31+66 = 2081.
            checksum = checksum * 31 + (out[i] & 255);
            checksum &= 65535;
        }

        if (checksum != ((raw[length - 2] & 255) << 8 | raw[length - 1] & 255)) {
            return "";
        } else {
            try {
                // Decodes as UTF-8; an exception here also returns the empty string, same as a
                // failed checksum.
                return new String(out, 0, length - 2, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * The first call runs the constructor, which builds the soft keys; the static initializer has
     * already run by then, so intTable is ready.
     */
    public static GameMapScreen getInstance() {
        if (instance == null) {
            instance = new GameMapScreen();
        }

        return instance;
    }

    /**
     * Linear scan for the first point whose offset position lies within intTable[13] of the cursor
     * on both axes, which gives a square hit area; for a cursor at (100,50) and a point drawn at
     * (95,53) the gaps are 5 and 3. Earlier indices win where areas overlap, and intTable[4] is
     * returned when nothing is hit.
     */
    private static int findHoveredIndex() {
        for (int i = intTable[0]; i < spriteXs.length; ++i) {
            if (MathUtil.absValue(cursorX - (spriteXs[i] + scrollOffsetX)) < intTable[13]
                && MathUtil.absValue(cursorY - (spriteYs[i] + scrollOffsetY)) < intTable[13]) {
                return i;
            }
        }
        return intTable[4];
    }

    /**
     * Uses the same square test and order as findHoveredIndex, but also records the result; a
     * confirmation needs two calls in a row that find the same point, since a miss overwrites
     * prevSelectedIndex on the following call.
     */
    private static void updateSelection() {
        // Saved before selectedIndex is reset so the repeat test below can compare the new hit
        // with the last one.
        prevSelectedIndex = selectedIndex;
        selectedIndex = intTable[4];

        for (int i = intTable[0]; i < spriteXs.length; ++i) {
            if (MathUtil.absValue(cursorX - (spriteXs[i] + scrollOffsetX)) < intTable[13]
                && MathUtil.absValue(cursorY - (spriteYs[i] + scrollOffsetY)) < intTable[13]) {
                selectedIndex = i;
                // Choosing the same entry twice in a row confirms it.
                if (prevSelectedIndex != intTable[4] && prevSelectedIndex == selectedIndex) {
                    // The confirmed index goes out through PacketSender, then both indices return
                    // to intTable[4] so a third press starts a new pair instead of sending again.
                    PacketSender.getInstance().sendByteA(selectedIndex);
                    prevSelectedIndex = intTable[4];
                    selectedIndex = intTable[4];
                }
                // Stops at the first hit so the chosen index matches the hover highlight.
                break;
            }
        }
    }

    /**
     * Handles the soft-key and menu actions by their numeric ids. 1000 first, when the current
     * unit has no health left or is in state intTable[37], takes World's select key and sets
     * health to intTable[0], then hands control to World.activate. 1001 flips mapMode: when it was
     * false the new value is the low bit of intTable[17], otherwise the low bit of intTable[0],
     * and updateLayout then rebuilds keys and limits. 14004 starts a CleanupTask on a new thread
     * with the index selected at that moment. Any other id is ignored.
     */
    @Override
    public final void onAction(int action, Object param) {
        switch (action) {
            case 1000:
                if (Unit.getCurrent().health <= 0 || Unit.getCurrent().state == intTable[37]) {
                    selectKey = World.getInstance().selectKey;
                    Unit.getCurrent().health = intTable[0];
                }

                World.getInstance().activate();
                return;

            case 1001:
                mapMode = !mapMode ? (intTable[17] & 1) != 0 : (intTable[0] & 1) != 0;
                updateLayout();
                return;

            case 14004:
                new Thread(new CleanupTask(selectedIndex)).start();
                break;

            default:
                break;
        }
    }

    /**
     * Undoes what activate did: frees the background and selection images so the next activate
     * reloads them, clears the tile map and reloads the sprite and font images that activate
     * released.
     */
    @Override
    public final void onLeave() {
        super.onLeave();
        backgroundImage = null;
        selectionImage = null;
        // Requested right after dropping the two image references, before the sprite and font
        // images are loaded again.
        System.gc();
        TileMap.clear();
        SpriteBank.loadImages();
        BitmapFont.fontR.loadImage();
        BitmapFont.fontT.loadImage();
        BitmapFont.fontQ.loadImage();
        BitmapFont.fontS.loadImage();
        BitmapFont.fontS.loadImage();
        BitmapFont.fontP.loadImage();
        BitmapFont.fontG.loadImage();
        BitmapFont.fontM.loadImage();
        BitmapFont.fontH.loadImage();
        BitmapFont.fontN.loadImage();
        BitmapFont.fontL.loadImage();
        BitmapFont.fontB2.loadImage();
        BitmapFont.fontC.loadImage();
        BitmapFont.fontA2.loadImage();
        BitmapFont.fontE.loadImage();
    }

    /**
     * Order matters: sprite images are released before TileMap.load, and the tile map must be
     * loaded before updateLayout reads TileMap.mapImage.
     */
    @Override
    public final void activate() {
        super.activate();
        SpriteBank.unloadImages();
        TileMap.load();
        rightKey = new Button(StringTable.rightLabel, this, intTable[1], null);
        selectKey = new Button(StringTable.selectLabel, this, intTable[2], null);
        leftKey = new Button(menuLabelText, this, intTable[3], null);
        // All three images and the cached size are loaded together, only when onLeave has cleared
        // the background or this is the first activation.
        if (backgroundImage == null) {
            backgroundImage = Engine.loadImage(backgroundImagePath);
            selectionImage = Engine.loadImage(selectionImagePath);
            markerImage = Engine.loadImage(markerImagePath);
            imageWidth = ScaledGraphics.getImageWidth(backgroundImage);
            imageHeight = ScaledGraphics.getImageHeight(backgroundImage);
        }

        // Centres the points horizontally when the screen is wider than the background, with an
        // extra shift of intTable[9]; otherwise scrollOffsetX keeps whatever value it had.
        if (Engine.screenWidth > imageWidth) {
            scrollOffsetX = Engine.halfWidth - imageWidth / intTable[5] - intTable[9];
        }

        // Centres vertically in the same way, without the extra shift.
        if (Engine.screenHeight > imageHeight) {
            scrollOffsetY = Engine.halfHeight - imageHeight / intTable[5];
        }

        // updateLayout puts the cursor on the current map's point first, so updateSelection then
        // selects that point.
        updateLayout();
        updateSelection();
        BitmapFont.fontR.releaseImage();
        BitmapFont.fontT.releaseImage();
        BitmapFont.fontQ.releaseImage();
        BitmapFont.fontS.releaseImage();
        BitmapFont.fontS.releaseImage();
        BitmapFont.fontP.releaseImage();
        BitmapFont.fontG.releaseImage();
        BitmapFont.fontM.releaseImage();
        BitmapFont.fontH.releaseImage();
        BitmapFont.fontN.releaseImage();
        BitmapFont.fontL.releaseImage();
        BitmapFont.fontB2.releaseImage();
        BitmapFont.fontC.releaseImage();
        BitmapFont.fontA2.releaseImage();
        BitmapFont.fontE.releaseImage();
        System.gc();
        // Clears the entry-time selection from the repeat test, so the automatic selection does
        // not count as the first of two presses.
        prevSelectedIndex = intTable[4];
    }

    /**
     * Recomputes keys, image origin, scroll and cursor limits, and cursor position for the current
     * mode, then resets the view to 0 and aims it at the cursor so processKeys eases it there.
     */
    private void updateLayout() {
        if (mapMode) {
            // Map mode has no left key; processKeys checks for null before placing it.
            leftKey = null;
        } else {
            leftKey = new Button(menuLabelText, this, intTable[3], null);
        }

        int maxDim = ScaledGraphics.getImageWidth(TileMap.mapImage);
        // Centres the tile map image; a negative result means the image is larger than the screen,
        // and the clamps below pin it to 0.
        originX = (Engine.screenWidth - maxDim) / intTable[5];
        originY = (Engine.screenHeight - intTable[6] - ScaledGraphics.getImageHeight(TileMap.mapImage)) / intTable[5];
        if (originX < 0) {
            originX = intTable[0];
        }

        if (originY < 0) {
            originY = intTable[0];
        }

        if (mapMode) {
            // Scroll limits in map mode are the image size plus a margin minus the screen size.
            maxPosX = maxDim + intTable[6] - Engine.screenWidth;
            maxPosY = ScaledGraphics.getImageHeight(TileMap.mapImage) + intTable[7] - Engine.screenHeight;
            maxScrollX = maxDim + intTable[6];
            maxScrollY = maxDim + intTable[7];
            // Keeps the cursor range at least as tall as the screen minus intTable[8].
            if (maxScrollY < Engine.screenHeight - intTable[8]) {
                maxScrollY = Engine.screenHeight - intTable[8];
            }

            if (maxScrollX < Engine.screenWidth) {
                maxScrollX = Engine.screenWidth;
            }

            // Places the cursor on the current unit, scaled down by intTable[9], the same factor
            // paint uses for every unit square.
            cursorX = originX + Unit.getCurrent().posX / intTable[9];
            cursorY = originY + Unit.getCurrent().posY / intTable[9];
        } else {
            // In point mode the scroll range comes from intTable[10], and the cursor starts on the
            // point of the current map, which must be a valid index into the point arrays.
            maxPosX = intTable[10] - Engine.screenWidth;
            maxPosY = intTable[10] - Engine.screenHeight;
            cursorX = spriteXs[TileMap.mapId] + scrollOffsetX;
            cursorY = spriteYs[TileMap.mapId] + scrollOffsetY;
            maxScrollX = intTable[11] + scrollOffsetX;
            maxScrollY = intTable[12] + scrollOffsetY;
        }

        // Both cursor limits are pulled in by intTable[13], the same margin paint adds with its
        // first translate.
        maxScrollX -= intTable[13];
        maxScrollY -= intTable[13];
        // A negative limit means the content fits on screen; 0 stops any scrolling on that axis.
        if (maxPosX < 0) {
            maxPosX = intTable[0];
        }

        if (maxPosY < 0) {
            maxPosY = intTable[0];
        }

        posX = intTable[0];
        posY = intTable[0];
        targetY = intTable[0];
        targetX = intTable[0];
        // Aims the view so the cursor sits at the screen centre; the clamps in the easing step
        // keep the result in range.
        targetX = cursorX - Engine.halfWidth;
        targetY = cursorY - Engine.halfHeight;
    }

    /**
     * Runs once per frame after the base class: eases the view, moves the cursor by keys, handles
     * pointer tap, drag and release, and places the soft keys on pointer devices.
     */
    @Override
    public final void processKeys() {
        super.processKeys();
        frameTick += intTable[17];
        if (frameTick > intTable[29]) {
            frameTick = intTable[0];
        }

        // Ease the view towards the target position using fixed-point steps.
        if (posX != targetX || posY != targetY) {
            // The remaining distance, shifted left by intTable[17], is added to the carry; its
            // whole part after shifting right by intTable[30] moves the view, and the bits kept by
            // the intTable[31] mask roll into the next frame.
            velocityX = targetX - posX << intTable[17];
            velocityY = targetY - posY << intTable[17];
            subPixelX += velocityX;
            posX += subPixelX >> intTable[30];
            subPixelX &= intTable[31];
            subPixelY += velocityY;
            posY += subPixelY >> intTable[30];
            subPixelY &= intTable[31];
            // The step can overshoot the limits, so the position is clamped to 0..maxPosX and
            // 0..maxPosY after every move.
            if (posX < 0) {
                posX = intTable[0];
            }

            if (posX > maxPosX) {
                posX = maxPosX;
            }

            if (posY < 0) {
                posY = intTable[0];
            }

            if (posY > maxPosY) {
                posY = maxPosY;
            }
        }

        // Records whether any direction key moved the cursor this frame; keys at intTable[5] and
        // intTable[19] move up and down, intTable[30] and intTable[32] left and right, each by
        // intTable[30].
        int cursorMoved = intTable[0];
        if (Engine.keyDown[intTable[5]]) {
            cursorY -= intTable[30];
            if (cursorY < scrollOffsetY - intTable[13]) {
                cursorY = scrollOffsetY - intTable[13];
            }

            cursorMoved = intTable[17];
        }

        if (Engine.keyDown[intTable[19]]) {
            cursorY += intTable[30];
            if (cursorY > maxScrollY) {
                cursorY = maxScrollY;
            }

            cursorMoved = intTable[17];
        }

        if (Engine.keyDown[intTable[30]]) {
            cursorX -= intTable[30];
            if (cursorX < scrollOffsetX - intTable[13]) {
                cursorX = scrollOffsetX - intTable[13];
            }

            cursorMoved = intTable[17];
        }

        if (Engine.keyDown[intTable[32]]) {
            cursorX += intTable[30];
            if (cursorX > maxScrollX) {
                cursorX = maxScrollX;
            }

            cursorMoved = intTable[17];
        }

        // Only a moved cursor re-centres the view and re-runs the selection; while a key stays
        // held over one point, two consecutive frames count as a repeated choice.
        if (cursorMoved != 0) {
            targetX = cursorX - Engine.halfWidth;
            targetY = cursorY - Engine.halfHeight;
            updateSelection();
        }

        World.getInstance();
        // Refreshed every frame, even when nothing moved, so the hover label follows taps and
        // drags too.
        hoveredIndex = findHoveredIndex();
        // A tap above the soft-key bar is consumed here and starts a drag from its position; taps
        // on the bar are left for the soft keys.
        if (Engine.pointerTap && Engine.pointerY2 < Engine.screenHeight - BaseScreen.softKeyBarHeight) {
            Engine.pointerTap = intTable[0] != 0;
            recentered = intTable[17] != 0;
            lastTouchX = Engine.pointerX2;
            lastTouchY = Engine.pointerY2;
        } else if (Engine.pointerDown && recentered) {
            // The view moves opposite to the finger: a pointer going from x 100 to 90 raises
            // targetX by 10; after clamping, pos takes the target directly so the view follows
            // without easing.
            targetX -= Engine.pointerX2 - lastTouchX;
            targetY -= Engine.pointerY2 - lastTouchY;
            if (targetX < 0) {
                targetX = intTable[0];
            }

            if (targetY < 0) {
                targetY = intTable[0];
            }

            if (targetX > maxPosX) {
                targetX = maxPosX;
            }

            if (targetY > maxPosY) {
                targetY = maxPosY;
            }

            posX = targetX;
            posY = targetY;
            // Saving the pointer each frame makes the next frame apply only the new movement.
            lastTouchX = Engine.pointerX2;
            lastTouchY = Engine.pointerY2;
        }

        if (Engine.pointerReleased) {
            // Measured from the press point, not from the last drag frame, so a press that moves
            // less than intTable[13] on both axes counts as a tap.
            int dx = Engine.pressX - Engine.pointerX2;
            int dy = Engine.pressY - Engine.pointerY2;
            if (MathUtil.absValue(dx) < intTable[13] && MathUtil.absValue(dy) < intTable[13]) {
                // A tap puts the cursor at the pressed screen point converted to point coordinates
                // by adding the scroll and subtracting intTable[19], then selects what lies there.
                cursorX = posX + Engine.pressX - intTable[19];
                cursorY = posY + Engine.pressY - intTable[19];
                updateSelection();
            }

            // Release ends the drag and is consumed so it is handled once.
            recentered = intTable[0] != 0;
            Engine.pointerReleased = intTable[0] != 0;
        }

        // On pointer screens at least intTable[33] wide, the soft keys are laid out around the
        // bottom centre; leftKey may be null because map mode removes it.
        if (Engine.pointerEvents && Engine.screenWidth >= intTable[33]) {
            if (leftKey != null) {
                leftKey.x = Engine.screenWidth / intTable[5] - intTable[34];
                leftKey.y = Engine.screenHeight - intTable[8];
            }
            selectKey.x = Engine.screenWidth / intTable[5] - intTable[35];
            rightKey.x = Engine.screenWidth / intTable[5] + intTable[36];
            selectKey.y = rightKey.y = Engine.screenHeight - intTable[8];
        }
    }

    /**
     * Clears the screen, shifts by the margin and by the scroll, then draws the branch chosen by
     * mapMode; selectionWasMade records whether a highlight was drawn, which controls the status
     * text, the top label's height and the corner hint.
     */
    @Override
    public final void paint(ScaledGraphics g) {
        int selectionWasMade = intTable[0];
        g.setColor(intTable[0]);
        g.fillRect(intTable[0], intTable[0], Engine.screenWidth, Engine.screenHeight);
        g.translate(intTable[13], intTable[13]);
        g.translate(-posX, -posY);
        if (mapMode) {
            g.drawImage(TileMap.mapImage, originX, originY,
                intTable[0]);

            for (int i = intTable[0]; i < World.sprites.size(); ++i) {
                Monster unit = (Monster) World.sprites.elementAt(i);
                // Unit positions are scaled down by intTable[9] to tile map image pixels, matching
                // the cursor placement in updateLayout.
                int x = unit.posX / intTable[9];
                int y = unit.posY / intTable[9];
                // The colour depends on the unit's level compared with the current unit's
                // combatLevel, with a band of intTable[5] on each side.
                if (unit.level < Unit.getCurrent().combatLevel - intTable[5]) {
                    g.setColor(intTable[14]);
                } else if (unit.level > Unit.getCurrent().combatLevel + intTable[5]) {
                    g.setColor(intTable[15]);
                } else {
                    g.setColor(intTable[16]);
                }

                g.fillRect(originX + x - intTable[17], originY + y - intTable[17], intTable[18], intTable[18]);
            }

            for (int i = intTable[0]; i < World.markers.size(); ++i) {
                Marker marker = (Marker) World.markers.elementAt(i);
                // Markers without a target or pointing at the current unit are skipped; the rest
                // blink on Engine.frameTick modulo intTable[13].
                if (marker.target != null && marker.target != Unit.getCurrent()) {
                    int x = marker.target.posX / intTable[9];
                    int y = marker.target.posY / intTable[9];
                    if (Engine.frameTick % intTable[13] < intTable[19]) {
                        g.setColor(intTable[20]);
                        g.fillRect(originX + x - intTable[5], originY + y - intTable[5], intTable[21], intTable[21]);
                        g.setColor(intTable[22]);
                        g.fillRect(originX + x - intTable[17], originY + y - intTable[17], intTable[18], intTable[18]);
                    }
                }
            }

            World.getInstance();
            // World's entities are sorted before the tiles are read from World.tiles.
            World.sortEntities();

            for (int i = intTable[0]; i < World.tiles.size(); ++i) {
                Unit tile = (WorldTile) World.tiles.elementAt(i);
                int x = tile.posX / intTable[9];
                int y = tile.posY / intTable[9];
                g.setColor(intTable[20]);
                g.fillRect(originX + x - intTable[5], originY + y - intTable[5], intTable[21], intTable[21]);
                g.setColor(intTable[22]);
                g.fillRect(originX + x - intTable[17], originY + y - intTable[17], intTable[18], intTable[18]);
                g.drawImage(selectionImage, originX + x, originY + y,
                    intTable[18]);
                // Any tile drawn suppresses the status label at the bottom and turns on the corner
                // hint.
                selectionWasMade = intTable[17];
            }

            for (int i = intTable[0]; i < TileMap.bounds.size(); i = (byte) (i + intTable[17])) {
                ShortBounds bounds = (ShortBounds) TileMap.bounds.elementAt(i);
                // Draws each region at the centre of its bounds, halving the sum and scaling by
                // intTable[9] like unit positions.
                int x = (bounds.left + bounds.right) / intTable[5] / intTable[9];
                int y = (bounds.top + bounds.bottom) / intTable[5] / intTable[9];
                if (Engine.frameTick % intTable[13] < intTable[19]) {
                    g.setColor(intTable[0]);
                    g.fillRect(originX + x - intTable[5], originY + y - intTable[5], intTable[21],
                        intTable[21]);
                    g.setColor(intTable[20]);
                    g.fillRect(originX + x - intTable[17], originY + y - intTable[17], intTable[18],
                        intTable[18]);
                }
            }

            int x = Unit.getCurrent().posX / intTable[9];
            int y = Unit.getCurrent().posY / intTable[9];
            g.setColor(intTable[20]);
            g.fillRect(originX + x - intTable[5], originY + y - intTable[5], intTable[21], intTable[21]);
            // The inner square of the current unit is drawn only on part of the frame cycle, so it
            // blinks.
            if (Engine.frameTick % intTable[13] > intTable[21]) {
                g.setColor(intTable[23]);
                g.fillRect(originX + x - intTable[17], originY + y - intTable[17], intTable[18], intTable[18]);
            }

            g.drawImage(markerImage, cursorX - intTable[5], cursorY, intTable[0]);
            super.paint(g);
            if (selectionWasMade == 0) {
                BitmapFont.fontI.drawText(g, TileMap.statusLabel, intTable[13], Engine.screenHeight - intTable[24], intTable[0]);
            }
        } else {
            // The background is centred on each axis where the screen is larger than the image,
            // otherwise drawn from the top-left corner.
            if (Engine.screenWidth > imageWidth && Engine.screenHeight > imageHeight) {
                g.drawImage(backgroundImage, Engine.halfWidth, Engine.halfHeight, LookupTables.limitDk);
            } else if (Engine.screenWidth > imageWidth) {
                g.drawImage(backgroundImage, Engine.halfWidth, intTable[0], LookupTables.rowCount);
            } else if (Engine.screenHeight > imageHeight) {
                g.drawImage(backgroundImage, intTable[0], Engine.halfHeight, LookupTables.limitDl);
            } else {
                g.drawImage(backgroundImage, intTable[0], intTable[0], intTable[0]);
            }

            // The labels are read only when mapId is a valid index into TileMap.labels.
            if (TileMap.mapId >= 0 && TileMap.mapId < TileMap.labels.length) {
                int activeAnchor = intTable[0];
                if (spriteXs[TileMap.mapId] != intTable[17] || spriteYs[TileMap.mapId] != intTable[17]) {
                    // The anchor depends on the point's x: below intTable[25] gives intTable[0],
                    // above intTable[26] gives intTable[17], else intTable[5]; the same rule
                    // applies to the hovered and selected labels.
                    activeAnchor = spriteXs[TileMap.mapId] < intTable[25] ? intTable[0] : (spriteXs[TileMap.mapId] > intTable[26] ? intTable[17] : intTable[5]);
                    Engine.drawSpinner(spriteXs[TileMap.mapId] + scrollOffsetX, spriteYs[TileMap.mapId] + scrollOffsetY, g, intTable[0] != 0);
                }

                int labelY = intTable[0];
                // A hovered point takes precedence for the label; otherwise the current map's
                // label is drawn if its point has a position.
                if (hoveredIndex >= 0) {
                    int anchor = spriteXs[hoveredIndex] < intTable[25] ? intTable[0] : (spriteXs[hoveredIndex] > intTable[26] ? intTable[17] : intTable[5]);
                    BitmapFont.fontI.drawTextOutlined(g, TileMap.labels[hoveredIndex], spriteXs[hoveredIndex] + scrollOffsetX, spriteYs[hoveredIndex] + scrollOffsetY - intTable[6], anchor, BitmapFont.fontK);
                    g.drawImage(selectionImage, spriteXs[hoveredIndex] + scrollOffsetX, spriteYs[hoveredIndex] + scrollOffsetY, intTable[18]);
                    selectionWasMade = intTable[17];
                    // The y of the label already drawn, kept so the selected label can be moved
                    // away from it.
                    labelY = spriteYs[hoveredIndex] - intTable[6];
                } else if (spriteXs[TileMap.mapId] != intTable[17] || spriteYs[TileMap.mapId] != intTable[17]) {
                    labelY = spriteYs[TileMap.mapId] - intTable[6];
                    BitmapFont.fontJ.drawTextOutlined(g, TileMap.labels[TileMap.mapId], spriteXs[TileMap.mapId] + scrollOffsetX, spriteYs[TileMap.mapId] + scrollOffsetY - intTable[6], activeAnchor, BitmapFont.fontK);
                }

                for (int i = intTable[0]; i < Unit.getCurrent().hitBoxes.size(); ++i) {
                    MapObjectInfo hitBox = (MapObjectInfo) Unit.getCurrent().hitBoxes.elementAt(i);
                    // A hit box's height field is used as a point index and is drawn only when it
                    // is inside the arrays.
                    if (hitBox.height >= 0 && hitBox.height < spriteXs.length) {
                        g.drawImage(selectionImage, spriteXs[hitBox.height] + scrollOffsetX, spriteYs[hitBox.height] + scrollOffsetY, intTable[18]);
                    }
                }

                // The selected label is drawn only when it is not the one already shown: not the
                // current map when nothing is hovered, or not the hovered point.
                if (selectedIndex >= 0 && (hoveredIndex < 0 && TileMap.mapId != selectedIndex
                    || hoveredIndex >= 0 && selectedIndex != hoveredIndex)) {
                    int anchor = spriteXs[selectedIndex] < intTable[25] ? intTable[0] : (spriteXs[selectedIndex] > intTable[26] ? intTable[17] : intTable[5]);
                    int ix = spriteXs[selectedIndex];
                    int iy = spriteYs[selectedIndex] - intTable[6];
                    // Keep the selected label from overlapping the other one.
                    if (iy > labelY && iy - labelY < intTable[27]) {
                        // A label just below the first one, within intTable[27], moves 40 down;
                        // one just above, within intTable[6], moves 5 up.
                        iy += 40;
                    }

                    if (iy < labelY && labelY - iy < intTable[6]) {
                        iy -= 5;
                    }

                    BitmapFont.fontJ.drawTextOutlined(g, TileMap.labels[selectedIndex], ix + scrollOffsetX, iy + scrollOffsetY, anchor, BitmapFont.fontK);
                }
            }

            g.drawImage(markerImage, cursorX - intTable[5], cursorY, intTable[0]);
            // Removes all translation so the base class draws its parts in screen coordinates.
            g.translate(-g.getOffsetX(), -g.getOffsetY());
            super.paint(g);
        }

        // Index 0 never gets this label; the text sits lower, at intTable[28], when a highlight
        // was drawn.
        if (selectedIndex > 0) {
            int labelY = selectionWasMade != 0 ? intTable[28] : intTable[21];
            BitmapFont.fontJ.drawTextOutlined(g, new StringBuilder(labelPrefix).append(selectedIndex).toString(), intTable[21], labelY, intTable[0], BitmapFont.fontK);
        }

        if (selectionWasMade != 0) {
            g.drawImage(selectionImage, intTable[13], intTable[13], intTable[18]);
            BitmapFont.fontI.drawText(g, StringTable.hintLabel, intTable[6], intTable[21], intTable[0]);
        }

    }

    // Packs every four characters of the encoded data into one int.
    private static void loadIntTable() {
        // Leftover characters beyond a multiple of four are ignored; with "ABCD" the entry is
        // 0x41424344, which is 1094861636.
        String s = encodedData;
        int count = s.length() / 4;
        int[] tab = new int[count];

        for (int i = 0; i < count; ++i) {
            // Characters are combined by OR, so a character above 255 spreads into the bits of its
            // neighbours.
            int char1 = s.charAt(i * 4) << 24;
            int char2 = s.charAt(i * 4 + 1) << 16;
            int char3 = s.charAt(i * 4 + 2) << 8;
            int char4 = s.charAt(i * 4 + 3);
            tab[i] = char1 | char2 | char3 | char4;
        }

        // The table is published only after every entry is packed, and the static initializer
        // reads it right after this call.
        intTable = tab;
    }

}
