import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host inside the test's JVM, the way a phone starts
 * it, and presses keys through the emulator's display.
 */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static c1943 start() {
        // The system class loader serves the game classes, so the tests see the same statics;
        // the JAD gives the MIDlet its properties.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", System.getProperty("jad.file"), "c1943"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return (c1943) midlet;
    }

    /**
     * A key press and release on the emulated keypad, once the menu on the screen waits for a key
     * (a key pressed while a menu still slides is not read, as on the phone).
     */
    static void press(int keyCode) throws InterruptedException {
        if (!waitFor(Phone::readsKeys, 10000)) {
            throw new AssertionError("the game does not wait for a key");
        }
        hold(keyCode, 150);
    }

    /** Holds a key down for the given time, as in play. */
    static void hold(int keyCode, long millis) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(millis);
        display.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Whether the game thread waits in readKey for a new key. */
    static boolean readsKeys() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < Math.min(4, stack.length); i++) {
                if ("readKey".equals(stack[i].getMethodName()) && "GameCanvas".equals(stack[i].getClassName())) {
                    return GameCanvas.keysHeld == 0;
                }
            }
        }
        return false;
    }

    /** The label the game shows for the left soft key, or null. */
    static String leftSoftKey(c1943 midlet) {
        return midlet.canvas.leftCommand == null ? null : midlet.canvas.leftCommand.getLabel();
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
