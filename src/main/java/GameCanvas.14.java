import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends FullCanvas
    implements Runnable, PlayerListener, CommandListener
{
    GameMidlet midlet;
    static Graphics screenGraphics;
    static int stateCode = 0;
    static int stateParam;
    static int stateFlags = 0;
    static Image[] helpIcons = new Image[7];
    static int modeIndex;
    static int optionIndex = 0;
    static int selectedOption = 1;
    static int[] pairValues = new int[2];
    static int[][] gridTableX = new int[5][7];
    static int[][] gridTableY = new int[5][7];
    static int[] bufferX = new int[30];
    static int[] bufferY = new int[30];
    static int[] bufferZ = new int[30];
    static int lastAction = -2;
    static int menuState = 0;
    private static String[] menuLabels = null;
    private static String[] optionLabels = null;
    private static String[] aboutScreen = null;
    private static String[] helpScreen = null;
    public static int highScore = 0;
    public static String[] levelNames2 = null;
    private static int screenshowAbout = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int bottomBarHeight = 0;
    private static Image[] cachedImages = null;
    private static int errorState = 0;
    private static int soundOff = 0;
    private int[][] hudPositions;

    /**
     * Draws one loading frame at the given percent. Any exception, including one from an unloaded
     * cachedImages or a null hudPositions, ends the frame without being reported.
     */
    public final void drawProgress(Graphics g, int percent)
    {
        try
        {
            setOffset(0, 0);
            int progressX = 0;
            int progressW = scaleX(5);

            // progressH is the track length: the screen width minus a progressW margin on each
            // side. For example, width 176 and margin 5 give 166, and 50% fills 83 px.
            int progressH = GameCanvas.screenWidth - 2 * progressW;
            int progressY2 = scaleX(5);

            // Values above 100 are clamped so the fill and the marker stay within the track. No
            // lower bound is applied.
            if (percent > 100)
            {
                percent = 100;
            }

            // Fill background
            g.setColor(48369);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.setColor(20878);
            // The division happens first, so for height 208 the band starts at 41 * 4 = 164 and is
            // 52 px tall.
            g.fillRect(0, screenHeight / 5 * 4, screenWidth, screenHeight
                    / 4);

            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                // Slot 2 is anchored by its right edge. Slots 0, 1 and 3 are anchored by their
                // top-left corner.
                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                // Missing showcase images are skipped. Slots 0-3 are showcase images, 4 is the
                // bottom image and 5 is the progress marker.
                if (null != cachedImages[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          cachedImages[i], this.hudPositions[i][0],
                          this.hudPositions[i][1], anchor);
                }
            }

            int markerHeight = 0;
            if (null != cachedImages[5])
                markerHeight = cachedImages[5].getHeight();

            // The bar sits above the bottom image area and leaves room for the marker image, which
            // is drawn above the bar.
            int progressY = GameCanvas.screenHeight - progressY2 - scaleX(4)
                    - markerHeight - 7;
            g.setColor(48369);

            // The background track extends 2 px past the fill on each side. The fill is inset 2 px
            // at the top and bottom, so a border shows around it.
            g.fillRect(progressW - 2, progressY, progressH + 4,
                        progressY2);

            g.setColor(20878);

            g.fillRect(progressW, progressY + 2, progressH * percent / 100,
                    progressY2 - 4);

            if (null != cachedImages[5])
            {
                g.drawImage(
                        cachedImages[5], progressH * percent / 100,
                        progressY - scaleX(2),
                        Graphics.BOTTOM | Graphics.LEFT);
            }

            // Same bottom anchor as the menu screens, so the image stays in place when a screen
            // changes.
            int subProgressY = GameCanvas.screenHeight - scaleX(bottomBarHeight) - 2;
            if (null != cachedImages[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      cachedImages[4], GameCanvas.screenWidth / 2,
                      subProgressY, Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            this.flush(false);

            // Gives other threads a chance to run and asks for garbage collection before the next
            // progress step.
            Thread.sleep(0L);
            Thread.sleep(0L);
            System.gc();
            Thread.yield();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs a blocking menu loop that redraws and reads a key on each pass, and returns only on the
     * leave key. Option 0 toggles sound and option 1 cycles through levelNames2.
     */
    private void showMainMenu()
    {
        setOffset(0, 0);
        GameCanvas.screenGraphics.setColor(0, 0, 255);
        GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);

        int direction = 0;
        menuState = 0;
        lastAction = -2;
        GameCanvas.selectedOption = 1;
        int boxWidth = scaleX(100);
        // Five rows: a top margin row, three text rows and a bottom margin row.
        int boxHeight = fontHeight() * 5;
        int areaHeight = screenHeight - scaleX(bottomBarHeight);
        int boxX = GameCanvas.screenWidth / 2 - boxWidth / 2;
        int boxY = areaHeight / 2 - boxHeight / 2;
        int selected = 0;
        this.setSoftKey(1, menuLabels[1]);
        this.setSoftKey(0, menuLabels[3]);
        int optionCount = 2;
        // The highlight rows are the first and third text rows. The middle row, optionLabels[2],
        // is a caption and cannot be selected, which is why optionCount is 2 while three rows are
        // drawn.
        int[] highlightOffsets = { 0, fontHeight() * 2 };

        while (true)
        {
            GameCanvas.screenGraphics.setColor(0, 0, 255);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    screenHeight);
            int unusedRow = 0;
            int lineHeight = fontHeight();
            System.gc();
            GameCanvas.screenGraphics.setColor(48369);
            GameCanvas.screenGraphics.fillRect(0, 0, screenWidth,
                    screenHeight);
            GameCanvas.screenGraphics.setColor(20878);
            GameCanvas.screenGraphics.fillRect(0, screenHeight / 5 * 4,
                    screenWidth, screenHeight / 4);
            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                if (null != cachedImages[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          cachedImages[i], this.hudPositions[i][0],
                          this.hudPositions[i][1], anchor);
                }
            }

            // Framed box with shaded borders
            GameCanvas.screenGraphics.setColor(9273951);
            // The box is filled, then given three 1 px shaded lines on each edge. The bottom edge
            // uses the last three rows and the right edge the last three columns.
            GameCanvas.screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            GameCanvas.screenGraphics.setColor(7967048);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            GameCanvas.screenGraphics.setColor(2307072);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(461312);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(11451536);
            GameCanvas.screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);

            // Highlight of the selected option
            int highlightY = boxY + lineHeight + highlightOffsets[selected];
            GameCanvas.screenGraphics.setColor(7487250);
            // The highlight is inset 3 px to stay inside the left and right borders.
            GameCanvas.screenGraphics.fillRect(boxX + 3, highlightY, boxWidth - 6, fontHeight() + 1);
            GameCanvas.screenGraphics.setColor(7844608);

            // soundOff indexes optionLabels directly, so it must be 0 or 1. Index 2 is the caption
            // on the next row.
            drawText(GameCanvas.screenGraphics, optionLabels[soundOff],
                    screenWidth / 2, boxY + lineHeight,
                    Graphics.HCENTER | Graphics.TOP, false);

            drawText(GameCanvas.screenGraphics, optionLabels[2],
                    screenWidth / 2, boxY + lineHeight + fontHeight(),
                    Graphics.HCENTER | Graphics.TOP, false);

            // highScore is used 1-based here and must be in 1..levelNames2.length before this menu
            // opens. A value of 0 throws.
            drawText(GameCanvas.screenGraphics,
                    levelNames2[highScore - 1], screenWidth / 2,
                    boxY + lineHeight + fontHeight() * 2,
                    Graphics.HCENTER | Graphics.TOP, false);

            int bottomY = GameCanvas.screenHeight
                    - scaleX(bottomBarHeight) - 2;
            if (null != cachedImages[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      cachedImages[4], GameCanvas.screenWidth / 2,
                      bottomY, Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            this.flush(true);
            // Each mask tests two bits, so either of two inputs from readKey triggers the same
            // action. The checks run in order and the first match wins, so leaving takes priority
            // when several bits are set.
            int keys = this.readKey();

            // Leave the menu
            if ((keys & 0x400000) != 0)
            {
                // Settings are saved only when the menu is left, not on each change.
                saveSettings();
                errorState = 0;
                return;
            }

            // Previous option
            if ((keys & 0x20004) != 0)
            {
                if (--selected < 0)
                {
                    selected = optionCount - 1;
                }
                continue;
            }

            // Next option
            if ((keys & 0x80100) != 0)
            {
                if (optionCount <= ++selected)
                {
                    selected = 0;
                }
                continue;
            }

            // Change the selected option backwards
            if ((keys & 0x10010) != 0)
            {
                switch (selected)
                {
                    case 0:
                        toggleSound();
                        continue;

                    case 1:
                        // The value wraps from 1 to the last entry.
                        if (highScore > 1)
                        {
                            --highScore;
                        }
                        else
                        {
                            highScore = levelNames2.length;
                        }

                        // The soft keys are set again after loadLocaleText so that they show the
                        // current menuLabels entries.
                        loadLocaleText(highScore - 1);
                        this.setSoftKey(1, menuLabels[1]);
                        this.setSoftKey(0, menuLabels[3]);
                        continue;

                    default:
                        continue;
                }
            }

            // Only these bits reach the forward change below. Any other key just redraws the menu.
            if ((keys & 0x200000) == 0
                    && (keys & 0x100000) == 0
                    && (keys & 0x40040) == 0)
            {
                continue;
            }

            // Change the selected option forwards
            switch (selected)
            {
                case 0:
                    toggleSound();
                    continue;

                case 1:
                    // The value wraps from the last entry back to 1.
                    if (highScore < levelNames2.length)
                    {
                        ++highScore;
                    }
                    else
                    {
                        highScore = 1;
                    }

                    loadLocaleText(highScore - 1);
                    this.setSoftKey(1, menuLabels[1]);
                    this.setSoftKey(0, menuLabels[3]);
                    continue;

                default:
                    continue;
            }
        }
    }

    /**
     * Runs a blocking, scrollable about box built from aboutScreen[0], aboutScreen[1] and the
     * MIDlet version. It returns on either leave key.
     */
    private void showAboutScreen()
    {
        setOffset(0, 0);
        GameCanvas.screenGraphics.setColor(0, 0, 255);
        GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        this.setSoftKey(0, null);
        this.setSoftKey(1, menuLabels[1]);

        int boxWidth = scaleX(100);
        int boxHeight = scaleX(100);
        int areaHeight = GameCanvas.screenHeight - scaleX(bottomBarHeight);
        int boxX = GameCanvas.screenWidth / 2 - boxWidth / 2;
        int boxY = areaHeight / 2 - boxHeight / 2;

        int fontHeight = fontHeight();
        scaleX(30);

        screenshowAbout = 0;

        // "\\n\\n" in source is a backslash followed by n, twice, not a newline character, and
        // wrapText receives it that way. If the MIDlet-Version property is absent, getAppProperty
        // returns null and the text ends in "null".
        String[] lines = this.wrapText(aboutScreen[0] + "\\n\\n" + aboutScreen[1] + " "
                + ((MIDlet) this.midlet).getAppProperty("MIDlet-Version"),
                boxWidth - 10, null);

        int textHeight = boxHeight - 10; // Border
        int firstLine = 0;
        // firstLine is 0 here, so this is the smaller of the rows that fit and the lines
        // available. For example, textHeight 90 and fontHeight 14 give 6 rows. It is computed
        // once, and the scroll limits below keep firstLine + visibleLines within lines.length.
        int visibleLines = textHeight / fontHeight + firstLine < lines.length
                ? textHeight / fontHeight + firstLine
                : lines.length;

        while (true)
        {
            GameCanvas.screenGraphics.setColor(0, 0, 255);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            int rowHeight = fontHeight;
            System.gc();
            GameCanvas.screenGraphics.setColor(48369);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            GameCanvas.screenGraphics.setColor(20878);
            GameCanvas.screenGraphics.fillRect(0, GameCanvas.screenHeight / 5 * 4,
                    GameCanvas.screenWidth, GameCanvas.screenHeight / 4);
            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                if (null != cachedImages[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          cachedImages[i], this.hudPositions[i][0],
                          this.hudPositions[i][1], anchor);
                }
            }

            int bottomY = GameCanvas.screenHeight - scaleX(bottomBarHeight) - 2;
            if (null != cachedImages[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      cachedImages[4], GameCanvas.screenWidth / 2,
                      bottomY, Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            // Scroll arrows above and below the box
            this.drawImage(GameCanvas.screenGraphics, cachedImages[10],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY - 4),
                    Graphics.BOTTOM | Graphics.HCENTER);
            // cachedImages[10] and [11] are drawn without a null check, unlike slots 0-5, so both
            // must be loaded before the about or help screen opens. Their coordinates pass through
            // unscaleX.
            this.drawImage(GameCanvas.screenGraphics, cachedImages[11],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY + boxHeight + 5),
                    Graphics.TOP | Graphics.HCENTER);

            // Framed box with shaded borders
            GameCanvas.screenGraphics.setColor(9273951);
            GameCanvas.screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            GameCanvas.screenGraphics.setColor(7967048);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            GameCanvas.screenGraphics.setColor(2307072);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(461312);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(11451536);
            GameCanvas.screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);

            int textY = boxY + 5;
            GameCanvas.screenGraphics.setColor(7844608);
            for (int line = firstLine; line < visibleLines + firstLine; line++)
            {
                // The first line is the centered title
                if (0 == line)
                {
                    drawText(GameCanvas.screenGraphics, lines[line],
                            GameCanvas.screenWidth / 2, textY,
                            Graphics.HCENTER | Graphics.TOP, false);
                }
                else
                {
                    drawText(GameCanvas.screenGraphics, lines[line],
                            boxX + 5, textY,
                            Graphics.LEFT | Graphics.TOP, false);
                }
                textY += fontHeight;
            }

            flush(true);
            int keys = this.readKey();

            // Leave the screen
            if ((keys & 0x100000) != 0
                    || (keys & 0x400000) != 0)
            {
                // errorState is cleared on every exit from this screen.
                errorState = 0;
                return;
            }

            // Scroll up one line
            if ((keys & 0x20004) != 0)
            {
                if (0 < firstLine)
                {
                    --firstLine;
                }
                continue;
            }

            // Scroll down one line
            if ((keys & 0x80100) != 0)
            {
                // Advance only while the last visible row is above the last line. With 6 rows and
                // 10 lines, firstLine stops at 4 (rows 4..9). When there are fewer lines than
                // rows, it never moves.
                if (textHeight / fontHeight + firstLine - 1 < lines.length - 1)
                {
                    ++firstLine;
                }
                continue;
            }

            // Scroll up one page
            if ((keys & 0x10010) != 0)
            {
                // A page is a fixed 6 lines, whatever the font height. Each step is bounded
                // separately, so a partial page stops at the top.
                for (int step = 0; step < 6; ++step)
                {
                    if (0 < firstLine)
                    {
                        --firstLine;
                    }
                }
                continue;
            }

            // Scroll down one page
            if ((keys & 0x40040) != 0)
            {
                for (int step = 0; step < 6; ++step)
                {
                    if (textHeight / fontHeight + firstLine - 1 < lines.length - 1)
                    {
                        ++firstLine;
                    }
                }
            }
        }
    }

    /**
     * Runs a blocking, scrollable help box. helpScreen entries are wrapped separately and joined
     * into one line list, and every entry after the first is marked with an icon.
     */
    private void showHelpScreen()
    {
        setOffset(0, 0);
        GameCanvas.screenGraphics.setColor(0, 0, 255);
        GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);
        this.setSoftKey(0, null);
        this.setSoftKey(1, menuLabels[1]);

        int boxWidth = scaleX(100);
        int boxHeight = scaleX(100);
        int areaHeight = screenHeight - scaleX(bottomBarHeight);
        int boxX = screenWidth / 2 - boxWidth / 2;
        int boxY = areaHeight / 2 - boxHeight / 2;

        // Indent wide enough to leave room for a section icon
        String indent;
        // Append spaces until the indent is at least one and a half icon widths wide, so the icon
        // drawn at the start of each later section does not overlap its text. For example, a 12 px
        // icon and 3 px spaces give six spaces (18 >= 18).
        for (indent = " "; stringWidth(indent) < helpIcons[0].getWidth() * 3 / 2; indent = indent + " ")
        {
        }

        String[][] sections = new String[helpScreen.length][];
        int totalLines = 0;
        int[] sectionStarts = new int[helpScreen.length];

        for (int i = 0; i < helpScreen.length; i++)
        {
            if (0 != i)
            {
                sections[i] = this.wrapText(new String(indent + helpScreen[i]),
                        boxWidth - 10, null);
            }
            else
            {
                sections[i] = this.wrapText(helpScreen[i],
                        boxWidth - 10, null);
            }
            // sectionStarts holds the index of each section's first line in the flattened list.
            // Sections of 3, 2 and 4 lines give starts 0, 3 and 5, with totalLines 9.
            sectionStarts[i] = totalLines;
            totalLines += sections[i].length;
        }

        String[] lines = new String[totalLines];
        int lineIndex = 0;
        for (int i = 0; i < sections.length; i++)
        {
            for (int j = 0; j < sections[i].length; j++)
            {
                lines[lineIndex] = sections[i][j];
                lineIndex++;
            }
        }

        String[][] unusedSections = null;
        int fontHeight = fontHeight();
        int textX = boxX + 5;
        screenshowAbout = 0;
        // 5 px of padding at the top and bottom inside the box, matching textY = boxY + 5.
        int textHeight = boxHeight - 10;
        int firstLine = 0;
        int visibleLines = textHeight / fontHeight + firstLine < totalLines
                ? textHeight / fontHeight + firstLine
                : totalLines;

        while (true)
        {
            GameCanvas.screenGraphics.setColor(0, 0, 255);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            int rowHeight = fontHeight;
            System.gc();
            GameCanvas.screenGraphics.setColor(48369);
            GameCanvas.screenGraphics.fillRect(0, 0, GameCanvas.screenWidth,
                    GameCanvas.screenHeight);
            GameCanvas.screenGraphics.setColor(20878);
            GameCanvas.screenGraphics.fillRect(0, GameCanvas.screenHeight / 5 * 4,
                    GameCanvas.screenWidth, GameCanvas.screenHeight / 4);
            // Draw showcase
            for (int i = 0; i < 4; ++i)
            {
                int anchor = Graphics.TOP | Graphics.LEFT;

                if (2 == i)
                    anchor = Graphics.TOP | Graphics.RIGHT;

                if (null != cachedImages[i])
                {
                    this.drawImage(GameCanvas.screenGraphics,
                          cachedImages[i], this.hudPositions[i][0],
                          this.hudPositions[i][1], anchor);
                }
            }

            int bottomY = screenHeight - scaleX(bottomBarHeight) - 2;
            if (null != cachedImages[4])
            {
                this.drawImage(GameCanvas.screenGraphics,
                      cachedImages[4], GameCanvas.screenWidth / 2, bottomY,
                      Graphics.BOTTOM | Graphics.HCENTER, false);
            }

            // Scroll arrows above and below the box
            this.drawImage(GameCanvas.screenGraphics, cachedImages[10],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY - 4),
                    Graphics.BOTTOM | Graphics.HCENTER);
            this.drawImage(GameCanvas.screenGraphics, cachedImages[11],
                    unscaleX(GameCanvas.screenWidth / 2),
                    unscaleX(boxY + boxHeight + 5),
                    Graphics.TOP | Graphics.HCENTER);

            // Framed box with shaded borders
            GameCanvas.screenGraphics.setColor(9273951);
            GameCanvas.screenGraphics.fillRect(boxX, boxY, boxWidth, boxHeight);
            GameCanvas.screenGraphics.setColor(7967048);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + boxWidth - 1, boxY + 0);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 3, boxX + boxWidth - 1, boxY + boxHeight - 3);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 1, boxX + boxWidth - 1, boxY + 1);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 2, boxX + boxWidth - 1, boxY + boxHeight - 2);
            GameCanvas.screenGraphics.setColor(2307072);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 2, boxX + boxWidth - 1, boxY + 2);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + boxHeight - 1, boxX + boxWidth - 1 - 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(461312);
            GameCanvas.screenGraphics.drawLine(boxX + 0, boxY + 0, boxX + 0, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 3, boxY + 0, boxX + boxWidth - 3, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(4482560);
            GameCanvas.screenGraphics.drawLine(boxX + 1, boxY + 0, boxX + 1, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 2, boxY + 0, boxX + boxWidth - 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.setColor(11451536);
            GameCanvas.screenGraphics.drawLine(boxX + 2, boxY + 0, boxX + 2, boxY + boxHeight - 1);
            GameCanvas.screenGraphics.drawLine(boxX + boxWidth - 1, boxY + 0, boxX + boxWidth - 1, boxY + boxHeight - 1);

            int textY = boxY + 5;
            GameCanvas.screenGraphics.setColor(7844608);
            int iconCount = 0;
            for (int line = firstLine; line < visibleLines + firstLine; line++)
            {
                // Each section after the first starts with its icon
                for (int i = 0; i < sectionStarts.length; ++i)
                {
                    // A section's icon is drawn only when its first line is visible. Once that
                    // line scrolls off the top, the rest of the section shows no icon.
                    if (sectionStarts[i] == line && 0 != i)
                    {
                        // Section i uses helpIcons[i - 1], so helpScreen may hold at most eight
                        // entries. Section 0 gets neither an icon nor the indent.
                        GameCanvas.screenGraphics.drawImage(
                                helpIcons[i - 1],
                                boxX + 5, textY - 4,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                drawText(GameCanvas.screenGraphics, lines[line], boxX + 5, textY,
                        Graphics.LEFT | Graphics.TOP, false);
                textY += fontHeight;
            }

            this.flush(true);
            int keys = this.readKey();

            // Leave the screen
            if ((keys & 0x100000) != 0
                    || (keys & 0x400000) != 0)
            {
                // errorState is cleared on every exit from this screen.
                errorState = 0;
                return;
            }

            // Scroll up one line
            if ((keys & 0x20004) != 0)
            {
                if (0 < firstLine)
                {
                    --firstLine;
                }
                continue;
            }

            // Scroll down one line
            if ((keys & 0x80100) != 0)
            {
                if (textHeight / fontHeight + firstLine - 1 < totalLines - 1)
                {
                    ++firstLine;
                }
                continue;
            }

            // Scroll up one page
            if ((keys & 0x10010) != 0)
            {
                for (int step = 0; step < 6; ++step)
                {
                    if (0 < firstLine)
                    {
                        --firstLine;
                    }
                }
                continue;
            }

            // Scroll down one page
            if ((keys & 0x40040) != 0)
            {
                for (int step = 0; step < 6; ++step)
                {
                    if (textHeight / fontHeight + firstLine - 1 < totalLines - 1)
                    {
                        ++firstLine;
                    }
                }
            }
        }
    }
}
