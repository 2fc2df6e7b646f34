package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The hunt area: PathFollower hands the player's area (Unit.areaX/areaY/areaRange) to computeCell,
// which sets the area TargetSelector.isWithinRange checks (Ui.rangeCenterX/rangeCenterY/rangeLimit).
// The pick-up list (World) and the attack request (PacketSender, TargetSelector) stop at their absent
// hidden data here, so items 1 and 2 have no test.
public class AutoPlayAttackTest {

    @Test
    public void huntAreaIsTheOneTheTargetCheckReads() {
        // An empty update is enough here, since only computeCell is exercised.
        AutomationTask task = new AutomationTask() {
            protected void update() {
            }
        };
        // no area set: any place
        task.computeCell(Unit.areaX, Unit.areaY, Unit.areaRange);
        // With Unit's starting area the limit reads -1, the no-area value; the call's return is
        // not checked.
        assertEquals(-1, Ui.rangeLimit);
        Unit.areaX = 120;
        Unit.areaY = 48;
        Unit.areaRange = 100;
        // The expected return of 2 is only checked with secondModeFlag set.
        Unit.secondModeFlag = true;
        assertEquals(2, task.computeCell(Unit.areaX, Unit.areaY, Unit.areaRange));
        assertEquals(120, Ui.rangeCenterX);
        assertEquals(48, Ui.rangeCenterY);
        assertEquals(100, Ui.rangeLimit);
    }
}
