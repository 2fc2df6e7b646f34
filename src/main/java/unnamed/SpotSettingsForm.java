/*
 * Edits and persists six numeric settings plus a mode choice and an on/off toggle, all held in
 * static fields shared with other code. The static initializer decodes strings and an int table,
 * sets defaults, and reads the saved toggle and mode. loadSettings can later overwrite the numeric
 * defaults from the settings record. The constructor builds the widgets from the current static
 * values. On save, commandAction parses the fields, writes the toggle, the numbers and the mode to
 * Bootstrap records, and applies the mode through Ui. Every command, cancel included, ends by
 * showing GameCanvas again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import nso.GameMidlet;

public class SpotSettingsForm extends Form implements CommandListener {
	private static String toggleKey;
	private static String modeKey;
	private static String formTitle;
	private static String modeChoiceTitle;
	private static String modeOptionOne;
	private static String modeOptionTwoTitle;
	private static String modeOptionThree;
	private static String modeOptionTwo;
	private static String toggleChoiceTitle;
	private static String toggleOption;
	private static String valueATitle;
	private static String valueBTitle;
	private static String valueCTitle;
	private static String valueDTitle;
	private static String valueETitle;
	private static String valueFTitle;
	private static String hintText;
	private static String saveTitle;
	private static String cancelTitle;
	private static String settingsKey;
	private static String modeStoreKey;
	private static String gameOnText;
	private static String gameOffText;
	private static String intTableSource;
	private ChoiceGroup modeChoice;
	private ChoiceGroup toggleChoice;
	private TextField fieldA;
	private TextField fieldB;
	private TextField fieldC;
	private TextField fieldD;
	private TextField fieldE;
	private TextField fieldF;
	private Command saveCommand;
	public static boolean toggleOn;
	/**
	 * Kept within 0 up to the table entry at index 2 by loadMode; commandAction stores whatever
	 * index the choice returns.
	 */
	private static int mode;
	public static int valueA;
	public static int valueB;
	public static int spotMapId;
	public static int spotX;
	public static int spotY;
	/**
	 * The only long setting, serialized with writeLong rather than writeInt.
	 */
	public static long valueF;
	private static int[] intTable;
	private static int guard;

	static {
		// The order matters here. initIntTable needs intTableSource, and the defaults and both
		// loaders index intTable, so the strings and the table must exist first.
		initStrings();
		initIntTable();
		valueA = intTable[8];
		valueB = intTable[9];
		spotMapId = intTable[4];
		spotX = intTable[10];
		spotY = intTable[11];
		valueF = 80L;
		toggleOn = loadToggle();
		mode = loadMode();
	}

	public SpotSettingsForm() {
		super(formTitle);
		// Each option is placed at the slot named by a table entry, so option order follows the
		// table, not the order of these lines.
		String[] modeOptions = new String[intTable[3]];
		modeOptions[intTable[0]] = modeOptionOne;
		modeOptions[intTable[1]] = modeOptionTwoTitle;
		modeOptions[intTable[4]] = modeOptionThree;
		modeOptions[intTable[2]] = modeOptionTwo;
		append(modeChoice = new ChoiceGroup(modeChoiceTitle, intTable[1], modeOptions, null));
		String[] toggleOptions = new String[intTable[4]];
		toggleOptions[intTable[0]] = toggleOption;
		toggleOptions[intTable[1]] = modeOptionTwo;
		append(toggleChoice = new ChoiceGroup(toggleChoiceTitle, intTable[1], toggleOptions, null));
		// All six fields share the same maximum size and input constraints, taken from the table.
		append(fieldA = new TextField(valueATitle, String.valueOf(valueA), intTable[5], intTable[4]));
		append(fieldB = new TextField(valueBTitle, String.valueOf(valueB), intTable[5], intTable[4]));
		append(fieldC = new TextField(valueCTitle, String.valueOf(spotMapId), intTable[5], intTable[4]));
		append(fieldD = new TextField(valueDTitle, String.valueOf(spotX), intTable[5], intTable[4]));
		append(fieldE = new TextField(valueETitle, String.valueOf(spotY), intTable[5], intTable[4]));
		append(fieldF = new TextField(valueFTitle, String.valueOf(valueF), intTable[5], intTable[4]));
		append(hintText);
		addCommand(saveCommand = new Command(saveTitle, intTable[3], intTable[0]));
		addCommand(new Command(cancelTitle, intTable[6], intTable[0]));
		setCommandListener(this);
		// The form opens on the stored mode and on the toggle entry that matches toggleOn.
		modeChoice.setSelectedIndex(mode, intTable[1] != 0);
		toggleChoice.setSelectedIndex(toggleOn ? intTable[0] : intTable[1], intTable[1] != 0);
	}

	// Packs every four characters of the source string into one int.
	private static void initIntTable() {
		if (guard != guard) {
			guard += 0;
		}
		String raw = intTableSource;
		int count = raw.length() / 4;
		intTable = new int[count];
		for (int i = 0; i < count; i++) {
			intTable[i] = (raw.charAt(i * 4 + 0) << 24) | (raw.charAt(i * 4 + 1) << 16);
		}
		for (int i = 0; i < count; i++) {
			intTable[i] |= (raw.charAt(i * 4 + 2) << 8) | raw.charAt(i * 4 + 3);
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Only the save command stores anything; any other command just returns to the canvas.
		if (c == saveCommand) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(bos);
			try {
				// The fields are parsed in order, and a bad number jumps to the empty catch.
				// Statics assigned before it keep their new values, and nothing is written to
				// storage, since all writes come after the parsing.
				valueA = Integer.parseInt(fieldA.getString());
				valueB = Integer.parseInt(fieldB.getString());
				spotMapId = Integer.parseInt(fieldC.getString());
				spotX = Integer.parseInt(fieldD.getString());
				spotY = Integer.parseInt(fieldE.getString());
				valueF = Long.parseLong(fieldF.getString());
				// The first toggle entry takes the low bit of table entry 1; any other selection
				// takes the low bit of entry 0.
				toggleOn = toggleChoice.getSelectedIndex() == 0
					? (intTable[1] & 1) != 0
					: (intTable[0] & 1) != 0;
				// The toggle byte is table entry 1 when on and entry 7 when off. loadToggle
				// compares the first stored byte with entry 1.
				Bootstrap.writeByte(toggleKey, toggleOn ? intTable[1] : intTable[7]);
				// Record layout: five ints then one long, 5*4+8 = 28 bytes. loadSettings reads
				// them back in this exact order, so both must change together.
				os.writeInt(valueA);
				os.writeInt(valueB);
				os.writeInt(spotMapId);
				os.writeInt(spotX);
				os.writeInt(spotY);
				os.writeLong(valueF);
				// The bytes are taken before flush. This works because DataOutputStream writes
				// straight through and ByteArrayOutputStream holds no buffer.
				Bootstrap.saveRecord(settingsKey, bos.toByteArray());
				os.flush();
				bos.flush();
				mode = modeChoice.getSelectedIndex();
				Bootstrap.writeByte(modeKey, mode);
				// Mode 0 sets the Ui flag, stores a marker byte and shows a message. Modes 1 and 2
				// delegate to Ui. Any other index, including the fourth option, clears the mode.
				switch (mode) {
					case 0:
						Ui.modeActive = intTable[1] != 0;
						Bootstrap.writeByte(modeStoreKey, intTable[1]);
						Ui.showMessage(gameOnText);
						break;
					case 1:
						Ui.selectSecondMode();
						break;
					case 2:
						Ui.selectThirdMode();
						break;
					default:
						Ui.modeActive = intTable[0] != 0;
						Bootstrap.writeByte(modeStoreKey, intTable[7]);
						Ui.clearMode();
						Ui.showMessage(gameOffText);
						break;
				}
			} catch (Exception e) {
			}
		}
		// Runs on both paths, so the form closes even after a parse failure.
		Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
	}

	private static void initStrings() {
		if (guard != guard) {
			guard += 0;
		}
		toggleKey = SpotSettingsForm.decodeString(new byte[] {});
		modeKey = SpotSettingsForm.decodeString(new byte[] {});
		formTitle = SpotSettingsForm.decodeString(new byte[] {});
		modeChoiceTitle = SpotSettingsForm.decodeString(new byte[] {});
		modeOptionOne = SpotSettingsForm.decodeString(new byte[] {});
		modeOptionTwoTitle = SpotSettingsForm.decodeString(new byte[] {});
		modeOptionThree = SpotSettingsForm.decodeString(new byte[] {});
		modeOptionTwo = SpotSettingsForm.decodeString(new byte[] {});
		toggleChoiceTitle = SpotSettingsForm.decodeString(new byte[] {});
		toggleOption = SpotSettingsForm.decodeString(new byte[] {});
		valueATitle = SpotSettingsForm.decodeString(new byte[] {});
		valueBTitle = SpotSettingsForm.decodeString(new byte[] {});
		valueCTitle = SpotSettingsForm.decodeString(new byte[] {});
		valueDTitle = SpotSettingsForm.decodeString(new byte[] {});
		valueETitle = SpotSettingsForm.decodeString(new byte[] {});
		valueFTitle = SpotSettingsForm.decodeString(new byte[] {});
		hintText = SpotSettingsForm.decodeString(new byte[] {});
		saveTitle = SpotSettingsForm.decodeString(new byte[] {});
		cancelTitle = SpotSettingsForm.decodeString(new byte[] {});
		settingsKey = SpotSettingsForm.decodeString(new byte[] {});
		modeStoreKey = SpotSettingsForm.decodeString(new byte[] {});
		gameOnText = SpotSettingsForm.decodeString(new byte[] {});
		gameOffText = SpotSettingsForm.decodeString(new byte[] {});
		intTableSource = SpotSettingsForm.decodeString(new byte[] {});
	}

	// The last two bytes hold a checksum of the decoded text; a mismatch yields "".
	private static String decodeString(byte[] encrypted) {
		if (guard != guard) {
			guard += 0;
		}
		// Same framing as PageNavigator.decodeString: payload, then a 16-bit checksum that must
		// match or "" is returned. Only the mixing multiplier and the key indices differ.
		int len = encrypted.length - 2;
		byte[] buf = new byte[len];
		byte[] k = new byte[] {};
		for (int i = 0; i < len; i++) {
			buf[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 0x6d) & 0xFF)) - (k[(i * 15 + 4) & 0xF] & 0xFF) & 0xFF) ^ (k[(i * 1 + 0) & 0xF] & 0xFF));
		}
		int checksum = 0;
		for (int i = 0; i < len; i++) {
			// For example, payload bytes 65 and 66 give 65*31+66 = 2081, masked to 16 bits.
			checksum = (checksum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		int stored = ((encrypted[len] & 0xFF) << 8) | (encrypted[len + 1] & 0xFF);
		if (checksum != stored) {
			return "";
		}
		try {
			return new String(buf, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static boolean loadToggle() {
		byte[] d = Bootstrap.readRecord(toggleKey);
		// A missing record takes the second branch. Otherwise the first stored byte decides the
		// result by comparison with table entry 1.
		return d != null && d[intTable[0]] != intTable[1]
			? intTable[0] != 0
			: intTable[1] != 0;
	}

	static void loadSettings() {
		byte[] data = Bootstrap.readRecord(settingsKey);
		// With no saved record, the static defaults stay in place.
		if (data == null) {
			return;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream is = new DataInputStream(bis);
		// A record shorter than 28 bytes ends in the empty catch, and the values read before the
		// end are kept.
		try {
			valueA = is.readInt();
			valueB = is.readInt();
			spotMapId = is.readInt();
			spotX = is.readInt();
			spotY = is.readInt();
			valueF = is.readLong();
			is.close();
			bis.close();
		} catch (Exception e) {
		}
	}

	private static int loadMode() {
		int m = Bootstrap.readByte(modeKey);
		// A stored mode outside 0 up to table entry 2 falls back to that upper bound.
		return m >= 0 && m <= intTable[2]
			? m
			: intTable[2];
	}
}
