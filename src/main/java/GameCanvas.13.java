import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {

    static Graphics screenGraphics;
    static int ready = 0;
    static int mode = 0;
    Runtime runtime = Runtime.getRuntime();
    static int lastState;
    static int cursorX = 0;
    static int cursorY = 0;
    static int frameCount = 0;
    int[] values = new int[9];
    static int selection;
    static int itemCount;
    static int exitCode = 0;
    static int[] pair = new int[2];
    static int[][] grid = new int[5][7];
    static int[][] gridBackup = new int[5][7];
    static int[] poolX = new int[50];
    static int[] poolY = new int[50];
    static int[] poolType = new int[50];
    static final int[] rangeStart = {0, 4, 0, 0, 0, 0, 0, 18, 55, 0, 0, 4, 0, 16, 3, 4, 4, 28, 2};
    static final int[] rangeEnd = {0, 13, 7, 7, 7, 7, 7, 18, 55, 18, 7, 13, 7, 16, 14, 13, 22, 28, 7};
    private static String[] menuLabels = null;
    private static String[] labelTexts = null;
    private static String[] bannerTexts = null;
    private static String[] messages = null;
    private static String[] optionLabels = null;
    private static String[] aboutLines = null;
    private static String[] helpLines = null;
    private static String[] pauseLabels = null;
    public static boolean running = true;
    public static int highScore = 0;
    public static int localeCount;
    public static String[] localeCodes = null;
    public static String[] levelNames2 = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    private static int arenaShrink = 0;
    protected Command leftCommand;
    protected Command rightCommand;
    private static Image[] cachedImages = null;
    private static int errorState = 0;
    private static boolean paused2 = false;
    private int[][] hudPositions;
    private static boolean repaintPending = false;
    private static Image fontImage = null;
    private static int[][] glyphTable = (int[][]) null;
    private static int[] glyphData = null;

    public void resetCursor() {
        cursorX = 0;
        cursorY = 0;
        ready = 1;
    }

    public void playerUpdate(Player p, String e, Object d) {
    }

    /**
     * Glyph height is fixed at 15 pixels and is not scaled.
     */
    public static int fontHeight() {
        return 15;
    }

    /**
     * Each component is masked to 8 bits, e.g. packRgb(0, 0, 255) = 255 and a component of 256
     * becomes 0.
     */
    public static int packRgb(int r, int g, int b) {
        return ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
    }

    public final void loadFonts() {
        try {
            GameCanvas.fontImage = Image.createImage("/xf.png");
            IniParser p = new IniParser("/xfont.txt");
            String[] g = p.getValues("special_font");
            GameCanvas.glyphData = parseIntList(p.getValue("info"));
            // The parser's sections are cleared before the glyph table is built, so its memory can
            // be reclaimed first.
            p.sections.clear();
            p = null;
            System.gc();
            GameCanvas.glyphTable = new int[g.length][];
            for (int i = 0; i < g.length; i++) {
                GameCanvas.glyphTable[i] = parseCodeList(g[i]);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any failure leaves the text arrays that were already assigned in place.
     */
    void loadLocaleText(int localeIndex) {
        try {
            String l = GameCanvas.localeCodes[localeIndex];
            IniParser i = new IniParser("/text__" + l + ".txt");
            GameCanvas.menuLabels = i.getValues("softkeys");
            GameCanvas.labelTexts = i.getValues("ships");
            GameCanvas.bannerTexts = i.getValues("system_msg");
            GameCanvas.messages = i.getValues("game_msg");
            GameCanvas.optionLabels = i.getValues("option");
            GameCanvas.aboutLines = i.getValues("about");
            GameCanvas.helpLines = i.getValues("help");
            GameCanvas.pauseLabels = i.getValues("pause");
            i.sections.clear();
            i = null;
            System.gc();
        } catch (Exception ignored) {
        }
    }

    public void detectLocale() {
        String l = System.getProperty("microedition.locale");

        if (null == l) {
            GameCanvas.highScore = 1;
            return;
        }

        // highScore ends up as the 1-based index of the first code that prefixes the device
        // locale, so "en-US" matches "en". A null locale or no match selects entry 1.
        for (GameCanvas.highScore = 1; GameCanvas.highScore <= GameCanvas.localeCount; GameCanvas.highScore++)
            if (l.startsWith(GameCanvas.localeCodes[GameCanvas.highScore - 1])) {
                break;
            }
        if (GameCanvas.highScore >= GameCanvas.localeCount + 1) {
            GameCanvas.highScore = 1;
        }
    }

    public void drawMenu(Graphics g) {
        setOffset(0, 0);

        setColor(g, packRgb(0, 0, 255));
        g.fillRect(0, 0, screenWidth, screenHeight);

        final int listSize = levelNames2.length;
        int x, ox = 0;
        int dir = -1;
        int xw = screenWidth;
        int s = 0;
        // The step is chosen so it divides the screen width exactly, e.g. 240/12 = 20 frames and
        // 176/8 = 22 frames. Each slide then stops with the entries on multiples of screenWidth.
        // Any other width moves in one jump of a full width.
        switch (xw) {
            default:
                s = xw;
                break;
            case 240:
            case 120:
            case 132:
                s = 12;
                break;
            case 208:
            case 176:
            case 128:
                s = 8;
                break;
            case 180:
            case 130:
                s = 10;
                break;
        }

        int[] xx = new int[listSize];

        // The entry at highScore-1 starts one screen width to the right, the next at two widths,
        // wrapping round the list. The first slide left with dir = -1 then brings the current
        // entry to x = 0.
        for (int l = 0, i = GameCanvas.highScore - 1; l < listSize; l++) {
            xx[i] = screenWidth * (l + 1);

            if (levelNames2.length <= ++i) {
                i = 0;
            }
        }

        setOffset(0, 0);

        setSoftKey(0, "OK");
        setSoftKey(1, null);
        int y = 0;
        int l;

        do {
            for (System.gc(), screenGraphics.setColor(48369), screenGraphics.fillRect(0, 0, screenWidth, screenHeight), screenGraphics.setColor(20878), x = 0, screenGraphics.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight / 4); x < 4; x++) {
                l = g.TOP | g.LEFT;
                if (2 == x) {
                    l = g.TOP | g.RIGHT;
                }

                if (null != cachedImages[x]) {
                    drawImage(screenGraphics, cachedImages[x], hudPositions[x][0], hudPositions[x][1], l);
                }
            }

            // wrap the entries that scrolled off either side
            for (l = 0; l < listSize; l++) {
                // Entries are kept on a ring of listSize screen widths. One that has gone a full
                // width off the left is moved to the far right end, and the reverse when sliding
                // right.
                if (-1 == dir) {
                    if (xx[l] <= -screenWidth) {
                        xx[l] = screenWidth * (listSize - 1);
                    }
                } else if (1 == dir) {
                    if (screenWidth * (listSize - 1) <= xx[l]) {
                        xx[l] = -screenWidth;
                    }
                }
            }

            // slide the entries by one screen width
            while (0 != dir) {
                y = screenHeight - scaleX(arenaShrink) - fontHeight() * 5 / 4 - 7;

                screenGraphics.setColor(20878);
                screenGraphics.fillRect(0, y - 3, screenWidth, fontHeight() + 15);

                screenGraphics.setColor(7844608);

                for (l = 0; l < listSize; l++) {
                    if (-1 == dir) {
                        xx[l] -= s;
                    } else if (1 == dir) {
                        xx[l] += s;
                    }

                    drawText(screenGraphics, levelNames2[l], xx[l] + (screenWidth - stringWidth(levelNames2[l])) / 2, y, g.TOP | g.LEFT, false);
                }
                ox += s;

                // ox counts the pixels moved in this slide. Reaching one screen width ends the
                // animation.
                if (screenWidth <= ox) {
                    dir = 0;
                    ox = 0;
                }

                screenGraphics.setColor(20878);
                screenGraphics.fillRect(0, y, scaleX(11), fontHeight());
                screenGraphics.fillRect(screenWidth - scaleX(11), y, scaleX(11), fontHeight());

                drawImage(screenGraphics, cachedImages[9], scaleX(5), y + fontHeight() / 2, g.VCENTER | g.LEFT, false);
                drawImage(screenGraphics, cachedImages[6], scaleX(10), y + fontHeight() / 2, g.VCENTER | g.LEFT, false);

                drawImage(screenGraphics, cachedImages[8], screenWidth - scaleX(5), y + fontHeight() / 2, g.VCENTER | g.RIGHT, false);
                drawImage(screenGraphics, cachedImages[7], screenWidth - scaleX(10), y + fontHeight() / 2, g.VCENTER | g.RIGHT, false);

                y = screenHeight - scaleX(arenaShrink) - 2;

                if (null != cachedImages[4]) {
                    drawImage(screenGraphics, cachedImages[4], screenWidth / 2, y, g.BOTTOM | g.HCENTER, false);
                }

                flush(true);
                limitFrameRate();
            }

            l = 1;
            y = 0;

            // wait for a selection or a direction key
            while (0 != l) {
                // l stays 1 for any key that is neither a selection nor a direction, so the loop
                // keeps polling.
                l = 0;
                x = readKey();
                // Any of these bits ends the menu with running cleared. The language chosen so far
                // stays in highScore.
                if (0 != (x & 0x100000) || 0 != (x & 0x20) || 0 != (x & 0x200000)) {
                    y = 1;
                    GameCanvas.running = false;
                    break;
                }
                if (0 != (x & 0x40040) || 0 != (x & 0x40)) {
                    dir = -1;

                    // highScore is the 1-based index of the shown entry and wraps between 1 and
                    // the list length in both directions.
                    if (GameCanvas.highScore < levelNames2.length) ++GameCanvas.highScore;
                    else GameCanvas.highScore = 1;
                } else if (0 != (x & 0x10010) || 0 != (x & 0x10)) {
                    dir = 1;

                    if (GameCanvas.highScore > 1) --GameCanvas.highScore;
                    else GameCanvas.highScore = levelNames2.length;
                } else {
                    l = 1;
                }
            }
        } while (0 == y);
    }

    public static void setColor(Graphics g, int color) {
        g.setColor(color);
    }

    public void loadLocales() {
        IniParser p = null;

        try {
            try {
                p = new IniParser("lang.txt");
            } catch (Exception ignored) {
            }

            String[] l = p.getValues("lang");
            p.sections.clear();
            p = null;
            System.gc();

            GameCanvas.localeCodes = new String[l.length];
            GameCanvas.levelNames2 = new String[l.length];
            int i = 0;

            Vector v = new Vector();
            int c;

            // Each "lang" value is "code,name" split at the first comma. A value without a comma
            // makes substring throw, and the outer catch then ends the whole load.
            for (int k = 0; k < l.length; k++) {
                c = l[k].indexOf(",");
                GameCanvas.localeCodes[i] = l[k].substring(0, c);
                GameCanvas.levelNames2[i] = l[k].substring(c + 1, l[k].length());

                // keep only languages whose text resource exists
                try {
                    new DataInputStream(getClass().getResourceAsStream("/text__" + GameCanvas.localeCodes[i] + ".txt")).close();
                    System.gc();
                } catch (Exception e) {
                    continue;
                }

                v.addElement(GameCanvas.levelNames2[i++]);
            }

            GameCanvas.localeCount = i;
            // levelNames2 is rebuilt at the exact count of languages that have a text file.
            GameCanvas.levelNames2 = new String[GameCanvas.localeCount];
            i = 0;

            for (Enumeration e = v.elements(); e.hasMoreElements();) {
                GameCanvas.levelNames2[i++] = (String) e.nextElement();
            }

            v = null;
            System.gc();
        } catch (Exception ignored) {
        }
    }

    public void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        drawImage(g, img, x, y, anchor, true);
    }

    public void drawImage(Graphics g, Image img, int x, int y, int anchor, boolean scaled) {
        try {
            if (null == img) {
                return;
            }

            if (scaled) {
                // Scaling multiplies before it divides so integer division loses as little as
                // possible, e.g. 50 becomes 50*168/120 = 70 and 7 becomes 9. The offset is added
                // after scaling because setOffset already stores it scaled.
                x = x * 168 / 120;
                y = y * 168 / 120;
            }

            g.drawImage(img, offsetX + x, offsetY + y, anchor);
        } catch (Exception ignored) {
        }
    }

    /**
     * glyphData holds an (x offset, width) pair per glyph: A-Z are glyphs 0-25, a-z are 26-51, 0-9
     * are 52-61. A space takes its width from slot 17, the width of glyph 8. A character that is
     * neither mapped nor in glyphTable has width 0.
     */
    private final static int charWidth(int c) {
        int w = 0;

        if (32 == c || 0 == c) {
            w = GameCanvas.glyphData[17];
        } else if (65 <= c && c <= 90) {
            w = GameCanvas.glyphData[(c - 65) * 2 + 1];
        } else if (97 <= c && c <= 122) {
            w = GameCanvas.glyphData[(c - 97 + 26) * 2 + 1];
        } else if (48 <= c && c <= 57) {
            w = GameCanvas.glyphData[(c - 48 + 52) * 2 + 1];
        } else {
            for (int i = 0; i < GameCanvas.glyphTable.length; i++) {
                if (GameCanvas.glyphTable[i][0] == c) {
                    return GameCanvas.glyphData[GameCanvas.glyphTable[i][1] * 2 + 1];
                }
            }
        }

        return w;
    }

    private static final int stringWidth(String s) {
        int i = 0;
        int w = 0;

        for (i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }

        return w;
    }

    public static void drawText(Graphics g, String s, int x, int y, int a) {
        int b = fontHeight();
        int c = 2;
        int i = x;
        int h = y - b;

        if ((a & g.LEFT) == 0) {
            if ((a & g.HCENTER) != 0) {
                i -= stringWidth(s) / 2;
            } else if ((a & g.RIGHT) != 0) {
                i -= stringWidth(s);
            }
        }

        // h starts at y - 15. TOP gives h = y, while BASELINE and BOTTOM both leave y - 15, since
        // fontHeight() equals b. VCENTER gives y - 8.
        if ((a & g.BASELINE) == 0) {
            if ((a & g.TOP) != 0) {
                h += b;
            } else if ((a & g.BOTTOM) != 0) {
                h -= fontHeight() - b;
            } else if ((a & g.VCENTER) != 0) {
                h += fontHeight() / c;
            }
        }

        try {
            for (int j = 0; j < s.length(); j++) {
                int k = -1;
                int w = 0;
                char ch = s.charAt(j);

                if (32 == ch || 0 == ch) {
                    k = -1;
                    i += GameCanvas.glyphData[17];
                } else if (65 <= ch && ch <= 90) {
                    k = ch - 65;
                    w = GameCanvas.glyphData[k * 2 + 1];
                } else if (97 <= ch && ch <= 122) {
                    k = ch - 97 + 26;
                    w = GameCanvas.glyphData[k * 2 + 1];
                } else if (48 <= ch && ch <= 57) {
                    k = ch - 48 + 52;
                    w = GameCanvas.glyphData[k * 2 + 1];
                } else {
                    k = -1;

                    // special characters are composed of several glyphs
                    for (int l = 0; l < GameCanvas.glyphTable.length; l++) {
                        if (GameCanvas.glyphTable[l][0] != ch) {
                            continue;
                        }

                        for (int m = 1; m < GameCanvas.glyphTable[l].length; m++) {
                            int p = GameCanvas.glyphData[GameCanvas.glyphTable[l][m] * 2];
                            int q = GameCanvas.glyphData[GameCanvas.glyphTable[l][m] * 2 + 1];
                            int r = 0;
                            int t = b;

                            // This test uses the row index, not the glyph index. From row 52 on,
                            // the second component is raised by 2 pixels.
                            if (52 <= l && m == 2) {
                                drawImageClipped(g, GameCanvas.fontImage, i, h - 2, p, r, q, t);
                            } else {
                                drawImageClipped(g, GameCanvas.fontImage, i, h, p, r, q, t);
                            }
                        }

                        i += GameCanvas.glyphData[GameCanvas.glyphTable[l][1] * 2 + 1];
                        break;
                    }
                }

                if (0 <= k) {
                    int u = GameCanvas.glyphData[k * 2];
                    int v = GameCanvas.glyphData[k * 2 + 1];
                    int z = 0;
                    int q = fontHeight();

                    drawImageClipped(g, GameCanvas.fontImage, i, h, u, z, v, q);
                    i += w;
                }
            }
            // Each glyph left the clip set to its own cell, so the full screen is restored here. A
            // RuntimeException skips this reset.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } catch (RuntimeException e) {
        }
    }

    public static void drawScaledText(Graphics g, String t, int x, int y, int anchor) {
        drawText(g, t, x, y, anchor, true);
    }

    /**
     * The clip limits drawing to the w by h destination, and the whole font strip is shifted by
     * (cx, cy). Only that cell of the strip shows.
     */
    public static void drawImageClipped(Graphics g, Image i, int x, int y, int cx, int cy, int w, int h) {
        try {
            g.setClip(x, y, w, h);
            g.drawImage(i, x - cx, y - cy, g.TOP | g.LEFT);
        } catch (Exception ignored) {
        }
    }

    /**
     * The offset is applied only on the scaled path. Unscaled text is placed at raw screen
     * coordinates.
     */
    public static void drawText(Graphics g, String t, int x, int y, int anchor, boolean scaled) {
        if (scaled) {
            x = x * 168 / 120 + offsetX;
            y = y * 168 / 120 + offsetY;
        }

        drawText(g, t, x, y, anchor);
    }

    public static void fillScaledRect(Graphics g, int x, int y, int w, int h) {
        x = x * 168 / 120;
        y = y * 168 / 120;
        w = w * 168 / 120;
        h = h * 168 / 120;

        g.fillRect(offsetX + x, offsetY + y, w, h);
    }

    public void setOffset(int x, int y) {
        x = x * 168 / 120;
        y = y * 168 / 120;

        GameCanvas.offsetX = x;
        GameCanvas.offsetY = y;
    }

    /**
     * Only entry number length is decoded, into slot 0. reload forces the read even though the
     * slot starts empty.
     */
    public Image loadImage(String file, int length) {
        Image[] img = new Image[1];
        loadImages(file, img, length, length + 1, 0, true);
        return img[0];
    }

    public void loadImages(String file, Image[] icons, int iconLength, int iconArrayLength, int iconLocation) {
        loadImages(file, icons, iconLength, iconArrayLength, iconLocation, false);
    }

    /**
     * The file starts with one int that is ignored, then holds entries of an int size followed by
     * that many bytes. Entries below iconLength are skipped. Later ones fill icons consecutively
     * from iconLocation. An entry of size 0 leaves its slot unchanged but still uses it.
     */
    public void loadImages(String file, Image[] icons, int iconLength, int iconArrayLength, int iconLocation, boolean reload) {
        try {
            System.gc();

            // nothing to do when every requested image is already loaded
            if (!reload) {
                boolean b = true;
                for (int i = iconLength; i < iconArrayLength; i++) {
                    if (icons[iconLocation + i] == null) {
                        b = false;
                    }
                }

                if (b) {
                    return;
                }
            }

            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(file));
            in.readInt();

            int iconImageStart = 0;

            for (int i = 0; i < iconArrayLength; i++) {
                //Read ImageSize
                int size = in.readInt();

                if (i >= iconLength) {
                    if (size > 0) {
                        byte[] imageData = new byte[size];
                        in.readFully(imageData);
                        // The old image is released and collected before the new one is decoded,
                        // so both are never held at once.
                        icons[iconLocation + iconImageStart] = null;
                        System.gc();
                        Thread.yield();
                        icons[iconLocation + iconImageStart] = Image.createImage(imageData, 0, imageData.length);
                        imageData = null;
                        System.gc();
                        Thread.yield();
                    }
                    iconImageStart++;
                } else {
                    in.skipBytes(size);
                }
            }

            in.close();
            in = null;
            System.gc();
        } catch (Exception ignored) {
            resetCursor();
            pauseBriefly();
            if (paused2) {
                setSoftKey(0, menuLabels[0]);
                setSoftKey(1, null);
                errorState = 0;
                exitCode = 0;
            }
        }
    }

    public final void clearHighlight(int i) {
    }

    /**
     * 120 design units map to 168 pixels. A round trip can lose a pixel, e.g. scaleX(1) = 1 but
     * unscaleX(1) = 0.
     */
    private final int scaleX(int s) {
        return s * 168 / 120;
    }

    private final int unscaleX(int s) {
        return s * 120 / 168;
    }

    /**
     * Each step z moves a 50 pixel band 4 pixels right, so the image shows from x up to x - 50 +
     * 4z. The margins and the area below are painted over every frame.
     */
    private void drawTransition(Graphics g, int z, Image b, Image a) {
        setColor(g, packRgb(1, 1, 101));

        int x = (screenWidth - b.getWidth()) / 2;
        int y = (screenHeight - b.getHeight()) / 2;
        int s = 4;

        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(b, x, (screenHeight - b.getHeight()) / 2, g.TOP | g.LEFT);

        g.fillRect(x - 50 + z * s, y, 50, b.getHeight());
        g.fillRect(x + z * s, y, screenWidth + 10, b.getHeight());
        g.fillRect(0, y, x, b.getHeight());
        g.fillRect(screenWidth - x, y, x, b.getHeight());
        g.fillRect(0, y + b.getHeight(), screenWidth, screenHeight - y);

        flush(false);
    }

    /**
     * A new Command is made only when the label changes, and null removes the key. Every call ends
     * with a 100 ms sleep.
     */
    public final void setSoftKey(int i, String s) {
        if (i == 0) {
            if (s == null) {
                if (leftCommand != null) {
                    leftCommand = null;
                }
            } else if (leftCommand == null) {
                leftCommand = new Command(s, Command.SCREEN, 1);
            } else if (!(leftCommand.getLabel().equals(s))) {
                leftCommand = new Command(s, Command.SCREEN, 1);
            }
        } else if (i == 1) {
            if (s == null) {
                if (rightCommand != null) {
                    rightCommand = null;
                }
            } else if (rightCommand == null) {
                rightCommand = new Command(s, Command.SCREEN, 2);
            } else if (!(rightCommand.getLabel().equals(s))) {
                rightCommand = new Command(s, Command.SCREEN, 2);
            }
        }
        System.gc();
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
    }

    private void drawSoftKeys(Graphics g) {
        try {
            if (null == g) {
                return;
            }

            // The soft key bar fills the bottom scaleX(arenaShrink) pixels, with labels 2 pixels
            // below its top.
            int y = screenHeight - scaleX(arenaShrink);
            int pad = 0;

            g.setColor(9273951);
            g.fillRect(0, y, screenWidth, scaleX(arenaShrink));

            if (leftCommand != null || rightCommand != null) {
                g.setColor(7844608);
                y = screenHeight - scaleX(arenaShrink) + 2;

                if (leftCommand != null) {
                    drawText(g, leftCommand.getLabel(), 5, y, g.TOP | g.LEFT, false);
                }
                if (rightCommand != null) {
                    drawText(g, rightCommand.getLabel(), screenWidth - 5, y, g.RIGHT | g.TOP, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Soft keys are drawn only when asked and the bar has a height. serviceRepaints blocks until
     * the paint is done, so repaintPending is false throughout that paint.
     */
    public void flush(boolean setPart) {
        if (setPart && 0 != arenaShrink) {
            drawSoftKeys(screenGraphics);
        }

        GameCanvas.repaintPending = false;
        repaint();
        serviceRepaints();
        GameCanvas.repaintPending = true;
    }
}
