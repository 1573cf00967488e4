/*
 * Opens the help screen from the title menu and scrolls its text. By the words on the screen it
 * checks that down moves one line and right moves a page, that left and up bring the first line
 * back, and that the right soft key returns to the title menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpIT {

    @Test
    public void theHelpTextScrollsWithThePowerUpIconsAndBackReturns() throws Exception {
        Phone.startToTitleMenu();
        Phone.press(Phone.key(Phone.RIGHT));
        Phone.press(Phone.key(Phone.RIGHT));
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showHelpScreen") && Phone.readsKeys(), 10000));
        // A set itemImages[6] shows the power-up icons drawn beside the text were loaded.
        assertNotNull(GameCanvas.itemImages[6]);
        assertTrue(Phone.shows("Arrows"));
        assertFalse(Phone.shows("Full energy"));
        // Down scrolls one line, right a page, left and up back.
        Phone.press(Phone.key(Phone.DOWN));
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && !Phone.shows("Arrows"), 5000));
        Phone.press(Phone.key(Phone.RIGHT));
        Phone.press(Phone.key(Phone.RIGHT));
        // Two pages right bring the line about full energy into view, which the first screen
        // lacks.
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && Phone.shows("Full energy"), 5000));
        Phone.press(Phone.key(Phone.LEFT));
        Phone.press(Phone.key(Phone.LEFT));
        Phone.press(Phone.key(Phone.UP));
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && Phone.shows("Arrows"), 5000));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitTitleMenu();
    }
}
