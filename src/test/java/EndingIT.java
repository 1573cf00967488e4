/*
 * Plays the sixth stage with energy kept full, moving the stage clock and the boss's health on by
 * hand to skip ahead. It checks that the ending screen comes where other stages show the tally,
 * and that the score becomes the high score back at the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingIT {

    @Test
    public void afterTheLastStageTheEndingShowsAndTheGameReturnsToTheTitle() throws Exception {
        Phone.startGame(6);
        Phone.keepEnergyFull();
        Phone.awaitStep(10);
        Phone.fastForward(495);
        Phone.awaitStep(11);
        Phone.fastForward(325);
        Phone.awaitStep(41);
        // Zero boss health lets play move on to step 61 without shooting the boss down.
        GameCanvas.bossHp = 0;
        Phone.awaitStep(61);
        // Step 81 of the last stage shows the ending instead of the tally.
        Phone.awaitStep(81);
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showEndingScreen") && Phone.shows("Congratulations!"), 10000));
        assertEquals(6, GameCanvas.level);
        Phone.awaitStep(1000);
        Phone.awaitTitleMenu();
        assertEquals(GameCanvas.score, GameCanvas.highScore);
    }
}
