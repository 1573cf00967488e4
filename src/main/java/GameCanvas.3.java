import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {
    static int displayMode;
    static int cursorY = 0;
    static Image[] images = new Image[10];
    static int frame;
    static int frameTick;
    static int pauseTimer2;
    static int fireDelay;
    static int bestLevel = 0;
    static int score;
    static int score2;
    static int bombs;
    static int gapTimer;
    static int bossPhase;
    static int enemyCount;
    static int cameraX;
    static int weaponType;
    static int ammo;
    static int[] cellHitsLeft = new int[5];
    static int[] cellKinds = new int[5];
    static int[][] slotX = new int[5][7];
    static int[][] slotY = new int[5][7];
    static int[][] cellHealth = new int[5][7];
    /**
     * Indexed by weaponType, so weaponType must stay within 0..11. No entry exceeds the 5 slots
     * the cell arrays hold.
     */
    static final int[] slotCounts = new int[]{4, 1, 4, 5, 5, 1, 4, 1, 4, 5, 5, 1};
    /**
     * Vertical speed by cell kind for the single-cell default case. The zero entries (1, 2, 5, 7,
     * 8, 11) are exactly the kinds moveSprites handles in their own branches.
     */
    static final int[] typeDelay = new int[]{15, 0, 0, 20, 15, 0, 15, 0, 0, 20, 15, 0};
    /**
     * Per-cell step for kinds 2 and 8. Cell 0 goes straight up, and cells 1 and 2 angle left and
     * right.
     */
    static final int[] bulletDx = new int[]{0, -9, 9};
    static final int[] bulletDy = new int[]{15, 12, 12};
    static final int[] dxTable = new int[]{0, -15, -9, 9, 15, -20, 20};
    static final int[] dyTable = new int[]{15, 6, 9, 9, 6, 3, 3};
    static final int[] dxTable2 = new int[]{0, -15, -9, 9, 15, -20, 20};
    static final int[] dyTable2 = new int[]{15, 6, 9, 9, 6, 3, 3};
    static int counter;
    /**
     * Scheduled events as parallel arrays, read in order through counter.
     */
    static int[] eventTimes = new int[80];
    static int[] eventIds = new int[80];
    static int[] eventKinds = new int[80];
    static int[] eventParams = new int[80];
    /**
     * Parallel per-enemy arrays with 30 slots, indexed by the ids the events carry.
     */
    static int[] enemyType = new int[30];
    static int[] enemyAnim = new int[30];
    static int[] enemyTimer = new int[30];
    static int[] bulletType = new int[30];
    static int[] enemyX = new int[30];
    static int[] enemyY = new int[30];
    static int[] armor = new int[4];
    static int[] bulletSprite = new int[4];
    static int[] bulletAge = new int[4];
    static int[] bonusFlags = new int[4];
    static int[] baseX = new int[4];
    static int[] baseY = new int[4];
    static int bonusTimer;
    static int bonusActive;
    static int[] bulletX = new int[6];
    static int[] bulletY2 = new int[6];
    static int enemyTimer2;
    static int blastCount;
    static int aliveEnemyCount;
    static int exitY;
    static int aimOffsetX;
    static int aimOffsetY;
    static int mode;
    static int aimFrame;
    /**
     * Parallel per-action arrays. The last entry in use is blastCount - 1.
     */
    static int[] actionType = new int[50];
    static int[] actionTimer = new int[50];
    static int[] actionDelay = new int[50];
    static int[] actionFrame = new int[50];
    static int[] actionActive = new int[50];
    static int spawnCountA;
    static int spawnCountB;
    static int spawnCountC;
    private static int extraWidth = 0;
    private static int altitudeBase = 0;
    private static int bottomOffset = 0;

    /**
     * Moves every live cell of each active slot one step and retires cells that leave the field or
     * run out of life. Only the first slotCounts[weaponType] slots are visited.
     */
    void moveSprites() {
        for (int slot = 0; slot < slotCounts[weaponType]; slot++) {
            // cellHitsLeft counts the live cells in a slot and drops by one per retired cell, so
            // it must match the cells set live.
            if (cellHitsLeft[slot] > 0) {
                switch (cellKinds[slot]) {
                    case 2:
                    case 8:
                        for (int cell = 0; cell < 3; cell++) {
                            // In these kinds a cell is live only while its health is exactly 1. It
                            // has no lifetime and ends only at an edge.
                            if (cellHealth[slot][cell] == 1) {
                                slotX[slot][cell] += bulletDx[cell];
                                slotY[slot][cell] -= bulletDy[cell];
                                // A cell ends one step above the top or past either side. For cell
                                // 0 with altitudeBase 0 that means any y below -15.
                                if (slotY[slot][cell] < -bulletDy[cell] - altitudeBase || slotX[slot][cell] < -5 - extraWidth || slotX[slot][cell] > 120 + extraWidth) {
                                    cellHealth[slot][cell] = 0;
                                    cellHitsLeft[slot]--;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 11:
                        for (int cell = 0; cell < 7; cell++) {
                            if (cellHealth[slot][cell] > 0) {
                                slotX[slot][cell] += dxTable2[cell];
                                slotY[slot][cell] -= dyTable2[cell];
                                // Here health is a lifetime in steps, and it is spent before the
                                // bounds test.
                                cellHealth[slot][cell]--;
                                // The two tests exclude each other, so a cell reaching an edge on
                                // its last step is counted once.
                                if (slotY[slot][cell] < -6 - altitudeBase || slotX[slot][cell] < -5 - extraWidth || slotX[slot][cell] > 120 + extraWidth) {
                                    cellHealth[slot][cell] = 0;
                                    cellHitsLeft[slot]--;
                                } else if (cellHealth[slot][cell] <= 0) {
                                    cellHitsLeft[slot]--;
                                }
                            }
                        }
                        break;
                    case 1:
                    case 7:
                        for (int cell = 0; cell < 7; cell++) {
                            if (cellHealth[slot][cell] > 0) {
                                slotX[slot][cell] += dxTable[cell];
                                slotY[slot][cell] -= dyTable[cell];
                                cellHealth[slot][cell]--;
                                if (slotY[slot][cell] < -4 - altitudeBase || slotX[slot][cell] < -5 - extraWidth || slotX[slot][cell] > 120 + extraWidth) {
                                    cellHealth[slot][cell] = 0;
                                    cellHitsLeft[slot]--;
                                } else if (cellHealth[slot][cell] <= 0) {
                                    cellHitsLeft[slot]--;
                                }
                            }
                        }
                        break;
                    default:
                        // Single-cell kinds use cell 0 only and climb by their typeDelay entry
                        // each step.
                        slotY[slot][0] -= typeDelay[cellKinds[slot]];
                        // Kind 0 moves 15 per step and is dropped once y is below -15 -
                        // altitudeBase.
                        if (slotY[slot][0] < -typeDelay[cellKinds[slot]] - altitudeBase) {
                            cellHealth[slot][0] = 0;
                            cellHitsLeft[slot] = 0;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts the 501 run only from state 1, once frame passes levelEndY while pauseTimer2 is zero.
     */
    void advanceState(int levelEndY) {
        if (frame > levelEndY && enemyCount == 1 && pauseTimer2 == 0) {
            enemyCount = 501;
        }

    }

    /**
     * Steps the codes held in enemyCount by one per call. Runs 201..214 and 301..310 return to 1,
     * 401..410 stops at 410, and 501..515 stops at 515. From 201 it takes 14 calls to get back to
     * 1.
     */
    void stepState() {
        if (enemyCount >= 201 && enemyCount <= 213) {
            enemyCount++;
        } else if (enemyCount == 214) {
            enemyCount = 1;
        } else if (enemyCount >= 301 && enemyCount <= 309) {
            enemyCount++;
        } else if (enemyCount == 310) {
            enemyCount = 1;
        } else if (enemyCount >= 401 && enemyCount <= 409) {
            enemyCount++;
        } else if (enemyCount >= 501 && enemyCount <= 514) {
            enemyCount++;
        }

    }

    /**
     * Counts ammo down once per call, and zero or less means no countdown. When the count runs
     * out, weaponType falls back to 0, or to 6 when cameraX is nonzero.
     */
    void tickTimer() {
        if (ammo > 0) {
            --ammo;
            if (ammo <= 0) {
                clearSlots();
                if (cameraX == 0) {
                    weaponType = 0;
                } else {
                    weaponType = 6;
                }
            }
        }

    }

    /**
     * State machine on aimFrame. At 0 it ends the stage either because no enemies are left (mode
     * 1) or because enemyTimer2 ran out (mode 2, with 10000 added to score2). Both paths index
     * blastCount - 1, so blastCount must be at least 1.
     */
    void updateLevel() {
        if (aimFrame == 0) {
            if (aliveEnemyCount <= 0) {
                actionType[blastCount - 1] = 0;
                actionActive[blastCount - 1] = 0;
                mode = 1;
                // Above exitY the sequence parks at aimFrame 1, which this method never advances.
                // Otherwise it continues through 101.
                if (bulletY2[0] > exitY) {
                    aimFrame = 1;
                    // Only state 1 and the 301..310 run are replaced by 201. The 4xx, 5xx and 600
                    // states are kept.
                    if (enemyCount == 1 || enemyCount >= 301 && enemyCount <= 310) {
                        enemyCount = 201;
                    }
                } else {
                    aimFrame = 101;
                }

                pauseTimer2 = 0;
            } else if (enemyTimer2 <= 0) {
                score2 += 10000;
                actionType[blastCount - 1] = 0;
                actionActive[blastCount - 1] = 0;

                // The last entry was cleared just above and is not revisited.
                for (int action = 0; action < blastCount - 1; action++) {
                    if (actionActive[action] > 0) {
                        switch (actionType[action]) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12:
                            case 14:
                            case 15:
                            case 18:
                                // These kinds become kind 101 with a timer of 86, then fall
                                // through to the break.
                                actionType[action] = 101;
                                actionFrame[action] = 0;
                                actionTimer[action] = 86;
                                actionActive[action] = 0;
                                actionDelay[action] = 0;
                            case 7:
                            case 8:
                            case 13:
                            case 17:
                            default:
                                break;
                            // Kinds 9 and 16 are cleared outright. Kinds 7, 8, 13, 17 and unlisted
                            // kinds stay as they are.
                            case 9:
                            case 16:
                                actionType[action] = 0;
                                actionFrame[action] = 0;
                                actionTimer[action] = 86;
                                actionActive[action] = 0;
                                actionDelay[action] = 0;
                        }
                    }
                }

                mode = 2;
                if (bulletY2[0] > exitY) {
                    aimFrame = 1;
                    if (enemyCount == 1 || enemyCount >= 301 && enemyCount <= 310) {
                        enemyCount = 201;
                    }
                } else {
                    aimFrame = 101;
                }

                pauseTimer2 = 0;
            }
        } else if (aimFrame == 101) {
            // Waits for state 1 before placing enemies 0..3 at the offset aim point.
            if (enemyCount == 1) {
                for (int enemy = 0; enemy <= 3; enemy++) {
                    enemyType[enemy] = 2;
                    enemyAnim[enemy] = 23;
                    bulletType[enemy] = 2;
                    enemyX[enemy] = bulletX[0] + aimOffsetX;
                    enemyY[enemy] = bulletY2[0] + aimOffsetY;
                    enemyTimer[enemy] = 0;
                }

                ++aimFrame;
            }
        } else if (aimFrame > 101 && aimFrame < 120) {
            ++aimFrame;
        } else if (aimFrame == 120) {
            aimFrame = 201;
        } else if (aimFrame == 201) {
            enemyCount = 600;

            // The last entry was already cleared when leaving aimFrame 0.
            for (int action = 0; action < blastCount - 1; action++) {
                actionType[action] = 0;
            }

            ++aimFrame;
        } else if (aimFrame > 201 && aimFrame < 211) {
            ++aimFrame;
        } else if (aimFrame == 211) {
        }

    }

    /**
     * At bonusActive 1 it waits for bonusTimer to run out and stores the frame in bossPhase. From
     * 101 to 110 it counts up one per call, and at 111 it waits for state 1 before setting 600.
     */
    void updateTransition() {
        if (bonusActive == 1) {
            if (bonusTimer <= 0) {
                bossPhase = frame;
                bonusActive = 101;
            }
        } else if (bonusActive >= 101 && bonusActive < 111) {
            ++bonusActive;
        } else if (bonusActive == 111 && enemyCount == 1) {
            enemyCount = 600;
        }

    }

    // Starts every scheduled event whose time matches the current frame.
    void spawnEntities() {
        // Only an exact match starts an event, so eventTimes must be ascending and this must run
        // on every frame. A time passed without a call here blocks every later entry, while
        // entries sharing one time all start in the same call.
        while (eventTimes[counter] == frame) {
            // Each kind places an entry just outside the edge it enters from, offset by extraWidth
            // and altitudeBase. Kinds with no case start nothing but still advance counter.
            switch (eventKinds[counter]) {
                case 1:
                    enemyType[eventIds[counter]] = 1;
                    enemyAnim[eventIds[counter]] = 10;
                    bulletType[eventIds[counter]] = 1;
                    // eventParams is the x position for top and bottom entries and the y position
                    // for side entries.
                    enemyX[eventIds[counter]] = eventParams[counter] - extraWidth;
                    enemyY[eventIds[counter]] = -10 - altitudeBase;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 3:
                    enemyType[eventIds[counter]] = 3;
                    enemyAnim[eventIds[counter]] = 36;
                    bulletType[eventIds[counter]] = 1;
                    enemyX[eventIds[counter]] = -7 - extraWidth;
                    enemyY[eventIds[counter]] = eventParams[counter] - altitudeBase;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 4:
                    enemyType[eventIds[counter]] = 3;
                    enemyAnim[eventIds[counter]] = 42;
                    bulletType[eventIds[counter]] = 1;
                    enemyX[eventIds[counter]] = 120 + extraWidth;
                    enemyY[eventIds[counter]] = eventParams[counter] - altitudeBase;
                    enemyTimer[eventIds[counter]] = 1;
                    break;
                case 5:
                    enemyType[eventIds[counter]] = 18;
                    enemyAnim[eventIds[counter]] = 35;
                    bulletType[eventIds[counter]] = 1;
                    enemyX[eventIds[counter]] = -7 - extraWidth;
                    enemyY[eventIds[counter]] = eventParams[counter] - altitudeBase;
                    enemyTimer[eventIds[counter]] = 4;
                    break;
                case 6:
                    enemyType[eventIds[counter]] = 18;
                    enemyAnim[eventIds[counter]] = 43;
                    bulletType[eventIds[counter]] = 1;
                    enemyX[eventIds[counter]] = 120 + extraWidth;
                    enemyY[eventIds[counter]] = eventParams[counter] - altitudeBase;
                    enemyTimer[eventIds[counter]] = 12;
                    break;
                case 7:
                    enemyType[eventIds[counter]] = 18;
                    enemyAnim[eventIds[counter]] = 31;
                    bulletType[eventIds[counter]] = 1;
                    enemyX[eventIds[counter]] = eventParams[counter] - extraWidth;
                    enemyY[eventIds[counter]] = 120 + altitudeBase - bottomOffset;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 8:
                    enemyType[eventIds[counter]] = 19;
                    enemyAnim[eventIds[counter]] = 39;
                    bulletType[eventIds[counter]] = 1;
                    enemyX[eventIds[counter]] = 5 - extraWidth;
                    enemyY[eventIds[counter]] = -15 - altitudeBase;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 9:
                    enemyType[eventIds[counter]] = 19;
                    enemyAnim[eventIds[counter]] = 39;
                    bulletType[eventIds[counter]] = 1;
                    enemyX[eventIds[counter]] = 108 + extraWidth;
                    enemyY[eventIds[counter]] = -15 - altitudeBase;
                    enemyTimer[eventIds[counter]] = 1;
                    break;
                case 11:
                    // Group kinds fill five consecutive enemy slots starting at eventIds[counter],
                    // so that id must be at most 25.
                    spawnCountA = 5;

                    for (int slot = 0; slot < spawnCountA; slot++) {
                        enemyType[eventIds[counter] + slot] = 4;
                        enemyAnim[eventIds[counter] + slot] = 49;
                        bulletType[eventIds[counter] + slot] = 1;
                        // Spaced 21 apart off the left edge. With extraWidth 0 the fifth starts at
                        // x = -94.
                        enemyX[eventIds[counter] + slot] = -10 - 21 * slot - extraWidth;
                        enemyY[eventIds[counter] + slot] = 10 - altitudeBase;
                        enemyTimer[eventIds[counter] + slot] = 0;
                    }
                    break;
                case 12:
                    spawnCountB = 5;

                    for (int slot = 0; slot < spawnCountB; slot++) {
                        enemyType[eventIds[counter] + slot] = 5;
                        enemyAnim[eventIds[counter] + slot] = 20;
                        bulletType[eventIds[counter] + slot] = 1;
                        enemyX[eventIds[counter] + slot] = -10 - 18 * slot - extraWidth;
                        enemyY[eventIds[counter] + slot] = 10 - altitudeBase;
                        enemyTimer[eventIds[counter] + slot] = 0;
                    }
                    break;
                case 13:
                    spawnCountC = 5;

                    for (int slot = 0; slot < spawnCountC; slot++) {
                        enemyType[eventIds[counter] + slot] = 6;
                        enemyAnim[eventIds[counter] + slot] = 20;
                        bulletType[eventIds[counter] + slot] = 1;
                        // A diagonal line. With extraWidth and altitudeBase 0, slot 2 starts at x
                        // = -34, y = 40.
                        enemyX[eventIds[counter] + slot] = -10 - 12 * slot - extraWidth;
                        enemyY[eventIds[counter] + slot] = 10 + 15 * slot - altitudeBase;
                        enemyTimer[eventIds[counter] + slot] = 0;
                    }
                    break;
                case 21:
                    armor[eventIds[counter]] = 1;
                    bulletSprite[eventIds[counter]] = 30;
                    baseX[eventIds[counter]] = 15 - extraWidth;
                    baseY[eventIds[counter]] = 120 + altitudeBase - bottomOffset;
                    bonusFlags[eventIds[counter]] = 4;
                    bulletAge[eventIds[counter]] = 0;
                    break;
                case 31:
                    enemyType[eventIds[counter]] = 8;
                    enemyAnim[eventIds[counter]] = 15;
                    bulletType[eventIds[counter]] = 5;
                    enemyX[eventIds[counter]] = 15 - extraWidth;
                    enemyY[eventIds[counter]] = 120 + altitudeBase - bottomOffset;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 32:
                    enemyType[eventIds[counter]] = 9;
                    enemyAnim[eventIds[counter]] = 15;
                    bulletType[eventIds[counter]] = 5;
                    enemyX[eventIds[counter]] = 89 - extraWidth;
                    enemyY[eventIds[counter]] = 120 + altitudeBase - bottomOffset;
                    enemyTimer[eventIds[counter]] = 1;
                    break;
                case 33:
                    enemyType[eventIds[counter]] = 20;
                    enemyAnim[eventIds[counter]] = 19;
                    bulletType[eventIds[counter]] = 5;
                    enemyX[eventIds[counter]] = -20 - extraWidth;
                    enemyY[eventIds[counter]] = eventParams[counter] - altitudeBase;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 34:
                    enemyType[eventIds[counter]] = 21;
                    enemyAnim[eventIds[counter]] = 18;
                    bulletType[eventIds[counter]] = 5;
                    enemyX[eventIds[counter]] = 120 + extraWidth;
                    enemyY[eventIds[counter]] = eventParams[counter] - altitudeBase;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 41:
                    enemyType[eventIds[counter]] = 13;
                    enemyAnim[eventIds[counter]] = 26;
                    bulletType[eventIds[counter]] = 10;
                    enemyX[eventIds[counter]] = -5 - extraWidth;
                    enemyY[eventIds[counter]] = 120 + altitudeBase - bottomOffset;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 42:
                    enemyType[eventIds[counter]] = 14;
                    enemyAnim[eventIds[counter]] = 26;
                    bulletType[eventIds[counter]] = 10;
                    enemyX[eventIds[counter]] = 120 + extraWidth - 33;
                    enemyY[eventIds[counter]] = 120 + altitudeBase - bottomOffset;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 43:
                    enemyType[eventIds[counter]] = 15;
                    enemyAnim[eventIds[counter]] = 26;
                    bulletType[eventIds[counter]] = 10;
                    enemyX[eventIds[counter]] = 5 - extraWidth;
                    enemyY[eventIds[counter]] = -30 - altitudeBase;
                    enemyTimer[eventIds[counter]] = 0;
                    break;
                case 44:
                    enemyType[eventIds[counter]] = 16;
                    enemyAnim[eventIds[counter]] = 26;
                    bulletType[eventIds[counter]] = 10;
                    enemyX[eventIds[counter]] = 120 + extraWidth - 43;
                    enemyY[eventIds[counter]] = -30 - altitudeBase;
                    enemyTimer[eventIds[counter]] = 0;
            }

            // While pauseTimer2 is positive, a new entry takes 2 damage at once. Only the slot
            // named by eventIds[counter] is checked, so in a group event the other four are not
            // hit.
            if (pauseTimer2 > 0 && bulletType[eventIds[counter]] > 0) {
                damageEnemy(eventIds[counter], 2);
            }

            ++counter;
        }

    }
}
