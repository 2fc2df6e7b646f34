/*
 * Moves and draws a projectile in one of two modes chosen by the constructor. In one, a single
 * shot rises to a randomised height and then homes in on a target Unit. In the other, a group of
 * particles drifts upward while bouncing sideways around a fixed x. All tuning numbers come from a
 * static int table built at class load from decoded text. Engine.frameCounter drives both sprite
 * alternation and motion, and update removes the bullet from World.bullets once it ends.
 */
package unnamed;

public final class Bullet 
{
    private int originX;
    private int y;
    private int baseY;
    private int x;
    private int phase;
    private int mode;
    private int life;
    private Unit target;
    private int[] waveX;
    private int[] waveY;
    private int[] waveDir;
    
    private static int[] params;
    private static String packedText;
    private static int guard;

    static { initText(); initParams(); }

    public Bullet(int startX, int startY, Unit target) {
        this.x = startX;
        this.y = startY;
        this.originX = startX;
        // The height where rising stops lies randomInt(params[0]) + params[1] above the start.
        this.baseY = startY - (MathUtil.randomInt(params[0]) + params[1]);
        // phase and mode start equal, which update reads as homing mode in its rising phase.
        this.phase = params[2];
        this.mode = params[2];
        this.target = target;
    }

    public Bullet(int originX, int baseY) {
        this.phase = params[2];
        this.mode = params[3];
        this.originX = originX;
        this.baseY = baseY;
        this.waveX = new int[params[4]];
        this.waveY = new int[params[4]];
        this.waveDir = new int[params[4]];
        this.life = params[5];
        // Each particle starts at a random x within params[1] of originX, and all start at the
        // same height. waveDir alternates by index modulo params[3].
        for (int i = params[6]; i < this.waveX.length; i++) {
            this.waveX[i] = MathUtil.randomRange(originX - params[1], originX + params[1]);
            this.waveY[i] = baseY - params[7];
            this.waveDir[i] = (i % params[3] == 0) ? params[2] : params[8];
        }
    }

    // Decodes a packed byte string; the last two bytes hold a checksum.
    private static String decodeText(byte[] d) {
        if(Bullet.guard != Bullet.guard){

        }
        int n = d.length - 2; byte[] out = new byte[n];
        byte[] key = {};
        // Each byte is XORed with a byte derived from its position, then adjusted by two key bytes
        // picked by index, all kept to 8 bits.
        for (int i = 0; i < n; i++)
            out[i] = (byte) (((((d[i] & 0xFF) ^ (i * 17 & 0xFF)) - (key[(i * 7 + 0) & 0xF] & 0xFF)) & 0xFF ^ (key[(i * 1 + 0) & 0xF] & 0xFF)) & 0xFF);
        int c = 0;
        for (int j = 0; j < n; j++)
            c = c * 31 + (out[j] & 0xFF) & 0xFFFF; 
        if (c != (((d[n] & 0xFF) << 8) | (d[n + 1] & 0xFF)))
            return ""; 
        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception x) {
            return "";
        } 
    }

    public final void draw(ScaledGraphics g) {
        // Both branches choose between two sprite frames by comparing frameCounter modulo
        // params[4] with params[3], so the sprite flickers on a fixed cycle. In particle mode
        // every particle shows the same frame on a given tick.
        if (this.mode == params[2]) {
            if (Engine.frameCounter % params[4] > params[3]) {
                SpriteBank.drawFrame(g, params[14], this.x, this.y, params[6], params[9]);
                return;
            }
            SpriteBank.drawFrame(g, params[15], this.x, this.y, params[6], params[9]);
            return;
        } 
        for (int i = params[6]; i < this.waveX.length; i++) {
            if (Engine.frameCounter % params[4] > params[3]) {
                SpriteBank.drawFrame(g, params[14], this.waveX[i], this.waveY[i], params[6], params[9]);
                continue;
            } 
            SpriteBank.drawFrame(g, params[15], this.waveX[i], this.waveY[i], params[6], params[9]);
        } 
    }

    public final void update() {
        if (this.mode == params[2]) {
            // A bullet whose target is null is dropped at once.
            if (this.target == null) {
                World.bullets.removeElement(this);
                return;
            } 
            if (this.phase == params[2]) {
                // Rising phase: the bullet climbs params[3] per tick, with a sideways wobble from
                // the frame counter, until y reaches baseY. life is reset on every rising tick, so
                // the countdown starts only once homing begins.
                if (this.y > this.baseY) {
                    this.y -= params[3];
                    this.x += params[2] - Engine.frameCounter % params[9];
                } else {
                    this.phase = params[3];
                } 
                this.life = params[10];
                return;
            } 
            this.life -= params[2];
            // Each axis closes a fraction of the remaining gap. The divisor is params[12] when
            // either axis is already within params[11], else params[7]. Integer division
            // truncates, so a gap smaller than the divisor gives a step of 0; for example, a gap
            // of 3 with divisor 4 moves nothing.
            if (MathUtil.absValue(this.target.posX - this.x) < params[11] || MathUtil.absValue(this.target.posY - this.y) < params[11]) {
                this.x += (this.target.posX - this.x) / params[12];
                this.y += (this.target.posY - this.y) / params[12];
            } else {
                this.x += (this.target.posX - this.x) / params[7];
                this.y += (this.target.posY - this.y) / params[7];
            } 
            // Once life runs out, the bullet snaps onto the target, raised by part of its
            // groundLevel, and stays there until life falls below params[13]. Before that, it is
            // removed as soon as it is within params[7] of the target on both axes.
            if (this.life < 0) {
                this.x = this.target.posX;
                this.y = this.target.posY - this.target.groundLevel / params[3];
                if (this.life < params[13]) {
                    World.bullets.removeElement(this);
                    return;
                } 
            } else if (MathUtil.absValue(this.target.posX - this.x) < params[7] && MathUtil.absValue(this.target.posY - this.y) < params[7]) {
                World.bullets.removeElement(this);
                return;
            } 
        } else if (this.mode == params[3]) {
            // Particle mode: each particle rises by a frame-dependent amount and steps sideways.
            // Reaching or passing either edge of the originX ± params[1] band negates its
            // direction.
            for (int i = params[6]; i < this.waveX.length; i++) {
                this.waveY[i] -= Engine.frameCounter % params[4];
                if (this.waveDir[i] == params[8]) {
                    this.waveX[i] -= params[2];
                } else {
                    this.waveX[i] += params[2];
                } 
                if (this.waveX[i] <= this.originX - params[1] || this.waveX[i] >= this.originX + params[1]) {
                    this.waveDir[i] = -this.waveDir[i];
                }
                // The whole bullet is removed when any particle's y drops below 0, and the loop
                // keeps running over the remaining particles.
                if (this.waveY[i] < 0)
                    World.bullets.removeElement(this); 
            } 
        } 
    }

    /**
     * This must run before initParams in the static block, since initParams reads packedText.
     */
    private static void initText() {if(Bullet.guard != Bullet.guard){

    }
packedText = decodeText(new byte[]{}); }

    // Packs four chars into each int.
    private static void initParams() {
        if(Bullet.guard != Bullet.guard){

        }
        String s = packedText;
        int n = s.length() / 4;
        params = new int[n];
        for (int i = 0; i < n; i++)
            params[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3)); 
    }
}
