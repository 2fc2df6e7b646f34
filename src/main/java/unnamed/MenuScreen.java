/*
 * Draws a centred menu panel with a title and a vertical list of items, tracks which item is
 * selected, and reacts to key presses and pointer taps. Layout numbers come from intTable, which
 * the static initializer builds by decoding strings with initStrings and then packing them into
 * ints with initIntTable. activate sets the panel geometry and buttons that paint and processKeys
 * then read, and onTick scrolls the shared World camera. Action 1000 resets engine state and
 * activates the game factory, and openScreen records an id under navKey through Bootstrap.
 */
package unnamed;

public final class MenuScreen
extends BaseScreen
implements ItemListener {
    private static int guard;
    /**
     * The four panel fields are set only in activate, and paint and processKeys both depend on
     * them.
     */
    private int offsetX;
    private int offsetY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Reads the static intTable, which is filled before any instance exists because the class is
     * initialized first.
     */
    private int selectedIndex = intTable[0];
    private static String navKey;
    private static String encodedInts;
    /**
     * Indices up to 34 are read, so the decoded string must supply at least 35 ints.
     */
    private static int[] intTable;

    @Override
    public final void onAction(int id, Object source) {
        switch (id) {
            // Only id 1000 does anything; the steps run in order: drop the current screen, delete
            // the stores, rebuild the screens, pick a language, then activate the factory.
            case 1000: {
                Engine.currentScreen = null;
                Bootstrap.deleteAllStores();
                Engine.initScreens();
                AccountMenu.selectLanguage(intTable[2]);
                Engine.gameFactory.activate();
            }
        }
    }

    private static void initStrings() {
        if (guard != guard) {
            int n = guard;
        }
        navKey = MenuScreen.decodeChecked(new byte[0]);
        encodedInts = MenuScreen.decodeChecked(new byte[0]);
    }

    @Override
    public final void onTick() {
        // Moves the camera by intTable[6] each tick and wraps it back to intTable[7] once it
        // passes screenWidth * intTable[32] + intTable[7].
        if ((World.cameraX += intTable[6]) > Engine.screenWidth * intTable[32] + intTable[7]) {
            World.cameraX = intTable[7];
        }
        super.onTick();
    }

    @Override
    public final void activate() {
        if (guard != guard) {
            int n = guard;
        }
        World.viewHeight = Engine.screenHeight;
        // Loads the scene at intTable[2] in one screen state; otherwise it loads the stored seed
        // chosen on the previous activation.
        if (Engine.screenState == intTable[1]) {
            Engine.loadScene(intTable[2]);
        } else {
            Engine.loadScene(TileMap.seed);
        }
        super.activate();
        if (World.overlay != null) {
            World.overlay = null;
        }
        // The current time in milliseconds is never negative, so the seed is in 0..8; two of those
        // values are then replaced by intTable[5].
        TileMap.seed = (byte)(System.currentTimeMillis() % 9L);
        if (TileMap.seed == intTable[3] || TileMap.seed == intTable[4]) {
            TileMap.seed = (byte)intTable[5];
        }
        World.setRunning(intTable[6] != 0);
        World.cameraX = intTable[7];
        this.panelWidth = intTable[8];
        this.panelHeight = intTable[9];
        // Switches to the alternate panel size when the width matches intTable[10] exactly or the
        // height is at most intTable[11].
        if (Engine.screenWidth == intTable[10] || Engine.screenHeight <= intTable[11]) {
            this.panelWidth = intTable[12];
            this.panelHeight = intTable[13];
        }
        // Each term is divided separately, so with a divisor of 2, a 240-wide screen and a
        // 200-wide panel give 120 - 100 = 20.
        this.offsetX = Engine.screenWidth / intTable[1] - this.panelWidth / intTable[1];
        this.offsetY = Engine.screenHeight / intTable[1] - this.panelHeight / intTable[1];
        if (Engine.screenHeight <= intTable[14]) {
            this.offsetY -= intTable[15];
        }
        // In pointer mode the select button gets an empty label; otherwise it shows the login
        // label.
        selectKey = new Button(Engine.pointerEvents ? "" : StringTable.loginLabel, this, intTable[16], null);
        rightKey = new Button(StringTable.nextLabel, Engine.instance, intTable[17], null);
        this.selectedIndex = intTable[0];
        if (!Engine.pointerEvents) {
            this.selectedIndex = intTable[2];
        }
        // On wide pointer screens the two buttons sit on either side of the centre at the same
        // height above the bottom edge.
        if (Engine.pointerEvents && Engine.screenWidth >= intTable[18]) {
            selectKey.x = Engine.screenWidth / intTable[1] - intTable[19];
            rightKey.x = Engine.screenWidth / intTable[1] + intTable[20];
            selectKey.y = rightKey.y = Engine.screenHeight - intTable[21];
        }
    }

    // Decodes the payload; the last two bytes hold a checksum, a mismatch yields an empty string.
    private static String decodeChecked(byte[] data) {
        if (guard != guard) {
            int n = guard;
        }
        int payloadLength = data.length - 2;
        byte[] decoded = new byte[payloadLength];
        byte[] keyA = new byte[]{};
        for (int i = 0; i < payloadLength; ++i) {
            // Uses the same scheme as the other decoder, with position mask (i * 99) & 0xFF and
            // key slot (i * 3 + 11) & 15.
            decoded[i] = (byte)(((data[i] & 0xFF ^ (i * 99 & 0xFF) ^ keyA[i * 3 + 11 & 15] & 0xFF) & 0xFF) - (keyA[i * 1 + 0 & 15] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < payloadLength; ++i) {
            checksum = checksum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((data[payloadLength] & 0xFF) << 8 | data[payloadLength + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, payloadLength, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(intTable[2]);
        g.fillRect(intTable[2], intTable[2], Engine.screenWidth, Engine.screenHeight);
        Engine.drawBackground(g);
        PanelRenderer.drawButtonFrame(this.offsetX, this.offsetY, this.panelWidth, this.panelHeight, g);
        g.setColor(PanelRenderer.borderWidth);
        // The title box is the measured title width plus padding, centred on halfWidth; the
        // outline below uses the same rectangle.
        g.fillRoundRect(Engine.halfWidth - BitmapFont.fontO.measureWidth(StringTable.title) / intTable[1] - intTable[22], this.offsetY + intTable[23], BitmapFont.fontO.measureWidth(StringTable.title) + intTable[24], intTable[25], intTable[4], intTable[4]);
        g.setColor(PanelRenderer.shadowColor);
        g.drawRoundRect(Engine.halfWidth - BitmapFont.fontO.measureWidth(StringTable.title) / intTable[1] - intTable[22], this.offsetY + intTable[23], BitmapFont.fontO.measureWidth(StringTable.title) + intTable[24], intTable[25], intTable[4], intTable[4]);
        BitmapFont.fontO.drawText(g, StringTable.title, Engine.halfWidth, this.offsetY + intTable[22], intTable[1]);
        String[] items = StringTable.items;
        int top = this.offsetY + intTable[26];
        // Rows start at offsetY + intTable[26] and are spaced intTable[19] apart; the selected row
        // is painted a second time with the highlight colours.
        for (int i = intTable[2]; i < items.length; ++i) {
            g.setColor(PanelRenderer.borderWidth);
            g.fillRect(this.offsetX + intTable[15], top + i * intTable[19], this.panelWidth - intTable[27], intTable[28]);
            g.setColor(intTable[29]);
            g.drawRect(this.offsetX + intTable[15], top + i * intTable[19], this.panelWidth - intTable[27], intTable[28]);
            if (i == this.selectedIndex) {
                g.setColor(PanelRenderer.shadowColor);
                g.fillRect(this.offsetX + intTable[15], top + i * intTable[19], this.panelWidth - intTable[27], intTable[28]);
                g.setColor(intTable[30]);
                g.drawRect(this.offsetX + intTable[15], top + i * intTable[19], this.panelWidth - intTable[27], intTable[28]);
            }
            BitmapFont.fontE.drawText(g, items[i], this.offsetX + this.panelWidth / intTable[1], top + i * intTable[19] + intTable[31], intTable[1]);
        }
        super.paint(g);
        PanelRenderer.drawItemSlots(g, leftKey, selectKey, rightKey);
    }

    public static void openScreen(int id) {
        if (guard != guard) {
            int n = guard;
        }
        // Stores the id under the decoded navKey and nothing more.
        Bootstrap.writeByte(navKey, id);
    }

    // Packs every four chars of the decoded text into one int.
    private static void initIntTable() {
        if (guard != guard) {
            int n = guard;
        }
        String s = encodedInts;
        int count = s.length() / 4;
        intTable = new int[count];
        for (int i = 0; i < count; ++i) {
            intTable[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void processKeys() {
        if (Engine.keyDown[intTable[1]] || Engine.keyDown[intTable[5]] || Engine.keyDown[intTable[4]] || Engine.keyDown[intTable[31]]) {
            // Any of the four keys toggles the selection, from 0 to intTable[6] and from anything
            // else to intTable[2], which fits a two-item list.
            this.selectedIndex = this.selectedIndex == 0 ? intTable[6] : intTable[2];
        }
        // The hit area starts at offsetY + intTable[33], while paint starts its rows at offsetY +
        // intTable[26].
        if (Engine.pointerDown && Engine.pointerInScreenRect(this.offsetX + intTable[15], this.offsetY + intTable[33], this.panelWidth - intTable[15], intTable[34])) {
            if (Engine.pointerTap) {
                // The row is found by integer division of the distance below the hit area's top;
                // with a pitch of 30, a point 65 pixels down gives row 2.
                this.selectedIndex = (Engine.pointerY2 - (this.offsetY + intTable[33])) / intTable[19];
            }
            // Any press inside the list area fires the action at intTable[16], whether or not it
            // was a tap; onAction ignores every id except 1000.
            this.onAction(intTable[16], null);
        }
        super.processKeys();
        // Runs after super.processKeys, so both this class and the base class see the keys for
        // this frame before they are cleared.
        Engine.clearKeyEvents();
    }

    static {
        // initIntTable reads encodedInts, so the strings must be decoded first.
        MenuScreen.initStrings();
        MenuScreen.initIntTable();
    }
}
