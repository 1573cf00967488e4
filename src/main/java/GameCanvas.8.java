import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * This is a full-screen canvas whose state is all static, so every instance shares the same
 * positions, cells and images.
 */
final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {

    static Graphics screenGraphics;  // Target of the drawing calls below.
    static int tick;
    /**
     * drawHud reads only entries 10 and 11, so they must be loaded before cameraX is set to 1 or
     * 2.
     */
    static Image[] playerImages = new Image[12];
    /**
     * drawSlots reads entries 0 to 7. images[7] is the image used for every entry in state 10.
     */
    static Image[] images = new Image[10];
    static int playerX;
    static int playerY;
    static int cameraX;              // 1 or 2 selects which of two images drawHud draws.
    static int weaponType;           // Index into slotCounts.

    // Per-cell data: 5 cells with 7 entries each.
    static int[] cellKinds = new int[5];       // Kind of each cell; selects how it is drawn.
    /**
     * The second dimension of 7 bounds the per-cell loops: kinds 7 and 11 walk entries 1 to 6, and
     * kinds 1 and 5 walk only 1 to 4.
     */
    static int[][] slotX = new int[5][7];      // Entry X position.
    static int[][] slotY = new int[5][7];      // Entry Y position.
    static int[][] cellHealth = new int[5][7]; // Entry state; 10 draws images[7] once and resets to 0.

    // Number of cells drawn by drawSlots, indexed by weaponType.
    static final int[] slotCounts = {
            4,
            1,
            4,
            5,
            5,
            1,
            4,
            1,
            4,
            5,
            5,
            1
    };

    static int[] bulletSprite = new int[4];
    static int[] bulletAge = new int[4];

    // Draws a pair of images beside the player, chosen by cameraX.
    void drawHud() {
        // Values other than 1 and 2 draw nothing. The two copies are 26 px apart, at playerX - 9
        // and playerX + 17, one pixel below playerY.
        if (cameraX == 1) {
            // The anchor 4 | 0x10 is Graphics.LEFT | Graphics.TOP, so each coordinate pair is an
            // image's top-left corner.
            drawImage(screenGraphics, playerImages[10], playerX - 9, playerY + 1, 4 | 0x10);
            drawImage(screenGraphics, playerImages[10], playerX + 17, playerY + 1, 4 | 0x10);
        } else if (cameraX == 2) {
            drawImage(screenGraphics, playerImages[11], playerX - 9, playerY + 1, 4 | 0x10);
            drawImage(screenGraphics, playerImages[11], playerX + 17, playerY + 1, 4 | 0x10);
        }
    }

    // Draws the first slotCounts[weaponType] cells by their kind; entries in
    // state 10 are drawn with images[7] once and then cleared to 0.
    void drawSlots() {
        // slotCounts[weaponType] must never exceed 5, because cellKinds and the slot arrays hold
        // only 5 cells. weaponType must stay within 0 to 11, the length of slotCounts.
        for (int cell = 0; cell < slotCounts[weaponType]; cell++) {
            // Kinds outside 0 to 11 draw nothing, and kinds 2 and 8 share one layout. The 10-reset
            // only happens for cells reached here, so a state-10 entry outside the current count
            // stays at 10.
            switch (cellKinds[cell]) {
                case 0:
                    // Only state 1 shows the normal image. Any other value except 10 draws
                    // nothing.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, images[0], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                    }
                    break;
                case 1:
                    // The state-10 test must come first because 10 is also greater than 0. With
                    // the order swapped, a breaking entry would keep drawing images[1] and would
                    // never be reset to 0.
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 7, slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, images[1], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[1], slotX[cell][0] + 7, slotY[cell][0], 4 | 0x10);
                    }
                    // Entry 0 is drawn as a pair 7 px apart, while entries 1 to 4 are drawn singly
                    // at their own positions.
                    for (int slot = 1; slot < 5; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, images[7], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, images[1], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        }
                    }
                    break;
                case 2:
                case 8:
                    // Entries 0, 1 and 2 each have their own image (images 0, 2 and 3). Each is
                    // shown only in state 1.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, images[0], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                    }
                    if (cellHealth[cell][1] == 1) {
                        drawImage(screenGraphics, images[2], slotX[cell][1], slotY[cell][1], 4 | 0x10);
                    } else if (cellHealth[cell][1] == 10) {
                        cellHealth[cell][1] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][1], slotY[cell][1], 4 | 0x10);
                    }
                    if (cellHealth[cell][2] == 1) {
                        drawImage(screenGraphics, images[3], slotX[cell][2], slotY[cell][2], 4 | 0x10);
                    } else if (cellHealth[cell][2] == 10) {
                        cellHealth[cell][2] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][2], slotY[cell][2], 4 | 0x10);
                    }
                    break;
                case 3:
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, images[4], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        // The break images are drawn at -2 and +9, spanning wider than the single
                        // normal image.
                        drawImage(screenGraphics, images[7], slotX[cell][0] - 2, slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 9, slotY[cell][0], 4 | 0x10);
                    }
                    break;
                case 4:
                    // States 1 and 2 draw the same image. Other values except 10 draw nothing.
                    if (cellHealth[cell][0] == 1 || cellHealth[cell][0] == 2) {
                        drawImage(screenGraphics, images[5], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                    }
                    break;
                case 5:
                    // This follows the same order rule as kind 1, but with images[6] and a pair
                    // spacing of 9 px.
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 9, slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, images[6], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[6], slotX[cell][0] + 9, slotY[cell][0], 4 | 0x10);
                    }
                    for (int slot = 1; slot < 5; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, images[7], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, images[6], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        }
                    }
                    break;
                case 6:
                    // The pair is 18 px apart in both the normal and the break state.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, images[0], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[0], slotX[cell][0] + 18, slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 18, slotY[cell][0], 4 | 0x10);
                    }
                    break;
                case 7:
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 7, slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, images[1], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[1], slotX[cell][0] + 7, slotY[cell][0], 4 | 0x10);
                    }
                    // Unlike kind 1, this loop covers entries 1 to 6.
                    for (int slot = 1; slot < 7; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, images[7], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, images[1], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        }
                    }
                    break;
                case 9:
                    // The normal pair sits at +0 and +20. The break images at -2, +9, +18 and +29
                    // repeat kind 3's -2/+9 offsets for each copy: 20 - 2 = 18 and 20 + 9 = 29.
                    if (cellHealth[cell][0] == 1) {
                        drawImage(screenGraphics, images[4], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[4], slotX[cell][0] + 20, slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0] - 2, slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 9, slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 18, slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 29, slotY[cell][0], 4 | 0x10);
                    }
                    break;
                case 10:
                    if (cellHealth[cell][0] == 1 || cellHealth[cell][0] == 2) {
                        drawImage(screenGraphics, images[5], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[5], slotX[cell][0] + 18, slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 18, slotY[cell][0], 4 | 0x10);
                    }
                    break;
                case 11:
                    if (cellHealth[cell][0] == 10) {
                        cellHealth[cell][0] = 0;
                        drawImage(screenGraphics, images[7], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[7], slotX[cell][0] + 9, slotY[cell][0], 4 | 0x10);
                    } else if (cellHealth[cell][0] > 0) {
                        drawImage(screenGraphics, images[6], slotX[cell][0], slotY[cell][0], 4 | 0x10);
                        drawImage(screenGraphics, images[6], slotX[cell][0] + 9, slotY[cell][0], 4 | 0x10);
                    }
                    // This works like kind 5, but the loop covers entries 1 to 6.
                    for (int slot = 1; slot < 7; slot++) {
                        if (cellHealth[cell][slot] == 10) {
                            cellHealth[cell][slot] = 0;
                            drawImage(screenGraphics, images[7], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        } else if (cellHealth[cell][slot] > 0) {
                            drawImage(screenGraphics, images[6], slotX[cell][slot], slotY[cell][slot], 4 | 0x10);
                        }
                    }
                    break;
            }
        }
    }
}
