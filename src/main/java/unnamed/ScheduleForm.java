/*
 * Lets the player view and edit a rest time, an item-use time and three on/off options, and keeps
 * them in storage through Bootstrap. The static initializer decodes the labels and storage keys,
 * unpacks a table of int constants, then loads the saved flags and the saved time string into
 * public static fields that other code reads, with one flag kept in Ui.firstOption. The
 * constructor builds a choice group and four text fields from those statics. commandAction writes
 * edits back to the statics and storage, then hands the display back to GameCanvas. show() makes
 * the form current.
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

public class ScheduleForm extends Form implements CommandListener {
    public static int restHour;
    public static int restMinute;
    public static int itemUseHour;
    public static int itemUseMinute;
    public static boolean restTimeEnabled;
    public static boolean optionFlagN;
    
    private TextField restHourField;
    private TextField restMinuteField;
    private TextField itemUseHourField;
    private TextField itemUseMinuteField;
    private ChoiceGroup optionGroup;
    private Command saveCommand;
    private static String formTitle;
    private static String groupLabel;
    private static String choiceFirst;
    private static String choiceSecond;
    private static String choiceThird;
    private static String widthLabel;
    private static String heightLabel;
    private static String spacingLabel;
    private static String depthLabel;
    private static String noteText;
    private static String saveLabel;
    private static String cancelLabel;
    private static String firstOptionKey;
    private static String restTimeKey;
    private static String keyN;
    private static String timesKey;
    private static String savedMessage;
    
    private static String packedData;
    private static int[] configTable;
    
    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields ""
    private static String decodeString(byte[] data) {
        
        int len = data.length - 2;
        byte[] key = {};
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each output byte mixes the input byte, a position term of i*27 and two key bytes
            // whose indexes are masked with 0xF so they cycle over sixteen slots; the cast keeps
            // the low eight bits.
            result[i] = (byte) (((data[i] & 0xFF) ^ ((i * 27) & 0xFF) ^ (key[(i * 5 + 15) & 0xF] & 0xFF)) - (key[(i * 1 + 0) & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // Rolling base-31 hash cut to 16 bits, so the bytes 1 then 2 give 1*31+2 = 33.
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is read big-endian from the two bytes that follow the payload.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            // The catch below covers a platform without UTF-8 support, which also yields an empty
            // string.
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    
    }
    
    
    /**
     * Must run before unpackTable, which reads packedData set here.
     */
    private static void initStrings() {
        
        formTitle = decodeString(new byte[]{});
        groupLabel = decodeString(new byte[]{});
        choiceFirst = decodeString(new byte[]{});
        choiceSecond = decodeString(new byte[]{});
        choiceThird = decodeString(new byte[]{});
        widthLabel = decodeString(new byte[]{});
        heightLabel = decodeString(new byte[]{});
        spacingLabel = decodeString(new byte[]{});
        depthLabel = decodeString(new byte[]{});
        noteText = decodeString(new byte[]{});
        saveLabel = decodeString(new byte[]{});
        cancelLabel = decodeString(new byte[]{});
        firstOptionKey = decodeString(new byte[]{});
        restTimeKey = decodeString(new byte[]{});
        keyN = decodeString(new byte[]{});
        timesKey = decodeString(new byte[]{});
        savedMessage = decodeString(new byte[]{});
        packedData = decodeString(new byte[]{});
    
    }
    
    
    // Packs every four characters of the decoded string into one int
    private static void unpackTable() {
        
        String src = packedData;
        // Four characters make one entry and leftover characters are dropped, so a 9-character
        // string gives 2 entries; each character is shifted into its own byte position.
        int len = src.length() / 4;
        configTable = new int[len];
        for (int i = 0; i < len; i++) {
            configTable[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
        }
    
    }
    
    static {
        // Order matters: the table and keys must exist before the flag and time reads below.
        initStrings();
        unpackTable();
        // Defaults for the item-use time, replaced if a saved time string exists; restHour and
        // restMinute stay at 0 when nothing is saved.
        itemUseMinute = configTable[8];
        itemUseHour = configTable[0];
        // A stored byte equal to configTable[3] gives that entry's low bit; a byte equal to
        // configTable[7], or any unmatched value, gives the low bit of configTable[2].
        restTimeEnabled = Bootstrap.readByte(restTimeKey) == configTable[7] ? (configTable[2] & 1) != 0
                : Bootstrap.readByte(restTimeKey) == configTable[3] ? (configTable[3] & 1) != 0 : (configTable[2] & 1) != 0;
        // Same reading scheme as above, with just the configTable[3] match and the configTable[2]
        // fallback.
        optionFlagN = Bootstrap.readByte(keyN) == configTable[3] ? (configTable[3] & 1) != 0 : (configTable[2] & 1) != 0;
        Ui.firstOption = Bootstrap.readByte(firstOptionKey) == configTable[3] ? (configTable[3] & 1) != 0 : (configTable[2] & 1) != 0;
        // The saved format is "restHour;restMinute;itemUseHour;itemUseMinute", as written by
        // commandAction, so "1;30;2;15" sets 1, 30, 2 and 15. Fewer than four parts or a
        // non-number part throws here, during class initialization.
        String values = Bootstrap.readString(timesKey);
        if (values != null) {
            String[] parts = GameUtils.split(values, ";");
            restHour = Integer.parseInt(parts[0]);
            restMinute = Integer.parseInt(parts[1]);
            itemUseHour = Integer.parseInt(parts[2]);
            itemUseMinute = Integer.parseInt(parts[3]);
        }
    }

    public ScheduleForm() {
        super(formTitle);
        
        String groupTitle = groupLabel;
        int choiceType = configTable[0];
        // Three slots of the choice array are filled at indexes configTable[2], [3] and [0]. The
        // same indexes tie each choice to its flag when the form is built and saved: [2] to
        // Ui.firstOption, [3] to restTimeEnabled and [0] to optionFlagN.
        String[] choices = new String[configTable[1]];
        choices[configTable[2]] = choiceFirst;
        choices[configTable[3]] = choiceSecond;
        choices[configTable[0]] = choiceThird;
        optionGroup = new ChoiceGroup(groupTitle, choiceType, choices, null);
        append(optionGroup);
        
        // Each field starts from the current static value, with maximum size configTable[4] and
        // constraints configTable[0].
        restHourField = new TextField(widthLabel, String.valueOf(restHour), configTable[4], configTable[0]);
        append(restHourField);
        restMinuteField = new TextField(heightLabel, String.valueOf(restMinute), configTable[4], configTable[0]);
        append(restMinuteField);
        itemUseHourField = new TextField(spacingLabel, String.valueOf(itemUseHour), configTable[4], configTable[0]);
        append(itemUseHourField);
        itemUseMinuteField = new TextField(depthLabel, String.valueOf(itemUseMinute), configTable[4], configTable[0]);
        append(itemUseMinuteField);
        append(noteText);
        
        // The save command is kept in a field so commandAction can tell it apart by identity; the
        // cancel command is not kept, so any other command just closes the form.
        saveCommand = new Command(saveLabel, configTable[5], configTable[2]);
        addCommand(saveCommand);
        addCommand(new Command(cancelLabel, configTable[6], configTable[2]));
        setCommandListener(this);
        
        // Selection is set after the group is built, so the boxes show the flags loaded in the
        // static initializer or left by the last save.
        optionGroup.setSelectedIndex(configTable[2], Ui.firstOption);
        optionGroup.setSelectedIndex(configTable[3], restTimeEnabled);
        optionGroup.setSelectedIndex(configTable[0], optionFlagN);
    }

    public void commandAction(Command command, Displayable display) {
        
        if (command == saveCommand) {
            try {
                // The fields are parsed one by one. If a later field is not a number, the
                // NumberFormatException skips the flags, storage writes and message, but the
                // fields parsed before it stay changed in memory. For example, a bad minute still
                // leaves the new restHour.
                restHour = Integer.parseInt(restHourField.getString());
                restMinute = Integer.parseInt(restMinuteField.getString());
                itemUseHour = Integer.parseInt(itemUseHourField.getString());
                itemUseMinute = Integer.parseInt(itemUseMinuteField.getString());
                
                Ui.firstOption = optionGroup.isSelected(configTable[2]);
                restTimeEnabled = optionGroup.isSelected(configTable[3]);
                optionFlagN = optionGroup.isSelected(configTable[0]);
                
                // An on flag is stored as configTable[3] and an off flag as configTable[7],
                // matching what the static initializer compares against.
                Bootstrap.writeByte(firstOptionKey, Ui.firstOption ? configTable[3] : configTable[7]);
                Bootstrap.writeByte(restTimeKey, restTimeEnabled ? configTable[3] : configTable[7]);
                Bootstrap.writeByte(keyN, optionFlagN ? configTable[3] : configTable[7]);
                
                // Same semicolon format the static initializer splits.
                Bootstrap.writeString(timesKey, restHour + ";" + restMinute + ";" + itemUseHour + ";" + itemUseMinute);
                
                Ui.showMessage(savedMessage);
            } catch (NumberFormatException e) {}
        }
        
        // Runs after save, failed save and cancel alike, returning to the game canvas.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    public void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }
}
