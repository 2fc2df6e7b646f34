/*
 * Reads a configuration resource and an application property, picks one entry of that resource by
 * a level number, and applies it to the account menu and then to the level select screen.
 * chooseOption must run first. It calls loadOnce, which calls loadConfig to fill parsedName,
 * parsedValue and entryIndex and to set valid. It then selects a language and sets the user fields
 * before firing the menu action. applyConfig proceeds only when isDisabled allows it, which
 * depends on applied, valid and failed from the earlier step. All state is static and shared, and
 * every numeric literal comes from the constants table.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import nso.GameMidlet;

public final class ConfigLoader {
	
	/**
	 * Ints unpacked from encodedConfig; comparisons, fallbacks, indices, buffer size and separator
	 * characters are all read from it, so reordering it changes every parser below.
	 */
	private static int[] constants;
	/**
	 * Set by loadConfig, so loadOnce reads its sources only once even when parsing fails.
	 */
	private static boolean initialized;
	/**
	 * Set by chooseOption before its action runs, so a thrown exception there still prevents a
	 * second attempt.
	 */
	private static boolean applied;
	private static boolean failed;
	/**
	 * True only after loadConfig parsed a full entry; log clears it on every failure path.
	 */
	private static boolean valid;
	private static int requestedLevel;
	private static int entryIndex;
	private static String parsedName, parsedValue;

	static {
		// Must run first: initConstants reads encodedConfig, which initStrings assigns, and the
		// two lines below read constants.
		initStrings();
		initConstants();
		parsedName = "";
		parsedValue = "";
		requestedLevel = constants[0];
		entryIndex = constants[4];
	}

	private static String encodedConfig;

	// Packs every four chars of the encoded string into one int.
	private static void initConstants() {
		// Trailing chars beyond a multiple of four are dropped; for example, 9 chars give 2 ints.
		int[] d = new int[encodedConfig.length() / 4];
		for (int i = 0; i < d.length; i++)
			d[i] = (encodedConfig.charAt(i*4) << 24)
				| (encodedConfig.charAt(i*4+1) << 16)
				| (encodedConfig.charAt(i*4+2) << 8)
				| encodedConfig.charAt(i*4+3);
		constants = d;
	}

	private static String outOfRangePrefix, outOfRangeMessage, appliedPrefix, levelPrefix, levelSuffix;
	private static String applyErrorPrefix, parseFailedMessage, selectedMessagePrefix, valueSeparator, errorPrefix;
	private static String missingConfigMessage, levelNotFoundPrefix, invalidLevelPrefix, malformedSuffix, invalidValueSuffix;
	private static String appPropertyKey, resourcePath, charsetName;
	private static String logPrefix, messageSuffix;

	private static void initStrings() {
		outOfRangePrefix = decodeString(new byte[]{});
		outOfRangeMessage = decodeString(new byte[]{});
		appliedPrefix = decodeString(new byte[]{});
		levelPrefix = decodeString(new byte[]{});
		levelSuffix = decodeString(new byte[]{});
		applyErrorPrefix = decodeString(new byte[]{-91, 111, -15, -3, -14, 84, -90, 113, -21, -16, 80, -45, -115, 46, 59, 56, 46, 13, 110, 114, 80, -99, 83, 0, 8, 64, -22, -11});
		parseFailedMessage = decodeString(new byte[]{});
		selectedMessagePrefix = decodeString(new byte[]{-91, 111, -15, -3, -14, 84, -85, 123, -42, 7, 5, -42, -116, -1, 8, -123, 40, 4, 47, 112, 39, -86, 91, 10, 50, -77, -31, 122, 8, -7, 0, -125});
		valueSeparator = decodeString(new byte[]{});
		errorPrefix = decodeString(new byte[]{});
		missingConfigMessage = decodeString(new byte[]{});
		levelNotFoundPrefix = decodeString(new byte[]{});
		invalidLevelPrefix = decodeString(new byte[]{});
		malformedSuffix = decodeString(new byte[]{});
		invalidValueSuffix = decodeString(new byte[]{});
		appPropertyKey = decodeString(new byte[]{-73, -109, -128, 0, -60, 0, -91, 122, 21, -110});
		resourcePath = decodeString(new byte[]{});
		charsetName = decodeString(new byte[]{});
		logPrefix = decodeString(new byte[]{});
		messageSuffix = decodeString(new byte[]{});
		encodedConfig = decodeString(new byte[]{});
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
	private static String decodeString(byte[] d) {
		// Each byte is unmixed using its position (i*73) before a 16-bit rolling hash sum*31+b is
		// compared. For example, bytes {1,2} hash to 1*31+2 = 33, so the trailing pair must be
		// 0x00,0x21.
		int n = d.length - 2;
		byte[] bytes = new byte[n];
		byte[] k = {};
		for (int i = 0; i < n; i++)
			bytes[i] = (byte)((((d[i] & 0xff) ^ ((i * 73) & 0xff) ^ (k[(i * 13 + 6) & 0xf] & 0xff)) & 0xff) - (k[(i * 1 + 0) & 0xf] & 0xff));
		int sum = 0;
		for (int i = 0; i < n; i++)
			sum = (sum * 31 + (bytes[i] & 0xff)) & 0xffff;
		int checksum = ((d[n] & 0xff) << 8) | (d[n+1] & 0xff);
		if (sum != checksum) return "";
		try {
			return new String(bytes, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * constants[3] decides only when the account step was applied with a valid config, no failure
	 * is recorded and WorkerTask is idle; in every other state constants[0] decides.
	 */
	static boolean isDisabled() {
		if (!failed && applied && valid && !WorkerTask.busy)
			return constants[3] != 0;
		return constants[0] != 0;
	}

	/**
	 * Acts only when the given screen is the current one and has item names, then selects the
	 * first non-null item. For example, {null,"A","B"} selects 1 and fires action constants[2].
	 */
	public static void applyConfig(final LevelSelectScreen screen) {
		if (isDisabled()) return;
		if (screen == null) return;
		if (Engine.currentScreen != screen) return;
		if (screen.itemNames == null) return;

		int first = indexOfFirstSet(screen.itemNames);
		if (first < 0) {
			// failed gets the same value on both branches, so after one attempt isDisabled takes
			// its fallback path.
			failed = constants[0] != 0;
			System.out.println(parseFailedMessage);
			return;
		}
		failed = constants[0] != 0;

		try {
			screen.selectedIndex = first;
			System.out.println(selectedMessagePrefix + first + valueSeparator + screen.itemNames[first] + "\"");
			screen.onAction(constants[2], null);
		} catch (Throwable t) {
			System.out.println(errorPrefix + t.getClass().getName());
		}
	}

	/**
	 * The guards run in order: already applied, then load and validity, then current screen, then
	 * a non-empty list that contains entryIndex.
	 */
	public static void chooseOption(final AccountMenu accountMenu) {
		if (applied) return;
		
		loadOnce();
		if (!valid) return;
		
		if (accountMenu == null) return;
		if (Engine.currentScreen != accountMenu) return;
		
		if (GameMidlet.itemNames == null) return;
		if (GameMidlet.itemNames.length == 0) return;
		
		if (!isInRange(GameMidlet.itemNames.length)) {
			log(outOfRangePrefix + entryIndex + outOfRangeMessage + GameMidlet.itemNames.length);
			return;
		}
		
		applied = constants[0] != 0;

		try {
			// entryIndex is one-based from the config; the offset converts it before the language
			// is selected.
			AccountMenu.selectLanguage(entryIndex - constants[0]);
			AccountMenu.currentUser = parsedName;
			AccountMenu.currentPassword = parsedValue;
			System.out.println(appliedPrefix + parsedName + levelPrefix + entryIndex + levelSuffix + requestedLevel);
			accountMenu.onAction(constants[1], null);
		} catch (Throwable t) {
			System.out.println(applyErrorPrefix + t.getClass().getName());
		}
	}

	/**
	 * Both sources are read before parsing because loadConfig needs the level from the property to
	 * choose the entry.
	 */
	private static void loadOnce() {
		if (initialized) return;
		String cfg  = readResource();
		String prop = readAppProperty();
		loadConfig(cfg, prop);
	}

	/**
	 * The midlet's application property wins unless it is null or blank; the system property is
	 * the fallback, and any exception gives null.
	 */
	private static String readAppProperty() {
		String v = getAppPropertyOrNull();
		if (v != null && v.trim().length() > 0) return v;
		
		try {
			return System.getProperty(appPropertyKey);
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static String getAppPropertyOrNull() {
		try {
			if (GameMidlet.instance == null) return null;
			return GameMidlet.instance.getAppProperty(appPropertyKey);
		} catch (Throwable t) {
			return null;
		}
	}

	private static String readResource() {
		InputStream is = null;
		try {
			is = "".getClass().getResourceAsStream(resourcePath);
			if (is == null) return null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[constants[9]];
			int r;
			// Reading stops on end of stream or a zero-length read; each chunk is copied starting
			// at offset constants[3].
			while ((r = is.read(buf)) > 0)
				bos.write(buf, constants[3], r);
			return new String(bos.toByteArray(), charsetName);
		} catch (Throwable t) {
			return null;
		} finally {
			try { if (is != null) is.close(); } catch (Throwable e) {}
		}
	}

	/**
	 * Resets all parsed state first, so a failed reload leaves no stale entry. Each failure logs,
	 * which clears valid, and returns constants[3]!=0.
	 */
	static boolean loadConfig(String cfg, String appProp) {
		initialized = constants[0] != 0;
		valid = constants[3] != 0;
		parsedName = "";
		parsedValue = "";
		entryIndex = constants[4];

		requestedLevel = parseLevel(appProp);

		if (cfg == null) {
			log(missingConfigMessage);
			return constants[3] != 0;
		}

		String entry = splitToken(stripPrefix(cfg), requestedLevel);
		if (entry == null) {
			log(levelNotFoundPrefix + requestedLevel);
			return constants[3] != 0;
		}

		String[] triple = parseTriple(entry);
		if (triple == null) {
			log(invalidLevelPrefix + requestedLevel + malformedSuffix);
			return constants[3] != 0;
		}

		// Field constants[8] is the index; a failed parse is detected by a negative result.
		int idx = parsePositiveInt(triple[constants[8]]);
		if (idx < 0) {
			log(invalidLevelPrefix + requestedLevel + invalidValueSuffix);
			return constants[3] != 0;
		}

		parsedName = triple[constants[3]];
		parsedValue = triple[constants[0]];
		entryIndex = idx;
		valid = constants[0] != 0;
		return constants[0] != 0;
	}

	private static void log(String msg) {
		valid = constants[3] != 0;
		System.out.println(logPrefix + msg + messageSuffix);
	}

	/**
	 * A null, blank, non-numeric or non-positive value falls back to constants[0]; for example, "
	 * 3 " gives 3 and "0" falls back.
	 */
	static int parseLevel(String appProp) {
		if (appProp == null) return constants[0];
		String s = appProp.trim();
		if (s.length() == 0) return constants[0];
		try {
			int v = Integer.parseInt(s);
			return v > 0 ? v : constants[0];
		} catch (Exception e) {
			return constants[0];
		}
	}

	private static String stripPrefix(String cfg) {
		// Drops a single leading constants[10] character.
		if (cfg != null && cfg.length() > 0 && cfg.charAt(constants[3]) == constants[10])
			return cfg.substring(constants[0]);
		return cfg;
	}

	// Returns the wanted-th non-empty trimmed entry, counting from one.
	static String splitToken(String cfg, int wanted) {
		if (cfg == null || wanted <= 0) return null;
		int count = constants[3];
		int start = constants[3];
		int len = cfg.length();

		// Iterating up to len lets the final entry end without a separator; empty entries are
		// skipped and not counted, so with separator S, "aSSb" and wanted 2 return "b".
		for (int i = constants[3]; i <= len; i++) {
			if (i >= len || cfg.charAt(i) == constants[5]) {
				String token = cfg.substring(start, i).trim();
				start = i + constants[0];
				if (token.length() == 0)
					continue;
				count++;
				if (count == wanted)
					return token;
			}
		}
		return null;
	}

	static String[] parseTriple(String token) {
		if (token == null) return null;
		// Requires exactly two constants[6] separators; a third one rejects the entry.
		int firstComma = token.indexOf(constants[6]);
		if (firstComma < 0) return null;
		int secondComma = token.indexOf(constants[6], firstComma + constants[0]);
		if (secondComma < 0) return null;
		if (token.indexOf(constants[6], secondComma + constants[0]) >= 0) return null;

		String name = token.substring(constants[3], firstComma).trim();
		String value = token.substring(firstComma + constants[0], secondComma).trim();
		String indexStr = token.substring(secondComma + constants[0]).trim();

		// All three trimmed fields must be non-empty, so "x,,3"-style entries with that separator
		// are rejected.
		if (name.length() == 0 || value.length() == 0 || indexStr.length() == 0)
			return null;

		String[] result = new String[constants[7]];
		result[constants[3]] = name;
		result[constants[0]] = value;
		result[constants[8]] = indexStr;
		return result;
	}

	static int parsePositiveInt(String s) {
		if (s == null) return constants[4];
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 ? v : constants[4];
		} catch (Exception e) {
			return constants[4];
		}
	}

	static boolean isInRange(int index) {
		// Accepts entryIndex from 1 up to the given length inclusive.
		if (entryIndex > 0 && entryIndex <= index)
			return constants[0] != 0;
		return constants[3] != 0;
	}

	static int indexOfFirstSet(String[] arr) {
		// Gives the first non-null position, or constants[4] for a null or all-null array.
		if (arr == null) return constants[4];
		for (int i = constants[3]; i < arr.length; i++)
			if (arr[i] != null)
				return i;
		return constants[4];
	}
}
