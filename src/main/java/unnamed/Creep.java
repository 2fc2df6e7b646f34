/*
 * Moves a homing entity each update toward either a Unit or a NamedCode base, leaving a shared
 * trail of AnimatedSprite effects behind it. spawn stores its speed argument in the static level,
 * which picks the trail sprite type in update and the ground sprite region in draw; spawnAt
 * enqueues a base-seeking instance. Each update turns the heading by at most a fixed step and
 * moves by the remaining distance plus velocity, shifted right. On close arrival, or once ticks
 * passes CK[16], it damages the unit or sets base.enabled and then removes itself from
 * Screen.primaryQueue. The static initializer fills CK and the lookup tables and must finish
 * before any constructor runs, because every constant is read from CK.
 */
package unnamed;

import java.util.Vector;

/**
 * Homing entity that moves toward a target {@link Unit} or {@link NamedCode}. On arrival it calls
 * {@link Unit#applyDamage} or sets {@link NamedCode#enabled}; on the way it leaves a trail of
 * {@link AnimatedSprite} effects whose type depends on {@link #level}.
 */
public final class Creep extends Screen {
    /**
     * Target unit for unit-seeking instances; the base constructor leaves it null, which makes
     * update skip its first steering block.
     */
    private Unit world;
    /**
     * velX and velY come from speed and heading, either through setDirection or through the
     * steering block. ticks counts updates and forces arrival once it exceeds CK[16].
     */
    private int posX, posY, velX, velY, heading, mode, ticks, kind;
    /**
     * scale is overwritten from gradeTable on every steering step, and the highest ground tier in
     * draw uses it as the source offset factor.
     */
    private int phase = CK[2], scale = CK[3];
    private boolean flying;
    private int routeId, routeIndex;
    /**
     * Starts at CK[1] and grows by CK[21] on each steering tick while it is below CK[20].
     */
    private short speed = (short) CK[1];
    /**
     * Static, so each call to spawn changes the trail and sprite tier of every live Creep.
     */
    private static int level;
    private static int[] frameTable;
    private static int[] boundsTable;
    private static byte[] gradeTable;
    // direction table index chosen from the last movement step
    private int frameIndex;
    /**
     * Static and shared by all instances; the last steering step of any Creep decides the value
     * that every ground draw passes to drawRegion.
     */
    private static int frameSet;
    private NamedCode base;

    /**
     * Trail sprites shared by all instances: each update appends one sprite and advances them all,
     * and each ground draw renders them all.
     */
    private static Vector children;

    /**
     * Filled by unpackConstants during static init; every numeric constant in the class is read
     * from here.
     */
    private static int[] CK;
    private static String CP;

    /**
     * Unit-seeking constructor: mode becomes CK[3], so update later takes the unit path when that
     * value is zero.
     */
    private Creep(int sx, int sy, boolean flying, short speed, int kind, int routeId, int routeIndex, Unit world) {
        this.mode = CK[3];
        this.posX = sx;
        this.posY = sy;
        this.flying = flying;
        this.kind = kind;
        this.routeId = routeId;
        this.routeIndex = routeIndex;
        this.world = world;

        if (flying) {
            // The flying start heading comes from phase times CK[4]; phase then steps by CK[2] and
            // wraps back to CK[2] once it passes CK[5].
            setDirection(phase * CK[4]);
            phase += CK[2];
            if (phase > CK[5]) phase = CK[2];
        } else {
            // A ground creep starts heading in one of two directions, chosen by which side of the
            // unit it spawns on.
            if (sx > world.posX) {
                setDirection(CK[6]);
            } else {
                setDirection(CK[7]);
            }
        }
    }

    /**
     * Base-seeking constructor: mode CK[2] selects the base branch in update, and world stays
     * null.
     */
    private Creep(int sx, int sy, NamedCode base) {
        this.mode = CK[2];
        this.posX = sx;
        this.posY = sy;
        this.base = base;

        if (posX > base.rank) {
            setDirection(CK[6]);
        } else {
            setDirection(CK[7]);
        }
        // The side-based heading set above is replaced here: speed is reset to CK[1], the heading
        // becomes CK[8], and the velocity is recomputed for that heading.
        speed = (short) CK[1];
        heading = CK[8];
        velX = speed * MathUtil.sin(heading) >> CK[0];
        velY = speed * MathUtil.cos(heading) >> CK[0];
    }

    /**
     * The fixed-point product speed × sin or cos is shifted right by CK[0] to scale the velocity
     * back down; velX uses sin and velY uses cos of the same heading.
     */
    private void setDirection(int dir) {
        heading = dir;
        velX = speed * MathUtil.sin(heading) >> CK[0];
        velY = speed * MathUtil.cos(heading) >> CK[0];
    }

    // -------------------------------------------------------------------------
    // Draw
    // -------------------------------------------------------------------------

    @Override
    public final void draw(ScaledGraphics g) {
        // A flying creep picks its sprite from kind and from a frame counter cycling over
        // Engine.frameTick; kinds outside the listed values draw nothing.
        if (flying) {
            // A two-frame toggle: ticks of the cycle below CK[14] show one frame and the rest show
            // the other.
            int wave = Engine.frameTick % CK[23];
            if (kind == CK[24]) {
                if (wave < CK[14]) {
                    SpriteBank.drawFrame(g, CK[25], posX, posY, CK[3], CK[5]);
                } else {
                    SpriteBank.drawFrame(g, CK[26], posX, posY, CK[3], CK[5]);
                }
            } else if (kind == CK[27]) {
                // Four steps cut at CK[14], CK[30], CK[32] and CK[15]; a phase at or above CK[15]
                // draws nothing on that frame.
                int ph = Engine.frameTick % CK[28];
                if      (ph < CK[14])  SpriteBank.drawFrame(g, CK[29], posX, posY, CK[3], CK[5]);
                else if (ph < CK[30])  SpriteBank.drawFrame(g, CK[31], posX, posY, CK[3], CK[5]);
                else if (ph < CK[32])  SpriteBank.drawFrame(g, CK[29], posX, posY, CK[3], CK[5]);
                else if (ph < CK[15])  SpriteBank.drawFrame(g, CK[33], posX, posY, CK[3], CK[5]);
            } else if (kind == CK[34]) {
                int ph = Engine.frameTick % CK[35];
                if      (ph < CK[14])  SpriteBank.drawFrame(g, CK[36], posX, posY, CK[3], CK[5]);
                else if (ph < CK[30])  SpriteBank.drawFrame(g, CK[37], posX, posY, CK[3], CK[5]);
                else if (ph < CK[32])  SpriteBank.drawFrame(g, CK[38], posX, posY, CK[3], CK[5]);
                else if (ph < CK[15])  SpriteBank.drawFrame(g, CK[39], posX, posY, CK[3], CK[5]);
            } else if (kind == CK[40]) {
                int ph = Engine.frameTick % CK[28];
                if      (ph < CK[14])  SpriteBank.drawFrame(g, CK[41], posX, posY, CK[3], CK[5]);
                else if (ph < CK[30])  SpriteBank.drawFrame(g, CK[31], posX, posY, CK[3], CK[5]);
                else if (ph < CK[32])  SpriteBank.drawFrame(g, CK[42], posX, posY, CK[3], CK[5]);
                else if (ph < CK[15])  SpriteBank.drawFrame(g, CK[33], posX, posY, CK[3], CK[5]);
            } else if (kind == CK[43] || kind == CK[44]) {
                int ph = Engine.frameTick % CK[28];
                if      (ph < CK[14])  SpriteBank.drawFrame(g, CK[41], posX, posY, CK[3], CK[5]);
                else if (ph < CK[30])  SpriteBank.drawFrame(g, CK[31], posX, posY, CK[3], CK[5]);
                else if (ph < CK[32])  SpriteBank.drawFrame(g, CK[42], posX, posY, CK[3], CK[5]);
                else if (ph < CK[15])  SpriteBank.drawFrame(g, CK[33], posX, posY, CK[3], CK[5]);
            }
        } else {
            // Ground: sprite region size depends on the level tier
            if (level > CK[9]) {
                // The highest tier shifts its source row by scale × CK[45], so the grade chosen in
                // update selects the row of the sprite sheet.
                g.drawRegion(World.idleImage, CK[3], scale * CK[45],
                        CK[46], CK[45], frameSet, posX, posY, CK[3]);
            } else if (level > CK[11] && level <= CK[9]) {
                g.drawRegion(World.idleImage, CK[3], CK[3], CK[22], CK[22],
                        frameSet, posX, posY, CK[3]);
            } else if (level > CK[13] && level <= CK[11]) {
                g.drawRegion(World.idleImage, CK[3], CK[3], CK[30], CK[30],
                        frameSet, posX, posY, CK[3]);
            } else if (level > 0 && level <= CK[13]) {
                g.drawRegion(World.idleImage, CK[3], CK[3], CK[30], CK[30],
                        frameSet, posX, posY, CK[3]);
            }
            // Trail sprites
            for (int i = CK[3]; i < children.size(); i++) {
                // Null entries are skipped here, but the tick loop in update dereferences each
                // entry without a null check.
                AnimatedSprite obj = (AnimatedSprite) children.elementAt(i);
                if (obj != null) obj.render(g);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Update — movement
    // -------------------------------------------------------------------------

    @Override
    public final void update() {
        // A new trail sprite is appended at the current position on every update, its type set by
        // the level tier; a level of zero or below adds none.
        if (level > CK[9]) {
            AnimatedSprite obj = new AnimatedSprite(posX, posY, CK[10]);
            children.addElement(obj);
        } else if (level > CK[11] && level <= CK[9]) {
            AnimatedSprite obj = new AnimatedSprite(posX, posY, CK[12]);
            children.addElement(obj);
        } else if (level > CK[13] && level <= CK[11]) {
            AnimatedSprite obj = new AnimatedSprite(posX, posY, CK[14]);
            children.addElement(obj);
        } else if (level > 0 && level <= CK[13]) {
            AnimatedSprite obj = new AnimatedSprite(posX, posY, CK[5]);
            children.addElement(obj);
        }

        int dx, dy;

        // Only unit-seeking instances run this accelerating steer-and-move block, so they can move
        // twice in one update.
        if (world != null) {
            dx = world.posX - posX;
            // The aim point sits above the unit's position by groundLevel shifted right by CK[2].
            dy = world.posY - (world.groundLevel >> CK[2]) - posY;
            ticks += CK[2];

            // While still far from the unit and within the tick limit, steer and accelerate toward it
            if ((MathUtil.absValue(dx) >= CK[15]
              || MathUtil.absValue(dy) >= CK[15])
              && ticks <= CK[16]) {
                int targetAngle = MathUtil.atan2(dx, dy);
                // Turning happens only if the heading is already within CK[4] of the target angle
                // or the squared distance exceeds CK[17]. It snaps to the target when within
                // CK[18]; otherwise it steps CK[18] in the direction given by the sign of the
                // difference, and the CK[8] and CK[19] tests handle wrap-around.
                if (Math.abs(targetAngle - heading) < CK[4]
                  || (dx * dx + dy * dy) > CK[17]) {
                    if (Math.abs(targetAngle - heading) < CK[18]) {
                        heading = targetAngle;
                    } else if ((targetAngle - heading >= 0 && targetAngle - heading < CK[8]) || targetAngle - heading < CK[19]) {
                        heading = MathUtil.normalizeAngle(heading + CK[18]);
                    } else {
                        heading = MathUtil.normalizeAngle(heading - CK[18]);
                    }
                }
                if (speed < CK[20]) {
                    speed += CK[21];
                }
                velX = speed * MathUtil.sin(heading) >> CK[0];
                velY = speed * MathUtil.cos(heading) >> CK[0];

                // Adding the distance before the shift makes each step scale with how far the
                // target still is, so the creep slows as it closes in.
                int vx = (dx + velX) >> CK[0];
                posX += vx;
                int vy = (dy + velY) >> CK[0];
                posY += vy;

                // Select the direction table index from the movement angle
                int col = MathUtil.atan2(vx, -vy);
                int idx = CK[3];
                int frame;
                // Linear search for the first consecutive boundsTable pair that contains col. An
                // index of CK[15] or more, or no match, falls back to CK[3], which keeps
                // frameIndex inside frameTable's CK[15] entries.
                while (true) {
                    if (idx >= boundsTable.length - CK[2]) {
                        frame = CK[3];
                        break;
                    }
                    if (col >= boundsTable[idx] && col <= boundsTable[idx + CK[2]]) {
                        frame = idx >= CK[15] ? CK[3] : idx;
                        break;
                    }
                    idx++;
                }
                frameIndex = frame;
                scale = gradeTable[frameIndex];
                frameSet = frameTable[frameIndex];
            }
        }

        // The distances are reset so that a nonzero mode other than CK[2] runs the shared rotation
        // and movement with zero distance.
        dx = CK[3];
        dy = CK[3];
        if (mode != 0) {
            // Moving toward the base; on arrival it is flagged and this entity removed
            if (mode == CK[2]) {
                // Base target point: rank horizontally and weight minus CK[0] vertically.
                dx = base.rank - posX;
                dy = (base.weight - CK[0]) - posY;
                ticks += CK[2];

                if ((MathUtil.absValue(dx) < CK[15] && MathUtil.absValue(dy) < CK[15])
                        || ticks > CK[16]) {
                    // Evaluates to the boolean CK[2] != 0, not to the integer itself.
                    base.enabled = CK[2] != 0;
                    // Returning right after removal keeps the rotation, movement and trail tick
                    // from running for a removed entity.
                    Screen.primaryQueue.removeElement(this);
                    return;
                }
            }
        } else {
            // Moving toward the unit; on arrival damage is applied and this entity removed
            dx = world.posX - posX;
            dy = (world.posY - CK[0]) - posY;
            ticks += CK[2];

            // In unit states CK[12] or CK[22], the creep also jumps 1/CK[10] of the gap each tick;
            // integer division truncates toward zero, so a gap smaller than CK[10] adds nothing.
            if (world.state == CK[12] || world.state == CK[22]) {
                posX += (world.posX - posX) / CK[10];
                posY += (world.posY - posY) / CK[10];
            }

            if ((MathUtil.absValue(dx) < CK[15] && MathUtil.absValue(dy) < CK[15])
                    || ticks > CK[16]) {
                // Passes the route identifiers, the flying flag and kind from spawn to the unit
                // before this entity is removed.
                world.applyDamage(routeId, routeIndex, flying, kind);
                Screen.primaryQueue.removeElement(this);
                return;
            }
        }

        // Shared rotation toward target
        int targetAngle = MathUtil.atan2(dx, dy);
        // The heading changes here, but velX and velY are not recomputed, so the move below uses
        // the velocity from the last steering step or setDirection.
        if (Math.abs(targetAngle - heading) < CK[4]
                || (dx * dx + dy * dy) > CK[17]) {
            if (Math.abs(targetAngle - heading) < CK[18]) {
                heading = targetAngle;
            } else if ((targetAngle - heading >= 0 && targetAngle - heading < CK[8]) || targetAngle - heading < CK[19]) {
                heading = MathUtil.normalizeAngle(heading + CK[18]);
            } else {
                heading = MathUtil.normalizeAngle(heading - CK[18]);
            }
        }

        int vx = (dx + velX) >> CK[0];
        posX += vx;
        int vy = (dy + velY) >> CK[0];
        posY += vy;

        // Trail sprite tick
        for (int i = CK[3]; i < children.size(); i++) {
            AnimatedSprite obj = (AnimatedSprite) children.elementAt(i);
            obj.advance();
            if (obj.offset > CK[5]) {
                // Sprites whose offset has grown past CK[5] are dropped from the shared trail.
                children.removeElementAt(i);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Static factories
    // -------------------------------------------------------------------------

    public static void spawn(int sx, int sy, boolean flying, short speed, int kind,
                             int routeId, int routeIndex, Unit source) {
        // level is set before construction, so the new creep and all existing ones take the tier
        // of this speed from their next update on.
        Creep.level = speed;
        Screen.primaryQueue.addElement(new Creep(sx, sy, flying, speed, kind, routeId, routeIndex, source));
    }

    public static void spawnAt(int sx, int sy, NamedCode base) {
        Screen.primaryQueue.addElement(new Creep(sx, sy, base));
    }

    // -------------------------------------------------------------------------
    // Static init — constants and direction lookup tables
    // -------------------------------------------------------------------------

    static {
        // Order matters: CP must be decoded before unpackConstants reads it, and CK must exist
        // before any table below is built from it.
        loadConstantString();
        unpackConstants();
        children = new Vector();
        frameSet = CK[3];

        // gradeTable maps a frame index to the grade that update stores in scale.
        byte[] gtmp = new byte[CK[47]];
        gtmp[CK[3]] = (byte)CK[3];
        gtmp[CK[2]] = (byte)CK[2];
        gtmp[CK[10]] = (byte)CK[10];
        gtmp[CK[5]] = (byte)CK[2];
        gtmp[CK[14]] = (byte)CK[3];
        gtmp[CK[12]] = (byte)CK[2];
        gtmp[CK[48]] = (byte)CK[10];
        gtmp[CK[23]] = (byte)CK[2];
        gtmp[CK[30]] = (byte)CK[3];
        gtmp[CK[49]] = (byte)CK[2];
        gtmp[CK[0]] = (byte)CK[10];
        gtmp[CK[50]] = (byte)CK[2];
        gtmp[CK[32]] = (byte)CK[3];
        gtmp[CK[51]] = (byte)CK[2];
        gtmp[CK[22]] = (byte)CK[10];
        gtmp[CK[18]] = (byte)CK[2];
        gtmp[CK[15]] = (byte)CK[3];
        gtmp[CK[35]] = (byte)CK[2];
        gtmp[CK[52]] = (byte)CK[10];
        gtmp[CK[53]] = (byte)CK[2];
        gtmp[CK[28]] = (byte)CK[3];
        gtmp[CK[54]] = (byte)CK[2];
        gtmp[CK[55]] = (byte)CK[10];
        gtmp[CK[45]] = (byte)CK[2];
        gtmp[CK[56]] = (byte)CK[3];
        gradeTable = gtmp;

        // frameTable has CK[15] entries, which matches the cap on frame indices in the search in
        // update.
        int[] ftmp = new int[CK[15]];
        ftmp[CK[3]] = CK[3];
        ftmp[CK[2]] = CK[3];
        ftmp[CK[10]] = CK[3];
        ftmp[CK[5]] = CK[23];
        ftmp[CK[14]] = CK[48];
        ftmp[CK[12]] = CK[48];
        ftmp[CK[48]] = CK[48];
        ftmp[CK[23]] = CK[10];
        ftmp[CK[30]] = CK[10];
        ftmp[CK[49]] = CK[5];
        ftmp[CK[0]] = CK[5];
        ftmp[CK[50]] = CK[14];
        ftmp[CK[32]] = CK[12];
        ftmp[CK[51]] = CK[12];
        ftmp[CK[22]] = CK[12];
        ftmp[CK[18]] = CK[2];
        frameTable = ftmp;

        // boundsTable holds the angle bounds; the search reads idx and idx + CK[2] together, so it
        // stops one pair short of the end.
        int[] btmp = new int[CK[52]];
        btmp[CK[3]] = CK[3];
        btmp[CK[2]] = CK[18];
        btmp[CK[10]] = CK[57];
        btmp[CK[5]] = CK[58];
        btmp[CK[14]] = CK[59];
        btmp[CK[12]] = CK[60];
        btmp[CK[48]] = CK[61];
        btmp[CK[23]] = CK[62];
        btmp[CK[30]] = CK[63];
        btmp[CK[49]] = CK[64];
        btmp[CK[0]] = CK[65];
        btmp[CK[50]] = CK[66];
        btmp[CK[32]] = CK[67];
        btmp[CK[51]] = CK[68];
        btmp[CK[22]] = CK[69];
        btmp[CK[18]] = CK[70];
        btmp[CK[15]] = CK[71];
        btmp[CK[35]] = CK[72];
        boundsTable = btmp;
    }

    // Decodes an encoded byte block; the last two bytes hold a checksum of the decoded text
    private static String decodeString(byte[] data) {
        // The last two bytes of data are a big-endian checksum, so only the bytes before them are
        // decoded.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int index = 0; index < length; index++) {
            out[index] = (byte) (((data[index] & 0xff ^ index * 35 & 0xff) - (key[index * 5 + 1 & 0xf] & 0xff) & 0xff
                    ^ key[index & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            // A rolling hash kept to 16 bits: each output byte is added after multiplying the
            // running value by 31. For bytes 1 and 2 it goes 1, then 31 + 2 = 33.
            checksum = checksum * 31 + (out[index] & 0xff) & 0xffff;
        }
        // On a checksum mismatch the method returns an empty string instead of the decoded text.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8, and any exception also yields an empty string.
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void loadConstantString() {
        byte[] data = new byte[]{
                -48, -51, 6, -54, 119, -4, -57, -39, 53, -36,
                -86, -8, 120, 52, -35, -6, -32, -67, 54, 106,
                71, -116, 20, 14, 101, -116, 122, -122, -8, 4,
                45, -53, -52, 109, -26, 84, -43, 8, 36, 121,
                85, 16, 74, -101, -40, -42, 125, -102, 64, -77,
                -106, 100, -25, 105, 116, -87, -123, -54, 26, 107,
                -24, -96, 77, 106, 16, 61, 70, -76, -73, -32,
                -124, -103, -27, 28, -22, 59, -72, 121, 82, -15,
                -3, -112, 55, 65, -53, -52, -44, -23, 37, -52,
                -70, 7, 72, 68, -19, 10, -22, -83, 38, 20,
                82, -100, -28, 57, 35, -68, -118, -44, 15, 20,
                61, -33, -27, -99, -42, 36, 86, -84, 52, 105,
                41, 108, 90, -92, -113, -28, 13, -86, 72, 77,
                -122, 75, -109, 124, 68, 89, -79, 92, 42, 116,
                90, -76, 93, 122, -44, 61, -74, -124, -48, 12,
                -108, -108, -42, 12, -6, 68, 48, -124, -83, 79,
                -73, -19, 102, -21, -19, -36, -92, -7, -109, 117,
                -54, 27, 101, -106, 34, 26, -64, -38, 84, 107,
                103, -20, -12, -17, -107, -84, -102, -21, -82, -123,
                -51, -22, -112, -72, -58, 52, 55, -97, 4, 25,
                117, 123, 106, -69, 56, -14, 29, -70, -96, 102,
                -10, 68, 7, 67, 84, 73, -91, 95, 58, -117,
                -56, 54, 109, -118, 112, 28, -90, -108, -41, 41,
                100, -71, -107, 34, 10, 91, -104, 108, -67, 90,
                0, -6, 86, -92, -89, -8, -76, -23, -59, -91,
                -38, 43, -88, 11, -115, 42, -48, -32, 6, -12,
                119, -70, 70, -39, 53, -36, 108, 84, 120, 52,
                -35, 53, 125, -67, 54, 4, -122, 53, 20, 9,
                101, 77, 18, -53, 8, 4, -30, 1, -80, 109,
                -103, 115, 23, 92, 39, -82, 85, 124, 75, 89,
                -40, -44, 124, -13, 64, 93, -23, 50, 110, -60};
        CP = decodeString(data);
    }

    private static void unpackConstants() {
        String enc = CP;
        // Four chars form one int, most significant first, and chars left over past a multiple of
        // four are ignored. For example, chars 0, 0, 1, 2 give 258.
        int mLen = enc.length() / 4;
        CK = new int[mLen];
        for (int i2 = 0; i2 < mLen; i2++) {
            CK[i2] = enc.charAt(i2*4)<<24 | enc.charAt(i2*4+1)<<16 | enc.charAt(i2*4+2)<<8 | enc.charAt(i2*4+3);
        }
    }

}
