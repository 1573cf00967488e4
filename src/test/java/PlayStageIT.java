import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayStageIT {

    @Test
    public void stageOnePlaysFromTakeOffThroughTheBossToTheTallyAndStageTwo() throws Exception {
        Phone.startGame(1);
        // The take-off sequence, then the air battle over the sea.
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "runStartSequence"), 5000));
        Phone.awaitStep(10);
        assertTrue(Phone.waitFor(() -> GameCanvas.stageTime > 2, 5000));
        assertEquals(64, GameCanvas.energy);
        // The bomb costs 8 energy and clears the enemy shots.
        GameCanvas.shotX[0] = 10;
        GameCanvas.shotY[0] = 10;
        GameCanvas.shotActive[0] = 1;
        Phone.hold('0', 100);
        assertTrue(Phone.waitFor(() -> GameCanvas.energy == 56 && GameCanvas.shotActive[0] == 0, 3000));
        // Once the bomb is over, a loop costs one of the two loops.
        assertTrue(Phone.waitFor(() -> GameCanvas.bombTime == 0, 3000));
        Phone.hold('#', 100);
        assertTrue(Phone.waitFor(() -> GameCanvas.playerState >= 201 && GameCanvas.playerState <= 214, 3000));
        assertEquals(1, GameCanvas.loopsLeft);
        // Enemies enter from the event tables and auto-fire shoots them down.
        assertTrue(Phone.waitFor(() -> GameCanvas.score > 0, 30000));
        // The player moves and stays within the screen.
        Phone.hold(Phone.key(Phone.RIGHT), 2500);
        assertEquals(103, GameCanvas.playerX);
        Phone.hold(Phone.key(Phone.LEFT), 3500);
        assertEquals(0, GameCanvas.playerX);
        // The end of the air battle leads to the fleet below.
        Phone.fastForward(495);
        Phone.awaitStep(11);
        assertEquals(2, GameCanvas.unitCount);
        final int shipY = GameCanvas.groundY[0];
        assertTrue(Phone.waitFor(() -> GameCanvas.groundY[0] > shipY, 3000));
        Phone.fastForward(295);
        // The boss ship with its parts; its core destroyed ends the fight.
        Phone.awaitStep(41);
        assertEquals(10, GameCanvas.partCount);
        GameCanvas.bossHp = 0;
        Phone.awaitStep(61);
        assertEquals(100, GameCanvas.completionPercent);
        int score = GameCanvas.score, energy = GameCanvas.energy, loops = GameCanvas.loopsLeft;
        // The tally adds the energy left, the completion bonus and the loops left.
        Phone.awaitStep(21);
        assertEquals(2, GameCanvas.level);
        assertEquals(score + energy * 10 + 50000 + loops * 1000, GameCanvas.score);
    }
}
