package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

// The current map and zone, and the data of the maps.
public final class TileMap {
    public static short mapId;
    public static int zoneId;
    public static int currentMapId;
    public static int width;
    public static int height;
    public static int style;
    public static byte seed;
    public static boolean enabled;

    // the maps of each kind, by map id
    public static short[] specialMaps;
    public static short[] primaryMaps;
    public static short[] secondaryMaps;
    public static short[] zoneMaps;
    public static short[] taskGiverMaps;

    // the world-map screen
    public static Image mapImage;
    public static String[] labels;
    public static SyncVector bounds = new SyncVector();
    public static String statusLabel;
    public static Hashtable cache = new Hashtable();

    // the overlay text of the game screen
    public static int panelX;
    public static int panelY;
    public static String tipOverride;

    // Whether the map is on the world map
    public static boolean getTile(int id) {
        return labels != null && id >= 0 && id < labels.length && labels[id] != null;
    }

    public static boolean isSpecial(int id) {
        return contains(specialMaps, id);
    }

    public static boolean isValidPrimary(int id) {
        return contains(primaryMaps, id);
    }

    public static boolean isValidSecondary(int id) {
        return contains(secondaryMaps, id);
    }

    public static boolean isValidZone(int id) {
        return contains(zoneMaps, id);
    }

    public static boolean hasTaskGiver(int id) {
        return contains(taskGiverMaps, id);
    }

    private static boolean contains(short[] ids, int id) {
        if (ids == null) {
            return false;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    // The name of the current map, shown by the world-map screen
    public static void load() {
        if (labels != null) {
            statusLabel = getTile(mapId) ? labels[mapId] : "";
        }
    }

    public static void clear() {
        statusLabel = null;
    }

    public static void resetTiles() {
        mapId = 0;
        zoneId = 0;
        currentMapId = 0;
        cache.clear();
    }
}
