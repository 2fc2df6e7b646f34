/*
 * Process-wide static map from a Widget's short id to the Widget, filled by put and read by get.
 */
package unnamed;

public final class WidgetCache 
{
    private static ObjectMap cache = new ObjectMap();
     private static int guard;
    
    public static Widget get(short id) {
        // Both methods box the id with Short.valueOf, so lookups use the same key type as stored
        // entries.
        return (Widget)cache.get(Short.valueOf(id));
    }

    public static void put(Widget w) {
        cache.put(Short.valueOf(w.id), w);
    }

}
