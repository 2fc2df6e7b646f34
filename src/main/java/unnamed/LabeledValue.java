/*
 * A task that travels to a saved map and zone and then performs the action selected by
 * SettingsForm5.xIndex. saveState records the current map and zone as the target, and update then
 * performs the action when on target, travels otherwise, or finishes once blocked and
 * Unit.finished is set. toString shows one of two labels chosen by the same index.
 */
package unnamed;

public class LabeledValue extends AutomationTask {
    private static final String prefixText;
    private static final String suffixText;
    private static final String wrapperText;
    private static final int[] constants;
    private static final String constantSource;

    @Override
    public String toString() {
        // Index 0 selects prefixText, and any other value selects suffixText.
        String label = SettingsForm5.xIndex == 0 ? prefixText : suffixText;
        return (new StringBuilder(wrapperText)).append(label).append(")").toString();
    }

    @Override
    protected void update() {
        if (this.isBlocked(Unit.getCurrent())) {
            // A blocked unit that has not finished waits without traveling or acting.
            if (Unit.finished) {
                this.finish(constants[0] != 0);
            }
        } else if (TileMap.mapId == this.targetMap && TileMap.zoneId == this.targetZone) {
            this.performAction(SettingsForm5.xIndex);
        } else {
            this.travelTo(this.targetMap, this.targetZone, this.targetX, this.targetY);
        }

    }

    static {
        prefixText = decodeString(new byte[]{});
        suffixText = decodeString(new byte[]{});
        wrapperText = decodeString(new byte[]{});
        constantSource = decodeString(new byte[]{-61, 93, 72, 51, 0, 1});
        // Each group of four chars in the source string packs one int constant.
        String source = constantSource;
        int count = source.length() / 4;
        constants = new int[count];

        for(int index = 0; index < count; ++index) {
            constants[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
        }

    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeString(byte[] data) {
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        for(int index = 0; index < length; ++index) {
            // Unlike ActionDispatcher's decoder, this one applies both XORs before subtracting,
            // using a multiplier of 57.
            decoded[index] = (byte)(((data[index] & 255 ^ index * 57 & 255 ^ key[index * 3 + 4 & 15] & 255) & 255) - (key[index * 1 + 0 & 15] & 255) & 255);
        }

        int checksum = 0;

        for(int index = 0; index < length; ++index) {
            checksum = (checksum * 31 + (decoded[index] & 255)) & '\uffff';
        }

        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public void saveState() {
        // reset runs first, so the map and zone written after it are what remain as the travel
        // target.
        this.reset();
        this.targetMap = TileMap.mapId;
        this.targetZone = TileMap.zoneId;
    }
}
