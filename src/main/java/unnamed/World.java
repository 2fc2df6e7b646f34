package unnamed;

import javax.microedition.lcdui.Image;

// The in-game screen: the lists of what stands on the current map, the camera and the world tables.
public class World extends BaseScreen implements ItemListener {
    public static World gameState;

    // what stands on the current map
    public static SyncVector units = new SyncVector();
    public static SyncVector sprites = new SyncVector();
    public static SyncVector tiles = new SyncVector();
    public static SyncVector actors = new SyncVector();
    public static SyncVector markers = new SyncVector();
    public static SyncVector bullets = new SyncVector();
    public static SyncVector projectiles = new SyncVector();

    public static SyncVector pendingA = new SyncVector();
    public static SyncVector pendingB = new SyncVector();
    public static SyncVector pendingC = new SyncVector();
    public static SyncVector pendingD = new SyncVector();
    public static SyncVector pending = new SyncVector();
    public static SyncVector queuedPackets = new SyncVector();
    public static SyncVector overlay;

    // world tables
    public static SlotGroup[] slotGroups;
    public static TileGroup[] animations;
    public static FrameSet[] tileEffects;
    public static Skill[] skills;
    public static long[] amounts;
    public static byte[] taskMaps;
    public static byte[] taskNpcs;

    // NPC shop and box contents, and the trade offer
    public static InventoryItem[] items;
    public static InventoryItem[] slotsA;
    public static InventoryItem[] slotsB;
    public static InventoryItem[] slotsC;
    public static InventoryItem[] selection;

    // camera and view
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;

    // the character-creation panel
    public static int originX;
    public static int originY;
    public static int width;
    public static int height;

    public static Image buttonNormal;
    public static Image buttonHighlight;
    public static Image sideIconLeft;
    public static Image sideIconRight;
    public static Image buttonSheet;
    public static Image idleImage;
    public static Image kindZeroFrames;
    public static Image kindOneFrames;
    public static Image kindTwoFrames;
    public static Image kindThreeFrames;
    public static Image kindFourFrames;
    public static Image kindFiveFrames;

    public static boolean locked;
    public static boolean busy;
    public static boolean running;
    public static boolean alertActive;
    public static boolean tipsHidden;
    public static int chatSelectedIndex;
    public static int selectedIndex;
    public static byte selectedSlot;
    public static int turnIndex;

    public int pendingCount;
    public int mode;

    // The left key opens the auto-play menu, the right key the map
    {
        leftKey = new Button(StringTable.optionLabel, this, 8898, null);
        rightKey = new Button(StringTable.rightLabel, this, 8897, null);
    }

    public static World getInstance() {
        if (gameState == null) {
            gameState = new World();
        }
        return gameState;
    }

    // The pick-up list is made when the game screen opens; the menus drop it when they show
    public void activate() {
        super.activate();
        overlay = new SyncVector();
    }

    public static void configure(int w, int h) {
        width = w;
        height = h;
    }

    // A character on the map by its id, else an NPC by its template id
    public static Unit findUnit(int id) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.bossId == id) {
                return unit;
            }
        }
        for (int i = 0; i < tiles.size(); i++) {
            WorldTile tile = (WorldTile) tiles.elementAt(i);
            if (tile.tileType != null && tile.tileType.height == id) {
                return tile;
            }
        }
        return null;
    }

    // Opens an NPC's menu at the given row and option
    public static void setCell(int npcId, int menuIndex, int option) {
        PacketSender.getInstance().sendThreeBytes(npcId, menuIndex, option);
    }

    // The map and the NPC of the local player's current task
    public static byte currentKey() {
        return taskMaps[Unit.getCurrent().kind];
    }

    public static byte nextKey() {
        return taskNpcs[Unit.getCurrent().kind];
    }

    // Closes the open dialogs before an NPC's rows are chosen
    public static void clearColumn(byte npcId) {
        Engine.clearScreens();
    }

    public static void clearEntities() {
        units.removeAllElements();
        sprites.removeAllElements();
        tiles.removeAllElements();
        actors.removeAllElements();
        markers.removeAllElements();
        bullets.removeAllElements();
        projectiles.removeAllElements();
    }

    public static void clearPending() {
        pending.removeAllElements();
        queuedPackets.removeAllElements();
        overlay = null;
    }

    public static void setRunning(boolean value) {
        running = value;
    }

    // Orders the characters and the NPCs by their foot line, back to front
    public static void sortEntities() {
        sortByY(units);
        sortByY(tiles);
    }

    private static void sortByY(SyncVector list) {
        for (int i = 1; i < list.size(); i++) {
            Unit unit = (Unit) list.elementAt(i);
            int j = i - 1;
            while (j >= 0 && ((Unit) list.elementAt(j)).posY > unit.posY) {
                list.setElementAt(list.elementAt(j), j + 1);
                j--;
            }
            list.setElementAt(unit, j + 1);
        }
    }

    public static boolean isAtStart() {
        return !(Engine.currentScreen instanceof World) || locked;
    }

    public static void drawWorld(ScaledGraphics g) {
        if (Engine.currentScreen instanceof World) {
            StatsPainter.paintStats(g, TileMap.panelX, TileMap.panelY);
        }
    }

    public static void refresh() {
        GameCanvas.instance.repaint();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void clearSelection() {
        selection = null;
    }

    public void sendMessage(String text, String prefix) {
        PacketSender.getInstance().sendUtfMessage(text);
    }

    public void onClosed() {
        refresh();
    }

    public void onAction(int actionCode, Object param) {
        if (actionCode == 8897) {
            GameMapScreen.getInstance().activate();
            return;
        }
        Engine.getInstance().onAction(actionCode, param);
    }

    // A typed key goes to the chat box, which opens once it holds text
    public void update(int keyCode) {
        ChatInput.getInstance().activate(keyCode, this, "");
    }

    // Held keys walk the player (Engine.keyHeld is indexed by the keypad digit: 2 up, 4 left, 6 right, 8 down);
    // a tap on the map marks the step and walks there
    public void processKeys() {
        super.processKeys();
        Unit player = Unit.getCurrent();
        int dx = Engine.keyHeld[4] ? -1 : Engine.keyHeld[6] ? 1 : 0;
        int dy = Engine.keyHeld[2] ? -1 : Engine.keyHeld[8] ? 1 : 0;
        if (dx != 0 || dy != 0) {
            if (dx != 0) {
                player.facing = dx;
            }
            Unit.moveTo(player.posX + dx * 4, player.posY + dy * 4);
            Engine.instance.startAnimation(player.facing, player.posX, player.posY);
        }
        if (Engine.pointerReleased && Engine.pointerTap && Engine.pointerY2 < Engine.screenHeight - BaseScreen.softKeyBarHeight) {
            Engine.startStep(Engine.pointerX2 + cameraX, Engine.pointerY2 + cameraY);
            Unit.moveTo(Engine.pointerX2 + cameraX, Engine.pointerY2 + cameraY);
        }
        Engine.clearKeyEvents();
    }

    public void onTick() {
        Engine.instance.advanceTiles();
        Engine.tickShake();
        Unit player = Unit.getCurrent();
        cameraX = player.posX - viewWidth / 2;
        cameraY = player.posY - viewHeight / 2;
        for (int i = units.size() - 1; i >= 0; i--) {
            ((Unit) units.elementAt(i)).update();
        }
        for (int i = tiles.size() - 1; i >= 0; i--) {
            ((Unit) tiles.elementAt(i)).update();
        }
        for (int i = bullets.size() - 1; i >= 0; i--) {
            ((Bullet) bullets.elementAt(i)).update();
        }
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            ((Projectile) projectiles.elementAt(i)).update();
        }
        for (int i = Screen.primaryQueue.size() - 1; i >= 0; i--) {
            ((Screen) Screen.primaryQueue.elementAt(i)).update();
        }
    }

    public void paint(ScaledGraphics g) {
        g.translate(-cameraX, -cameraY);
        for (int i = 0; i < tiles.size(); i++) {
            ((Unit) tiles.elementAt(i)).draw(g);
        }
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).draw(g);
        }
        for (int i = 0; i < bullets.size(); i++) {
            ((Bullet) bullets.elementAt(i)).draw(g);
        }
        for (int i = 0; i < Screen.primaryQueue.size(); i++) {
            ((Screen) Screen.primaryQueue.elementAt(i)).draw(g);
        }
        Engine.instance.drawTiles(g);
        g.translate(cameraX, cameraY);
        super.paint(g);
        ChatInput.getInstance().draw(g);
    }
}
