/*
 * Drives stage 1 twice to the boss with energy kept full, letting the boss time run out each time
 * so the rating lands below 70. The first low rating shows a retry back to step 11, and the second
 * goes through the score summary to step 21 and stage 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RetryIT {

    @Test
    public void aRatingBelowSeventyGivesOneRetryOfTheFleetAndThenMovesOn() throws Exception {
        Phone.startGame(1);
        Phone.keepEnergyFull();
        Phone.awaitStep(10);
        Phone.fastForward(495);
        Phone.awaitStep(11);
        Phone.fastForward(295);
        Phone.awaitStep(41);
        // The boss runs out of time with its parts nearly whole.
        Phone.fastForward(349);
        Phone.awaitStep(71);
        assertRating();
        assertTrue(Phone.waitFor(() -> Phone.shows("Try again"), 10000));
        // The retry starts the fleet again; a second failure goes on to the tally.
        Phone.awaitStep(11);
        assertEquals(1, GameCanvas.stagePhase);
        Phone.fastForward(295);
        Phone.awaitStep(41);
        Phone.fastForward(349);
        Phone.awaitStep(71);
        assertRating();
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showScoreSummary"), 15000));
        Phone.awaitStep(21);
        assertEquals(2, GameCanvas.level);
    }

    static void assertRating() {
        int left = 0;
        // Every part but the last is summed, with negatives counted as zero; for example, 400 of
        // 1000 left rates 60.
        for (int i = 0; i < GameCanvas.partCount - 1; i++) {
            left += Math.max(0, GameCanvas.objectHp[i]);
        }
        assertEquals((GameCanvas.totalPartHp - left) * 100 / GameCanvas.totalPartHp, GameCanvas.completionPercent);
        assertTrue(GameCanvas.completionPercent < 70);
    }
}
