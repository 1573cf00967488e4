import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaneStageIT {

    @Test
    public void theBigPlaneStageIsRatedByTheTimeItTookToDestroyThePlane() throws Exception {
        Phone.startGame(5);
        Phone.keepEnergyFull();
        Phone.awaitStep(10);
        Phone.fastForward(735);
        // Step 42: the big plane comes down.
        Phone.awaitStep(42);
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "runTimedStage"), 5000));
        // Hits count while the plane attacks; with its damage nearly taken, a few more destroy it.
        assertTrue(Phone.waitFor(() -> GameCanvas.planeState == 1, 30000));
        GameCanvas.planeHp = 5;
        Phone.awaitStep(61);
        // The rating falls in steps of 10 for each 100 frames past 200 that the plane lasted.
        assertTrue(GameCanvas.planeHp <= 0);
        int frame = GameCanvas.bossTimer;
        assertEquals(frame <= 200 ? 100 : frame <= 300 ? 90 : frame <= 400 ? 80 : 70, GameCanvas.completionPercent);
        Phone.awaitStep(21);
        assertEquals(6, GameCanvas.level);
    }
}
