import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuIT {

    @Test
    public void theEntriesSlideAndEachConfirmOpensItsScreen() throws Exception {
        Phone.startToTitleMenu();
        assertTrue(Phone.shows("Start"));
        // No high score is saved yet, so no high score line shows.
        assertFalse(Phone.shows("High score"));
        // Left from the first entry wraps to the last one, right from the last back to the first.
        Phone.press(Phone.key(Phone.LEFT));
        Phone.awaitTitleMenu();
        assertTrue(Phone.shows("Exit"));
        Phone.press(Phone.key(Phone.RIGHT));
        Phone.awaitTitleMenu();
        assertTrue(Phone.shows("Start"));
        String[] entries = {"Options", "Help", "About"};
        String[] screens = {"showOptionsMenu", "showHelpScreen", "showAboutScreen"};
        for (int i = 0; i < entries.length; i++) {
            Phone.press(Phone.key(Phone.RIGHT));
            Phone.awaitTitleMenu();
            assertTrue(entries[i], Phone.shows(entries[i]));
            // The left soft key confirms, as the select key does.
            Phone.press(i == 0 ? Phone.LEFT_SOFT : Phone.key(Phone.FIRE));
            final String screen = screens[i];
            assertTrue(screen, Phone.waitFor(() -> Phone.has(Phone.gameThread, screen) && Phone.readsKeys(), 10000));
            assertEquals("Back", Phone.rightSoftKey());
            Phone.press(Phone.RIGHT_SOFT);
            Phone.awaitTitleMenu();
            // Back returns to the title menu at its first entry.
            assertTrue(Phone.shows("Start"));
            for (int j = 0; j <= i; j++) {
                Phone.press(Phone.key(Phone.RIGHT));
            }
        }
        // A saved high score shows as its own line under the caption.
        GameCanvas.highScore = 4500;
        Phone.press(Phone.key(Phone.RIGHT));
        Phone.awaitTitleMenu();
        assertTrue(Phone.shows("High score"));
        assertTrue(Phone.shows("4500"));
    }
}
