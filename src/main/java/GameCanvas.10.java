import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen game canvas. All game state lives in static fields shared by the run loops below.
 * Each loop sets exitCode before it returns.
 */
final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {
    static Graphics screenGraphics;
    static int inputState = 0;
    static int gameState;
    static int menuIndex = 0;
    static int frameEvent = 0;
    static int bonusCount = 0;
    static Image[] playerImages = new Image[12];
    static Image[] effectImages = new Image[8];
    static Image[] spriteImages = new Image[63];
    static Image[] enemyImages = new Image[41];
    static Image[] backgroundImages = new Image[1];
    static Image[] titleImages = new Image[3];
    static Image[] itemImages = new Image[12];
    static Image[] logoImages = new Image[2];
    static int canvasWidth;
    static int canvasHeight;
    static int exitCode = 0;
    static int selectedOption = 1;
    static int frame;
    static int frameTick;
    static int pauseTimer2;
    static int fireDelay;
    static int lastKey = 0;
    static int score;
    static int score2;
    static int playerX;
    static int playerY;
    static int playerSpeedX;
    static int playerSpeedY;
    static int comboCount = 0;
    static int bombStock = 5;
    static int enemyCount;
    static int offsetY;
    static int killCount;
    static int energyCap;
    static int energy;
    static int playState;
    static int shotCount;
    static int weaponType;
    static int ammo;
    static int lives;
    static int[][] stageTable = new int[5][7];
    static int stageIndex;
    /**
     * Per-enemy-type tables read in parallel by type index. Entry 0 is zero in every table.
     */
    static final int[] enemyOffsetX = {0, 1, 1, 1, 1, 1, 1, 0, 3, 3, 0, 60, 37, 0, 0, 0, 0, 1, 1, 1, 0, 0};
    static final int[] enemyWidths = {0, 13, 13, 13, 13, 13, 13, 38, 20, 20, 128, 67, 90, 38, 38, 38, 38, 13, 13, 13, 18, 18};
    static final int[] enemyOffsetY = {0, 1, 0, 1, 1, 1, 1, 0, 4, 4, 27, 0, 62, 0, 0, 0, 0, 1, 1, 1, 1, 5, 5};
    static final int[] enemyHeights = {0, 11, 13, 13, 13, 13, 13, 20, 10, 10, 32, 70, 66, 20, 20, 20, 20, 13, 13, 13, 15, 15};
    static final int[] enemyHitPoints = {0, 8, 48, 8, 8, 8, 8, 32, 24, 24, 100, 100, 100, 32, 32, 32, 32, 8, 8, 8, 24, 24};
    static final int[] enemyScores = {0, 100, 10000, 100, 100, 100, 100, 1500, 1000, 1000, 0, 0, 0, 1500, 1500, 1500, 1500, 100,
            100, 100, 1000, 1000};
    static int[] shotX = new int[4];
    static int[] shotY = new int[4];
    static int[] shotSpeedX = new int[4];
    static int[] shotSpeedY = new int[4];
    static int[] shotType = new int[4];
    static int[] shotTimer = new int[4];
    static int[] objectX = new int[100];
    static int[] objectY = new int[100];
    static int[] objectType = new int[100];
    static int[] objectState = new int[100];
    static int[] objectTimer = new int[100];
    static int horizonY;
    static int horizonState;
    static int[] flashX = new int[6];
    static int[] flashY = new int[6];
    static int[] flashTimer = new int[6];
    static int demoMode;
    static int[] particleData = new int[50];
    static String[] levelNames;
    static int lastAction = -2;
    private static String[] messages = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static int altitudeBase = 0;
    private static int arenaShrink = 0;
    /**
     * Used as the pauseTimer2 value at which the play loops clear enemies, effects and shots.
     */
    private static int fireDelayBase = 35;
    private Image[] digitImages;

    void drawHud2() {
        int i2;
        int i3 = 3;
        int i4 = 3;
        int i5 = 1;
        int i6 = 4;
        int i7 = 3;
        int i8 = 1;
        int i9 = 14;
        int i10 = 1;
        int i11 = 3;
        int i12 = 2;
        int i13 = 4;
        int i14 = 2;
        int i15 = 3;
        int i25 = 8;
        int i26 = 3;
        // Bottom edge of the framed play area, lifted arenaShrink (scaled) above the screen
        // bottom. The bottom HUD rows are anchored to it.
        int iScaleX = screenHeight - scaleX(arenaShrink);
        screenGraphics.setColor(7568451);
        screenGraphics.drawLine(0, 0, screenWidth, 0);
        screenGraphics.drawLine(0, iScaleX - 2, screenWidth, iScaleX - 2);
        screenGraphics.setColor(3225611);
        screenGraphics.drawLine(0, 1, screenWidth, 1);
        screenGraphics.drawLine(0, iScaleX - 1, screenWidth, iScaleX - 1);
        screenGraphics.setColor(2172167);
        screenGraphics.drawLine(0, 0, 0, iScaleX);
        screenGraphics.drawLine(screenWidth - 2, 0, screenWidth - 2, iScaleX);
        screenGraphics.setColor(10067830);
        screenGraphics.drawLine(1, 0, 1, iScaleX);
        screenGraphics.drawLine(screenWidth - 1, 0, screenWidth - 1, iScaleX);
        Graphics graphics = screenGraphics;
        Graphics graphics2 = screenGraphics;
        Graphics graphics3 = screenGraphics;
        // Anchor 4|16 is LEFT|TOP, 8|16 is RIGHT|TOP, 4|32 is LEFT|BOTTOM and 1|16 is HCENTER|TOP.
        graphics.drawImage(digitImages[14], 0, 0, 4 | 16);
        if (1 <= lives) {
            Graphics graphics4 = screenGraphics;
            Image image = digitImages[10];
            Graphics graphics5 = screenGraphics;
            Graphics graphics6 = screenGraphics;
            graphics4.drawImage(image, 3, 3, 4 | 16);
        }
        // At most two life icons are drawn. The second sits one icon width plus a 1-pixel gap to
        // the right of the first; for example, width 7 puts it at x 11.
        if (2 <= lives) {
            Graphics graphics7 = screenGraphics;
            Image image2 = digitImages[10];
            int width = 3 + digitImages[10].getWidth() + 1;
            Graphics graphics8 = screenGraphics;
            Graphics graphics9 = screenGraphics;
            graphics7.drawImage(image2, width, 3, 4 | 16);
        }
        int width2 = digitImages[15].getWidth();
        int width3 = digitImages[18].getWidth();
        int width4 = digitImages[17].getWidth();
        Graphics graphics10 = screenGraphics;
        Image image3 = digitImages[15];
        int i16 = screenWidth;
        Graphics graphics11 = screenGraphics;
        Graphics graphics12 = screenGraphics;
        graphics10.drawImage(image3, i16, 0, 8 | 16);
        // The score panel is built right to left: the right cap, then 8 middle tiles of width4
        // each, then the left cap at 8 * width4 + width2 from the right edge.
        for (int i17 = 0; i17 < 8; i17++) {
            Graphics graphics13 = screenGraphics;
            Image image4 = digitImages[17];
            int i18 = screenWidth - ((width4 * i17) + width2);
            Graphics graphics14 = screenGraphics;
            Graphics graphics15 = screenGraphics;
            graphics13.drawImage(image4, i18, 0, 8 | 16);
        }
        Graphics graphics16 = screenGraphics;
        Image image5 = digitImages[16];
        int i19 = screenWidth - ((width4 * 8) + width2);
        Graphics graphics17 = screenGraphics;
        Graphics graphics18 = screenGraphics;
        graphics16.drawImage(image5, i19, 0, 8 | 16);
        drawNumber(score, screenWidth - (((width4 * 5) + width2) - 1), 3, 6);
        Graphics graphics19 = screenGraphics;
        Image image6 = digitImages[13];
        Graphics graphics20 = screenGraphics;
        Graphics graphics21 = screenGraphics;
        graphics19.drawImage(image6, 0, iScaleX, 4 | 32);
        Graphics graphics22 = screenGraphics;
        Image image7 = digitImages[21];
        Graphics graphics23 = screenGraphics;
        Graphics graphics24 = screenGraphics;
        graphics22.drawImage(image7, 4, iScaleX - 3, 4 | 32);
        screenGraphics.setColor(255, 255, 0);
        if (0 < energy && 0 < energyCap) {
            // Fixed-point fill with 8 fractional bits: bar width << 8 divided by energyCap, times
            // energy, shifted back. For example, width 40, cap 100 and energy 50 give 10240 / 100
            // = 102, then 102 * 50 = 5100, then 5100 >>> 8 = 19, because truncation loses a pixel.
            // The guard keeps energyCap from ever being a divisor of zero.
            i2 = ((digitImages[21].getWidth() << 8) / energyCap) * energy >>> 8;
        } else {
            i2 = 0;
        }
        screenGraphics.setColor(0);
        // Black covers the bar image from the filled width to its right end, so the bar shows
        // energy / energyCap of its width.
        screenGraphics.fillRect(i2 + 4, (iScaleX - 3) - digitImages[21].getHeight(), digitImages[21].getWidth() - i2, digitImages[21].getHeight());
        // The ammo panel appears only while ammo is positive. The value shown is ammo / 10.
        if (ammo > 0) {
            Graphics graphics25 = screenGraphics;
            Image image8 = digitImages[18];
            int i20 = screenWidth;
            Graphics graphics26 = screenGraphics;
            Graphics graphics27 = screenGraphics;
            graphics25.drawImage(image8, i20, iScaleX, 8 | 32);
            for (int i21 = 0; i21 < 3; i21++) {
                Graphics graphics28 = screenGraphics;
                Image image9 = digitImages[17];
                int i22 = screenWidth - (width3 + (width4 * i21));
                Graphics graphics29 = screenGraphics;
                Graphics graphics30 = screenGraphics;
                graphics28.drawImage(image9, i22, iScaleX, 8 | 32);
            }
            Graphics graphics31 = screenGraphics;
            Image image10 = digitImages[19];
            int i23 = screenWidth - (width3 + (width4 * 3));
            Graphics graphics32 = screenGraphics;
            Graphics graphics33 = screenGraphics;
            graphics31.drawImage(image10, i23, iScaleX, 8 | 32);
            Graphics graphics34 = screenGraphics;
            Image image11 = digitImages[23];
            int i24 = (screenWidth - (width3 + (width4 * 2))) - 2;
            Graphics graphics35 = screenGraphics;
            Graphics graphics36 = screenGraphics;
            graphics34.drawImage(image11, i24, iScaleX - 4, 8 | 32);
            drawNumber(ammo / 10, screenWidth - (((width3 + (width4 * 1)) - 1) - 0), iScaleX - 14, 2);
        }
    }

    /**
     * Runs one stage until it ends. i is the frame limit and i2 picks the mode. Mode 0 calls
     * advanceState(i) every frame. Mode 1 ends with exit code 4 once frame exceeds i. Mode 2
     * starts music and switches playState to 600 once frame exceeds i while playState is still 1.
     * Other exits are 0 (checkContinue), 2 (end of the 515 message sequence), 1000 (playState 410)
     * and 51 (altitude).
     */
    void runStage(int i, int i2) {
        frameEvent = 0;
        playState = 1;
        clearSlots();
        if (i2 == 2) {
            pauseBriefly();
            lastAction = 1;
            setVolume(lastAction);
            playSound(0);
        }
        while (true) {
            try {
                // score2 collects this frame's points. It must be zeroed before any update runs,
                // because it is added to score once, after all updates.
                score2 = 0;
                if (checkContinue() != 0) {
                    exitCode = 0;
                    return;
                }
                updateShipAndShots();
                handleFire(0);
                frameEvent = 0;
                moveSprites();
                updateFlashes();
                spawnEntities();
                updateBullets();
                updateEnemies();
                moveShots();
                // The clear fires on the single frame where the countdown reads 5, not on every
                // paused frame.
                if (pauseTimer2 == 5) {
                    updateEnemies2();
                    clearShots();
                }
                updateUnits2();
                // Shot collisions are checked only for weapon types 1, 5, 7 and 11.
                if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                    checkShotHits();
                }
                updateHazards();
                updateObjects();
                updateBombCount();
                frame++;
                score += score2;
                if (i2 == 0) {
                    advanceState(i);
                }
                if (fireDelay > 0) {
                    fireDelay--;
                }
                // While pauseTimer2 is positive the backdrop is a lighter blue and the counter
                // runs down one per frame.
                if (pauseTimer2 > 0) {
                    screenGraphics.setColor(120, 120, 255);
                    pauseTimer2--;
                } else {
                    screenGraphics.setColor(0, 0, 255);
                }
                screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                drawTowers(i);
                drawBoard();
                drawSparks();
                drawFlyers(i);
                drawObjects();
                drawStars();
                drawBadges();
                drawCrosshair();
                drawHud();
                drawSlots();
                stepState();
                // The timer is frozen while playState is in 501..515, so the message sequence
                // below runs on frameTick alone.
                if (playState < 501 || playState > 515) {
                    tickTimer();
                }
                if (playState >= 501 && playState <= 515) {
                    screenGraphics.setColor(7844608);
                    Graphics graphics = screenGraphics;
                    String str2 = messages[0];
                    int i4 = (canvasWidth / 2) + 0;
                    Graphics graphics2 = screenGraphics;
                    Graphics graphics3 = screenGraphics;
                    drawScaledText(graphics, str2, i4, 20, 1 | 16);
                    if (playState >= 508) {
                        Graphics graphics4 = screenGraphics;
                        String str3 = messages[1];
                        int i5 = (canvasWidth / 2) + 0;
                        Graphics graphics5 = screenGraphics;
                        Graphics graphics6 = screenGraphics;
                        drawScaledText(graphics4, str3, i5, 40, 1 | 16);
                    }
                    // At 515 the screen is wiped to black and the messages are redrawn. Message 2
                    // appears from frameTick 1 and message 3 from frameTick 6. After frameTick
                    // passes 40 the stage ends with exit code 2. The timing counts from
                    // frameTick's value on entry, and runStartSequence leaves it at 0.
                    if (playState == 515) {
                        screenGraphics.setColor(0, 0, 0);
                        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                        screenGraphics.setColor(7844608);
                        Graphics graphics7 = screenGraphics;
                        String str4 = messages[0];
                        int i6 = (canvasWidth / 2) + 0;
                        Graphics graphics8 = screenGraphics;
                        Graphics graphics9 = screenGraphics;
                        drawScaledText(graphics7, str4, i6, 20, 1 | 16);
                        Graphics graphics10 = screenGraphics;
                        String str5 = messages[1];
                        int i7 = (canvasWidth / 2) + 0;
                        Graphics graphics11 = screenGraphics;
                        Graphics graphics12 = screenGraphics;
                        drawScaledText(graphics10, str5, i7, 40, 1 | 16);
                        if (frameTick >= 1) {
                            Graphics graphics13 = screenGraphics;
                            String str6 = messages[2];
                            int i8 = (canvasWidth / 2) + 0;
                            Graphics graphics14 = screenGraphics;
                            Graphics graphics15 = screenGraphics;
                            drawScaledText(graphics13, str6, i8, 60, 1 | 16);
                        }
                        if (frameTick >= 6) {
                            Graphics graphics16 = screenGraphics;
                            String str7 = messages[3];
                            int i9 = (canvasWidth / 2) + 0;
                            Graphics graphics17 = screenGraphics;
                            Graphics graphics18 = screenGraphics;
                            drawScaledText(graphics16, str7, i9, 80, 1 | 16);
                        }
                        frameTick++;
                        if (frameTick > 40) {
                            exitCode = 2;
                            return;
                        }
                    }
                }
                drawHud2();
                // playState 410 ends the stage with exit code 1000 before any mode-specific
                // frame-limit handling.
                if (playState == 410) {
                    flush(true);
                    exitCode = 1000;
                    return;
                }
                if (i2 == 1) {
                    if (frame > i) {
                        if (selectedOption == 5) {
                            screenGraphics.setColor(7844608);
                            Graphics graphics19 = screenGraphics;
                            String str = messages[4];
                            int i10 = (canvasWidth / 2) + 0;
                            Graphics graphics20 = screenGraphics;
                            Graphics graphics21 = screenGraphics;
                            drawScaledText(graphics19, str, i10, 40, 1 | 16);
                        }
                        flush(true);
                        exitCode = 4;
                        return;
                    }
                } else if (i2 == 2 && playState == 1 && frame > i) {
                    playState = 600;
                }
                flush(true);
                // This check comes after flush, so the frame that crosses the limit is still shown
                // before exit code 51.
                if (offsetY <= -15 - scaleX(altitudeBase)) {
                    exitCode = 51;
                    return;
                }
                limitFrameRate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays a stage for i counted frames. The music choice depends on selectedOption: 3 or less
     * uses 2, otherwise 3. Exceptions are not caught here, unlike in runStage, so one escapes the
     * loop.
     */
    void runPlayLoop(int i) {
        pauseBriefly();
        if (selectedOption <= 3) {
            lastAction = 2;
            setVolume(lastAction);
        } else {
            lastAction = 3;
            setVolume(lastAction);
        }
        playSound(0);
        frameEvent = 0;
        playState = 1;
        clearSlots();
        while (true) {
            score2 = 0;
            if (checkContinue() != 0) {
                exitCode = 0;
                return;
            }
            updateShipAndShots();
            handleFire(1);
            frameEvent = 0;
            moveSprites();
            // The pauseTimer2 value that triggers this clear is fireDelayBase (35). It fires on
            // one frame only, as the countdown passes that value.
            if (pauseTimer2 == fireDelayBase) {
                updateEffects();
                clearEffects();
                updateEnemies2();
                clearShots();
            }
            updateFlashes();
            if (pauseTimer2 <= 0) {
                spawnEntities();
                updateAmmo();
            }
            updateTransform();
            if (pauseTimer2 <= 0) {
                updateMode();
            }
            updateStatus();
            updateEnemies();
            moveShots();
            updateUnits2();
            updateTimers();
            if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                checkShotHits();
                checkBombHits();
            }
            updateHazards();
            updateBosses();
            updateObjects();
            updateBombCount();
            // The stage clock stops while pauseTimer2 is counting down, so paused frames do not
            // count toward the limit i.
            if (pauseTimer2 == 0) {
                frame++;
            }
            score += score2;
            if (pauseTimer2 > 0) {
                screenGraphics.setColor(120, 120, 255);
                pauseTimer2--;
            } else {
                screenGraphics.setColor(0, 0, 255);
            }
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            drawBackdrop();
            drawEffects();
            drawIcons();
            drawWave();
            drawObjects();
            drawStars();
            drawBadges();
            drawCrosshair();
            drawHud();
            drawSlots();
            stepState();
            tickTimer();
            drawHud2();
            // The frame limit is tested before playState 410. On a frame where both hold, exit
            // code 3 wins over 1000.
            if (frame >= i) {
                screenGraphics.setColor(7844608);
                Graphics graphics = screenGraphics;
                String str = messages[4];
                int i2 = (canvasWidth / 2) + 0;
                Graphics graphics2 = screenGraphics;
                Graphics graphics3 = screenGraphics;
                drawScaledText(graphics, str, i2, 40, 1 | 16);
                flush(true);
                exitCode = 3;
                return;
            }
            if (playState == 410) {
                break;
            }
            flush(true);
            limitFrameRate();
        }
        flush(true);
        exitCode = 1000;
    }

    /**
     * Continues a stage without restarting music, clearing slots or resetting playState.
     * handleFire is skipped while demoMode is nonzero. checkContinue leads to exit code 0.
     */
    void runContinuedStage(int i) {
        frameEvent = 0;
        while (true) {
            score2 = 0;
            if (checkContinue() != 0) {
                break;
            }
            updateShipAndShots();
            if (demoMode == 0) {
                handleFire(1);
            }
            frameEvent = 0;
            moveSprites();
            if (pauseTimer2 == fireDelayBase) {
                updateEffects();
                clearEffects();
                updateEnemies2();
                clearShots();
            }
            updateFlashes();
            if (pauseTimer2 <= 0) {
                spawnEntities();
                updateAmmo();
            }
            updateTransform();
            if (pauseTimer2 <= 0) {
                updateMode();
            }
            updateStatus();
            updateEnemies();
            moveShots();
            updateUnits2();
            updateTimers();
            if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                checkShotHits();
                checkBombHits();
            }
            updateHazards();
            updateBosses();
            updateObjects();
            updateBombCount();
            if (pauseTimer2 == 0) {
                frame++;
            }
            updateProgress();
            score += score2;
            if (pauseTimer2 > 0) {
                screenGraphics.setColor(120, 120, 255);
                pauseTimer2--;
            } else {
                screenGraphics.setColor(0, 0, 255);
            }
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            drawBackdrop();
            drawEffects();
            drawIcons();
            drawWave();
            drawObjects();
            drawStars();
            drawBadges();
            drawCrosshair();
            drawHud();
            drawSlots();
            stepState();
            tickTimer();
            drawHud2();
            flush(true);
            // On the frame that switches to 600, the 410 and altitude exits are not checked; they
            // are next tested one frame later.
            if (frame >= i && playState == 1) {
                playState = 600;
            } else {
                if (playState == 410) {
                    exitCode = 1000;
                    return;
                }
                if (offsetY <= -15 - scaleX(altitudeBase)) {
                    exitCode = 51;
                    return;
                }
            }
            limitFrameRate();
        }
        exitCode = 0;
    }

    /**
     * Runs a stage that ends by the horizon leaving the screen. Once frame reaches i, horizonState
     * goes to 201, and once horizonY is above -80 playState becomes 600. The loop leaves with 0
     * (checkContinue), 1000 (410) or 51 (altitude, via the break).
     */
    void runTimedStage(int i) {
        pauseBriefly();
        setVolume(1);
        lastAction = 1;
        playSound(0);
        frameEvent = 0;
        playState = 1;
        clearSlots();
        while (true) {
            score2 = 0;
            if (checkContinue() != 0) {
                exitCode = 0;
                return;
            }
            updateShipAndShots();
            handleFire(0);
            frameEvent = 0;
            moveSprites();
            updateFlashes();
            spawnWave();
            moveShots();
            updateStatus();
            if (pauseTimer2 == 5) {
                clearEffects();
                updateEnemies2();
                clearShots();
            }
            updateUnits2();
            if (weaponType == 1 || weaponType == 5 || weaponType == 7 || weaponType == 11) {
                checkShotHits();
                checkBombHits();
            }
            updateHazards();
            updateBosses();
            updateObjects();
            updateBombCount();
            frame++;
            score += score2;
            updateLevel();
            if (fireDelay > 0) {
                fireDelay--;
            }
            if (pauseTimer2 > 0) {
                screenGraphics.setColor(120, 120, 255);
                pauseTimer2--;
            } else {
                screenGraphics.setColor(0, 0, 255);
            }
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            drawTowers(i);
            drawBoard();
            drawForeground();
            drawIcons();
            drawStars();
            drawBadges();
            drawCrosshair();
            drawHud();
            drawSlots();
            stepState();
            if (playState < 501 || playState > 515) {
                tickTimer();
            }
            drawHud2();
            flush(true);
            if (playState == 410) {
                exitCode = 1000;
                return;
            }
            if (frame >= i && horizonState == 1) {
                horizonState = 201;
            }
            if (horizonState == 201 && horizonY < -80) {
                playState = 600;
            }
            if (offsetY <= -15 - scaleX(altitudeBase)) {
                break;
            }
            limitFrameRate();
        }
        exitCode = 51;
    }

    /**
     * Intro shown for 61 frames (frameTick 0..60) before exit code 10. frameTick is reset to 0
     * after both exits, so the next sequence that times itself on it starts from zero.
     */
    void runStartSequence(int i) {
        int i2 = 0;
        pauseBriefly();
        setVolume(0);
        lastAction = 0;
        playSound(0);
        while (true) {
            if (checkContinue() != 0) {
                exitCode = 0;
                break;
            }
            frameEvent = 0;
            screenGraphics.setColor(0, 0, 255);
            screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
            Graphics graphics = screenGraphics;
            Image image = effectImages[0];
            // effectImages[0] slides down 2 pixels per frame; at tick 10 it is at y 25.
            int i3 = (frameTick * 2) + 5;
            Graphics graphics2 = screenGraphics;
            Graphics graphics3 = screenGraphics;
            drawImage(graphics, image, 55, i3, 4 | 16);
            if (frameTick <= 10) {
                Graphics graphics4 = screenGraphics;
                Image image2 = effectImages[1];
                Graphics graphics5 = screenGraphics;
                Graphics graphics6 = screenGraphics;
                drawImage(graphics4, image2, 55, 60, 4 | 16);
            } else if (frameTick >= 11 && frameTick <= 16) {
                Graphics graphics7 = screenGraphics;
                Image image3 = effectImages[1];
                // y = 70 - frameTick, so the image rises one pixel per frame: 59 at tick 11 and 54
                // at tick 16.
                int i5 = 70 - frameTick;
                Graphics graphics8 = screenGraphics;
                Graphics graphics9 = screenGraphics;
                drawImage(graphics7, image3, 55, i5, 4 | 16);
                screenGraphics.setColor(7844608);
                Graphics graphics10 = screenGraphics;
                String str = messages[5];
                int i6 = (canvasWidth / 2) + 0;
                Graphics graphics11 = screenGraphics;
                Graphics graphics12 = screenGraphics;
                drawScaledText(graphics10, str, i6, 40, 1 | 16);
            } else if (frameTick >= 17 && frameTick <= 21) {
                Graphics graphics13 = screenGraphics;
                // Ticks 17..21 step through effectImages[1]..[5], one per frame.
                Image image4 = effectImages[1 + (frameTick - 17)];
                int i7 = 70 - frameTick;
                Graphics graphics14 = screenGraphics;
                Graphics graphics15 = screenGraphics;
                drawImage(graphics13, image4, 55, i7, 4 | 16);
                screenGraphics.setColor(7844608);
                Graphics graphics16 = screenGraphics;
                String str2 = messages[5];
                int i8 = (canvasWidth / 2) + 0;
                Graphics graphics17 = screenGraphics;
                Graphics graphics18 = screenGraphics;
                drawScaledText(graphics16, str2, i8, 40, 1 | 16);
            } else if (frameTick >= 22 && frameTick <= 49) {
                // Vertical path for ticks 22..49. Tick 22 gives 45, falling 3 a frame to 36 at 25.
                // It holds 35 for ticks 26..29, then climbs 4 a frame (30 gives 35, 34 gives 50,
                // 38 gives 65, 41 gives 77). It holds 75 for ticks 42..45 and then drops 1 a frame
                // to 72 at 49.
                if (frameTick >= 22 && frameTick <= 25) {
                    i2 = 45 - ((frameTick - 22) * 3);
                } else if (frameTick >= 26 && frameTick <= 29) {
                    i2 = 35;
                } else if (frameTick >= 30 && frameTick <= 33) {
                    i2 = 35 + ((frameTick - 30) * 4);
                } else if (frameTick >= 34 && frameTick <= 37) {
                    i2 = 50 + ((frameTick - 34) * 4);
                } else if (frameTick >= 38 && frameTick <= 41) {
                    i2 = 65 + ((frameTick - 38) * 4);
                } else if (frameTick >= 42 && frameTick <= 45) {
                    i2 = 75;
                } else if (frameTick >= 46 && frameTick <= 49) {
                    i2 = 75 - (frameTick - 46);
                }
                Graphics graphics22 = screenGraphics;
                // The sprite changes every 4 ticks: ticks 22..25 use playerImages[3] and ticks
                // 46..49 use playerImages[9], which is within the 12 slots.
                Image image6 = playerImages[3 + ((frameTick - 22) / 4)];
                Graphics graphics23 = screenGraphics;
                Graphics graphics24 = screenGraphics;
                drawImage(graphics22, image6, 55, i2, 4 | 16);
                screenGraphics.setColor(7844608);
                Graphics graphics25 = screenGraphics;
                String str3 = messages[5];
                int i9 = (canvasWidth / 2) + 0;
                Graphics graphics26 = screenGraphics;
                Graphics graphics27 = screenGraphics;
                drawScaledText(graphics25, str3, i9, 40, 1 | 16);
                screenGraphics.setColor(7844608);
                Graphics graphics28 = screenGraphics;
                // selectedOption is 1-based here, so it must be at least 1 and no greater than
                // levelNames.length.
                String str4 = levelNames[selectedOption - 1];
                int i10 = (canvasWidth / 2) + 0;
                Graphics graphics29 = screenGraphics;
                Graphics graphics30 = screenGraphics;
                drawScaledText(graphics28, str4, i10, 60, 1 | 16);
                // The extra line from messages[6] appears from tick 32 until tick 49.
                if (frameTick >= 32) {
                    screenGraphics.setColor(7844608);
                    Graphics graphics31 = screenGraphics;
                    String str5 = messages[6];
                    int i11 = (canvasWidth / 2) + 0;
                    Graphics graphics32 = screenGraphics;
                    Graphics graphics33 = screenGraphics;
                    drawScaledText(graphics31, str5, i11, 80, 1 | 16);
                }
            } else {
                Graphics graphics19 = screenGraphics;
                Image image5 = playerImages[0];
                Graphics graphics20 = screenGraphics;
                Graphics graphics21 = screenGraphics;
                drawImage(graphics19, image5, 55, 70, 4 | 16);
            }
            drawHud2();
            flush(true);
            frameTick++;
            if (frameTick > 60) {
                exitCode = 10;
                break;
            }
            limitFrameRate();
        }
        frameTick = 0;
    }
}
