/*
 * Opens the about screen from the title menu and checks that the first page shows the game name
 * but not the version, that two pages right reveal the version, and that the right soft key
 * returns to the title menu.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutIT {

    @Test
    public void theAboutTextEndsWithTheJadVersionAndBackReturns() throws Exception {
        Phone.startToTitleMenu();
        // Two presses left from the first title entry select the about entry, which fire then
        // opens.
        Phone.press(Phone.key(Phone.LEFT));
        Phone.press(Phone.key(Phone.LEFT));
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showAboutScreen") && Phone.readsKeys(), 10000));
        assertTrue(Phone.shows("Shooter"));
        assertFalse(Phone.shows("1.0.0"));
        // Two pages down show the end of the text with the MIDlet-Version of the JAD.
        Phone.press(Phone.key(Phone.RIGHT));
        Phone.press(Phone.key(Phone.RIGHT));
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && Phone.shows("1.0.0"), 5000));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitTitleMenu();
    }
}
