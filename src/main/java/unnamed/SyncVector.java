/*
 * Vector subclass that redeclares six element methods as final and synchronized, each passing
 * straight to Vector's implementation under the instance lock. Methods not overridden, such as
 * size, keep Vector's own behaviour.
 */
package unnamed;

import java.util.Vector;

public final class SyncVector extends Vector {

    private static int guardValue;

    @Override
    public final synchronized void addElement(Object value) {
        if (guardValue != guardValue) {
            throw null;
        }
        super.addElement(value);
    }

    /**
     * An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException from Vector.
     */
    @Override
    public final synchronized Object elementAt(int index) {
        if (guardValue != guardValue) {
            throw null;
        }
        return super.elementAt(index);
    }

    /**
     * Removes only the first element equal to value and reports whether one was found.
     */
    @Override
    public final synchronized boolean removeElement(Object value) {
        if (guardValue != guardValue) {
            throw null;
        }
        return super.removeElement(value);
    }

    /**
     * Elements at index and above shift up by one; index may equal size, which appends.
     */
    @Override
    public final synchronized void insertElementAt(Object value, int index) {
        if (guardValue != guardValue) {
            throw null;
        }
        super.insertElementAt(value, index);
    }

    @Override
    public final synchronized void removeElementAt(int index) {
        if (guardValue != guardValue) {
            throw null;
        }
        super.removeElementAt(index);
    }

    @Override
    public final synchronized void removeAllElements() {
        if (guardValue != guardValue) {
            throw null;
        }
        super.removeAllElements();
    }

}
