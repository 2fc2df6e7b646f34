/*
 * Draws one centred tip frame with a main line and an optional second line, or in compact mode a
 * spinner beside the main line. show, showDefault and showText set the text, and the latter two
 * also set compact. paint draws only while visible is set and World.tipsHidden is false, and in
 * compact mode only once delay is at most settings[2]. A non-null TileMap.tipOverride replaces the
 * main text. All layout numbers come from settings, decoded in the static initializer.
 */
package unnamed;

/** Контекстная подсказка на экране */
public final class TipOverlay {
	public static boolean visible;
	public static int delay;
	public static boolean compact; //компактный вид: значок слева от текста
	
	private static int[] settings;
	private static String primaryText;
	private static String secondaryText;
	
	static {
		initConfigData();
		parseSettings();
	}
	
	/** Сброс на дефолт */
	public static void reset() {
		primaryText = "";
		secondaryText = null;
		
		// compact, delay and visible are all derived from the same entry, settings[9].
		compact = (settings[9] != 0);
		delay = settings[9];
		visible = (settings[9] != 0);
	}
	
	/** Вывод на экран */
	public static void paint(ScaledGraphics w) {
		String tip = (TileMap.tipOverride != null) ? TileMap.tipOverride : primaryText;
		
		if (visible && (!compact || (delay <= settings[2])) && !World.tipsHidden) {
			PanelRenderer.drawButtonFrame(Engine.halfWidth - settings[3], settings[4], settings[5], settings[6], w);
			
			if (compact) {
				// Значок рисуется слева от текста
				int frameWidth = BitmapFont.fontO.measureWidth(tip) / settings[7];
				
				Engine.drawSpinner((Engine.halfWidth - frameWidth - settings[4]), settings[8], w, (settings[9] != 0));
				BitmapFont.fontO.drawText(w,	(tip), Engine.halfWidth + settings[10], settings[11], settings[7]);
			} else  {
				// With a second line, the main line moves to settings[12] and the second is drawn
				// at settings[13] in fontE.
				if (secondaryText != null) {
					BitmapFont.fontO.drawText(w,	(tip), Engine.halfWidth, settings[12], settings[7]);
					BitmapFont.fontE.drawText(w,	(secondaryText), Engine.halfWidth, settings[13], settings[7]);
				} else {
					BitmapFont.fontO.drawText(w,	(tip), Engine.halfWidth, settings[11], settings[7]);
				}
			}
		}
	}
	
	/** Вывод подсказки на экран */
	public static void show(String s1, String s2, int frames) {
		// A null main text leaves every field as it was, including visible and delay.
		if (s1 != null) {
			visible = (settings[0] != 0);
			primaryText = s1;
			secondaryText = s2;
			delay = frames;
		}
	}
	
	/** Отобразить дефолтную подсказку */
	public static void showDefault() {
		show(StringTable.defaultTip, null, settings[1]);
		// compact is set after show because show does not touch it.
		compact = (settings[0] != 0);
	}
	
	/** Отобразить произвольную подсказку */
	public static void showText(String text) {
		show(text, null, settings[1]);
		compact = (settings[0] != 0);
	}

	// Настройка

	private static String configData;

	private static void parseSettings() {
		String data = configData;
		int count = data.length() / 4;
		settings = new int[count];
		for (int i = 0; i < count; i++) {
			settings[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	private static void initConfigData() {
		configData = decodeBytes(new byte[] {});
	}

	private static String decodeBytes(byte data[]) {
		int length = data.length - 2, sum = 0;
		byte[] result = new byte[length];
		final byte[] key = {};
		
		for (int i = 0; i < length; i++) {
			int mask1 = (int)(data[i] & 0xff) ^ ((i * 103) & 0xff);
			// The steps run as XOR with a position mask, subtract one key byte and XOR another,
			// the reverse order of the Suggestion decoder. The same 16-bit checksum check follows.
			int mask2 = (mask1 - (int)(key[(i * 11 + 1) & 0x0f] & 0xff)) & 0xff;
			int index = mask2 ^ (int)(key[(i * 1 + 0) & 0x0f] & 0xff);
			result[i] = (byte)(index & 0xff);
		}
		
		for (int i = 0; i < length; ++i) {
			sum = (sum * 31 + (int)(result[i] & 0xff)) & 0xffff;
		}

		int checksum = ((int)(data[length] & 0xff) << 8) | (int)(data[length + 1] & 0xff);
		String string = "";

		if (sum == checksum) {
			try {
				string = new String(result, 0, length, "UTF-8");
			} catch (Exception e) {
			}
		}

		return string;
	}

}
