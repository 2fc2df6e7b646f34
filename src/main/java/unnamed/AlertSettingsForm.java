/*
 * Holds alert settings in static fields, shows them in an editable LCDUI form, stores them in a
 * record and uses them to decide whether a monster's health warrants an alert. The static
 * initializer first sets up every label, the record key and the packed int table `config`, then
 * sets defaults from that table. `loadSettings` can then overwrite the defaults from the record.
 * The form's constructor reads the static fields into its controls. `commandAction` writes the
 * edited values back to the fields and the record. `shouldAlert` reads the same static fields, so
 * a save takes effect at once.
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

/**
 * Each instance is a fresh view over shared static state, so two open forms would both edit the
 * same settings.
 */
public class AlertSettingsForm extends Form implements CommandListener {
    /**
     * The master switch: when false, `shouldAlert` skips every health check.
     */
    public static boolean alertEnabled;
    private static String saveLabel;
    private static String configData;
    private static int thirdThreshold;
    private static int guard;
    private TextField secondThresholdField;
    private ChoiceGroup typeChoice;
    private TextField thirdThresholdField;
    private static boolean alertSecondType;
    private static String typeOptionA;
    /**
     * Built by `decodeConfig` from `configData` and indexed throughout for sizes, indices, flags
     * and defaults, so the class cannot work until the static initializer has filled it.
     */
    private static int[] config;
    private Command saveCommand;
    private static String firstThresholdLabel;
    private static String formTitle;
    private static int secondThreshold;
    private TextField firstThresholdField;
    private static String modeOptionA;
    private static String typeOptionB;
    private static String secondThresholdLabel;
    private static boolean alertFirstType;
    private static String savedMessageKey;
    private static String modeLabel;
    private static String modeOptionB;
    private ChoiceGroup modeChoice;
    private static String typeOptionC;
    private static String cancelLabel;
    private static boolean alertThirdType;
    private static String typeLabel;
    private static String thirdThresholdLabel;
    private static String storeKey;
    private static int firstThreshold;

    /**
     * Relies on the static initializer having run, because every label, size and index comes from
     * static fields.
     */
    public AlertSettingsForm() {
        super(AlertSettingsForm.formTitle);
        final String modeLabel = AlertSettingsForm.modeLabel;
        final int activeModeIndex = AlertSettingsForm.config[0];
        // The array lengths and the slots each option goes into all come from `config` entries, so
        // the option order depends on that table rather than on literal indices.
        final String[] modeOptions = new String[AlertSettingsForm.config[1]];
        modeOptions[AlertSettingsForm.config[2]] = AlertSettingsForm.modeOptionA;
        modeOptions[AlertSettingsForm.config[0]] = AlertSettingsForm.modeOptionB;
        // In the `ChoiceGroup` API the second argument is the choice type, not a selected index.
        this.append(this.modeChoice = new ChoiceGroup(modeLabel, activeModeIndex, modeOptions, null));
        final String typeLabel = AlertSettingsForm.typeLabel;
        final int activeTypeGroupIndex = AlertSettingsForm.config[1];
        final String[] typeOptions = new String[AlertSettingsForm.config[3]];
        typeOptions[AlertSettingsForm.config[2]] = AlertSettingsForm.typeOptionA;
        typeOptions[AlertSettingsForm.config[0]] = AlertSettingsForm.typeOptionB;
        typeOptions[AlertSettingsForm.config[1]] = AlertSettingsForm.typeOptionC;
        this.append(this.typeChoice = new ChoiceGroup(typeLabel, activeTypeGroupIndex, typeOptions, null));
        // The `TextField` arguments are label, initial text, maximum size and input constraints;
        // the three threshold fields share the same size and constraints from `config`.
        this.append(this.firstThresholdField = new TextField(AlertSettingsForm.firstThresholdLabel, String.valueOf(AlertSettingsForm.firstThreshold), AlertSettingsForm.config[3], AlertSettingsForm.config[1]));
        this.append(this.secondThresholdField = new TextField(AlertSettingsForm.secondThresholdLabel, String.valueOf(AlertSettingsForm.secondThreshold), AlertSettingsForm.config[3], AlertSettingsForm.config[1]));
        this.append(this.thirdThresholdField = new TextField(AlertSettingsForm.thirdThresholdLabel, String.valueOf(AlertSettingsForm.thirdThreshold), AlertSettingsForm.config[3], AlertSettingsForm.config[1]));
        // The save command is kept in a field so `commandAction` can tell it apart by reference;
        // the cancel command is not stored, so any other command simply falls through to closing
        // the form.
        this.addCommand(this.saveCommand = new Command(AlertSettingsForm.saveLabel, AlertSettingsForm.config[4], AlertSettingsForm.config[5]));
        this.addCommand(new Command(AlertSettingsForm.cancelLabel, AlertSettingsForm.config[6], AlertSettingsForm.config[5]));
        this.setCommandListener(this);
        final ChoiceGroup modeChoice = this.modeChoice;
        // Picks one of two mode slots from the current `alertEnabled`, mirroring how
        // `commandAction` turns the selection back into a boolean.
        final int selectedIndex = AlertSettingsForm.alertEnabled ? AlertSettingsForm.config[2] : AlertSettingsForm.config[0];
        final boolean on = AlertSettingsForm.config[0] != 0;
        modeChoice.setSelectedIndex(selectedIndex, on);
        // Each of the three type flags is shown as the selection state of its own slot.
        this.typeChoice.setSelectedIndex(AlertSettingsForm.config[2], AlertSettingsForm.alertFirstType);
        this.typeChoice.setSelectedIndex(AlertSettingsForm.config[0], AlertSettingsForm.alertSecondType);
        this.typeChoice.setSelectedIndex(AlertSettingsForm.config[1], AlertSettingsForm.alertThirdType);
    }

    /**
     * Reads four booleans and then three ints, which is exactly the order `commandAction` writes
     * them; changing either side alone would scramble the settings.
     */
    static void loadSettings() {
        final byte[] load;
        // A missing record leaves the defaults from the static initializer untouched.
        if ((load = Bootstrap.readRecord(AlertSettingsForm.storeKey)) != null) {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(load);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // If reading fails partway, the exception is swallowed and the fields already read
                // keep their new values while the rest stay as they were.
                AlertSettingsForm.alertEnabled = dataInputStream.readBoolean();
                AlertSettingsForm.alertFirstType = dataInputStream.readBoolean();
                AlertSettingsForm.alertSecondType = dataInputStream.readBoolean();
                AlertSettingsForm.alertThirdType = dataInputStream.readBoolean();
                AlertSettingsForm.firstThreshold = dataInputStream.readInt();
                AlertSettingsForm.secondThreshold = dataInputStream.readInt();
                AlertSettingsForm.thirdThreshold = dataInputStream.readInt();
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            catch (Exception ex) {}
        }
    }

    // Packs every four characters of the config string into one int.
    private static void decodeConfig() {
        if (AlertSettingsForm.guard != AlertSettingsForm.guard) {
            final int n = AlertSettingsForm.guard;
        }
        final String configData = AlertSettingsForm.configData;
        // Integer division drops any trailing characters that do not fill a whole group of four.
        AlertSettingsForm.config = new int[configData.length() / 4];
        for (int i = 0; i < AlertSettingsForm.config.length; ++i) {
            // The four characters are combined high to low, so for example the characters 0, 0, 1,
            // 2 give (1 << 8) | 2 = 258.
            AlertSettingsForm.config[i] = (configData.charAt(i * 4) << 24 | configData.charAt(i * 4 + 1) << 16 | configData.charAt(i * 4 + 2) << 8 | configData.charAt(i * 4 + 3));
        }
    }

    /**
     * Returns the table value `config[0] != 0` when a check matches, otherwise `config[2] != 0`; a
     * null monster or a disabled switch goes straight to the second value.
     */
    public static boolean shouldAlert(final Monster sprite) {
        if (sprite != null && AlertSettingsForm.alertEnabled) {
            // Thresholds are percentages of max health, and dividing by 100.0 avoids integer
            // truncation: with maxHealth 200 and firstThreshold 25 the limit is 200 × 0.25 = 50,
            // so health 50 or lower matches.
            if (sprite.layer == 0 && AlertSettingsForm.alertFirstType && sprite.health <= sprite.maxHealth * (AlertSettingsForm.firstThreshold / 100.0)) {
                return AlertSettingsForm.config[0] != 0;
            }
            // The checks run in order and the first match returns, so only one layer's threshold
            // can apply to a given monster.
            if (sprite.layer == AlertSettingsForm.config[0] && AlertSettingsForm.alertSecondType && sprite.health <= sprite.maxHealth * (AlertSettingsForm.secondThreshold / 100.0)) {
                return AlertSettingsForm.config[0] != 0;
            }
            if (sprite.layer == AlertSettingsForm.config[1] && AlertSettingsForm.alertThirdType && sprite.health <= sprite.maxHealth * (AlertSettingsForm.thirdThreshold / 100.0)) {
                return AlertSettingsForm.config[0] != 0;
            }
        }
        return AlertSettingsForm.config[2] != 0;
    }

    /**
     * Must run before `decodeConfig`, which reads `configData` set here.
     */
    private static void initStrings() {
        if (AlertSettingsForm.guard != AlertSettingsForm.guard) {
            final int n = AlertSettingsForm.guard;
        }
        AlertSettingsForm.formTitle = decodeString(new byte[] {});
        AlertSettingsForm.modeLabel = decodeString(new byte[] {});
        AlertSettingsForm.modeOptionA = decodeString(new byte[] {});
        AlertSettingsForm.modeOptionB = decodeString(new byte[] {});
        AlertSettingsForm.typeLabel = decodeString(new byte[] {});
        AlertSettingsForm.typeOptionA = decodeString(new byte[] {});
        AlertSettingsForm.typeOptionB = decodeString(new byte[] {});
        AlertSettingsForm.typeOptionC = decodeString(new byte[] {});
        AlertSettingsForm.firstThresholdLabel = decodeString(new byte[] {});
        AlertSettingsForm.secondThresholdLabel = decodeString(new byte[] {});
        AlertSettingsForm.thirdThresholdLabel = decodeString(new byte[] {});
        AlertSettingsForm.saveLabel = decodeString(new byte[] {});
        AlertSettingsForm.cancelLabel = decodeString(new byte[] {});
        AlertSettingsForm.storeKey = decodeString(new byte[] {});
        AlertSettingsForm.savedMessageKey = decodeString(new byte[] {});
        AlertSettingsForm.configData = decodeString(new byte[] {});
    }

    /**
     * Every command, save or not, ends by returning the display to the game canvas.
     */
    public void commandAction(final Command command, final Displayable displayable) {
        if (AlertSettingsForm.guard != AlertSettingsForm.guard) {
            final int n = AlertSettingsForm.guard;
        }
        if (command == this.saveCommand) {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                // Only selection index 0 is tested; the stored flag is the low bit of `config[0]`
                // for that index, or of `config[2]` otherwise.
                AlertSettingsForm.alertEnabled = ((this.modeChoice.getSelectedIndex() == 0) ? ((AlertSettingsForm.config[0] & 0x1) != 0x0) : ((AlertSettingsForm.config[2] & 0x1) != 0x0));
                AlertSettingsForm.alertFirstType = this.typeChoice.isSelected(AlertSettingsForm.config[2]);
                AlertSettingsForm.alertSecondType = this.typeChoice.isSelected(AlertSettingsForm.config[0]);
                AlertSettingsForm.alertThirdType = this.typeChoice.isSelected(AlertSettingsForm.config[1]);
                // A non-numeric threshold makes `parseInt` throw. The catch then skips writing the
                // record and the message, but the flags assigned just above stay changed in
                // memory.
                AlertSettingsForm.firstThreshold = Integer.parseInt(this.firstThresholdField.getString());
                AlertSettingsForm.secondThreshold = Integer.parseInt(this.secondThresholdField.getString());
                AlertSettingsForm.thirdThreshold = Integer.parseInt(this.thirdThresholdField.getString());
                dataOutputStream.writeBoolean(AlertSettingsForm.alertEnabled);
                dataOutputStream.writeBoolean(AlertSettingsForm.alertFirstType);
                dataOutputStream.writeBoolean(AlertSettingsForm.alertSecondType);
                dataOutputStream.writeBoolean(AlertSettingsForm.alertThirdType);
                dataOutputStream.writeInt(AlertSettingsForm.firstThreshold);
                dataOutputStream.writeInt(AlertSettingsForm.secondThreshold);
                dataOutputStream.writeInt(AlertSettingsForm.thirdThreshold);
                // The bytes written so far are saved under `storeKey`, the same key `loadSettings`
                // reads.
                Bootstrap.saveRecord(AlertSettingsForm.storeKey, byteArrayOutputStream.toByteArray());
                dataOutputStream.flush();
                byteArrayOutputStream.flush();
                Ui.showMessage(AlertSettingsForm.savedMessageKey);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(final byte[] encoded) {
        if (AlertSettingsForm.guard != AlertSettingsForm.guard) {
            final int n = AlertSettingsForm.guard;
        }
        // The final two bytes are not text; they carry the expected checksum, so the output is two
        // bytes shorter than the input.
        final int length = encoded.length - 2;
        final byte[] bytes = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            // Each byte is mixed with a value derived from its position, then with two key bytes
            // whose positions come from the index masked to 0–15.
            bytes[i] = (byte)((((encoded[i] & 0xFF) ^ i * 123 & 0xFF) - (key[i * 9 + 1 & 0xF] & 0xFF) & 0xFF ^ (key[i * 1 + 0 & 0xF] & 0xFF)) & 0xFF);
        }
        int j = 0;
        int checksum = 0;
        while (j < length) {
            // A base-31 rolling hash over the decoded bytes, kept to 16 bits by the mask after
            // every step.
            checksum = (checksum * 31 + (bytes[j] & 0xFF) & 0xFFFF);
            ++j;
        }
        // The stored checksum is read big-endian from the last two bytes; on a mismatch an empty
        // string is returned instead of failing.
        if (checksum != ((encoded[length] & 0xFF) << 8 | (encoded[length + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(bytes, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    static {
        // The order matters: the strings supply `configData`, the decode builds `config`, and the
        // defaults below read `config`.
        initStrings();
        decodeConfig();
        // All three type flags default to the same table value, and all three thresholds below
        // default to `config[7]`.
        AlertSettingsForm.alertFirstType = (AlertSettingsForm.config[0] != 0);
        AlertSettingsForm.alertSecondType = (AlertSettingsForm.config[0] != 0);
        AlertSettingsForm.alertThirdType = (AlertSettingsForm.config[0] != 0);
        AlertSettingsForm.alertEnabled = (AlertSettingsForm.config[2] != 0);
        AlertSettingsForm.firstThreshold = AlertSettingsForm.config[7];
        AlertSettingsForm.secondThreshold = AlertSettingsForm.config[7];
        AlertSettingsForm.thirdThreshold = AlertSettingsForm.config[7];
    }
}
