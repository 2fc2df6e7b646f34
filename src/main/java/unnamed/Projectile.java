/*
 * Moves a projectile in two phases. While state lies strictly between 0 and constTable[0] it flies
 * ballistically: speed is added to position, vertical speed grows by constTable[1], and horizontal
 * speed is nudged by constTable[3]. When vertical speed hits constTable[4], state changes, timer
 * resets and the velocity is aimed at the target. Otherwise it homes on the World.units entry at
 * index constTable[5] and removes itself from World.projectiles once inside that unit's box.
 * Static setup builds constTable from a decoded string and derives phaseTable from it.
 */
package unnamed;

public final class Projectile {
    private int posY;
    private int speedY;
    private int speedX;
    private int targetY;
    private int targetX;
    private int state;
    private int timer;
    private int posX;
    private int frameCounter;
    private static String packedTable;
    private static int sentinel;
    private static int[] constTable;
    private static int[] phaseTable;
    private static void initPackedTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        packedTable = decodeText(new byte[]{});
    }

    // Decodes a keyed byte blob into a UTF-8 string; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] encoded) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        int n = encoded.length - 2;
        byte[] decoded = new byte[n];
        byte[] key = new byte[]{};
        for (int i = 0; i < n; i++) {
            // This mix is XOR with i*9, subtraction of one key byte, then XOR with another.
            decoded[i] = (byte) (((encoded[i] & 0xFF ^ (i * 9) & 0xFF) - (key[(i * 13 + 8) & 15] & 0xFF) & 0xFF ^ key[(i * 1 + 0) & 15] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < n; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((encoded[n] & 0xFF) << 8) | (encoded[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        initPackedTable();
        initConstTable();
        // phaseTable has constTable[7] slots, so constTable needs at least eight entries; three
        // slots are set here and the rest stay 0.
        int[] table = new int[constTable[7]];
        table[constTable[5]] = constTable[0];
        table[constTable[3]] = constTable[3];
        table[constTable[1]] = constTable[0];
        phaseTable = table;
    }

    public final void update() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        // The ballistic phase covers states strictly inside 0 to constTable[0].
        if (!(state <= 0 || state >= constTable[0])) {
            posX += speedX;
            posY += speedY;
            speedY += constTable[1];
            if (speedX < constTable[2]) {
                speedX += constTable[3];
            }
            if (speedX > constTable[1]) {
                speedX -= constTable[3];
            }
            // Equality rather than a bound, so the switch happens only on a tick where speedY
            // equals constTable[4] exactly.
            if (speedY == constTable[4]) {
                // State constTable[1] moves to constTable[5]; every other ballistic state moves to
                // constTable[0].
                if (state == constTable[1]) {
                    state = constTable[5];
                } else {
                    state = constTable[0];
                }
                timer = constTable[6];
                // The angle from atan2 of the x and y gaps feeds sin for x and cos for y, and
                // timer sets the magnitude.
                speedX = MathUtil.scaledSin(MathUtil.atan2(targetX - posX, targetY - posY), timer);
                speedY = MathUtil.cosScaled(MathUtil.atan2(targetX - posX, targetY - posY), timer);
                return;
            }
            return;
        }
        // Homing phase: steer towards the tracked unit and vanish on contact.
        Unit target = (Unit) World.units.elementAt(constTable[5]);
        targetX = target.posX;
        // The aim point sits labelOffset above the unit's posY.
        targetY = target.posY - target.labelOffset;
        posX += speedX;
        posY += speedY;
        // timer grows every tick, so the homing speed keeps rising.
        timer += constTable[3];
        speedX = MathUtil.scaledSin(MathUtil.atan2(targetX - posX, targetY - posY), timer);
        speedY = MathUtil.cosScaled(MathUtil.atan2(targetX - posX, targetY - posY), timer);
        frameCounter += constTable[3];
        // frameCounter wraps back to constTable[5] when it reaches phaseTable[constTable[5]].
        if (frameCounter == phaseTable[constTable[5]]) {
            frameCounter = constTable[5];
        }
        // The strict box is halfWidth either side horizontally and labelOffset either side of the
        // aim point, so vertically it spans target.posY - 2*labelOffset to target.posY.
        if (posX < targetX + target.halfWidth && posX > targetX - target.halfWidth && posY < targetY + target.labelOffset && posY > targetY - target.labelOffset) {
            World.projectiles.removeElement(this);
        }
    }

    // Unpacks every four chars of the decoded string into one int.
    private static void initConstTable() {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        String s = packedTable;
        int n = s.length() / 4;
        constTable = new int[n];
        for (int i = 0; i < n; i++) {
            constTable[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}
