import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener
{
    static Graphics screenGraphics;
    static int tick;
    static int cursorX = 0;
    static Image[] playerImages = new Image[12];
    static Image[] effectImages = new Image[8];
    static Image[] images = new Image[10];
    static Image[] spriteImages = new Image[63];
    static int frameTick;
    static int score2;
    static int playerX;
    static int playerY;
    static int jumpPower;
    static int energyCap;
    static int energy;
    static int enemyCount;
    static int cameraX;
    static int weaponType;
    static int ammo;
    /**
     * Player hit box offsets, indexed 0 for the base form and 1 for any other cameraX. With form 1
     * the box widens from x 4..12 to x -4..20. The y range is 1..9 in both forms.
     */
    static final int[] playerHitMinXOffsets = { 4, -4 };
    static final int[] playerHitMaxXOffsets = { 12, 20 };
    static final int[] playerHitMinYOffsets = { 1, 1 };
    static final int[] playerHitMaxYOffsets = { 9, 9 };
    static int[] cellHitsLeft = new int[5];
    static int[] cellKinds = new int[5];
    static int[][] slotX = new int[5][7];
    static int[][] slotY = new int[5][7];
    static int[][] cellHealth = new int[5][7];
    /**
     * Tables with 12 entries are indexed by weaponType or by cellKinds. Entries 6 to 11 repeat 0
     * to 5 for the second form, which is reached by adding 6 to weaponType.
     */
    static final int[] slotCounts = { 4, 1, 4, 5, 5, 1, 4, 1, 4, 5, 5, 1 };
    static final int[] cellDamages = { 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2, 1 };
    static final int[] boxTop = { 0, -1, 0, 0, 1, -1, 0, -1, 0, 0, 0, -1 };
    static final int[] boxBottom = { 6, 5, 6, 14, 5, 7, 24, 5, 6, 34, 24, 7 };
    static final int[] boxLeft = { 0, -1, 0, 0, 0, -1, 0, -1, 0, 0, 0, -1 };
    static final int[] boxRight = { 15, 5, 15, 20, 15, 7, 15, 5, 15, 20, 15, 7 };
    static int[] enemyType = new int[30];
    static int[] bulletType = new int[30];
    static int[] enemyX = new int[30];
    static int[] enemyY = new int[30];
    static final int[] enemyHitLeft = { 0, 1, 1, 1, 1, 1, 1, 0, 3, 3, 0, 60, 37, 0, 0, 0, 0, 1, 1, 1, 0, 0 };
    static final int[] enemyHitRight = { 0, 13, 13, 13, 13, 13, 13, 38, 20, 20, 128, 67, 90, 38, 38, 38, 38, 13, 13, 13, 18, 18 };
    static final int[] enemyHitTop = { 0, 1, 0, 1, 1, 1, 1, 0, 4, 4, 27, 0, 62, 0, 0, 0, 0, 1, 1, 1, 1, 5, 5 };
    static final int[] enemyHitBottom = { 0, 11, 13, 13, 13, 13, 13, 20, 10, 10, 32, 70, 66, 20, 20, 20, 20, 13, 13, 13, 15, 15 };
    static final int[] rangeTable = { 0, 8, 48, 8, 8, 8, 8, 32, 24, 24, 100, 100, 100, 32, 32, 32, 32, 8, 8, 8, 24, 24 };
    static final int[] limitTable = { 0, 100, 10000, 100, 100, 100, 100, 1500, 1000, 1000, 0, 0, 0, 1500, 1500, 1500, 1500, 100, 100, 100, 1000, 1000 };
    static int[] bonusFlags = new int[4];
    static int[] shotActive = new int[100];
    static int[] bulletY = new int[100];
    static int[] bulletSpeeds = new int[100];
    static int[] bulletX = new int[6];
    static int[] bulletY2 = new int[6];
    static int enemyTimer2;
    static int blastCount;
    static int aliveEnemyCount;
    static int[] blastOwner = new int[50];
    static int[] actionType = new int[50];
    static int[] actionTimer = new int[50];
    static int[] actionDelay = new int[50];
    static int[] actionFrame = new int[50];
    static int[] actionActive = new int[50];
    static int[] actionOffsetX = new int[50];
    static int[] actionOffsetY = new int[50];
    /**
     * The tables from here to initLayout have 19 entries and are indexed by actionType. Dead units
     * carry type 101 with actionActive 0, so every caller tests actionActive first and the &&
     * short-circuit keeps 101 from indexing them.
     */
    static final int[] defaultWidths = { 0, 4, 0, 0, 0, 0, 0, 18, 55, 0, 0, 4, 0, 16, 3, 4, 4, 28, 2 };
    static final int[] kindHitMinY = { 0, 13, 7, 7, 7, 7, 7, 18, 55, 18, 7, 13, 7, 16, 14, 13, 22, 28, 7 };
    static final int[] clearPath = { 0, 3, 0, 0, 0, 0, 0, 63, 86, 0, 0, 0, 0, 79, 0, 0, 0, 185, 0 };
    static final int[] kindHitMinX = { 0, 14, 7, 7, 7, 7, 7, 70, 87, 13, 7, 7, 7, 80, 7, 7, 15, 186, 7 };
    static final int[] initLayout = { 0, 1000, 200, 100, 100, 100, 100, 10000, 10000, 1000, 100, 1000, 100, 10000, 500, 1000, 2000, 10000, 200 };
    static int[] bombActive = new int[30];
    static int[] bombKind = new int[30];
    static int[] bombFrame = new int[30];
    static int[] bombY = new int[30];
    static int[] bombX = new int[30];
    static final int[] pickupDamage = { 0, 8, 4, 4, 24, 4 };
    static int[] badgeType = new int[5];
    static int[] badgeX = new int[5];
    static int[] badgeY = new int[5];

    /**
     * Tests every live weapon cell against every live unit. The number of cells comes from
     * slotCounts[weaponType]. A cell slot hits at most one unit per call because of the break, and
     * cellHealth 10 marks a slot as spent.
     */
    void checkCellHits()
    {
        for (int cell = 0; cell < slotCounts[weaponType]; ++cell) {
            if (cellHitsLeft[cell] > 0) {
                switch (cellKinds[cell]) {
                    case 1:
                    case 7:
                        if (cellHealth[cell][0] > 0 && cellHealth[cell][0] < 10) {
                            for (int blast = 0; blast < blastCount; ++blast) {
                                // Slot 0 of these kinds uses a fixed box of -1..8 by 0..10 instead
                                // of the per-kind table. Only slots 1 to 6 use boxLeft and the
                                // related tables.
                                if (actionActive[blast] > 0 && slotY[cell][0] - 1 <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][0] + 8 >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][0] + 0 <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][0] + 10 >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                    cellHealth[cell][0] = 10;
                                    --cellHitsLeft[cell];
                                    this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        for (int slot = 1; slot < 7; ++slot) {
                            if (cellHealth[cell][slot] > 0 && cellHealth[cell][slot] < 10) {
                                for (int blast = 0; blast < blastCount; ++blast) {
                                    // slotY is checked against bulletY2 using the boxLeft/boxRight
                                    // columns, and slotX against bulletX using boxTop/boxBottom.
                                    // The unit's span on each axis runs from clearPath to
                                    // kindHitMinX and from defaultWidths to kindHitMinY. All
                                    // bounds are inclusive, so boxes that only touch still count
                                    // as a hit.
                                    if (actionActive[blast] > 0 && slotY[cell][slot] + boxLeft[cellKinds[cell]] <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][slot] + boxRight[cellKinds[cell]] >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][slot] + boxTop[cellKinds[cell]] <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][slot] + boxBottom[cellKinds[cell]] >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                        cellHealth[cell][slot] = 10;
                                        --cellHitsLeft[cell];
                                        this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                    case 8:
                        // Only slots 0 to 2 take part for these kinds, and only while their health
                        // is exactly 1.
                        if (cellHealth[cell][0] == 1) {
                            for (int blast = 0; blast < blastCount; ++blast) {
                                if (actionActive[blast] > 0 && slotY[cell][0] + boxLeft[cellKinds[cell]] <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][0] + boxRight[cellKinds[cell]] >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][0] + boxTop[cellKinds[cell]] <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][0] + boxBottom[cellKinds[cell]] >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                    cellHealth[cell][0] = 10;
                                    --cellHitsLeft[cell];
                                    this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        if (cellHealth[cell][1] == 1) {
                            for (int blast = 0; blast < blastCount; ++blast) {
                                if (actionActive[blast] > 0 && slotY[cell][1] + boxLeft[cellKinds[cell]] <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][1] + boxRight[cellKinds[cell]] >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][1] + boxTop[cellKinds[cell]] <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][1] + boxBottom[cellKinds[cell]] >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                    cellHealth[cell][1] = 10;
                                    --cellHitsLeft[cell];
                                    this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        if (cellHealth[cell][2] == 1) {
                            for (int blast = 0; blast < blastCount; ++blast) {
                                if (actionActive[blast] > 0 && slotY[cell][2] + boxLeft[cellKinds[cell]] <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][2] + boxRight[cellKinds[cell]] >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][2] + boxTop[cellKinds[cell]] <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][2] + boxBottom[cellKinds[cell]] >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                    cellHealth[cell][2] = 10;
                                    --cellHitsLeft[cell];
                                    this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 10:
                        for (int blast = 0; blast < blastCount; ++blast) {
                            if (actionActive[blast] > 0 && slotY[cell][0] + boxLeft[cellKinds[cell]] <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][0] + boxRight[cellKinds[cell]] >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][0] + boxTop[cellKinds[cell]] <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][0] + boxBottom[cellKinds[cell]] >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                // Two-stage cell. At health 2 it hits with the full damage and is
                                // used up only if damageUnit reports nothing left over. Otherwise
                                // it drops to 1 and the loop goes on, so a later overlapping unit
                                // in the same pass takes the half-damage hit below. Worked case
                                // with damage 2: a unit on 2 health returns 0, so the cell is
                                // spent. A unit on 1 health returns 1, so the cell pierces.
                                if (cellHealth[cell][0] == 2) {
                                    if (this.damageUnit(blast, cellDamages[cellKinds[cell]]) <= 0) {
                                        cellHealth[cell][0] = 10;
                                        cellHitsLeft[cell] = 0;
                                        break;
                                    }

                                    cellHealth[cell][0] = 1;
                                } else if (cellHealth[cell][0] == 1) {
                                    cellHealth[cell][0] = 10;
                                    cellHitsLeft[cell] = 0;
                                    // The half is integer division. Kinds 4 and 10 have a
                                    // cellDamages value of 2, so this last hit deals 1.
                                    this.damageUnit(blast, cellDamages[cellKinds[cell]] / 2);
                                    break;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 11:
                        if (cellHealth[cell][0] > 0 && cellHealth[cell][0] < 10) {
                            for (int blast = 0; blast < blastCount; ++blast) {
                                if (actionActive[blast] > 0 && slotY[cell][0] - 1 <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][0] + 10 >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][0] + 0 <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][0] + 14 >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                    cellHealth[cell][0] = 10;
                                    --cellHitsLeft[cell];
                                    this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                    break;
                                }
                            }
                        }

                        for (int slot = 1; slot < 7; ++slot) {
                            if (cellHealth[cell][slot] > 0 && cellHealth[cell][slot] < 10) {
                                for (int blast = 0; blast < blastCount; ++blast) {
                                    if (actionActive[blast] > 0 && slotY[cell][slot] + boxLeft[cellKinds[cell]] <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][slot] + boxRight[cellKinds[cell]] >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][slot] + boxTop[cellKinds[cell]] <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][slot] + boxBottom[cellKinds[cell]] >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                        cellHealth[cell][slot] = 10;
                                        --cellHitsLeft[cell];
                                        this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        // Kinds with a single shot are used up completely by their first hit,
                        // whatever cellHitsLeft held before.
                        for (int blast = 0; blast < blastCount; ++blast) {
                            if (actionActive[blast] > 0 && slotY[cell][0] + boxLeft[cellKinds[cell]] <= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + kindHitMinX[actionType[blast]] && slotY[cell][0] + boxRight[cellKinds[cell]] >= bulletY2[blastOwner[blast]] + actionOffsetY[blast] + clearPath[actionType[blast]] && slotX[cell][0] + boxTop[cellKinds[cell]] <= bulletX[blastOwner[blast]] + actionOffsetX[blast] + kindHitMinY[actionType[blast]] && slotX[cell][0] + boxBottom[cellKinds[cell]] >= bulletX[blastOwner[blast]] + actionOffsetX[blast] + defaultWidths[actionType[blast]]) {
                                cellHealth[cell][0] = 10;
                                cellHitsLeft[cell] = 0;
                                this.damageUnit(blast, cellDamages[cellKinds[cell]]);
                                break;
                            }
                        }
                }
            }
        }
    }

    // Returns the damage left over after the unit is destroyed, or 0 if it absorbed all of it.
    int damageUnit(int unit, int damage)
    {
        int healthBefore;
        switch (actionType[unit]) {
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
                healthBefore = actionActive[unit];
                actionActive[unit] -= damage;
                if (actionActive[unit] <= 0) {
                    --aliveEnemyCount;
                    score2 += initLayout[actionType[unit]];
                    // Normal kinds switch to 101 with timer 86 when they die. Kinds 9 and 16 go
                    // straight to 0, and that is the only difference between the two blocks.
                    actionType[unit] = 101;
                    actionFrame[unit] = 0;
                    actionTimer[unit] = 86;
                    actionActive[unit] = 0;
                    actionDelay[unit] = 0;
                    return damage - healthBefore;
                }

                return 0;
            // These types share one health pool in enemyTimer2 instead of their own actionActive.
            // They never die here, always absorb all of the damage and stay hittable.
            case 7:
            case 8:
            case 13:
            case 17:
                enemyTimer2 -= damage;
                return 0;
            case 9:
            case 16:
                healthBefore = actionActive[unit];
                actionActive[unit] -= damage;
                if (actionActive[unit] <= 0) {
                    --aliveEnemyCount;
                    score2 += initLayout[actionType[unit]];
                    actionType[unit] = 0;
                    actionFrame[unit] = 0;
                    actionTimer[unit] = 86;
                    actionActive[unit] = 0;
                    actionDelay[unit] = 0;
                    return damage - healthBefore;
                } else {
                    return 0;
                }
            // Types not listed absorb nothing and hand back the whole damage. This covers dead
            // units marked 0 or 101, so a piercing cell keeps its full strength past them.
            default:
                return damage;
        }
    }

    void checkEnemyHits()
    {
        // Contact only counts in state 1. State 301 starts the hit-recovery count that drawPlayer
        // blinks through, and 401 starts the death sequence.
        if (enemyCount == 1) {
            if (cameraX == 0) {
                // Only the first colliding enemy is handled, and the method returns, so one call
                // costs at most one hit.
                for (int enemy = 0; enemy < 30; ++enemy)
                    if (bulletType[enemy] > 0 && playerY + playerHitMinYOffsets[0] <= enemyY[enemy] + enemyHitBottom[enemyType[enemy]] && playerY + playerHitMaxYOffsets[0] >= enemyY[enemy] + enemyHitTop[enemyType[enemy]] && playerX + playerHitMinXOffsets[0] <= enemyX[enemy] + enemyHitRight[enemyType[enemy]] && playerX + playerHitMaxXOffsets[0] >= enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) {
                        enemyCount = 301;
                        // Energy can reach exactly 0 and the player survives. Only a negative
                        // value starts the death state.
                        energy -= rangeTable[enemyType[enemy]];
                        if (energy < 0)
                            enemyCount = 401;

                        this.damageEnemy(enemy, 100);
                        return;
                    }
            } else
                for (int enemy = 0; enemy < 30; ++enemy)
                    if (bulletType[enemy] > 0 && playerY + playerHitMinYOffsets[1] <= enemyY[enemy] + enemyHitBottom[enemyType[enemy]] && playerY + playerHitMaxYOffsets[1] >= enemyY[enemy] + enemyHitTop[enemyType[enemy]] && playerX + playerHitMinXOffsets[1] <= enemyX[enemy] + enemyHitRight[enemyType[enemy]] && playerX + playerHitMaxXOffsets[1] >= enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) {
                        enemyCount = 301;
                        // A hit in another form takes one layer away instead of energy. Form 2
                        // steps down to 1 and keeps the +6 weapon offset. Form 1 steps down to 0
                        // and removes the offset, so weaponType goes back into the 0 to 5 range.
                        if (cameraX == 1) {
                            cameraX = 0;
                            weaponType -= 6;
                        } else {
                            cameraX = 1;
                        }

                        this.damageEnemy(enemy, 100);
                        return;
                    }
            }

    }

    void checkShotHits()
    {
        if (enemyCount == 1) {
            if (cameraX == 0) {
                // Shots use a fixed 4 by 4 box. bulletSpeeds is checked against playerY and
                // bulletY against playerX. Each hit costs a flat 4 energy.
                for (int shot = 0; shot < 100; ++shot)
                    if (shotActive[shot] == 1 && playerY + playerHitMinYOffsets[0] <= bulletSpeeds[shot] + 4 && playerY + playerHitMaxYOffsets[0] >= bulletSpeeds[shot] + 0 && playerX + playerHitMinXOffsets[0] <= bulletY[shot] + 4 && playerX + playerHitMaxXOffsets[0] >= bulletY[shot] + 0) {
                        enemyCount = 301;
                        energy -= 4;
                        if (energy < 0)
                            enemyCount = 401;

                        shotActive[shot] = 0;
                        return;
                    }
            } else
                for (int shot = 0; shot < 100; ++shot)
                    if (shotActive[shot] == 1 && playerY + playerHitMinYOffsets[1] <= bulletSpeeds[shot] + 4 && playerY + playerHitMaxYOffsets[1] >= bulletSpeeds[shot] + 0 && playerX + playerHitMinXOffsets[1] <= bulletY[shot] + 4 && playerX + playerHitMaxXOffsets[1] >= bulletY[shot] + 0) {
                        enemyCount = 301;
                        if (cameraX == 1) {
                            cameraX = 0;
                            weaponType -= 6;
                        } else {
                            cameraX = 1;
                        }

                        shotActive[shot] = 0;
                        return;
                    }
            }

    }

    void checkPickupHits()
    {
        if (enemyCount == 1) {
            if (cameraX == 0) {
                for (int bomb = 0; bomb < 30; ++bomb)
                    if (bombActive[bomb] == 1 && playerY + playerHitMinYOffsets[0] <= bombX[bomb] + bombMaxX[bombKind[bomb]][bombFrame[bomb]] && playerY + playerHitMaxYOffsets[0] >= bombX[bomb] + bombMinX[bombKind[bomb]][bombFrame[bomb]] && playerX + playerHitMinXOffsets[0] <= bombY[bomb] + bombMaxY[bombKind[bomb]][bombFrame[bomb]] && playerX + playerHitMaxXOffsets[0] >= bombY[bomb] + bombMinY[bombKind[bomb]][bombFrame[bomb]]) {
                        enemyCount = 301;
                        // The energy lost depends on the bomb kind; kind 4 costs 24.
                        energy -= pickupDamage[bombKind[bomb]];
                        if (energy < 0)
                            enemyCount = 401;

                        bombActive[bomb] = 0;
                        return;
                    }
            } else
                for (int bomb = 0; bomb < 30; ++bomb)
                    if (bombActive[bomb] == 1 && playerY + playerHitMinYOffsets[1] <= bombX[bomb] + bombMaxX[bombKind[bomb]][bombFrame[bomb]] && playerY + playerHitMaxYOffsets[1] >= bombX[bomb] + bombMinX[bombKind[bomb]][bombFrame[bomb]] && playerX + playerHitMinXOffsets[1] <= bombY[bomb] + bombMaxY[bombKind[bomb]][bombFrame[bomb]] && playerX + playerHitMaxXOffsets[1] >= bombY[bomb] + bombMinY[bombKind[bomb]][bombFrame[bomb]]) {
                        enemyCount = 301;
                        if (cameraX == 1) {
                            cameraX = 0;
                            weaponType -= 6;
                        } else {
                            cameraX = 1;
                        }

                        bombActive[bomb] = 0;
                        return;
                    }
            }

    }

    void checkBadgeHits()
    {
        // Badges can also be collected while the player is recovering from a hit, during states
        // 301 to 310.
        if (enemyCount == 1 || enemyCount >= 301 && enemyCount <= 310) {
            int kindFactor;
            if (cameraX == 0)
                kindFactor = 0;
            else
                kindFactor = 1;

            for (int badge = 0; badge < 5; ++badge) {
                if (badgeType[badge] != 0 && playerY + playerHitMinYOffsets[kindFactor] <= badgeY[badge] + 13 && playerY + playerHitMaxYOffsets[kindFactor] >= badgeY[badge] - 1 && playerX + playerHitMinXOffsets[kindFactor] <= badgeX[badge] + 13 && playerX + playerHitMaxXOffsets[kindFactor] >= badgeX[badge] - 1) {
                    switch (badgeType[badge]) {
                        case 1:
                            // A health badge adds 8, capped at energyCap. Badge 7 refills energy
                            // to the cap.
                            energy += 8;
                            if (energy > energyCap)
                                energy = energyCap;
                            break;
                        case 2:
                            // Weapon badge 2 upgrades step by step. Any weapon other than 1 or 5
                            // becomes 1, and a second pickup moves 1 to 5, where it stays. The +6
                            // offset of the current form is kept.
                            int baseWeapon = weaponType - 6 * kindFactor;
                            if (baseWeapon != 1 && baseWeapon != 5)
                                weaponType = 1 + 6 * kindFactor;
                            else
                                weaponType = 5 + 6 * kindFactor;

                            this.clearSlots();
                            ammo += 400;
                            // Each weapon pickup adds 400 ammo, capped at 809. For example, 600 +
                            // 400 gives 809.
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 3:
                            weaponType = 2 + 6 * kindFactor;
                            this.clearSlots();
                            ammo += 400;
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 4:
                            weaponType = 3 + 6 * kindFactor;
                            this.clearSlots();
                            ammo += 400;
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 5:
                            weaponType = 4 + 6 * kindFactor;
                            this.clearSlots();
                            ammo += 400;
                            if (ammo > 809)
                                ammo = 809;
                            break;
                        case 6:
                            cameraX = 2;
                            // Going up from the base form adds the +6 weapon offset. From form 1
                            // or 2 the offset is already there, so only cameraX changes.
                            weaponType += 6 * (1 - kindFactor);
                            break;
                        case 7:
                            energy = energyCap;
                    }

                    badgeType[badge] = 0;
                }

                // Badge 6 can change cameraX partway through the loop while kindFactor still holds
                // the old form. Stopping here keeps later badges in this pass from being tested
                // with the wrong hit box and weapon offset.
                if (cameraX != 0 && kindFactor == 0)
                    break;
            }
        }

    }

    void drawPlayer()
    {
        int[] bobOffsets = { -5, -10, -5, 0, 5, 10, 5 };
        if (enemyCount == 1) {
            // The jump frame depends only on the sign of jumpPower: 0 for standing, positive for
            // image 1, negative for image 2.
            if (jumpPower == 0) {
                Graphics g = screenGraphics;
                int x = playerX;
                // The anchor 4 | 0x10 is Graphics.LEFT | Graphics.TOP, so playerX and playerY give
                // the top-left corner of the sprite.
                this.drawImage(g, playerImages[0], x, playerY, 4 | 0x10);
            } else if (jumpPower > 0) {
                Graphics g = screenGraphics;
                int x = playerX;
                this.drawImage(g, playerImages[1], x, playerY, 4 | 0x10);
            } else {
                Graphics g = screenGraphics;
                int x = playerX;
                this.drawImage(g, playerImages[2], x, playerY, 4 | 0x10);
            }
        } else if (enemyCount >= 201 && enemyCount <= 214) {
            // Each frame lasts two ticks. States 201 to 214 give frames 0 to 6, which match the
            // seven bobOffsets and playerImages 3 to 9.
            int frame = (enemyCount - 201) / 2;
            Graphics g = screenGraphics;
            int imageIndex = 3 + frame;
            int x = playerX;
            this.drawImage(g, playerImages[imageIndex], x, playerY + bobOffsets[frame], 4 | 0x10);
        } else if (enemyCount >= 301 && enemyCount <= 310) {
            // blink while recovering from a hit
            if (enemyCount % 2 != 0) {
                Graphics g = screenGraphics;
                int x = playerX;
                this.drawImage(g, playerImages[0], x, playerY, 4 | 0x10);
            }
        } else if (enemyCount >= 401 && enemyCount <= 410) {
            Graphics g = screenGraphics;
            // Each death frame lasts three ticks. States 401 to 410 map to spriteImages 0 to 3.
            int dx = 0 + (enemyCount - 401) / 3;
            int dy = playerX;
            this.drawImage(g, spriteImages[dx], dy, playerY, 4 | 0x10);
        } else if (enemyCount >= 501 && enemyCount <= 515) {
            Graphics g = screenGraphics;
            // The effect frames count down from 5 to 1 while the sprite rises 2 pixels per tick,
            // up to 28 pixels at state 515.
            int imageIndex = 5 - (enemyCount - 501) / 3;
            int x = playerX;
            int y = playerY - (enemyCount - 501) * 2;
            this.drawImage(g, effectImages[imageIndex], x, y, 4 | 0x10);
        } else if (enemyCount == 600) {
            Graphics g = screenGraphics;
            int x = playerX;
            this.drawImage(g, playerImages[0], x, playerY, 4 | 0x10);
        }

    }
}
