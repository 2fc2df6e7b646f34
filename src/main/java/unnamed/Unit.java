package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class Unit {

    // The current task: its step and the list of steps
    public static final class Quest {
        public int step;
        public String[] steps;
    }

    // The current action of the character
    public static final class Action {
        public int state;
        public int animIndex;
        public int frameIndex;
        public int amount;
    }

    // Part offsets per pose: frameTable[pose][part] = {slot, dx, dy}
    public static int[][][] frameTable;

    public static SpriteData2[] frameData;

    private static Unit current;

    public static Unit pendingTarget;

    // Bot options, read and written by SaveManager in this order
    public static boolean useFirstLimit;
    public static int firstLimit;
    public static boolean useSecondLimit;
    public static int secondLimit;
    public static boolean useItemTypeB;
    public static int itemTypeB;
    public static boolean firstToggle;
    public static boolean secondToggle;
    public static boolean useThirdLimit;
    public static int thirdLimit;
    public static boolean useFourthLimit;
    public static int fourthLimit;
    public static boolean useFifthLimit;
    public static int fifthLimit;
    public static boolean debugEnabled;
    public static int debugLimit;
    public static boolean fastForward;
    public static boolean autoSelect;
    public static boolean finished;
    public static boolean thirdToggle;
    public static boolean paused;
    public static boolean fourthToggle;
    public static boolean fifthToggle;
    public static boolean debugView;
    public static boolean firstModeFlag;
    public static boolean secondModeFlag;
    public static boolean thirdModeFlag;
    public static boolean sixthToggle;
    public static boolean debugOn;
    public static boolean debugFlag;
    public static boolean dirty;
    public static boolean seventhToggle;
    public static boolean paused2;
    public static boolean blockedCheck;
    public static boolean editorMode;
    public static boolean eighthToggle;

    public static boolean aggressive;
    public static int healthRestoreLimit;
    public static int manaRestoreLimit;
    public static int turnCount;
    public static boolean autoRefill;
    public static int areaX;
    public static int areaY;
    public static int areaRange = -1;

    public int posX;
    public int posY;
    public int stepCounter;
    public int frameCounter;
    public int facing;
    public int poseIndex;
    public int state;
    public int width;
    public int groundLevel;
    public int halfWidth;
    public int labelOffset;

    public int bossId;
    public String displayName;
    public int kind;
    public boolean isPlayer;
    public boolean hasSprite;

    public int health;
    public int cooldown2;
    public int goldB;
    public int flags;
    public int combatLevel;
    public long experience;
    public long experienceLoss;
    public int exp;
    public int supply;
    public int heightLevel;

    public Unit targetUnit;
    public Monster enemyTarget;
    public WorldTile effectNode;
    public Actor attackOrder;
    public Unit linkedUnit;
    public Object building;
    public SpeechBubble animator;
    public Quest animationSet;
    public Action currentAnim;
    public Action animator2;

    public InventoryItem[] slots;
    public InventoryItem[] bodies;
    public SyncVector hitBoxes = new SyncVector();
    public SyncVector events = new SyncVector();
    public SyncVector attackBoxes = new SyncVector();

    public FrameSet deathEffect;
    public int deathEffectFrame = -1;

    public static Unit getCurrent() {
        if (current == null) {
            current = new Unit();
        }
        return current;
    }

    // One entry of the local player's task list, by its id
    public static MapObjectInfo findById(int id) {
        SyncVector list = getCurrent().hitBoxes;
        for (int i = 0; i < list.size(); i++) {
            MapObjectInfo info = (MapObjectInfo) list.elementAt(i);
            if (info.category == id) {
                return info;
            }
        }
        return null;
    }

    // Walks the local player to a point
    public static void moveTo(int x, int y) {
        Unit unit = getCurrent();
        unit.posX = x;
        unit.posY = y;
        PacketSender.getInstance().sendShortPair(x, y);
    }

    // No move is sent while a trade is open
    public static boolean isBusy() {
        return World.busy;
    }

    public static void clearStatics() {
        current = null;
        pendingTarget = null;
    }

    public void releaseEffectNode() {
        effectNode = null;
    }

    public void applyDamage(int damage, int source, boolean flying, int kind) {
        health -= damage;
        if (health < 0) {
            health = 0;
        }
    }

    public void updateTargets() {
        if (enemyTarget != null && enemyTarget.health <= 0) {
            enemyTarget = null;
        }
    }

    public void checkBoxTimer() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < attackBoxes.size(); i++) {
            Widget box = (Widget) attackBoxes.elementAt(i);
            if (now - box.startTime > box.duration) {
                box.visible = true;
            }
        }
    }

    // Starts the cooldown of every skill box of this skill
    public void startCooldown(Skill skill, int visible) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < attackBoxes.size(); i++) {
            Widget box = (Widget) attackBoxes.elementAt(i);
            if (box.sprite != null && skill.def != null && box.sprite.skillId == skill.def.id) {
                box.startTime = now;
                box.visible = visible != 0;
            }
        }
    }

    public boolean isOnScreen() {
        return posX >= World.cameraX && posX <= World.cameraX + World.viewWidth
                && posY >= World.cameraY && posY <= World.cameraY + World.viewHeight + groundLevel;
    }

    // The character's three parts: indexes into World.slotGroups, drawn as WorldTile draws its type's top, left and width
    public int head;
    public int body;
    public int leg;

    // Draws each part's frame of the current pose; facing 1 as drawn, else mirrored
    public void draw(ScaledGraphics g) {
        int[] groups = {head, body, leg};
        for (int part = 0; part < groups.length; part++) {
            int[] entry = frameTable[poseIndex][part];
            FrameMeta frame = World.slotGroups[groups[part]].slots[entry[0]];
            if (facing == 1) {
                SpriteBank.drawFrame(g, frame.value, posX + entry[1] + frame.offsetX, posY - entry[2] + frame.offsetY, Sprite.TRANS_NONE, 0);
            } else {
                SpriteBank.drawFrame(g, frame.value, posX - entry[1] - frame.offsetX, posY - entry[2] + frame.offsetY, Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    // Steps to the next pose every second frame, as WorldTile steps its effect
    public void update() {
        if (Engine.frameCounter % 2 == 0 && ++poseIndex >= frameTable.length) {
            poseIndex = 0;
        }
    }
}
