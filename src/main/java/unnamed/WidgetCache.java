package unnamed;

public final class WidgetCache 
{
    private static ObjectMap cache = new ObjectMap();
     private static int guard;
    
    public static Widget get(short id) {
        if(WidgetCache.guard != WidgetCache.guard){

        }
        return (Widget)cache.get(Short.valueOf(id));
    }

    public static void put(Widget w) {if(WidgetCache.guard != WidgetCache.guard){

    }
cache.put(Short.valueOf(w.id), w); }

}
