/*
 * Keeps one shared, ordered list of titled ChatLog pages with a cursor index, a list of unique
 * string tags, and a group of static flags. The static initializer decodes a prefix string and an
 * int table before any instance exists, and every index constant used below is read from that
 * table. The constructor seeds four pages from StringTable texts. setItemValue then routes tagged
 * values to a page by title and creates the page when it is absent. getInstance builds the
 * instance lazily, and resetInstance drops it so the next call rebuilds the four default pages.
 */
package unnamed;

public final class PageNavigator {
	private static PageNavigator instance;
	public SyncVector items = new SyncVector();
	/**
	 * Cursor into items. selectItem stores indexOf's -1 for a log not in the list, and current()
	 * then fails on that index.
	 */
	public int index;
	public SyncVector tags;
	private static String localizedPrefix;
	private static String intTableSource;
	private static int[] intTable;
	public static boolean loaded;
	public static boolean connected;
	public static boolean enabled;
	public static boolean ready;
	private static int guard;
	public static boolean localizeEnabled;
	public static boolean consolePriority;
	public static boolean muted;

	static {
		// initStrings must run first because initIntTable reads intTableSource.
		PageNavigator.initStrings();
		PageNavigator.initIntTable();
	}

	public PageNavigator() {
		index = intTable[1];
		tags = new SyncVector();
		items.addElement(new ChatLog(StringTable.firstTabTexts[intTable[1]], intTable[1]));
		items.addElement(new ChatLog(StringTable.secondTabTexts[intTable[1]], intTable[0]));
		items.addElement(new ChatLog(StringTable.thirdTabTexts[intTable[1]], intTable[2]));
		items.addElement(new ChatLog(StringTable.fourthTabTexts[intTable[1]], intTable[3]));
		// Each findItem here looks up a title added just above, so it finds that page and the
		// extra lines land on the seeded pages.
		ChatLog chat;
		(chat = this.findItem(StringTable.thirdTabTexts[intTable[1]])).append(new StringBuilder("").append(StringTable.thirdTabTexts[intTable[0]]).toString());
		chat.append(new StringBuilder("").append(StringTable.thirdTabTexts[intTable[4]]).toString());
		chat.append(new StringBuilder("").append(StringTable.thirdTabTexts[intTable[2]]).toString());
		this.findItem(StringTable.secondTabTexts[intTable[1]]).append(new StringBuilder("").append(StringTable.secondTabTexts[intTable[0]]).toString());
		this.findItem(StringTable.fourthTabTexts[intTable[1]]).append(new StringBuilder("").append(StringTable.fourthTabTexts[intTable[0]]).toString());
		this.findItem(StringTable.firstTabTexts[intTable[1]]).append(new StringBuilder("").append(StringTable.firstTabTexts[intTable[0]]).toString());
	}

	public final void addTag(String s) {
		// A linear scan with equals keeps each tag at most once.
		for (int i = intTable[1]; i < tags.size(); i++) {
			if (((String) tags.elementAt(i)).equals(s)) {
				return;
			}
		}
		tags.addElement(s);
	}

	public final void next() {
		index += intTable[0];
		// Past the last position (size minus the step) the cursor wraps to the start entry.
		if (index > items.size() - intTable[0]) {
			index = intTable[1];
		}
	}

	public final void setItemValue(String itemName, String tag, String value) {
		// The pair goes to GameBot before the page is looked up, so it is passed on even when the
		// page has to be created.
		GameBot.parseAndAdd(tag, value);
		ChatLog item;
		if ((item = this.findItem(itemName)) == null) {
			item = this.createItem(itemName);
		}
		item.appendTagged(tag, value);
	}

	// Packs every four characters of the source string into one int.
	private static void initIntTable() {
		if (guard != guard) {
			guard += 0;
		}
		String raw = intTableSource;
		// Trailing characters beyond a multiple of four are ignored.
		int count = raw.length() / 4;
		intTable = new int[count];
		for (int i = 0; i < count; i++) {
			// The first two chars fill the high half here, and the second loop ORs in the low
			// half. For example, chars 0x01, 0x02, 0x03, 0x04 give 0x01020304. A char above 0xFF
			// spills into the neighbouring field.
			intTable[i] = (raw.charAt(i * 4 + 0) << 24) | (raw.charAt(i * 4 + 1) << 16);
		}
		for (int i = 0; i < count; i++) {
			intTable[i] |= (raw.charAt(i * 4 + 2) << 8) | raw.charAt(i * 4 + 3);
		}
	}

	public final ChatLog current() {
		return (ChatLog) items.elementAt(index);
	}

	public static PageNavigator getInstance() {
		if (instance == null) {
			instance = new PageNavigator();
		}
		return instance;
	}

	public final boolean hasTag(String s) {
		for (int i = intTable[1]; i < tags.size(); i++) {
			if (((String) tags.elementAt(i)).equals(s)) {
				// Found and not-found results both come from the table entries compared with zero.
				return intTable[0] != 0;
			}
		}
		return intTable[1] != 0;
	}

	public static boolean isReady() {
		// All four flags must be set to take the first table entry. setAllFlags switches them
		// together.
		return loaded && connected && enabled && ready
			? intTable[0] != 0
			: intTable[1] != 0;
	}

	public final ChatLog findItem(String itemName) {
		for (int i = intTable[1]; i < items.size(); i++) {
			ChatLog item;
			if ((item = (ChatLog) items.elementAt(i)).title.equals(itemName)) {
				return item;
			}
		}
		return null;
	}

	public static void resetInstance() {
		instance = null;
	}

	public final void setIndex(int idx) {
		index = idx;
	}

	public final void previous() {
		index -= intTable[0];
		if (index < 0) {
			// Stepping below zero wraps to the last page.
			index = items.size() - intTable[0];
		}
	}

	public static boolean isEnabled(String s) {
		// The argument is not consulted; only the static flag is returned.
		return enabled;
	}

	public final ChatLog createItem(String itemName) {
		ChatLog item = new ChatLog(itemName, intTable[4]);
		// In low-memory mode the new page starts with no opening line.
		if (!Engine.lowMemory) {
			item.append(new StringBuilder("").append(StringTable.newTabText).toString());
		}
		items.addElement(item);
		return item;
	}

	public final void removeTag(String s) {
		// Only the first match is removed. addTag keeps at most one copy anyway.
		for (int i = intTable[1]; i < tags.size(); i++) {
			if (((String) tags.elementAt(i)).equals(s)) {
				tags.removeElementAt(i);
				break;
			}
		}
	}

	public final void selectItem(ChatLog log) {
		index = items.indexOf(log);
	}

	private static void initStrings() {
		if (guard != guard) {
			guard += 0;
		}
		localizedPrefix = PageNavigator.decodeString(new byte[] {});
		intTableSource = PageNavigator.decodeString(new byte[] {});
	}

	// The last two bytes hold a checksum of the decoded text; a mismatch yields "".
	private static String decodeString(byte[] encrypted) {
		if (guard != guard) {
			guard += 0;
		}
		// len is the payload size; the two bytes after it are the stored checksum.
		int len = encrypted.length - 2;
		byte[] buf = new byte[len];
		byte[] k = new byte[] {};
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 0x33) & 0xFF)) - (k[(i * 7 + 10) & 0xF] & 0xFF) & 0xFF) ^ (k[(i * 1 + 0) & 0xF] & 0xFF));
		}
		int checksum = 0;
		for (int i = 0; i < len; i++) {
			// A rolling hash of the decoded bytes kept to 16 bits. For example, bytes 65 and 66
			// give 65*31+66 = 2081.
			checksum = (checksum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		// The stored checksum is read big-endian from the final two bytes.
		int stored = ((encrypted[len] & 0xFF) << 8) | (encrypted[len + 1] & 0xFF);
		if (checksum != stored) {
			return "";
		}
		try {
			return new String(buf, 0, len, "UTF-8");
		} catch (Exception e) {
			// A decoding failure also yields "".
			return "";
		}
	}

	public final void last() {
		index = items.size() - intTable[0];
	}

	public static void setAllFlags(boolean flag) {
		// These are the four flags isReady tests.
		loaded = flag;
		connected = flag;
		enabled = flag;
		ready = flag;
	}

	public static String localize(String s) {
		Unit x = Unit.getCurrent();
		// The current unit's display name is replaced by localizedPrefix only when localization is
		// on. Any other string, or null, passes through unchanged.
		return localizeEnabled && x != null && s != null && s.equals(x.displayName)
			? localizedPrefix
			: s;
	}
}
