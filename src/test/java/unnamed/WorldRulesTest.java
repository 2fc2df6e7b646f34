package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class WorldRulesTest {

    /**
     * The map lists and Unit are static, so each test must leave them empty for the next.
     */
    @After
    public void clearWorld() {
        TileMap.zoneMaps = null;
        TileMap.primaryMaps = null;
        TileMap.labels = null;
        TileMap.mapId = 0;
        TileMap.statusLabel = null;
        Unit.clearStatics();
    }

    // Projectile and Creep head for a target with atan2(dx, dy), then scaledSin/cosScaled give the
    // x and y speed: each speed must take the sign of the gap it closes.
    @Test
    public void headingPointsAtTheTarget() {
        // The tables must be filled before atan2 or the scaled sine and cosine are used.
        MathUtil.initTables();
        // All eight directions plus a steep gap close to the y axis.
        int[][] gaps = {{5, 0}, {5, 5}, {0, 5}, {-5, 5}, {-5, 0}, {-5, -5}, {0, -5}, {5, -5}, {3, -40}};
        for (int i = 0; i < gaps.length; i++) {
            // The x gap comes first, and the sine gives the x speed.
            int angle = MathUtil.atan2(gaps[i][0], gaps[i][1]);
            assertEquals("x " + i, Integer.signum(gaps[i][0]), Integer.signum(MathUtil.scaledSin(angle, 100)));
            assertEquals("y " + i, Integer.signum(gaps[i][1]), Integer.signum(MathUtil.cosScaled(angle, 100)));
        }
        // A gap along x alone gives the full speed of 100 on x.
        assertEquals(100, MathUtil.scaledSin(MathUtil.atan2(5, 0), 100));
        // Angles wrap into one turn: -30 becomes 330 and 360 becomes 0.
        assertEquals(330, MathUtil.normalizeAngle(-30));
        assertEquals(0, MathUtil.normalizeAngle(360));
    }

    // TargetSelector and GameBot compare MathUtil.distance with a range.
    @Test
    public void distanceIsTheLengthOfTheGap() {
        assertEquals(5, MathUtil.distance(0, 0, 3, 4));
        assertEquals(5, MathUtil.distance(3, 4, 0, 0));
        // A 300 by 400 gap gives 500.
        assertEquals(500, MathUtil.distance(-100, 50, 200, 450));
        assertEquals(0, MathUtil.distance(7, 7, 7, 7));
    }

    // The bot works only on the listed maps and zones; the world map shows only labelled maps.
    @Test
    public void mapListsDecideWhereTheBotWorks() {
        // With no zone list, no zone is valid.
        assertFalse(TileMap.isValidZone(3));
        TileMap.zoneMaps = new short[] {3, 9};
        TileMap.primaryMaps = new short[] {4};
        assertTrue(TileMap.isValidZone(9));
        // The zone and primary lists are kept apart: 4 is only primary.
        assertFalse(TileMap.isValidZone(4));
        assertTrue(TileMap.isValidPrimary(4));
        TileMap.labels = new String[] {"a", null, "c"};
        // The argument is an index into labels; a null label or an index past the end gives false.
        assertTrue(TileMap.getTile(2));
        assertFalse(TileMap.getTile(1));
        assertFalse(TileMap.getTile(3));
        TileMap.mapId = 2;
        TileMap.load();
        assertEquals("c", TileMap.statusLabel);
        TileMap.mapId = 3;
        TileMap.load();
        // A map id past the labels gives an empty status label, not null.
        assertEquals("", TileMap.statusLabel);
    }

    // Damage lowers health but never below zero; GatherTask finds its task entry by category.
    @Test
    public void unitTakesDamageAndFindsItsTask() {
        Unit unit = new Unit();
        unit.health = 50;
        unit.applyDamage(20, 0, false, 0);
        assertEquals(30, unit.health);
        // 80 damage on 30 health stops at 0 instead of -50.
        unit.applyDamage(80, 0, false, 0);
        assertEquals(0, unit.health);

        // The first value is the category findById looks up; category 2 is skipped and an
        // unmatched one gives null.
        MapObjectInfo task = new MapObjectInfo((byte) 6, 0, 0, "t", "", 1, 1);
        Unit.getCurrent().hitBoxes.addElement(new MapObjectInfo((byte) 2, 0, 0, "o", "", 1, 1));
        Unit.getCurrent().hitBoxes.addElement(task);
        assertSame(task, Unit.findById(6));
        assertNull(Unit.findById(7));
    }
}
