package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The auto-play rules that run without the hidden data: the settings ConnectionForm and
// OptionsForm save and read back, the rules GameBot reads from them, and target choice.
public class AutoPlayRulesTest {

    @Test
    public void formsSaveTrimmedValuesAndRejectBadNumbersWithoutChangingAnything() {
        // null means accepted; " 100 " and " 0 " are trimmed before parsing.
        assertNull(Settings.applyConnection(" ", "", "", "", true, false, true, " 100 ", false, "0", true, false));
        assertNull(Settings.applyOptions(2, 1, 3, true, false, " 0 "));
        // a rejected form keeps every earlier value
        assertNotNull(Settings.applyConnection("", "", "", "", false, true, false, "101", true, "5", false, true));
        assertNotNull(Settings.applyConnection("", "", "", "", false, true, false, "5", true, "x", false, true));
        assertNotNull(Settings.applyOptions(0, 0, 0, false, true, "-1"));
        assertEquals("", Settings.connectionFirstText);
        assertTrue(Settings.sendPositions && Settings.fastEnabled && Settings.showMessages);
        assertFalse(Settings.useGameLog || Settings.regionEnabled || Settings.useTimer);
        assertEquals(100, Settings.fastThreshold);
        assertEquals(0, Settings.regionSize);
        // The second applyOptions argument lands in optionsThirdValue and the third in
        // optionsSecondIndex.
        assertEquals(2, Settings.optionsFirstIndex);
        assertEquals(1, Settings.optionsThirdValue);
        assertEquals(3, Settings.optionsSecondIndex);
        assertTrue(Settings.autoAttack && !Settings.autoHold);
        assertEquals(0, Settings.maxCount);
        // empty lists: every announcer is taken, but no group is hunted and the bot stays off
        assertTrue(Settings.isValidName("anyone"));
        assertFalse(Settings.isEnabled(1) || Settings.isExcluded(1) || Settings.isOperational());
        assertEquals(0, Settings.getGroup(1));
    }

    @Test
    public void percentThresholdIncludesItsBoundaryAndBigHitPoints() {
        // 50 of 200 is exactly 25%, so it counts; 51 is 25.5% and does not.
        assertTrue(Settings.isInRegion(50, 200, 25));
        assertFalse(Settings.isInRegion(51, 200, 25));
        assertTrue(Settings.isInRegion(0, 200, 0));
        // boss hit points past 21 million (the percent is worked out in long, as TargetSelector does)
        assertFalse(Settings.isInRegion(25000000, 30000000, 10));
    }

    @Test
    public void huntPlaceIsKnownByMapZoneTypeAndHomePointOnly() {
        // matches takes the third, fourth, second, fifth and sixth constructor values in that
        // order; each swap below must fail.
        CellKey key = new CellKey(7, 2, 30, 4, 100, 200, "a", 1L);
        assertTrue(key.matches(30, 4, 2, 100, 200));
        assertFalse(key.matches(4, 30, 2, 100, 200));
        assertFalse(key.matches(30, 4, 7, 100, 200));
        assertFalse(key.matches(30, 4, 2, 200, 100));
    }

    @Test
    public void deadOrMissingPlayerBlocksTheTask() {
        Unit player = new Unit();
        player.health = 1;
        assertFalse(AutomationTask.isBlocked(player));
        // Zero health already counts as dead.
        player.health = 0;
        assertTrue(AutomationTask.isBlocked(player));
        assertTrue(AutomationTask.isBlocked(null));
    }
}
