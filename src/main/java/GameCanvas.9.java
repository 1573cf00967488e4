import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener,CommandListener
{
    static Graphics screenGraphics;
    static int demoMode = 0;
    static int tick;
    static int bonusCount = 0;
    static Image[] effectImages = new Image[8];
    static Image[] images = new Image[10];
    static Image[] spriteImages = new Image[63];
    static Image[] bulletImages = new Image[7];
    static Image[] shipImages = new Image[5];
    static Image[] blastImages = new Image[91];
    static Image[] enemyImages = new Image[41];
    static Image[] playerImages = new Image[3];
    static Image[] arrowImages = new Image[2];
    static int frame;
    static int pauseTimer2;
    static int[] cursorPos = new int[2];
    static int[] flyX = new int[2];
    static int[] flyY = new int[2];
    static int difficulty = 5;
    /**
     * The size is read through a null cast, which Java resolves statically without dereferencing.
     * Both lane arrays get the value difficulty holds here, 5, so difficulty must stay declared
     * above and never exceed 5, since drawTowers loops up to it.
     */
    static int[] laneStarts = new int[((GameCanvas) null).difficulty];
    static int[] laneSpeeds = new int[((GameCanvas) null).difficulty];
    static int[] enemyType = new int[30];
    static int[] enemyAnim = new int[30];
    static int[] enemyX = new int[30];
    static int[] enemyY = new int[30];
    static int[] bonusFlags = new int[4];
    static int[] bulletSprite = new int[4];
    static int[] bulletAge = new int[4];
    static int[] armor = new int[4];
    static int[] baseX = new int[4];
    static int[] baseY = new int[4];
    static int[] shotActive = new int[100];
    static int[] bulletY = new int[100];
    static int[] bulletSpeeds = new int[100];
    static int[] enemyXs = new int[100];
    static int[] enemyYs = new int[100];
    static int playerX2;
    static int horizonY;
    static int bonusActive;
    static int agentCount;
    static int[] bulletType2 = new int[6];
    static int[] bulletX = new int[6];
    static int[] bulletY2 = new int[6];
    static int blastCount;
    static int aimOffsetX;
    static int aimOffsetY;
    static int aimFrame;
    static int[] blastOwner = new int[50];
    static int[] actionType = new int[50];
    static int[] actionTimer = new int[50];
    static int[] actionFrame = new int[50];
    static int[] actionOffsetX = new int[50];
    static int[] actionOffsetY = new int[50];
    static int[] bombActive = new int[30];
    static int[] effectSprite = new int[30];
    static int[] bombFrame = new int[30];
    static int[] bombX = new int[30];
    static int[] bombY = new int[30];
    static int[] badgeType = new int[5];
    static int[] badgeX = new int[5];
    static int[] badgeY = new int[5];
    private static int ARENA_DX = 0;
    private static int ARENA_DY = 0;
    private static int ARENA_SHRINK = 0;
    private static int FIRE_ROWS = 35;
    private Image[] digitImages;
    
    void drawPlayer() {
        final int[][] pcX = { { 3, 120, 60, 70 }, { 61, 80, 110, 47 }, { 30, 75, 65, 80 }, { 17, 69, 66, 58 }, { 3, 101, 64, 62 } };
        final int[][] pcY = { { 20, 26, 5, 60 }, { 27, 23, 30, 62 }, { 32, 25, 44, 60 }, { 31, 35, 4, 58 }, { 30, 29, 6, 52 } };
        // The scattering branch covers bonusActive 101 to 111 inclusive; every other value draws
        // the intact body with four exhaust images.
        if(bonusActive < 101 || bonusActive > 111){
			drawImage(screenGraphics,playerImages[0],playerX2,horizonY,Graphics.LEFT | Graphics.TOP);
			// The exhaust alternates between playerImages[1] and [2] on odd and even frames.
			drawImage(screenGraphics,playerImages[1 + frame%2], playerX2 + 32, horizonY + 19, Graphics.LEFT | Graphics.TOP);
			drawImage(screenGraphics,playerImages[1 + frame%2], playerX2 + 47, horizonY + 19, Graphics.LEFT | Graphics.TOP);
			drawImage(screenGraphics,playerImages[1 + frame%2], playerX2 + 76, horizonY + 19, Graphics.LEFT | Graphics.TOP);
			drawImage(screenGraphics,playerImages[1 + frame%2], playerX2 + 91, horizonY + 19, Graphics.LEFT | Graphics.TOP);
		}else if(bonusActive >= 101 || bonusActive < 111){
			// blinking body with the pieces scattering outwards frame by frame
			if(bonusActive % 2 == 0)
				drawImage(screenGraphics,playerImages[0],playerX2,horizonY,Graphics.LEFT | Graphics.TOP);
			for(int i=0;i<5;i++){
				// Piece group i starts one step after group i - 1 and runs through sprites 0 to 4;
				// at bonusActive 104, group 1 shows spriteImages[2] and group 4 has not started
				// yet.
				final int j = bonusActive - 101 - i;
				if(j>=0 && j<5)
					for(int l = 0; l < 4; l++)
						drawImage(screenGraphics, spriteImages[0+j],playerX2+pcX[i][l],horizonY + pcY[i][l],Graphics.LEFT | Graphics.TOP);
			}
		}
    }

    void drawEffects() {
        // agentCount must not exceed 6, the length of the bullet arrays; a type outside 1 to 6
        // draws nothing.
        for (int i = 0; i < agentCount; i++)
            if (bulletType2[i] == 1) {
                drawImage(screenGraphics, shipImages[1], bulletX[i], bulletY2[i], Graphics.LEFT | Graphics.TOP);
            } else if (bulletType2[i] == 4) {
                drawImage(screenGraphics, shipImages[3], bulletX[i], bulletY2[i], Graphics.LEFT | Graphics.TOP);
            } else if (bulletType2[i] == 5) {
                drawImage(screenGraphics, shipImages[4], bulletX[i], bulletY2[i], Graphics.LEFT | Graphics.TOP);
            } else if (bulletType2[i] == 6) {
                drawImage(screenGraphics, arrowImages[0], bulletX[i], bulletY2[i], Graphics.LEFT | Graphics.TOP);
                // Type 6 is drawn as two arrow images, the second 159 pixels below the first.
                drawImage(screenGraphics, arrowImages[1], bulletX[i], bulletY2[i] + 159, Graphics.LEFT | Graphics.TOP);
            } else if(bulletType2[i] == 2){
				drawImage(screenGraphics,shipImages[0],bulletX[i],bulletY2[i],Graphics.LEFT | Graphics.TOP);
			}else if(bulletType2[i] == 3){
				drawImage(screenGraphics,shipImages[2],bulletX[i],bulletY2[i],Graphics.LEFT | Graphics.TOP);
			}

        // aimFrame 201 to 210 picks spriteImages[5] to [9], each held for two values, placed
        // relative to entry 0 of the bullet arrays.
        if (aimFrame >= 201 && aimFrame < 211) {
            drawImage(screenGraphics, spriteImages[5 + (aimFrame - 201) / 2], bulletX[0] + aimOffsetX - 15, bulletY2[0] + aimOffsetY - 15, Graphics.LEFT | Graphics.TOP);
        }
    }

    void drawBlasts() {
        for (int i = 0; i < blastCount - 1; i++) {
            if (actionType[i] != 0) {
                // These three types advance one blast image per actionFrame step; all others
                // advance every second step. The resulting index must stay below 91.
                if (actionType[i] == 16 || actionType[i] == 9 || actionType[i] == 101) {
                    drawImage(screenGraphics, blastImages[actionTimer[i] + actionFrame[i]], bulletX[blastOwner[i]] + actionOffsetX[i], bulletY2[blastOwner[i]] + actionOffsetY[i], Graphics.LEFT | Graphics.TOP);
                } else {
                    drawImage(screenGraphics, blastImages[actionTimer[i] + actionFrame[i] / 2], bulletX[blastOwner[i]] + actionOffsetX[i], bulletY2[blastOwner[i]] + actionOffsetY[i], Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    void drawIcons() {
        for (int i = 0; i < 30; i++) {
            if (bombActive[i] == 1) {
                // effectSprite plus bombFrame must stay below 41, the length of enemyImages.
                drawImage(screenGraphics, enemyImages[effectSprite[i] + bombFrame[i]], bombX[i], bombY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawBadges() {
        for (int i = 0; i < 5; i++) {
            if (badgeType[i] != 0) {
                // Badge type 0 means empty; types 1 to 7 map to bulletImages[0] to [6].
                drawImage(screenGraphics, bulletImages[badgeType[i] - 1], badgeX[i], badgeY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawBoard() {
        // The tile count grows as the timer counts down: 2 tiles at 3, 5 at 2, 8 at 1; tiles at y
        // = -30 are partly off the top.
        if (pauseTimer2 != 0) {
            if (pauseTimer2 == 3) {
                drawImage(screenGraphics, images[8], 45, 0, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 45, 60, Graphics.LEFT | Graphics.TOP);
            } else if (pauseTimer2 == 2) {
                drawImage(screenGraphics, images[8], 15, 0, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 15, 60, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 75, -30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 75, 30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 75, 90, Graphics.LEFT | Graphics.TOP);
            } else if (pauseTimer2 == 1) {
                drawImage(screenGraphics, images[8], 5, -30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 5, 30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 5, 90, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 45, 0, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 45, 60, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 80, -30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 80, 30, Graphics.LEFT | Graphics.TOP);
                drawImage(screenGraphics, images[8], 80, 90, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawWave() {
        if (pauseTimer2 > 0) {
            // diagonal band of tiles that moves along with the timer
            for (int i = -ARENA_DX; i < (120 + ARENA_DX * 2) / 4; i++) {
                // With the arena offset at 0, tile i sits at x = 4i and y = 240 - 4i - (35 -
                // pauseTimer2) * 13, so each timer step lifts the band 13 pixels; at pauseTimer2 =
                // 25, tile 0 is at y = 110.
                drawImage(screenGraphics, images[9], ARENA_DX + i * 4, (120 + ARENA_DX) * 2 - i * 4 - (FIRE_ROWS - pauseTimer2) * 13, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawObjects() {
        for (int i = 0; i < 30; i++) {
            if (enemyType[i] != 0) {
                if (enemyType[i] == 200) {
                    // Type 200 reads bulletAge and armor, which hold only 4 entries, so it may
                    // only be used in slots 0 to 3. Lower armor draws more pieces: 3 gives one, 1
                    // gives three.
                    if (bulletAge[i] >= 1 && bulletAge[i] <= 3) {
                        if (armor[i] == 3) {
                            drawImage(screenGraphics, spriteImages[0 + bulletAge[i]], enemyX[i] + 5, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                        } else if (armor[i] == 2) {
                            drawImage(screenGraphics, spriteImages[0 + bulletAge[i]], enemyX[i] + 5, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                            drawImage(screenGraphics, spriteImages[0 + bulletAge[i]], enemyX[i] + 15, enemyY[i] + 20, Graphics.LEFT | Graphics.TOP);
                        } else if (armor[i] == 1) {
                            drawImage(screenGraphics, spriteImages[0 + bulletAge[i]], enemyX[i] + 5, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                            drawImage(screenGraphics, spriteImages[0 + bulletAge[i]], enemyX[i] + 15, enemyY[i] + 20, Graphics.LEFT | Graphics.TOP);
                            drawImage(screenGraphics, spriteImages[0 + bulletAge[i]], enemyX[i] + 25, enemyY[i] + 5, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                } else
                    drawImage(screenGraphics, spriteImages[enemyAnim[i]], enemyX[i], enemyY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawSparks() {
        for (int i = 0; i < 4; i++) {
            if (bonusFlags[i] != 0) {
                drawImage(screenGraphics, spriteImages[bulletSprite[i]], baseX[i], baseY[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawStars() {
        for (int i = 0; i < 100; i++) {
            if (shotActive[i] == 1) {
                // bulletY holds the x coordinate and bulletSpeeds the y coordinate of each star.
                drawImage(screenGraphics, spriteImages[25], bulletY[i], bulletSpeeds[i], Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    void drawFlyers(final int time) {
        for (int j = 0; j < 2; j++)
            if (cursorPos[j] == 1) {
                // The flyer moves 3 pixels before the bounds check, so on the call where it wraps
                // or stops it is not drawn.
                flyY[j] += 3;
                if (flyY[j] > 120 + ARENA_DY - ARENA_SHRINK) {
                    // wrap back to the top while there is time left, otherwise stop
                    if (time - frame > 40)
                        flyY[j] = -30 - ARENA_DY;
                    else
                        cursorPos[j] = 0;
                } else {
                    drawImage(screenGraphics, effectImages[7], flyX[j], flyY[j], Graphics.LEFT | Graphics.TOP);
                }
            }

    }

    void drawTowers(final int time) {
        for (int j = 0; j < difficulty; j++) {
            screenGraphics.setColor(50, 100, 150);
            // Every lane rises one pixel per unit of time - frame; laneStarts gives x and
            // laneSpeeds the base y, and each tower spans 17 pixels in height.
            fillScaledRect(screenGraphics, laneStarts[j] + 1, laneSpeeds[j] - (time - frame), 2, 17);
            fillScaledRect(screenGraphics, laneStarts[j], laneSpeeds[j] - (time - frame) + 2, 4, 14);
            screenGraphics.setColor(150, 150, 150);
            fillScaledRect(screenGraphics, laneStarts[j] + 1, laneSpeeds[j] - (time - frame) + 5, 2, 2);
            fillScaledRect(screenGraphics, laneStarts[j] + 1, laneSpeeds[j] - (time - frame) + 12, 2, 2);
            screenGraphics.setColor(255, 255, 255);
            fillScaledRect(screenGraphics, laneStarts[j] + 1, laneSpeeds[j] - (time - frame) + 8, 2, 3);
        }

    }

    // Draws value with the given number of digit cells, clamped to the largest value that fits;
    // leading zeros are left blank and zero itself is shown in the last cell.
    void drawNumber(final int value,  int x,  int y,  int digits) {
        // Indexed by digits, so digits must be 0 to 6; with 3 digits a value of 1234 shows as 999.
        final int[] limits = { 0, 9, 99, 999, 9999, 99999, 999999 };
        final int[] digitValues = new int[digits];
        int started = 0;
        // Every cell is spaced by the width of digitImages[17], so all digit images are expected
        // to share that width.
        final int width = digitImages[17].getWidth();
        int remaining;
        if (value > limits[digits])
            remaining = limits[digits];
        else
            remaining = value;
        // Fills from the right: 42 with 4 digits gives 0, 0, 4, 2, so only the last two cells are
        // drawn. value must not be negative, since the remainder would then be negative and index
        // before digitImages[0].
        for (int l = 0; l < digits; l++) {
            digitValues[digits - l - 1] = remaining % 10;
            remaining /= 10;
        }

        for (int l = 0; l < digits; l++)
            if (started != 0 || digitValues[l] > 0) {
                screenGraphics.drawImage(digitImages[0 + digitValues[l]], x + width * l, y, Graphics.LEFT | Graphics.TOP);
                started = 1;
            }

        if (started == 0) {
            screenGraphics.drawImage(digitImages[0], x + width * (digits - 1), y, Graphics.LEFT | Graphics.TOP);
        }
    }
    
}
