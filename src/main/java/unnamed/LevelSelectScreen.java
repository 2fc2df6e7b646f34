package unnamed;

/** Lists the account's slots (null = empty slot) and enters the chosen one. */
public final class LevelSelectScreen extends BaseScreen implements ItemListener {
    /**
     * Created on the first call and reused afterwards, so selection and slot names persist between
     * visits to this screen.
     */
    private static LevelSelectScreen instance;
    public boolean hasItems;
    public String[] itemNames;
    public int selectedIndex;

    public static LevelSelectScreen getInstance() {
        if (instance == null) {
            instance = new LevelSelectScreen();
        }
        return instance;
    }

    @Override
    public final void activate() {
        super.activate();
        // onAction ignores the id, so any action raised from this screen enters or creates the
        // currently selected slot.
        selectKey = new Button(StringTable.selectLabel, this, 1000, null);
    }

    // Up and down move the selection (Engine.keyDown is indexed by the keypad digit: 2 up, 8 down)
    @Override
    public final void processKeys() {
        // The index moves only while a list exists, and it wraps at both ends: up from 0 with 3
        // names gives 2, down from 2 gives 0.
        if (Engine.keyDown[2] && itemNames != null && --selectedIndex < 0) {
            selectedIndex = itemNames.length - 1;
        } else if (Engine.keyDown[8] && itemNames != null && ++selectedIndex >= itemNames.length) {
            selectedIndex = 0;
        }
        super.processKeys();
        // Cleared after the base screen has handled keys, so super.processKeys still sees this
        // frame's presses.
        Engine.clearKeyEvents();
    }

    @Override
    public final void onTick() {
        super.onTick();
        ConfigLoader.applyConfig(this);
    }

    @Override
    public final void paint(ScaledGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
        if (itemNames != null) {
            for (int i = 0; i < itemNames.length; i++) {
                // The selected row uses fontK and the rest use fontE. Row i is drawn at y = 10 + i
                // * viewSize, so with viewSize 20 row 2 sits at y 50.
                BitmapFont font = i == selectedIndex ? BitmapFont.fontK : BitmapFont.fontE;
                font.drawText(g, itemNames[i] == null ? "-" : itemNames[i], 10, 10 + i * BaseScreen.viewSize, 0);
            }
        }
        super.paint(g);
    }

    @Override
    public final void onAction(int id, Object data) {
        // An empty slot opens the creation screen, a filled one is entered.
        if (itemNames == null || itemNames[selectedIndex] == null) {
            GameScreen.getInstance().activate();
        } else {
            PacketSender.getInstance().sendUtfAh(itemNames[selectedIndex]);
        }
    }
}
