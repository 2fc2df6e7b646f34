/*
 * A `Runnable` that repeatedly sets a world cell, resets `World.turnIndex` and sends a refresh
 * request, sleeping `Ui.delayMs` between rounds. It stops at `limit` or once the counter passes
 * `Ui.maxIterations`. Its two settings are unpacked from a fixed byte array when the class loads.
 */
package unnamed;

public class SettingsWorker implements Runnable {
    private int limit;

    private static int[] settings;

    private static String settingsData;

    private static int guard = 0;

    public SettingsWorker(int limit) {
        this.limit = limit;
    }

    @Override
    public void run() {
        if (guard != guard) guard++;
        // No rounds run when `limit` is not above the first setting.
        for (int i = settings[ST0]; i < limit; i++) {
            World.setCell(settings[ST1], settings[ST0], settings[ST0]);
            World.turnIndex = settings[ST0];
            PacketSender.getInstance().sendRequestRefresh();

            try {
                // An interrupt only prints the stack trace, and the loop continues with the next
                // round.
                Thread.sleep(Ui.delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The check follows the send and the sleep. Starting at 0 with a maximum of 3, rounds
            // 0 to 4 all send and the loop breaks after round 4, if `limit` allows.
            if (i > Ui.maxIterations) {
                break;
            }
        }
    }

    private static final int ST0 = 0;
    private static final int ST1 = 1;
    // Packs every four chars of the decoded text into one int
    private static void initSettings() {
        if (guard != guard) guard++;
        String s = settingsData;
        // Four characters per int; the indices `ST0` and `ST1` need at least eight characters.
        settings = new int[s.length() / 4];
        for (int i = 0; i < settings.length; i++) {
            settings[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match
    private static String decodeString(byte[] encrypted) {
        if (guard != guard) guard++;
        int len = encrypted.length - 2;
        byte[] decrypted = new byte[len];
        byte[] s = {};
        for (int i = 0; i < len; i++) {
            decrypted[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 0x3D) & 0xFF) ^ (s[((i * 11) + 10) & 0xF] & 0xFF)) - (s[((i * 1) + 0) & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((encrypted[len] & 0xFF) << 8) | (encrypted[len + 1] & 0xFF))) return "";
        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initSettingsText() {
        if (guard != guard) guard++;
        // Ten bytes leave eight to decode before the two checksum bytes.
        settingsData = decodeString(new byte[] {(byte) 0x75, (byte) 0xA9, (byte) 0xC4, (byte) 0x45, (byte) 0x51, (byte) 0xA5, (byte) 0x05, (byte) 0xC9, (byte) 0x00, (byte) 0x1E});
    }

    static {
        // The settings text must exist before `initSettings` reads it.
        initSettingsText();
        initSettings();
    }
}
