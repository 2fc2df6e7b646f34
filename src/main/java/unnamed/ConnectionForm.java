/*
 * Shows a connection settings form filled from Settings and writes the edited values back through
 * Settings when OK is chosen. The static block sets every label and then unpacks the int table
 * that supplies indexes, sizes and command arguments, so both steps finish before any instance
 * field initializer reads them. show() builds a new form on every call and makes it current.
 * commandAction either passes every field to Settings.applyConnection, saves and reports success,
 * or, for any other command, drops the edits. On both paths it then returns the display to
 * GameCanvas.instance; an error from applyConnection returns early, before that switch.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import nso.GameMidlet;

public final class ConnectionForm extends Form implements CommandListener {
    private static String formTitle;
    private static String okLabel;
    private static String cancelLabel;
    private static String firstFieldLabel;
    private static String secondFieldLabel;
    private static String thirdFieldLabel;
    private static String fourthFieldLabel;
    private static String firstChoiceLabel;
    private static String firstChoiceOptionOne;
    private static String firstChoiceOptionTwo;
    private static String firstChoiceOptionThree;
    private static String secondChoiceLabel;
    private static String secondChoiceOptionOne;
    private static String secondChoiceOptionTwo;
    private static String fifthFieldLabel;
    private static String sixthFieldLabel;
    private static String appliedMessage;
    private static String encodedTable;
    /**
     * Holds the form that show() last made current; commandAction resets it to null when the form
     * is left, but not when applyConnection returns an error.
     */
    private static ConnectionForm instance;
    /**
     * Command type and priority come from the table, which the static block has already filled;
     * constants[2] and constants[3] are also used below as array length, choice type, field size
     * and constraints, so changing one entry changes all those uses.
     */
    private final Command okCommand = new Command(okLabel, constants[0], constants[1]), cancelCommand = new Command(cancelLabel, constants[2], constants[3]);
    private final TextField firstField = new TextField(firstFieldLabel, Settings.connectionFirstText, constants[4], constants[5]);
    private final TextField secondField;
    private final TextField thirdField;
    private final TextField fourthField;
    private final ChoiceGroup firstChoice;
    private final ChoiceGroup secondChoice;
    private final TextField fifthField;
    private final TextField sixthField;
    /**
     * Filled by initTable; every command argument, field size, constraint and option slot in this
     * class is read from it, so it must reach at least index 8.
     */
    private static int[] constants;
    
    static {
        // initStrings must run first because initTable reads encodedTable, which initStrings
        // assigns.
        initStrings();
        initTable();
    }
    
    private ConnectionForm() {
        super(formTitle);
        // firstField was already built by its field initializer, which runs right after
        // super(formTitle) and before this line.
        append(firstField);

        secondField = new TextField(secondFieldLabel, Settings.connectionSecondText, constants[6], constants[5]);
        append(secondField);

        thirdField = new TextField(thirdFieldLabel, Settings.connectionThirdText, constants[7], constants[5]);
        append(thirdField);

        fourthField = new TextField(fourthFieldLabel, Settings.connectionFourthText, constants[8], constants[5]);
        append(fourthField);

        // The length constants[2] must exceed each of the slots constants[5], constants[1] and
        // constants[3], and those slots must differ, or an option is overwritten or the store
        // throws ArrayIndexOutOfBoundsException.
        final String[] firstChoiceOptions = new String[constants[2]];
        firstChoiceOptions[constants[5]] = firstChoiceOptionOne;
        firstChoiceOptions[constants[1]] = firstChoiceOptionTwo;
        firstChoiceOptions[constants[3]] = firstChoiceOptionThree;
        firstChoice = new ChoiceGroup(firstChoiceLabel, constants[3], firstChoiceOptions, null);
        // Each option's state is copied from a Settings boolean so the form opens on the stored
        // values; commandAction reads the same three slots back.
        firstChoice.setSelectedIndex(constants[5], Settings.sendPositions);
        firstChoice.setSelectedIndex(constants[1], Settings.useGameLog);
        firstChoice.setSelectedIndex(constants[3], Settings.showMessages);
        append(firstChoice);

        final String[] secondChoiceOptions = new String[constants[3]];
        secondChoiceOptions[constants[5]] = secondChoiceOptionOne;
        secondChoiceOptions[constants[1]] = secondChoiceOptionTwo;
        secondChoice = new ChoiceGroup(secondChoiceLabel, constants[3], secondChoiceOptions, null);
        secondChoice.setSelectedIndex(constants[5], Settings.fastEnabled);
        secondChoice.setSelectedIndex(constants[1], Settings.regionEnabled);
        append(secondChoice);

        // The number is shown as decimal text, and commandAction hands the raw string to
        // applyConnection; any non-null return is shown as an error.
        fifthField = new TextField(fifthFieldLabel, String.valueOf(Settings.fastThreshold), constants[2], constants[3]);
        append(fifthField);

        sixthField = new TextField(sixthFieldLabel, String.valueOf(Settings.regionSize), constants[2], constants[3]);
        append(sixthField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
    
    /**
     * A new form per call makes every field re-read the current Settings values instead of keeping
     * edits from an earlier visit.
     */
    public static void show() {
        instance = new ConnectionForm();
        Display.getDisplay(GameMidlet.instance).setCurrent(instance);
    }
    
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
            // Argument order must match Settings.applyConnection: the second group's slot
            // constants[5] goes with fifthField and slot constants[1] with sixthField, the third
            // first-group flag comes after them, and the last argument is a fixed flag from the
            // table, not from the form.
            final String error = Settings.applyConnection(firstField.getString(), secondField.getString(), thirdField.getString(), fourthField.getString(), firstChoice.isSelected(constants[5]), firstChoice.isSelected(constants[1]), secondChoice.isSelected(constants[5]), fifthField.getString(), secondChoice.isSelected(constants[1]), sixthField.getString(), firstChoice.isSelected(constants[3]), constants[5] != 0);
            if (error != null) {
                Ui.showMessage(error);
                return;
            }
            // Saving happens only after applyConnection accepted every value, so a rejected entry
            // never reaches storage.
            Settings.save();
            Ui.showMessage(appliedMessage);
        }
        // Reached for cancel and for a successful OK alike; clearing the reference and showing
        // GameCanvas.instance ends this form's visit.
        instance = null;
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
    
    /**
     * Runs once from the static block, so every label and the table text are set before any form
     * is built.
     */
    private static void initStrings() {
        formTitle = decodeString(new byte[] {});
        okLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        firstFieldLabel = decodeString(new byte[] {});
        secondFieldLabel = decodeString(new byte[] {});
        thirdFieldLabel = decodeString(new byte[] {});
        fourthFieldLabel = decodeString(new byte[] {});
        firstChoiceLabel = decodeString(new byte[] {});
        firstChoiceOptionOne = decodeString(new byte[] {-57, 37, 40, 105, -112, 35, 81, -52, 113, -40, -71, -9, 0, -52, 61, -112, -26, -96, 106, -8, -118, 108, 58, -110, -23, 98, 120, -102, 93, -5, 106, -55, -102, -50, 69, 93, 49 });
        firstChoiceOptionTwo = decodeString(new byte[] {});
        firstChoiceOptionThree = decodeString(new byte[] {54, 37, -41, 69, -107, 35, 99, -51, -109, -14, 104, -119, 0, -26, -91, -88, -125, -96, -94, 28, -19, -28, -97, -87, -24, -91, 121, -124, -96 });
        secondChoiceLabel = decodeString(new byte[] {-50, -78, 110, -95, -97, -15, -113, -51, 113, -33, -115, -118, 0, -29, -91, -57, -59, 108, 34, -105 });
        secondChoiceOptionOne = decodeString(new byte[] {});
        secondChoiceOptionTwo = decodeString(new byte[] {});
        fifthFieldLabel = decodeString(new byte[] {53, 87, 70, -24, -109, -5, 120, 5, -14, -93, 109, -4, 0, -45, 31, -101, -1, 114, -83, -8, -90, -61, -71, -122, 115 });
        sixthFieldLabel = decodeString(new byte[] {});
        appliedMessage = decodeString(new byte[] {});
        encodedTable = decodeString(new byte[] {});
    }
    
    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(final byte[] input) {
        final byte[] key = {};
        
        // The last two input bytes are the checksum, so dataLen counts only the payload.
        final int dataLen = input.length - 2;
        final byte[] out = new byte[dataLen];
        
        for (int i = 0; i < dataLen; ++i) {
            // The first key position steps by 3 modulo 16: i = 0, 1, 2 give 5, 8, 11, and i = 4
            // gives 17 & 0xF = 1.
            final int keyIdx = (3 * i + 5) & 0xF;
            final int t = (input[i] & 0xFF) ^ ((1 * i) & 0xFF) ^ (key[keyIdx] & 0xFF);
            // Subtracting the second key byte and masking with 0xFF wraps below zero, for example
            // 3 minus 10 gives 249.
            out[i] = (byte)(((t & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        
        int sum = 0;
        for (int i = 0; i < dataLen; ++i) {
            // Rolling hash kept to 16 bits: payload bytes 0x41 then 0x42 give 65, then 65 * 31 +
            // 66 = 2081, which is 0x0821.
            sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // Big-endian: checksum bytes 0x08, 0x21 give 0x0821, the value in the example above.
        final int expectedSum = ((input[dataLen] & 0xFF) << 8) | (input[dataLen + 1] & 0xFF);
        
        if (sum != expectedSum) {
            return "";
        }
        
        try {
            return new String(out, 0, dataLen, "UTF-8");
        } catch (Exception e) {
            // A failure to build the UTF-8 string is treated like a checksum mismatch.
            return "";
        }
    }
    
    // Packs every four characters of the decoded table into one int.
    private static void initTable() {
        // The first character of each group lands highest: codes 0, 0, 1, 2 give (1 << 8) | 2 =
        // 258; trailing characters that cannot fill a group of four are dropped.
        final String enc = encodedTable;
        final int count = enc.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            constants[i] = (enc.charAt(i * 4) << 24) | (enc.charAt(i * 4 + 1) << 16) |
                           (enc.charAt(i * 4 + 2) << 8) | enc.charAt(i * 4 + 3);
        }
    }
}
