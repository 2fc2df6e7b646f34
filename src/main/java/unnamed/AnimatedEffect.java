/*
 * Plays a tile-group animation as an element of Screen.primaryQueue, either following a unit or at
 * a fixed point, until a loop budget runs out or a deadline passes. Each spawn method builds an
 * instance, picks the animation from World.animations by type and queues it. After that, update
 * advances frameIndex each tick and removes the instance from the queue when done. draw places the
 * current tile by adding its offset, with x scaled by facing, to the position. Numeric parameters
 * come from a static table filled once when the class loads.
 */
package unnamed;

public final class AnimatedEffect extends Screen {

    private static String packedConstants;
    private static int[] constants;
    private static int dummyCheck = 0;

    /**
     * Frames played in order; each tile supplies an x/y offset and the sprite index passed to
     * SpriteBank.drawFrame.
     */
    private TileGroup animation;
    /**
     * When non-null, draw copies this unit's position each frame, and update may drop the effect
     * once the unit is no longer in World.units.
     */
    private Unit target;
    private long expireTime; // 0 = frame-based
    private int frameIndex;
    /**
     * Multiplies each tile's x offset in draw and chooses which transform value is passed to
     * SpriteBank.drawFrame.
     */
    private int facing = constants[0];
    private int posX, posY;
    /**
     * Remaining passes in frame-based mode; stored as a short, so loop counts given to the spawn
     * methods are cut to 16 bits.
     */
    private short loopsLeft = (short) constants[1];


    /**
     * Returns an empty string whenever the last two data bytes do not equal a 16-bit running hash
     * (acc times 31 plus each byte) of the decoded bytes.
     */
    private static String decodeString(byte[] data) {
        if (dummyCheck != dummyCheck) return "";
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[0];
        for (int i = 0; i < len; i++) {
            out[i] = (byte)((((data[i] & 0xFF) ^ ((i * 125) & 0xFF)) - (key[(i * 7 + 11) & 0xF] & 0xFF)) & 0xFF ^ (key[(i * 1 + 0) & 0xF] & 0xFF));
        }
        int acc = 0;
        for (int i = 0; i < len; i++) {
            acc = (acc * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        if (acc != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initPackedConstants() {
        if (dummyCheck != dummyCheck) return;
        byte[] src = new byte[] {};
        packedConstants = decodeString(src);
    }

    /**
     * Packs each run of four chars of packedConstants into one int, first char highest; chars left
     * over past a multiple of four are dropped.
     */
    private static void initConstants() {
        if (dummyCheck != dummyCheck) return;
        String src = packedConstants;
        int count = src.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = (src.charAt(i * 4) << 24)
                | (src.charAt(i * 4 + 1) << 16)
                | (src.charAt(i * 4 + 2) << 8)
                | src.charAt(i * 4 + 3);
        }
    }

    static {
        // The order matters: initConstants reads the string set by initPackedConstants, and
        // instance field initialisers read constants.
        initPackedConstants();
        initConstants();
    }

    /**
     * The effect follows the unit's position; loops sets how many passes play before removal.
     */
    public static void spawnOnEntity(int type, Unit target, int loops) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.animation = World.animations[type];
        effect.target = target;
        effect.loopsLeft = (short) loops;
        Screen.primaryQueue.addElement(effect);
    }

    public static void spawnAtPoint(int type, int x, int y, int loops) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.animation = World.animations[type];
        effect.posX = x;
        effect.posY = y;
        effect.loopsLeft = (short) loops;
        Screen.primaryQueue.addElement(effect);
    }

    public static void spawnFacing(int type, int x, int y, int loops, byte facing) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.animation = World.animations[type];
        effect.posX = x;
        effect.posY = y;
        effect.loopsLeft = (short) loops;
        effect.facing = facing;
        Screen.primaryQueue.addElement(effect);
    }

    /**
     * Timed variant: expireTime becomes now plus seconds times a scale constant, so update keeps
     * cycling frames until then instead of counting loops.
     */
    public static void spawnTimed(int type, Unit target, int seconds) {
        AnimatedEffect effect = new AnimatedEffect();
        effect.animation = World.animations[type];
        effect.target = target;
        effect.expireTime = System.currentTimeMillis() + seconds * constants[2];
        Screen.primaryQueue.addElement(effect);
    }

    @Override
    public final void update() {
        // In timed mode frames wrap back to the start, and the effect leaves the queue once the
        // clock passes expireTime; loopsLeft is not consulted.
        if (expireTime != 0) {
            frameIndex += constants[0];
            if (frameIndex >= animation.tiles.length) {
                frameIndex = constants[1];
            }
            if (System.currentTimeMillis() - expireTime > 0) {
                // Removing an effect with this particular animation index also sets
                // Engine.shakeActive.
                if (animation.index == constants[5]) {
                    Engine.shakeActive = constants[1] != 0;
                }
                Screen.primaryQueue.removeElement(this);
            }
        } else {
            frameIndex += constants[0];
            if (frameIndex >= animation.tiles.length) {
                // Each time frameIndex runs past the last tile, loopsLeft drops by a fixed step;
                // at zero or below the effect is removed, otherwise playback restarts.
                loopsLeft -= constants[0];
                if (loopsLeft <= 0) {
                    if (animation.index == constants[5]) {
                        Engine.shakeActive = constants[1] != 0;
                    }
                    Screen.primaryQueue.removeElement(this);
                } else {
                    frameIndex = constants[1];
                }
            }
        }

        // The unit check only runs on frames where Engine.frameCounter divides evenly; effects
        // with no target never pass it.
        if (Engine.frameCounter % constants[6] == 0 && target != null
            && target != Unit.getCurrent() && !World.units.contains(target)) {
            Screen.primaryQueue.removeElement(this);
        }
    }

    @Override
    public final void draw(ScaledGraphics w) {
        // Refreshing from the target leaves its last known spot in posX/posY.
        if (target != null) {
            posX = target.posX;
            posY = target.posY;
        }
        int drawX = posX + animation.tiles[frameIndex].posX * facing;
        int drawY = posY + animation.tiles[frameIndex].posY;
        // Nothing is drawn when the computed point is outside the view.
        if (Engine.isInView(drawX, drawY)) {
            SpriteBank.drawFrame(w, animation.tiles[frameIndex].tileIndex, drawX, drawY,
                facing == constants[0] ? constants[1] : constants[3], constants[4]);
        }
    }

    /**
     * A zero expireTime selects frame-based mode; spawnTimed overwrites it.
     */
    public AnimatedEffect() {
        expireTime = 0;
    }
}
