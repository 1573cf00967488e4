import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Each menu here runs its own loop that redraws the whole frame and reads one key per pass, so it
 * blocks the calling thread until a choice is made.
 */
final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener
{
    static Graphics screenGraphics;
    static int demoMode = 0;
    Runtime runtime = Runtime.getRuntime();
    static int tick;
    static byte[] dataBuffer = new byte[ 10000 ];
    static int counter2 = 0;
    int[] itemHeights = new int[ 9 ];
    static int lastState;
    static int bombCount;
    static int exitCode = 0;
    static int selectedOption = 1;
    static int difficulty2 = 6;
    static int[] cursorPos = new int[ 2 ];
    static int[] offsets = new int[ 2 ];
    static int[][] slotY = new int[ 5 ][ 7 ];
    static int[] actionOffsetX = new int[ 50 ];
    static int[] bombFrame = new int[ 30 ];
    /**
     * The menus index menuLabels up to 5, messages up to 12 and bannerTexts up to 9, so these
     * arrays must be loaded before any menu runs.
     */
    private static String[] menuLabels = null;
    private static String[] bannerTexts = null;
    private static String[] messages = null;
    private static String[] optionLabels = null;
    private static String[] pauseLabels = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int extraWidth = 0;
    private static int altitudeBase = 0;
    private static int arenaShrink = 0;
    private static Image[] cachedImages = null;
    private static int errorState = 0;
    private static boolean paused2 = false;
    private static int soundOff = 0;
    private int[][] hudPositions;
    private static boolean continueFlag = false;
    
    private void showMainMenu2() {
        setOffset(0, 0);
        screenGraphics.setColor(0, 0, 255);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        setSoftKey(0, menuLabels[0]);
        setSoftKey(1, menuLabels[1]);
        int boxWidth = scaleX(100);
        // The box has one line of margin above the options and one below. For example, difficulty2
        // 6 with 12-pixel text gives 8 * 12 = 96 pixels.
        int boxHeight = fontHeight() * (difficulty2 + 2);
        int arenaHeight = screenHeight - scaleX(arenaShrink);
        int boxX = screenWidth / 2 - boxWidth / 2;
        // The box is centred in the screen height minus scaleX(arenaShrink), not in the full
        // screen.
        int boxY = arenaHeight / 2 - boxHeight / 2;
        int selected2 = 0;
        int optionCount = difficulty2;
        boolean running = true;
        boolean canceled = false;
        while (true) {
            if (!running)
                break;
            screenGraphics.setColor(0, 0, 255);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            fontHeight();
            int lineHeight = fontHeight();
            System.gc();
            screenGraphics.setColor(48369);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            screenGraphics.setColor(20878);
            screenGraphics.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight / 4);
            for (int i = 0; i < 4; ++i) {
                int anchor = (4 | 16);
                if (2 == i)
                    anchor = (8 | 16);
                // cachedImages must hold at least five slots and hudPositions at least four rows.
                // A null image slot is skipped.
                if (null != cachedImages[i])
                    drawImage(screenGraphics, cachedImages[i], hudPositions[i][0], hudPositions[i][1], anchor);
            }
            screenGraphics.setColor(9273951);
            screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            screenGraphics.setColor(7967048);
            screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            screenGraphics.setColor(4482560);
            screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            screenGraphics.setColor(2307072);
            screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            screenGraphics.setColor(461312);
            screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            screenGraphics.setColor(4482560);
            screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            screenGraphics.setColor(11451536);
            screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);
            // The highlight row starts one line below the box top. For example, with 12-pixel text
            // and selected2 2, it starts at boxY + 36. It is inset 3 pixels on each side so that
            // the 3-pixel bevel stays visible.
            int selY = boxY + lineHeight + fontHeight() * selected2;
            screenGraphics.setColor(7487250);
            screenGraphics.fillRect(boxX + 3, selY, boxWidth - 6, fontHeight() + 1);
            screenGraphics.setColor(7844608);
            for (int i = 0; i < optionCount; ++i) {
                int optionY = boxY + lineHeight + fontHeight() * i;
                drawText(screenGraphics, new StringBuffer().append(messages[12]).append(" ").append(i + 1).toString(), screenWidth / 2, optionY, screenGraphics.HCENTER | screenGraphics.TOP, false);
            }
            // The footer image is bottom-anchored 2 pixels above the same reduced area used to
            // centre the box.
            int footerY = screenHeight - scaleX(arenaShrink) - 2;
            if (null != cachedImages[4])
                drawImageWithFlag(screenGraphics, cachedImages[4], screenWidth / 2, footerY, screenGraphics.BOTTOM | screenGraphics.HCENTER, false);
            flush(true);
            int keys = readKey();
            if ((keys & 0x400000) != 0) {
                canceled = true;
                break;
            } else if ((keys & 0x20004) != 0) {
                // Up and down wrap around, so selected2 always stays within 0 to optionCount - 1.
                selected2 -= 1;
                if (selected2 < 0) {
                    selected2 = (optionCount - 1);
                }
            } else if ((keys & 0x80100) != 0) {
                selected2 += 1;
                if (optionCount <= selected2) {
                    selected2 = 0;
                }
            } else if ((keys & 0x200000) != 0 || (keys & 0x100000) != 0) {
                // selectedOption is 1-based, and only the confirm path changes it. A cancel leaves
                // the earlier value in place.
                selectedOption = (1 + selected2);
                running = false;
            }
        }
        // Cancel sets errorState to 0 and confirm sets it to 6. The soft keys are reset only on
        // cancel.
        if (canceled) {
            setSoftKey(0, menuLabels[0]);
            setSoftKey(1, null);
            errorState = 0;
        } else {
            errorState = 6;
        }
    }
    
    private boolean showMessageBox(String msg) {
        setOffset(0, 0);
        int boxWidth = scaleX(100);
        // The height is fixed at five font lines however many lines the wrapped text has. There is
        // no highlight row here. The soft keys set below are left in place for the caller to
        // restore.
        int boxHeight = fontHeight() * 5;
        int arenaHeight = screenHeight - scaleX(arenaShrink);
        int boxX = screenWidth / 2 - boxWidth / 2;
        int boxY = arenaHeight / 2 - boxHeight / 2;
        int selected2 = 0;
        setSoftKey(0, menuLabels[4]);
        setSoftKey(1, menuLabels[5]);
        String[] lines = wrapText(msg, boxWidth - 10, null);
        while (true) {
            try {
                fontHeight();
                int lineHeight = fontHeight();
                System.gc();
                screenGraphics.setColor(9273951);
                screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                screenGraphics.setColor(7967048);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
                screenGraphics.setColor(2307072);
                screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
                screenGraphics.setColor(461312);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
                screenGraphics.setColor(11451536);
                screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);
                screenGraphics.setColor(7844608);
                int textY = boxY + lineHeight;
                for (int i = 0; i < lines.length; ++i) {
                    drawText(screenGraphics, lines[i], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                    textY += fontHeight();
                }
                flush(true);
                int keys = readKey();
                if ((keys & 0x200000) != 0) {
                    return true;
                } else if ((keys & 0x400000) != 0) {
                    return false;
                }
            } catch (Exception e) {
                return true;
            }
        }
    }
    
    private int showSelectionMenu() {
        setOffset(0, 0);
        pauseBriefly();
        int boxWidth = scaleX(100);
        int boxHeight = fontHeight() * 5;
        int arenaHeight = screenHeight - scaleX(arenaShrink);
        int boxX = screenWidth / 2 - boxWidth / 2;
        int boxY = arenaHeight / 2 - boxHeight / 2;
        int selected = 0;
        setSoftKey(0, menuLabels[0]);
        setSoftKey(1, menuLabels[1]);
        int optionCount = 3;
        boolean running = true;
        boolean canceled = false;
        try {
            while (true) {
                if (!running)
                    break;
                fontHeight();
                int lineHeight = fontHeight();
                System.gc();
                screenGraphics.setColor(9273951);
                screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                screenGraphics.setColor(7967048);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
                screenGraphics.setColor(2307072);
                screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
                screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
                screenGraphics.setColor(461312);
                screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
                screenGraphics.setColor(4482560);
                screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
                screenGraphics.setColor(11451536);
                screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
                screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);
                int selY = boxY + lineHeight + fontHeight() * selected;
                screenGraphics.setColor(7487250);
                screenGraphics.fillRect(boxX + 3, selY, boxWidth - 6, fontHeight() + 1);
                screenGraphics.setColor(7844608);
                int textY = boxY + lineHeight;
                drawText(screenGraphics, pauseLabels[0], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                textY = boxY + lineHeight + fontHeight();
                // soundOff is used as an index, so optionLabels needs an entry for each value it
                // can hold.
                drawText(screenGraphics, optionLabels[soundOff], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                textY = boxY + lineHeight + fontHeight() * 2;
                drawText(screenGraphics, pauseLabels[1], screenWidth / 2, textY, screenGraphics.HCENTER | screenGraphics.TOP, false);
                flush(true);
                int keys = readKey();
                resetCursor();
                if ((keys & 0x400000) == 0) {
                    if ((keys & 0x20004) != 0) {
                        selected -= 1;
                        if (selected < 0) {
                            selected = (optionCount - 1);
                        }
                        // The left soft key label depends on the row, so it is updated on every
                        // move. Row 1 uses menuLabels[3] and the other rows use menuLabels[0].
                        switch (selected) {
                            case 0:
                            case 2:
                                setSoftKey(0, menuLabels[0]);
                                break;
                            case 1:
                                setSoftKey(0, menuLabels[3]);
                                break;
                        }
                        continue;
                    } else if ((keys & 0x80100) != 0) {
                        selected += 1;
                        if (optionCount <= selected) {
                            selected = 0;
                        }
                        switch (selected) {
                            case 0:
                            case 2:
                                setSoftKey(0, menuLabels[0]);
                                break;
                            case 1:
                                setSoftKey(0, menuLabels[3]);
                                break;
                        }
                        continue;
                    } else if ((keys & 0x10010) == 0 && (keys & 0x40040) == 0) {
                        if ((keys & 0x200000) == 0 && (keys & 0x100000) == 0) {
                            continue;
                        }
                        // Confirm resumes on row 0 and toggles sound on row 1. On row 2 it asks
                        // for confirmation through showMessageBox, and a yes ends the menu with
                        // result 1. A no restores the soft keys that the message box replaced.
                        switch (selected) {
                            case 0:
                                running = false;
                                break;
                            case 1:
                                toggleSound();
                                break;
                            case 2:
                                if (showMessageBox(bannerTexts[9])) {
                                    canceled = true;
                                    running = false;
                                } else {
                                    setSoftKey(0, menuLabels[0]);
                                    setSoftKey(1, menuLabels[1]);
                                }
                                break;
                        }
                    } else switch (selected) {
                            case 1:
                                toggleSound();
                                break;
                        }
                    continue;
                } else {
                    // "back" soft key
                    canceled = false;
                    break;
                }
            }
            // Settings are saved only when the loop ends without an exception. An exception skips
            // the save but still falls through to the resume path.
            saveSettings();
        } catch (Exception e) {
        }
        // This is cleared on every exit, undoing the flag that hideNotify sets while paused2 is
        // true.
        continueFlag = false;
        if (canceled) {
            setSoftKey(0, menuLabels[0]);
            setSoftKey(1, null);
            return 1;
        }
        // Result 0 means resume: the sound, the offset (extraWidth, altitudeBase) and the in-game
        // soft key are restored. Result 1 means the quit was confirmed.
        playSound(0);
        setOffset(extraWidth, altitudeBase);
        setSoftKey(0, menuLabels[2]);
        setSoftKey(1, null);
        return 0;
    }
    
    private final String[] wrapText(String text, int maxWidth, Font font) {
        int charIndex = 0;
        int textLen = text.length() - 1;
        Vector lines = new Vector(10);
        try {
            // Text shorter than maxWidth / 20 + 1 characters is returned as one line without
            // measuring. For example, maxWidth 90 gives 90 / 20 + 1 = 5, so strings of up to 4
            // characters skip wrapping. Empty text also ends here.
            if (text.length() < maxWidth / 20 + 1) {
                return new String[] {text};
            }
            while (charIndex <= textLen) {
                int lineWidth = 0;
                int lastSpacePos = 0;
                StringBuffer line = new StringBuffer();
                char ch;
                while (true) {
                    ch = text.charAt(charIndex);
                    if (null == font) {
                        lineWidth += charWidth(ch);
                    } else {
                        String charStr = String.valueOf(ch);
                        lineWidth += font.stringWidth(charStr);
                    }
                    // a literal backslash followed by 'n' forces a line break
                    if (ch == '\\' && text.charAt(charIndex + 1) == 'n') {
                        charIndex += 2;
                        ch = ' ';
                        break;
                    } else if (lineWidth >= maxWidth) {
                        break;
                    } else {
                        if (ch == ' ' || ch == '-') {
                            lastSpacePos = line.length();
                        }
                        line.append(ch);
                    }
                    charIndex += 1;
                    if (charIndex > textLen)
                        break;
                }
                String lineStr = line.toString();
                // When the scan stopped in mid-word, the line is cut back to just after its last
                // space or hyphen and charIndex is rewound so the cut-off part is read again. For
                // example, line "ab cd" (length 5) with lastSpacePos 2 becomes "ab ", and
                // charIndex moves back 5 - 2 - 1 = 2 characters. A break at position 0 is never
                // used, so a single unbroken word stays whole.
                if (charIndex <= textLen && ch != ' ' && text.charAt(charIndex - 1) != ' ') {
                    if (lastSpacePos > 0) {
                        lineStr = lineStr.substring(0, lastSpacePos + 1);
                        charIndex -= line.length() - lastSpacePos - 1;
                    }
                }
                // Only one leading space is dropped, which is the separator left over from the
                // previous break.
                if (lineStr.length() > 0 && lineStr.charAt(0) == ' ') {
                    lines.addElement(lineStr.substring(1, lineStr.length()));
                } else {
                    lines.addElement(lineStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    
    private final int[] parseIntList(String text) {
        int[] values = new int[256];
        int[] result = null;
        int index = 0;
        int startPos = 0;
        int commaPos = 0;
        try {
            for (int i = 0; i < values.length; ++i) {
                // 44 is the character code of ','. Every entry must be comma-terminated: "3,14,7,"
                // gives {3, 14, 7}. A non-number makes the method return null, and at most 256
                // entries are read.
                commaPos = text.indexOf(44, startPos);
                values[i] = Integer.parseInt(text.substring(startPos, commaPos), 10);
                startPos = commaPos + 1;
                ++index;
                if (text.length() <= startPos)
                    break;
            }
            result = new int[index];
            System.arraycopy(values, 0, result, 0, index);
        } catch (NumberFormatException e) {
        }
        return result;
    }
    
    public final int[] parseCodeList(String text) {
        int[] values = new int[100];
        int[] result = null;
        int index = 0;
        int startPos = 0;
        int spacePos = 0;
        try {
            for (int i = 0; i < values.length; ++i) {
                spacePos = text.indexOf(' ', startPos);
                // The last token needs no trailing space because the end of the text stands in for
                // it. At most 100 values are read, and a non-number returns null after the stack
                // trace.
                if (-1 == spacePos)
                    spacePos = text.length();
                if (0 == i) {
                    // The first token contributes the code of its first character. Every later
                    // token is parsed and lowered by one, so "A 3 5" gives {65, 2, 4}.
                    values[i] = text.substring(startPos, spacePos).charAt(0);
                } else {
                    values[i] = Integer.parseInt(text.substring(startPos, spacePos), 10) - 1;
                }
                startPos = spacePos + 1;
                ++index;
                if (text.length() <= startPos)
                    break;
            }
            result = new int[index];
            System.arraycopy(values, 0, result, 0, index);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public void showNotify() {
        resetCursor();
    }
    
    public void hideNotify() {
        resetCursor();
        // continueFlag is raised only while paused2 is true, and it stays raised until
        // showSelectionMenu returns.
        if (paused2) {
            pauseBriefly();
            continueFlag = true;
        }
    }
}
