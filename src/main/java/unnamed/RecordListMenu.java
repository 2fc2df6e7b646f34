/*
 * Keeps a list of text items in a record store and shows them on LCDUI forms where the user can
 * add, delete and save entries. The static initializer decodes all labels and names, packs the key
 * string into the constants table, creates the shared item vector and then the single instance,
 * whose constructor loads the stored items. showList builds the list form, and commandAction
 * handles its commands: add opens an entry form, confirm or cancel return to the list, delete
 * edits the in-memory list, and save writes everything back and returns to the game canvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import nso.GameMidlet;

public final class RecordListMenu implements CommandListener {
	private Image icon;
	private Command saveCommand;
	private Command addCommand;
	private Command deleteCommand;
	private Command confirmCommand;
	private Command cancelCommand;
	private TextField nameField;
	/**
	 * In-memory copy of the items, shared by all code paths; changes made through add and delete
	 * only reach the record store when save is chosen.
	 */
	private static Vector items;
	private Form addForm;
	private Form menuForm;
	private ChoiceGroup choiceGroup;
	private static RecordListMenu instance;
	private static String saveLabel;
	private static String addLabel;
	private static String deleteLabel;
	private static String cancelLabel;
	private static String listTitle;
	private static String bodyText;
	private static String iconPath;
	private static String recordStoreName;
	private static String nextScreenName;
	private static String addFormTitle;
	private static String nameFieldLabel;
	private static String defaultValue;
	private static String charsetName;
	private static String keyString;
	/**
	 * Integer table built from the key string; the code uses it for command types and priorities,
	 * record ids, loop start indices and the not-found marker.
	 */
	private static int[] constants;

	/**
	 * Loads the stored items into the shared vector before building the commands; the confirm
	 * command has an empty label.
	 */
	public RecordListMenu() {
		loadItems();
		this.saveCommand = new Command(saveLabel, constants[0], constants[1]);
		this.addCommand = new Command(addLabel, constants[1], constants[1]);
		this.deleteCommand = new Command(deleteLabel, constants[1], constants[2]);
		this.confirmCommand = new Command("", constants[3], constants[1]);
		this.cancelCommand = new Command(cancelLabel, constants[0], constants[1]);
	}

	// Packs every four characters of the key string into one int.
	private static void initConstants() {
		String s = keyString;
		int j3 = s.length() / 4;
		constants = new int[j3];
		for (int i2 = 0; i2 < j3; ++i2) {
			// Each char is shifted into one byte lane, so "ABCD" (65, 66, 67, 68) becomes
			// 0x41424344; characters past the last full group of four are dropped.
			constants[i2] = s.charAt(i2 * 4) << 24 | s.charAt(i2 * 4 + 1) << 16 | s.charAt(i2 * 4 + 2) << 8 | s.charAt(i2 * 4 + 3);
		}
	}

	// Decodes an encoded string; the last two bytes hold a 16-bit checksum of the result.
	private static String decodeString(byte[] arr) {
		// The payload length excludes the two trailing checksum bytes.
		int j1 = arr.length - 2;
		byte abyte0[] = new byte[j1];
		byte abyte1[] = new byte[0];
		int j5 = 0;
		while (j5 < j1) {
			// Each byte is XORed with (index * 31) masked to 8 bits, then has a table byte
			// subtracted and another XORed in, with both table indices masked to 0..15.
			abyte0[j5] = (byte) (((arr[j5] & 0xff ^ j5 * 31 & 0xff) - (abyte1[j5 * 15 + 11 & 0xf] & 0xff) & 0xff
					^ abyte1[j5 * 1 + 0 & 0xf] & 0xff) & 0xff);
			++j5;
		}
		int k3 = 0;
		for (int j = 0; j < j1; ++j) {
			// Rolling hash kept to 16 bits: decoded bytes {1, 2} give 1, then 1 * 31 + 2 = 33, so
			// the stored bytes would need to be 0x00, 0x21.
			k3 = (k3 * 31 + (0xff & abyte0[j])) % 65536;
		}
		int i4 = (0xff & arr[j1]) << 8 | 0xff & arr[j1 + 1];
		// A checksum mismatch, or bytes that fail UTF-8 decoding, yield an empty string rather
		// than an exception.
		if (i4 != k3) {
			return "";
		}
		try {
			return new String(abyte0, 0, j1, "UTF-8");
		} catch (Exception exception) {
			return "";
		}
	}

	public final void showList() {
		Vector list = items;
		if (list.size() > 0) {
			try {
				// If the image fails to load, the exception is ignored and items are appended with
				// whatever icon value the field already holds.
				icon = Image.createImage(iconPath);
			} catch (Exception ignored) {
			}
			menuForm = new Form(listTitle);
			choiceGroup = new ChoiceGroup(null, constants[1]);
			int index = constants[4];
			while (items.size() > index) {
				String item = (String) items.elementAt(index);
				choiceGroup.append(item, icon);
				++index;
			}
			menuForm.append(choiceGroup);
			menuForm.addCommand(saveCommand);
			menuForm.addCommand(addCommand);
			menuForm.addCommand(deleteCommand);
			menuForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
			return;
		}
		// With no items the form shows the body text and offers no delete command, since there is
		// no selection to delete.
		menuForm = new Form(listTitle);
		menuForm.append(bodyText);
		menuForm.addCommand(saveCommand);
		menuForm.addCommand(addCommand);
		menuForm.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(menuForm);
	}

	// The items are kept in a single record, each one followed by '-'.
	private static void loadItems() {
		String s;
		// loadRecord returns the default value on any failure, so matching it means there is
		// nothing to load.
		if (!(s = RecordListMenu.loadRecord(constants[1], defaultValue)).equals(defaultValue)) {
			String separator = "-";
			Vector v = new Vector();
			String s1 = separator;
			// A trailing separator is added so the final piece is also closed off; starting from
			// the beginning, "a-b" becomes "a-b-" and splits into "a" and "b".
			if (!s.endsWith(separator)) {
				s = s + separator;
			}
			int start = constants[4];
			// The loop stops when indexOf reports no further separator, compared against
			// constants[6]; adjacent separators produce empty items.
			for (int pos = s.indexOf(separator); pos != constants[6]; pos = s.indexOf(s1, start)) {
				v.addElement(s.substring(start, pos));
				start = pos + s1.length();
			}
			String[] parts = new String[v.size()];
			v.copyInto(parts);
			int index = constants[4];
			while (index < parts.length) {
				// Pieces are appended to the shared vector rather than replacing its contents.
				items.addElement(parts[index]);
				index = 1 + index;
			}
		}
	}

	private static boolean saveRecord(int recordNum, String s) {
		try {
			RecordStore store = RecordStore.openRecordStore(recordStoreName, constants[1] != 0);
			int j = store.getNumRecords();
			// An empty store is padded with empty records so the fixed record id used by setRecord
			// exists.
			if (j <= 0) {
				byte emptyRecord[] = new byte[constants[4]];
				for (int l = constants[4]; l < constants[1] - j; l++) {
					store.addRecord(emptyRecord, constants[4], constants[4]);
				}
			}
			byte data[] = s.getBytes(charsetName);
			store.setRecord(constants[1], data, constants[4], data.length);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static RecordListMenu getInstance() {
		if (instance == null) {
			instance = new RecordListMenu();
		}
		return instance;
	}

	private static void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception exception) {
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		int targetRec = constants[1];
		if (command == saveCommand) {
			// The whole store is deleted first, so saveRecord always starts from an empty store
			// and recreates its padding records.
			deleteStore(recordStoreName);
			boolean saved;
			if (items.size() <= 0) {
				saved = RecordListMenu.saveRecord(targetRec, "");
			} else {
				StringBuffer recordData = new StringBuffer();
				int idx = constants[4];
				while (items.size() > idx) {
					String item = (String) items.elementAt(idx);
					// Every item, including the last, is followed by "-", which is the format
					// loadItems splits on.
					recordData.append(item + "-");
					++idx;
				}
				saved = RecordListMenu.saveRecord(targetRec, recordData.toString());
			}
			if (!saved) {
				return;
			}
			Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
			Ui.showMessage(nextScreenName);
		}
		// The command checks are separate ifs, not an else chain, so each branch tests the same
		// command object in turn.
		if (command == this.addCommand) {
			addForm = new Form(addFormTitle);
			nameField = new TextField(nameFieldLabel, null, constants[5],
					constants[4]);
			addForm.append(nameField);
			addForm.addCommand(confirmCommand);
			addForm.addCommand(cancelCommand);
			addForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
		}
		if (command == deleteCommand) {
			int selIdx = choiceGroup.getSelectedIndex();
			if (selIdx < 0) {
				return;
			}
			String selItem = choiceGroup.getString(selIdx);
			// Both the visible entry and the first equal string in the vector are removed; with
			// duplicates, only one copy goes.
			choiceGroup.delete(selIdx);
			int i = constants[4];
			while (items.size() > i) {
				String candidate = (String) items.elementAt(i);
				if (selItem.equals(candidate)) {
					items.removeElementAt(i);
					break;
				}
				++i;
			}
		}
		if (command == cancelCommand) {
			showList();
		}
		if (command == confirmCommand) {
			String inputText;
			// Empty input and input containing "-" are rejected, because "-" separates items in
			// the stored record.
			if (!(inputText = nameField.getString()).equals("") && inputText.indexOf("-") < 0) {
				items.addElement(inputText);
			}
			// The list form is rebuilt from the vector so a newly added item appears.
			showList();
		}
	}

	/**
	 * Ignores its arguments except the fallback; it reads record id constants[1] and decodes it
	 * with the decoded charset name.
	 */
	private static String loadRecord(int recordNum, String fallback) {
		try {
			byte[] data = RecordStore.openRecordStore(recordStoreName, constants[1] != 0).getRecord(constants[1]);
			return new String(data, charsetName);
		} catch (Exception e) {
			return fallback;
		}
	}

	public static boolean containsItem(String key) {
		// The key is passed through ImageDecoder.normalizeName before the equals-based lookup, so
		// stored items must already be in that form to match.
		boolean flag = items.contains(ImageDecoder.normalizeName(key));
		return flag;
	}

	/**
	 * Every label, the store name, the charset and the key string come from decodeString; this
	 * must run before initConstants, which reads keyString.
	 */
	private static void initStrings() {
		saveLabel = decodeString(new byte[] {});
		addLabel = decodeString(new byte[] {});
		deleteLabel = decodeString(new byte[] {});
		cancelLabel = decodeString(new byte[] {});
		listTitle = decodeString(new byte[] {});
		// Encoded text shown on the empty-list form; its last two bytes are the checksum that
		// decodeString checks.
		byte[] bodyBytes = new byte[77];
		bodyBytes[0] = 48;
		bodyBytes[1] = '\r';
		bodyBytes[2] = 119;
		bodyBytes[3] = -18;
		bodyBytes[4] = 86;
		bodyBytes[5] = -84;
		bodyBytes[6] = -19;
		bodyBytes[7] = 36;
		bodyBytes[8] = -26;
		bodyBytes[9] = -17;
		bodyBytes[10] = -81;
		bodyBytes[11] = -46;
		bodyBytes[12] = 110;
		bodyBytes[13] = ((byte) 138);
		bodyBytes[14] = 4;
		bodyBytes[15] = ((byte) 206);
		bodyBytes[16] = 119;
		bodyBytes[17] = 55;
		bodyBytes[18] = 53;
		bodyBytes[19] = 19;
		bodyBytes[20] = ((byte) 186);
		bodyBytes[21] = ((byte) 167);
		bodyBytes[22] = ((byte) 253);
		bodyBytes[23] = 22;
		bodyBytes[24] = -62;
		bodyBytes[25] = -61;
		bodyBytes[26] = ((byte) 186);
		bodyBytes[27] = -62;
		bodyBytes[28] = 126;
		bodyBytes[29] = ((byte) 152);
		bodyBytes[30] = 77;
		bodyBytes[31] = 50;
		bodyBytes[32] = -10;
		bodyBytes[33] = 118;
		bodyBytes[34] = 127;
		bodyBytes[35] = ((byte) 240);
		bodyBytes[36] = ((byte) 131);
		bodyBytes[37] = -117;
		bodyBytes[38] = ((byte) 174);
		bodyBytes[39] = ((byte) 155);
		bodyBytes[40] = ((byte) 135);
		bodyBytes[41] = 28;
		bodyBytes[42] = -57;
		bodyBytes[43] = 52;
		bodyBytes[44] = -72;
		bodyBytes[45] = -124;
		bodyBytes[46] = 99;
		bodyBytes[47] = 66;
		bodyBytes[48] = -36;
		bodyBytes[49] = ((byte) 253);
		bodyBytes[50] = 71;
		bodyBytes[51] = -104;
		bodyBytes[52] = -91;
		bodyBytes[53] = 71;
		bodyBytes[54] = -66;
		bodyBytes[55] = 47;
		bodyBytes[56] = 7;
		bodyBytes[57] = -115;
		bodyBytes[58] = 71;
		bodyBytes[59] = -94;
		bodyBytes[60] = 94;
		bodyBytes[61] = 90;
		bodyBytes[62] = 119;
		bodyBytes[63] = 82;
		bodyBytes[64] = 62;
		bodyBytes[65] = -51;
		bodyBytes[66] = -73;
		bodyBytes[67] = -72;
		bodyBytes[68] = -33;
		bodyBytes[69] = -81;
		bodyBytes[70] = -116;
		bodyBytes[71] = 50;
		bodyBytes[73] = -108;
		bodyBytes[74] = 109;
		bodyBytes[75] = -67;
		bodyBytes[76] = -75;
		bodyText = decodeString(bodyBytes);
		iconPath = decodeString(new byte[] {});
		recordStoreName = decodeString(new byte[] {});
		nextScreenName = decodeString(new byte[] {});
		addFormTitle = decodeString(new byte[] {});
		nameFieldLabel = decodeString(new byte[] {});
		defaultValue = decodeString(new byte[] {});
		charsetName = decodeString(new byte[] {});
		keyString = decodeString(new byte[] {});
	}

	static {
		// Strings come first because the constants are derived from one of them, and the
		// constructor needs both.
		RecordListMenu.initStrings();
		RecordListMenu.initConstants();
		// The vector must exist before the constructor runs, since loadItems appends to it.
		items = new Vector();
		instance = new RecordListMenu();
	}
}
