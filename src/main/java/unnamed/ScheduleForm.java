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
    public static int widthValue;
    public static int heightValue;
    public static int spacingValue;
    public static int depthValue;
    public static boolean optionFlagM;
    public static boolean optionFlagN;
    
    private TextField widthField;
    private TextField heightField;
    private TextField spacingField;
    private TextField depthField;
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
    private static String keyQ;
    private static String keyM;
    private static String keyN;
    private static String valuesKey;
    private static String callbackKey;
    
    private static String packedData;
    private static int[] configTable;
    
    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields ""
    private static String decodeString(byte[] data) {
        
        int len = data.length - 2;
        byte[] key = {};
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) (((data[i] & 0xFF) ^ ((i * 27) & 0xFF) ^ (key[(i * 5 + 15) & 0xF] & 0xFF)) - (key[(i * 1 + 0) & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    
    }
    
    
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
        keyQ = decodeString(new byte[]{});
        keyM = decodeString(new byte[]{});
        keyN = decodeString(new byte[]{});
        valuesKey = decodeString(new byte[]{});
        callbackKey = decodeString(new byte[]{});
        packedData = decodeString(new byte[]{});
    
    }
    
    
    // Packs every four characters of the decoded string into one int
    private static void unpackTable() {
        
        String src = packedData;
        int len = src.length() / 4;
        configTable = new int[len];
        for (int i = 0; i < len; i++) {
            configTable[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
        }
    
    }
    
    static {
        initStrings();
        unpackTable();
        depthValue = configTable[8];
        spacingValue = configTable[0];
        optionFlagM = Bootstrap.readByte(keyM) == configTable[7] ? (configTable[2] & 1) != 0
                : Bootstrap.readByte(keyM) == configTable[3] ? (configTable[3] & 1) != 0 : (configTable[2] & 1) != 0;
        optionFlagN = Bootstrap.readByte(keyN) == configTable[3] ? (configTable[3] & 1) != 0 : (configTable[2] & 1) != 0;
        Ui.firstOption = Bootstrap.readByte(keyQ) == configTable[3] ? (configTable[3] & 1) != 0 : (configTable[2] & 1) != 0;
        String values = Bootstrap.readString(valuesKey);
        if (values != null) {
            String[] parts = GameUtils.split(values, ";");
            widthValue = Integer.parseInt(parts[0]);
            heightValue = Integer.parseInt(parts[1]);
            spacingValue = Integer.parseInt(parts[2]);
            depthValue = Integer.parseInt(parts[3]);
        }
    }

    public ScheduleForm() {
        super(formTitle);
        
        String groupTitle = groupLabel;
        int choiceType = configTable[0];
        String[] choices = new String[configTable[1]];
        choices[configTable[2]] = choiceFirst;
        choices[configTable[3]] = choiceSecond;
        choices[configTable[0]] = choiceThird;
        optionGroup = new ChoiceGroup(groupTitle, choiceType, choices, null);
        append(optionGroup);
        
        widthField = new TextField(widthLabel, String.valueOf(widthValue), configTable[4], configTable[0]);
        append(widthField);
        heightField = new TextField(heightLabel, String.valueOf(heightValue), configTable[4], configTable[0]);
        append(heightField);
        spacingField = new TextField(spacingLabel, String.valueOf(spacingValue), configTable[4], configTable[0]);
        append(spacingField);
        depthField = new TextField(depthLabel, String.valueOf(depthValue), configTable[4], configTable[0]);
        append(depthField);
        append(noteText);
        
        saveCommand = new Command(saveLabel, configTable[5], configTable[2]);
        addCommand(saveCommand);
        addCommand(new Command(cancelLabel, configTable[6], configTable[2]));
        setCommandListener(this);
        
        optionGroup.setSelectedIndex(configTable[2], Ui.firstOption);
        optionGroup.setSelectedIndex(configTable[3], optionFlagM);
        optionGroup.setSelectedIndex(configTable[0], optionFlagN);
    }

    public void commandAction(Command command, Displayable display) {
        
        if (command == saveCommand) {
            try {
                widthValue = Integer.parseInt(widthField.getString());
                heightValue = Integer.parseInt(heightField.getString());
                spacingValue = Integer.parseInt(spacingField.getString());
                depthValue = Integer.parseInt(depthField.getString());
                
                Ui.firstOption = optionGroup.isSelected(configTable[2]);
                optionFlagM = optionGroup.isSelected(configTable[3]);
                optionFlagN = optionGroup.isSelected(configTable[0]);
                
                Bootstrap.writeByte(keyQ, Ui.firstOption ? configTable[3] : configTable[7]);
                Bootstrap.writeByte(keyM, optionFlagM ? configTable[3] : configTable[7]);
                Bootstrap.writeByte(keyN, optionFlagN ? configTable[3] : configTable[7]);
                
                Bootstrap.writeString(valuesKey, widthValue + ";" + heightValue + ";" + spacingValue + ";" + depthValue);
                
                Ui.showMessage(callbackKey);
            } catch (NumberFormatException e) {}
        }
        
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    public void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
    }
}
