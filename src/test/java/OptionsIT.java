/*
 * Opens the options menu from the title menu, switches the sound off and the language to German,
 * and checks that the sound row and the soft key labels change at once. Left goes from German to
 * English and a second left on to German again. The right soft key then leaves to the title menu.
 * After exit, nextStart checks on a new start that German and the sound setting were kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsIT {

    @Test
    public void soundAndLanguageChangeAtOnceAndAreSavedOnLeaving() throws Throwable {
        Phone.startToTitleMenu();
        Phone.press(Phone.key(Phone.RIGHT));
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.has(Phone.gameThread, "showOptionsMenu") && Phone.readsKeys(), 10000));
        assertTrue(Phone.shows("Sound on"));
        Phone.press(Phone.key(Phone.FIRE));
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && Phone.shows("Sound off"), 5000));
        // soundOff is private and read by reflection; its boxed value equals 1 once the sound is
        // off.
        assertEquals(1, Phone.field("soundOff"));
        // Up from the first row wraps to the language row; right and left cycle the languages.
        Phone.press(Phone.key(Phone.UP));
        Phone.press(Phone.key(Phone.RIGHT));
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && Phone.shows("Deutsch"), 5000));
        // The texts reload at once: the soft keys and the rows speak German.
        assertEquals("Ändern", Phone.leftSoftKey());
        assertTrue(Phone.shows("Ton aus"));
        Phone.press(Phone.key(Phone.LEFT));
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && Phone.shows("English"), 5000));
        Phone.press(Phone.key(Phone.LEFT));
        assertTrue(Phone.waitFor(() -> Phone.readsKeys() && Phone.shows("Deutsch"), 5000));
        // Leaving through the right soft key comes before exit, since the settings are checked
        // only on the next start.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitTitleMenu();
        assertEquals("Wählen", Phone.leftSoftKey());
        Phone.exitAndStartAgain(OptionsIT.class, "nextStart");
    }

    /**
     * Runs in a fresh class loader after exit, so the German label and soundOff 1 here can only
     * come from what the new start read.
     */
    public static void nextStart() throws Exception {
        Phone.start();
        Phone.awaitTitleMenu();
        assertEquals("Wählen", Phone.leftSoftKey());
        assertEquals(1, Phone.field("soundOff"));
    }
}
