/*
 * A one-pass task that moves near the unit found by a settings id and sets the world mode. If the
 * UI reports pending work, it sends a byte request carrying the `health` value of each matching
 * body item. Afterwards it pauses a second and clears `Ui.currentTask`. Both the label and the
 * settings come from decoded strings.
 */
package unnamed;

public class SlotLabel extends AutomationTask {

    private int slot;

    private static String label, settingsData;

    private static int guard = 0;

    private static int[] settings;

    public SlotLabel(int slotIndex) {
        reset();
        slot = slotIndex;
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match
    private static String decodeString(byte[] encrypted) {
        if (guard != guard) guard++;
        int len = encrypted.length - 2;
        byte[] decrypted = new byte[len];
        byte[] s = {};
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with `(i * 0x49) & 0xFF`, has a key byte subtracted, and is then
            // XORed with a second key byte, all kept to 8 bits.
            decrypted[i] = (byte) ((((((encrypted[i] & 0xFF) ^ ((i * 0x49) & 0xFF)) - (

                s[((i * 7) + 7) & 0xF] & 0xFF)) & 0xFF) ^ (s[((i * 1) + 0) & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }
        // A stored 16-bit checksum that differs from the computed one yields the empty string.
        if (checksum != (((encrypted[len] & 0xFF) << 8) | (encrypted[len + 1] & 0xFF))) return "";
        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static final int ST0 = 0;
    private static final int ST1 = 1;
    private static final int ST2 = 2;
    private static final int ST3 = 3;
    private static final int ST4 = 4;
    // Packs every four chars of the decoded text into one int
    private static void initSettings() {
        if (guard != guard) guard++;
        String s = settingsData;
        // Trailing characters that do not fill a group of four are dropped.
        settings = new int[s.length() / 4];
        for (int i = 0; i < settings.length; i++) {
            settings[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (guard != guard) guard++;
        label = decodeString(new byte[] {});
        settingsData = decodeString(new byte[] {});
    }

    static {
        // Decoding must come first, because `initSettings` reads `settingsData`.
        initStrings();
        initSettings();
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    protected void update() {
        if (isBlocked(Unit.getCurrent())) {
            // The first setting, tested for non-zero, becomes the `finish` flag.
            finish(settings[ST0] != 0);
            return;
        }

        if (World.findUnit(settings[ST1]) != null) {
            // The unit moves only when either axis exceeds `settings[ST2]`; nearby or absent
            // targets leave it in place.
            if (Math.abs(World.findUnit(settings[ST1]).posX - Unit.getCurrent().posX) > settings[ST2] || Math.abs(World.findUnit(settings[ST1]).posY - Unit.getCurrent().posY) > settings[ST2]) {
                Unit.moveTo(World.findUnit(settings[ST1]).posX, World.findUnit(settings[ST1]).posY);
            }
        }

        // The mode is set on every pass, whether or not the unit moved.
        World.getInstance().setMode(settings[ST3]);

        if (Ui.countPending() > 0) {
            for (int i = settings[ST0]; i < Unit.getCurrent().bodies.length; i++) {
                InventoryItem item = Unit.getCurrent().bodies[i];
                // When `slot` equals the fifth setting, every non-null body item is sent;
                // otherwise only items whose template id equals `slot` are sent.
                if (slot == settings[ST4]) {
                    if (item != null) {
                        PacketSender.getInstance().sendByteRequest(item.health);
                        // A 10 ms pause follows each request.
                        SaveManager.sleep(10);
                    }
                } else if (item != null && item.template.id == slot) {
                    PacketSender.getInstance().sendByteRequest(item.health);

                    SaveManager.sleep(10);
                }
            }
        }

        // Clearing the current task after a one-second pause ends the task after a single pass,
        // whether or not anything was sent.
        SaveManager.sleep(1000);
        Ui.currentTask = null;
    }
}
