/*
 * Keeps an in-memory list of short text entries that the user can add, delete and save on an LCDUI
 * form, and stores it as a single record in an RMS record store. The static initializer decodes
 * the labels and store settings, unpacks the int table, creates the shared list and then the
 * singleton, whose constructor loads saved entries and builds the commands. showList builds the
 * list form, and commandAction routes each command: add opens an input form whose OK or cancel
 * returns to showList, delete removes one entry, and save rewrites the store and returns to the
 * game canvas. hasItem lets other code check membership in the shared list.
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

public final class ItemListScreen implements CommandListener {

	private static ItemListScreen instance;
	private static Vector items;
	private Command saveCommand;
	private Command addCommand;
	private Command deleteCommand;
	private Command okCommand;
	private Command cancelCommand;
	private Form listForm;
	private Form addForm;
	private ChoiceGroup choices;
	private Image icon;
	private TextField input;
	private static int[] constants;

	private static String saveLabel;
	private static String addLabel;
	private static String deleteLabel;
	private static String cancelLabel;
	private static String listTitle;
	private static String iconPath;
	private static String storeName;
	private static String doneMessage;
	private static String addTitle;
	private static String inputLabel;
	private static String emptyValue;
	private static String encoding;
	private static String packedConstants;

	static {
		// initStrings must run first because unpackConstants reads packedConstants, and both must
		// finish before the constructor, which uses the labels and the constants table.
		initStrings();
		unpackConstants();
		
		// The list must exist before the instance is built, because the constructor's loadItems
		// appends into it.
		items = new Vector();
		instance = new ItemListScreen();
	}

	public ItemListScreen() {
		// Each construction appends the stored entries to the shared static list, so a second
		// instance would add them again.
		loadItems();
		// The two ints given to each Command are its type and priority, both read from the
		// constants table.
		saveCommand = new Command(saveLabel, constants[0], constants[1]);
		addCommand = new Command(addLabel, constants[1], constants[1]);
		deleteCommand = new Command(deleteLabel, constants[1], constants[2]);
		okCommand = new Command("", constants[3], constants[1]);
		cancelCommand = new Command(cancelLabel, constants[0], constants[1]);
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Commands are matched by identity against the fields built in the constructor, so at most
		// one branch below acts on a call.
		if (command == saveCommand) {
			// The whole store is deleted first so that saveRecord recreates it holding only the
			// current list.
			deleteStore(storeName);
			boolean saved;
			if (items.size() <= 0) {
				saved = saveRecord(constants[1], "");
			} else {
				StringBuffer sb = new StringBuffer();
				// Each entry written gets a trailing "-", which is the layout loadItems splits on.
				for (int i = constants[4]; i < items.size(); i++) {
					String item = (String) items.elementAt(i);
					sb.append(item + "-");
				}
				saved = saveRecord(constants[1], sb.toString());
			}
			// On a failed save the list form stays current and no message is shown; the in-memory
			// list is kept either way.
			if (!saved) return;
			Display.getDisplay(GameMidlet.instance).setCurrent(
					GameCanvas.instance);
			Ui.showMessage(doneMessage);
		}

		if (command == addCommand) {
			addForm = new Form(addTitle);
			// A fresh input form is built on each add, and it replaces any earlier one held in
			// addForm and input; max size and constraints come from constants[5] and constants[4].
			input = new TextField(inputLabel, null, constants[5], constants[4]);
			addForm.append(input);
			addForm.addCommand(okCommand);
			addForm.addCommand(cancelCommand);
			addForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
		}

		if (command == deleteCommand) {
			// Only a form built with entries offers delete, so choices is set by then; with
			// nothing selected, the call returns without change.
			int selectedIndex = choices.getSelectedIndex();
			if (selectedIndex < 0) return;
			String item = choices.getString(selectedIndex);
			
			// Only the first equal entry is removed, since add accepts duplicates; if none
			// matches, the current form stays.
			for (int i = constants[4]; i < items.size(); i++) {
				if (item.equals((String) items.elementAt(i))) {
					items.removeElementAt(i);
					showList();
					return;
				}
			}
		}

		if (command == cancelCommand) {
			showList();
		}

		if (command == okCommand) {
			String item = input.getString();
			// Empty text and text containing "-" are dropped because "-" separates entries in the
			// saved record; the list is redrawn either way, and new entries live only in memory
			// until save.
			if (!item.equals("") && item.indexOf("-") < 0) {
				items.addElement(item);
			}
			showList();
		}
	}

	public final void showList() {
		// With no entries the form gets no choice group and no delete command.
		if (items.size() <= 0) {
			listForm = new Form(listTitle);
			listForm.addCommand(saveCommand);
			listForm.addCommand(addCommand);
			listForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
			return;
		}
		
		try {
			// If loading fails, icon keeps its previous value, null until a load succeeds, and
			// entries are appended with that.
			icon = Image.createImage(iconPath);
		} catch (Exception e) {}

		listForm = new Form(listTitle);
		choices = new ChoiceGroup(null, constants[1]);

		for (int i = constants[4]; i < items.size(); i++) {
			String item = (String) items.elementAt(i);
			choices.append(item, icon);
		}

		listForm.append(choices);
		listForm.addCommand(saveCommand);
		listForm.addCommand(addCommand);
		listForm.addCommand(deleteCommand);
		listForm.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
	}

	// Items are stored as one record, each entry terminated by "-"
	private static void loadItems() {
		// Any read failure yields emptyValue, which is treated the same as nothing stored.
		String data = loadRecord(constants[1], emptyValue);
		if (!data.equals(emptyValue)) {
			String d = "-";
			Vector result = new Vector();
			
			String sep = d;
			String s = data;
			
			// A trailing separator is appended when missing so that text after the last "-" is
			// also taken as an entry.
			if (!s.endsWith(sep)) {
				s = s + sep;
			}
			
			int pos = constants[4];
			int sepPos = s.indexOf(sep);
			
			// Each pass takes the text up to the next separator and then moves past it; the loop
			// ends when indexOf returns the value held in constants[6].
			while (sepPos != constants[6]) {
				String token = s.substring(pos, sepPos);
				result.addElement(token);
				pos = sepPos + sep.length();
				sepPos = s.indexOf(sep, pos);
			}

			String[] splitted = new String[result.size()];
			result.copyInto(splitted);
			
			for (int i = constants[4]; i < splitted.length; i++) {
				items.addElement(splitted[i]);
			}
		}
	}

	private static boolean saveRecord(int id, String data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName,
					constants[1] != 0);
			int records = rs.getNumRecords();
			
			// A store with no records is first padded with empty records, counting up to id minus
			// the record count, so that record id exists for setRecord.
			if (records <= 0) {
				byte[] empty = new byte[constants[4]];
				for (int i = constants[4]; i < id - records; i++) {
					rs.addRecord(empty, constants[4], constants[4]);
				}
			}
			
			byte[] bytes = data.getBytes(encoding);
			rs.setRecord(id, bytes, constants[4], bytes.length);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void deleteStore(String name) {
		try {
			// A failure such as a missing store is ignored so that save carries on.
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	private static String loadRecord(int id, String defaultValue) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName,
					constants[1] != 0);
			// A missing record or an unknown encoding throws and falls through to defaultValue.
			byte[] bytes = rs.getRecord(id);
			return new String(bytes, encoding);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// Each group of four chars packs one big-endian int
	private static void unpackConstants() {
		String s = packedConstants;
		int count = s.length() / 4;
		constants = new int[count];
		
		for (int i = 0; i < count; i++) {
			// For chars 0, 0, 1 and 2 the result is (1 << 8) | 2 = 258.
			constants[i] = (s.charAt(i * 4) << 24)
					| (s.charAt(i * 4 + 1) << 16)
					| (s.charAt(i * 4 + 2) << 8)
					| s.charAt(i * 4 + 3);
		}
	}

	private static void initStrings() {
		// Each field goes through decodeString, which yields "" on a checksum mismatch.
		saveLabel = decodeString(new byte[]{});
		addLabel = decodeString(new byte[]{});
		deleteLabel = decodeString(new byte[]{});
		cancelLabel = decodeString(new byte[]{});
		listTitle = decodeString(new byte[]{});
		iconPath = decodeString(new byte[]{});
		storeName = decodeString(new byte[]{});
		doneMessage = decodeString(new byte[]{});
		addTitle = decodeString(new byte[]{-126, 39, -50, 45, -32, -113, 22, 104, 101, -41, 46, 26, 27, 28, -128, 2, -27, 57, 127, -4, -51, 58, 83, 120, 117, 6, 62, 26, 84, -59, 0, -90, 118, 47, 118, -50, 118});
		inputLabel = decodeString(new byte[]{});
		emptyValue = decodeString(new byte[]{});
		encoding = decodeString(new byte[]{});
		packedConstants = decodeString(new byte[]{});
	}

	// The last two bytes hold a checksum of the decoded text; a mismatch yields ""
	private static String decodeString(byte[] encoded) {
		// The payload is every byte except the two trailing checksum bytes.
		int length = encoded.length - 2;
		byte[] result = new byte[length];
		byte[] xorKey = {};
		
		for (int i = 0; i < length; i++) {
			byte b = encoded[i];
			// Each byte is XORed with (i * 0x7F) & 0xFF, has the key byte at (i * 13 + 10) & 0xF
			// subtracted, and is then XORed with the key byte at i & 0xF; the & 0xF masks keep key
			// indexes within 0 to 15.
			result[i] = (byte)((b & 0xFF) ^ ((i * 0x7F) & 0xFF));
			result[i] = (byte)((result[i] & 0xFF) - (xorKey[(i * 13 + 10) & 0xF] & 0xFF));
			result[i] = (byte)((result[i] & 0xFF) ^ (xorKey[(i * 1 + 0) & 0xF] & 0xFF));
		}
		
		int expectedKey = 0;
		for (int i = 0; i < length; i++) {
			// This is a base-31 hash kept to 16 bits: decoded bytes 65 and 66 give 65, then 65 *
			// 31 + 66 = 2081, which is stored as 0x08 and 0x21.
			expectedKey = 0xFFFF & ((expectedKey * 0x1F) + (result[i] & 0xFF));
		}
		
		int storedKey = ((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF);
		if (expectedKey != storedKey) {
			return "";
		}
		
		try {
			// The decoded bytes are read as UTF-8, and an encoding failure also gives "".
			return new String(result, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static ItemListScreen getInstance() {
		// The static initializer already sets instance, so a new one is built here only if that
		// field is null.
		if (instance == null) {
			instance = new ItemListScreen();
		}
		return instance;
	}

	public static boolean hasItem(String name) {
		// The name passes through ImageDecoder.normalizeName before the lookup, and contains
		// compares with equals, so the normalized text must match exactly.
		name = ImageDecoder.normalizeName(name);
		return items.contains(name);
	}
	
}
