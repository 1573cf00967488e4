import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageSelectIT {

    @Test
    public void theUnlockedStagesAreListedAndTheChosenOneStarts() throws Throwable {
        Phone.start();
        Phone.awaitLanguageMenu();
        // Three stages unlocked, as a saved record would have them.
        GameCanvas.bestLevel = 3;
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitTitleMenu();
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showStageSelect") && Phone.readsKeys(), 10000));
        assertTrue(Phone.shows("Stage 3"));
        assertFalse(Phone.shows("Stage 4"));
        // Back returns to the title menu without choosing.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitTitleMenu();
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showStageSelect") && Phone.readsKeys(), 10000));
        // Up from the first stage wraps to the last, down from the last back to the first.
        Phone.press(Phone.key(Phone.UP));
        Phone.press(Phone.key(Phone.DOWN));
        Phone.press(Phone.key(Phone.UP));
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "runStartSequence"), 15000));
        assertEquals(3, GameCanvas.level);
        Phone.restartAndRun(StageSelectIT.class, "oneStageUnlocked");
    }

    public static void oneStageUnlocked() throws Exception {
        Phone.start();
        Phone.awaitTitleMenu();
        GameCanvas.bestLevel = 1;
        // With one stage unlocked, start goes straight into stage 1.
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.where(), Phone.waitFor(() -> Phone.has(Phone.gameThread, "runStartSequence"), 15000));
        assertEquals(1, GameCanvas.level);
    }
}
