/*
 * Draws HUD status lines. The first line counts living, active sprites in three layers. When the
 * current unit has a linked unit, three more lines show a power total, the linked unit's health
 * and the time left on a status effect. The labels and an int table are decoded once in the static
 * initializer. paintStats reads World.sprites and Unit.getCurrent() and returns the y of the last
 * line drawn, so callers can stack more text below it.
 */
package unnamed;

public final class StatsPainter {
    private static String firstCountLabel;
    private static String separator;
    private static String damageLabel;
    private static String healthLabel;
    private static String timeLabel;
    
    private static String packedSource;
    private static int[] statsTable;
    
    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields ""
    private static String decodeString(byte[] data) {
        
        int len = data.length - 2;
        byte[] key = {};
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // Unlike the other decoders, the key byte is subtracted and masked to eight bits
            // before the final XOR; the position term is i*71.
            result[i] = (byte) (((((data[i] & 0xFF) ^ ((i * 71) & 0xFF)) - (key[(i * 15 + 14) & 0xF] & 0xFF)) & 0xFF) ^ (key[(i * 1 + 0) & 0xF] & 0xFF));
        }
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }
        // The last two bytes give the expected 16-bit checksum, high byte first.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    
    }
    
    
    private static void initStrings() {
        
        firstCountLabel = decodeString(new byte[]{});
        separator = decodeString(new byte[]{});
        damageLabel = decodeString(new byte[]{});
        healthLabel = decodeString(new byte[]{});
        timeLabel = decodeString(new byte[]{});
        packedSource = decodeString(new byte[]{});
    
    }
    
    
    // Packs every four characters of the decoded string into one int
    private static void unpackTable() {
        
        String src = packedSource;
        // Leftover characters past a multiple of four are ignored.
        int len = src.length() / 4;
        statsTable = new int[len];
        for (int i = 0; i < len; i++) {
            statsTable[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
        }
    
    }
    
    
    static {
        initStrings();
        unpackTable();
    }

    public static int paintStats(ScaledGraphics g, int x, int y) {
        
        int count0 = statsTable[0];
        int count1 = statsTable[0];
        int count2 = statsTable[0];
        SyncVector actors;
        actors = World.sprites;
        // With no graphics or no sprite list nothing is drawn and y comes back unchanged.
        if (g == null || actors == null) return y;

        // size() is read each pass and safeGet turns an out-of-range index or a non-Monster
        // element into null, so the count survives a list that changes while painting.
        for (int i = statsTable[0]; i < actors.size(); i++) {
            Monster s = safeGet(actors, i);
            // Only sprites with positive health and an actionState other than 0 and statsTable[1]
            // count; layer 0, statsTable[1] and statsTable[2] feed the three counters, and any
            // other layer is ignored.
            if (s != null && s.health > 0 && s.actionState != 0 && s.actionState != statsTable[1]) {
                if (s.layer == 0) count0++;
                else if (s.layer == statsTable[1]) count1++;
                else if (s.layer == statsTable[2]) count2++;
            }
        }

        // Counts 3, 0 and 5 produce the label then "3", separator, "0", separator, "5".
        StringBuffer sb = new StringBuffer(firstCountLabel);
        sb.append(count0).append(separator);
        sb.append(count1).append(separator);
        sb.append(count2);

        // y moves down 12 before each line is drawn.
        y += 12;
        BitmapFont.fontJ.drawTextOutlined(g, sb.toString(), x, y, statsTable[0], BitmapFont.fontK);

        Unit un = Unit.getCurrent();
        
        // Without a linked unit only the counts line is drawn.
        Unit p = (un == null ? null : un.linkedUnit);
         
          
        if (p != null) {
            int power = statsTable[0];

            // Power sums the bonus of items in the current unit's slots, not the linked unit's,
            // whose template category equals statsTable[3].
            if(un.slots != null){
                for(int o=statsTable[0]; o < un.slots.length; o++){
                    InventoryItem i = un.slots[o];
                    if(i != null){
                        if(i.template != null){
                            if(i.template.category == statsTable[3]){
                                power += i.bonus;
                            }
                        }
                    }
                }
            }

            // Whole seconds since the epoch, narrowed to int.
            int time = (int) (System.currentTimeMillis() / 1000);
            int left = statsTable[0];

            if (p.events != null) {
                for (int i = statsTable[0]; i < p.events.size(); i++) {
                    StatusEffect e = (StatusEffect) p.events.elementAt(i);
                    
                    // Only the first effect whose template flag is 0 sets the time left.
                    if (e != null && e.template != null && e.template.flag == 0) {
                        // A startTime below statsTable[4] is taken as an offset and rewritten in
                        // place to an absolute time, so later paints skip this step. With
                        // startTime 30 and time 1000 it becomes 970, and a duration of 60 leaves
                        // 60-(1000-970) = 30 seconds.
                        if (e.startTime < statsTable[4]) e.startTime = time - e.startTime;
                        left = e.duration - (time - e.startTime);
                        // An expired effect shows statsTable[0] instead of a negative time.
                        if (left < 0) left = statsTable[0];
                        break;
                    }
                }
            }

            y += 12;
            BitmapFont.fontJ.drawTextOutlined(g, damageLabel.concat(String.valueOf(power)), x, y, statsTable[0], BitmapFont.fontK);
            y += 12;
            BitmapFont.fontJ.drawTextOutlined(g, healthLabel + p.health + "/" + p.cooldown2, x, y, statsTable[0], BitmapFont.fontK);
            y += 12;
            BitmapFont.fontJ.drawTextOutlined(g, timeLabel + GameUtils.formatTime(left), x, y, statsTable[0], BitmapFont.fontK);
        }

        return y;
    }

    /**
     * Catches RuntimeException, so both a bad index and a failed cast give null.
     */
    private static Monster safeGet(SyncVector v, int idx) {
        
        try {
            return (Monster) v.elementAt(idx);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
