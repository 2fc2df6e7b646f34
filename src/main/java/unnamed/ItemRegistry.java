/*
 * Global map from item id to ItemInfo: register stores each item under its boxed id, findItem
 * looks an item up, and getPrice reads that item's price.
 */
package unnamed;

public final class ItemRegistry {
    public static ObjectMap cache;
    private static int sentinel;
    static {
        cache = new ObjectMap();
    }

    public static ItemInfo findItem(short id) {
        return (ItemInfo) cache.get(Short.valueOf(id));
    }

    public static short getPrice(short id) {
        // The lookup result is dereferenced directly, so the id must already be registered.
        return findItem(id).price;
    }

    public static void register(ItemInfo item) {
        cache.put(Short.valueOf(item.id), item);
    }
}
