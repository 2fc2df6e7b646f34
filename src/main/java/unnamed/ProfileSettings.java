package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ProfileSettings {
	public static int mode;
	public static String title;
	public static String listText;
	public static String[] items;
	public static String extraText;
	public static String[] extraItems;
	public static int limit;
	public static int categoryId;
	public static int rank;
	public static int subMode;
	public static boolean flagged;
	public static String subtitle;
	private static String storageKey;
	private static String errCategory;
	private static String errMode;
	private static String errRank;
	private static String errNoItems;
	private static String errNegativeRank;
	private static String errNoFlags;
	private static String errEmptyTitle;
	private static String errEmptySubtitle;
	private static String errNegativeSubMode;
	private static String errLimit;
	private static String packedTable;
	private static int[] constants;
	private static int guard;

	static {
		ProfileSettings.initStrings();
		ProfileSettings.initConstants();
		ProfileSettings.mode = ProfileSettings.constants[0];
		ProfileSettings.title = "";
		ProfileSettings.listText = "";
		ProfileSettings.items = new String[ProfileSettings.constants[1]];
		ProfileSettings.limit = ProfileSettings.constants[7];
		ProfileSettings.categoryId = ProfileSettings.constants[9];
		ProfileSettings.rank = ProfileSettings.constants[14];
		ProfileSettings.subMode = ProfileSettings.constants[0];
		ProfileSettings.subtitle = "";
		ProfileSettings.extraText = "";
		ProfileSettings.extraItems = new String[ProfileSettings.constants[1]];
	}

	public static boolean hasItem(String value) {
		if (value == null) {
			return constants[1] != 0;
		}
		String s = value.trim();
		for (int i = ProfileSettings.constants[1]; i < items.length; i++) {
			if (items[i].equalsIgnoreCase(s)) {
				return constants[0] != 0;
			}
		}
		return constants[1] != 0;
	}

	public static boolean hasExtraItem(String value) {
		if (value == null) {
			return constants[1] != 0;
		}
		String s = value.trim();
		for (int i = ProfileSettings.constants[1]; i < extraItems.length; i++) {
			if (extraItems[i].equalsIgnoreCase(s)) {
				return constants[0] != 0;
			}
		}
		return constants[1] != 0;
	}

	public static boolean isValidCategory(int id) {
		if (!TileMap.isValidPrimary(id) && !TileMap.isValidSecondary(id)) {
			return constants[1] != 0;
		}
		return constants[0] != 0;
	}

	public static boolean isValid() {
		if (!ProfileSettings.isValidCategory(categoryId)) {
			return constants[1] != 0;
		}
		if (mode == 0) {
			if (items.length > 0) {
				return constants[0] != 0;
			}
			return constants[1] != 0;
		}
		if (mode == constants[2]) {
			if (items.length > 0 && rank >= 0) {
				return constants[0] != 0;
			}
			return constants[1] != 0;
		}
		if (subMode == 0 && !flagged) {
			return constants[1] != 0;
		}
		if (ProfileSettings.isPrimaryActive() && !ProfileSettings.isNotEmpty(title)) {
			return constants[1] != 0;
		}
		if (ProfileSettings.isFlaggedActive()
				&& (!ProfileSettings.isNotEmpty(subtitle) || rank < 0)) {
			return constants[1] != 0;
		}
		return constants[0] != 0;
	}

	public static boolean isSingleMode() {
		if (mode == ProfileSettings.constants[0]) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}

	public static boolean isAdvanced() {
		if (mode == ProfileSettings.constants[2]) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}

	public static boolean isPrimaryActive() {
		if (mode == ProfileSettings.constants[0]
				&& subMode == ProfileSettings.constants[0]) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}

	public static boolean isFlaggedActive() {
		if (mode == ProfileSettings.constants[0] && (flagged
				|| subMode == ProfileSettings.constants[2])) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}

	public static boolean isIdle() {
		if (mode == 0) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}

	public static boolean isNotPrimary() {
		if (mode == ProfileSettings.constants[0] && subMode == 0) {
			return constants[1] != 0;
		}
		return constants[0] != 0;
	}

	public static boolean isFlagged() {
		if (mode == ProfileSettings.constants[0] && flagged) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}

	static int parseIntOr(String value, int fallback) {
		if (value == null) {
			return fallback;
		}
		String s = value.trim();
		if (s.length() == 0) {
			return fallback;
		}
		try {
			return Integer.parseInt(s);
		}
		catch (Exception e) {
			return ProfileSettings.constants[6];
		}
	}

	public static String applySettings(int newMode, String newTitle, String newText,
			String limitText, String categoryText, String rankText, int newSubMode,
			boolean newFlagged, String newSubtitle, String extraTextValue) {
		int newLimit = ProfileSettings.parseIntOr(limitText, ProfileSettings.constants[7]);
		if (newMode != ProfileSettings.constants[2] && (newLimit == ProfileSettings.constants[6]
				|| newLimit <= 0 || newLimit > ProfileSettings.constants[8])) {
			return errLimit;
		}
		int newCategory = ProfileSettings.parseIntOr(categoryText,
				ProfileSettings.constants[9]);
		if (!ProfileSettings.isValidCategory(newCategory)) {
			return newMode == ProfileSettings.constants[2] ? errCategory : errMode;
		}
		int newRank = ProfileSettings.parseIntOr(rankText, ProfileSettings.constants[10]);
		if (newRank == ProfileSettings.constants[6]
				|| newRank < ProfileSettings.constants[10]
				|| newRank > ProfileSettings.constants[11]) {
			return errRank;
		}
		if (newMode == 0
				|| newMode == ProfileSettings.constants[2]) {
			String[] parsedItems = ProfileSettings.splitList(newText);
			if (parsedItems.length == 0) {
				return errNoItems;
			}
			if (newMode == ProfileSettings.constants[2] && newRank < 0) {
				return errNegativeRank;
			}
			listText = newText.trim();
			items = parsedItems;
			if (newMode == ProfileSettings.constants[2]) {
				extraText = extraTextValue == null ? "" : extraTextValue.trim();
				extraItems = ProfileSettings.splitList(extraText);
			}
		}
		else {
			int actualFlag = newFlagged ? 1 : 0;
			int actualSubMode = newSubMode == 0
					|| newSubMode == ProfileSettings.constants[2] ? newSubMode
							: ProfileSettings.constants[0];
			// the primary sub mode never keeps the flag
			if (actualSubMode == ProfileSettings.constants[0]) {
				actualFlag = ProfileSettings.constants[1];
			}
			if (actualSubMode == 0 && actualFlag == 0) {
				return errNoFlags;
			}
			String actualTitle = ProfileSettings.trimOrEmpty(newTitle);
			String actualSubtitle = ProfileSettings.trimOrEmpty(newSubtitle);
			if (actualSubMode == ProfileSettings.constants[0]
					&& actualTitle.length() == 0) {
				return errEmptyTitle;
			}
			if ((actualFlag != 0 || actualSubMode == ProfileSettings.constants[2])
					&& actualSubtitle.length() == 0) {
				return errEmptySubtitle;
			}
			if (actualSubMode != ProfileSettings.constants[0] && newRank < 0) {
				return errNegativeSubMode;
			}
			if (actualTitle.length() > 0) {
				title = actualTitle;
			}
			if (actualSubtitle.length() > 0) {
				subtitle = actualSubtitle;
			}
			subMode = actualSubMode;
			flagged = (actualFlag & 1) != 0;
		}
		categoryId = newCategory;
		rank = newRank;
		mode = newMode;
		if (newMode != ProfileSettings.constants[2]) {
			limit = newLimit;
		}
		ProfileSettings.save();
		return null;
	}

	static String[] splitList(String text) {
		Vector v = new Vector();
		if (text != null) {
			String normalized = text.replace((char)ProfileSettings.constants[3], (char)ProfileSettings.constants[4])
					.replace((char)ProfileSettings.constants[5], (char)ProfileSettings.constants[4]);
			int next;
			for (int pos = ProfileSettings.constants[1]; pos <= normalized.length(); pos = next + ProfileSettings.constants[0]) {
				next = normalized.indexOf(ProfileSettings.constants[4], pos);
				if (next < 0) {
					next = normalized.length();
				}
				String token = normalized.substring(pos, next).trim();
				if (token.length() > 0 && !v.contains(token)) {
					v.addElement(token);
				}
			}
		}
		String[] result = new String[v.size()];
		for (int i = ProfileSettings.constants[1]; i < result.length; i++) {
			result[i] = (String)v.elementAt(i);
		}
		return result;
	}

	private static String trimOrEmpty(String value) {
		return value == null ? "" : value.trim();
	}

	private static boolean isNotEmpty(String value) {
		if (value != null && value.length() > 0) {
			return constants[0] != 0;
		}
		return constants[1] != 0;
	}

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(ProfileSettings.constants[12]);
			out.writeInt(mode);
			out.writeUTF(title == null ? "" : title);
			out.writeUTF(listText == null ? "" : listText);
			out.writeInt(limit);
			out.writeInt(categoryId);
			out.writeInt(rank);
			out.writeInt(subMode);
			out.writeBoolean(flagged);
			out.writeUTF(subtitle == null ? "" : subtitle);
			out.writeUTF(extraText == null ? "" : extraText);
			out.flush();
			Bootstrap.saveRecord(storageKey, bytes.toByteArray());
			out.close();
		}
		catch (Exception exception) {
			// storage errors are ignored
		}
	}

	public static void load() {
		if (guard != guard) {
			int guard = ProfileSettings.guard;
		}
		byte[] data = Bootstrap.readRecord(storageKey);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int version = in.readInt();
			if (version <= 0 || version > ProfileSettings.constants[12]) {
				return;
			}
			int loadedMode = in.readInt();
			String loadedTitle = in.readUTF();
			String loadedListText = in.readUTF();
			int loadedLimit = in.readInt();
			int loadedCategory = in.readInt();
			int loadedRank = version >= ProfileSettings.constants[2] ? in.readInt()
					: ProfileSettings.constants[10];
			int loadedSubMode = version >= ProfileSettings.constants[13] ? in.readInt()
					: ProfileSettings.constants[0];
			int loadedFlagged = version >= ProfileSettings.constants[13]
					&& in.readBoolean() ? ProfileSettings.constants[0]
							: ProfileSettings.constants[1];
			String loadedSubtitle = version >= ProfileSettings.constants[13] ? in.readUTF()
					: "";
			String loadedExtraText = version >= ProfileSettings.constants[12]
					? in.readUTF() : "";
			in.close();
			mode = loadedMode == 0
					|| loadedMode == ProfileSettings.constants[2] ? loadedMode
							: ProfileSettings.constants[0];
			title = loadedTitle;
			listText = loadedListText;
			items = ProfileSettings.splitList(loadedListText);
			limit = loadedLimit > 0 && loadedLimit <= ProfileSettings.constants[8]
					? loadedLimit : ProfileSettings.constants[7];
			categoryId = ProfileSettings.isValidCategory(loadedCategory) ? loadedCategory
					: ProfileSettings.constants[9];
			rank = loadedRank >= ProfileSettings.constants[10]
					&& loadedRank <= ProfileSettings.constants[11] ? loadedRank
							: ProfileSettings.constants[10];
			subMode = loadedSubMode == 0
					|| loadedSubMode == ProfileSettings.constants[2] ? loadedSubMode
							: ProfileSettings.constants[0];
			flagged = loadedFlagged != 0 && subMode != ProfileSettings.constants[0]
					? (ProfileSettings.constants[0] & 1) != 0
					: (ProfileSettings.constants[1] & 1) != 0;
			subtitle = loadedSubtitle;
			extraText = loadedExtraText;
			extraItems = ProfileSettings.splitList(loadedExtraText);
		}
		catch (Exception exception) {
			// unreadable stored data is ignored
		}
	}

	// Unpacks four characters of the decoded table into each int constant.
	private static void initConstants() {
		if (guard != guard) {
			int guard = ProfileSettings.guard;
		}
		String packed = ProfileSettings.packedTable;
		int count = packed.length() / 4;
		ProfileSettings.constants = new int[count];
		for (int i = 0; i < count; i++) {
			ProfileSettings.constants[i] = packed.charAt(i
					* 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i
							* 4 + 2) << 8 | packed.charAt(i * 4 + 3);
		}
	}

	private static void initStrings() {
		if (guard != guard) {
			int guard = ProfileSettings.guard;
		}
		ProfileSettings.storageKey = ProfileSettings
				.decodeString(new byte[] {});
		ProfileSettings.errCategory = ProfileSettings.decodeString(
				new byte[] {});
		ProfileSettings.errMode = ProfileSettings.decodeString(
				new byte[] {});
		byte[] encodedRank = new byte[22];
		encodedRank[0] = 86;
		encodedRank[1] = -111;
		encodedRank[2] = -36;
		encodedRank[3] = 99;
		encodedRank[4] = -68;
		encodedRank[5] = 29;
		encodedRank[6] = -34;
		encodedRank[7] = -21;
		encodedRank[8] = 32;
		encodedRank[9] = -23;
		encodedRank[10] = 58;
		encodedRank[12] = -88;
		encodedRank[13] = 71;
		encodedRank[14] = -36;
		encodedRank[15] = -74;
		encodedRank[16] = 99;
		encodedRank[17] = 9;
		encodedRank[18] = -64;
		encodedRank[19] = -36;
		encodedRank[20] = 100;
		ProfileSettings.errRank = ProfileSettings.decodeString(encodedRank);
		ProfileSettings.errNoItems = ProfileSettings.decodeString(
				new byte[] {});
		ProfileSettings.errNegativeRank = ProfileSettings.decodeString(
				new byte[] {});
		ProfileSettings.errNoFlags = ProfileSettings.decodeString(
				new byte[] {});
		ProfileSettings.errEmptyTitle = ProfileSettings.decodeString(
				new byte[] {});
		ProfileSettings.errEmptySubtitle = ProfileSettings.decodeString(
				new byte[] {});
		ProfileSettings.errNegativeSubMode = ProfileSettings.decodeString(
				new byte[] {});
		ProfileSettings.errLimit = ProfileSettings.decodeString(
				new byte[] {});
		byte[] encodedTable = new byte[67];
		encodedTable[0] = -95;
		encodedTable[1] = 57;
		encodedTable[2] = -85;
		encodedTable[3] = 68;
		encodedTable[4] = -32;
		encodedTable[5] = 124;
		encodedTable[6] = 27;
		encodedTable[7] = 80;
		encodedTable[9] = -39;
		encodedTable[10] = 26;
		encodedTable[11] = 66;
		encodedTable[12] = 57;
		encodedTable[13] = 36;
		encodedTable[14] = -78;
		encodedTable[15] = -54;
		encodedTable[16] = -15;
		encodedTable[17] = 105;
		encodedTable[18] = -5;
		encodedTable[19] = 47;
		encodedTable[20] = -112;
		encodedTable[21] = 12;
		encodedTable[22] = 107;
		encodedTable[23] = 26;
		encodedTable[24] = -110;
		encodedTable[25] = 9;
		encodedTable[26] = -86;
		encodedTable[27] = -12;
		encodedTable[28] = -119;
		encodedTable[29] = -12;
		encodedTable[30] = 98;
		encodedTable[31] = -41;
		encodedTable[32] = 61;
		encodedTable[33] = -103;
		encodedTable[34] = 11;
		encodedTable[35] = -29;
		encodedTable[36] = 40;
		encodedTable[37] = -36;
		encodedTable[38] = -69;
		encodedTable[39] = -80;
		encodedTable[40] = -42;
		encodedTable[41] = -2;
		encodedTable[42] = -85;
		encodedTable[43] = -31;
		encodedTable[44] = 102;
		encodedTable[45] = -59;
		encodedTable[46] = 123;
		encodedTable[47] = 98;
		encodedTable[48] = 18;
		encodedTable[49] = -55;
		encodedTable[50] = 91;
		encodedTable[51] = -77;
		encodedTable[52] = -111;
		encodedTable[53] = 108;
		encodedTable[54] = 11;
		encodedTable[55] = 96;
		encodedTable[56] = 54;
		encodedTable[57] = -23;
		encodedTable[58] = 10;
		encodedTable[59] = 84;
		encodedTable[60] = 42;
		encodedTable[61] = 84;
		encodedTable[62] = -62;
		encodedTable[63] = 119;
		encodedTable[64] = -57;
		encodedTable[65] = -51;
		encodedTable[66] = 86;
		ProfileSettings.packedTable = ProfileSettings.decodeString(encodedTable);
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
	private static String decodeString(byte[] encoded) {
		if (guard != guard) {
			int guard = ProfileSettings.guard;
		}
		int length = encoded.length - 2;
		byte[] raw = new byte[length];
		byte[] key = new byte[] { -1, -98, -94, 5, 105, 59, 0, 107, 49, -6, -9, 8, 5, 42,
				-117, 71 };
		for (int i = 0; i < length; i++) {
			raw[i] = (byte)((encoded[i] & 0xFF ^ i * 5 & 0xFF) - (key[i * 15 + 2
					& 15] & 0xFF) & 0xFF ^ key[i * 1 + 0
							& 15] & 0xFF);
		}
		int checksum = 0;
		for (int i2 = 0; i2 < length; i2++) {
			checksum = checksum * 31 + (raw[i2] & 0xFF) & 0xFFFF;
		}
		int expected = (encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF;
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(raw, 0, length, "UTF-8");
		}
		catch (Exception exception) {
			return "";
		}
	}
}
