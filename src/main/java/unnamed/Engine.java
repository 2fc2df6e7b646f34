/*
 * Engine is the game's central canvas widget. It takes key and pointer events, runs the frame loop
 * on its own thread, paints the active screen with modal overlays on top, and turns the action IDs
 * of its dialog buttons into outgoing packets. Almost all of its state is static and shared with
 * other screens: currentScreen, currentMenu, the per-key flag arrays and the pointer coordinates.
 * Almost every number comes from the constants table, which is unpacked from constantsData, so
 * initStrings must run before initConstants, and both must run before anything else. The
 * constructor needs GameCanvas.instance, and initScreens must run before any action that reads
 * dialogScreen or inputScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nso.GameMidlet;

/**
 * Button objects created here name this instance as their listener, so their action IDs come back
 * through onAction. Runnable supplies the frame loop that startThread launches.
 */
public final class Engine extends CanvasHandler implements ItemListener, Runnable {
	public static boolean paused;
	private static Image[] digitImages;
	private static String platformPrefix;
	public static int lastKeyCode;
	/**
	 * One-shot press flags, indexed by the key slots that onKeyPressed picks from table entries.
	 * They are set on press and cleared only by clearKeyEvents, so a consumer sees each press once
	 * per clear.
	 */
	public static boolean[] keyDown;
	private static String tilePrefix;
	private static String titlePrefix;
	private ScaledGraphics scaledGraphics = new ScaledGraphics();
	public static boolean musicEnabled;
	public static int halfWidth;
	/**
	 * Countdown in seconds. The run loop lowers it by one at most once per 1000 ms, and render
	 * shows it as text while it is positive.
	 */
	public static int pendingTimer;
	public static int titleX;
	/**
	 * Modal overlay. While it is non-null it takes every key press, it is updated each tick in
	 * place of choiceBar, and it is drawn over the screen.
	 */
	public static ItemGroup currentMenu;
	public static Image logoImage;
	private static String countdownPrefix;
	private static int bottomY;
	private static int[] stepYs;
	/**
	 * Plain tick counter that the run loop lowers by one per iteration while it is positive.
	 */
	public static int cooldown;
	private static String overlayPath;
	/**
	 * X position of the HUD ticker text, moved left by drawHud.
	 */
	private static int scrollOffset;
	public static Image backgroundImage;
	private static String textPrefix;
	/**
	 * Widths of the loaded levelImages layers, used as both the tiling step and the modulus in
	 * drawBackground. An entry stays zero when its layer is missing.
	 */
	private static int[] frameWidths;
	/**
	 * Updated on the loop thread and declared volatile so that other threads read the current
	 * count.
	 */
	public static volatile int frameCounter;
	public static boolean smallScreen;
	private static Image backOverlay;
	public static boolean pointerReleased;
	private static boolean debugMode;
	private static String dialogPrefix;
	public static boolean hudVisible;
	public static long lastFrameTime;
	public static Engine instance;
	private static MenuScreen splashScreen;
	public static boolean shakeActive;
	private static int[] stepXs;
	private static String spriteSheetPath;
	private static String buttonSheetPath;
	private static String buttonNormalPath;
	private static String buttonHighlightPath;
	private static String sideIconLeftPath;
	private static String sideIconRightPath;
	private static String idleImagePath;
	private static String kindZeroFramesPath;
	private static String kindOneFramesPath;
	private static String kindTwoFramesPath;
	private static String kindThreeFramesPath;
	private static String kindFourFramesPath;
	private static String kindFiveFramesPath;
	private static String urlSuffixAlt;
	private static String urlPrefix;
	private static String altOverlayPath;
	public static int pointerY2;
	private static String expiredText;
	private static int hudOffset;
	public static SaveManager saveManager;
	public static boolean useAltPrefix;
	private static Image spriteSheet;
	private static String levelPathPrefix;
	public static int titleY;
	public static DualPanelDialog inputScreen;
	public static Image[] titleImages;
	public static int pressY;
	public static boolean optionFlag;
	private static String textSuffix;
	public static boolean pointerTap;
	private static String markerA;
	private static int guard;
	public static int shakeTimer;
	/**
	 * Ring buffer of recent drag points written by onPointerDragged, with touchIndex as its
	 * cursor.
	 */
	private static Box[] touchBoxes;
	/**
	 * Frame counter for each of the two step slots. The value in table entry 9 marks a slot as
	 * free, and startStep only claims free slots.
	 */
	private static int[] stepFrames;
	public static int screenState;
	public static RegistrationScreen registrationScreen;
	private int[] cellXs;
	/**
	 * Held-state flags, true from a key's press until its release. clearPressed clears them all.
	 */
	public static boolean[] keyHeld;
	private static int[] tileYs;
	private static String mapOverlayPath;
	/**
	 * Set by requestRestart and consumed by the run loop, so that restartGame runs on the loop
	 * thread and not on the caller's thread.
	 */
	private boolean restartPending;
	private static int backgroundColor;
	private static int touchIndex;
	private static Image overlayImage;
	public static int halfHeight;
	public static boolean pointerDown;
	private static String flagKey;
	private static int lowerRowY;
	public static String pendingText;
	private static String constantsData;
	private static Image[][] tileImages;
	/**
	 * Right-shift amount for each parallax layer, chosen by loadScene. A layer scrolls at cameraX
	 * divided by two to the power of its shift.
	 */
	private static int[] scaleShifts;
	private static int row1Y;
	private static int row0Y;
	public static int pointerX2;
	public static MessagePanel dialogScreen;
	private static String imageExt;
	public static long lastTimerMillis;
	private static String markerB;
	public static SignUpScreen menuFactory;
	public static int frameTick;
	/**
	 * Time of the last key press or pointer press. It feeds recentlyInput and the idle exit in
	 * run.
	 */
	private static long lastInputMillis;
	private static long lastFastTick;
	/**
	 * True for a single loop iteration roughly every 780 ms. slowTick does the same roughly every
	 * 7800 ms.
	 */
	public static boolean fastTick;
	/**
	 * When true, the tile, digit, step and level-layer images are never loaded, and the methods
	 * that would use them return early.
	 */
	public static boolean lowMemory;
	private static Image[] levelImages;
	public static Image[] extraImages;
	private static String mapBackPath;
	public static AccountMenu gameFactory;
	public static boolean pointerEvents;
	private static int[] tileXs;
	private static int row3Y;
	public static int screenHeight;
	public static ChoiceBar choiceBar;
	public static boolean wideScreen;
	private static long lastAnimMillis;
	/**
	 * Loop flag for run, set on the loop thread and declared volatile so that a write from another
	 * thread is seen.
	 */
	private static volatile boolean running;
	/**
	 * Frame counter for each of the two tile animation slots. As with stepFrames, the value in
	 * table entry 9 means the slot is idle.
	 */
	private int[] animFrames;
	private static String scalePrefixA;
	private static int hudOffsetY;
	private static String backPath;
	private static String propertyName;
	private static int row4Y;
	public static MessageDialog messageDialog;
	public static int screenWidth;
	private static String leftEdgePath;
	/**
	 * Set by loadScene only when the level layers were loaded. drawBackground falls back to a flat
	 * fill while it is false.
	 */
	private static boolean layersReady;
	private static String digitPathPrefix;
	private static String scalePrefixB;
	private static String defaultText;
	private static String bottomEdgePath;
	public static boolean slowTick;
	public static int pressX;
	public static PanelRenderer settingsScreen;
	/**
	 * Integer table unpacked by initConstants. Code refers to its entries by index, so changing
	 * the table changes many unrelated behaviours at once.
	 */
	private static int[] constants;
	private static int row2Y;
	private int[] cellYs;
	/**
	 * Set by onKeyReleased for most key slots, to mark that a release happened.
	 */
	private static boolean[] keyReleased;
	private static String urlSuffix;
	public static BaseScreen currentScreen;
	public static boolean touchEnabled;

	static {
		// Order matters here: initStrings produces constantsData, and initConstants parses it into
		// the table that every following line indexes.
		initStrings();
		initConstants();
		// Each of these startup flags is true exactly when the named table entry is non-zero.
		lowMemory = constants[2] != 0;
		musicEnabled = constants[0] != 0;
		useAltPrefix = constants[0] != 0;
		shakeActive = constants[2] != 0;
		pointerEvents = constants[2] != 0;
		// Every key slot index used by the key handlers must be below table entry 28, or the array
		// write throws.
		keyDown = new boolean[constants[28]];
		keyReleased = new boolean[constants[28]];
		keyHeld = new boolean[constants[28]];
		touchBoxes = new Box[constants[19]];
		choiceBar = new ChoiceBar();
		new SyncVector();
		touchIndex = constants[2];
		titleImages = new Image[constants[1]];
		screenState = constants[9];
		lastInputMillis = 0L;
		new SyncVector();
		hudVisible = constants[2] != 0;
		optionFlag = constants[2] != 0;
		// scrollOffset is copied from screenWidth as it stands while the static initializer runs;
		// nothing here has set screenWidth yet.
		scrollOffset = screenWidth;
	}

	public Engine() {
		// Full-screen mode is requested before the view size is read, so the width and height
		// below reflect the final canvas area.
		GameCanvas.instance.setFullScreenMode(constants[0] != 0);
		GameCanvas.instance.setWidget(this);
		screenWidth = GameCanvas.instance.getViewWidth();
		screenHeight = GameCanvas.instance.getViewHeight();
		// These halves use table entry 1 as the divisor. initScreens recomputes them the same way.
		halfWidth = screenWidth / constants[1];
		halfHeight = screenHeight / constants[1];
		// The system property named by propertyName is tested for a value that starts with
		// platformPrefix. The result picks the low bit of table entry 0 or of entry 2 as
		// debugMode.
		debugMode = System.getProperty(propertyName).indexOf(platformPrefix) == 0 ? (constants[0] & 1) != 0 : (constants[2] & 1) != 0;
		// Pointer-capable devices are graded by width. touchEnabled needs at least entry 3;
		// smallScreen and wideScreen use complementary tests against entry 4, so at most one of
		// them is set.
		if (GameCanvas.instance.hasPointerEvents()) {
			pointerEvents = constants[0] != 0;
			if (screenWidth >= constants[3]) {
				touchEnabled = constants[0] != 0;
			}
			if (screenWidth < constants[4]) {
				smallScreen = constants[0] != 0;
			}
			if (screenWidth >= constants[4]) {
				wideScreen = constants[0] != 0;
			}
		}
		messageDialog = new MessageDialog();
		// On screens no taller than entry 5, the shared title height and soft-key bar height are
		// replaced by smaller table values.
		if (screenHeight <= constants[5]) {
			PanelRenderer.titleHeight = constants[6];
			BaseScreen.softKeyBarHeight = constants[7];
		}
		saveManager = new SaveManager();
		// The singleton is published here, after the dialog and save manager exist but before
		// images load and screens are built.
		instance = this;
		System.gc();
		settingsScreen = new PanelRenderer();
		if (!lowMemory) {
			if (tileImages == null) {
				// Tile frames form a grid of entry 1 slots by entry 8 frames. Each file name is
				// tilePrefix, the slot index, the frame index and imageExt; for slot 1, frame 3
				// that is tilePrefix + "13" + imageExt.
				tileImages = new Image[constants[1]][constants[8]];
				for (int i = constants[2]; i < constants[1]; i++) {
					for (int j = constants[2]; j < constants[8]; j++) {
						tileImages[i][j] = loadImage(new StringBuilder(tilePrefix).append(i).append(j).append(imageExt).toString());
					}
				}
			}
			cellXs = new int[constants[1]];
			cellYs = new int[constants[1]];
			animFrames = new int[constants[1]];
			// Both animation slots start idle, holding the sentinel from entry 9.
			animFrames[constants[2]] = animFrames[constants[0]] = constants[9];
		}
		initTiles();
		StringTable.configure(constants[2]);
		TileMap.resetTiles();
		spriteSheet = loadImage(spriteSheetPath);
		World.buttonSheet = loadImage(buttonSheetPath);
		World.buttonNormal = loadImage(buttonNormalPath);
		World.buttonHighlight = loadImage(buttonHighlightPath);
		World.sideIconLeft = loadImage(sideIconLeftPath);
		World.sideIconRight = loadImage(sideIconRightPath);
		World.idleImage = loadImage(idleImagePath);
		World.kindZeroFrames = loadImage(kindZeroFramesPath);
		World.kindOneFrames = loadImage(kindOneFramesPath);
		World.kindTwoFrames = loadImage(kindTwoFramesPath);
		World.kindThreeFrames = loadImage(kindThreeFramesPath);
		World.kindFourFrames = loadImage(kindFourFramesPath);
		World.kindFiveFrames = loadImage(kindFiveFramesPath);
		// Pointer devices load the title images and take titleX and titleY from the first one.
		// Other devices read a stored flag byte, and a value equal to entry 0 switches to
		// lowMemory.
		if (pointerEvents) {
			for (int i = constants[2]; i < constants[1]; i++) {
				titleImages[i] = loadImage(new StringBuilder(titlePrefix).append(i).append(imageExt).toString());
			}
			titleX = ScaledGraphics.getImageWidth(titleImages[constants[2]]);
			titleY = ScaledGraphics.getImageHeight(titleImages[constants[2]]);
			ScaledGraphics.getImageWidth(titleImages[constants[0]]);
			ScaledGraphics.getImageHeight(titleImages[constants[0]]);
		} else if (Bootstrap.readByte(flagKey) == constants[0]) {
			lowMemory = constants[0] != 0;
		}
		SpriteBank.loadImages();
		if (GameCanvas.instance.hasPointerEvents()) {
			new SyncVector();
		}
		BaseScreen.updateSoftKeyBarHeight();
		splashScreen = new MenuScreen();
	}

	/**
	 * The left and middle buttons share leftAction and leftData, while the right button fires
	 * rightAction with rightData. The middle button has an empty label.
	 */
	public static void showDialog(String text, int leftAction, Object leftData, int rightAction, Object rightData) {
		dialogPrefix.concat(String.valueOf(rightAction));
		messageDialog.setMessage(text, new Button(StringTable.labelCancel, instance, leftAction, leftData), new Button("", instance, leftAction, leftData), new Button(StringTable.labelBack, instance, rightAction, rightData));
		currentMenu = messageDialog;
	}

	public static void clearLevelImages() {
		levelImages = null;
		overlayImage = null;
		backOverlay = null;
	}

	/**
	 * Clears only the one-shot keyDown flags and pointerReleased. keyHeld is left alone, so keys
	 * still physically down remain held.
	 */
	public static void clearKeyEvents() {
		if (guard != guard) {
			int guardCopy = guard;
		}
		for (int i = constants[2]; i < constants[28]; i++) {
			keyDown[i] = constants[2] != 0;
		}
		pointerReleased = constants[2] != 0;
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the decoded bytes.
	private static String decodeString(byte[] data) {
		if (guard != guard) {
			int guardCopy = guard;
		}
		// The payload is every byte except the last two, which hold a 16-bit checksum.
		int n = data.length - 2;
		byte[] out = new byte[n];
		byte[] key = {};
		for (int i = 0; i < n; i++) {
			out[i] = (byte) (((data[i] & 0xFF ^ i * 69 & 0xFF) - (key[i * 15 + 4 & 0b1111] & 0xFF) & 0xFF ^ key[i * 1 + 0 & 0b1111] & 0xFF) & 0xFF);
		}
		// The checksum is a base-31 rolling hash kept to 16 bits. Decoded bytes {1, 2} give 1 * 31
		// + 2 = 33, which must equal the trailing pair read as a big-endian value.
		int sum = 0;
		for (int c = 0; c < n; c++) {
			sum = sum * 31 + (out[c] & 0xFF) & 0xFFFF;
		}
		// A checksum mismatch makes the method return an empty string instead of partly decoded
		// text.
		if (sum != ((data[n] & 0xFF) << 8 | data[n + 1] & 0xFF)) {
			return "";
		}
		try {
			// The decoded bytes are read as UTF-8, so one output char can come from several bytes.
			// A decoding error also yields an empty string.
			return new String(out, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	protected final void onPointerDragged(int x, int y) {
		// Moving at least entry 15 pixels from the press point on either axis cancels the tap, so
		// that a release after a drag does not count as a tap.
		if (MathUtil.absValue(x - pressX) >= constants[15] || MathUtil.absValue(y - pressY) >= constants[15]) {
			pointerTap = constants[2] != 0;
		}
		pointerX2 = x;
		pointerY2 = y;
		// The index advances before the write and wraps to entry 2 once it passes entry 14. The
		// buffer keeps only the most recent drag points.
		if ((touchIndex += constants[0]) > constants[14]) {
			touchIndex = constants[2];
		}
		touchBoxes[touchIndex] = new Box(x, y);
	}

	@Override
	public final void onKeyPressed(int keyCode) {
		// Any key press counts as input for recentlyInput and the idle-exit timer in run.
		lastInputMillis = System.currentTimeMillis();
		// lastKeyCode is recorded only for codes in the listed ranges or equal to the listed
		// single entries. Other keys leave the previous value in place.
		if (keyCode >= constants[37] && keyCode <= constants[42] || keyCode >= constants[43] && keyCode <= constants[44] || keyCode == constants[15] || keyCode == constants[24] || keyCode == constants[33] || keyCode == constants[45]) {
			lastKeyCode = keyCode;
		}
		// A modal menu takes the key and lastKeyCode is reset. The screen and the key flags below
		// never see the press.
		if (currentMenu != null) {
			currentMenu.onKey(keyCode);
			lastKeyCode = constants[2];
			return;
		}
		// The screen gets the raw code first, and only afterwards are the slot flags set. A screen
		// reading keyHeld inside update still sees the state from before this press.
		currentScreen.update(keyCode);
		// Raw MIDP key codes. 48 to 57 are the digits '0' to '9', 42 is '*' and 35 is '#'.
		// Negative codes are device-specific, and the paired negatives map two device families
		// onto one slot.
		switch (keyCode) {
			case -39:
			case -2: {
				if (currentScreen instanceof World) {
					Unit.getCurrent();
				}
				keyHeld[constants[24]] = constants[0] != 0;
				keyDown[constants[24]] = constants[0] != 0;
				return;
			}
			case -38:
			case -1: {
				if (currentScreen instanceof World) {
					Unit.getCurrent();
				}
				keyHeld[constants[1]] = constants[0] != 0;
				keyDown[constants[1]] = constants[0] != 0;
				return;
			}
			case -22:
			case -7: {
				keyHeld[constants[33]] = constants[0] != 0;
				keyDown[constants[33]] = constants[0] != 0;
				return;
			}
			case -21:
			case -6: {
				keyHeld[constants[26]] = constants[0] != 0;
				keyDown[constants[26]] = constants[0] != 0;
				return;
			}
			case -5:
			case 10: {
				// While the chat input is visible, the select key goes to it as action entry 46
				// and sets no key flags.
				if (ChatInput.getInstance().visible) {
					ChatInput.getInstance().onAction(constants[46], null);
					return;
				}
				if (currentScreen instanceof World) {
					Unit.getCurrent();
				}
				// Away from the start state, select also moves the current unit to its target
				// unit's position before the select slot is flagged.
				if (!World.isAtStart() && Unit.getCurrent().targetUnit != null) {
					Unit.moveTo(Unit.getCurrent().targetUnit.posX, Unit.getCurrent().targetUnit.posY);
				}
				keyHeld[constants[8]] = constants[0] != 0;
				keyDown[constants[8]] = constants[0] != 0;
				return;
			}
			case -4: {
				if (currentScreen instanceof World) {
					Unit.getCurrent();
				}
				keyHeld[constants[22]] = constants[0] != 0;
				keyDown[constants[22]] = constants[0] != 0;
				return;
			}
			case -3: {
				if (currentScreen instanceof World) {
					Unit.getCurrent();
				}
				keyHeld[constants[19]] = constants[0] != 0;
				keyDown[constants[19]] = constants[0] != 0;
				return;
			}
			case 35: {
				keyHeld[constants[25]] = constants[0] != 0;
				keyDown[constants[25]] = constants[0] != 0;
				return;
			}
			case 42: {
				keyHeld[constants[15]] = constants[0] != 0;
				keyDown[constants[15]] = constants[0] != 0;
				return;
			}
			case 48: {
				keyHeld[constants[2]] = constants[0] != 0;
				keyDown[constants[2]] = constants[0] != 0;
				return;
			}
			case 49: {
				// Digit keys 1 to 6 and 8 register only in the main game state with musicEnabled
				// and no chat open. Keys 2, 4, 5, 6 and 8 also need World.locked to be false.
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[0]] = constants[0] != 0;
					keyDown[constants[0]] = constants[0] != 0;
				}
				return;
			}
			case 50: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible && !World.locked) {
					keyHeld[constants[1]] = constants[0] != 0;
					keyDown[constants[1]] = constants[0] != 0;
				}
				return;
			}
			case 51: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[14]] = constants[0] != 0;
					keyDown[constants[14]] = constants[0] != 0;
				}
				return;
			}
			case 52: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible && !World.locked) {
					keyHeld[constants[19]] = constants[0] != 0;
					keyDown[constants[19]] = constants[0] != 0;
				}
				return;
			}
			case 53: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible && !World.locked) {
					keyHeld[constants[8]] = constants[0] != 0;
					keyDown[constants[8]] = constants[0] != 0;
				}
				// Unlike its neighbours this case uses break, but it reaches the end of the method
				// just the same.
				break;
			}
			case 54: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible && !World.locked) {
					keyHeld[constants[22]] = constants[0] != 0;
					keyDown[constants[22]] = constants[0] != 0;
				}
				return;
			}
			case 55: {
				// Keys 7, 9, '*', '#' and 0 set their slots with no game-state check.
				keyHeld[constants[16]] = constants[0] != 0;
				keyDown[constants[16]] = constants[0] != 0;
				return;
			}
			case 56: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible && !World.locked) {
					keyHeld[constants[24]] = constants[0] != 0;
					keyDown[constants[24]] = constants[0] != 0;
				}
				return;
			}
			case 57: {
				keyHeld[constants[35]] = constants[0] != 0;
				keyDown[constants[35]] = constants[0] != 0;
				return;
			}
			default:
				break;
		}
	}

	public final void requestRestart() {
		// The restart itself is left to the run loop, which checks restartPending once per
		// iteration.
		paused = constants[2] != 0;
		restartPending = constants[0] != 0;
	}

	private static void initTiles() {
		if (!lowMemory) {
			// Entry 14 digit images are loaded as digitPathPrefix + index + imageExt. The two step
			// slots are then marked idle with the entry 9 sentinel.
			digitImages = new Image[constants[14]];
			for (int i = constants[2]; i < constants[14]; i++) {
				digitImages[i] = loadImage(new StringBuilder(digitPathPrefix).append(i).append(imageExt).toString());
			}
			stepXs = new int[constants[1]];
			stepYs = new int[constants[1]];
			stepFrames = new int[constants[1]];
			stepFrames[constants[2]] = stepFrames[constants[0]] = constants[9];
		}
	}

	public final void advanceTiles() {
		// Each active slot moves one frame forward per call and returns to idle once its frame
		// reaches entry 8. Slot 0 drifts one pixel left and slot 1 one pixel right, and both rise
		// one pixel.
		if (!lowMemory) {
			for (int i = constants[2]; i < constants[1]; i++) {
				if (animFrames[i] != constants[9]) {
					animFrames[i] += constants[0];
					if (animFrames[i] >= constants[8]) {
						animFrames[i] = constants[9];
					}
					if (i == 0) {
						cellXs[i] -= constants[0];
					} else {
						cellXs[i] += constants[0];
					}
					cellYs[i] -= constants[0];
				}
			}
		}
	}

	/**
	 * Two-button form with no middle button. Each Button already carries its own listener and
	 * action.
	 */
	public static void showDialogButtons(String message, Button leftButton, Button rightButton) {
		messageDialog.setMessage(message, leftButton, null, rightButton);
		currentMenu = messageDialog;
	}

	public static void tickShake() {
		// The timer drops only while shaking, and the shake ends once it goes below zero. A timer
		// of 2 lasts three calls: 1, then 0, then -1, which ends it.
		if (shakeActive && (shakeTimer -= constants[0]) < 0) {
			shakeActive = constants[2] != 0;
		}
	}

	@Override
	public final void onAction(int actionId, Object actionData) {
		// Dispatch for every action ID that buttons created with this listener can send. Most
		// cases call clearScreens to drop the modal menu and reset the input panels, then send one
		// packet; the relative order of reading panel text and calling clearScreens differs from
		// case to case.
		switch (actionId) {
			case 1608:
				// IDs 1608 and 16081 send the same two panel texts and differ only in the trailing
				// byte, entry 2 or entry 0.
				PacketSender.getInstance().sendStringPairByte(inputScreen.leftPanel.getText(), inputScreen.rightPanel.getText(), (byte) constants[2]);
				clearScreens();
				return;
			case 1700:
				PacketSender.getInstance().sendShortStringByte((short) constants[13], dialogScreen.panel.getText(), World.selectedSlot);
				clearScreens();
				return;
			case 2024:
				RemoteConfigLoader.instance.verify();
				return;
			case 8880:
				clearScreens();
				splashScreen.activate();
				return;
			case 8881:
				GameUtils.openUrl((String) actionData);
				currentMenu = null;
				return;
			case 8882:
				currentMenu = null;
				return;
			case 8883: {
				// The data is a two-element vector, a Short status code followed by a message
				// string, the same layout showConfirmWithItem builds.
				short statusCode = ((Short) ((SyncVector) actionData).elementAt(constants[2])).shortValue();
				GameUtils.showAlert((String) ((SyncVector) actionData).elementAt(constants[0]), statusCode);
				currentMenu = null;
				return;
			}
			case 8884:
				clearScreens();
				gameFactory.activate();
				return;
			case 8885:
				GameMidlet.instance.notifyDestroyed();
				return;
			case 8886:
				// Replaces the current dialog with an error prompt. Its retry button fires entry
				// 54 and its back button fires entry 12.
				showDialogButtons(StringTable.titleError, new Button(StringTable.messageRetry, instance, constants[54], null), new Button(StringTable.labelBack, instance, constants[12], null));
				return;
			case 8887: {
				clearScreens();
				int slot = ((Integer) actionData).intValue();
				PacketSender.getInstance().sendIntV(slot);
				return;
			}
			case 8888: {
				int value = ((Integer) actionData).intValue();
				PacketSender.getInstance().sendIntPacketW(value);
				clearScreens();
				return;
			}
			case 8889: {
				String text = (String) actionData;
				clearScreens();
				PacketSender.getInstance().sendUtfAe(text);
				return;
			}
			case 8890:
				clearScreens();
				PacketSender.getInstance().sendByteValue(((Integer) actionData).intValue());
				return;
			case 8891:
				PacketSender.getInstance().sendByteValue(constants[2]);
				currentMenu = null;
				return;
			case 8898:
				AutoMenu.show();
				return;
			case 8899:
				WorkerTask.startTask();
				return;
			case 16081:
				PacketSender.getInstance().sendStringPairByte(inputScreen.leftPanel.getText(), inputScreen.rightPanel.getText(), (byte) constants[0]);
				clearScreens();
				return;
			case 88810: {
				int itemId = ((Integer) actionData).intValue();
				clearScreens();
				PacketSender.getInstance().sendIntValue(itemId);
				return;
			}
			case 88811:
				clearScreens();
				PacketSender.getInstance().sendRequestInit();
				return;
			case 88812: {
				Unit targetUnit = (Unit) actionData;
				clearScreens();
				PacketSender.getInstance().sendIntTarget(targetUnit.bossId);
				return;
			}
			case 88813: {
				clearScreens();
				InventoryItem[] itemsArray = (InventoryItem[]) actionData;
				PacketSender.getInstance().sendUnitListA(itemsArray);
				return;
			}
			case 88814: {
				InventoryItem[] itemsArray = (InventoryItem[]) actionData;
				clearScreens();
				PacketSender.getInstance().sendUnitList(itemsArray);
				return;
			}
			case 88815: {
				World.getInstance();
				World.clearEntities();
				return;
			}
			case 88816:
				PacketSender.getInstance().sendTwoStrings(inputScreen.leftPanel.getText(), inputScreen.rightPanel.getText());
				clearScreens();
				return;
			case 88817:
				if (Unit.getCurrent().effectNode != null) {
					// Sends entry 2 with the effect node's tile height when the current unit has
					// an effect node, and 0 from entry 2 in its place when it has none.
					PacketSender.getInstance().sendFourBytes((byte) constants[2], Unit.getCurrent().effectNode.tileType.height, choiceBar.selectedIndex, constants[2]);
					return;
				}
				PacketSender.getInstance().sendFourBytes((byte) constants[2], constants[2], choiceBar.selectedIndex, constants[2]);
				return;
			case 88818: {
				short itemId = ((Short) actionData).shortValue();
				PacketSender.getInstance().sendShortUtf(itemId, dialogScreen.panel.getText());
				clearScreens();
				return;
			}
			case 88819: {
				short itemId = ((Short) actionData).shortValue();
				PacketSender.getInstance().sendShortOnly(itemId);
				World.getInstance().refresh();
				return;
			}
			case 88820: {
				// The first string is treated as the prompt and the rest as answers. With one item
				// or fewer it answers at once. With {"q", "a", "b"} it builds buttons "a" and "b",
				// each firing entry 55 with the current selected index.
				String[] items = (String[]) actionData;
				if (Unit.getCurrent().effectNode == null) {
					return;
				}
				Integer selectedIndex = new Integer(choiceBar.selectedIndex);
				if (items.length <= constants[0]) {
					SpeechBubble.create("", constants[0], Unit.getCurrent().effectNode);
					PacketSender.getInstance().sendFourBytes((byte) constants[2], Unit.getCurrent().effectNode.tileType.height, selectedIndex.intValue(), constants[2]);
					return;
				}
				SyncVector choices = new SyncVector();
				for (int i = constants[2]; i < items.length - constants[0]; i++) {
					choices.addElement(new Button(items[i + constants[0]], instance, constants[55], selectedIndex));
				}
				choiceBar.setItems(choices);
				return;
			}
			case 88821: {
				int choice = ((Integer) actionData).intValue();
				SpeechBubble.create("", constants[0], Unit.getCurrent().effectNode);
				// The chosen answer index arrives as the action data, and the bar's current
				// selection is sent as the fourth value.
				PacketSender.getInstance().sendFourBytes((byte) constants[2], Unit.getCurrent().effectNode.tileType.height, choice, choiceBar.selectedIndex);
				return;
			}
			case 88822: {
				SpeechBubble.create("", constants[0], Unit.getCurrent().effectNode);
				PacketSender.getInstance().sendFourBytes((byte) constants[2], Unit.getCurrent().effectNode.tileType.height, choiceBar.selectedIndex, constants[2]);
				return;
			}
			case 88823:
				showWarning(StringTable.labelPromptA);
				return;
			case 88824:
				showWarning(StringTable.labelPromptB);
				return;
			case 88825:
				showWarning(StringTable.labelPromptC);
				return;
			case 88826:
				showWarning(StringTable.labelPromptE);
				return;
			case 88827:
				showWarning(StringTable.labelPromptD);
				return;
			case 88828:
				showWarning(StringTable.labelPromptF);
				return;
			case 88829: {
				String userName;
				// An empty name aborts without closing the dialog. Otherwise the request is sent
				// and the status prompt replaces the dialog.
				if ((userName = dialogScreen.panel.getText()).equals("")) {
					return;
				}
				PacketSender.getInstance().sendIntUtf(userName, ((Integer) actionData).intValue());
				showPrompt(StringTable.labelStatus);
				return;
			}
			case 88830: {
				int selectedIndex = ((Integer) actionData).intValue();
				clearScreens();
				PacketSender.getInstance().sendIntCommandJ(selectedIndex);
				return;
			}
			case 88831: {
				int value = ((Integer) actionData).intValue();
				clearScreens();
				PacketSender.getInstance().sendIntAk(value);
				return;
			}
			case 88832: {
				String userNameInput = dialogScreen.panel.getText();
				clearScreens();
				if (!userNameInput.equals("")) {
					PacketSender.getInstance().sendUtfAk(userNameInput);
					return;
				}
				break;
			}
			case 88833: {
				String input = dialogScreen.panel.getText();
				clearScreens();
				if (!input.equals("")) {
					try {
						int levels = Integer.parseInt(input);
						// The level count must lie from 0 up to the unit's experience, inclusive.
						// With experience 5, "5" is sent and "7" shows the invalid-level
						// suggestion. Text that is not a number is dropped silently.
						if (Unit.getCurrent().experience >= levels && levels >= 0) {
							PacketSender.getInstance().sendIntRequest(levels);
							return;
						}
						SuggestionPanel.addSuggestion(StringTable.messageInvalidLevel, constants[32], BitmapFont.fontO);
						return;
					} catch (Exception e) {
						return;
					}
				}
				break;
			}
			case 88834: {
				String levelsText = dialogScreen.panel.getText();
				clearScreens();
				if (!levelsText.equals("")) {
					try {
						int levels;
						// Only positive counts are sent. Zero, negatives and text that is not a
						// number end the action quietly.
						if ((levels = Integer.parseInt(levelsText)) <= 0) {
							return;
						}
						PacketSender.getInstance().sendIntRequestB(levels);
						return;
					} catch (Exception e) {
						return;
					}
				}
				break;
			}
			case 88835: {
				// The slot index comes from the button's string data and the count from the panel.
				// The count must be above 0 and strictly below the slot's bonus, so with bonus 10,
				// 9 is sent and 10 brings a warning.
				int slotIndex = Integer.parseInt((String) actionData);
				int count = Integer.parseInt(dialogScreen.panel.getText());
				currentMenu = null;
				if (count > 0 && count < Unit.getCurrent().slots[slotIndex].bonus) {
					PacketSender.getInstance().sendByteInt(slotIndex, count);
					return;
				}
				showWarning(StringTable.messageBadCount);
				return;
			}
			case 88836:
				// Switches the panel to input mode entry 22 before showing the send dialog, whose
				// confirm button fires entry 56.
				dialogScreen.panel.setInputMode(constants[22]);
				dialogScreen.showMessage(StringTable.titleSend, new Button(StringTable.labelConfirm, instance, constants[56], null), constants[0]);
				return;
			case 88837: {
				String text = dialogScreen.panel.getText();
				clearScreens();
				try {
					PacketSender.getInstance().sendIntCommandB(Integer.parseInt(text.trim()));
					return;
				} catch (Exception e) {
					return;
				}
			}
			case 88838: {
				String xText = inputScreen.leftPanel.getText().trim();
				String yText = inputScreen.rightPanel.getText().trim();
				clearScreens();
				// Both coordinates need at least entry 22 characters and must parse. Each must
				// also reach entry 57, or the limit warning shows.
				if (xText.length() >= constants[22] && yText.length() >= constants[22]) {
					try {
						int xVal = Integer.parseInt(xText);
						int yVal = Integer.parseInt(yText);
						if (xVal >= constants[57] && yVal >= constants[57]) {
							PacketSender.getInstance().sendIntPairZ(xVal, yVal);
							return;
						}
						showWarning(StringTable.messageLimit);
						return;
					} catch (Exception e) {
						showWarning(StringTable.messageInvalidNumber);
						return;
					}
				}
				showWarning(StringTable.messageTooShort);
				return;
			}
			case 88839: {
				String amountText = dialogScreen.panel.getText();
				clearScreens();
				try {
					// The amount is only checked to be a number here. The confirmation dialog's
					// left button then carries the original text as data under action entry 58.
					Integer.parseInt(amountText);
					showDialog(StringTable.titleConfirmAmount, constants[58], amountText, constants[12], null);
					return;
				} catch (Exception e) {
					SuggestionPanel.addSuggestion(StringTable.messageBadAmount, constants[32], BitmapFont.fontO);
					return;
				}
			}
			case 88840: {
				Unit targetUnit = (Unit) actionData;
				clearScreens();
				PacketSender.getInstance().sendIntO(targetUnit.bossId);
				return;
			}
			case 88841: {
				Unit targetUnit = (Unit) actionData;
				clearScreens();
				PacketSender.getInstance().sendIntP(targetUnit.bossId);
				return;
			}
			case 88842:
				PacketSender.getInstance().sendRequestEe();
				return;
			case 88843: {
				String text = dialogScreen.panel.getText();
				clearScreens();
				if (text.equals("")) {
					showWarning(StringTable.messageNoTarget);
					return;
				}
				PacketSender.getInstance().sendFlaggedName(text);
				return;
			}
			case 888181: {
				short purchased = ((Short) actionData).shortValue();
				PacketSender.getInstance().sendShortString((short) purchased, dialogScreen.panel.getText());
				clearScreens();
				return;
			}
			case 888361: {
				String targetText = dialogScreen.panel.getText();
				clearScreens();
				// The text must have at least entry 22 characters before it is parsed. Parse
				// errors and short input show different warnings.
				if (targetText.length() >= constants[22] && !targetText.equals("")) {
					try {
						PacketSender.getInstance().sendIntTarget(Integer.parseInt(targetText));
						return;
					} catch (Exception e) {
						showWarning(StringTable.messageInvalidNumber);
						return;
					}
				}
				showWarning(StringTable.messageTooShort);
				return;
			}
			case 888391:
				try {
					clearScreens();
					// clearScreens runs inside the try, so the dialog closes even when parsing
					// fails.
					int value = Integer.parseInt((String) actionData);
					PacketSender.getInstance().sendIntCommandAo(value);
					return;
				} catch (Exception e) {
					return;
				}
			case 2042001:
				RemoteConfigLoader.instance.sendReport();
				return;
			case 2042002:
				currentMenu = null;
				// The screens are rebuilt from scratch before the start screen is activated and
				// started.
				initScreens();
				StartScreen.getInstance().activate();
				StartScreen.getInstance().onStart();
				return;
			default:
				break;
		}
	}

	/**
	 * Hits count only while the pointer is down or on the frame it was released. Edges are
	 * inclusive: with x 10 and width 20, a pointer at 30 hits and one at 31 misses.
	 */
	public static boolean pointerInScreenRect(int x, int y, int width, int height) {
		if (!pointerDown && !pointerReleased) {
			return constants[2] != 0;
		}
		if (pointerX2 >= x && pointerX2 <= x + width && pointerY2 >= y && pointerY2 <= y + height) {
			return constants[0] != 0;
		}
		return constants[2] != 0;
	}

	/**
	 * Same test as pointerInScreenRect, in screen coordinates.
	 */
	public static boolean pointerInBox(int x, int y, int width, int height) {
		if (!pointerDown && !pointerReleased) {
			return constants[2] != 0;
		}
		if (pointerX2 >= x && pointerX2 <= x + width && pointerY2 >= y && pointerY2 <= y + height) {
			return constants[0] != 0;
		}
		return constants[2] != 0;
	}

	public static void showMenuText(String text) {
		// Text-only dialog with a spinner and countdown entry 49. showText and showLoadingMessage
		// set up the same layout.
		messageDialog.countdown = constants[49];
		messageDialog.setMessage(text, null, null, null);
		currentMenu = messageDialog;
		messageDialog.showSpinner = constants[0] != 0;
	}

	public static boolean pointerInRect(int rectX, int rectY, int width, int height) {
		// The pointer is moved into world coordinates by the camera offset. With cameraX 100, a
		// pointer at screen x 20 tests as world x 120.
		int actualX = pointerX2 + World.cameraX;
		int actualY = World.cameraY + pointerY2;
		if (!pointerDown && !pointerReleased) {
			return constants[2] != 0;
		}
		if (actualX >= rectX && actualX <= rectX + width && actualY >= rectY && actualY <= rectY + height) {
			return constants[0] != 0;
		}
		return constants[2] != 0;
	}

	public static void showActionDialog(String text, int actionId, Object actionData) {
		// The single middle button sits at a fixed spot near the bottom centre, derived from the
		// screen size and entries 39 and 41.
		messageDialog.setMessage(text, null, new Button(StringTable.labelInfo, instance, actionId, null, screenWidth / constants[1] - constants[39], screenHeight - constants[41]), null);
		currentMenu = messageDialog;
	}

	public final void startThread() {
		// Starts run on a new thread. Each call creates another thread.
		new Thread(this).start();
	}

	public static void showLoading() {
		showPrompt(StringTable.labelStatus);
	}

	public static void showLoadingMessage() {
		messageDialog.countdown = constants[49];
		messageDialog.setMessage(StringTable.labelStatus, null, null, null);
		currentMenu = messageDialog;
		messageDialog.showSpinner = constants[0] != 0;
	}

	public static void connect(int code) {
		// The address is urlPrefix + GameMidlet.emptyText + ":" + GameMidlet.resourceLimit. In
		// debug mode one of the two suffixes is appended, picked by useAltPrefix.
		String address = new StringBuilder(urlPrefix).append(GameMidlet.emptyText).append(":").append(GameMidlet.resourceLimit).toString();
		if (debugMode) {
			if (!useAltPrefix) {
				address = address + urlSuffix;
			} else {
				address = address + urlSuffixAlt;
			}
		}
		PacketConnection.getInstance().connect(address);
	}

	public static boolean startStep(int x, int y) {
		if (lowMemory) {
			return constants[2] != 0;
		}
		// Takes slot 0 when it is idle and otherwise slot 1, and fails if that slot is busy, so at
		// most two steps run at once. Returns true when a step starts.
		int index = stepFrames[constants[2]] == constants[9] ? constants[2] : constants[0];
		if (stepFrames[index] != constants[9]) {
			return constants[2] != 0;
		}
		stepFrames[index] = constants[2];
		stepXs[index] = x;
		stepYs[index] = y;
		return constants[0] != 0;
	}

	public void restartGame() {
		// The flag is cleared before any work, so a restart that throws is not retried on every
		// loop iteration.
		restartPending = constants[2] != 0;
		gameFactory.activate();
		try {
			Unit.clearStatics();
			World.clearEntities();
			World.clearPending();
			clearScreens();
			TipOverlay.reset();
			World.setRunning(constants[0] != 0);
			World.cameraX = constants[13];
			// The scene is reloaded from the current TileMap seed, and the pending queues are
			// emptied after that reload.
			loadScene(TileMap.seed);
			World.pendingA.removeAllElements();
			World.pendingB.removeAllElements();
			World.pendingC.removeAllElements();
			World.pendingD.removeAllElements();
			Unit.pendingTarget = null;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static void clearPressed() {
		for (int i = constants[2]; i < constants[28]; i++) {
			keyHeld[i] = constants[2] != 0;
		}
	}

	public static void clearScreens() {
		// Both panels are null until initScreens has run, hence the checks. Each panel is switched
		// to input mode entry 49.
		if (dialogScreen != null) {
			dialogScreen.panel.setInputMode(constants[49]);
		}
		if (inputScreen != null) {
			inputScreen.leftPanel.setInputMode(constants[49]);
			inputScreen.rightPanel.setInputMode(constants[49]);
		}
		currentMenu = null;
	}

	public final void showConfirm(String leftLabel, String rightLabel, String message, String dialogMessage) {
		// The left button fires entry 51 with message as its data. The right button fires entry 12
		// with no data.
		messageDialog.setMessage(dialogMessage, new Button(leftLabel, this, constants[51], message), null, new Button(rightLabel, this, constants[12], null));
		currentMenu = messageDialog;
	}

	public final void showConfirmWithItem(String leftLabel, String rightLabel, short itemId, String message, String dialogMessage) {
		SyncVector actionData = new SyncVector();
		// This vector layout, a Short then a String, is what case 8883 of onAction unpacks.
		actionData.addElement(new Short(itemId));
		actionData.addElement(message);
		messageDialog.setMessage(dialogMessage, new Button(leftLabel, this, constants[52], actionData), null, new Button(rightLabel, this, constants[12], null));
		currentMenu = messageDialog;
	}

	public static Image loadImage(String name) {
		if (guard != guard) {
			int guardCopy = guard;
		}
		String imgPath;
		// The path is ScaledGraphics.scale followed, for screen modes other than 0, by
		// scalePrefixA (mode equal to entry 1) or scalePrefixB (any other mode), then the name.
		if (Ui.screenMode != 0) {
			if (Ui.screenMode == constants[1]) {
				imgPath = new StringBuilder("").append(ScaledGraphics.scale).append(scalePrefixA).append(name).toString();
			} else {
				imgPath = new StringBuilder("").append(ScaledGraphics.scale).append(scalePrefixB).append(name).toString();
			}
		} else {
			imgPath = new StringBuilder("").append(ScaledGraphics.scale).append(name).toString();
		}
		Image img = null;
		try {
			// Load failures are swallowed and return null, so every caller has to cope with a
			// missing image.
			img = Image.createImage(imgPath);
		} catch (Exception e) {
		}
		return img;
	}

	// Unpacks the decoded constant table, four chars per int.
	private static void initConstants() {
		if (guard != guard) {
			int guardCopy = guard;
		}
		String data = constantsData;
		// Four chars make one big-endian int, and trailing chars beyond a multiple of four are
		// ignored. The chars 0, 0, 1, 2 give 1 << 8 | 2 = 258.
		int count = data.length() / 4;
		constants = new int[count];
		for (int i = 0; i < count; i++) {
			constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8 | data.charAt(i * 4 + 3);
		}
	}

	public static boolean pointerInTarget(int rectX, int rectY, int width, int height, ScrollController scroller) {
		// Like pointerInRect, but the offset comes from a scroll controller instead of the world
		// camera.
		int actualX = pointerX2 + scroller.scrollX;
		int actualY = scroller.scrollY + pointerY2;
		if (!pointerDown && !pointerReleased) {
			return constants[2] != 0;
		}
		if (actualX >= rectX && actualX <= rectX + width && actualY >= rectY && actualY <= rectY + height) {
			return constants[0] != 0;
		}
		return constants[2] != 0;
	}

	public static void loadScene(int sceneId) {
		int bottomOffset = constants[2];
		int row3Offset = constants[2];
		int row4Offset = constants[2];
		// screenState is set first; everything below reads the new state.
		screenState = sceneId;
		chooseShifts: {
			// Most cases set the shifts from entries 0, 1, 14 and 19 and leave through break
			// chooseShifts. Cases 5 and 10 use entry 0 for every layer. Cases 4, 6, 9, 13 and 16
			// set row offsets, and their plain break exits only the switch, so they fall through
			// to the shared shift setup after it. The default case leaves scaleShifts as it was.
			switch (sceneId) {
				case 2: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 3: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 4:
					bottomOffset = constants[35];
					row3Offset = constants[22];
					break;
				case 5: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[0];
					shifts[constants[1]] = constants[0];
					shifts[constants[14]] = constants[0];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 6:
					bottomOffset = constants[26];
					break;
				case 7: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 8: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 9:
					bottomOffset = constants[23];
					row3Offset = constants[15];
					row4Offset = constants[22];
					break;
				case 10: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[0];
					shifts[constants[1]] = constants[0];
					shifts[constants[14]] = constants[0];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 11: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 12: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 13:
					bottomOffset = constants[10];
					break;
				case 14: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 15: {
					int[] shifts = new int[constants[19]];
					shifts[constants[2]] = constants[0];
					shifts[constants[0]] = constants[1];
					shifts[constants[1]] = constants[14];
					shifts[constants[14]] = constants[19];
					scaleShifts = shifts;
					break chooseShifts;
				}
				case 16:
					break;
				default:
					break chooseShifts;
			}
			int[] shifts = new int[constants[19]];
			shifts[constants[2]] = constants[0];
			shifts[constants[0]] = constants[1];
			shifts[constants[1]] = constants[14];
			shifts[constants[14]] = constants[19];
			scaleShifts = shifts;
		}
		// The compact layout loads no images. It puts every row at the bottom of the view, sets
		// the overlay positions from the view size, and returns before the image path runs.
		if (Ui.compactLayout) {
			backgroundColor = constants[2];
			levelImages = null;
			frameWidths = new int[constants[19]];
			overlayImage = null;
			backOverlay = null;
			layersReady = constants[2] != 0;
			row0Y = World.viewHeight;
			row1Y = World.viewHeight;
			row2Y = World.viewHeight;
			row3Y = World.viewHeight;
			row4Y = World.viewHeight;
			lowerRowY = World.viewHeight;
			bottomY = World.viewHeight;
			hudOffset = constants[14] * World.viewWidth / constants[19];
			hudOffsetY = row0Y / constants[14];
			int[] xs = new int[constants[1]];
			xs[constants[2]] = World.viewWidth / constants[14];
			xs[constants[0]] = constants[1] * World.viewWidth / constants[14];
			tileXs = xs;
			int[] ys = new int[constants[1]];
			ys[constants[2]] = row0Y / constants[1] - constants[24];
			ys[constants[0]] = row0Y / constants[1] + constants[24];
			tileYs = ys;
			return;
		}
		// The background colour comes from the per-state row of the lookup table.
		backgroundColor = LookupTables.stateRows[screenState];
		try {
			if (!lowMemory) {
				levelImages = new Image[constants[19]];
				frameWidths = new int[constants[19]];
				for (int i = constants[2]; i < constants[19]; i++) {
					try {
						// A transition value equal to entry 9 means the layer has no image in this
						// state. Otherwise the file name is levelPathPrefix + layer + value +
						// imageExt.
						if (LookupTables.transitions[screenState][i] != constants[9]) {
							levelImages[i] = loadImage(new StringBuilder(levelPathPrefix).append(i).append(LookupTables.transitions[screenState][i]).append(imageExt).toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Widths are recorded only for layers that loaded, so a missing layer keeps
					// width zero.
					if (levelImages[i] != null) {
						frameWidths[i] = ScaledGraphics.getImageWidth(levelImages[i]);
					}
				}
				if (screenState == constants[15]) {
					levelImages[constants[0]] = loadImage(leftEdgePath);
					levelImages[constants[1]] = loadImage(leftEdgePath);
					frameWidths[constants[0]] = ScaledGraphics.getImageWidth(levelImages[constants[0]]);
					frameWidths[constants[1]] = ScaledGraphics.getImageWidth(levelImages[constants[1]]);
				}
				if (screenState == constants[26]) {
					levelImages[constants[14]] = loadImage(bottomEdgePath);
					frameWidths[constants[14]] = ScaledGraphics.getImageWidth(levelImages[constants[14]]);
				}
				if (screenState == constants[28]) {
					if (pointerEvents) {
						// In this state the two lowest layers are stacked from the screen bottom.
						// Without pointer support they sit a further entry 27 pixels higher.
						bottomY = (lowerRowY = screenHeight - ScaledGraphics.getImageHeight(levelImages[constants[2]])) - ScaledGraphics.getImageHeight(levelImages[constants[0]]);
					} else {
						bottomY = (lowerRowY = screenHeight - ScaledGraphics.getImageHeight(levelImages[constants[2]]) - constants[27]) - ScaledGraphics.getImageHeight(levelImages[constants[0]]);
					}
				}
				if (screenState == constants[6] && pointerEvents) {
					bottomY = (lowerRowY = screenHeight - ScaledGraphics.getImageHeight(levelImages[constants[2]])) - ScaledGraphics.getImageHeight(levelImages[constants[0]]) + constants[13];
				}
				if (screenState == constants[23]) {
					if (pointerEvents) {
						bottomY = (lowerRowY = screenHeight - ScaledGraphics.getImageHeight(levelImages[constants[2]])) - ScaledGraphics.getImageHeight(levelImages[constants[0]]) + constants[13];
					} else {
						bottomY = (lowerRowY = screenHeight - ScaledGraphics.getImageHeight(levelImages[constants[2]]) - constants[36]) - ScaledGraphics.getImageHeight(levelImages[constants[0]]) + constants[13];
					}
				}
			}
			// The overlay images follow the state. The later checks override earlier ones, so the
			// state-specific paths win.
			if (screenState >= 0 && screenState <= constants[0]) {
				overlayImage = loadImage(overlayPath);
				backOverlay = loadImage(backPath);
			} else {
				overlayImage = null;
				backOverlay = null;
			}
			if (screenState == constants[1]) {
				overlayImage = loadImage(mapOverlayPath);
				backOverlay = loadImage(mapBackPath);
			}
			if (screenState == constants[16] || screenState == constants[25] || screenState == constants[26]) {
				if (TileMap.style == constants[32]) {
					overlayImage = null;
				} else {
					overlayImage = loadImage(overlayPath);
				}
			}
			if (sceneId == constants[33] || sceneId == constants[6]) {
				overlayImage = loadImage(altOverlayPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// layersReady stays false in lowMemory mode, which makes drawBackground use a flat fill.
		layersReady = constants[2] != 0;
		if (!lowMemory) {
			layersReady = constants[0] != 0;
			if (levelImages[constants[2]] != null && levelImages[constants[0]] != null && levelImages[constants[1]] != null) {
				// Row 0 is placed above the three lowest layers combined, plus entry 25.
				row0Y = World.viewHeight - (ScaledGraphics.getImageHeight(levelImages[constants[2]]) + ScaledGraphics.getImageHeight(levelImages[constants[0]]) + ScaledGraphics.getImageHeight(levelImages[constants[1]])) + constants[25];
			}
			if (levelImages[constants[2]] != null) {
				row1Y = World.viewHeight - ScaledGraphics.getImageHeight(levelImages[constants[2]]);
			}
			if (levelImages[constants[0]] != null) {
				row2Y = row1Y - ScaledGraphics.getImageHeight(levelImages[constants[0]]);
			}
			if (levelImages[constants[1]] != null) {
				row3Y = row2Y - ScaledGraphics.getImageHeight(levelImages[constants[1]]);
			}
			if (levelImages[constants[14]] != null) {
				row4Y = row2Y - ScaledGraphics.getImageHeight(levelImages[constants[14]]) - constants[15];
			}
			// For these states the layers stack upward from the view bottom. With viewHeight 320,
			// a layer-0 height of 40 and a layer-1 height of 60 and no offset, lowerRowY is 280
			// and bottomY is 220; layer 4 goes above that, and row 0 follows layer 4.
			if (screenState >= constants[1] && screenState <= constants[33]) {
				int rowY;
				lowerRowY = rowY = World.viewHeight - ScaledGraphics.getImageHeight(levelImages[constants[2]]);
				if (levelImages[constants[0]] != null) {
					rowY = rowY - ScaledGraphics.getImageHeight(levelImages[constants[0]]) + bottomOffset;
				}
				bottomY = rowY;
				if (levelImages[constants[14]] != null) {
					rowY = rowY - ScaledGraphics.getImageHeight(levelImages[constants[14]]) + row4Offset;
				}
				row4Y = rowY;
				row0Y = rowY;
				if (levelImages[constants[1]] != null) {
					row3Y = bottomY - ScaledGraphics.getImageHeight(levelImages[constants[1]]) + row3Offset;
				}
				if (screenState == constants[1]) {
					row0Y = screenHeight;
				}
			}
		}
		int shift;
		if (screenState >= constants[1] && screenState <= constants[26]) {
			// The shift pushes every row down so that the reference row lands at entry 1 times
			// viewHeight divided by entry 14. If that target is 213 and bottomY is 180, every row
			// moves down 33. A negative result is clamped to no shift.
			shift = constants[1] * World.viewHeight / constants[14] - bottomY;
		} else {
			shift = constants[1] * World.viewHeight / constants[14] - row2Y;
		}
		if (shift < 0) {
			shift = constants[2];
		}
		if (TileMap.style == constants[37] && TileMap.style == constants[38]) {
			lowerRowY += shift;
		}
		if (screenState >= constants[1] && screenState <= constants[22]) {
			bottomY += shift;
		}
		row0Y += shift;
		row1Y += shift;
		row2Y += shift;
		row3Y += shift;
		row4Y += shift;
		// Overlay anchors are derived from the shifted row 0, so they have to be computed after
		// the shift.
		hudOffset = constants[14] * World.viewWidth / constants[19];
		hudOffsetY = row0Y / constants[14];
		tileXs = new int[constants[1]];
		tileYs = new int[constants[1]];
		tileXs[constants[2]] = World.viewWidth / constants[14];
		tileYs[constants[2]] = row0Y / constants[1] - constants[24];
		tileXs[constants[0]] = constants[1] * World.viewWidth / constants[14];
		tileYs[constants[0]] = row0Y / constants[1] + constants[24];
		// State entry 1 uses entry 8 overlay anchors instead of two, each placed from fractions of
		// the view and row 0.
		if (screenState == constants[1]) {
			hudOffsetY = row0Y / constants[8];
			tileXs = new int[constants[8]];
			tileYs = new int[constants[8]];
			tileXs[constants[2]] = World.viewWidth / constants[14];
			tileYs[constants[2]] = row0Y / constants[14] - constants[39];
			tileXs[constants[0]] = constants[14] * World.viewWidth / constants[19];
			tileYs[constants[0]] = row0Y / constants[14] + constants[26];
			tileXs[constants[1]] = World.viewWidth / constants[14] - constants[6];
			tileYs[constants[1]] = row0Y / constants[14] + constants[26];
			tileXs[constants[14]] = World.viewWidth / constants[6];
			tileYs[constants[14]] = row0Y / constants[1] + constants[26];
			tileXs[constants[19]] = constants[1] * World.viewWidth / constants[14] + constants[40];
			tileYs[constants[19]] = row0Y / constants[14] + constants[26];
		}
		// Last per-state adjustments, which override the stacked rows computed above.
		if (!lowMemory) {
			if (screenState == constants[24]) {
				lowerRowY = bottomY = World.viewHeight - constants[41];
			}
			if (screenState == constants[15] && levelImages[constants[14]] != null) {
				row4Y = row3Y - ScaledGraphics.getImageHeight(levelImages[constants[14]]);
			}
			if (screenState == constants[25] || screenState == constants[26]) {
				row4Y = constants[2];
			}
		}
	}

	@Override
	protected final void render(Graphics g) {
		// The platform Graphics is wrapped again each frame, so the same ScaledGraphics object
		// carries this frame's context.
		scaledGraphics.graphics = g;
		try {
			// While paused the screen is not painted, but the tips, menus, countdown, HUD and
			// suggestions below are still drawn.
			if (currentScreen != null && !paused) {
				currentScreen.paint(scaledGraphics);
				scaledGraphics.setClip(constants[2], constants[2], screenWidth, screenHeight);
			}
			// Undoes any translation the screen left behind and resets the clip, so overlays draw
			// in plain screen coordinates.
			scaledGraphics.translate(-scaledGraphics.getOffsetX(), -scaledGraphics.getOffsetY());
			scaledGraphics.setClip(constants[2], constants[2], screenWidth, screenHeight);
			TipOverlay.paint(scaledGraphics);
			if (currentMenu != null) {
				currentMenu.draw(scaledGraphics);
			} else if (choiceBar.active) {
				choiceBar.paint(scaledGraphics);
			}
			if (pendingTimer > 0) {
				// The countdown text is rebuilt each frame: textPrefix + seconds left + textSuffix
				// when parseDialogText found a number, otherwise pendingText, otherwise
				// countdownPrefix + seconds. Because showText sets currentMenu, the dialog stays
				// modal while the countdown runs.
				showText(textPrefix != null ? textPrefix + pendingTimer + textSuffix : pendingText != null ? pendingText : new StringBuilder(countdownPrefix).append(pendingTimer).append("").toString());
			} else if (WorkerTask.workerActive && currentScreen != World.gameState) {
				showText(pendingText != null ? pendingText : defaultText);
			}
			drawHud(scaledGraphics);
			SuggestionPanel.paint(scaledGraphics);
			return;
		} catch (Exception e) {
			// Paint errors are swallowed, so one bad frame does not stop later frames from
			// drawing.
			return;
		}
	}

	public static boolean isInView(int worldX, int worldY) {
		// The view rectangle is inclusive and extends entry 53 pixels below the bottom edge, so
		// objects just below the view still count as visible.
		if (worldX < World.cameraX) {
			return constants[2] != 0;
		}
		if (worldX > World.cameraX + World.viewWidth) {
			return constants[2] != 0;
		}
		if (worldY < World.cameraY) {
			return constants[2] != 0;
		}
		if (worldY <= World.cameraY + World.viewHeight + constants[53]) {
			return constants[0] != 0;
		}
		return constants[2] != 0;
	}

	private static void initStrings() {
		if (guard != guard) {
			int guardCopy = guard;
		}
		// Every path, prefix and marker string is decoded once at class load. constantsData must
		// be among them, since initConstants reads it next.
		propertyName = decodeString(new byte[] {});
		platformPrefix = decodeString(new byte[] {});
		tilePrefix = decodeString(new byte[] {});
		imageExt = decodeString(new byte[] {});
		spriteSheetPath = decodeString(new byte[] {});
		buttonSheetPath = decodeString(new byte[] {});
		buttonNormalPath = decodeString(new byte[] {});
		buttonHighlightPath = decodeString(new byte[] {});
		sideIconLeftPath = decodeString(new byte[] {});
		sideIconRightPath = decodeString(new byte[] {});
		idleImagePath = decodeString(new byte[] {});
		kindZeroFramesPath = decodeString(new byte[] {});
		kindOneFramesPath = decodeString(new byte[] {});
		kindTwoFramesPath = decodeString(new byte[] {});
		kindThreeFramesPath = decodeString(new byte[] {});
		kindFourFramesPath = decodeString(new byte[] {});
		kindFiveFramesPath = decodeString(new byte[] {});
		titlePrefix = decodeString(new byte[] {});
		flagKey = decodeString(new byte[] {-77, -16, -3, -18, 69, 20, 31, -38, -21, -113, 0, -12});
		urlPrefix = decodeString(new byte[] {});
		urlSuffix = decodeString(new byte[] {});
		urlSuffixAlt = decodeString(new byte[] {});
		expiredText = decodeString(new byte[] {});
		levelPathPrefix = decodeString(new byte[] {});
		leftEdgePath = decodeString(new byte[] {});
		bottomEdgePath = decodeString(new byte[] {});
		overlayPath = decodeString(new byte[] {});
		backPath = decodeString(new byte[] {112, -121, 13, 70, 70, 0, 9, -30, -94, -104, 60, -41, 3, -102});
		mapOverlayPath = decodeString(new byte[] {});
		mapBackPath = decodeString(new byte[] {112, -121, 13, 70, 70, 0, 9, -31, -94, -104, 60, -41, 27, 27});
		altOverlayPath = decodeString(new byte[] {});
		countdownPrefix = decodeString(new byte[] {});
		defaultText = decodeString(new byte[] {});
		markerA = decodeString(new byte[] {});
		markerB = decodeString(new byte[] {});
		dialogPrefix = decodeString(new byte[] {});
		scalePrefixA = decodeString(new byte[] {});
		scalePrefixB = decodeString(new byte[] {});
		digitPathPrefix = decodeString(new byte[] {});
		constantsData = decodeString(new byte[] {-97, 33, 34, -84, -117, 55, 111, -16, -76, 104, -98, -14, -96, -112, 55, 36, -65, -15, 114, 124, 59, -57, 31, 34, 38, 24, 46, 66, 16, -49, -25, 53, 63, -74, -126, 11, 43, -112, 12, 19, -107, -69, -71, -33, 5, 79, -105, -59, 111, 93, -46, -37, -126, 55, 127, -62, 102, 30, 24, -30, -80, 96, 59, -107, -33, -31, 97, 107, -53, -9, 37, 50, -12, -88, -43, 50, -91, -81, 50, -96, -52, 48, -78, 59, 59, -97, -33, 98, 36, -4, 110, -126, 80, -64, -89, -11, 127, 4, 66, -53, 107, 87, -111, -46, -108, 72, -114, -46, -128, 112, 79, -123, -81, 17, 9, -101, -37, -25, 59, 2, -60, -104, -77, 34, -16, -96, 17, 85, 31, -95, -66, 43, 11, -73, -96, 114, 35, -24, 30, 114, 32, 16, -101, -27, 79, 113, -9, -5, 123, 71, 93, 32, 100, 56, -82, 57, -112, 64, 103, -115, -65, 1, 2, 123, -85, 23, 79, 7, -44, -120, -2, -13, -64, -80, 23, -82, -17, -47, 82, -87, 27, -89, -1, 89, 4, -40, 14, 33, 48, -32, -57, -45, 95, 97, -30, 11, 75, 119, -72, -14, -75, -101, -103, -1, 37, 46, 47, -91, -113, 49, -31, -69, -69, 4, -100, 118, -92, 120, -120, -61, 85, -128, 39, 75, 61, 86, 66, 75, -11, 9, -68, 82, 20, -56, 12, 82, 0, 18, 21, -75, 47, -106, 88, -38, -48, 103, -70, 64, -14, 49, 78, -95, 54, -90, 69, -80, -97, 18, 96, 37, 114, -127, 13});
	}

	public static void initScreens() {
		// The view size is read again here, and World.viewWidth is kept equal to the screen width.
		screenWidth = GameCanvas.instance.getViewWidth();
		screenHeight = GameCanvas.instance.getViewHeight();
		halfWidth = screenWidth / constants[1];
		halfHeight = screenHeight / constants[1];
		World.viewWidth = screenWidth;
		// All five screens are new objects, so earlier panels and their text are dropped.
		menuFactory = new SignUpScreen();
		gameFactory = new AccountMenu();
		registrationScreen = new RegistrationScreen();
		dialogScreen = new MessagePanel();
		inputScreen = new DualPanelDialog();
	}

	public static void showWarning(String message) {
		// Warning dialog whose only button, in the middle slot, fires entry 12.
		messageDialog.setMessage(message, null, new Button(StringTable.labelInfo, instance, constants[12], null), null);
		currentMenu = messageDialog;
	}

	public static Engine getInstance() {
		// Constructs the engine on the first call; later calls return the same object.
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public static void showDialogWith(String msg, Button button) {
		// Places the caller's button in the middle slot.
		messageDialog.setMessage(msg, null, button, null);
		currentMenu = messageDialog;
	}

	public static void showText(String text) {
		messageDialog.countdown = constants[49];
		messageDialog.setMessage(text, null, null, null);
		currentMenu = messageDialog;
		messageDialog.showSpinner = constants[0] != 0;
	}

	public final boolean startAnimation(int slot, int x, int y) {
		if (lowMemory) {
			return constants[2] != 0;
		}
		// A slot argument equal to entry 0 selects array index entry 2, and any other value
		// selects entry 0. The call fails when that slot is still animating.
		int index = slot == constants[0] ? constants[2] : constants[0];
		if (animFrames[index] != constants[9]) {
			return constants[2] != 0;
		}
		animFrames[index] = constants[2];
		cellXs[index] = x;
		cellYs[index] = y;
		return constants[0] != 0;
	}

	@Override
	public final void onKeyReleased(int keyCode) {
		// Any release clears lastKeyCode.
		lastKeyCode = constants[2];
		switch (keyCode) {
			case -39:
			case -2: {
				// Releases clear keyHeld. Most keys also set keyReleased, but the navigation codes
				// only clear the held flag.
				keyHeld[constants[24]] = constants[2] != 0;
				return;
			}
			case -38:
			case -1: {
				keyHeld[constants[1]] = constants[2] != 0;
				return;
			}
			case -22:
			case -7: {
				keyHeld[constants[33]] = constants[2] != 0;
				keyReleased[constants[33]] = constants[0] != 0;
				return;
			}
			case -21:
			case -6: {
				keyHeld[constants[26]] = constants[2] != 0;
				keyReleased[constants[26]] = constants[0] != 0;
				return;
			}
			case -5:
			case 10: {
				keyHeld[constants[8]] = constants[2] != 0;
				keyReleased[constants[8]] = constants[0] != 0;
				return;
			}
			case -4: {
				keyHeld[constants[22]] = constants[2] != 0;
				return;
			}
			case -3: {
				keyHeld[constants[19]] = constants[2] != 0;
				return;
			}
			case 35: {
				keyHeld[constants[25]] = constants[2] != 0;
				keyReleased[constants[25]] = constants[0] != 0;
				return;
			}
			case 42: {
				keyHeld[constants[15]] = constants[2] != 0;
				keyReleased[constants[15]] = constants[0] != 0;
				return;
			}
			case 48: {
				keyHeld[constants[2]] = constants[2] != 0;
				keyReleased[constants[2]] = constants[0] != 0;
				return;
			}
			case 49: {
				// The digit keys repeat the press-time checks except World.locked, so a press that
				// registered can still be released while locked.
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[0]] = constants[2] != 0;
					keyReleased[constants[0]] = constants[0] != 0;
				}
				return;
			}
			case 50: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[1]] = constants[2] != 0;
					keyReleased[constants[1]] = constants[0] != 0;
				}
				return;
			}
			case 51: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[14]] = constants[2] != 0;
					keyReleased[constants[14]] = constants[0] != 0;
				}
				return;
			}
			case 52: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[19]] = constants[2] != 0;
					keyReleased[constants[19]] = constants[0] != 0;
				}
				return;
			}
			case 53: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[8]] = constants[2] != 0;
					keyReleased[constants[8]] = constants[0] != 0;
				}
				break;
			}
			case 54: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[22]] = constants[2] != 0;
					keyReleased[constants[22]] = constants[0] != 0;
				}
				return;
			}
			case 55: {
				keyHeld[constants[16]] = constants[2] != 0;
				keyReleased[constants[16]] = constants[0] != 0;
				return;
			}
			case 56: {
				if (currentScreen == World.gameState && musicEnabled && !ChatInput.getInstance().visible) {
					keyHeld[constants[24]] = constants[2] != 0;
					keyReleased[constants[24]] = constants[0] != 0;
				}
				return;
			}
			case 57: {
				keyHeld[constants[35]] = constants[2] != 0;
				keyReleased[constants[35]] = constants[0] != 0;
				return;
			}
			default:
				break;
		}
	}

	public static void showPrompt(String message) {
		// Prompt with a help button firing entry 12 and a spinner.
		messageDialog.setMessage(message, null, new Button(StringTable.labelHelp, instance, constants[12], null), null);
		currentMenu = messageDialog;
		messageDialog.showSpinner = constants[0] != 0;
	}

	public static void parseDialogText(String dialogText) {
		if (guard != guard) {
			int guardCopy = guard;
		}
		// A null text leaves the current pendingText and split untouched.
		if (dialogText == null)
			return;

		pendingText = dialogText;
		// The split is reset before searching, so text without a number leaves textPrefix null and
		// render falls back to pendingText.
		textPrefix = null;
		textSuffix = null;

		// markerA is searched first, then markerB. Failing both, the method takes the first char
		// equal to entry 48 that directly follows a char in the digit range.
		int pos = dialogText.indexOf(markerA);
		if (pos < 0)
			pos = dialogText.indexOf(markerB);
		if (pos < 0) {
			for (int j = constants[0]; j < dialogText.length(); j++) {
				if (dialogText.charAt(j) == constants[48] && dialogText.charAt(j - constants[0]) >= constants[37] && dialogText.charAt(j - constants[0]) <= constants[42]) {
					pos = j;
					break;
				}
			}
		}
		// A marker at position 0 cannot have a number before it, so that case also returns.
		if (pos <= 0)
			return;

		// Skip separator characters before the marker, then the digits of the number.
		int start = pos;
		// For text shaped as P + digits + separators + marker + R, start backs over the separators
		// and end backs over the digits. The result is textPrefix P and textSuffix separators +
		// marker + R, with the number removed.
		while (start > 0 && dialogText.charAt(start - constants[0]) == constants[45]) {
			start--;
		}

		int end = start;
		while (end > 0 && dialogText.charAt(end - constants[0]) >= constants[37] && dialogText.charAt(end - constants[0]) <= constants[42]) {
			end--;
		}

		// With no digits before the marker, end equals start and no split is made.
		if (end >= start) {
			return;
		}

		textPrefix = dialogText.substring(constants[2], end);
		textSuffix = dialogText.substring(start);
	}

	public static void updateScroll() {
		if (!lowMemory && overlayImage != null) {
			// The shift binds after the addition, so anchor s moves one pixel every (s + entry 1)
			// << entry 14 ticks, and later anchors drift more slowly.
			for (int s = constants[2]; s < tileXs.length; s++) {
				if (frameTick % (s + constants[1] << constants[14]) == 0) {
					tileXs[s] += constants[0];
					// An anchor that passes the right edge by half the overlay width wraps to
					// minus half the width, so it comes back in from the left.
					if (tileXs[s] > World.viewWidth + (ScaledGraphics.getImageWidth(overlayImage) >> constants[0])) {
						tileXs[s] = -(ScaledGraphics.getImageWidth(overlayImage) >> constants[0]);
					}
				}
			}
		}
	}

	@Override
	protected final void onPointerPressed(int x, int y) {
		// Each press starts as a tap, and onPointerDragged clears pointerTap once the move
		// threshold is passed.
		pointerDown = constants[0] != 0;
		pointerTap = constants[0] != 0;
		lastInputMillis = System.currentTimeMillis();
		pressX = x;
		pressY = y;
		pointerX2 = x;
		pointerY2 = y;
	}

	public static void drawBackground(ScaledGraphics graphics) {
		// Order of cases: the compact layout, then screen modes equal to entry 0 or entry 1, then
		// the shake flash, then the layered parallax scene, and finally a flat fill when the
		// layers are not ready.
		if (Ui.compactLayout) {
			graphics.setColor(constants[2]);
			graphics.fillRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
			return;
		}
		if (Ui.screenMode != constants[0] && Ui.screenMode != constants[1]) {
			if (shakeActive) {
				// During a shake the fill flips between entry 17 and entry 2 depending on
				// frameTick, which gives a flashing screen.
				if (frameTick % constants[15] > constants[16]) {
					graphics.setColor(constants[17]);
				} else {
					graphics.setColor(constants[2]);
				}
				graphics.fillRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
				return;
			}
			if (layersReady && !lowMemory && levelImages != null) {
				graphics.setColor(backgroundColor);
				graphics.fillRect(constants[2], constants[2], World.viewWidth, row0Y);
				if (screenState >= 0 && screenState <= constants[0]) {
					if (levelImages[constants[2]] != null) {
						// Tiling starts at minus the scrolled offset modulo the tile width and
						// steps across the view. With cameraX 100, a shift of 1 and a width of 48,
						// 50 % 48 = 2, so tiles start at x -2.
						for (int k = -((World.cameraX >> constants[0]) % constants[18]); k < World.viewWidth; k += 24) {
							graphics.drawImage(levelImages[constants[2]], k, row1Y, constants[2]);
						}
					}
					if (levelImages[constants[0]] != null) {
						for (int k = -((World.cameraX >> constants[1]) % constants[18]); k < World.viewWidth; k += 24) {
							graphics.drawImage(levelImages[constants[0]], k, row2Y, constants[2]);
						}
					}
					if (levelImages[constants[14]] != null) {
						for (int k = -((World.cameraX >> constants[19]) % constants[20]); k < World.viewWidth; k += 64) {
							graphics.drawImage(levelImages[constants[14]], k, row4Y, constants[2]);
						}
					}
					if (backOverlay != null) {
						graphics.drawImage(backOverlay, hudOffset, hudOffsetY, constants[14]);
					}
					if (overlayImage != null) {
						for (int i = constants[2]; i < constants[1]; i++) {
							graphics.drawImage(overlayImage, tileXs[i], tileYs[i], constants[14]);
						}
					}
					if (levelImages[constants[1]] != null) {
						for (int k = -((World.cameraX >> constants[14]) % constants[21]); k < World.viewWidth; k += 192) {
							graphics.drawImage(levelImages[constants[1]], k, row3Y, constants[2]);
						}
						// Layer 1 is drawn last in this state range, and the method returns as
						// soon as it has drawn.
						return;
					}
				} else if (screenState >= constants[1] && screenState <= constants[22]) {
					if (backOverlay != null) {
						graphics.drawImage(backOverlay, hudOffset, hudOffsetY, constants[14]);
					}
					if (overlayImage != null) {
						for (int i = constants[2]; i < tileXs.length; i++) {
							graphics.drawImage(overlayImage, tileXs[i], tileYs[i], constants[14]);
						}
					}
					if (screenState != constants[1]) {
						if (levelImages[constants[14]] != null) {
							// The null check matters because a missing layer's frameWidths entry
							// stays zero, and that value is used as the modulus and the loop step.
							for (int k = -((World.cameraX >> scaleShifts[constants[14]]) % frameWidths[constants[14]]); k < World.viewWidth; k += frameWidths[constants[14]]) {
								graphics.drawImage(levelImages[constants[14]], k, row4Y, constants[2]);
							}
						}
						if (levelImages[constants[1]] != null) {
							for (int k = -((World.cameraX >> scaleShifts[constants[1]]) % frameWidths[constants[1]]); k < World.viewWidth; k += frameWidths[constants[1]]) {
								graphics.drawImage(levelImages[constants[1]], k, row3Y, constants[2]);
							}
						}
						if (levelImages[constants[0]] != null) {
							for (int k = -((World.cameraX >> scaleShifts[constants[0]]) % frameWidths[constants[0]]); k < World.viewWidth; k += frameWidths[constants[0]]) {
								graphics.drawImage(levelImages[constants[0]], k, bottomY, constants[2]);
							}
						}
						if (levelImages[constants[2]] != null) {
							for (int k = -((World.cameraX >> scaleShifts[constants[2]]) % frameWidths[constants[2]]); k < World.viewWidth; k += frameWidths[constants[2]]) {
								graphics.drawImage(levelImages[constants[2]], k, lowerRowY, constants[2]);
							}
							return;
						}
					}
				} else if (screenState >= constants[16] && screenState <= constants[23]) {
					graphics.setColor(backgroundColor);
					graphics.fillRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
					if (screenState != constants[24] && levelImages[constants[14]] != null) {
						for (int k = -((World.cameraX >> scaleShifts[constants[14]]) % frameWidths[constants[14]]); k < World.viewWidth; k += frameWidths[constants[14]]) {
							// States entry 25 and entry 26 draw layer 4 flush with the view bottom
							// instead of at row4Y.
							if (screenState != constants[25] && screenState != constants[26]) {
								graphics.drawImage(levelImages[constants[14]], k, row4Y, constants[2]);
							} else {
								graphics.drawImage(levelImages[constants[14]], k, World.viewHeight - ScaledGraphics.getImageHeight(levelImages[constants[14]]), constants[2]);
							}
						}
					}
					if (screenState != constants[24] && screenState != constants[25] && screenState != constants[26] && levelImages[constants[1]] != null) {
						// With TileMap style entry 27, layer 1 is drawn once at x viewWidth
						// instead of tiled.
						if (TileMap.style == constants[27]) {
							graphics.drawImage(levelImages[constants[1]], World.viewWidth, row3Y, constants[2]);
						} else {
							for (int k = -((World.cameraX >> scaleShifts[constants[1]]) % frameWidths[constants[1]]); k < World.viewWidth; k += frameWidths[constants[1]]) {
								if (screenState == constants[28]) {
									graphics.drawImage(levelImages[constants[1]], k, row3Y + constants[26], constants[2]);
								} else {
									graphics.drawImage(levelImages[constants[1]], k, row3Y, constants[2]);
								}
							}
						}
					}
					if (screenState != constants[25] && screenState != constants[26] && levelImages[constants[0]] != null && TileMap.style != constants[29]) {
						for (int k = -((World.cameraX >> scaleShifts[constants[0]]) % frameWidths[constants[0]]); k < World.viewWidth; k += frameWidths[constants[0]]) {
							graphics.drawImage(levelImages[constants[0]], k, bottomY, constants[2]);
						}
					}
					// Some map styles fill a band of entry 31 from just below lowerRowY to the
					// bottom before the lowest layer is drawn over it.
					if (TileMap.style == constants[27] || TileMap.style == constants[30]) {
						graphics.setColor(constants[31]);
						graphics.fillRect(constants[2], lowerRowY + constants[32], World.viewWidth, World.viewHeight);
					}
					if (levelImages[constants[2]] != null) {
						for (int k = -((World.cameraX >> scaleShifts[constants[2]]) % frameWidths[constants[2]]); k < World.viewWidth; k += frameWidths[constants[2]]) {
							graphics.drawImage(levelImages[constants[2]], k, lowerRowY, constants[2]);
						}
					}
					if (overlayImage != null) {
						// In states entry 33 and entry 6 the two overlays are drawn entry 34
						// pixels higher.
						if (screenState != constants[33] && screenState != constants[6]) {
							for (int i = constants[2]; i < constants[1]; i++) {
								graphics.drawImage(overlayImage, tileXs[i], tileYs[i], constants[14]);
							}
							return;
						}
						for (int i = constants[2]; i < constants[1]; i++) {
							graphics.drawImage(overlayImage, tileXs[i], tileYs[i] - constants[34], constants[14]);
						}
						return;
					}
				}
				return;
			}
			graphics.setColor(backgroundColor);
			graphics.fillRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
			return;
		}
		graphics.setColor(constants[2]);
		graphics.fillRect(constants[2], constants[2], World.viewWidth, World.viewHeight);
	}

	public static void showNotice(String message) {
		// Like showPrompt, but the countdown is entry 2 and the help button fires entry 50.
		messageDialog.countdown = constants[2];
		messageDialog.setMessage(message, null, new Button(StringTable.labelHelp, instance, constants[50], null), null);
		currentMenu = messageDialog;
		messageDialog.showSpinner = constants[0] != 0;
	}

	public static boolean recentlyInput() {
		// Returns true once 800 ms or more have passed since the last key or pointer press, and
		// false inside that window. Input 500 ms ago gives false; input 900 ms ago gives true.
		if (System.currentTimeMillis() - lastInputMillis >= 800L) {
			return constants[0] != 0;
		}
		return constants[2] != 0;
	}

	public static void clearDialogText() {
		// Resetting all three fields makes render fall back to countdownPrefix or defaultText.
		pendingText = null;
		textPrefix = null;
		textSuffix = null;
	}

	private static void drawHud(ScaledGraphics g) {
		if (!hudVisible) {
			return;
		}
		World.drawWorld(g);
		// Scrolls the ticker when it is wider than the screen.
		if (BitmapFont.fontE.measureWidth(StringTable.tickerText) > screenWidth && (scrollOffset -= constants[0]) < constants[47]) {
			// The offset wraps back to the screen width once it goes below entry 47, so the text
			// enters again from the right.
			scrollOffset = screenWidth;
		}
		g.setColor(constants[2]);
		// The top bar, entry 23 pixels high, is filled before the ticker is drawn on it.
		// backgroundImage is drawn last, on top of both.
		g.fillRect(constants[2], constants[2], screenWidth, constants[23]);
		BitmapFont.fontE.drawText(g, StringTable.tickerText, scrollOffset + constants[32], constants[14], constants[2]);
		g.drawImage(backgroundImage, constants[2], constants[2], constants[2]);
	}

	public static void drawSpinner(int x, int y, ScaledGraphics g, boolean flag) {
		// The frame cycles through entry 14 steps of frameTick. Each step selects a square region,
		// entry 23 on a side, at a y offset of the frame index shifted left by entry 19.
		int fi = frameTick % constants[14];
		g.drawRegion(spriteSheet, constants[2], fi << constants[19], constants[23], constants[23], constants[2], x, y, constants[14]);
	}

	public final void drawTiles(ScaledGraphics g) {
		if (!lowMemory) {
			for (int i = constants[2]; i < constants[1]; i++) {
				// Only active slots inside the camera view are drawn, each with its current frame
				// from the slot's tile row.
				if (animFrames[i] != constants[9] && isInView(cellXs[i], cellYs[i])) {
					g.drawImage(tileImages[i][animFrames[i]], cellXs[i], cellYs[i], constants[14]);
				}
			}
		}
	}

	@Override
	public final void run() {
		try {
			// A short sleep before the loop starts.
			Thread.sleep(10L);
		} catch (InterruptedException e) {
		}
		running = constants[0] != 0;
		while (running) {
			try {
				// The short-circuit means lastFrameTime is refreshed only while a countdown runs.
				// When the timer reaches zero, the expired message is queued, the session is ended
				// with entry 2 and the worker task is finished.
				if (pendingTimer > 0 && (lastFrameTime = System.currentTimeMillis()) - lastTimerMillis >= 1000L) {
					if ((pendingTimer -= constants[0]) == 0) {
						SuggestionPanel.queueSuggestion(expiredText);
						Session.end(constants[2]);
						WorkerTask.finish();
					}
					lastTimerMillis = lastFrameTime;
				}
				long startTime;
				// The !fastTick test forces the flag false on the iteration after it fires, so it
				// is never true on two iterations in a row. slowTick below works the same way.
				if ((startTime = System.currentTimeMillis()) - lastFastTick >= 780L && !fastTick) {
					lastFastTick = startTime;
					fastTick = constants[0] != 0;
				} else {
					fastTick = constants[2] != 0;
				}
				if (startTime - lastAnimMillis >= 7800L && !slowTick) {
					lastAnimMillis = startTime;
					slowTick = constants[0] != 0;
				} else {
					slowTick = constants[2] != 0;
				}
				if (cooldown > 0) {
					cooldown -= constants[0];
				}
				if ((BaseScreen.offValue += constants[0]) >= constants[10]) {
					BaseScreen.offValue = constants[2];
				}
				frameCounter += constants[0];
				// frameTick wraps after entry 11. At each wrap the app exits if the menuFactory
				// screen is showing and there has been no input for more than 20 seconds.
				if ((frameTick += constants[0]) > constants[11]) {
					if (System.currentTimeMillis() - lastInputMillis > 20000L && currentScreen == menuFactory) {
						GameMidlet.instance.notifyDestroyed();
					}
					frameTick = constants[2];
				}
				// When remote config finishes, any open menu is replaced by its monitor text, or
				// by the not-logged message when monitor returns null.
				if (RemoteConfigLoader.isDone()) {
					RemoteConfigLoader.registerEntry();
					currentMenu = null;
					String s;
					if ((s = RemoteConfigLoader.monitor()) != null) {
						showMenuText(s);
					} else {
						messageDialog.setMessage(StringTable.messageNotLogged, null, new Button(StringTable.labelInfo, instance, constants[12], null), null);
						currentMenu = messageDialog;
					}
				}
				if (currentScreen != null) {
					// Order per tick: the modal menu or the choice bar, then the screen's tick
					// (skipped while paused), then processKeys, which runs even while paused.
					if (currentMenu != null) {
						currentMenu.updateItems();
					} else if (choiceBar.active) {
						choiceBar.scroll();
						choiceBar.update();
					}
					if (!paused) {
						currentScreen.onTick();
					}
					currentScreen.processKeys();
				}
				long t = System.currentTimeMillis();
				// A flagged Bootstrap action waits until blockedUntilMs has passed, is cleared,
				// and then runs once through World's onAction if its ID is positive.
				if (Bootstrap.flagged && t > Bootstrap.blockedUntilMs) {
					Bootstrap.flagged = constants[2] != 0;
					try {
						if (Bootstrap.actionId > 0) {
							World.getInstance().onAction(Bootstrap.actionId, null);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (TipOverlay.delay > 0 && (TipOverlay.delay -= constants[0]) == 0) {
					TipOverlay.reset();
				}
				SuggestionPanel.advance();
				// The restart runs here, on the loop thread, between the update and the repaint.
				if (restartPending) {
					restartGame();
				}
				GameCanvas.instance.repaint();
				// serviceRepaints blocks until the paint is done, so render never overlaps the
				// next update.
				GameCanvas.instance.serviceRepaints();
				long endTime = System.currentTimeMillis() - startTime;
				try {
					long frameDelay = Ui.frameDelayMs;
					// The sleep pads each frame to Ui.frameDelayMs: 12 ms of work against a 50 ms
					// delay sleeps 38 ms. A frame that runs over sleeps only 1 ms.
					if (endTime < frameDelay) {
						Thread.sleep(frameDelay - endTime);
						continue;
					}
					Thread.sleep(1L);
				} catch (InterruptedException ex) {
				}
			} catch (Exception ex3) {
				// Errors in an iteration are printed after a one-second pause, and the loop keeps
				// running.
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ex2) {
					ex2.printStackTrace();
				}
				ex3.printStackTrace();
			}
		}
	}

	@Override
	protected final void onPointerReleased(int x, int y) {
		pointerDown = constants[2] != 0;
		// The last coordinates are kept and pointerReleased is set, so the pointerIn hit tests can
		// still match on the release frame until clearKeyEvents clears the flag. The soft-key
		// highlight is reset to the entry 9 sentinel.
		pointerReleased = constants[0] != 0;
		BaseScreen.pressedSoftKey = constants[9];
		pointerX2 = x;
		pointerY2 = y;
	}
}
