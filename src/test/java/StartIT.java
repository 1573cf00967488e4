import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartIT {

    @Test
    public void aFirstStartGoesThroughInitToTheLanguageMenuAndThenTheTitleMenu() throws Exception {
        final c1943 midlet = Phone.start();
        assertNotNull(midlet.canvas);
        assertTrue(Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.canvas, 5000));
        // The language menu offers the languages of lang.txt that have a text file.
        Phone.awaitLanguageMenu();
        assertArrayEquals(new String[] {"English", "Deutsch"}, GameCanvas.localeNames);
        Phone.press(Phone.LEFT_SOFT);
        // The title menu's left soft key comes from the chosen language's texts.
        assertTrue(Phone.waitFor(() -> "Select".equals(Phone.leftSoftKey()), 10000));
        // A sheet read from a later entry on fills the array from its first slot.
        Image[] sheet = new Image[1];
        midlet.canvas.loadImages("/clear.bin", sheet, 8, 9, 0);
        assertNotNull(sheet[0]);
    }

    @Test
    public void textsWithPlainLineEndsKeepWholeLinesAndSkipBlankOnes() throws Exception {
        IniParser texts = new IniParser() {
            String readResourceText(String filename) {
                return "[files]\n/s0.mid\n\n[info]\nsize=12\n";
            }
        };
        texts.load("/sound.txt");
        assertArrayEquals(new String[] {"/s0.mid"}, texts.getValues("files"));
        assertEquals("12", texts.getValue("info.size"));
    }
}
