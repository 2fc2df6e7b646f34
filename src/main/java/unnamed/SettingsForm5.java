/*
 * Shows a settings form with five choice groups and a numeric text field, pre-filled from public
 * static fields. On save it copies the selections back into those fields, serializes them and
 * stores the bytes through Bootstrap.saveRecord under storeName. loadSettings reads that record
 * through Bootstrap.readRecord and restores the fields in the same order: four ints, two booleans,
 * then one int. The writer and the reader must keep this order in step. The static initializer
 * decodes the labels and packedTable, unpacks the int table, and then sets the defaults for
 * inputValue and the two flags from it. Both commands end on GameCanvas.instance.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import nso.GameMidlet;

public class SettingsForm5 extends Form implements CommandListener {

    // Form items
    private ChoiceGroup firstGroup;
    private ChoiceGroup qualityGroup;
    private ChoiceGroup speedGroup;
    private ChoiceGroup difficultyGroup;
    /**
     * Built with constants[1] as its choice type, unlike the other groups, and read one option at
     * a time with isSelected.
     */
    private ChoiceGroup flagsGroup;
    /**
     * Its text is parsed with Integer.parseInt on save, so a non-numeric entry throws and nothing
     * is stored.
     */
    private TextField valueField;

    // Current settings values
    public static int qualityIndex;
    public static int xIndex;
    public static int difficultyIndex;
    public static int inputValue;
    /**
     * Mirrors option constants[2] of flagsGroup, while secondFlag mirrors option constants[0].
     */
    private static boolean firstFlag;
    public static boolean secondFlag;
    public static int firstIndex;

    private static String firstOptionALabel;
    private static String firstOptionBLabel;
    private static String qualityHighLabel;
    private static String qualityMidLabel;
    private static String qualityLowLabel;
    private static String qualityMaxLabel;
    private static String speedSlowLabel;
    private static String speedFastLabel;
    private static String difficultyEasyLabel;
    private static String difficultyHardLabel;
    private static String flagsOnLabel;
    private static String flagsOffLabel;
    private static String saveCommandLabel;
    private static String cancelCommandLabel;
    private static String formTitle;
    private static String firstGroupLabel;
    private static String qualityGroupLabel;
    private static String speedGroupLabel;
    private static String difficultyGroupLabel;
    private static String flagsGroupLabel;
    private static String valueFieldLabel;
    /**
     * The same record name is used to save and to load, so both sides address the same stored
     * bytes.
     */
    private static String storeName;
    private static String savedMessage;
    private static String packedTable;
    private static int[] constants;
    private Command saveCommand;

    static {
        initStrings();
        initConstants();
        // These defaults hold until loadSettings overwrites them; reading constants[7] needs at
        // least eight entries in the table.
        inputValue = constants[7];
        firstFlag = (constants[2] != 0);
        secondFlag = (constants[2] != 0);
    }

    // Build the form UI with choice groups and initial values.
    public SettingsForm5() {
        super(formTitle);
        String[] firstOptions = new String[constants[1]];
        firstOptions[constants[2]] = firstOptionALabel;
        firstOptions[constants[0]] = firstOptionBLabel;
        firstGroup = new ChoiceGroup(firstGroupLabel, constants[0], firstOptions, null);
        append(firstGroup);

        // The only four-option group, sized constants[3] and filled at constants[2], constants[0],
        // constants[1] and constants[4].
        String[] qualityOptions = new String[constants[3]];
        qualityOptions[constants[2]] = qualityHighLabel;
        qualityOptions[constants[0]] = qualityMidLabel;
        qualityOptions[constants[1]] = qualityLowLabel;
        qualityOptions[constants[4]] = qualityMaxLabel;
        qualityGroup = new ChoiceGroup(qualityGroupLabel, constants[0], qualityOptions, null);
        append(qualityGroup);

        String[] speedOptions = new String[constants[1]];
        speedOptions[constants[2]] = speedSlowLabel;
        speedOptions[constants[0]] = speedFastLabel;
        speedGroup = new ChoiceGroup(speedGroupLabel, constants[0], speedOptions, null);
        append(speedGroup);

        String[] difficultyOptions = new String[constants[1]];
        difficultyOptions[constants[2]] = difficultyEasyLabel;
        difficultyOptions[constants[0]] = difficultyHardLabel;
        difficultyGroup = new ChoiceGroup(difficultyGroupLabel, constants[0], difficultyOptions, null);
        append(difficultyGroup);

        String[] flagsOptions = new String[constants[1]];
        flagsOptions[constants[2]] = flagsOnLabel;
        flagsOptions[constants[0]] = flagsOffLabel;
        flagsGroup = new ChoiceGroup(flagsGroupLabel, constants[1], flagsOptions, null);
        append(flagsGroup);

        // Shows the current inputValue, with constants[5] as the field's maximum size and
        // constants[1] as its input constraints.
        valueField = new TextField(valueFieldLabel, String.valueOf(inputValue), constants[5], constants[1]);
        append(valueField);

        saveCommand = new Command(saveCommandLabel, constants[3], constants[2]);
        addCommand(saveCommand);
        addCommand(new Command(cancelCommandLabel, constants[6], constants[2]));
        setCommandListener(this);

        // Stored indices are used directly, so values from a loaded record must be in range for
        // each group.
        qualityGroup.setSelectedIndex(qualityIndex, constants[0] != 0);
        speedGroup.setSelectedIndex(xIndex, constants[0] != 0);
        difficultyGroup.setSelectedIndex(difficultyIndex, constants[0] != 0);
        // The flags are set one option at a time from the two stored booleans, matching how
        // commandAction reads them back.
        flagsGroup.setSelectedIndex(constants[2], firstFlag);
        flagsGroup.setSelectedIndex(constants[0], secondFlag);
        firstGroup.setSelectedIndex(firstIndex, constants[0] != 0);
    }

    // Persist settings and return to the game canvas.
    public void commandAction(Command command, Displayable displayable) {
        Object output;
        DataOutputStream dataStream;

        if (command == saveCommand) {
            output = new ByteArrayOutputStream();
            dataStream = new DataOutputStream((OutputStream) output);
            try {
                // The statics change as they are read, so if parsing the text field throws, the
                // three indices above stay updated while the flags and firstIndex keep their old
                // values.
                qualityIndex = qualityGroup.getSelectedIndex();
                xIndex = speedGroup.getSelectedIndex();
                difficultyIndex = difficultyGroup.getSelectedIndex();
                inputValue = Integer.parseInt(valueField.getString());
                firstFlag = flagsGroup.isSelected(constants[2]);
                secondFlag = flagsGroup.isSelected(constants[0]);
                firstIndex = firstGroup.getSelectedIndex();

                // Layout: four 4-byte big-endian ints, two 1-byte booleans, then one int, 22 bytes
                // in all; loadSettings must read them in this order.
                dataStream.writeInt(qualityIndex);
                dataStream.writeInt(xIndex);
                dataStream.writeInt(difficultyIndex);
                dataStream.writeInt(inputValue);
                dataStream.writeBoolean(firstFlag);
                dataStream.writeBoolean(secondFlag);
                dataStream.writeInt(firstIndex);

                // toByteArray runs before the flushes, but DataOutputStream passes each write
                // straight to the byte array, so the stored bytes are already complete.
                Bootstrap.saveRecord(storeName, ((ByteArrayOutputStream) output).toByteArray());
                dataStream.flush();
                ((ByteArrayOutputStream) output).flush();
                // Shown only when every step above succeeds; any exception skips both the record
                // and the message.
                Ui.showMessage(savedMessage);
            } catch (Exception persistError) {
                // ignore save failures
            }
        }

        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Load persisted settings.
    static void loadSettings() {
        // A null result means there is no record, and the current values are kept.
        byte[] data = Bootstrap.readRecord(storeName);
        if (data == null) {
            return;
        }
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(input);
        try {
            // Fields are assigned as they are read, so a short record updates only the early ones;
            // for example, 16 bytes restore the four ints, then readBoolean throws and the flags
            // and firstIndex stay as they were.
            qualityIndex = dataStream.readInt();
            xIndex = dataStream.readInt();
            difficultyIndex = dataStream.readInt();
            inputValue = dataStream.readInt();
            firstFlag = dataStream.readBoolean();
            secondFlag = dataStream.readBoolean();
            firstIndex = dataStream.readInt();
            // Reached only after every read succeeds; the streams are not closed on the failure
            // path.
            dataStream.close();
            input.close();
        } catch (Exception loadError) {
            // ignore load failures
        }
    }

    // Decode an obfuscated string constant.
    private static String decodeString(byte[] bytes) {
        // The last two bytes hold the expected 16-bit checksum, and the rest is payload.
        int length = bytes.length - 2;
        byte[] chars = new byte[length];
        byte[] key = {};
        for (int i = 0; i < chars.length; i++) {
            // Same scheme as the other string decoders, with i * 97 XORed in and the subtracted
            // key byte taken at (i * 3 + 5) % 16.
            chars[i] = (byte) (((i * 97 ^ bytes[i] & 0xFF) - (key[(i * 3 + 5) % 16] & 0xFF) & 0xFF) ^ (key[(i * 1 + 0) % 16] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // A base-31 hash kept to 16 bits; for example, bytes 1 and 2 give 33.
            checksum = (checksum * 31 + (chars[i] & 0xFF)) & 0xFFFF;
        }
        // On a mismatch an empty string is returned instead of an exception.
        if (checksum != ((bytes[length] & 0xFF) << 8 | bytes[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(chars, 0, length, "UTF-8");
        } catch (Exception decodeError) {
            return "";
        }
    }

    // Seed obfuscated string table.
    private static void initStrings() {
        formTitle = decodeString(new byte[] {});
        firstGroupLabel = decodeString(new byte[] {});
        // This array holds 34 bytes: 32 payload bytes followed by the two checksum bytes.
        firstOptionALabel = decodeString(new byte[] { 56, -39, 55, 121, -106, 119, 124, -44, 46, 47, 113, -37, 110, -38, 66, 88, -37, 57, -118, 41, -54, 38, -34, -123, -75, -24, 122, -69, -50, -124, -28, 0, -70, -9 });
        firstOptionBLabel = decodeString(new byte[] {});
        qualityGroupLabel = decodeString(new byte[] {});
        qualityHighLabel = decodeString(new byte[] {});
        qualityMidLabel = decodeString(new byte[] {});
        qualityLowLabel = decodeString(new byte[] {});
        qualityMaxLabel = decodeString(new byte[] {});
        speedGroupLabel = decodeString(new byte[] {});
        speedSlowLabel = decodeString(new byte[] {});
        speedFastLabel = decodeString(new byte[] {});
        difficultyGroupLabel = decodeString(new byte[] {});
        difficultyEasyLabel = decodeString(new byte[] {});
        difficultyHardLabel = decodeString(new byte[] {});
        flagsGroupLabel = decodeString(new byte[] {});
        flagsOnLabel = decodeString(new byte[] {});
        flagsOffLabel = decodeString(new byte[] {});
        valueFieldLabel = decodeString(new byte[] {});
        saveCommandLabel = decodeString(new byte[] {});
        cancelCommandLabel = decodeString(new byte[] {});
        storeName = decodeString(new byte[] {});
        savedMessage = decodeString(new byte[] {});
        // Set last; initConstants reads it right after initStrings returns.
        packedTable = decodeString(new byte[] {});
    }

    // Unpack the numeric constants table from the packed string, four chars per int.
    private static void initConstants() {
        String raw = packedTable;
        // Integer division drops any trailing chars beyond a multiple of four.
        constants = new int[raw.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            // Big-endian from four chars; for example, chars 0, 0, 0, 5 give 5.
            constants[i] = (raw.charAt(i * 4) << 24) | (raw.charAt(i * 4 + 1) << 16) | (raw.charAt(i * 4 + 2) << 8) | raw.charAt(i * 4 + 3);
        }
    }
}
