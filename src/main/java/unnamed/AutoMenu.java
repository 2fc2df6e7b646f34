package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import nso.GameMidlet;

// The auto-play menu that the game screen's left key opens: an entry starts a task (queued in
// Ui.tasks), opens a settings form or an item list, or starts the reconnect worker.
// An entry that works on an item first lists the bag.
public final class AutoMenu extends List implements CommandListener {
    private static final String[] entries = {"Hunt", "Summon and hunt", "Use kind", "Use worn", "Give to target",
        "Repeat use", "Timed use", "Gather", "Map walk", "Map idle", "Follow party", "Hunt here", "Pursuit",
        "Stay here", "Quest", "Restart hunt", "Secondary run", "Options", "Connection", "Profile", "Times",
        "Game", "Mode", "Alerts", "Host", "List 1", "List 2", "List 3", "List 4", "Reconnect", "Repeat talk"};
    private final int entry;
    private final InventoryItem[] picks;
    private final Command backCommand = new Command(StringTable.labelBack, Command.BACK, 1);

    private AutoMenu(String[] names, int entry, InventoryItem[] picks) {
        super(StringTable.optionLabel, List.IMPLICIT, names, null);
        this.entry = entry;
        this.picks = picks;
        addCommand(backCommand);
        setCommandListener(this);
    }

    public static void show() {
        Display.getDisplay(GameMidlet.instance).setCurrent(new AutoMenu(entries, -1, null));
    }

    // Lists the items of the bag (or of the body) for the entry
    private static void pick(int entry, InventoryItem[] items) {
        int count = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].template != null) {
                count++;
            }
        }
        InventoryItem[] picks = new InventoryItem[count];
        String[] names = new String[count];
        count = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].template != null) {
                picks[count] = items[i];
                names[count++] = items[i].template.displayName;
            }
        }
        Display.getDisplay(GameMidlet.instance).setCurrent(new AutoMenu(names, entry, picks));
    }

    // Queues the task; it starts at once when none runs
    private static void start(AutomationTask task) {
        Ui.tasks.addElement(task);
        if (Ui.currentTask == null) {
            Ui.taskIndex = Ui.tasks.size() - 1;
            Ui.setTask(task);
        }
    }

    // The type of the monster the player aims at, -1 for any
    private static int targetType() {
        Monster target = Unit.getCurrent().enemyTarget;
        return target == null ? -1 : target.typeId;
    }

    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(GameMidlet.instance).setCurrent(GameCanvas.instance);
        if (command == backCommand) {
            return;
        }
        int index = getSelectedIndex();
        if (entry >= 0) {
            InventoryItem item = picks[index];
            switch (entry) {
                case 1: {
                    AutoPlay task = new AutoPlay();
                    AutoPlay.targetType = targetType();
                    task.start(item.template.id, 0);
                    start(task);
                    return;
                }
                case 2:
                    start(new AttackTask(item.template.category));
                    return;
                case 3:
                    start(new SlotLabel(item.template.id));
                    return;
                case 4: {
                    Unit target = Unit.getCurrent().targetUnit;
                    start(new NamedSlot(target == null ? "" : target.displayName, item.template.id));
                    return;
                }
                case 5:
                    new Thread(new Ticker(item)).start();
                    return;
                case 30:
                    Ui.maxIterations = item.count;
                    new Thread(new SettingsWorker(item.count)).start();
                    return;
                default:
                    new Thread(new KeepAliveTask(item)).start();
                    return;
            }
        }
        switch (index) {
            case 0: {
                PathFollower task = new PathFollower();
                task.start(targetType(), TileMap.mapId, TileMap.zoneId);
                start(task);
                return;
            }
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 30:
                pick(index, Unit.getCurrent().slots);
                return;
            case 3:
                pick(index, Unit.getCurrent().bodies);
                return;
            case 7: {
                GatherTask task = new GatherTask();
                task.refreshTarget();
                start(task);
                return;
            }
            case 8: {
                MapWalker task = new MapWalker();
                task.run();
                start(task);
                return;
            }
            case 9: {
                MapIdler task = new MapIdler();
                task.run();
                start(task);
                return;
            }
            case 10: {
                PartyFollowTask task = new PartyFollowTask();
                task.start(TileMap.mapId, TileMap.zoneId, true, true);
                start(task);
                return;
            }
            case 11: {
                MoveTask task = new MoveTask();
                task.configure(0);
                start(task);
                return;
            }
            case 12: {
                PursuitTask task = new PursuitTask();
                task.loadSettings();
                start(task);
                return;
            }
            case 13: {
                LabeledValue task = new LabeledValue();
                task.saveState();
                start(task);
                return;
            }
            case 14:
                start(new ActionDispatcher());
                return;
            case 15:
                GameBot.restart();
                return;
            case 16:
                TaskRunner.startSecondary(Ui.currentTask, System.currentTimeMillis());
                return;
            case 17:
                OptionsForm.show();
                return;
            case 18:
                ConnectionForm.show();
                return;
            case 19:
                ProfileSettingsForm.show();
                return;
            case 20:
                new ScheduleForm().show();
                return;
            case 21:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SettingsForm5());
                return;
            case 22:
                Display.getDisplay(GameMidlet.instance).setCurrent(new SpotSettingsForm());
                return;
            case 23:
                Display.getDisplay(GameMidlet.instance).setCurrent(new AlertSettingsForm());
                return;
            case 24:
                Display.getDisplay(GameMidlet.instance).setCurrent(new GameStartForm());
                return;
            case 25:
                ItemListScreen.getInstance().showList();
                return;
            case 26:
                ItemListView.getInstance().showList();
                return;
            case 27:
                ItemManager.getInstance().showItems();
                return;
            case 28:
                RecordListMenu.getInstance().showList();
                return;
            default:
                Engine.getInstance().onAction(8899, null);
                return;
        }
    }
}
