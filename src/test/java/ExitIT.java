import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitIT {

    @Test
    public void theExitEntryEndsTheMidlet() throws Exception {
        final c1943 midlet = Phone.startToTitleMenu();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Phone.press(Phone.key(Phone.LEFT));
        Phone.press(Phone.key(Phone.FIRE));
        // The game thread returns from its loop and the emulator drops the destroyed MIDlet.
        assertTrue(Phone.waitFor(() -> !Phone.gameThread.isAlive(), 10000));
        assertTrue(Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 5000));
    }
}
