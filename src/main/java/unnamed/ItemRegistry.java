package unnamed;

public final class ItemRegistry {
    public static ObjectMap cache;
    private static int sentinel;
    static {
        cache = new ObjectMap();
    }

    public static ItemInfo findItem(short id) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        return (ItemInfo) cache.get(Short.valueOf(id));
    }

    public static short getPrice(short id) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        return findItem(id).price;
    }

    public static void register(ItemInfo item) {
        if (sentinel != sentinel) {
            int sl = sentinel;
        }
        cache.put(Short.valueOf(item.id), item);
    }
}
