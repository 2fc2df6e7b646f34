/*
 * Holds the auto-play settings as static fields and keeps them in one record store entry.
 * applyConnection and applyOptions check their number texts before changing anything, then store
 * trimmed texts and split comma lists, and return an error message or null. save writes the fields
 * in the order those two methods take them, and load replays them through the same methods, so the
 * lists are rebuilt and checked again. The query methods answer from the split lists: whether a
 * name is accepted, whether a group is hunted or excluded, a group's priority and attack type, and
 * whether a value lies within a percent of a maximum.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// The auto-play settings that ConnectionForm and OptionsForm edit and GameBot and TaskRunner read.
public final class Settings {

    // ConnectionForm: the names whose announcements are taken, the groups to hunt
    // (in order of priority), the attack type of each group ("group:type") and the
    // groups that get no chat command.
    public static String connectionFirstText = "";
    public static String connectionSecondText = "";
    public static String connectionThirdText = "";
    public static String connectionFourthText = "";
    public static boolean sendPositions;
    public static boolean useGameLog;
    public static boolean showMessages;
    public static boolean fastEnabled;
    public static boolean regionEnabled;
    public static boolean useTimer;
    /**
     * applyConnection keeps both percents within 0 to 100.
     */
    public static int fastThreshold;
    public static int regionSize;

    // OptionsForm.
    public static int optionsFirstIndex;
    public static int optionsSecondIndex;
    public static int optionsThirdValue;
    public static boolean autoAttack;
    public static boolean autoHold;
    public static int maxCount;

    // Item-use loops of Ticker and KeepAliveTask.
    public static int maxProgress = 100;
    public static long tickDelay = 1000L;
    public static long pingInterval = 1000L;

    /**
     * Name of the record that save writes and load reads.
     */
    private static final String storeKey = "Settings";

    /**
     * Split forms of the four connection texts. They are empty arrays until applyConnection
     * succeeds, so every query answers as if nothing were listed.
     */
    private static String[] names = new String[0];
    private static String[] groups = new String[0];
    private static String[] groupTypes = new String[0];
    private static String[] excluded = new String[0];

    public static String applyConnection(String namesText, String groupsText, String typesText, String excludedText,
            boolean positions, boolean gameLog, boolean fast, String fastText, boolean region, String regionText,
            boolean messages, boolean timer) {
        // Both numbers are checked before any field changes, so a rejected form leaves every
        // earlier value in place. Non-numeric text parses to -1 and fails the range; "101" returns
        // "0-100%: 101".
        int fastValue = parse(fastText);
        if (fastValue < 0 || fastValue > 100) {
            return "0-100%: " + fastText;
        }
        int regionValue = parse(regionText);
        if (regionValue < 0 || regionValue > 100) {
            return "0-100%: " + regionText;
        }
        connectionFirstText = namesText.trim();
        connectionSecondText = groupsText.trim();
        connectionThirdText = typesText.trim();
        connectionFourthText = excludedText.trim();
        // An empty text gives an empty array rather than one empty entry. Entries keep their inner
        // spaces, which parse and isValidName trim.
        names = splitList(connectionFirstText);
        groups = splitList(connectionSecondText);
        groupTypes = splitList(connectionThirdText);
        excluded = splitList(connectionFourthText);
        sendPositions = positions;
        useGameLog = gameLog;
        fastEnabled = fast;
        fastThreshold = fastValue;
        regionEnabled = region;
        regionSize = regionValue;
        showMessages = messages;
        useTimer = timer;
        return null;
    }

    public static String applyOptions(int firstIndex, int thirdValue, int secondIndex, boolean attack, boolean hold,
            String countText) {
        // Any non-negative count is accepted; text that is not a number parses to -1 and is
        // rejected.
        int count = parse(countText);
        if (count < 0) {
            return "0+: " + countText;
        }
        optionsFirstIndex = firstIndex;
        optionsThirdValue = thirdValue;
        optionsSecondIndex = secondIndex;
        autoAttack = attack;
        autoHold = hold;
        maxCount = count;
        return null;
    }

    // Saves what the two forms set, in the order applyConnection and applyOptions take it.
    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(connectionFirstText);
            out.writeUTF(connectionSecondText);
            out.writeUTF(connectionThirdText);
            out.writeUTF(connectionFourthText);
            out.writeBoolean(sendPositions);
            out.writeBoolean(useGameLog);
            out.writeBoolean(fastEnabled);
            out.writeInt(fastThreshold);
            out.writeBoolean(regionEnabled);
            out.writeInt(regionSize);
            out.writeBoolean(showMessages);
            out.writeBoolean(useTimer);
            out.writeInt(optionsFirstIndex);
            out.writeInt(optionsThirdValue);
            out.writeInt(optionsSecondIndex);
            out.writeBoolean(autoAttack);
            out.writeBoolean(autoHold);
            out.writeInt(maxCount);
            out.flush();
            // The bytes are handed to the store before the stream is closed, and any exception
            // drops the save silently.
            Bootstrap.saveRecord(storeKey, bytes.toByteArray());
            out.close();
        } catch (Exception e) {
        }
    }

    public static void load() {
        // Without a stored record, the current values stay as they are.
        byte[] data = Bootstrap.readRecord(storeKey);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Ints are turned back into text so the same checks run, and an out-of-range stored
            // value makes that method keep its earlier values. Arguments are read in order, so a
            // short record throws before the call it belongs to; the connection part may be
            // applied while the options part is not.
            applyConnection(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readBoolean(), in.readBoolean(),
                    in.readBoolean(), String.valueOf(in.readInt()), in.readBoolean(), String.valueOf(in.readInt()),
                    in.readBoolean(), in.readBoolean());
            applyOptions(in.readInt(), in.readInt(), in.readInt(), in.readBoolean(), in.readBoolean(),
                    String.valueOf(in.readInt()));
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Trims and parses a decimal int; null, empty or non-numeric text gives -1 through the caught
     * exception.
     */
    private static int parse(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String[] splitList(String text) {
        return text.length() == 0 ? new String[0] : GameUtils.split(text, ",");
    }

    /**
     * The bot works only when at least one group is listed for hunting.
     */
    public static boolean isOperational() {
        return groups.length > 0;
    }

    public static boolean isValidName(String name) {
        // An empty name list accepts every name. Otherwise the match ignores case and the spaces
        // around each list entry.
        if (names.length == 0) {
            return true;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnabled(int group) {
        return getPriority(group) >= 0;
    }

    // The place of the group in the hunt list; the lower wins.
    public static int getPriority(int group) {
        // With groups "5,3", group 3 gives 1 and an unlisted group gives -1.
        return indexOf(groups, group);
    }

    private static int indexOf(String[] list, int group) {
        for (int i = 0; i < list.length; i++) {
            if (parse(list[i]) == group) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entries have the form "group:type", and the first whose group matches wins. Entries without
     * exactly one colon are skipped, and an unlisted group gets 0; with "4:2,7:1", group 7 gives
     * 1.
     */
    public static int getGroup(int group) {
        for (int i = 0; i < groupTypes.length; i++) {
            String[] pair = GameUtils.split(groupTypes[i], ":");
            if (pair.length == 2 && parse(pair[0]) == group) {
                return parse(pair[1]);
            }
        }
        return 0;
    }

    public static boolean isExcluded(int group) {
        return indexOf(excluded, group) >= 0;
    }

    /**
     * Tests current at most percent of max without division, in long so large hit points cannot
     * overflow. 50 of 200 at 25 gives 5000 against 5000, true; 51 gives 5100, false.
     */
    public static boolean isInRegion(int current, int max, int percent) {
        return (long) current * 100L <= (long) max * percent;
    }
}
