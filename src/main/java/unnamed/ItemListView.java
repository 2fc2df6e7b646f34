/*
 * Presents a user-editable list of text entries on LCDUI forms and persists it as one RMS record.
 * Class loading decodes labels and store settings, turns packedConstants into the int table,
 * creates the shared Vector and then the single instance, whose constructor reads the stored
 * record into that Vector and prepares five commands. showList renders the list, and commandAction
 * handles save, add, delete, cancel and OK, with add leading to an input form that returns to
 * showList. hasItem answers lookups from other code against the same static Vector.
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

public final class ItemListView implements CommandListener {
	
	private static ItemListView instance;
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
	private static String packedConstants;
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
	
	static {
		// packedConstants is decoded here before unpackConstants reads it, and both finish before
		// the constructor needs labels and constants.
		initStrings();
		unpackConstants();
		// The Vector is created ahead of the instance because loadItems in the constructor adds to
		// it.
		items = new Vector();
		instance = new ItemListView();
	}

	public ItemListView() {
		// Stored entries are appended to the static list on every construction.
		loadItems();
		// Each Command takes its type and priority from the constants table.
		saveCommand = new Command(saveLabel, constants[0], constants[1]);
		addCommand = new Command(addLabel, constants[1], constants[1]);
		deleteCommand = new Command(deleteLabel, constants[1], constants[2]);
		okCommand = new Command("", constants[3], constants[1]);
		cancelCommand = new Command(cancelLabel, constants[0], constants[1]);
	}

	public static ItemListView getInstance() {
		// The static initializer has already built the instance, so it is returned as is.
		return instance;
	}

	public static boolean hasItem(String name) {
		// Lookup uses the name after ImageDecoder.normalizeName, and contains matches with equals.
		return items.contains(ImageDecoder.normalizeName(name));
	}

	public final void showList() {
		// An empty list shows a form with only save and add, so delete is never offered without a
		// choice group.
		if (items.size() <= 0) {
			listForm = new Form(listTitle);
			listForm.addCommand(saveCommand);
			listForm.addCommand(addCommand);
			listForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
			return;
		}
		
		try {
			// A failed load leaves icon unchanged, null until a load succeeds, and entries are
			// shown with that value.
			icon = Image.createImage(iconPath);
		} catch (Exception e) {}
		
		listForm = new Form(listTitle);
		// The choice type is constants[1], and the group is rebuilt from the Vector on each call,
		// so it always mirrors the current list.
		choices = new ChoiceGroup(null, constants[1]);
		
		for (int i = constants[4]; i < items.size(); i++) {
			choices.append((String) items.elementAt(i), icon);
		}
		
		listForm.append(choices);
		listForm.addCommand(saveCommand);
		listForm.addCommand(addCommand);
		listForm.addCommand(deleteCommand);
		listForm.setCommandListener(this);
		Display.getDisplay(GameMidlet.instance).setCurrent(listForm);
	}
	
	private static void initStrings() {
		// A checksum mismatch in decodeString makes the field "".
		saveLabel = decodeString(new byte[]{});
		addLabel = decodeString(new byte[]{});
		deleteLabel = decodeString(new byte[]{});
		cancelLabel = decodeString(new byte[]{});
		listTitle = decodeString(new byte[]{});
		iconPath = decodeString(new byte[]{});
		storeName = decodeString(new byte[]{});
		doneMessage = decodeString(new byte[]{});
		addTitle = decodeString(new byte[]{});
		inputLabel = decodeString(new byte[]{});
		emptyValue = decodeString(new byte[]{});
		encoding = decodeString(new byte[]{});
		packedConstants = decodeString(new byte[]{82, 0, -71, -128, 100, -93, 109, 12, -36, 61, 82, 63, -106, 65, 112, -54, 34, -16, -55, 25, -12, 19, -50, -35, -60, -112, 31, 12, -15, 22, 17, -77, 27, 111, -5});
	}

	// Each group of four chars packs one big-endian int
	private static void unpackConstants() {
		String packed = packedConstants;
		int count = packed.length() / 4;
		constants = new int[count];
		
		for (int i = 0; i < count; i++) {
			// Chars 0, 0, 2 and 1 pack to (2 << 8) | 1 = 513.
			constants[i] = (packed.charAt(i * 4) << 24) |
					(packed.charAt(i * 4 + 1) << 16) |
					(packed.charAt(i * 4 + 2) << 8) |
					packed.charAt(i * 4 + 3);
		}
	}

	// Items are stored as one record, each entry terminated by "-"
	private static void loadItems() {
		// A failed read returns emptyValue, which means no entries are loaded.
		String data = loadRecord(constants[1], emptyValue);
		
		if (!data.equals(emptyValue)) {
			String separator = "-";
			Vector itemList = new Vector();
			String str = data;
			String sep = separator;
			
			// Appending a final "-" when absent makes the last entry end at a separator like the
			// others.
			if (!str.endsWith(sep)) {
				str = str + sep;
			}
			
			int start = constants[4];
			int end = str.indexOf(sep);
			
			// The loop stops once indexOf returns the value in constants[6]; each pass cuts one
			// entry and skips past its separator.
			while (end != constants[6]) {
				itemList.addElement(str.substring(start, end));
				start = end + sep.length();
				end = str.indexOf(sep, start);
			}
			
			String[] result = new String[itemList.size()];
			itemList.copyInto(result);
			
			for (int i = constants[4]; i < result.length; i++) {
				items.addElement(result[i]);
			}
		}
	}

	private static boolean saveRecord(int recordId, String data) {
		try {
			// constants[1] is both the record id for the list and, when nonzero, the create flag.
			RecordStore rs = RecordStore.openRecordStore(storeName, constants[1] != 0);
			int numRecords = rs.getNumRecords();
			// An empty store is padded with empty records up to recordId minus the count, so
			// setRecord has a record to overwrite.
			if (numRecords <= 0) {
				byte[] emptyData = new byte[constants[4]];
				for (int i = constants[4]; i < recordId - numRecords; i++) {
					rs.addRecord(emptyData, constants[4], constants[4]);
				}
			}
			byte[] bytes = data.getBytes(encoding);
			rs.setRecord(recordId, bytes, constants[4], bytes.length);
			return true;
		} catch (Exception e) {
			// Any exception in opening, encoding or writing becomes false.
			return false;
		}
	}

	private static String loadRecord(int recordId, String defaultValue) {
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, constants[1] != 0);
			// A missing record or unsupported encoding throws, and the caller then gets
			// defaultValue.
			byte[] bytes = rs.getRecord(recordId);
			return new String(bytes, encoding);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	// The last two bytes hold a checksum of the decoded text; a mismatch yields ""
	private static String decodeString(byte[] encoded) {
		// The last two bytes are the checksum and are left out of the payload.
		int length = encoded.length - 2;
		byte[] result = new byte[length];
		byte[] cipherKey = {};
		int checksum = 0;
		
		for (int i = 0; i < length; i++) {
			byte encodedByte = encoded[i];
			int temp = (encodedByte & 0xFF);
			// Step one XORs with (i * 71) & 0xFF; step two subtracts the key byte at (i * 13 + 3)
			// & 0xF; step three XORs with the key byte at i & 0xF.
			int keyByte = (i * 71) & 0xFF;
			temp = temp ^ keyByte;
			result[i] = (byte) temp;
			
			keyByte = cipherKey[(i * 13 + 3) & 0xF];
			result[i] = (byte) ((result[i] & 0xFF) - (keyByte & 0xFF));
			
			keyByte = cipherKey[(i * 1 + 0) & 0xF];
			result[i] = (byte) ((result[i] & 0xFF) ^ (keyByte & 0xFF));
		}
		
		for (int i = 0; i < length; i++) {
			// The running hash multiplies by 31 and keeps 16 bits: bytes 65 then 66 give 65 and
			// then 2081.
			checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
		}
		
		// The stored checksum is big-endian, so 2081 appears as 0x08 followed by 0x21.
		int expectedChecksum = ((encoded[length] & 0xFF) << 8) | (encoded[length + 1] & 0xFF);
		
		if (checksum != expectedChecksum) {
			return "";
		}
		
		try {
			return new String(result, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void deleteStore(String storeName) {
		try {
			// A failed delete, such as a missing store, is ignored so that save still writes.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {}
	}

	public final void commandAction(Command command, Displayable displayable) {
		// Only the branch whose command field is the same object as command runs.
		if (command == saveCommand) {
			// Deleting first means the rewritten store holds only the current list.
			deleteStore(storeName);
			boolean saved;
			if (items.size() <= 0) {
				saved = saveRecord(constants[1], "");
			} else {
				StringBuffer sb = new StringBuffer();
				
				for (int i = constants[4]; i < items.size(); i++) {
					String item = (String) items.elementAt(i);
					// Each entry is followed by "-", which matches what loadItems expects.
					sb.append(item).append("-");
				}
				
				saved = saveRecord(constants[1], sb.toString());
			}
			// If the write fails, the list form stays and no message appears.
			if (!saved) return;
			
			Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
			Ui.showMessage(doneMessage);
		}
		
		if (command == addCommand) {
			addForm = new Form(addTitle);
			// A new input form is made on each add; max size and constraints come from
			// constants[5] and constants[4].
			input = new TextField(inputLabel, null, constants[5], constants[4]);
			addForm.append(input);
			addForm.addCommand(okCommand);
			addForm.addCommand(cancelCommand);
			addForm.setCommandListener(this);
			Display.getDisplay(GameMidlet.instance).setCurrent(addForm);
		}
		
		if (command == deleteCommand) {
			// With nothing selected, the call returns and the list is unchanged.
			int selectedIndex = choices.getSelectedIndex();
			if (selectedIndex < 0) return;
			
			String selectedItem = choices.getString(selectedIndex);
			
			// Only the first matching entry is removed; with no match the form stays as it is.
			for (int i = constants[4]; i < items.size(); i++) {
				if (selectedItem.equals((String) items.elementAt(i))) {
					items.removeElementAt(i);
					showList();
					break;
				}
			}
		}
		
		if (command == cancelCommand) {
			showList();
		}
		
		if (command == okCommand) {
			String newItem = input.getString();
			// Empty text and text with "-" are rejected because "-" separates saved entries;
			// showList runs either way, and entries persist only after save.
			if (!newItem.equals("") && newItem.indexOf("-") < 0) {
				items.addElement(newItem);
			}
			showList();
		}
	}
	
}
