package unnamed;

import java.util.Calendar;
import java.util.Vector;

// The auto-play controller: the current task and its thread, the task list,
// messages and status, the item queries of the tasks and the scheduled triggers.
public final class Ui implements Runnable {

    // The running task; a task ends itself by clearing this slot.
    public static AutomationTask currentTask;
    // The task PathFollower switches to at the rest times.
    public static Navigator restTask;
    // The task started when a scheduled trigger fires.
    public static AutomationTask target;
    public static Vector tasks = new Vector();
    public static int taskIndex;
    public static boolean paused;
    public static String status = "";
    private static Thread taskThread;

    public static short[] slotIds = new short[0];
    public static short[] slotCodes = new short[0];
    public static Vector requiredNames = new Vector();

    public static boolean menuOpen;
    public static boolean autoTarget;
    public static boolean firstOption;
    public static boolean hosting;
    public static int role;
    public static long sendTime;
    public static long sendCount;
    public static long connectStart;
    public static int rangeLimit = -1;
    public static int rangeCenterX;
    public static int rangeCenterY;
    public static int currentLevel;
    public static long delayMs = 1000L;
    public static int maxIterations;

    public static int screenMode;
    public static boolean compactLayout;
    public static long frameDelayMs = 50L;
    public static boolean useAltWidth;
    public static boolean useAltHeight;
    public static int altWidth;
    public static int altHeight;

    public static boolean modeActive;
    public static boolean refreshFlag;
    public static boolean dirtyFlag;

    public static boolean timersEnabled;
    public static boolean timerFired;
    public static boolean repeatable;
    // Trigger times in minutes of the day, and the day each one last fired.
    public static int[] triggerTimes = new int[0];
    public static int[] lastValues = new int[0];

    // Loads the saved settings and starts the thread that ticks the current task.
    public static void start() {
        SaveManager.loadSave();
        ProfileSettings.load();
        AlertSettingsForm.loadSettings();
        SettingsForm5.loadSettings();
        SpotSettingsForm.loadSettings();
        Settings.load();
        if (taskThread == null) {
            restTask = new Navigator();
            taskThread = new Thread(new Ui());
            taskThread.start();
        }
    }

    public void run() {
        while (true) {
            AutomationTask task = currentTask;
            if (!paused && task != null) {
                try {
                    task.update();
                } catch (Exception e) {
                }
            }
            SaveManager.sleep(frameDelayMs);
        }
    }

    public static void setTask(AutomationTask task) {
        currentTask = task;
        if (task != null) {
            task.onStart();
        }
    }

    // Hands over to the next task of the list; the list ends with no task.
    public static void nextTask() {
        taskIndex++;
        if (taskIndex >= 0 && taskIndex < tasks.size()) {
            setTask((AutomationTask) tasks.elementAt(taskIndex));
        } else {
            currentTask = null;
        }
    }

    // Waits at the spot the task keeps.
    public static void standBy() {
        SaveManager.sleep(1000L);
    }

    public static void showMessage(String text) {
        SuggestionPanel.queueSuggestion(text);
    }

    public static void setStatus(String text) {
        status = text;
    }

    public static void refresh() {
        if (currentTask != null) {
            status = currentTask.toString();
        }
    }

    public static void flushQueue() {
        PacketSender.getInstance().flushCommands();
    }

    public static void resetInput() {
        sendTime = 0L;
        sendCount = 0L;
    }

    public static void onPacketReceived(byte opcode, byte[] data) {
    }

    // SpotSettingsForm's second and third mode: the task that stays at the saved spot,
    // and the task that walks to the saved spot.
    public static void selectSecondMode() {
        modeActive = true;
        SessionTask task = new SessionTask();
        task.init();
        setTask(task);
    }

    public static void selectThirdMode() {
        modeActive = true;
        ClickWalkTask task = new ClickWalkTask();
        task.captureClick();
        setTask(task);
    }

    public static void clearMode() {
        currentTask = null;
    }

    public static void commit() {
        SaveManager.saveGame();
    }

    public static int[] initLastValues(int[] times) {
        int[] values = new int[times.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = -1;
        }
        return values;
    }

    // A repeatable trigger is not fired again while its task still runs.
    public static boolean isDue(AutomationTask task, int time) {
        return task != null && task == target;
    }

    // The next trigger time of the day as hh:mm.
    public static String getTimeText() {
        if (triggerTimes.length == 0) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        int next = triggerTimes[0];
        for (int i = 0; i < triggerTimes.length; i++) {
            if (triggerTimes[i] >= now && (next < now || triggerTimes[i] < next)) {
                next = triggerTimes[i];
            }
        }
        int minutes = next % 60;
        return (next / 60) + (minutes < 10 ? ":0" : ":") + minutes;
    }

    // Item queries on the player's bag.
    public static int findSlotIndex(int id) {
        InventoryItem[] slots = Unit.getCurrent().slots;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].template != null && slots[i].template.id == id) {
                return i;
            }
        }
        return -1;
    }

    public static InventoryItem findItem(int id) {
        int index = findSlotIndex(id);
        return index < 0 ? null : Unit.getCurrent().slots[index];
    }

    public static boolean hasItem(int id) {
        return findSlotIndex(id) >= 0;
    }

    // The amount of an item held in the bag.
    public static int getLimit(int id) {
        InventoryItem[] slots = Unit.getCurrent().slots;
        int total = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].template != null && slots[i].template.id == id) {
                total += slots[i].count;
            }
        }
        return total;
    }

    public static int slotCount(int typeId) {
        InventoryItem[] slots = Unit.getCurrent().slots;
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].template != null && slots[i].template.id == typeId && !slots[i].copied) {
                count++;
            }
        }
        return count;
    }

    public static int itemCount() {
        return countFilled(Unit.getCurrent().slots);
    }

    // The free slots of the bag.
    public static int pendingCount() {
        return Unit.getCurrent().slots.length - itemCount();
    }

    public static int countPending() {
        return countFilled(Unit.getCurrent().bodies);
    }

    private static int countFilled(InventoryItem[] items) {
        int count = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null) {
                count++;
            }
        }
        return count;
    }

    public static boolean canRefill() {
        return itemCount() > 0;
    }

    public static boolean hasActiveCode(int code) {
        for (int i = 0; i < slotIds.length; i++) {
            if (slotIds[i] > 0 && slotIds[i] == code) {
                return true;
            }
        }
        return false;
    }
}
