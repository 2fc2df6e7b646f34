/*
 * Checks ObjectMap equality: a map equals itself and a separately built map holding the same pair.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// The map the image caches keep their entries in.
public class ObjectMapTest {

    @Test
    public void mapsWithTheSameEntriesAreEqual() {
        ObjectMap first = new ObjectMap();
        first.put("7", "page");
        ObjectMap second = new ObjectMap();
        second.put("7", "page");
        assertEquals(first, first);
        assertEquals(first, second);
        // Adding a key only to the second map must break equality, even though the shared pair is
        // unchanged.
        second.put("8", "other");
        assertFalse(first.equals(second));
    }
}
