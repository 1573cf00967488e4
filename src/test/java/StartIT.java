import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartIT {

    @Test
    public void theMidletShowsItsCanvasAndTheCanvasThreadEntersInit() throws Exception {
        final c1943 midlet = Phone.start();
        assertNotNull(midlet.canvas);
        assertTrue(Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() == midlet.canvas, 5000));
        // init() is the first to set the logical view size.
        assertTrue(Phone.waitFor(() -> GameCanvas.viewWidth != 0, 5000));
    }
}
