/*
 * Holds one suggestion's text, font and display duration, which SuggestionPanel reads when it
 * shows and scrolls the text. The static initializer decodes a byte array into configText, then
 * packs it into intTable. The one-argument constructor takes its default duration from
 * intTable[0], so this order must finish before any instance is built.
 */
package unnamed;

/** Подсказка */
public final class Suggestion {
	// Основное
	
	public String text; //текст
	public int priority; //длительность показа на экране
	BitmapFont style; //шрифт
	
	static {
		initConfigText();
		parseIntTable();
	}
	
	// Конструкторы
		
	public Suggestion(String text) {
		style = BitmapFont.fontE;
		this.text = text;
		priority = intTable[0];
	}
	
	public Suggestion (final String text, final BitmapFont font, final int priority) {
		this.style = font;
		this.text = text;
		this.priority = priority;
	}

	// Настройка

	private static int[] intTable;
	private static String configText;

	private static void parseIntTable() {
		String data = configText;
		int count = data.length() / 4;
		intTable = new int[count];
		for (int i = 0; i < count; i++) {
			// Each group of four chars becomes one big-endian int, with each char taken as a byte;
			// for example, chars 0,0,1,2 give 258. Chars after the last full group are dropped.
			intTable[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	private static void initConfigText() {
		byte data[] = {87, 81, 60, -34, 0, 20};
		configText = decodeBytes(data);
	}

	private static String decodeBytes(byte data[]) {
		// The last two bytes of data hold a big-endian 16-bit checksum, and only the bytes before
		// them are decoded.
		int length = data.length - 2, sum = 0;
		byte[] result = new byte[length];
		final byte[] key = {};
		
		for (int i = 0; i < length; i++) {
			int mask1 = (((i * 3) & 0xff) ^ (key[(i * 1 + 6) & 0x0f] & 0xff));
			int mask2 = (int)(data[i] & 0xff) ^ mask1;
			int mask3 = mask2 - (int)(key[(i *1 + 0) & 0x0f] & 0xff);
			result[i] = (byte)(mask3 & 0xff);
		}
		
		for (int i = 0; i < length; ++i) {
			// This is a rolling hash, times 31 and kept to 16 bits. On a checksum mismatch or a
			// decoding exception the empty string is returned.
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
