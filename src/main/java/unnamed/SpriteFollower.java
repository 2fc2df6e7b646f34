/*
 * Moves a point toward the current target of a Unit with smoothed steps and draws a direction
 * sprite aimed at that target. update takes the unit's enemyTarget first, else its targetUnit,
 * eases x and y toward it and counts fadeTimer down. It resets everything once no target remains,
 * the timer reaches zero, or the point enters the target's box. draw turns the remaining direction
 * into an angle, finds the sector that angle falls in, and maps the sector through frameSeq and
 * the FrameTable's indices to a sprite. The static block builds the lookup tables once from the
 * decoded constants.
 */
package unnamed;

public final class SpriteFollower {
    public int y;
    public int x;
    private int targetY;
    private int targetX;
    private int velY;
    public  int fadeTimer = constants[0];
    private int velX;
    private int stepY;
    private int stepX;
    private Unit actor;
    private FrameTable frames = null;
    private static byte[] frameSeq;
    private static String constantsText;
    private static int[] constants;

    static {
        initStrings();
        decodeConstants();
        // Positions are set in the repeating pattern constants[0], constants[9], constants[5],
        // constants[9], so each sector maps to one of three entries.
        byte[] tmp = new byte[constants[11]];
        tmp[constants[0]] = (byte) constants[0];
        tmp[constants[9]] = (byte) constants[9];
        tmp[constants[5]] = (byte) constants[5];
        tmp[constants[3]] = (byte) constants[9];
        tmp[constants[1]] = (byte) constants[0];
        tmp[constants[6]] = (byte) constants[9];
        tmp[constants[12]] = (byte) constants[5];
        tmp[constants[13]] = (byte) constants[9];
        tmp[constants[14]] = (byte) constants[0];
        tmp[constants[15]] = (byte) constants[9];
        tmp[constants[16]] = (byte) constants[5];
        tmp[constants[17]] = (byte) constants[9];
        tmp[constants[18]] = (byte) constants[0];
        tmp[constants[19]] = (byte) constants[9];
        tmp[constants[20]] = (byte) constants[5];
        tmp[constants[8]] = (byte) constants[9];
        tmp[constants[10]] = (byte) constants[0];
        tmp[constants[21]] = (byte) constants[9];
        tmp[constants[22]] = (byte) constants[5];
        tmp[constants[23]] = (byte) constants[9];
        tmp[constants[24]] = (byte) constants[0];
        tmp[constants[25]] = (byte) constants[9];
        tmp[constants[26]] = (byte) constants[5];
        tmp[constants[27]] = (byte) constants[9];
        tmp[constants[28]] = (byte) constants[0];
        frameSeq = tmp;
        // These are the angle thresholds; draw treats each consecutive pair as one sector's range,
        // so their order must match the frames.
        int[] bounds = new int[constants[22]];
        bounds[constants[0]] = constants[0];
        bounds[constants[9]] = constants[8];
        bounds[constants[5]] = constants[29];
        bounds[constants[3]] = constants[30];
        bounds[constants[1]] = constants[31];
        bounds[constants[6]] = constants[32];
        bounds[constants[12]] = constants[33];
        bounds[constants[13]] = constants[34];
        bounds[constants[14]] = constants[35];
        bounds[constants[15]] = constants[36];
        bounds[constants[16]] = constants[37];
        bounds[constants[17]] = constants[38];
        bounds[constants[18]] = constants[39];
        bounds[constants[19]] = constants[40];
        bounds[constants[20]] = constants[41];
        bounds[constants[8]] = constants[42];
        bounds[constants[10]] = constants[43];
        bounds[constants[21]] = constants[44];
        hitBoundaries = bounds;
        // Each sector also gets a size value that draw passes along with its frame.
        int[] sizes = new int[constants[10]];
        sizes[constants[0]] = constants[0];
        sizes[constants[9]] = constants[0];
        sizes[constants[5]] = constants[0];
        sizes[constants[3]] = constants[13];
        sizes[constants[1]] = constants[12];
        sizes[constants[6]] = constants[12];
        sizes[constants[12]] = constants[12];
        sizes[constants[13]] = constants[5];
        sizes[constants[14]] = constants[5];
        sizes[constants[15]] = constants[3];
        sizes[constants[16]] = constants[3];
        sizes[constants[17]] = constants[1];
        sizes[constants[18]] = constants[6];
        sizes[constants[19]] = constants[6];
        sizes[constants[20]] = constants[6];
        sizes[constants[8]] = constants[9];
        frameSizes = sizes;
    }
    /**
     * These two fields have no initializer, so the arrays assigned in the earlier static block are
     * kept.
     */
    private static int[] hitBoundaries;
    private static int[] frameSizes;
    public SpriteFollower(Unit unit, FrameTable frameTable) {
        actor = unit;
        frames = frameTable;
    }
    private void reset() {
        actor.building = null;
        // Position, target, velocity and step are all cleared before the actor recomputes its
        // targets.
        velY = stepY = targetY = y = constants[0];
        velX = stepX = targetX = x = constants[0];
        actor.updateTargets();
        if (actor.isPlayer) actor.checkBoxTimer();
    }
    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] b = new byte[len];
        byte[] k = new byte[] {};
        for (int i = 0; i < len; i++) {
            // This uses the same scheme as the other decoders with different mixing: XOR with
            // (i*29) mod 256 and a key byte chosen by (i*11+6) mod 16.
            b[i] = (byte) ((encoded[i] & 0xff) ^ 
                            ((i * 29) & 0xff) ^ 
                            ((k[(i * 11 + 6) & 0xf]) & 0xff) &
                            0xff);
            b[i] = (byte) (b[i] - (k[(i + 0) & 0xf] & 0xff) & 0xff);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = (31 * hash + (b[i] & 0xff)) & 0xffff;
        }
        int stored = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff);
        if (hash != stored) return "";
        try {
            return new String(b, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    // Packs every four characters of the decoded text into one int.
    private static void decodeConstants() {
        String encoded = constantsText;
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] =
                (encoded.charAt(i * 4) << 24) |
                (encoded.charAt(i * 4 + 1) << 16) |
                (encoded.charAt(i * 4 + 2) << 8) |
                encoded.charAt(i * 4 + 3);
        }
    }
    public final void update()
    {
        if(actor.enemyTarget !=  null || actor.targetUnit != null)
        {
            if(actor.enemyTarget != null)
            {
                targetX = actor.enemyTarget.posX;
                // The aim point sits above the target's position by its height divided by
                // constants[1].
                targetY = actor.enemyTarget.posY - (actor.enemyTarget.height / constants[1]);
            }
            else if(actor.targetUnit !=  null)
            {
                targetX = actor.targetUnit.posX;
                targetY = actor.targetUnit.posY - (actor.targetUnit.groundLevel / constants[1]);
            }

            // velX and velY are divided by 2 to the power of shift before they move the point. The
            // sum dx + dy is signed, so a small or negative sum picks a different divisor.
            int shift = constants[1];
            int dx = targetX - x;
            int dy = targetY - y;
            if(dx + dy < constants[2])
            {
                shift = constants[3];
            }
            else if(dx + dy < constants[4])
            {
                shift = constants[5];
            }

            if(x != targetX)
            {
                // Within the open range between constants[7] and constants[6] the point snaps onto
                // the target instead of easing.
                if(dx > 0 && dx < constants[6])
                {
                    x = targetX;
                }
                else if(dx < 0 && dx > constants[7])
                {
                    x = targetX;
                }
                else
                {
                    // The gap, shifted left, is added to the velocity, and the point moves by the
                    // velocity shifted right. For example, with shifts of 2 and 4, a gap of 10
                    // adds 40 and moves x by 2. The mask then keeps only some velocity bits.
                    stepX = (targetX - x) << constants[5];
                    velX += stepX;
                    x += velX >> shift;
                    velX &= constants[8];
                }
            }

            if(y != targetY)
            {
                if(dy > 0 && dy < constants[6])
                {
                    y = targetY;
                }
                else if(dy < 0 && dy > constants[7])
                {
                    y = targetY;
                }
                else
                {
                    stepY = (targetY - y) << constants[5];
                    velY += stepY;
                    y += velY >> shift;
                    velY &= constants[8];
                }
            }

            // These bounds form the target's box, extending its width and height divided by
            // constants[1] on each side of the aim point.
            int left = constants[0];
            int top = constants[0];
            int right = constants[0];
            int bottom = constants[0];
            if(actor.enemyTarget !=  null)
            {
                left = targetX - (actor.enemyTarget.width / constants[1]);
                right = targetX + (actor.enemyTarget.width / constants[1]);
                top = targetY - (actor.enemyTarget.height / constants[1]);
                bottom = targetY + (actor.enemyTarget.height / constants[1]);
            }
            else if(actor.targetUnit !=  null)
            {
                left = targetX - (actor.targetUnit.width / constants[1]);
                right = targetX + (actor.targetUnit.width / constants[1]);
                top = targetY - (actor.targetUnit.groundLevel / constants[1]);
                bottom = targetY + (actor.targetUnit.groundLevel / constants[1]);
            }

            if(fadeTimer > 0)
            {
                // The timer counts down only while it is positive; once it reaches zero, following
                // ends even if the point is outside the box.
                fadeTimer -= constants[9];
            }

            // keep following until the timer runs out or the target's bounds are reached
            if(fadeTimer !=  0 && (x < left || x > right || y < top || y > bottom))
            {
                return;
            }
        }
        // Control reaches here when there is no target, when the timer has run out, or when the
        // point is inside the target's box.
        this.reset();
    }
    private static void initStrings() {
        constantsText = decodeString(new byte[] {
        });
    }
    public final void draw (ScaledGraphics graphics) {
        // The y difference is negated so that a target further down the screen gives the angle
        // expected by the sorted boundaries.
        int angle = MathUtil.atan2(targetX - x, -(targetY - y));
        int frame = constants[0];
        for (int i = constants[0]; i < hitBoundaries.length - constants[9]; i++) {
            if (angle >= hitBoundaries[i] && angle <= hitBoundaries[i + constants[9]]) {
                // Sectors at index constants[10] or beyond fall back to frame constants[0].
                frame = i >= constants[10] ? constants[0] : i;
                break;
            }
        }
        try {
            // Any exception from the lookups or the draw call is ignored, so nothing is drawn that
            // tick.
            SpriteBank.drawFrame (graphics, frames.indices[frameSeq[frame]], x, y, frameSizes[frame], constants[3]);
        } catch (Exception e) {}
    }
}
