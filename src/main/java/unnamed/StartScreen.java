/*
 * Runs the start screen. Its static setup decodes its strings and numeric table and creates the
 * shared data vector. getInstance loads the logo into SignUpScreen.logo from a resource text,
 * replaces data and creates the single instance on first use. activate picks a scene, re-rolls
 * TileMap.seed for the next activation, resets world state and loads remote config. onStart either
 * sends a report or shows a dialog, and paint only fills the screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

import nso.GameMidlet;

public class StartScreen extends BaseScreen {
	private static int guard;
	private static String encodedConstants;
	private static int[] constants;
	/**
	 * Replaced by a new vector on each getInstance call, so any older reference keeps the old
	 * vector.
	 */
	public static SyncVector data;
	private static StartScreen instance;
	private static String separator;
	private static String imageName;
	private static String emptyText;
	private static String checkKey;
	private static String startKey;
	private static String title;

	static {
		// initStrings must run first because it sets encodedConstants, which initConstants reads.
		initStrings();
		initConstants();
		title = null;
		data = new SyncVector();
	}

	private static void initStrings() {
		if (guard != guard) {
			guard++;
		}

		byte decodedChars8[] = {49, 104, 124, 40, 0, -73, 36, 92, -36, -23, -47};
		imageName = decodeString2(decodedChars8);

		byte decodedChars16[] = {18, 43, 40, 33, 0, -18, 81, 92, -44, -18, -106};
		separator = decodeString2(decodedChars16);

		byte decodedChars15[] = {}; emptyText = decodeString2(decodedChars15);


		byte decodedChars5[] = {}; checkKey = decodeString2(decodedChars5);

		byte decodedChars14[] = {}; startKey = decodeString2(decodedChars14);

		byte decodedChars[] = {}; encodedConstants = decodeString2(decodedChars);;

	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, "" is returned on mismatch.
	private static String decodeString2(byte[] data) {
		if (guard != guard) {
			guard++;
		}

		int len = data.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = {};

		for (int i = 0; i < len; i++) {
			int enc = data[i] & 0xFF;
			int step1 = (enc ^ i * 39) & 0xFF;
			int step2 = (step1 - (key[(i * 1 + 8) & 0xF] & 0xFF)) & 0xFF;
			int step3 = (step2 ^ (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF;
			decoded[i] = (byte) step3;
		}

		int check = 0;
		for (int j = 0; j < len; j++) {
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

	public static StartScreen getInstance() {

		// The logo is reloaded on every call, even when the instance already exists.
		SignUpScreen.logo = loadImage(parseByteArray(imageName, constants[0]));
		data = new SyncVector();
		if(instance == null) {
			instance = new StartScreen();
		}
		return instance;
	}

	@Override
	public final void onTick() {

		super.onTick();
	}

	@Override
	public final void paint(ScaledGraphics w) {

		// Removes any translation so the fill covers the whole screen, and the clip reaches
		// constants[0] below the screen height.
		w.translate(-w.getOffsetX(), -w.getOffsetY());
		w.setClip(constants[1], constants[1], Engine.screenWidth, Engine.screenHeight + constants[0]);
		w.setColor(constants[1]);
		w.fillRect(constants[1], constants[1], Engine.screenWidth, Engine.screenHeight);
	}

	@Override
	public final void activate() {

		World.viewHeight = Engine.screenHeight;
		if(Engine.screenState == constants[2]) {
			Engine.loadScene(constants[1]);
		}else {
			Engine.loadScene(TileMap.seed);
		}
		super.activate();

		if (World.overlay != null) {
			World.overlay = null;
		}
		// currentTimeMillis is positive, so the result is in 0..8. For example, a time ending in
		// 23 gives 23 % 9 = 5, and the two values equal to constants[3] or constants[4] become
		// constants[5].
		TileMap.seed = (byte) (System.currentTimeMillis() % 9);
		if(TileMap.seed == constants[3] || TileMap.seed == constants[4]) {
			TileMap.seed = (byte) constants[5];
		}
		World.setRunning(constants[0] != 0);
		World.cameraX = constants[6];

		// Set only once, so it stays in place across later activations.
		if(title == null) {
			title = emptyText;
		}
		RemoteConfigLoader.loadConfig();

	}

	static Image loadImage(byte[] data) {

		// Any failure to build the image returns null.
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		try {
			return Image.createImage(bais);
		} catch (Exception e) {
			return null;
		}
	}

	public final void onStart() {
		if (guard != guard) {
			guard++;
		}

		// A stored record under checkKey sends a report and skips the dialog. Otherwise the
		// dialog's button reports to Engine.instance with id constants[7].
		if(Bootstrap.readRecord(checkKey) != null) {
			RemoteConfigLoader.instance.sendReport();
			return;
		}
		Engine.dialogScreen.showMessage(startKey, new Button("", Engine.instance, constants[7], null), constants[1]);
		Engine.dialogScreen.panel.setText("");
	}

	// Unpacks the decoded string into ints, four chars per value.
	private static void initConstants() {
		if (guard != guard) {
			guard++;
		}

		String data = encodedConstants;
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

	private static byte[] parseByteArray(String resourceName, int index) {
		if (guard != guard) {
			guard++;
		}

		if (GameMidlet.loadResourceText(resourceName) == null) return null;
		// String.split treats separator as a regular expression. The section at index is split on
		// commas, and each entry is read as a signed byte. For example, "12,-3,,x" gives {12, -3,
		// 0, 0}, because empty or unparsable entries stay 0, as do entries before constants[1].
		String[] parts = GameMidlet.loadResourceText(resourceName).split(separator)[index].split(",");
		byte[] result = new byte[parts.length];
		for (int i = constants[1]; i < parts.length; i++) {
			if (!parts[i].equals("")) {
				try {
					result[i] = Byte.parseByte(parts[i]);
				} catch (Exception e) {

				}
			}
		}
		return result;
	}

}
