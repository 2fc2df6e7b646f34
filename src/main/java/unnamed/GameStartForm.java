/*
 * Shows a form where the user picks a mode and a role, then writes the choice into static fields
 * on Ui and returns to GameCanvas.instance. The static initializer fills every label through
 * decodeString and then unpacks packedTable into the int table. Both steps finish before the
 * constructor runs, and the constructor reads that table for array sizes, option indices and
 * command types. On start, the mode at constants[0] only rewrites Ui.hosting if it was set. Any
 * other mode ends a running PathFollower task, sets the role, resets the send counters and reports
 * the role, map id and the current unit's position.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import nso.GameMidlet;

public class GameStartForm extends Form implements CommandListener {

    // Form with two choice groups and start/back commands.
    private ChoiceGroup modeGroup;
    /**
     * Its selected index is copied into Ui.role on start, and is also compared with 0 to choose
     * between hostLabel and guestLabel.
     */
    private ChoiceGroup roleGroup;
    /**
     * Kept so commandAction can tell start from the back command, which is added without a field;
     * any other command goes straight to the canvas.
     */
    private Command startCommand;

    private static String formTitle;
    private static String titleGroupLabel;
    private static String roleOptionLabel;
    private static String modeGroupLabel;
    private static String roleHostLabel;
    private static String roleGuestLabel;
    private static String startCommandLabel;
    private static String backCommandLabel;
    private static String onlineMessage;
    private static String offlineMessage;
    private static String leaveMessage;
    private static String disconnectedStatus;
    private static String hostLabel;
    private static String guestLabel;
    private static String joinPrefix;
    private static String connectPrefix;
    private static String versionSuffix;
    private static String urlSuffix;

    /**
     * Filled by initConstants; every size, index, choice type and command type in this class is
     * read from it by position.
     */
    private static int[] constants;
    /**
     * The int table held as text, four chars per entry, read only by initConstants.
     */
    private static String packedTable;

    static {
        // initStrings must run first because initConstants unpacks packedTable, which initStrings
        // sets.
        initStrings();
        initConstants();
    }

    // Build the form UI with mode/role selectors and commands.
    public GameStartForm() {
        super(formTitle);
        // Both option arrays are sized constants[1] and filled at constants[2] and constants[0],
        // the same indices used when selections are restored and read.
        String[] modeOptions = new String[constants[1]];
        modeOptions[constants[2]] = titleGroupLabel;
        modeOptions[constants[0]] = roleOptionLabel;
        modeGroup = new ChoiceGroup(titleGroupLabel, constants[0], modeOptions, null);
        append(modeGroup);

        String[] roleOptions = new String[constants[1]];
        roleOptions[constants[2]] = roleHostLabel;
        roleOptions[constants[0]] = roleGuestLabel;
        roleGroup = new ChoiceGroup(modeGroupLabel, constants[0], roleOptions, null);
        append(roleGroup);

        startCommand = new Command(startCommandLabel, constants[3], constants[2]);
        addCommand(startCommand);
        addCommand(new Command(backCommandLabel, constants[4], constants[2]));
        setCommandListener(this);

        // While Ui.hosting is set, the option at constants[2] is preselected, otherwise the one at
        // constants[0]; Ui.role is used directly as an index, so it must fall within the role
        // options.
        modeGroup.setSelectedIndex(Ui.hosting ? constants[2] : constants[0], constants[0] != 0);
        roleGroup.setSelectedIndex(Ui.role, constants[0] != 0);
    }

    // Apply the selected mode and role, then return to the game canvas.
    public void commandAction(Command command, Displayable displayable) {
        if (command == startCommand) {
            int selectedMode = modeGroup.getSelectedIndex();
            int selectedRole = roleGroup.getSelectedIndex();

            // The option at constants[0] only acts when Ui.hosting was already set; the role
            // choice is ignored on this path.
            if (selectedMode == constants[0]) {
                if (Ui.hosting) {
                    Ui.hosting = (constants[2] != 0);
                    Ui.showMessage(onlineMessage);
                    Ui.setStatus(offlineMessage);
                }
            } else {
                // A running PathFollower task is dropped, with a message and status update, before
                // the new settings are applied.
                if (Ui.currentTask instanceof PathFollower) {
                    Ui.showMessage(leaveMessage);
                    Ui.currentTask = null;
                    Ui.setStatus(disconnectedStatus);
                }
                Ui.hosting = (constants[0] != 0);
                Ui.role = selectedRole;
                // Clearing the send counters and stamping connectStart gives the new session a
                // fresh starting point.
                Ui.sendTime = 0L;
                Ui.sendCount = 0L;
                Ui.connectStart = System.currentTimeMillis();
                // The label depends on the literal 0, not on the constants table: index 0 gives
                // hostLabel and any other index gives guestLabel.
                String roleLabel = (selectedRole == 0) ? hostLabel : guestLabel;
                Ui.showMessage(new StringBuilder(joinPrefix)
                    .append(roleLabel)
                    .append(")")
                    .toString());
                // With mapId 3 and the unit at (10, 20), the status ends in versionSuffix, 3,
                // urlSuffix, "10,20" and a closing parenthesis.
                Ui.setStatus(new StringBuilder(connectPrefix)
                    .append(roleLabel)
                    .append(versionSuffix)
                    .append(TileMap.mapId)
                    .append(urlSuffix)
                    .append(Unit.getCurrent().posX)
                    .append(",")
                    .append(Unit.getCurrent().posY)
                    .append(")")
                    .toString());
            }
        }

        // Runs for every command, so start, back and any other command all return to
        // GameCanvas.instance.
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
    }

    // Seed obfuscated string table.
    private static void initStrings() {
        formTitle = decodeString(new byte[] {});
        titleGroupLabel = decodeString(new byte[] {});
        roleOptionLabel = decodeString(new byte[] {});
        modeGroupLabel = decodeString(new byte[] {});
        roleHostLabel = decodeString(new byte[] {});
        roleGuestLabel = decodeString(new byte[] {});
        startCommandLabel = decodeString(new byte[] {});
        backCommandLabel = decodeString(new byte[] {});
        onlineMessage = decodeString(new byte[] {});
        offlineMessage = decodeString(new byte[] {});
        leaveMessage = decodeString(new byte[] {});
        disconnectedStatus = decodeString(new byte[] {});
        hostLabel = decodeString(new byte[] {});
        guestLabel = decodeString(new byte[] {});
        joinPrefix = decodeString(new byte[] {});
        connectPrefix = decodeString(new byte[] {});
        versionSuffix = decodeString(new byte[] {});
        urlSuffix = decodeString(new byte[] {});
        packedTable = decodeString(new byte[] {});
    }

    // Decode an obfuscated string constant.
    private static String decodeString(byte[] bytes) {
        // The last two input bytes hold a big-endian 16-bit checksum, so only the first length
        // bytes are payload.
        int length = bytes.length - 2;
        byte[] chars = new byte[length];
        byte[] key = {};
        for (int i = 0; i < chars.length; i++) {
            // Each byte is XORed with i * 27, has the key byte at (i * 15 + 6) % 16 subtracted, is
            // cut to 8 bits, then is XORed with the key byte at i % 16.
            chars[i] = (byte) (((i * 27 ^ bytes[i] & 0xFF) - (key[(i * 15 + 6) % 16] & 0xFF) & 0xFF) ^ (key[(i * 1 + 0) % 16] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // A base-31 hash kept to 16 bits; for example, bytes 1 and 2 give 1 * 31 + 2 = 33.
            checksum = (checksum * 31 + (chars[i] & 0xFF)) & 0xFFFF;
        }
        // On a mismatch the caller gets an empty string instead of an exception.
        if (checksum != ((bytes[length] & 0xFF) << 8 | bytes[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(chars, 0, length, "UTF-8");
        } catch (Exception decodeError) {
            return "";
        }
    }

    // Unpack the numeric constants table from the packed string, four chars per int.
    private static void initConstants() {
        String raw = packedTable;
        constants = new int[raw.length() / 4];
        for (int i = 0; i < constants.length; i++) {
            // Each int is built big-endian from four consecutive chars; for example, chars 0, 0,
            // 1, 2 give 1 << 8 | 2 = 258.
            constants[i] = (raw.charAt(i * 4) << 24) | (raw.charAt(i * 4 + 1) << 16) | (raw.charAt(i * 4 + 2) << 8) | raw.charAt(i * 4 + 3);
        }
    }
}
