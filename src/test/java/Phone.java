import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's JAD in MicroEmulator's headless host inside the test's JVM, the way a phone
 * starts it, and presses keys through the emulator's display.
 */
final class Phone {

    static c1943 start() {
        // The system class loader serves the game classes, so the tests see the same statics.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", System.getProperty("jad.file"), "c1943"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return (c1943) midlet;
    }

    interface Condition {
        boolean holds();
    }

    static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
