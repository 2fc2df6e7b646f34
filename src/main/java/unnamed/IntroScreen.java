package unnamed;

/** The first screen the MIDlet shows; it hands over to the start screens on its first frame. */
public final class IntroScreen extends BaseScreen {
    public static int lastResult;

    @Override
    public final void onTick() {
        super.onTick();
        // lastResult is static, so the hand-over fires once per run, not once per screen instance.
        if (lastResult == 0) {
            lastResult = 1;
            Engine.instance.onAction(2042002, null);
        }
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
    }
}
