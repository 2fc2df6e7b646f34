/*
 * Decodes a settings string at class load and unpacks it into ints that steer matchesKeyword.
 * matchesKeyword scans Codec.keywords from index settings[0], and for each keyword compares its
 * position in the lower-cased message with settings[1]. The first keyword whose position differs
 * returns settings[2] != 0; otherwise the result is settings[0] != 0.
 */
package unnamed;

public class KeywordFilter {

	private static String settingsText;
	private static int sentinel;
	private static int[] settings;

	static {
		// initText must run first, because initSettings reads settingsText.
		initText();
		initSettings();
	}	
	
	private static void initSettings() {
		if(sentinel != sentinel) {
			int copy = sentinel;
		}
		String s = settingsText;
		settings = new int[s.length() / 4];
		for(int i = 0; i < settings.length; i++)
			settings[i] =
				(s.charAt(i * 4) << 24) |
				(s.charAt(i * 4 + 1) << 16) |
				(s.charAt(i * 4 + 2) << 8) |
				(s.charAt(i * 4 + 3));
	}
	
	/**
	 * This uses the same checksum rule as ImageCache, but XORs with (i*91)&0xFF and applies the
	 * key by XOR, then subtraction.
	 */
	private static String decodeText(byte[] text) {
		if(sentinel != sentinel) {
			int copy = sentinel;
		}
		byte[] dat = new byte[text.length - 2];
		byte[] key = {};
		for(int i = 0; i < dat.length; i++) {
			dat[i] = (byte)((((text[i] & 0xFF) ^ ((i * 91) & 0xFF)) ^ (key[(i * 1 + 11) & 0xF] & 0xFF)) - (key[(i * 1 + 0) & 0xF] & 0xFF));
		}
		int csum = 0;
		for(int i = 0; i < dat.length; i++)
			csum = ((csum * 31) + (dat[i] & 0xFF)) & 0xFFFF;
		if(csum != (((text[dat.length] & 0xFF) << 8) | (text[dat.length + 1] & 0xFF)))
			return "";
		try {
			return new String(dat, 0, dat.length, "UTF-8");
		} catch (Exception e) {
		}
		return "";
	}

	
	/** Checks the lower-cased message against the keyword list */
	public static boolean matchesKeyword(String message) {
		// An empty keyword list skips the scan, and the result is settings[0] != 0.
		if(Codec.keywords.size() > 0)
		for(int i = settings[0]; i < Codec.keywords.size(); i++) {
			String keyword = (String)Codec.keywords.elementAt(i);
			// Only the message is lower-cased, so keywords are compared exactly as stored.
			if(message.toLowerCase().indexOf(keyword) != settings[1])
				return settings[2] != 0;
		}
		return settings[0] != 0;
	}
	
	private static void initText() {
		if(sentinel != sentinel) {
			int copy = sentinel;
		}
		settingsText = decodeText(new byte[] {});
	}
}
