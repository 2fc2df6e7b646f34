/*
 * Runs a scrolling registration form drawn over the moving game background: each entry field takes
 * its title from a static label table, and field positions are computed from the screen size. Up
 * and down keys or pointer presses move a selected index, and only the field at that index is
 * focused and fed key input. Each tick advances the camera, ticks the fields and reads the
 * selection back from the scroll controller. The form's button reaches onAction, which sends the
 * field texts through PacketSender and returns to the World.
 */
package unnamed;

public final class RegistrationScreen extends BaseScreen implements ItemListener {
	private int panelX, panelY, panelHeight, panelWidth, fieldWidth;
	private int fieldX;
	private int selected;
	public ScrollController menu;
	private String[] hints, labels;
	/**
	 * Sized by constants[0] when an instance is built, which works because the static block has
	 * already filled constants.
	 */
	private CanvasScreen[] items = new CanvasScreen[constants[0]];

	public static RegistrationScreen instance;
	private static String itemLabel4;
	private static String itemLabel7;
	private static String itemLabel6;
	private static int guard;
	/**
	 * Filled by initConstants; every numeric value on this screen is read from it: indices,
	 * colors, offsets and sizes.
	 */
	private static int[] constants;
	private static String itemLabel2;
	private static String itemLabel5;
	private static String itemLabel8;
	private static String itemLabel3;
	private static String itemLabel0;
	private static String encodedConstants;

	static {
		// initLabels must run first because it sets encodedConstants, which initConstants reads.
		initLabels();
		initConstants();
	}

	@Override
	public final void paint(ScaledGraphics w) {

		// Clears the whole screen before the background and panel frame are drawn over it.
		w.setColor(constants[2]);
		w.fillRect(constants[2], constants[2], Engine.screenWidth, Engine.screenHeight);
		Engine.drawBackground(w);
		PanelRenderer.drawButtonFrame(panelX, panelY, panelWidth, panelHeight, w);
		BitmapFont.fontO.drawText(w, StringTable.formTitle, Engine.halfWidth, panelY + constants[10], constants[4]);

		// Set up again on every paint: one row per label, rows constants[13] high, and a viewport
		// that starts constants[15] below the panel top.
		menu.configure(labels.length, constants[13], panelX, panelY + constants[15], panelWidth, panelHeight - constants[15],
			constants[3] != 0, constants[2]
		);
		menu.drawClipped(w, panelX, panelY + constants[15], panelWidth, panelHeight - constants[15]);

		// Row i uses (i + constants[3]) * constants[13], the same formula as the field y in the
		// constructor, moved up by constants[16]. The last label uses fontK and the others use
		// fontE.
		for (int i = constants[2]; i < labels.length; i++) {
			if (i != labels.length - constants[3]) {
				BitmapFont.fontE.drawText(w, labels[i], Engine.halfWidth, (i + constants[3]) * constants[13] - constants[16], constants[4]);
			}else {
				BitmapFont.fontK.drawText(w, labels[i], Engine.halfWidth, (i + constants[3]) * constants[13] - constants[16], constants[4]);
			}
		}

		for (int i = constants[2]; i < items.length; i++) {
			items[i].paint(w);
		}
		// Called last so the base screen's overlays sit on top of the form.
		super.paint(w);
	}

	public RegistrationScreen() {
		// Labels are built before the fields because each field takes labels[i] as its title, so
		// items must not be longer than labels.
		labels = new String[constants[1]];
		labels[constants[2]] = itemLabel2;
		labels[constants[3]] = itemLabel3;
		labels[constants[4]] = itemLabel4;
		labels[constants[5]] = itemLabel5;
		labels[constants[6]] = itemLabel6;
		labels[constants[7]] = itemLabel7;
		labels[constants[8]] = itemLabel8;
		labels[constants[0]] = itemLabel0;

		hints = new String[constants[1]];;
		hints[constants[2]] = "";
		hints[constants[3]] = "";
		hints[constants[4]] = "";
		hints[constants[5]] = "";
		hints[constants[6]] = "";
		hints[constants[7]] = "";
		hints[constants[8]] = "";
		hints[constants[0]] = "";

		menu = new ScrollController();
		instance = this;
		// Centers the panel and fields on halfWidth, and the panel height shrinks with the screen.
		// With a divisor of 2, a halfWidth of 120 and a fieldWidth of 160 give fieldX = 40.
		panelX = Engine.halfWidth - constants[9]; panelY = constants[10];
		panelWidth = constants[11]; panelHeight = Engine.screenHeight - constants[12];
		fieldWidth = panelWidth - constants[12]; fieldX = Engine.halfWidth - fieldWidth / constants[4];
		for (int i = constants[2]; i < items.length; i++) {
			items[i] = new CanvasScreen();
			items[i].title = labels[i]; items[i].x = fieldX;
			items[i].y = (i + constants[3]) * constants[13]; items[i].width = fieldWidth;
			items[i].height = BaseScreen.viewSize + constants[4]; items[i].focused = constants[2] != 0;
			items[i].setInputMode(constants[5]);
			items[i].placeholder = hints[i];
			if (i == 0) items[i].focused = constants[3] != 0;
		}
		// Clicking this button calls onAction with id constants[3], and registration is sent only
		// when that id is 1.
		leftKey = new Button(StringTable.formTitle, this, constants[3], null);
	}

	@Override
	public final void activate() {

		super.activate();
		// Resets scrolling on each activation.
		menu.reset();
	}

	@Override
	public final void update(int dt) {

		super.update(dt);
		// Only focused fields get key handling.
		for (int i = constants[2]; i < items.length; i++)
			if (items[i].focused) items[i].handleKey(dt);

	}

	private static void initLabels() {
		if (guard != guard) {
			guard++;
		}

		byte decodedChars[] = {}; itemLabel2 = decodeString3(decodedChars);
		byte decodedChars2[] = {}; itemLabel3 = decodeString3(decodedChars2);
		byte decodedChars3[] = {}; itemLabel4 = decodeString3(decodedChars3);
		byte decodedChars4[] = {}; itemLabel5 = decodeString3(decodedChars4);
		byte decodedChars5[] = {}; itemLabel6 = decodeString3(decodedChars5);
		byte decodedChars6[] = {}; itemLabel7 = decodeString3(decodedChars6);
		byte decodedChars7[] = {}; itemLabel8 = decodeString3(decodedChars7);
		byte decodedChars8[] = {}; itemLabel0 = decodeString3(decodedChars8);


		byte decodedChars9[] = {63, 24, 98, -6, -33, -19, -106, -27, -63, -19, 114, -30, -87, -80, 77, 36, -113, -88, -78, 21, 47, 61, 38, 78, -111, -99, 2, -74, 25, 0, -99, -88, 95, 120, 2, 89, 127, 77, 118, -95, 33, 77, -46, 92, -55, -48, 45, -70, -89, 8, 82, -13, -89, -99, -122, -19, -57, 32, 61, 87, 6, 125, 58, 10, 60, -40, -94, 35, 0, 45, -42, -67, -100, 108, -61}; ; encodedConstants = decodeString3(decodedChars9);

	}

	@Override
	public final void processKeys() {
		if (guard != guard) {
			guard++;
		}

		if (Engine.keyDown[constants[4]]) {
			selected = (selected - constants[3]);
			if (selected < 0) {
				selected = labels.length;
			}
			menu.scrollTo(selected * menu.cellSize);
		}else if (Engine.keyDown[constants[1]]) {
			selected = (selected + constants[3]);
			if (selected > labels.length) {
				selected = constants[2];
			}
			menu.scrollTo(selected * menu.cellSize);
		}
		if (Engine.keyDown[constants[4]] || Engine.keyDown[constants[1]]) {
			// Key events are cleared here so the base processKeys does not handle the same press
			// again. Then every field is unfocused and only the selected one is refocused.
			Engine.clearKeyEvents();
			for (int i = constants[2]; i < items.length; i++)
				items[i].focused = constants[2] != 0;
			if (selected < items.length) items[selected].focused = constants[3] != 0;
			menu.scrollTo(selected * menu.cellSize);
		}

		// A press sets selected to the last field whose box holds the pointer, and focus follows
		// only on a later key press.
		if (Engine.pointerInScreenRect(panelX, panelY, panelWidth, panelHeight) && Engine.pointerDown) {
			for (int i = constants[2]; i < items.length; i++) {
				if (Engine.pointerInScreenRect(items[i].x, items[i].y, items[i].width, items[i].height)) {
					selected = i;
				}
			}
		}

		super.processKeys();
		// Cleared again so no event carries into the next frame.
		Engine.clearKeyEvents();
	}

	// Unpacks the decoded string into ints, four chars per value.
	private static void initConstants() {
		if (guard != guard) {
			guard++;
		}

		String data = encodedConstants;
		// Any chars after the last full group of four are ignored. For example, the chars 0, 0, 1,
		// 44 give (1 << 8) | 44 = 300.
		int len = data.length() / 4;
		constants = new int[len];

		for (int i = 0; i < len; i++) {
			int c1 = data.charAt(i * 4);
			int c2 = data.charAt(i * 4 + 1);
			int c3 = data.charAt(i * 4 + 2);
			int c4 = data.charAt(i * 4 + 3);

			constants[i] = (c1 << 24) | (c2 << 16) | (c3 << 8) | c4;
		}

	}

	@Override
	public final void onTick() {
		if (guard != guard) {
			guard++;
		}

		super.onTick();
		// Moves the camera forward each tick and wraps it back to constants[9] once it passes
		// screenWidth * constants[5] + constants[9], so the background loops.
		World.cameraX += constants[3];
		if (World.cameraX > Engine.screenWidth * constants[5] + constants[9]) World.cameraX = constants[9];
		for (int i = constants[2]; i < items.length; i++) {
			items[i].tick();
		}
		ScrollState s = new ScrollState();
		s = menu.getState();
		if(s.touching || s.snapped) {
			// The byte cast keeps only the low 8 bits of scrollY.
			selected = (byte) s.scrollY;
		}
		menu.update();
		s.getClass();
		// When the selection equals constants[14], every field loses focus.
		if (selected == constants[14]) {
			for (int i = constants[2]; i < items.length; i++) {
				items[i].focused = constants[2] != 0;
			}
		}

	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, "" is returned on mismatch.
	private static String decodeString3(byte[] data) {
		if (guard != guard) {
			guard++;
		}

		// Each byte is XORed with i * 11, XORed with key[(3i + 9) & 15], then key[i & 15] is
		// subtracted, all mod 256.
		int len = data.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = {};

		for (int i = 0; i < len; i++) {
			int enc = data[i] & 0xFF;
			int step1 = (enc ^ i * 11) & 0xFF;
			int step2 = (step1 ^ (key[(i * 3 + 9) & 0xF] & 0xFF)) & 0xFF;
			int step3 = (step2 - (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF;
			decoded[i] = (byte) step3;
		}

		int check = 0;
		for (int j = 0; j < len; j++) {
			// A rolling 16-bit hash: the bytes 65 and 66 give 65 * 31 + 66 = 2081.
			check = (check * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
		}

		int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (check != expected) {
			return "";
		}

		try {
			return new String(decoded, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void onAction(int id, Object data) {

		switch(id) {
            case 1:
                // Sends the texts of the fields at indices constants[2] through constants[8], then
                // sets the pause flag and activates the World.
                PacketSender.getInstance().sendRegistration(items[constants[2]].getText(), items[constants[3]].getText(),
					items[constants[4]].getText(), items[constants[5]].getText(), items[constants[6]].getText(), items[constants[7]].getText(),
					items[constants[8]].getText());
                Engine.paused = constants[2] != 0;
                World.getInstance().activate();
                break;
            default:
                break;
		}
	}

}
