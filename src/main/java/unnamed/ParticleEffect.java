/*
 * Animates a field of particles around the camera in one of two modes, each drawn from its own
 * image strip; the images behind the strips are loaded once when the class loads. The constructor
 * scatters particles on a grid near the camera. update moves every particle each tick and respawns
 * or wraps any that leave the view, and draw turns the stored positions back into screen
 * coordinates. Positions are kept multiplied by constants[1] and are divided back before they are
 * compared or drawn. Box's id field holds the horizontal position and x holds the vertical one.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ParticleEffect extends Screen {

    private byte mode = (byte) constants[0];
    private int count = constants[0];
    private SyncVector particles = new SyncVector();
    private static ImageStrip smallSheet;
    private static ImageStrip bigSheet;

    private static String bigImagePath;
    private static String smallImagePath;
    private static String constantsText;
    static {
        // The order matters: the strings must be decoded before the constants are packed and
        // before the two image paths are loaded.
        initStrings();
        decodeConstants();
        new ScrollController();
        bigImage = Engine.loadImage(bigImagePath);
        smallImage = Engine.loadImage(smallImagePath);
    }
    /**
     * Like the two image fields below, this has no initializer, so the values the static block
     * assigns are kept.
     */
    private static int[] constants;
    private static Image bigImage;
    private static Image smallImage;
    public ParticleEffect(byte mode, boolean fog, int count) {
        this.mode = mode;
        this.count = count;
        switch (mode) {

            case 1:
                // mode 1 always has its fixed number of particles
                this.count = count = constants[1];
                if (smallSheet == null)
                    smallSheet = new ImageStrip(smallImage, constants[2], constants[1]);

                break;

            case 3:
                if (bigSheet == null)
                    bigSheet = new ImageStrip(bigImage, constants[3], constants[3]);

                break;

            default:
                break;
        }
        // Each start position is a random grid index times the step constants[3], offset by
        // constants[4] left of and above the camera, then scaled by constants[1]. For example,
        // index r gives r*constants[3] pixels past that offset.
        for (int i = constants[0]; i < count; i++) {
            Box particle = new Box(
                (World.cameraX - constants[4] + MathUtil.randomInt ((Engine.screenWidth + constants[5]) / constants[3]) * constants[3]) * constants[1],
               (World.cameraY - constants[4] + MathUtil.randomInt (Engine.screenHeight / constants[3]) * constants[3]) * constants[1]  );

            if (mode == constants[6])
                particle.y = MathUtil.randomInt(constants[6]);
            else
                particle.y = MathUtil.randomInt(constants[7]);

            // height is the length of the animation cycle. width starts at a random value below
            // it, so particles begin out of phase.
            particle.height = constants[2] + (MathUtil.randomInt(constants[6]) << constants[8]);
            // index is the horizontal drift that update adds to the position each tick.
            particle.index = MathUtil.randomRange(constants[9], constants[10]);
            particle.width = MathUtil.randomInt (particle.height);
            particles.addElement(particle);
        }
    }
    // Packs every four characters of the decoded text into one int.
    private static void decodeConstants() {
        String encoded = constantsText;
        int count = encoded.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            // Characters are packed high first; for example, character codes 0, 0, 1, 2 give 256 +
            // 2 = 258.
            constants[i] =
                (encoded.charAt(i * 4) << 24) |
                (encoded.charAt(i * 4 + 1) << 16) |
                (encoded.charAt(i * 4 + 2) << 8) |
                encoded.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void draw (ScaledGraphics graphics) {
        // Undoing the current offset makes every draw below use absolute screen coordinates.
        graphics.translate (-graphics.getOffsetX(), -graphics.getOffsetY());
        graphics.setClip (constants[0], constants[11], Engine.screenWidth, constants[12] + Engine.screenHeight);
        switch (mode) {

            case 1:
                for (int i = constants[0]; i < count; i++) {
                    Box particle = (Box)particles.elementAt(i);
                    // width runs from zero up to height, so this steps through constants[7] equal
                    // slices; for example, a slice of 10 and a width of 25 give frame 2.
                    int frame = particle.width / (particle.height / constants[7]);
                    // Divide by constants[1] to undo the scaling, then subtract the camera to get
                    // a screen position.
                    int drawX = particle.id / constants[1] - World.cameraX;
                    int drawY = particle.x / constants[1] - World.cameraY;
                    smallSheet.drawRow (frame, drawX, drawY, constants[0], constants[6], graphics);
                }
                break;

            case 3:
                for (int i = constants[0]; i < count; i++) {
                    Box particle = (Box) particles.elementAt(i);
                    if (particle.y > 0) {
                        // The world is refreshed and ScrollController.current is created on
                        // demand, so the scroll value read next is never taken from a null
                        // controller.
                        World.refresh();
                        if (ScrollController.current == null) {
                            ScrollController.current = new ScrollController();
                        }
                        int scrollX = ScrollController.current.scrollX;
                        // The weight (constants[8] - y) makes particles with different y values
                        // shift by different amounts as the view scrolls.
                        int value = (constants[8] - particle.y) * constants[4] * scrollX / constants[13] - World.cameraX;
                        int drawY = particle.x / constants[1] - World.cameraY;
                        int drawX = particle.id / constants[1] + value;
                        // In this mode particle.y selects the row of the big strip as well as the
                        // depth weight.
                        bigSheet.drawRow (particle.y, drawX, drawY, constants[8], constants[0], graphics);
                    }
                }
                break;

            default:
                break;
        }
    }
    private static void initStrings() {
        bigImagePath = decodeString(new byte[] {
        });
        smallImagePath = decodeString(new byte[] {
        });
        constantsText = decodeString(new byte[] {
        });
    }
    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] encoded) {
        int len = encoded.length - 2;
        byte[] b = new byte[len];
        byte[] k = new byte[] {};
        for (int i = 0; i < len; i++) {
            b[i] = (byte) ((encoded[i] & 0xff) ^ 
                            ((i * 15) & 0xff) ^ 
                            ((k[(i * 7 + 2) & 0xf]) & 0xff) &
                            0xff);
            b[i] = (byte) (b[i] - (k[(i + 0) & 0xf] & 0xff) & 0xff);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = (31 * hash + (b[i] & 0xff)) & 0xffff;
        }
        int stored = ((encoded[len] & 0xff) << 8) | (encoded[len + 1] & 0xff);
        if (hash != stored) {
            return "";
        } else {
            try {
                return new String(b, 0, len, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    public final void update() {
        switch (mode) {

            case 1:
                for(int i = constants[0]; i < count; i++)
                {
                    Box p = (Box)particles.elementAt(i);

                    // Each tick moves the particle down one scaled pixel and sideways by its own
                    // drift.
                    p.x += constants[1];
                    p.id +=  p.index * constants[1];
                    p.width +=  constants[10];

                    // The frame counter wraps back to constants[0] once it reaches height, which
                    // restarts the cycle that draw slices.
                    if (p.width >= p.height)
                        p.width = constants[0];

                    // A particle respawns once it falls past a bottom cutoff, which rises as
                    // (constants[6] - y) grows, or drifts more than half a screen beyond either
                    // side of the view.
                    if(
                        (p.x / constants[1]) > (World.cameraY + Engine.screenHeight - ((constants[6] - p.y) * constants[5])) ||
                        (p.id / constants[1]) < World.cameraX - Engine.halfWidth ||
                        (p.id / constants[1]) > World.cameraX + Engine.screenWidth + Engine.halfWidth)
                    {
                        if((p.x / constants[1]) > constants[14])
                        {
                            MathUtil.randomInt(constants[7]);
                        }
                        resetParticle(p);
                    }
                }
                break;

            case 3:
                for (int i = constants[0]; i < count; i++) {
                    Box p = (Box) particles.elementAt(i);

                    // Fall speed grows with p.y, so higher values move faster both down and
                    // sideways.
                    p.x += (p.y + constants[10]) * constants[3];
                    p.id += (p.y + constants[10]) << constants[10];

                    if ((p.x / constants[1]) > World.cameraY + Engine.screenHeight - ((constants[6] - p.y) * constants[15]))
                        resetParticle(p);

                    // This uses the same depth-weighted shift as draw, so the wrap tests compare
                    // the position the particle is actually drawn at.
                    int scrollX  = (World.cameraX * (constants[8] - p.y) * constants[4]) / constants[13];

                    // wrap particles that left the screen horizontally
                    if ((p.id / constants[1] + scrollX) < World.cameraX - constants[1])
                        p.id += (Engine.screenWidth + constants[4]) * constants[1];

                    if ((p.id / constants[1] + scrollX) > World.cameraX + Engine.screenWidth + constants[1])
                        p.id -=  (Engine.screenWidth + constants[4]) * constants[1];
                }
                break;

            default:
                break;
        }
    }

    private void resetParticle(Box particle) {
        // This repositions like the constructor, but vertically it is offset by half the screen
        // height. It keeps the particle's height, width and index.
        particle.id = (World.cameraX - constants[4] + MathUtil.randomInt((Engine.screenWidth + constants[5]) / constants[3]) * constants[3]) * constants[1];
        particle.x  = (World.cameraY - Engine.halfHeight + MathUtil.randomInt(Engine.screenHeight / constants[3]) * constants[3]) * constants[1];
        if (mode == constants[6]) {
            particle.y = MathUtil.randomInt (constants[6]);
        } else {
            particle.y = MathUtil.randomInt (constants[7]);
        }
    }

}
