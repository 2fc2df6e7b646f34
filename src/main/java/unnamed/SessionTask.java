/*
 * Takes the task to a map, zone and spot chosen in `SpotSettingsForm`. Standing exactly on that
 * spot, it gathers filtered nearby units and sends them in one item exchange, at most once per 300
 * ms. `init` copies the map and zone into the task's target fields. `update` rereads the spot
 * coordinates from the form each time, and may overwrite them. Because `lastRunTime` is static,
 * every instance shares the same throttle.
 */
package unnamed;

public class SessionTask extends AutomationTask {
    private static String settingsData, displayText;

    private static long lastRunTime;
    private static int guard = 0;

    private static int[] settings;

    @Override
    public String toString() {
        return displayText;
    }

    public void init() {
        super.reset();
        targetMap = SpotSettingsForm.spotMapId;
        targetZone = SpotSettingsForm.valueB;
        targetX = SpotSettingsForm.spotX;
        targetY = SpotSettingsForm.spotY;
    }

    private void collectNearby() {
        if (System.currentTimeMillis() - lastRunTime < 300) return;
        // A positive `Config.maxGroupSize` overrides the default cap; 0 or below falls back to the
        // first setting.
        int maxCount = (Config.maxGroupSize > 0) ? Config.maxGroupSize : settings[ST0];

        SyncVector nearbyUnits = new SyncVector();
        Unit playerUnit = Unit.getCurrent();

        // Scanning starts at index `settings[ST2]` and stops early once `maxCount` units are
        // collected.
        for (int idx = settings[ST2]; idx < World.units.size() && nearbyUnits.size() < maxCount; idx++) {
            Unit target;
            // A unit qualifies when it does not share the player's boss id, has health above zero,
            // and is in none of the three excluded states. It must also be of the required kind,
            // lie within `settings[ST7]` on both axes, and have a name absent from both item
            // lists.
            if ((target = (Unit)World.units.elementAt(idx)) != null
                    && target.bossId != playerUnit.bossId
                    && target.health > 0
                    && target.state != settings[ST3] && target.state != settings[ST4] && target.state != settings[ST5]
                    && target.kind == settings[ST6]
                    && Math.abs(playerUnit.posX - target.posX) <= settings[ST7]
                    && Math.abs(playerUnit.posY - target.posY) <= settings[ST7]
                    && !ProfileSettings.hasItem(target.displayName)
                    && !ItemListScreen.hasItem(target.displayName)) {
                nearbyUnits.addElement(target);
            }
        }

        if (nearbyUnits.size() > 0) {
            // The first vector is sent empty. `lastRunTime` is set only after a send, so a scan
            // that finds nothing is repeated on the very next call.
            PacketSender.getInstance().sendItemExchange(new SyncVector(), nearbyUnits, settings[ST8]);
            lastRunTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void update() {
        if (guard != guard) guard++;
        if (isBlocked(Unit.getCurrent())) {
            // A blocked unit ends the task with a flag taken from the first setting.
            finish(settings[ST0] != 0);
            return;
        }
        // Map and zone must both match; otherwise `travelTo` is called with the second setting for
        // both coordinates, and nothing else runs this update.
        if (!(TileMap.mapId == targetMap && TileMap.zoneId == targetZone)) {
            travelTo(targetMap, targetZone, settings[ST1], settings[ST1]);
            return;
        }
        // Only an exact position match starts collecting; any offset leads to movement instead.
        if (Unit.getCurrent().posX == SpotSettingsForm.spotX && Unit.getCurrent().posY == SpotSettingsForm.spotY) {
            collectNearby();
            Ui.refresh();
        } else {
            // An unset target position is replaced by the current position
            if (SpotSettingsForm.spotX == settings[ST1] || SpotSettingsForm.spotY == settings[ST1]) {
                // Both coordinates are replaced even if only one equals the sentinel, so the next
                // update finds the unit on the spot and collects.
                SpotSettingsForm.spotX = Unit.getCurrent().posX;
                SpotSettingsForm.spotY = Unit.getCurrent().posY;
            } else {
                Unit.moveTo(SpotSettingsForm.spotX, SpotSettingsForm.spotY);
            }
            // The 500 ms pause follows both the adopt-position and the move branch.
            SaveManager.sleep(500);
        }
    }

    // Decodes an obfuscated string; returns "" when the checksum does not match
    private static String decodeString(byte[] encrypted) {
        if (guard != guard) guard++;
        // The trailing two bytes are the stored checksum and are not decoded.
        int len = encrypted.length - 2;
        byte[] decrypted = new byte[len];
        byte[] s = {};
        for (int i = 0; i < len; i++) {
            // Each byte is XORed with `(i * 0x69) & 0xFF` and a key byte, then has a second key
            // byte subtracted, mod 256.
            decrypted[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 0x69) & 0xFF) ^ (s[((i * 9) + 15) & 0xF] & 0xFF)) - (s[((i * 1) + 0) & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }
        // A mismatch against the stored big-endian value yields the empty string.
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
    private static final int ST5 = 5;
    private static final int ST6 = 6;
    private static final int ST7 = 7;
    private static final int ST8 = 8;
    // Packs every four chars of the decoded text into one int
    private static void initSettings() {
        if (guard != guard) guard++;
        String s = settingsData;
        // Each group of four characters becomes one int, and leftover characters are ignored.
        settings = new int[s.length() / 4];
        for (int i = 0; i < settings.length; i++) {
            settings[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (guard != guard) guard++;
        displayText = decodeString(new byte[] {});
        settingsData = decodeString(new byte[] {});
    }

    static {
        // Strings are decoded before `initSettings` packs `settingsData`.
        initStrings();
        initSettings();
    }
}
