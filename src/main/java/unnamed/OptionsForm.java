/*
 * Shows an options form with four choice groups and one numeric text field, each filled from
 * Settings when built, and hands the chosen values to Settings.applyOptions when OK is chosen.
 * Labels and the int table are set in the static block before any instance exists, and show()
 * creates a fresh instance each time. commandAction applies, saves and reports success, or for any
 * other command drops the edits. On both paths it then returns the display to GameCanvas.instance;
 * when applyOptions returns a message the handler shows it and returns without switching screens.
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

public final class OptionsForm extends Form implements CommandListener {
    private static String formTitle;
    private static String okLabel;
    private static String cancelLabel;
    private static String firstChoiceLabel;
    private static String commonOptionOne;
    private static String firstChoiceOptionTwo;
    private static String commonOptionTwo;
    private static String secondChoiceLabel;
    private static String secondChoiceOptionOne;
    private static String secondChoiceOptionTwo;
    private static String valueLabel;
    private static String thirdChoiceLabel;
    private static String thirdChoiceOptionTwo;
    private static String fourthChoiceLabel;
    private static String appliedMessage;
    private static String encodedTable;
    private static OptionsForm instance;
    /**
     * okCommand is built here from the table, but cancelCommand is only assigned in the
     * constructor; both are final, so each is set exactly once per instance.
     */
    private final Command cancelCommand, okCommand = new Command(okLabel, constants[0], constants[1]);
    private final ChoiceGroup firstChoice, secondChoice;
    private final TextField valueField;
    private final ChoiceGroup thirdChoice, fourthChoice;
    /**
     * Indexes 0 to 4 are read; constants[3] serves as choice type, field size, constraints and
     * option slot at once, so editing that entry affects all of them.
     */
    private static int[] constants;
    
    static {
        initStrings();
        initTable();
    }
    
    private OptionsForm() {
        super(formTitle);
        cancelCommand = new Command(cancelLabel, constants[2], constants[3]);
        // Slots constants[4], constants[1] and constants[3] must be distinct and below
        // constants[2]; the first and third groups place the shared options in the same slots.
        final String[] firstChoiceOptions = new String[constants[2]];
        firstChoiceOptions[constants[4]] = commonOptionOne;
        firstChoiceOptions[constants[1]] = firstChoiceOptionTwo;
        firstChoiceOptions[constants[3]] = commonOptionTwo;
        firstChoice = new ChoiceGroup(firstChoiceLabel, constants[1], firstChoiceOptions, null);
        // Only the stored index is selected; optionsFirstIndex must lie within the three options
        // or setSelectedIndex throws IndexOutOfBoundsException.
        firstChoice.setSelectedIndex(Settings.optionsFirstIndex, constants[1] != 0);
        append(firstChoice);
        final String[] secondChoiceOptions = new String[constants[3]];
        secondChoiceOptions[constants[4]] = secondChoiceOptionOne;
        secondChoiceOptions[constants[1]] = secondChoiceOptionTwo;
        secondChoice = new ChoiceGroup(secondChoiceLabel, constants[3], secondChoiceOptions, null);
        // commandAction reads these two booleans back by the same slots, so the option order here
        // must stay in step with the apply call.
        secondChoice.setSelectedIndex(constants[4], Settings.autoAttack);
        secondChoice.setSelectedIndex(constants[1], Settings.autoHold);
        append(secondChoice);
        // maxCount is shown as decimal text and passed back to applyOptions as the raw string.
        valueField = new TextField(valueLabel, String.valueOf(Settings.maxCount), constants[3], constants[3]);
        append(valueField);
        final String[] thirdChoiceOptions = new String[constants[2]];
        thirdChoiceOptions[constants[4]] = commonOptionOne;
        thirdChoiceOptions[constants[1]] = thirdChoiceOptionTwo;
        thirdChoiceOptions[constants[3]] = commonOptionTwo;
        thirdChoice = new ChoiceGroup(thirdChoiceLabel, constants[1], thirdChoiceOptions, null);
        thirdChoice.setSelectedIndex(Settings.optionsSecondIndex, constants[1] != 0);
        append(thirdChoice);
        final String[] fourthChoiceOptions = new String[constants[3]];
        fourthChoiceOptions[constants[4]] = commonOptionOne;
        fourthChoiceOptions[constants[1]] = commonOptionTwo;
        fourthChoice = new ChoiceGroup(fourthChoiceLabel, constants[1], fourthChoiceOptions, null);
        // A stored value of zero selects slot constants[4] and any other value selects slot
        // constants[1], so this group shows just two states.
        fourthChoice.setSelectedIndex( (Settings.optionsThirdValue == 0) ? constants[4] : constants[1], constants[1] != 0);
        append(fourthChoice);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == okCommand) {
            // The fourth group's index is mapped, not passed: index 0 becomes constants[4] and any
            // other index becomes constants[3]; picking the second option hands constants[3] to
            // applyOptions, and the constructor reopens on slot constants[1] whenever the stored
            // value is non-zero.
            final String error = Settings.applyOptions(firstChoice.getSelectedIndex(), (fourthChoice.getSelectedIndex() == 0) ? constants[4] : constants[3], thirdChoice.getSelectedIndex(), secondChoice.isSelected(constants[4]), secondChoice.isSelected(constants[1]), valueField.getString());
            if (error != null) {
                Ui.showMessage(error);
                return;
            }
            // Only reached after applyOptions returned null, so rejected input is never saved.
            Settings.save();
            Ui.showMessage(appliedMessage);
        }
        // Reached for cancel and for a successful OK; clearing the reference and showing
        // GameCanvas.instance ends this form's visit.
        instance = null;
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }
    
    /**
     * A new form per call makes every choice re-read the current Settings values.
     */
    public static void show() {
        instance = new OptionsForm();
        Display.getDisplay(GameMidlet.instance).setCurrent(instance);
    }
    
    private static void initStrings() {
        formTitle = decodeString(new byte[] {});
        okLabel = decodeString(new byte[] {});
        cancelLabel = decodeString(new byte[] {});
        firstChoiceLabel = decodeString(new byte[] {});
        commonOptionOne = decodeString(new byte[] {});
        firstChoiceOptionTwo = decodeString(new byte[] {});
        commonOptionTwo = decodeString(new byte[] {});
        secondChoiceLabel = decodeString(new byte[] {});
        secondChoiceOptionOne = decodeString(new byte[] {});
        secondChoiceOptionTwo = decodeString(new byte[] {});
        valueLabel = decodeString(new byte[] {});
        thirdChoiceLabel = decodeString(new byte[] {});
        thirdChoiceOptionTwo = decodeString(new byte[] {});
        fourthChoiceLabel = decodeString(new byte[] {});
        appliedMessage = decodeString(new byte[] {});
        encodedTable = decodeString(new byte[] {});
    }
    
    // Packs every four characters of the decoded table into one int.
    private static void initTable() {
        final String enc = encodedTable;
        final int count = enc.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            // Codes 0, 0, 1, 2 pack to (1 << 8) | 2 = 258; a final group shorter than four
            // characters is dropped.
            constants[i] = (enc.charAt(i * 4) << 24) | (enc.charAt(i * 4 + 1) << 16) |
                           (enc.charAt(i * 4 + 2) << 8) | enc.charAt(i * 4 + 3);
        }
    }
    
    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(final byte[] input) {
        final byte[] key = {};
        
        // The last two input bytes are the checksum, so dataLen counts only the payload.
        final int dataLen = input.length - 2;
        final byte[] out = new byte[dataLen];
        
        for (int i = 0; i < dataLen; ++i) {
            // The first key position steps by 5 modulo 16: i = 0, 1, 2, 3 give 4, 9, 14, 3.
            final int keyIdx = (5 * i + 4) & 0xF;
            // The position mask 17 * i is cut to a byte, so i = 15 uses 255 and i = 16 wraps to
            // 16.
            final int t = (input[i] & 0xFF) ^ ((17 * i) & 0xFF) ^ (key[keyIdx] & 0xFF);
            out[i] = (byte)(((t & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        
        int sum = 0;
        for (int i = 0; i < dataLen; ++i) {
            // Same 16-bit rolling hash: bytes 0x41 then 0x42 give 65, then 2081, which is 0x0821.
            sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // Big-endian: checksum bytes 0x08, 0x21 give 0x0821.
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
}
