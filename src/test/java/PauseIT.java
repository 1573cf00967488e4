import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseIT {

    static void awaitPauseMenu() throws InterruptedException {
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showPauseMenu") && Phone.readsKeys(), 10000));
    }

    @Test
    public void theSoftKeyOrThePhonePausesAndPlayResumesOrQuitsOnConfirm() throws Exception {
        Phone.startGame(1);
        Phone.awaitStep(10);
        assertTrue(Phone.waitFor(() -> GameCanvas.stageTime > 5, 5000));
        // The left soft key opens the pause menu; play and music stop.
        Phone.hold(Phone.LEFT_SOFT, 300);
        awaitPauseMenu();
        assertTrue(Phone.shows("Resume") && Phone.shows("Sound on") && Phone.shows("Quit"));
        assertEquals(-1, Phone.playing());
        int time = GameCanvas.stageTime;
        Thread.sleep(500);
        assertEquals(time, GameCanvas.stageTime);
        // Resume goes on where play stopped, with the music.
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> GameCanvas.stageTime > time, 5000));
        assertEquals(0, Phone.playing());
        // The phone pausing the MIDlet opens the same menu.
        MIDletBridge.getMIDletAccess().pauseApp();
        awaitPauseMenu();
        // Quit asks first: no stays in the menu, yes returns to the title menu.
        Phone.press(Phone.key(Phone.DOWN));
        Phone.press(Phone.key(Phone.DOWN));
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showMessageBox") && Phone.readsKeys(), 10000));
        assertTrue(Phone.shows("Quit the game?"));
        assertEquals("Yes", Phone.leftSoftKey());
        Phone.press(Phone.RIGHT_SOFT);
        awaitPauseMenu();
        assertEquals("Back", Phone.rightSoftKey());
        Phone.press(Phone.key(Phone.FIRE));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitTitleMenu();
        assertEquals(0, GameCanvas.gameStep);
    }
}
