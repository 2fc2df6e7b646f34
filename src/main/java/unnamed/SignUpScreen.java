/*
 * Runs an account entry screen: it builds up to four text-input fields stacked one under another,
 * sends key input to whichever field is focused, animates a scrolling backdrop and rotating tips,
 * and turns button actions into checks, stored preferences and network requests. Every literal
 * number used here comes from the constants table, which the static initializer decodes from
 * packedData right after initStrings fills the string fields, so both must finish before an
 * instance is built. The methods override BaseScreen hooks. update feeds keys to the focused
 * field, onTick animates and picks soft keys, and paint draws. onAction receives the numeric ids
 * of the Buttons that name this screen as their listener. The premium flag decides whether the
 * confirmation and email fields are ticked, painted and focusable.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import nso.GameMidlet;

/**
 * Screen that also acts as the listener for its own Buttons, so each button id comes back through
 * onAction.
 */
public final class SignUpScreen extends BaseScreen implements ItemListener {

    private static String  confirmMessage;
    private static String  guestPrefix;
    private static String  recordKey;

    /**
     * Toggled by action 2001 and by a pointer tap; in onTick it chooses whether the help soft key
     * shows maskText or helpText.
     */
    private boolean        mirrored         = constants[1] != 0;
    private static String  emailHint;
    private static String  logoutMessage;

    private static String  titleString;
    private static String  packedData;
	private static String  statKey;

    private static String  versionText;
    private static String  removeMessage;

    private static String  rateUrl;
    /**
     * Which input row the key cursor is on; processKeys wraps it between 0 and constants[21] and
     * maps it to the focused field.
     */
    private int            selectedIndex;

    /**
     * Current tip wrapped to the screen width; rebuilt in onTick and drawn by paint only while a
     * menu is open.
     */
    private String[]       lines;
    /**
     * Together with scrollX, scrollSpeed and scrollAccel this drives the bouncing motion in
     * onTick; the motion stops for good once this goes negative.
     */
    private int            scrollOffset;
    private int            scrollX;
    /**
     * Eased toward targetY each tick; activate and resetFields reset it to constants[0].
     */
    private int            currentY;
    private static String  deleteMessage;
    private int            scrollSpeed;
    /**
     * Index into StringTable.tips for the rotating tip; a negative value turns the rotation off.
     */
    private int            scrollCounter2   = constants[6];
    /**
     * Left soft-key button; activate, resetFields and action 10021 reassign or restore it.
     */
    private Button         defaultCommand;

    public static String   title;
    private String         enteredName;
    /**
     * Decides whether the confirmation and email fields take part in input, ticking and painting;
     * activate, resetFields and several actions overwrite it.
     */
    private boolean        premium          = constants[1] != 0;
    private int            menuY;
    private int            scrollAccel      = constants[2];
    /**
     * Set to the most recently built screen and returned by getInstance.
     */
    private static SignUpScreen instance;
    private static String  soundPrefKey;
    private static String  signOutLabel;
    /**
     * Vertical resting position that currentY approaches; set once in the constructor from the
     * screen height.
     */
    private int            targetY;
    private static String  emailLabel;

    /**
     * Decoded integer table built by initConstants; each instance field initializer that reads it
     * runs only after the static block has filled it.
     */
    private static int[]   constants;
    private int            menuWidth;
    private CanvasScreen   emailField;
    /**
     * Drawn above the form only when it is non-null and the screen is taller than constants[18].
     */
    public static Image    logo;
    private static String  upgradeUrl;

    private CanvasScreen   passwordField;
    private CanvasScreen   nameField;
    private Button         backCommand;

    private Button         helpCommand;
    private CanvasScreen   passwordConfirmField;
    private Button         exitCommand;

    static {
        // initStrings must run first because initConstants parses packedData, which initStrings
        // sets; title is copied only after titleString exists.
        initStrings();
        initConstants();
        title = titleString;
    }


    /**
     * Sets up the backdrop seed, the layout and the four fields, fills in any known user, and
     * chooses the initial soft keys.
     */
    public SignUpScreen() {
        scrollOffset = constants[1];
        scrollX = constants[7];
        this.scrollSpeed = constants[4];
        this.enteredName = "";
        instance = this;
        this.premium = constants[1] != 0;
        // The current time modulo 9 gives a seed from 0 to 8; for example a time of 1234567 ms
        // gives 1. Two values listed in the constants table are swapped for constants[10].
        if ((TileMap.seed = (byte) (System.currentTimeMillis() % 9L)) == constants[8] || TileMap.seed == constants[9]) {
            TileMap.seed = (byte) constants[10];
        }
        World.setRunning(constants[4] != 0);
        World.cameraX = constants[11];
        // Taller screens place the resting Y farther up by using a different offset.
        if (Engine.screenHeight > constants[12]) {
            this.targetY = Engine.screenHeight - constants[13];
        } else {
            this.targetY = Engine.screenHeight - constants[14];
        }
        this.currentY = constants[0];
        this.menuWidth = Engine.screenWidth - constants[15];
        // The menu width is clamped into the range constants[16] to constants[17], whatever the
        // screen width.
        if (this.menuWidth < constants[16]) {
            this.menuWidth = constants[16];
        }
        if (this.menuWidth > constants[17]) {
            this.menuWidth = constants[17];
        }
        // On short screens the rows start at the fixed constants[19] instead of being measured up
        // from the bottom edge.
        this.menuY = Engine.screenHeight - BaseScreen.viewSize - constants[8];
        if (Engine.screenHeight <= constants[18]) {
            this.menuY = constants[19];
        }
        this.nameField = new CanvasScreen();
        this.nameField.title = StringTable.nameHint;
        this.nameField.x = Engine.halfWidth - constants[19] - constants[20];
        this.nameField.y = this.menuY;
        this.nameField.width = this.menuWidth;
        this.nameField.height = BaseScreen.viewSize + constants[2];
        this.nameField.focused = constants[4] != 0;
        this.nameField.setMaxLength(constants[21]);
        // These are static fields shared by every CanvasScreen, so setting them once here covers
        // all four fields.
        CanvasScreen.midlet = GameMidlet.instance;
        CanvasScreen.keyboard = GameCanvas.instance;
        this.passwordField = new CanvasScreen();
        this.passwordField.title = StringTable.passwordHint;
        this.passwordField.x = Engine.halfWidth - constants[19] - constants[20];
        // The compound assignment moves menuY down by constants[22] before each field below the
        // first, so field k sits k times constants[22] under the name field.
        this.passwordField.y = this.menuY += constants[22];
        this.passwordField.width = this.menuWidth;
        this.passwordField.height = BaseScreen.viewSize + constants[2];
        this.passwordField.focused = constants[1] != 0;
        this.passwordField.setMaxLength(constants[2]);
        this.passwordConfirmField = new CanvasScreen();
        this.passwordConfirmField.title = StringTable.confirmHint;
        this.passwordConfirmField.x = Engine.halfWidth - constants[19] - constants[20];
        this.passwordConfirmField.y = this.menuY += constants[22];
        this.passwordConfirmField.width = this.menuWidth;
        this.passwordConfirmField.height = BaseScreen.viewSize + constants[2];
        this.passwordConfirmField.focused = constants[1] != 0;
        this.passwordConfirmField.setMaxLength(constants[2]);
        this.emailField = new CanvasScreen();
        this.emailField.title = emailLabel;
        this.emailField.x = Engine.halfWidth - constants[19] - constants[20];
        this.emailField.y = this.menuY += constants[22];
        this.emailField.width = this.menuWidth;
        this.emailField.height = BaseScreen.viewSize + constants[2];
        this.emailField.focused = constants[1] != 0;
        this.emailField.setMaxLength(constants[21]);
        this.mirrored = constants[4] != 0;
        // A stored user whose name starts with guestPrefix gets blank fields; any other stored
        // user has the name and password filled in.
        if (AccountMenu.currentUser != null) {
            if (AccountMenu.currentUser.startsWith(guestPrefix)) {
                this.nameField.setText("");
                this.passwordField.setText("");
            } else {
                this.nameField.setText(AccountMenu.currentUser);
                this.passwordField.setText(AccountMenu.currentPassword);
            }
        }
        this.selectedIndex = constants[1];
        this.backCommand = new Button(StringTable.backText, this, constants[23], null);
        this.helpCommand = new Button(StringTable.helpText, this, constants[24], null);
        this.exitCommand = new Button(StringTable.exitText, this, constants[25], null);
        new Button(StringTable.signInText, this, constants[26], null);
        // The left key takes a sign-in action or a change-account action, with different ids,
        // depending on the premium flag set above.
        if (!this.premium) {
            leftKey = this.defaultCommand = new Button(StringTable.signInText, this, constants[3], null);
        } else {
            leftKey = this.defaultCommand = new Button(StringTable.changeAccountText, this, constants[5], null);
        }
        // Touch devices with wide screens get no select key and a right-hand back key; all other
        // devices put back on select and the name editor on the right key.
        if (Engine.pointerEvents && Engine.screenWidth >= constants[27]) {
            selectKey = null;
            rightKey = this.backCommand;
            return;
        }
        selectKey = this.backCommand;
        rightKey = this.nameField.editor;
    }

    /**
     * Fills every static string from its byte array through decodeBytes; it must run before
     * initConstants reads packedData.
     */
    private static void initStrings() {
        recordKey = decodeBytes(new byte[] {});
        confirmMessage = decodeBytes(new byte[] {});
        emailLabel = decodeBytes(new byte[] {});
        guestPrefix = decodeBytes(new byte[] {});
        soundPrefKey = decodeBytes(new byte[] {});
        emailHint = decodeBytes(new byte[] {});
        versionText = decodeBytes(new byte[] {});
        upgradeUrl = decodeBytes(new byte[] {});
        statKey = decodeBytes(new byte[] { -60, -69, 11, -53, -60, -110, 62, -55, -37, 107, 0, -12 });
        removeMessage = decodeBytes(new byte[] {});
        logoutMessage = decodeBytes(new byte[] {});
        signOutLabel = decodeBytes(new byte[] {});
        rateUrl = decodeBytes(new byte[] {});
        deleteMessage = decodeBytes(new byte[] {});
        titleString = decodeBytes(new byte[] {});
        packedData = decodeBytes(new byte[] { 97, 107, -41, -125, 53, -96, 105, -21, 114, 74, -112, -122, 84, -54, -114, -118, -48, -36, -117, 87, 115, 35, 62, 97, 99, 90, -128, 92, 41, 25, 29, -35, 117, -17, -13, 39, 89, 28, -91, -34, 33, -21, 7, -93, -36, 42, -82, -24, -53, 60, -88, 112, -64, -61, 30, 1, 70, -70, -96, -10, 0, 58, -66, -8, -95, -108, 88, 64, -74, -125, -18, 49, 50, 73, 80, -58, 20, 12, 78, -56, -112, -34, -53, 80, -90, -29, -72, -106, 34, -102, 64, -112, -92, 26, 94, -40, -116, 108, 120, -96, -97, -109, -50, -47, 21, -22, 112, 38, -23, 106, 110, 41, -15, -52, 104, -80, -127, 76, 111, -63, 2, -1, -93, -128, 36, 122, 117, 125, 44, 76, 24, -127, 54, -77, -82, -15, 26, -54, 16, 6, 15, 74, 14, 8, 17, -40, 8, -112, 102, -34, -66, -31, -30, -41, 0, 22, -60, -104, -16, 24, 64, -84, 118, 122, 86, 83, -114, -25, -46, 42, 48, 103, -12, -86, 46, -70, 112, -68, 40, -3, 70, 67, -98, -121, -62, 58, 32, 126, -28, -70, 85, 87, 96, -116, -5, -7, 54, 115, 77, -89, -78, 10, -45, 3, -50, -118, -50, 77, 81, -51, -56, -48, 61, -83, -42, -95, -94, 19, 2, 9, -124, -102, -75, -113, 0, -20, -42, 102, 100, 19, 78, 74, -44, -118, -16, -90, -115, 40, 15, -88, 48, -86, 17, 48, 6, 65, -94, 65, -126, 28, 34, -27, -92, -7, -20, -3, 123, -52, -105, 18, 53, -39, 123, 96 });
    }

    /**
     * Shared by actions 4000 and 4001. It opens a connection with mode constants[21], sends the
     * login info, and then sends name, password and email as three strings, in that order, after
     * the connection call.
     */
    private void openMenu(final String name) {
        GameMidlet.emptyText = GameMidlet.itemLabels[constants[1]];
        Engine.showText(StringTable.loadingText);
        Engine.connect(constants[21]);
        Engine.showText(StringTable.connectingText);
        PacketSender.getInstance().sendLoginInfo();
        PacketSender.getInstance().sendThreeUtfC(name, this.passwordField.getText(),
                this.emailField.getText());
    }

	/**
	 * Unscrambles each byte using its position and a sixteen-entry key cycle, then checks a 16-bit
	 * rolling hash (value times 31 plus byte) against the big-endian pair in the last two input
	 * bytes. It returns an empty string on a hash mismatch or on a UTF-8 conversion error.
	 */
	private static String decodeBytes(final byte b[]) {
		// the last two bytes hold a checksum of the decoded text
		int length = b.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for (int i = 0; i < length; i++) {
			// Each byte is XORed with the low byte of i*31, has a key byte subtracted modulo 256,
			// and is XORed with another key byte; the two key indices step through the key at
			// different offsets.
			decoded[i] = (byte) (((b[i] & 0xff ^ i * 31 & 0xff) - (key[i * 15 + 12 & 0xf] & 0xff) & 0xff
					^ key[i * 1 + 0 & 0xf] & 0xff) & 0xff);
		}
		int checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
		}
		// A mismatch yields an empty string rather than partially decoded text, so callers never
		// see unchecked bytes.
		if (checksum != ((b[length] & 0xff) << 8 | b[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}


	@Override
	public final void update(int elapsedTime) {
        // Only one field handles keys per frame, with priority name, then password, then confirm
        // and email, which count only when premium is set.
        if (this.nameField.focused) {
            this.nameField.handleKey(elapsedTime);
        } else if (this.passwordField.focused) {
            this.passwordField.handleKey(elapsedTime);
        } else if (this.premium && this.passwordConfirmField.focused) {
            this.passwordConfirmField.handleKey(elapsedTime);
        } else if (this.premium && this.emailField.focused) {
            this.emailField.handleKey(elapsedTime);
        }
        super.update(elapsedTime);
    }

	@Override
	public final void onTick() {
        // The camera scrolls by constants[4] each tick and wraps back to constants[11] once it
        // passes screenWidth times constants[21] plus that start.
        World.cameraX = World.cameraX + constants[4];
        if (World.cameraX > Engine.screenWidth * constants[21] + constants[11]) {
            World.cameraX = constants[11];
        }
        this.nameField.tick();
        this.passwordField.tick();
        if (this.premium) {
            this.passwordConfirmField.tick();
            this.emailField.tick();
        }
        if (this.targetY != this.currentY) {
            // Eases toward the target by shifting the remaining gap right by constants[4]. A
            // positive gap smaller than 2 to the power of that shift gives a step of zero. A
            // negative gap moves at least one, because the shift rounds toward negative infinity.
            this.currentY += this.targetY - this.currentY >> constants[4];
        }
        // Picks the soft keys anew every tick, so changes to premium or selectedIndex show up on
        // the next frame.
        if (Engine.pointerEvents) {
            selectKey = null;
            if (this.premium == true) {
                rightKey = this.exitCommand;
            } else {
                rightKey = this.backCommand;
            }
        } else if (this.premium == true) {
            selectKey = this.exitCommand;
        } else if (this.selectedIndex == constants[2]) {
            selectKey = this.helpCommand;
            if (this.mirrored) {
                selectKey.text = StringTable.maskText;
            } else {
                selectKey.text = StringTable.helpText;
            }
        } else {
            selectKey = this.backCommand;
        }
        // scrollX moves by speed times offset while the offset itself changes by speed times
        // accel. The speed reverses when the offset drops to zero or below, or when scrollX goes
        // above zero, and in the second case it also pulls the offset back by constants[2] times
        // accel.
        if (this.scrollOffset >= 0) {
            this.scrollX = this.scrollX + this.scrollSpeed * this.scrollOffset;
            this.scrollOffset = this.scrollOffset + this.scrollSpeed
                    * this.scrollAccel;
            if (this.scrollOffset <= 0) {
                this.scrollSpeed = -this.scrollSpeed;
            }
            if (this.scrollX > 0) {
                this.scrollSpeed = -this.scrollSpeed;
                this.scrollOffset -= constants[2] * this.scrollAccel;
            }
        }
        // Moves to the next tip every constants[11] frames, wrapping to constants[1] at the end of
        // the tips array, and rewraps it to the screen width less constants[28].
        if (this.scrollCounter2 >= 0
                && Engine.frameTick % constants[11] == 0) {
            this.scrollCounter2 += constants[4];
            if (this.scrollCounter2 >= StringTable.tips.length) {
                this.scrollCounter2 = constants[1];
            }
            this.lines = BitmapFont.fontI.wrapText(
                    StringTable.tips[this.scrollCounter2], Engine.screenWidth
                            - constants[28]);
        }
    }

	@Override
	public final void paint(ScaledGraphics g) {
        g.setColor(constants[1]);
        g.fillRect(constants[1], constants[1], Engine.screenWidth,
                Engine.screenHeight);
        int menuTop = this.nameField.y - constants[29];
        if (Engine.screenHeight <= constants[30]) {
            menuTop += 5;
        }
        if (Engine.currentMenu == null) {
            // The frame height uses constants[34] when premium is set and constants[35] otherwise,
            // to fit two or four rows.
            if (this.premium) {
                PanelRenderer.drawButtonFrame(Engine.halfWidth
                        - constants[31], this.nameField.y - constants[32],
                        constants[33], constants[34], g);
            } else {
                PanelRenderer.drawButtonFrame(Engine.halfWidth
                        - constants[31], this.nameField.y - constants[32],
                        constants[33], constants[35], g);
            }
            if (Engine.screenHeight > constants[18] && logo != null) {
                g.drawImage(logo, Engine.halfWidth, menuTop
                        - constants[2], constants[21]);
            }
            this.nameField.paintWithBackground(g);
            this.passwordField.paintWithBackground(g);
            if (this.premium) {
                this.passwordConfirmField.paintWithBackground(g);
                this.emailField.paintWithBackground(g);
            }
            // Resets the clip to the whole screen, since the field painting may leave a smaller
            // one.
            g.setClip(constants[1], constants[1], Engine.screenWidth,
                    Engine.screenHeight);
            // Wide screens draw hint text inside each empty field, in fontK when it is focused and
            // fontE when not; narrow screens draw short labels to the left of each field instead.
            if (Engine.screenWidth > constants[12]) {
                if (this.nameField.getText().equals("")) {
                    if (!this.nameField.focused) {
                        BitmapFont.fontE.drawText(g, StringTable.nameHint,
                                this.nameField.x + constants[8],
                                this.nameField.y + constants[36],
                                constants[1]);
                    } else {
                        BitmapFont.fontK.drawText(g, StringTable.nameHint,
                                this.nameField.x + constants[8],
                                this.nameField.y + constants[36],
                                constants[1]);
                    }
                }
                if (this.passwordField.getText().equals("")) {
                    if (!this.passwordField.focused) {
                        BitmapFont.fontE.drawText(g,
                                StringTable.passwordHint, this.passwordField.x
                                        + constants[8], this.passwordField.y
                                        + constants[36], constants[1]);
                    } else {
                        BitmapFont.fontK.drawText(g,
                                StringTable.passwordHint, this.passwordField.x
                                        + constants[8], this.passwordField.y
                                        + constants[36], constants[1]);
                    }
                }
                if (this.premium) {
                    if (this.passwordConfirmField.getText().equals("")) {
                        if (!this.passwordConfirmField.focused) {
                            BitmapFont.fontE.drawText(g,
                                    StringTable.confirmLabel,
                                    this.passwordConfirmField.x
                                            + constants[8],
                                    this.passwordConfirmField.y
                                            + constants[36], constants[1]);
                            // The confirm hint is two pieces: confirmLabel at one offset and
                            // passwordHint at constants[37], both on the same baseline.
                            BitmapFont.fontE.drawText(g,
                                    StringTable.passwordHint,
                                    this.passwordConfirmField.x
                                            + constants[37],
                                    this.passwordConfirmField.y
                                            + constants[36], constants[1]);
                        } else {
                            BitmapFont.fontK.drawText(g,
                                    StringTable.confirmLabel,
                                    this.passwordConfirmField.x
                                            + constants[8],
                                    this.passwordConfirmField.y
                                            + constants[36], constants[1]);
                            BitmapFont.fontK.drawText(g,
                                    StringTable.passwordHint,
                                    this.passwordConfirmField.x
                                            + constants[37],
                                    this.passwordConfirmField.y
                                            + constants[36], constants[1]);
                        }
                    }
                    if (this.emailField.getText().equals("")) {
                        if (!this.emailField.focused) {
                            BitmapFont.fontE.drawText(g, emailHint,
                                    this.emailField.x + constants[8],
                                    this.emailField.y + constants[8],
                                    constants[1]);
                        } else {
                            BitmapFont.fontK.drawText(g, emailHint,
                                    this.emailField.x + constants[8],
                                    this.emailField.y + constants[8],
                                    constants[1]);
                        }
                    }
                }
            } else {
                if (this.nameField.getText().equals("")) {
                    BitmapFont.fontE.drawText(g, StringTable.nameShort,
                            this.nameField.x - constants[22],
                            this.nameField.y + constants[36], constants[1]);
                }
                if (this.passwordField.getText().equals("")) {
                    BitmapFont.fontE.drawText(g,
                            StringTable.passwordShort, this.passwordField.x
                                    - constants[22], this.passwordField.y
                                    + constants[36], constants[1]);
                }
                // On narrow screens the confirm and email labels are drawn whether or not those
                // fields contain text.
                if (this.premium) {
                    BitmapFont.fontE.drawText(g, StringTable.confirmShort,
                            this.passwordConfirmField.x - constants[22],
                            this.passwordConfirmField.y - constants[4],
                            constants[1]);
                    BitmapFont.fontE.drawText(g,
                            StringTable.passwordShort,
                            this.passwordConfirmField.x - constants[22],
                            this.passwordConfirmField.y + constants[38],
                            constants[1]);
                    BitmapFont.fontE.drawText(g, emailHint,
                            this.emailField.x - constants[22],
                            this.emailField.y + constants[8], constants[1]);
                }
            }
        } else if (this.lines != null) {
            // Each tip line is centred horizontally and placed constants[39] lower than the
            // previous one, starting from the form's frame top.
            for (int i = constants[1]; i < this.lines.length; ++i) {
                BitmapFont.fontI.drawTextOutlined(
                        g,
                        this.lines[i],
                        Engine.screenWidth
                                / constants[2],
                        this.nameField.y
                                - constants[32]
                                + i * constants[39],
                        constants[2],
                        BitmapFont.fontK);
            }
        }
        // The version string is drawn in the top-right corner with anchor constants[4].
        BitmapFont.fontK.drawText(g, versionText,
                Engine.screenWidth - constants[8], constants[8], constants[4]);
        super.paint(g);
    }


	/**
	 * Does the same scene reset as activate but sets premium from constants[4], skips the record
	 * key and pending list, and puts signOutLabel on the left key.
	 */
	public final void resetFields(boolean flag) {
        this.premium = constants[4] != 0;
        this.currentY = constants[0];
        World.viewHeight = Engine.screenHeight;
        // Screen state constants[2] loads scene constants[1]; any other state loads the scene
        // chosen by the constructor's seed.
        if (Engine.screenState == constants[2]) {
            Engine.loadScene(constants[1]);
        } else {
            Engine.loadScene(TileMap.seed);
        }
        super.activate();
        if (World.overlay != null) {
            World.overlay = null;
        }
        // A choice bar that already exists is replaced with an empty one; a null choice bar is
        // left null.
        if (Engine.choiceBar != null) {
            Engine.choiceBar = new ChoiceBar();
        }
        Engine.musicEnabled = constants[1] != 0;
        leftKey = this.defaultCommand = new Button(
                signOutLabel, this, constants[5], null);
    }

	@Override
	public final void onAction(int actionId, Object payload) {
        switch (actionId) {
            // Focuses the name field alone, sets premium from constants[4] and installs a
            // change-account left key with id constants[41].
            case 1002: {
                this.premium = constants[4] != 0;
                this.passwordField.focused = constants[1] != 0;
                this.passwordConfirmField.focused = constants[1] != 0;
                this.emailField.focused = constants[1] != 0;
                this.nameField.focused = constants[4] != 0;
                rightKey = this.nameField.editor;
                leftKey = new Button(StringTable.changeAccountText,
                        this, constants[41], null);
                break;
            }
            case 1003: {
                try {
                    GameMidlet.instance.platformRequest(upgradeUrl);
                } catch (Exception clientId) {
                    clientId.printStackTrace();
                }
                break;
            }
            // Builds the settings choice list. The sound toggle appears only without pointer
            // events and is labelled from the byte stored under statKey. Close is always added,
            // and logout only while this screen is the current one.
            case 1004: {
                final SyncVector clientId2 = new SyncVector();
                final int i = Bootstrap.readByte(statKey);
                if (!Engine.pointerEvents) {
                    if (i == constants[4]) {
                        clientId2.addElement(new Button(
                                StringTable.disableSoundText, this,
                                constants[42], null));
                    } else {
                        clientId2
                                .addElement(new Button(
                                        StringTable.enableSoundText, this, constants[43],
                                        null));
                    }
                }
                clientId2.addElement(new Button(StringTable.closeText, this, constants[44], null));
                if (Engine.currentScreen == this) {
                    clientId2.addElement(new Button(StringTable.logoutText,
                            this, constants[45], null));
                }
                Engine.choiceBar.setItems(clientId2);
                break;
            }
            case 1005: {
                Engine.showDialogButtons(StringTable.exitConfirmTitle, new Button(
                        removeMessage, this, constants[46], null), new Button(
                        logoutMessage, this, constants[47], null));
                break;
            }
            case 1006: {
                Engine.showDialogButtons(StringTable.confirmTitle, new Button(
                        StringTable.okText, this, constants[48], null), new Button(
                        StringTable.cancelText, Engine.getInstance(),
                        constants[49], null));
                break;
            }
            case 1009: {
                Bootstrap.deleteAllStores();
                break;
            }
            // Stores the credentials as pending only when both name and password are non-empty,
            // and activates the game factory in every case.
            case 2000: {
                if (!this.nameField.getText().equals("") && !this.passwordField.getText().equals("")) {
                    AccountMenu.pendingUser = this.nameField.getText();
                    AccountMenu.pendingPassword = this.passwordField.getText();
                }
                Engine.gameFactory.activate();
                break;
            }
            case 2001: {
                if (this.mirrored) {
                    this.mirrored = (constants[1] != 0);
                } else {
                    this.mirrored = (constants[4] != 0);
                }
                break;
            }
            // Checks run in order and the first failure shows its warning and stops; the
            // invalid-character check returns directly, which has the same effect because nothing
            // follows the switch.
            case 2002: {
                if (this.nameField.getText().equals("")) {
                    Engine.showWarning(StringTable.nameRequired);
                    break;
                }
                final char[] chars = this.nameField.getText().toCharArray();
                for (int j = constants[1]; j < chars.length; ++j) {
                    if (!CanvasScreen.isInputChar(chars[j])) {
                        Engine.showWarning(StringTable.nameInvalid);
                        return;
                    }
                }
                if (this.passwordField.getText().equals("")) {
                    Engine.showWarning(StringTable.emailRequired);
                    break;
                }
                if (this.passwordConfirmField.getText().equals("")) {
                    Engine.showWarning(StringTable.passwordRequired);
                    break;
                }
                this.passwordConfirmField.getText().equals("");

                // The name must have at least constants[8] characters.
                if (this.nameField.getText().length() < constants[8]) {
                    Engine.showWarning(StringTable.passwordTooShort);
                    break;
                }
                if (!this.passwordField.getText().equals(
                        this.passwordConfirmField.getText())) {
                    Engine.showWarning(StringTable.passwordMismatch);
                    break;
                }
                // A non-empty email opens the message dialog built from two labels around the
                // name; an empty email goes to the register confirmation instead.
                if (!this.emailField.getText().equals("")) {
                    Engine.messageDialog
                            .setMessage(
                                    String.valueOf(StringTable.labels[constants[1]])
                                            + " "
                                            + this.nameField.getText()
                                            + ", "
                                            + StringTable.labels[constants[4]],
                                    new Button(StringTable.okText, this,
                                            constants[50], null), null,
                                    new Button(StringTable.cancelText,
                                            Engine.instance,
                                            constants[49], null));
                    Engine.currentMenu = Engine.messageDialog;
                    break;
                }
                Engine.showDialogButtons(SignUpScreen.confirmMessage, new Button(
                        StringTable.registerText, this, constants[51], null),
                        new Button(StringTable.cancelText,
                                Engine.instance, constants[49], null));
                break;
            }
            case 2003: {
                GameMidlet.openUrl(SignUpScreen.rateUrl);
                break;
            }
            case 2004: {
                Engine.dialogScreen.showMessage(StringTable.waitingTitle,
                        new Button(StringTable.backText, this, constants[52], null),
                        constants[1]);
                break;
            }
            case 2005: {
                Engine.showDialogButtons(SignUpScreen.deleteMessage, new Button(
                        StringTable.backText, this, constants[53], null),
                        new Button(StringTable.cancelText,
                                Engine.instance, constants[49], null));
                break;
            }
            // Both sound actions store the preference through setSound and then close any open
            // screens.
            case 3000: {
                setSound(constants[1] != 0);
                Engine.clearScreens();
                break;
            }
            case 3001: {
                setSound(constants[4] != 0);
                Engine.clearScreens();
                break;
            }
            case 4000: {
                this.openMenu(this.nameField.getText());
                break;
            }
            case 4001: {
                this.openMenu(this.nameField.getText());
                break;
            }
            case 10021: {
                this.premium = (constants[1] != 0);
                this.passwordField.focused = (constants[1] != 0);
                this.passwordConfirmField.focused = (constants[1] != 0);
                this.nameField.focused = (constants[4] != 0);
                rightKey = this.nameField.editor;
                leftKey = this.defaultCommand;
                break;
            }
            case 10041: {
                // Actions 10041 and 10042 store constants[1] or constants[4] under statKey and
                // then show the same save notice.
                Bootstrap.writeByte(SignUpScreen.statKey, constants[1]);
                Engine.showActionDialog(StringTable.saveNotice,
                        constants[54], null);
                break;
            }
            case 10042: {
                Bootstrap.writeByte(SignUpScreen.statKey, constants[4]);
                Engine.showActionDialog(StringTable.saveNotice,
                        constants[54], null);
                break;
            }
            // Clears screens, opens menu screen constants[6], then asks the platform to end the
            // MIDlet.
            case 10061: {
                Engine.clearScreens();
                MenuScreen.openScreen(constants[6]);
                GameMidlet.instance.notifyDestroyed();
                break;
            }
            // Keeps the typed name in enteredName so that 200421 and 200422 can use it once the
            // confirm dialog returns.
            case 20041: {
                this.enteredName = Engine.dialogScreen.panel
                        .getText().toString();
                Engine.clearScreens();
                if (this.enteredName.equals("")) {
                    Engine.showWarning(StringTable.nameRequired);
                    break;
                }
                Engine.showDialogButtons(StringTable.confirmNameText, new Button(
                        StringTable.yesText, this, constants[55], null),
                        new Button(StringTable.cancelText, this,
                                constants[56], null));
                break;
            }
            case 20051: {
                World.getInstance().activate();
                break;
            }
            case 20052: {
                GameMidlet.openUrl(SignUpScreen.rateUrl);
                break;
            }
            // Like openMenu, but it connects with mode constants[4] and sends only the stored
            // name.
            case 200421: {
                Engine.clearScreens();
                String name = this.enteredName;
                GameMidlet.emptyText = GameMidlet.itemLabels[constants[1]];
                Engine.showText(StringTable.loadingText);
                Engine.connect(constants[4]);
                Engine.showText(StringTable.waitText);
                PacketSender.getInstance().sendName(name);
                break;
            }
            case 200422: {
                // Each "#" in the format is replaced by the entered name; for example "# is taken"
                // with name bob becomes "bob is taken".
                Engine.showWarning(GameUtils.replaceAll(
                        StringTable.nameTakenFormat, "#", this.enteredName));
                break;
            }
        }
    }

    /**
     * Applies the setting to the engine at once and stores constants[4] for on or constants[2] for
     * off under soundPrefKey.
     */
    private static void setSound(final boolean soundOn) {
        Engine.musicEnabled = soundOn;
        Bootstrap.writeByte(SignUpScreen.soundPrefKey,
                soundOn ? constants[4] : constants[2]);
    }

	@Override
	public final void onLeave() {
        super.onLeave();
    }

	@Override
	public final void processKeys() {
        // The key at constants[2] moves the cursor up and wraps from below 0 to constants[21]; the
        // key at constants[40] moves it down and wraps past constants[21] to constants[1].
        if (Engine.keyDown[constants[2]]) {
            this.selectedIndex -= constants[4];
            if (this.selectedIndex < 0) {
                this.selectedIndex = constants[21];
            }
        } else if (Engine.keyDown[constants[40]]) {
            this.selectedIndex += constants[4];
            if (this.selectedIndex > constants[21]) {
                this.selectedIndex = constants[1];
            }
        }
        // Focus and rightKey are reassigned only when a navigation key was pressed. Index 0 picks
        // the name field and constants[4] picks the password field; the other indices reach the
        // confirm and email fields only when premium is set.
        if (Engine.keyDown[constants[2]]
                || Engine.keyDown[constants[40]]) {
            Engine.clearKeyEvents();
            if (this.selectedIndex == constants[4]) {
                this.nameField.focused = (constants[1] != 0);
                this.passwordField.focused = (constants[4] != 0);
                this.passwordConfirmField.focused = (constants[1] != 0);
                this.emailField.focused = (constants[1] != 0);
                rightKey = this.passwordField.editor;
            } else if (this.selectedIndex == 0) {
                this.nameField.focused = (constants[4] != 0);
                this.passwordField.focused = (constants[1] != 0);
                this.passwordConfirmField.focused = (constants[1] != 0);
                this.emailField.focused = (constants[1] != 0);
                rightKey = this.nameField.editor;
            } else {
                this.nameField.focused = (constants[1] != 0);
                this.passwordField.focused = (constants[1] != 0);
                if (this.premium) {
                    if (this.selectedIndex == constants[2]) {
                        this.passwordConfirmField.focused = (constants[4] != 0);
                        this.emailField.focused = (constants[1] != 0);
                        rightKey = this.passwordConfirmField.editor;
                    } else if (this.selectedIndex == constants[21]) {
                        this.emailField.focused = (constants[4] != 0);
                        this.passwordConfirmField.focused = (constants[1] != 0);
                        rightKey = this.emailField.editor;
                    }
                }
            }
        }
        // A tap changes only selectedIndex; focus follows on the next navigation key. Any tap
        // outside the first two fields leaves the index at constants[2].
        if (Engine.pointerDown) {
            if (Engine.pointerInScreenRect(this.nameField.x, this.nameField.y,
                    this.nameField.width, this.nameField.height)) {
                this.selectedIndex = constants[1];
            } else if (Engine.pointerInScreenRect(this.passwordField.x,
                    this.passwordField.y, this.passwordField.width,
                    this.passwordField.height)) {
                this.selectedIndex = constants[4];
            } else {
                if (this.premium) {
                    if (Engine.pointerInScreenRect(this.passwordConfirmField.x,
                            this.passwordConfirmField.y,
                            this.passwordConfirmField.width,
                            this.passwordConfirmField.height)) {
                        this.selectedIndex = constants[2];
                    } else if (Engine.pointerInScreenRect(this.emailField.x,
                            this.emailField.y, this.emailField.width,
                            this.emailField.height)) {
                        this.selectedIndex = constants[21];
                    }
                } else if (Engine.pointerInScreenRect(this.nameField.x - constants[19],
                        Engine.screenHeight + constants[28], constants[13],
                        constants[19])) {
                    // The strip below the name field toggles mirrored, and only when premium is
                    // not set.
                    this.mirrored = (!this.mirrored ? (constants[4] & 0x1) != 0
                            : (constants[1] & 0x1) != 0);
                }
                this.selectedIndex = constants[2];
            }
        }
        // Clearing key events after the base class runs keeps the same press from being handled
        // again next frame.
        super.processKeys();
        Engine.clearKeyEvents();
    }

	@Override
	public final void activate() {
        // A stored value that is already there is never overwritten, so the code from the first
        // launch is kept.
        if (Bootstrap.readString(SignUpScreen.recordKey) == null) {
            Bootstrap.writeString(SignUpScreen.recordKey,
                    AccountMenu.buildTimeCode());
        }
        this.currentY = constants[0];
        this.premium = (constants[1] != 0);
        World.viewHeight = Engine.screenHeight;
        if (Engine.screenState == constants[2]) {
            Engine.loadScene(constants[1]);
        } else {
            Engine.loadScene(TileMap.seed);
        }
        super.activate();
        if (World.overlay != null) {
            World.overlay = null;
        }
        if (Engine.choiceBar != null) {
            Engine.choiceBar = new ChoiceBar();
        }
        Engine.musicEnabled = (constants[1] != 0);
        leftKey = this.defaultCommand = new Button(
                StringTable.signInText, this, constants[3], null);
        World.pending.removeAllElements();
    }

    public static SignUpScreen getInstance() {
        return instance;
    }

	/**
	 * Packs every four chars of packedData into one int, big-endian, taking the first char as the
	 * top byte; any leftover chars after the last full group are ignored.
	 */
	private static void initConstants() {
        final String s = packedData;
        constants = new int[s.length() / 4];
        for (int i = 0; i < constants.length; ++i) {
            // This assumes each char is below 256; a wider char would spill into the higher bytes
            // through the OR.
            constants[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16
                    | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
        }
    }

}
