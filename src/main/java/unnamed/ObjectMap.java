/*
 * Wraps one Hashtable and forwards get and put to it. Two instances are equal when their tables
 * hold equal mappings.
 */
package unnamed;

import java.util.Hashtable;

public final class ObjectMap
{
    // Compared with itself; the guarded blocks never run.
    private static int guard;
    public Hashtable table;
    
    public ObjectMap() {
        this.table = new Hashtable();
    }
    
    public final Object get(final Object o) {
        return this.table.get(o);
    }
    
    public final void put(final Object o, final Object value) {
        // Hashtable throws NullPointerException for a null key or value, and this passes it on.
        this.table.put(o, value);
    }
    
    @Override
    public final boolean equals(final Object o) {
        return o instanceof ObjectMap && this.table.equals(((ObjectMap) o).table);
    }
}
