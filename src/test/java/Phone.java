import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host inside the test's JVM, the way a phone starts
 * it, and presses keys through the emulator's display. The record store lives in files under a
 * home folder of the test's own, so that a later start reads what an earlier one saved.
 */
final class Phone {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static c1943 midlet;
    static Thread gameThread;

    static c1943 start() throws Exception {
        if (System.getProperty("phone.home") == null) {
            System.setProperty("phone.home", Files.createTempDirectory("phone").toString());
        }
        System.setProperty("user.home", System.getProperty("phone.home"));
        // The system class loader serves the game classes, so the tests see the same statics;
        // the JAD gives the MIDlet its properties.
        final java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad",
                System.getProperty("jad.file"), "c1943"});
        midlet = (c1943) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && has(t, "run")) {
                    gameThread = t;
                }
            }
            return gameThread != null;
        }, 5000);
        return midlet;
    }

    /**
     * Starts the phone again, as after switching it off: the named static method of the test class
     * runs in a class loader of its own, with fresh statics, against the same record store.
     */
    static void restartAndRun(Class<?> test, String method) throws Throwable {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        ClassLoader fresh = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(fresh);
        try {
            fresh.loadClass(test.getName()).getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The key code of a game action (Canvas.UP, Canvas.FIRE, ...) on the emulated phone. */
    static int key(int gameAction) {
        return midlet.canvas.getKeyCode(gameAction);
    }

    /**
     * A key press and release on the emulated keypad, once the game waits for a key (a key
     * pressed while a menu still slides is not read, as on the phone).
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
        StackTraceElement[] stack = gameThread.getStackTrace();
        for (int i = 0; i < Math.min(4, stack.length); i++) {
            if ("readKey".equals(stack[i].getMethodName()) && "GameCanvas".equals(stack[i].getClassName())) {
                return GameCanvas.keysHeld == 0;
            }
        }
        return false;
    }

    /** The label the game shows for the left soft key, or null. */
    static String leftSoftKey() {
        return midlet.canvas.leftCommand == null ? null : midlet.canvas.leftCommand.getLabel();
    }

    /** The label the game shows for the right soft key, or null. */
    static String rightSoftKey() {
        return midlet.canvas.rightCommand == null ? null : midlet.canvas.rightCommand.getLabel();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the title menu is on the screen and waits for a key. */
    static void awaitTitleMenu() throws InterruptedException {
        if (!waitFor(() -> has(gameThread, "runTitleScreen") && readsKeys(), 15000)) {
            throw new AssertionError("the title menu does not show");
        }
    }

    /** A static field of the game that the tests cannot name directly (a private one). */
    static Object field(String name) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Where the game thread is, for failure messages. */
    static String where() {
        StringBuilder b = new StringBuilder();
        for (StackTraceElement e : gameThread.getStackTrace()) {
            if ("GameCanvas".equals(e.getClassName())) {
                b.append(e.getMethodName()).append(':').append(e.getLineNumber()).append(' ');
            }
        }
        return b.toString();
    }

    /** Waits for the language menu of a first start. */
    static void awaitLanguageMenu() throws InterruptedException {
        if (!waitFor(() -> "OK".equals(leftSoftKey()), 10000)) {
            throw new AssertionError("no language menu");
        }
    }

    /** A first start, with the language menu's preselection confirmed, up to the title menu. */
    static c1943 startToTitleMenu() throws Exception {
        start();
        awaitLanguageMenu();
        press(LEFT_SOFT);
        awaitTitleMenu();
        return midlet;
    }

    /** Exit from the title menu, then the next start runs the named method of the test class. */
    static void exitAndStartAgain(Class<?> test, String method) throws Throwable {
        press(key(LEFT));
        press(key(FIRE));
        if (!waitFor(() -> !gameThread.isAlive(), 10000)) {
            throw new AssertionError("the game did not end");
        }
        restartAndRun(test, method);
    }

    /**
     * Starts the phone and from the title menu a game at the given stage. More than one stage
     * needs stage select, so the saved count of unlocked stages is set to six on the language menu.
     */
    static void startGame(int stage) throws Exception {
        start();
        awaitLanguageMenu();
        if (stage > 1) {
            GameCanvas.bestLevel = 6;
        }
        press(LEFT_SOFT);
        awaitTitleMenu();
        press(key(FIRE));
        if (stage > 1) {
            for (int i = 1; i < stage; i++) {
                press(key(DOWN));
            }
            press(key(FIRE));
        }
        awaitStep(21);
    }

    /** Keys #, 5, 6, * in a row: the game keeps the energy full from then on. */
    static void keepEnergyFull() throws InterruptedException {
        for (int key : new int[] {'#', '5', '6', '*'}) {
            hold(key, 100);
        }
        if (!midlet.canvas.cheatEnabled) {
            throw new AssertionError("the key sequence did not take");
        }
    }

    /** The track that SoundManager plays, or -1. */
    static int playing() {
        SoundManager sound = GameCanvas.controller;
        for (int i = 0; sound != null && i < sound.playerStates.length; i++) {
            if (sound.playerStates[i][SoundManager.STATE_SLOT] == 1) {
                return i;
            }
        }
        return -1;
    }

    /** The four ints of the saved settings record: language, high score, sound off, stages. */
    static int[] savedSettings() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("1943", false);
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    /** Waits until gameLoop is at the given step (gameStep). */
    static void awaitStep(final int gameStep) throws InterruptedException {
        if (!waitFor(() -> GameCanvas.gameStep == gameStep, 60000)) {
            throw new AssertionError("step " + gameStep + " not reached, at step " + GameCanvas.gameStep + " in " + where());
        }
    }

    /** Moves the stage clock on, past the game thread's own count. */
    static void fastForward(int stageTime) throws InterruptedException {
        while (GameCanvas.stageTime < stageTime) {
            GameCanvas.stageTime = stageTime;
            Thread.sleep(10);
        }
    }

    /** Whether the thread runs the named method of GameCanvas. */
    static boolean has(Thread thread, String method) {
        for (StackTraceElement e : thread.getStackTrace()) {
            if (method.equals(e.getMethodName()) && "GameCanvas".equals(e.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the game's screen buffer shows the text, drawn in the game's own bitmap font: the
     * text is drawn with the game's drawText into an image of its own and its glyph pixels are
     * looked for on the screen.
     */
    static boolean shows(String text) {
        int w = text.length() * 20;
        javax.microedition.lcdui.Image probe = javax.microedition.lcdui.Image.createImage(w, 15);
        javax.microedition.lcdui.Graphics g = probe.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, w, 15);
        GameCanvas.drawText(g, text, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        int[] glyphs = new int[w * 15];
        probe.getRGB(glyphs, 0, w, 0, 0, w, 15);
        List<int[]> set = new ArrayList<int[]>();
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < w; x++) {
                if ((glyphs[y * w + x] & 0xFFFFFF) == 0xFFFFFF) {
                    set.add(new int[] {x, y});
                }
            }
        }
        int sw = GameCanvas.screenWidth, sh = GameCanvas.screenHeight;
        int[] screen = new int[sw * sh];
        GameCanvas.offScreen.getRGB(screen, 0, sw, 0, 0, sw, sh);
        for (int oy = 0; oy + 15 <= sh; oy++) {
            next:
            for (int ox = -w; ox < sw; ox++) {
                for (int[] p : set) {
                    int x = ox + p[0], y = oy + p[1];
                    if (x < 0 || x >= sw || (screen[y * sw + x] & 0xFFFFFF) != 0xFFFFFF) {
                        continue next;
                    }
                }
                return true;
            }
        }
        return false;
    }

    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
}
