/*
 * Ends two games by putting an enemy shot on a player with little energy. It checks that the first
 * game saves its score and its stage count, and that the second game's higher score replaces the
 * first. After an exit, nextStart runs on a new start against the same record store and checks
 * that the title menu reads and shows these values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverIT {

    @Test
    public void energyGoneEndsTheGameAndTheHighScoreAndStageCountAreSaved() throws Throwable {
        Phone.startGame(1);
        Phone.awaitStep(10);
        assertTrue(Phone.waitFor(() -> GameCanvas.score > 0, 30000));
        shootDownThePlayer();
        assertTrue(Phone.waitFor(() -> Phone.shows("Game over"), 3000));
        int firstScore = GameCanvas.score;
        Phone.awaitTitleMenu();
        assertEquals(firstScore, GameCanvas.highScore);
        assertEquals(1, GameCanvas.bestLevel);
        // A second game reaches no new stage but a new high score, which is saved all the same.
        Phone.press(Phone.key(Phone.FIRE));
        Phone.awaitStep(10);
        // Raising the score by hand makes a new high score certain without playing for it.
        GameCanvas.score = firstScore + 1000;
        shootDownThePlayer();
        Phone.awaitTitleMenu();
        assertEquals(firstScore + 1000, GameCanvas.highScore);
        // A system property outlives the fresh class loader of the next start while the game's
        // statics do not, so the score to compare is handed over this way.
        System.setProperty("saved.highScore", Integer.toString(GameCanvas.highScore));
        Phone.exitAndStartAgain(GameOverIT.class, "nextStart");
    }

    /** An enemy shot on the player with 2 energy left takes it below zero. */
    static void shootDownThePlayer() throws InterruptedException {
        GameCanvas.energy = 2;
        GameCanvas.shotX[0] = GameCanvas.playerX + 4;
        GameCanvas.shotY[0] = GameCanvas.playerY + 2;
        GameCanvas.shotActive[0] = 1;
        // Step 1000 is where the game goes once the player is down; EndingIT waits for the same
        // step before the title menu returns.
        Phone.awaitStep(1000);
    }

    /**
     * Runs in the fresh class loader after exit, so its statics start anew and the values checked
     * come from the next start against the kept record store.
     */
    public static void nextStart() throws Exception {
        Phone.start();
        Phone.awaitTitleMenu();
        assertEquals(1, GameCanvas.bestLevel);
        assertEquals(Integer.getInteger("saved.highScore").intValue(), GameCanvas.highScore);
        assertTrue(Phone.shows("High score"));
        assertTrue(Phone.shows(Integer.toString(GameCanvas.highScore)));
    }
}
