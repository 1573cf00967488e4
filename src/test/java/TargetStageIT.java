import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TargetStageIT {

    @Test
    public void theTargetStageIsRatedByTheShareOfTheTwentyTargetsDestroyed() throws Exception {
        Phone.startGame(2);
        Phone.awaitStep(10);
        Phone.fastForward(795);
        // Step 42: the targets of the bonus stage come in from the stage's event tables.
        Phone.awaitStep(42);
        assertTrue(Phone.waitFor(() -> GameCanvas.bonusCount >= 2, 60000));
        Phone.fastForward(645);
        // Below 70 percent the stage ends in the result screen, with no retry for a bonus stage.
        Phone.awaitStep(71);
        int destroyed = GameCanvas.bonusCount;
        assertEquals(destroyed * 100 / 20, GameCanvas.completionPercent);
        assertEquals(1, GameCanvas.stagePhase);
        Phone.awaitStep(21);
        assertEquals(3, GameCanvas.level);
    }
}
