import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundIT {

    static void pauseAndToggleSound() throws InterruptedException {
        Phone.hold(Phone.LEFT_SOFT, 300);
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showPauseMenu") && Phone.readsKeys(), 10000));
        assertEquals(-1, Phone.playing());
        Phone.press(Phone.key(Phone.DOWN));
        Phone.press(Phone.key(Phone.FIRE));
        // Back resumes too.
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void eachPhaseStartsItsTrackAndMutingStopsItSavedUntilUnmuted() throws Exception {
        Phone.startGame(1);
        assertTrue(Phone.waitFor(() -> Phone.playing() == 0, 5000));
        Phone.awaitStep(10);
        Phone.fastForward(495);
        Phone.awaitStep(11);
        assertTrue(Phone.waitFor(() -> Phone.playing() == 2, 5000));
        // Muted in the pause menu: the music stops and stays off, and the flag is saved.
        pauseAndToggleSound();
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "runPlayLoop") && GameCanvas.currentSound == 2, 5000));
        assertEquals(-1, Phone.playing());
        assertEquals(1, Phone.savedSettings()[2]);
        // The next phase's track does not start while muted.
        Phone.fastForward(295);
        Phone.awaitStep(41);
        GameCanvas.bossHp = 0;
        Phone.awaitStep(61);
        assertTrue(Phone.waitFor(() -> GameCanvas.currentSound == 5, 5000));
        Thread.sleep(500);
        assertEquals(-1, Phone.playing());
        // Unmuted, the current track plays again.
        pauseAndToggleSound();
        assertTrue(Phone.waitFor(() -> Phone.playing() == 5, 5000));
        assertEquals(0, Phone.savedSettings()[2]);
    }
}
