import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageMenuIT {

    @Test
    public void theChosenLanguageIsSavedAndTheNextStartSkipsTheMenu() throws Throwable {
        // The phone's locale preselects its language.
        System.setProperty("microedition.locale", "de-DE");
        Phone.start();
        Phone.awaitLanguageMenu();
        assertEquals(2, GameCanvas.locale);
        // Both ends wrap: right from the last entry goes to the first, left from the first to the last.
        Phone.press(Phone.key(Phone.RIGHT));
        assertTrue(Phone.waitFor(() -> GameCanvas.locale == 1, 5000));
        Phone.press(Phone.key(Phone.LEFT));
        assertTrue(Phone.waitFor(() -> GameCanvas.locale == 2, 5000));
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitTitleMenu();
        assertEquals("Wählen", Phone.leftSoftKey());
        // Exit switches this phone off before it starts again.
        Phone.exitAndStartAgain(LanguageMenuIT.class, "nextStart");
    }

    public static void nextStart() throws Exception {
        System.clearProperty("microedition.locale");
        Phone.start();
        Phone.awaitTitleMenu();
        assertEquals(2, GameCanvas.locale);
        assertEquals("Wählen", Phone.leftSoftKey());
    }
}
