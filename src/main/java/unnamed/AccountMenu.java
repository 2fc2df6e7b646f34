/*
 * Runs the start and account menu: a column of rows drawn under a logo, moved through by keys or
 * picked by pointer, whose slot buttons report back through onAction. All menu state is static and
 * shared: the current and pending credentials, the language index, the button grid and the row
 * labels, with the credentials read from storage once when the class loads. activate must run
 * before processKeys, paint or onTick, because it sizes the menu box and fills menuLabels and
 * buttonGrid. The layout used (three rows, or four with an account row) depends on whether
 * currentUser or pendingUser is non-empty. onAction handles login, account change, language choice
 * and closing; onTick keeps the select key on the highlighted row and fires daily trigger times.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

import nso.GameMidlet;

public final class AccountMenu extends BaseScreen implements ItemListener {
    /**
     * Credentials read from storage when the class loads and sent by action 1003; they hold ""
     * rather than null when nothing is stored.
     */
    public static String currentUser;
    public static String currentPassword;
    /**
     * Credentials held until action 1003 or 10001 moves them into currentUser and currentPassword
     * and saves them; "" means none is pending, and a non-empty pendingUser selects the four-row
     * layout.
     */
    public static String pendingUser;
    public static String pendingPassword;
    /**
     * The four slot buttons are made once in activate and shared by both grid rows, so each slot
     * keeps the same role in either layout.
     */
    private static Button firstSlot;
    private static Button secondSlot;
    private static Button fourthSlot;
    private static Button thirdSlot;
    /**
     * Two rows of buttons: row configValues[2] for the layout with no account, row configValues[1]
     * for the one with an account; indexed by selectedRow.
     */
    private static Button[][] buttonGrid;
    private static String titleText;
    /**
     * Labels drawn row by row in paint; their count bounds selectedRow when the keys wrap around.
     */
    private static String[] menuLabels;
    /**
     * Language index last applied through selectLanguage or restoreLanguage.
     */
    private static int selectedIndex;
    private static String timeLabel;
    private static String timeLabelPrefix2;
    private static String guestPrefix;
    private static String pendingCode;
    private static String sessionKey;
    /**
     * Storage key for the language index byte; activate, paint and onAction read it again each
     * time rather than caching it.
     */
    private static String langIndexKey;
    private static String sideKey;
    private static String storedIdKey;
    private static String savedUserKey;
    private static String savedPasswordKey;
    private static String timeZoneId;
    private static String logPrefix;
    private static String logSuffix;
    private static int unusedGuard;
    /**
     * Decoded text whose characters loadConfig packs four at a time into configValues.
     */
    private static String configData;
    /**
     * Integer table that supplies the constants used across this class; every index used here must
     * be below configData.length() / 4.
     */
    private static int[] configValues;
    /**
     * Position and size of the menu box, set in activate and used for hit-testing and drawing.
     */
    private int itemX;
    private int itemY;
    private int itemWidth;
    private int itemHeight;
    /**
     * Each instance initializer runs after the static block, so configValues is already filled
     * when this line reads it.
     */
    private int selectedRow = configValues[0];

    static {
        // initStrings must come first: it sets configData, which loadConfig reads, and it sets the
        // storage keys used on the next lines.
        initStrings();
        loadConfig();
        String stored1 = Bootstrap.readString(savedUserKey);
        // A null from storage becomes "" so later equals and startsWith calls on currentUser never
        // see null.
        currentUser = (stored1 != null) ? stored1 : "";
        String stored2 = Bootstrap.readString(savedPasswordKey);
        currentPassword = (stored2 != null) ? stored2 : "";
        pendingUser = "";
        pendingPassword = "";
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeBytes(byte[] data) {
        if (unusedGuard != unusedGuard) {
            int n1 = unusedGuard;
        }
        // The last two bytes hold a 16-bit checksum, high byte first; the payload is everything
        // before them.
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            // Each payload byte is XORed with a value from its position (i * 65) and a key byte at
            // (i * 5 + 10) & 0xF, then the key byte at i & 0xF is subtracted, keeping 8 bits.
            result[i] = (byte) (((data[i] & 0xFF ^ i * 65 & 0xFF ^ key[i * 5 + 10 & 0xF] & 0xFF) & 0xFF)
                    - (key[i * 1 + 0 & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits: for payload bytes 1 and 2 it goes 0*31+1 = 1, then
            // 1*31+2 = 33.
            checksum = checksum * 31 + (result[i] & 0xFF) & 0xFFFF;
        }
        // Rebuilds the stored checksum from the two trailing bytes; for example, 0x01 and 0x21
        // give 256 + 33 = 289.
        int expected = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
        if (checksum != expected) {
            return "";
        }
        try {
            // Bytes are read as UTF-8, and an encoding failure yields "", the same result as a
            // checksum mismatch.
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four characters of the config string into one int.
    private static void loadConfig() {
        if (unusedGuard != unusedGuard) {
            int n1 = unusedGuard;
        }
        String src = configData;
        // Integer division drops any trailing characters that do not fill a group of four.
        int n = src.length() / 4;
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            // Characters are placed from most to least significant position and ORed together; for
            // example, the characters 0, 0, 1, 2 give 1 << 8 | 2 = 258.
            out[i] = src.charAt(i * 4) << 24 | src.charAt(i * 4 + 1) << 16 |
                     src.charAt(i * 4 + 2) << 8 | src.charAt(i * 4 + 3);
        }
        configValues = out;
    }

    private static void initStrings() {
        if (unusedGuard != unusedGuard) {
            int n1 = unusedGuard;
        }
        // Every string field is set through decodeBytes; a checksum mismatch leaves that field as
        // "" rather than null.
        langIndexKey = decodeBytes(new byte[]{});
        sideKey = decodeBytes(new byte[]{});
        titleText = decodeBytes(new byte[]{});
        storedIdKey = decodeBytes(new byte[]{});
        guestPrefix = decodeBytes(new byte[]{});
        timeZoneId = decodeBytes(new byte[]{});
        timeLabelPrefix2 = decodeBytes(new byte[]{});
        timeLabel = decodeBytes(new byte[]{});
        byte[] b10 = new byte[7];
        b10[0] = 127;
        b10[1] = -110;
        b10[2] = -88;
        b10[3] = -109;
        b10[4] = -123;
        b10[6] = 51;
        // The last two bytes of each array are the checksum that decodeBytes checks against the
        // rest.
        pendingCode = decodeBytes(b10);
        sessionKey = decodeBytes(new byte[]{});
        savedUserKey = decodeBytes(new byte[]{});
        savedPasswordKey = decodeBytes(new byte[]{});
        logPrefix = decodeBytes(new byte[]{});
        logSuffix = decodeBytes(new byte[]{});
        byte[] b29 = new byte[178];
        b29[0] = -111;
        b29[1] = 7;
        b29[2] = 24;
        b29[3] = -26;
        b29[4] = 19;
        b29[5] = 79;
        b29[6] = -99;
        b29[7] = 37;
        b29[8] = 42;
        b29[9] = -123;
        b29[10] = 113;
        b29[11] = 76;
        b29[12] = 119;
        b29[13] = -107;
        b29[14] = -35;
        b29[15] = -42;
        b29[16] = -66;
        b29[17] = -48;
        b29[18] = -49;
        b29[19] = -75;
        b29[20] = 78;
        b29[21] = -104;
        b29[22] = -50;
        b29[23] = 115;
        b29[24] = 58;
        b29[25] = -107;
        b29[26] = 97;
        b29[27] = 87;
        b29[28] = 103;
        b29[29] = -123;
        b29[30] = -51;
        b29[31] = -54;
        b29[32] = -114;
        b29[33] = -32;
        b29[34] = -1;
        b29[35] = 99;
        b29[36] = 126;
        b29[37] = -88;
        b29[38] = -2;
        b29[39] = 6;
        b29[40] = -80;
        b29[41] = -91;
        b29[42] = 81;
        b29[43] = 109;
        b29[44] = -111;
        b29[45] = 6;
        b29[46] = -3;
        b29[47] = -10;
        b29[48] = -98;
        b29[49] = 50;
        b29[50] = 111;
        b29[51] = -105;
        b29[52] = 110;
        b29[53] = -72;
        b29[54] = -83;
        b29[55] = -60;
        b29[56] = 26;
        b29[57] = -75;
        b29[58] = 65;
        b29[59] = -1;
        b29[60] = 71;
        b29[61] = -91;
        b29[62] = -19;
        b29[63] = 36;
        b29[64] = -114;
        b29[66] = -97;
        b29[67] = 103;
        b29[68] = 83;
        b29[69] = -126;
        b29[70] = -98;
        b29[71] = -92;
        b29[72] = 106;
        b29[73] = 79;
        b29[74] = 49;
        b29[75] = -115;
        b29[76] = 81;
        b29[77] = 19;
        b29[78] = 82;
        b29[79] = 22;
        b29[80] = -2;
        b29[81] = 17;
        b29[82] = -49;
        b29[83] = 119;
        b29[84] = 14;
        b29[85] = 88;
        b29[86] = 118;
        b29[87] = -76;
        b29[88] = 122;
        b29[89] = 88;
        b29[90] = 98;
        b29[91] = 53;
        b29[92] = 39;
        b29[93] = 69;
        b29[94] = -112;
        b29[95] = -53;
        b29[96] = -105;
        b29[97] = 32;
        b29[98] = -65;
        b29[99] = 66;
        b29[100] = 115;
        b29[101] = -46;
        b29[102] = -66;
        b29[103] = -124;
        b29[104] = 73;
        b29[105] = -88;
        b29[106] = -70;
        b29[107] = -83;
        b29[108] = 23;
        b29[109] = 117;
        b29[110] = -96;
        b29[111] = 54;
        b29[112] = -34;
        b29[113] = 48;
        b29[114] = -39;
        b29[115] = 87;
        b29[116] = 46;
        b29[117] = 120;
        b29[118] = -115;
        b29[119] = -108;
        b29[120] = 90;
        b29[121] = 117;
        b29[122] = 53;
        b29[123] = -67;
        b29[124] = 7;
        b29[125] = 101;
        b29[126] = -55;
        b29[127] = 38;
        b29[128] = 46;
        b29[129] = 64;
        b29[130] = 71;
        b29[131] = 39;
        b29[132] = -34;
        b29[133] = 8;
        b29[134] = 85;
        b29[135] = -28;
        b29[136] = -86;
        b29[137] = 5;
        b29[138] = -3;
        b29[139] = -51;
        b29[140] = -9;
        b29[141] = 21;
        b29[142] = 74;
        b29[143] = 86;
        b29[144] = 62;
        b29[145] = 80;
        b29[146] = 94;
        b29[147] = 55;
        b29[148] = -50;
        b29[149] = 24;
        b29[150] = -110;
        b29[151] = -12;
        b29[152] = -70;
        b29[153] = 21;
        b29[154] = -52;
        b29[155] = -35;
        b29[156] = -25;
        b29[157] = 5;
        b29[158] = 86;
        b29[159] = 70;
        b29[160] = 14;
        b29[161] = 22;
        b29[162] = 31;
        b29[163] = 7;
        b29[164] = -2;
        b29[165] = 23;
        b29[166] = 79;
        b29[167] = -60;
        b29[168] = -118;
        b29[169] = 71;
        b29[170] = -109;
        b29[171] = 59;
        b29[172] = -41;
        b29[173] = 53;
        b29[174] = 4;
        b29[175] = 74;
        b29[176] = -128;
        b29[177] = -7;
        // configData is assigned last; the static block calls loadConfig only after this method
        // returns.
        configData = decodeBytes(b29);
    }

    public static boolean isGuest() {
        String user = currentUser;
        // A name counts as guest-style when it starts with guestPrefix or is empty; a null name
        // goes to the second branch.
        if (user != null && (user.startsWith(guestPrefix) || currentUser.equals(""))) {
            // Both results come from config entries, so each branch returns whether its entry is
            // non-zero rather than a fixed true or false.
            return configValues[1] != 0;
        }
        return configValues[2] != 0;
    }

    public static String buildTimeCode() {
        String result = "";
        // Runs configValues[30] - configValues[2] times and appends each random number as decimal
        // text, so a multi-digit value makes the result longer than the loop count; activate
        // stores the result once as the stored id.
        for (int i = configValues[2]; i < configValues[30]; i++) {
            int digit = GameUtils.randomRange(configValues[2], configValues[35]);
            result = result + digit;
        }
        return result;
    }

    public static void restoreLanguage() {
        selectedIndex = Bootstrap.readByte(langIndexKey);
        // A stored index is accepted only within 0 to itemNames.length - configValues[1]; any
        // other value falls back to index configValues[2].
        if (selectedIndex >= 0 && selectedIndex <= GameMidlet.itemNames.length - configValues[1]) {
            selectLanguage(selectedIndex);
        } else {
            selectLanguage(configValues[2]);
        }
    }

    public static void selectLanguage(int index) {
        // An open connection is dropped before the language-dependent globals change.
        if (PacketConnection.getInstance().getStatus()) {
            PacketConnection.getInstance().disconnect();
        }
        selectedIndex = index;
        // Writing the index lets restoreLanguage and activate read it back later.
        Bootstrap.writeByte(langIndexKey, selectedIndex);
        // Copies values from the parallel GameMidlet arrays, so the index must be valid in all
        // four of them.
        GameMidlet.emptyText = GameMidlet.itemLabels[selectedIndex];
        GameMidlet.resourceLimit = GameMidlet.itemShorts[selectedIndex];
        GameMidlet.zeroByte = GameMidlet.itemBytes[selectedIndex];
        StringTable.configure(configValues[2]);
        Engine.choiceBar.selectedIndex = GameMidlet.itemInts[selectedIndex];
    }

    private static String padTwoDigits(int value) {
        // Values below the configValues[15] threshold, negatives included, get one leading "0";
        // values at or above it are returned unchanged.
        if (value < configValues[15]) {
            return "0" + String.valueOf(value);
        }
        return String.valueOf(value);
    }

    private void leaveMenu() {
        // Connects only when no connection is up, then drops any pending key events.
        if (!PacketConnection.getInstance().connected) {
            Engine.connect(configValues[4]);
        }
        Engine.clearKeyEvents();
    }

    @Override
    public final void activate() {
        // A stored side byte of 0 takes optionFlag from the low bit of configValues[1]; any other
        // byte takes it from configValues[2].
        int mainSide = Bootstrap.readByte(sideKey);
        Engine.optionFlag = (mainSide == 0)
            ? (configValues[1] & 1) != 0
            : (configValues[2] & 1) != 0;
        World.viewHeight = Engine.screenHeight;
        if (Engine.screenState == configValues[3]) {
            Engine.loadScene(configValues[2]);
        } else {
            Engine.loadScene(TileMap.seed);
        }
        // The superclass activation runs after the scene is chosen and before the layout below is
        // computed.
        super.activate();
        if (World.overlay != null) {
            World.overlay = null;
        }
        // The current time in milliseconds mod 9 gives a seed of 0 to 8 for the next activation;
        // if it equals either of two config entries, it is replaced by configValues[6].
        TileMap.seed = (byte)(System.currentTimeMillis() % 9L);
        if (TileMap.seed == configValues[4] || TileMap.seed == configValues[5]) {
            TileMap.seed = (byte)configValues[6];
        }
        World.setRunning(configValues[1] != 0);
        World.cameraX = configValues[7];
        this.itemWidth = configValues[8];
        this.itemHeight = configValues[9];
        // A specific screen width, or a short screen, switches the box to the alternate size.
        if (Engine.screenWidth == configValues[10] || Engine.screenHeight <= configValues[11]) {
            this.itemWidth = configValues[12];
            this.itemHeight = configValues[13];
        }
        // Centres the box by taking half the screen minus half the box, with each half rounded
        // down separately by integer division.
        this.itemX = Engine.screenWidth / configValues[3] - this.itemWidth / configValues[3];
        this.itemY = Engine.screenHeight / configValues[3] - this.itemHeight / configValues[3];
        if (Engine.screenHeight <= configValues[14]) {
            this.itemY -= configValues[15];
        }
        // rightKey is replaced on every activation and leftKey is cleared.
        rightKey  = new Button(titleText, Engine.instance, configValues[16], null);
        leftKey = null;
        // Pointer devices start on row configValues[0]; keyboard devices start on row
        // configValues[2].
        this.selectedRow = configValues[0];
        if (!Engine.pointerEvents) {
            this.selectedRow = configValues[2];
        }
        if (Engine.pointerEvents && Engine.screenWidth >= configValues[17]) {
            rightKey.x = Engine.screenWidth / configValues[3] + configValues[18];
        }
        // Buttons are made only on the first activation, so their label text, which depends on
        // pointerEvents, is fixed at that point.
        if (firstSlot == null) {
            firstSlot  = new Button(
                Engine.pointerEvents ? "" : StringTable.defaultLabel, this, configValues[19], null);
            secondSlot = new Button(
                Engine.pointerEvents ? "" : StringTable.defaultLabel, this, configValues[20], null);
            thirdSlot = new Button(
                Engine.pointerEvents ? "" : StringTable.defaultLabel, this, configValues[21], null);
            fourthSlot = new Button(
                Engine.pointerEvents ? "" : StringTable.defaultLabel, this, configValues[22], null);
            // Row configValues[2] holds first, second and third slot; row configValues[1] puts
            // fourthSlot in front and shifts the others down one place. The label arrays below use
            // the same index pattern, so each slot matches the same label in both layouts.
            Button[][] grid = new Button[configValues[3]][];
            Button[] g0 = new Button[configValues[23]];
            g0[configValues[2]] = firstSlot;
            g0[configValues[1]] = secondSlot;
            g0[configValues[3]] = thirdSlot;
            grid[configValues[2]] = g0;
            Button[] g1 = new Button[configValues[6]];
            g1[configValues[2]]  = fourthSlot;
            g1[configValues[1]]  = firstSlot;
            g1[configValues[3]]  = secondSlot;
            g1[configValues[23]] = thirdSlot;
            grid[configValues[1]] = g1;
            buttonGrid = grid;
        }
        // && binds before ||, so this reads as "currentUser is set and non-empty, or pendingUser
        // is non-empty".
        if (currentUser != null && !currentUser.equals("") || !pendingUser.equals("")) {
            String[] labels = new String[configValues[6]];
            labels[configValues[2]] = StringTable.accountLabel;
            labels[configValues[1]] = StringTable.exitLabel;
            labels[configValues[3]] = StringTable.optionLabel;
            labels[configValues[23]] = StringTable.helpLabel;
            menuLabels = labels;
        } else {
            String[] labels = new String[configValues[23]];
            labels[configValues[2]] = StringTable.exitLabel;
            labels[configValues[1]] = StringTable.optionLabel;
            labels[configValues[3]] = StringTable.helpLabel;
            menuLabels = labels;
        }
        // Resets the choice bar and emptyText to the defaults, then replaces them with the stored
        // language when its index is within itemLabels.
        Engine.choiceBar.selectedIndex = configValues[2];
        GameMidlet.emptyText = GameMidlet.itemLabels[configValues[2]];
        if (Bootstrap.readByte(langIndexKey) >= 0 &&
            Bootstrap.readByte(langIndexKey) < GameMidlet.itemLabels.length) {
            Engine.choiceBar.selectedIndex = Bootstrap.readByte(langIndexKey);
            GameMidlet.emptyText = GameMidlet.itemLabels[
                Bootstrap.readByte(langIndexKey)];
        }
        // The id is generated and written only when none is stored, so it stays the same across
        // activations.
        if (Bootstrap.readString(storedIdKey) == null) {
            Bootstrap.writeString(storedIdKey, buildTimeCode());
        }
    }

    @Override
    public final void processKeys() {
        // Either of two keys moves up one row and wraps from the first row to the last; the branch
        // below moves down and wraps back to row configValues[2].
        if (Engine.keyDown[configValues[3]] || Engine.keyDown[configValues[6]]) {
            this.selectedRow -= configValues[1];
            if (this.selectedRow < 0) {
                this.selectedRow = menuLabels.length - configValues[1];
            }
        } else if (Engine.keyDown[configValues[28]] || Engine.keyDown[configValues[5]]) {
            this.selectedRow += configValues[1];
            if (this.selectedRow > menuLabels.length - configValues[1]) {
                this.selectedRow = configValues[2];
            }
        }
        // Hit box for the rows, inset on the left and top from the menu box.
        int ox = this.itemX + configValues[15];
        int oy = this.itemY + configValues[34];
        int ow = this.itemWidth - configValues[15];
        // The dispatch below runs whenever the pointer is down inside the box, not only on a tap,
        // using whatever row is selected at that moment.
        if (Engine.pointerDown && Engine.pointerInScreenRect(ox, oy, ow, configValues[8])) {
            if (Engine.pointerTap) {
                // Converts the pointer offset into a row by dividing by the row pitch; an offset
                // of two and a half pitches selects row 2.
                this.selectedRow = (
                    (Engine.pointerY2 - (this.itemY + configValues[34]))
                    / configValues[25]
                );
            }
            // Picks the grid row that matches the account state; the bounds check ignores taps
            // below the last button.
            if (currentUser.equals("")
                    && pendingUser.equals("")) {
                if (this.selectedRow >= 0
                        && this.selectedRow < buttonGrid[
                            configValues[2]].length) {
                    buttonGrid[configValues[2]][
                        this.selectedRow].dispatch();
                }
            } else if (this.selectedRow >= 0
                    && this.selectedRow < buttonGrid[
                        configValues[1]].length) {
                buttonGrid[configValues[1]][
                    this.selectedRow].dispatch();
            }
        }
        // Key events are cleared after the superclass has handled them, so the same press is not
        // handled again on the next frame.
        super.processKeys();
        Engine.clearKeyEvents();
    }

    @Override
    public final void paint(ScaledGraphics g) {
        // Fills the whole screen before anything else is drawn.
        g.setColor(configValues[2]);
        g.fillRect(
            configValues[2], configValues[2],
            Engine.screenWidth, Engine.screenHeight
        );
        // Centres the logo horizontally and centres it vertically on itemY + configValues[15].
        int logoX = Engine.halfWidth
                  - SignUpScreen.logo.getWidth() / configValues[3];
        int logoY = this.itemY + configValues[15]
                  - SignUpScreen.logo.getHeight() / configValues[3];
        g.drawImage(SignUpScreen.logo, logoX, logoY, configValues[2]);
        // In keyboard mode, a choice bar index equal to configValues[0] is reset to
        // configValues[2].
        if (!Engine.pointerEvents
                && Engine.choiceBar.selectedIndex == configValues[0]) {
            Engine.choiceBar.selectedIndex = configValues[2];
        }
        // Rows are stacked at a pitch of configValues[25] from baseY; each gets a fill and a
        // frame, and the selected row is drawn again in shadowColor.
        int baseY = this.itemY + configValues[24];
        for (int i = configValues[2]; i < menuLabels.length; i++) {
            g.setColor(PanelRenderer.borderWidth);
            g.fillRect(
                this.itemX + configValues[15],
                baseY + i * configValues[25],
                this.itemWidth - configValues[26],
                configValues[27]
            );
            PanelRenderer.drawPanelFrame(
                this.itemX + configValues[15],
                baseY + i * configValues[25],
                this.itemWidth - configValues[26],
                configValues[27],
                g
            );
            if (i == this.selectedRow) {
                g.setColor(PanelRenderer.shadowColor);
                g.fillRect(
                    this.itemX + configValues[15],
                    baseY + i * configValues[25],
                    this.itemWidth - configValues[26],
                    configValues[27]
                );
                PanelRenderer.drawPanelFrame(
                    this.itemX + configValues[15],
                    baseY + i * configValues[25],
                    this.itemWidth - configValues[26],
                    configValues[27],
                    g
                );
            }
            if (i < menuLabels.length) {
                if (currentUser.equals("")
                        && pendingUser.equals("")) {
                    // In the no-account layout, the row at index configValues[3] has the stored
                    // language name appended.
                    if (i == configValues[3]) {
                        String langLabel =
                            GameMidlet.itemNames[Bootstrap.readByte(langIndexKey)];
                        BitmapFont.fontE.drawText(
                            g, menuLabels[i] + langLabel,
                            this.itemX + this.itemWidth / configValues[3],
                            baseY + i * configValues[25] + configValues[28],
                            configValues[3]
                        );
                    } else {
                        BitmapFont.fontE.drawText(
                            g, menuLabels[i],
                            this.itemX + this.itemWidth / configValues[3],
                            baseY + i * configValues[25] + configValues[28],
                            configValues[3]
                        );
                    }
                } else if (i == 0) {
                    // Row 0 of the account layout shows the pending user first; a current user
                    // whose name starts with guestPrefix is shown without a name.
                    String s7 = !pendingUser.equals("")
                        ? (": " + pendingUser)
                        : (currentUser.startsWith(guestPrefix)
                            ? "" : (": " + currentUser));
                    BitmapFont.fontE.drawText(
                        g, menuLabels[i] + s7,
                        this.itemX + this.itemWidth / configValues[3],
                        baseY + i * configValues[25] + configValues[28],
                        configValues[3]
                    );
                } else if (i == configValues[23]) {
                    String langLabel =
                        GameMidlet.itemNames[Bootstrap.readByte(langIndexKey)];
                    BitmapFont.fontE.drawText(
                        g, menuLabels[i] + langLabel,
                        this.itemX + this.itemWidth / configValues[3],
                        baseY + i * configValues[25] + configValues[28],
                        configValues[3]
                    );
                } else {
                    BitmapFont.fontE.drawText(
                        g, menuLabels[i],
                        this.itemX + this.itemWidth / configValues[3],
                        baseY + i * configValues[25] + configValues[28],
                        configValues[3]
                    );
                }
            }
        }
        // The clock is drawn only when timers are enabled and have fired, trigger times exist, and
        // no menu is open.
        if (Ui.timersEnabled && Ui.timerFired
                && Ui.triggerTimes.length > 0
                && Engine.currentMenu == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            // Three calendar fields chosen by config entries, each padded and joined with colons.
            String timeStr =
                padTwoDigits(cal.get(configValues[29]))
                + ":"
                + padTwoDigits(cal.get(configValues[30]))
                + ":"
                + padTwoDigits(cal.get(configValues[31]));
            // Two outlined lines at x = configValues[4]: the timer text at y = configValues[4],
            // then the clock at y = configValues[32].
            BitmapFont.fontJ.drawTextOutlined(
                g, timeLabelPrefix2 + Ui.getTimeText(),
                configValues[4], configValues[4],
                configValues[2], BitmapFont.fontK
            );
            BitmapFont.fontJ.drawTextOutlined(
                g, timeLabel + timeStr,
                configValues[4], configValues[32],
                configValues[2], BitmapFont.fontK
            );
        }
        // Slot keys are drawn only while no menu covers the screen.
        if (Engine.currentMenu == null) {
            PanelRenderer.drawItemSlots(g, leftKey, selectKey, rightKey);
        }
        // The superclass paints last, so its output lands on top of the menu.
        super.paint(g);
    }

    @Override
    public final void onAction(int actionId, Object source) {
        // Ids at or above configValues[36] are language choices; the offset matches the ids that
        // case 1002 gives its buttons (i + configValues[36]).
        if (actionId >= configValues[36]) {
            int langIdx = actionId - configValues[36];
            if (PacketConnection.getInstance().getStatus()) {
                PacketConnection.getInstance().disconnect();
            }
            // Sets the choice bar's active flag from a config entry, then applies and stores the
            // chosen language much as selectLanguage does.
            Engine.choiceBar.active = configValues[2] != 0;
            GameMidlet.emptyText      = GameMidlet.itemLabels[langIdx];
            GameMidlet.resourceLimit  = GameMidlet.itemShorts[langIdx];
            GameMidlet.zeroByte       = GameMidlet.itemBytes[langIdx];
            Bootstrap.writeByte(langIndexKey, langIdx);
            Engine.choiceBar.selectedIndex = langIdx;
        } else {
            switch (actionId) {
                case 1000:
                    // A guest-style user with a non-empty name gets a confirmation dialog whose
                    // first button sends configValues[37] back to this handler; otherwise the "-1"
                    // login is sent right away.
                    if (isGuest() && !currentUser.equals("")) {
                        Engine.showDialogButtons(
                            StringTable.confirmTitle,
                            new Button(StringTable.accountLabel, this,
                                configValues[37], null),
                            new Button(StringTable.cancelLabel, Engine.instance,
                                configValues[38], null)
                        );
                    } else {
                        leaveMenu();
                        PacketSender.getInstance().sendThreeStrings(
                            "-1", pendingCode, sessionKey);
                    }
                    break;

                case 1001:
                    // The confirmation appears only when no pending user exists; otherwise the
                    // account screen from menuFactory opens directly.
                    if (isGuest() && !currentUser.equals("")
                            && pendingUser.equals("")) {
                        Engine.showDialogButtons(
                            StringTable.confirmTitle,
                            new Button(StringTable.changeLabel, this,
                                configValues[39], null),
                            new Button(StringTable.cancelLabel, Engine.instance,
                                configValues[38], null)
                        );
                    } else {
                        Engine.menuFactory.activate();
                    }
                    break;

                case 1002:
                    // Lists every language as a button; in keyboard mode, a stored index other
                    // than configValues[0] preselects its mapped entry.
                    SyncVector itemVec = new SyncVector();
                    for (int i = configValues[2];
                         i < GameMidlet.itemNames.length; i++) {
                        itemVec.addElement(new Button(
                            GameMidlet.itemNames[i], this,
                            i + configValues[36], null));
                    }
                    Engine.choiceBar.setItems(itemVec);
                    if (Bootstrap.readByte(langIndexKey) != configValues[0]
                            && !Engine.pointerEvents) {
                        Engine.choiceBar.selectedIndex =
                            GameMidlet.itemInts[Bootstrap.readByte(langIndexKey)];
                    }
                    break;

                case 1003:
                    Ui.refreshFlag = configValues[2] != 0;
                    leaveMenu();
                    // Pending credentials are promoted and saved before sending, so the login uses
                    // the pending account when there is one.
                    if (!pendingUser.equals("")) {
                        currentUser     = pendingUser;
                        currentPassword = pendingPassword;
                        pendingUser     = "";
                        pendingPassword = "";
                        Bootstrap.writeString(savedUserKey,     currentUser);
                        Bootstrap.writeString(savedPasswordKey, currentPassword);
                    }
                    // Logs the user and the connection status before the credentials are sent.
                    LogWriter.logSession(
                        logPrefix + currentUser + logSuffix
                        + PacketConnection.getInstance().getStatus());
                    PacketSender.getInstance().sendThreeStrings(
                        currentUser, currentPassword, sessionKey);
                    break;

                case 10001:
                    Ui.refreshFlag = configValues[2] != 0;
                    leaveMenu();
                    // Unlike 1003, the "-1" login is sent before any pending credentials are
                    // promoted and saved.
                    PacketSender.getInstance().sendThreeStrings(
                        "-1", pendingCode, sessionKey);
                    if (!pendingUser.equals("")) {
                        currentUser     = pendingUser;
                        currentPassword = pendingPassword;
                        pendingUser     = "";
                        pendingPassword = "";
                        Bootstrap.writeString(savedUserKey,     currentUser);
                        Bootstrap.writeString(savedPasswordKey, currentPassword);
                    }
                    break;

                case 10004:
                    // Clears the open menu before the account screen is activated.
                    Engine.currentMenu = null;
                    Engine.menuFactory.activate();
                    break;
            }
        }
    }

    @Override
    public final void onTick() {
        // Keeps selectKey on the highlighted button of the grid row that matches the account
        // state; an out-of-range row leaves the previous key.
        if (!currentUser.equals("") || !pendingUser.equals("")) {
            if (this.selectedRow >= 0
                    && this.selectedRow < buttonGrid[
                        configValues[1]].length) {
                selectKey =
                    buttonGrid[configValues[1]][this.selectedRow];
            }
        } else if (this.selectedRow >= 0
                && this.selectedRow < buttonGrid[
                    configValues[2]].length) {
            selectKey =
                buttonGrid[configValues[2]][this.selectedRow];
        }
        // Scrolls the camera one config step per tick and wraps it to its start once it passes
        // screenWidth * configValues[23] + configValues[7].
        World.cameraX += configValues[1];
        if (World.cameraX >
                Engine.screenWidth * configValues[23] + configValues[7]) {
            World.cameraX = configValues[7];
        }
        super.onTick();
        if (Ui.timersEnabled
                && Ui.triggerTimes.length > 0
                && Ui.target != null) {
            // On the first timed tick, marks the timer as fired and sets up lastValues from the
            // trigger times.
            if (!Ui.timerFired) {
                Ui.timerFired = configValues[1] != 0;
                Ui.lastValues = Ui.initLastValues(
                    Ui.triggerTimes);
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            int currentDay = cal.get(configValues[4]);
            // Combines two calendar fields into one number, configValues[33] units per first-field
            // step, for comparison with triggerTimes.
            int currentTime =
                cal.get(configValues[29]) * configValues[33]
                + cal.get(configValues[30]);
            for (int i = configValues[2];
                 i < Ui.triggerTimes.length; i++) {
                // lastValues keeps the day each trigger last fired, so each trigger fires at most
                // once per day value.
                if (Ui.lastValues[i] != currentDay
                        && currentTime >= Ui.triggerTimes[i]) {
                    Ui.lastValues[i] = currentDay;
                    // When the task is not repeatable or not yet due, the flags are cleared,
                    // committed, and the scan stops at this trigger.
                    if (!Ui.repeatable
                            || !Ui.isDue(Ui.currentTask,
                                Ui.triggerTimes[i])) {
                        Ui.timerFired    = configValues[2] != 0;
                        Ui.dirtyFlag        = configValues[2] != 0;
                        Ui.refreshFlag      = configValues[2] != 0;
                        Ui.commit();
                        break;
                    }
                }
            }
        } else if (Ui.timerFired) {
            Ui.timerFired = configValues[2] != 0;
        }
        // ConfigLoader.chooseOption gets this screen on every tick, after the timer checks.
        ConfigLoader.chooseOption(this);
    }
}
