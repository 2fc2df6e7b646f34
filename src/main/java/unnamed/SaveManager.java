/*
 * Holds the saved settings and several helpers. The static initializer decodes four strings and
 * unpacks keyData into constants, whose entries are used by index as loop starts, boolean results,
 * flag bytes and sizes; enabled comes from constants[0]. saveGame writes the Unit flags and
 * limits, plus the non-negative entries of Ui.slotIds and Ui.slotCodes, into one record. loadSave
 * reads them back in the same order and accepts a record that ends before the last two booleans.
 * The other helpers sleep, search World for units, actors and markers, resend item packets, and
 * save a flag byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public class SaveManager {
    /**
     * Read by index: [0] is the start of most loops and also becomes a boolean, [1] becomes a
     * boolean or flag byte, [2] is a flag byte and the parse fallback, [3] is the block size used
     * to grow the slot arrays, and [4] and [5] are used by refreshRoutes.
     */
    private static int[] constants;

    //runtime init
    private static String onPrefix;
    private static String offPrefix;
    private static String saveFileName;
    private static String keyData;
    private static int unusedGuard;

    //init constants
    static {
        // decodeStrings must run first because decodeConstants reads keyData, and enabled can be
        // set only after constants exists.
        decodeStrings();
        decodeConstants();
        enabled = constants[0] != 0;
    }
    /**
     * Same packing as AutoPlay.initTable: four chars per int with the first char highest, and any
     * leftover chars are dropped.
     */
    private static void decodeConstants(){
        if(unusedGuard != unusedGuard) { int guard = unusedGuard; }
        String data = keyData;
        int intCount = data.length() / 4;
        constants = new int[intCount];
        for (int i = 0; i < intCount; i ++) {
            constants[i] =
                    (data.charAt(i * 4) << 24) |
                    (data.charAt(i * 4 + 1) << 16) |
                    (data.charAt(i * 4 + 2) << 8) |
                    (data.charAt(i * 4 + 3));
        }
    }
    private static void decodeStrings(){
        if(unusedGuard != unusedGuard) { int guard = unusedGuard; }

        onPrefix = decodeText(new byte[] {});
        offPrefix = decodeText(new byte[] {});
        saveFileName = decodeText(new byte[] {});
        keyData = decodeText(new byte[] {});
    }
    /**
     * Sleeps for l milliseconds and swallows interruption, so callers need no try block.
     */
    public static void sleep(long l){

        try {
            Thread.sleep(l);
        } catch (Exception e) {

        }
    }
    /**
     * Clears the current unit's enemy target, effect node and attack order, sets Unit.aggressive
     * from constants[1], and then assigns unit as its targetUnit.
     */
    public static void setCallback(Unit unit) {

        Unit.getCurrent().enemyTarget = null;
        Unit.getCurrent().releaseEffectNode();
        Unit.getCurrent().attackOrder = null;
        Unit.getCurrent();
        int[] constants = SaveManager.constants;
        Unit.aggressive = constants[1] != 0;
        Unit.getCurrent().targetUnit = unit;
    }
    public static void loadSave() {

        // Without a record nothing is loaded, and every field keeps its current value.
        if (Bootstrap.readRecord(saveFileName) == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(Bootstrap.readRecord(saveFileName));
        DataInputStream dis = new DataInputStream(bais);
        // An exception partway through stops loading silently: fields already read stay updated
        // and the rest are left unchanged.
        try {
            // The field order must match saveGame exactly, so any change on one side needs the
            // same change on the other.
            Unit.useFirstLimit = dis.readBoolean();
            Unit.firstLimit = dis.readInt();
            Unit.useSecondLimit = dis.readBoolean();
            Unit.secondLimit = dis.readInt();
            Unit.useItemTypeB = dis.readBoolean();
            Unit.itemTypeB = dis.readInt();
            Unit.firstToggle = dis.readBoolean();
            Unit.secondToggle = dis.readBoolean();
            Unit.useThirdLimit = dis.readBoolean();
            Unit.thirdLimit = dis.readInt();
            Unit.useFourthLimit = dis.readBoolean();
            Unit.fourthLimit = dis.readInt();
            Unit.useFifthLimit = dis.readBoolean();
            Unit.fifthLimit = dis.readInt();
            Unit.debugEnabled = dis.readBoolean();
            Unit.debugLimit = dis.readInt();
            Unit.fastForward = dis.readBoolean();
            Unit.autoSelect = dis.readBoolean();
            Unit.finished = dis.readBoolean();
            Unit.thirdToggle = dis.readBoolean();
            Unit.paused = dis.readBoolean();
            Unit.fourthToggle = dis.readBoolean();
            Unit.fifthToggle = dis.readBoolean();
            Unit.debugView = dis.readBoolean();
            Unit.firstModeFlag = dis.readBoolean();
            Unit.secondModeFlag = dis.readBoolean();
            Unit.thirdModeFlag = dis.readBoolean();
            Unit.sixthToggle = dis.readBoolean();
            Unit.debugOn = dis.readBoolean();

            int total = dis.readInt();
            // If the stored count is larger than the array, the array is replaced with (total /
            // constants[3] + constants[1]) * constants[3] entries, and the old contents are
            // dropped. For example, with a block size of 10 and a term of 1, a count of 23 gives
            // 30 entries. Entries beyond the count keep their old values when the array is not
            // replaced.
            if (Ui.slotIds.length < total) {
                int[] constants = SaveManager.constants;
                Ui.slotIds = new short[(total / constants[3] + constants[1]) * constants[3]];
            }
            for(int i = constants[0]; i < total; i++) {
                Ui.slotIds[i] = dis.readShort();
            }
            total = dis.readInt();
            if (Ui.slotCodes.length < total) {
                int[] constants = SaveManager.constants;
                Ui.slotCodes = new short[(total / constants[3] + constants[1]) * constants[3]];
            }
            for(int i = constants[0]; i < total; i++) {
                Ui.slotCodes[i] = dis.readShort();
            }
            Unit.debugFlag = dis.readBoolean();
            Unit.dirty = dis.readBoolean();
            Unit.seventhToggle = dis.readBoolean();
            Unit.paused2 = dis.readBoolean();
            Unit.blockedCheck = dis.readBoolean();
            try {
                Unit.editorMode = dis.readBoolean();
                Unit.eighthToggle = dis.readBoolean();
            } catch (EOFException e) {
                int[] constants = SaveManager.constants;
                Unit.editorMode = constants[0] != 0;
                Unit.eighthToggle = constants[0] != 0;
                // Records that end before these two fields fall back to the default.
            }
            bais.close();
            dis.close();
        } catch (Exception e) {

        }
    }
    /**
     * Writes one record under saveFileName. Any exception is swallowed, and in that case nothing
     * is saved.
     */
    public static void saveGame() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeBoolean(Unit.useFirstLimit);
            dos.writeInt(Unit.firstLimit);
            dos.writeBoolean(Unit.useSecondLimit);
            dos.writeInt(Unit.secondLimit);
            dos.writeBoolean(Unit.useItemTypeB);
            dos.writeInt(Unit.itemTypeB);
            dos.writeBoolean(Unit.firstToggle);
            dos.writeBoolean(Unit.secondToggle);
            dos.writeBoolean(Unit.useThirdLimit);
            dos.writeInt(Unit.thirdLimit);
            dos.writeBoolean(Unit.useFourthLimit);
            dos.writeInt(Unit.fourthLimit);
            dos.writeBoolean(Unit.useFifthLimit);
            dos.writeInt(Unit.fifthLimit);
            dos.writeBoolean(Unit.debugEnabled);
            dos.writeInt(Unit.debugLimit);
            dos.writeBoolean(Unit.fastForward);
            dos.writeBoolean(Unit.autoSelect);
            dos.writeBoolean(Unit.finished);
            dos.writeBoolean(Unit.thirdToggle);
            dos.writeBoolean(Unit.paused);
            dos.writeBoolean(Unit.fourthToggle);
            dos.writeBoolean(Unit.fifthToggle);
            dos.writeBoolean(Unit.debugView);
            dos.writeBoolean(Unit.firstModeFlag);
            dos.writeBoolean(Unit.secondModeFlag);
            dos.writeBoolean(Unit.thirdModeFlag);
            dos.writeBoolean(Unit.sixthToggle);
            dos.writeBoolean(Unit.debugOn);

            // Counts the entries that are zero or more. Negative entries are skipped both here and
            // when writing, so the count matches the shorts that follow; for example, starting
            // from zero, {5, -1, 7} writes 2 and then 5 and 7.
            int total = constants[0];
            for (int i = constants[0]; i < Ui.slotIds.length; i++) {
                if(Ui.slotIds[i] >= 0) total++;
            }
            dos.writeInt(total);
            for(int i = constants[0]; i < Ui.slotIds.length; i++) {
                if(Ui.slotIds[i] >= 0) {
                    dos.writeShort(Ui.slotIds[i]);
                }
            }
            total = constants[0];
            for (int i = constants[0]; i < Ui.slotCodes.length; i++) {
                if(Ui.slotCodes[i] >= 0) total++;
            }
            dos.writeInt(total);
            for(int i = constants[0]; i < Ui.slotCodes.length; i++) {
                if(Ui.slotCodes[i] >= 0) {
                    dos.writeShort(Ui.slotCodes[i]);
                }
            }
            dos.writeBoolean(Unit.debugFlag);
            dos.writeBoolean(Unit.dirty);
            dos.writeBoolean(Unit.seventhToggle);
            dos.writeBoolean(Unit.paused2);
            dos.writeBoolean(Unit.blockedCheck);
            dos.writeBoolean(Unit.editorMode);
            dos.writeBoolean(Unit.eighthToggle);
            // Flushing before toByteArray makes sure every written field is in the saved bytes.
            dos.flush();
            baos.flush();
            Bootstrap.saveRecord(saveFileName, baos.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * For each name in Ui.requiredNames, looks for a marker in World.markers with equal text. The
     * first name without a marker returns constants[0] != 0; if every name is found, including
     * when the list is empty, it returns constants[1] != 0.
     */
    public static boolean allItemsListed() {

        int i = constants[0];
        while (i < Ui.requiredNames.size()) {
            String key = (String)Ui.requiredNames.elementAt(i);
            int j = constants[0];
            while (j < World.markers.size()) {
                if(((Marker)World.markers.elementAt(j)).text.equals(key)) {
                    break;
                }
                j++;
            }
            if(j == World.markers.size()) return constants[0] != 0;
            i++;
        }
        return constants[1] != 0;
    }
    public static void refreshRoutes() {

        // Moves to cell constants[4] and waits 2 s. Then, for each world item whose template id
        // equals constants[5], it sends the item's kind and health with constants[1], waits
        // another 2 s and refreshes the world.
        World.setCell(constants[4], constants[0], constants[0]);
        sleep(2000L);
        if(World.items == null) return;
        for (int i = constants[0]; i < World.items.length;i++) {
            if(World.items[i].template.id == constants[5]) {
                PacketSender.getInstance().sendByteShortOpt(World.items[i].kind, World.items[i].health, SaveManager.constants[1]);
                sleep(2000L);
                World.getInstance().refresh();
            }
        }
    }

    public static boolean enabled;

    /**
     * Linear scan that returns the first unit whose displayName equals str, or null if none does.
     */
    public static Unit findActor(String str) {

        Unit ret;
        for (int i = constants[0]; i < World.units.size(); i++) {
            if((ret = (Unit)World.units.elementAt(i)).displayName.equals(str)) {
                return ret;
            }
        }
        return null;
    }
    /**
     * Returns constants[1] != 0 if any non-null actor's frame id equals i, otherwise constants[0]
     * != 0.
     */
    public static boolean hasEntityId(int i) {

        for (int j = constants[0]; j < World.actors.size(); j++) {
            Actor ret;
            if((ret = (Actor)World.actors.elementAt(j)) != null && ret.frame.id == i) {
                return constants[1] != 0;
            }
        }
        return constants[0] != 0;
    }

    public static void init(){

    }
    /**
     * Writes constants[2] under key when on is true, otherwise constants[1], and shows onPrefix or
     * offPrefix followed by name. It returns constants[0] != 0 when on is true and constants[1] !=
     * 0 otherwise.
     */
    public static boolean setFlagAndPersist(boolean on, String name, String key) {

        if(on) {
            Bootstrap.writeByte(key, constants[2]);
            Ui.showMessage(onPrefix + name);
        } else {
            Bootstrap.writeByte(key, constants[1]);
            Ui.showMessage(offPrefix + name);
        }
        return on ? constants[0] != 0 : constants[1] != 0;
    }
    /**
     * Same framing as AutoPlay.decodeText: the last two bytes hold a big-endian 16-bit checksum of
     * the decoded bytes, and a mismatch or bad UTF-8 returns the empty string. Only the per-byte
     * XOR and subtraction steps differ.
     */
    private static String decodeText(byte[] s){
        if(unusedGuard != unusedGuard) { int guard = unusedGuard; }

        int len = s.length - 2;
        byte[] b = new byte[len];
        byte[] k = {};
        for(int i = 0; i < len; i++){
            int v = s[i] & 0xFF;
            v ^= (i * 13) & 0xFF;
            v ^= k[(i * 13 + 11) & 0xF] & 0xFF;
            v = (v & 0xFF) - (k[(i * 1 + 0) & 0xF] & 0xFF);
            b[i] = (byte) v;
        }
        int sum = 0;
        for(int i = 0; i < len; i++) sum = ((sum * 31) + (b[i] & 0xFF)) & 0xFFFF;
        int chk = ((s[len] & 0xFF) << 8) | (s[len + 1] & 0xFF);
        if(sum != chk) return "";
        try {
            return new String(b, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Any parse failure, including null or non-numeric text, returns constants[2].
     */
    public static int parseIntSafe(String s){

        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return constants[2];
        }
    }

}
