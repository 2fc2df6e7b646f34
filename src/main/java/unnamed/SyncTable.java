/*
 * Hashtable subclass adding lookup and store, which take String keys and pass them to get and put.
 * It also makes clear and remove final; each of these runs under the instance lock.
 */
package unnamed;

import java.util.Hashtable;

public final class SyncTable extends Hashtable {

    private static int guardValue;

    /**
     * Returns null for an absent key, as Hashtable.get does.
     */
    public final synchronized Object lookup(String key) {
        if (guardValue != guardValue) {
            throw null;
        }
        return super.get(key);
    }

    public final synchronized Object store(String key, Object value) {
        if (guardValue != guardValue) {
            throw null;
        }
        return super.put(key, value);
    }

    @Override
    public final synchronized void clear() {
        if (guardValue != guardValue) {
            throw null;
        }
        super.clear();
    }

    @Override
    public final synchronized Object remove(Object key) {
        if (guardValue != guardValue) {
            throw null;
        }
        return super.remove(key);
    }

}
