import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {
    static Image bufferImage;
    static int demoMode = 0;
    static int tick;
    static int cursorX = 0;
    static int counter2 = 0;
    static Image[] images = new Image[10];
    static final int[] powersOfTwo = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};
    static int selectedOption = 1;
    static int frame;
    static int pauseTimer2;
    static int fireDelay;
    static int bossPhase;
    static int cooldown = 0;
    static int difficulty = 5;
    static int playerX;
    static int playerY;
    static int jumpPower;
    static int energyCap;
    static int energy;
    static int enemyCount;
    static int cameraX;
    static int weaponType;
    static int ammo;
    static int[] enemyType = new int[30];
    static int[] enemyAnim = new int[30];
    static int[] enemyTimer = new int[30];
    static int[] bulletType = new int[30];
    static int[] enemyX = new int[30];
    static int[] enemyY = new int[30];
    /**
     * Four bonus slots whose index is shared with enemy slots 0-3; updateBullets overwrites those
     * enemy slots on conversion.
     */
    static int[] bonusFlags = new int[4];
    static int[] bulletSprite = new int[4];
    static int[] bulletAge = new int[4];
    static int[] baseX = new int[4];
    static int[] baseY = new int[4];
    /**
     * Shot pool of 100 parallel slots. shotActive is the in-use flag, bulletY the x position,
     * bulletSpeeds the y position, and enemyXs and enemyYs the per-tick velocity. The pool size
     * 100 doubles as the no-slot result of spawnShot.
     */
    static int[] shotActive = new int[100];
    static int[] bulletY = new int[100];
    static int[] bulletSpeeds = new int[100];
    static int[] enemyXs = new int[100];
    static int[] enemyYs = new int[100];
    /**
     * The row is chosen by which side of the shooter the player stands on. The five columns are
     * the five shots of one fan.
     */
    static int[][] shotDxTable = new int[][]{{3, 1, -2, -4, -5}, {5, 3, 0, -3, -5}, {5, 4, 2, -1, -3}};
    static int[][] shotDyTable = new int[][]{{3, 4, 4, 2, 0}, {1, 3, 5, 3, 1}, {0, 2, 4, 4, 3}};
    static int playerX2;
    static int horizonY;
    static int bonusActive;
    static int agentCount;
    static int[] bulletType2 = new int[6];
    static int[] bulletX = new int[6];
    static int[] bulletY2 = new int[6];
    static int blastCount;
    static int aliveEnemyCount;
    static int exitY;
    static int aimFrame;
    /**
     * Per-action arrays of 50. blastOwner indexes the 6-entry unit arrays bulletX and bulletY2,
     * and actionOffsetX/Y place the action relative to that unit.
     */
    static int[] blastOwner = new int[50];
    static int[] actionType = new int[50];
    static int[] actionTimer = new int[50];
    static int[] actionDelay = new int[50];
    static int[] actionFrame = new int[50];
    static int[] actionActive = new int[50];
    static int[] actionOffsetX = new int[50];
    static int[] actionOffsetY = new int[50];
    static int actionLimit;
    /**
     * Effect pool of 30. bombY holds x and bombX holds y. bombKind picks the row of the frame
     * tables and bombFrame the column.
     */
    static int[] bombActive = new int[30];
    static int[] bombKind = new int[30];
    static int[] effectSprite = new int[30];
    static int[] bombFrame = new int[30];
    static int[] bombY = new int[30];
    static int[] bombX = new int[30];
    static int[] effectAge = new int[30];
    static int[] badgeType = new int[5];
    static int[] explosionFrame = new int[5];
    static int[] badgeY = new int[5];
    private static int altitudeBase = 0;
    private static int arenaShrink = 0;

    // Spawns a shot aimed at the player; returns its slot, or 100 if none was spawned.
    int spawnShot(int x, int y) {
        int slot = 100;
        if (fireDelay <= 0) {
            for (int i = 0; i < 100; ++i) {
                if (shotActive[i] == 0) {
                    slot = i;
                    break;
                }
            }
        } else {
            slot = 100;
        }

        if (slot < 100) {
            shotActive[slot] = 1;
            bulletY[slot] = x;
            bulletSpeeds[slot] = y;
            int dx = playerX - x;
            int dy = playerY - y;
            int signX;
            if (dx >= 0) {
                signX = 1;
            } else {
                signX = -1;
                dx *= -1;
            }

            int signY;
            if (dy >= 0) {
                signY = 1;
            } else {
                signY = -1;
                dy *= -1;
            }

            int steps;
            // The longer axis moves 4 per tick. The shorter axis moves its distance divided by the
            // number of steps, rounded half up. Example: dx=22, dy=9 gives steps=5, vx=4, and
            // vy=9/5=1 plus one because 9%5=4 >= 2, so vy=2.
            if (dx >= dy) {
                steps = dx / 4;
                // The clamp keeps a target nearer than 4 on the long axis from dividing by zero.
                // The short axis then covers its whole distance in one tick. With dx=dy=0 the shot
                // moves along +x at 4.
                if (steps == 0) {
                    steps = 1;
                }

                enemyXs[slot] = 4 * signX;
                enemyYs[slot] = dy / steps;
                if (dy % steps >= steps / 2) {
                    enemyYs[slot]++;
                }

                enemyYs[slot] *= signY;
            } else {
                steps = dy / 4;
                if (steps == 0) {
                    steps = 1;
                }

                enemyXs[slot] = dx / steps;
                enemyYs[slot] = 4 * signY;
                if (dx % steps >= steps / 2) {
                    enemyXs[slot]++;
                }

                enemyXs[slot] *= signX;
            }
        }

        return slot;
    }

    void moveShots() {
        for (int i = 0; i < 100; ++i) {
            if (shotActive[i] == 1) {
                bulletY[i] += enemyXs[i];
                bulletSpeeds[i] += enemyYs[i];
                // Every cull uses the same bound on both axes, 120 plus altitudeBase minus
                // arenaShrink. The margin of 5 past the top and left lets a shot leave fully
                // before it is freed.
                if (bulletY[i] < -5 || bulletY[i] > 120 + altitudeBase - arenaShrink || bulletSpeeds[i] < -5 || bulletSpeeds[i] > 120 + altitudeBase - arenaShrink) {
                    shotActive[i] = 0;
                }
            }
        }

    }

    // Spawns an aimed shot plus two shots diverging from it.
    void spawnShotTrail(int x, int y) {
        int count = 0;
        int first = spawnShot(x, y);

        // If spawnShot returned 100 (pool full or fireDelay positive), this loop starts past the
        // pool and no side shots spawn either. Side shots only take slots after the first one, and
        // fewer than two spawn if fewer are free.
        for (int i = first + 1; i < 100; ++i) {
            if (shotActive[i] == 0) {
                shotActive[i] = 1;
                bulletY[i] = x;
                bulletSpeeds[i] = y;
                if (count == 0) {
                    // Each side shot is the aimed velocity turned about 45 degrees one way or the
                    // other and halved. The bump below pushes each nonzero part one further from
                    // zero. Example: aimed (4, 2) gives (2, 4) and (4, -2).
                    enemyXs[i] = (enemyXs[first] - enemyYs[first]) / 2;
                    enemyYs[i] = (enemyYs[first] + enemyXs[first]) / 2;
                } else {
                    enemyXs[i] = (enemyXs[first] + enemyYs[first]) / 2;
                    enemyYs[i] = (enemyYs[first] - enemyXs[first]) / 2;
                }

                if (enemyXs[i] > 0) {
                    enemyXs[i]++;
                } else if (enemyXs[i] < 0) {
                    enemyXs[i]--;
                }

                if (enemyYs[i] > 0) {
                    enemyYs[i]++;
                } else if (enemyYs[i] < 0) {
                    enemyYs[i]--;
                }

                if (count >= 1) {
                    return;
                }

                ++count;
            }
        }

    }

    void updateBullets() {
        for (int i = 0; i < 4; ++i) {
            if (bonusFlags[i] == 1) {
                baseY[i] -= 2;
                // The bonus rises 2 per tick, and at 40 or less the slot becomes enemy type 7 at
                // that position. The sprite switch at 60 only happens when baseY starts an even
                // distance above 60.
                if (baseY[i] <= 40) {
                    bonusFlags[i] = 0;
                    enemyType[i] = 7;
                    enemyAnim[i] = 26;
                    bulletType[i] = 7;
                    enemyX[i] = baseX[i];
                    enemyY[i] = baseY[i];
                    enemyTimer[i] = 0;
                } else if (baseY[i] == 60) {
                    bulletSprite[i] = 29;
                }
            } else if (bonusFlags[i] == 2) {
                // Mode 2 stays in place: sprite 30 at age 2 and 29 at age 5. At age 6 it becomes
                // enemy type 7 without changing enemyX, enemyY or enemyTimer.
                bulletAge[i]++;
                if (bulletAge[i] > 5) {
                    bonusFlags[i] = 0;
                    enemyType[i] = 7;
                    enemyAnim[i] = 26;
                    bulletType[i] = 7;
                } else if (bulletAge[i] == 2) {
                    bulletSprite[i] = 30;
                } else if (bulletAge[i] == 5) {
                    bulletSprite[i] = 29;
                }
            }
        }

    }

    // Spawns five shots in a fan, tilted by where the player stands relative to x.
    void spawnFan(int x, int y) {
        int fanFlag = 1;
        int count = 0;
        if (fireDelay <= 0) {
            int dx = x - playerX;
            int row;
            // A dx above 15 means the player is left of the shooter, picking row 0; within 15
            // either way picks row 1. Only free slots are filled, so a nearly full pool yields
            // fewer than five shots.
            if (dx > 15) {
                row = 0;
            } else if (dx < -15) {
                row = 2;
            } else {
                row = 1;
            }

            for (int i = 0; i < 100; ++i) {
                if (shotActive[i] == 0) {
                    shotActive[i] = 1;
                    bulletY[i] = x;
                    bulletSpeeds[i] = y;
                    enemyXs[i] = shotDxTable[row][count];
                    enemyYs[i] = shotDyTable[row][count];
                    count++;
                    if (count >= 5) {
                        break;
                    }
                }
            }
        }

    }

    void updateScroll() {
        int i;
        // Phase 0 descends 2 per tick until horizonY reaches 0, then becomes phase 1 on the next
        // tick. Phase 1 attacks and sweeps, and phase 201 retreats upward. Every phase keeps enemy
        // slots 0-2 at (playerX2, horizonY).
        if (horizonY < 0 && bonusActive == 0) {
            horizonY += 2;

            for (i = 0; i <= 2; ++i) {
                enemyX[i] = playerX2;
                enemyY[i] = horizonY;
            }
        } else if (bonusActive == 0) {
            bonusActive = 1;
        } else if (bonusActive == 1) {
            // A fan fires every 35 ticks. A 25-tick cycle fires trails at ticks 21, 23 and 25 from
            // y offsets 30, 22 and 14, adding a bomb aimed at the player at tick 21. All of these
            // leave from playerX2+64.
            enemyTimer[1]++;
            if (enemyTimer[1] >= 35) {
                spawnFan(playerX2 + 64, horizonY + 60);
                enemyTimer[1] = 0;
            }

            enemyTimer[2]++;
            if (enemyTimer[2] == 21) {
                spawnShotTrail(playerX2 + 64, horizonY + 30);
                if (fireDelay <= 0) {
                    for (i = 0; i < 30; ++i) {
                        if (bombActive[i] == 0) {
                            bombKind[i] = 2;
                            effectSprite[i] = 16;
                            bombFrame[i] = directionOf(playerX2 + 64, horizonY + 30);
                            bombY[i] = playerX2 + 64;
                            bombX[i] = horizonY + 30;
                            effectAge[i] = 0;
                            bombActive[i] = 1;
                            break;
                        }
                    }
                }
            }

            if (enemyTimer[2] == 23) {
                spawnShotTrail(playerX2 + 64, horizonY + 22);
            }

            if (enemyTimer[2] >= 25) {
                spawnShotTrail(playerX2 + 64, horizonY + 14);
                enemyTimer[2] = 0;
            }

            // enemyTimer[0] is the sweep direction: 0 moves right up to 30, and 1 moves left down
            // to -30.
            if (enemyTimer[0] == 0) {
                playerX2++;
                if (playerX2 > 30) {
                    playerX2 = 30;
                    enemyTimer[0] = 1;
                }

                for (i = 0; i <= 2; ++i) {
                    enemyX[i] = playerX2;
                    enemyY[i] = horizonY;
                }
            } else {
                playerX2--;
                if (playerX2 < -30) {
                    playerX2 = -30;
                    enemyTimer[0] = 0;
                }

                for (i = 0; i <= 2; ++i) {
                    enemyX[i] = playerX2;
                    enemyY[i] = horizonY;
                }
            }
        } else if (bonusActive == 201) {
            horizonY -= 2;

            for (i = 0; i <= 2; ++i) {
                enemyX[i] = playerX2;
                enemyY[i] = horizonY;
            }
        }

    }

    void updateUnits() {
        int i;
        // Types 2 and 3 move down 2 per tick, types 1, 4, 5 and 6 move 1, and others hold. With
        // aimFrame 1, unit 0 rises 3 per tick until clamped at exitY; aimFrame 101 then stops all
        // movement here.
        if (aimFrame == 0) {
            for (i = 0; i < agentCount; ++i) {
                if (bulletType2[i] == 1) {
                    bulletY2[i]++;
                } else if (bulletType2[i] != 2 && bulletType2[i] != 3) {
                    if (bulletType2[i] == 4) {
                        bulletY2[i]++;
                    } else if (bulletType2[i] == 5) {
                        bulletY2[i]++;
                    } else if (bulletType2[i] == 6) {
                        bulletY2[i]++;
                    }
                } else {
                    bulletY2[i] += 2;
                }
            }
        } else if (aimFrame == 1) {
            bulletY2[0] -= 3;
            if (bulletY2[0] <= exitY) {
                bulletY2[0] = exitY;
                aimFrame = 101;
            }
        }

    }

    void updateUnitFrames() {
        // Entries 0 to blastCount-2 are visited here, while updateAgents also visits blastCount-1.
        for (int i = 0; i < blastCount - 1; ++i) {
            switch (actionType[i]) {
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
                    actionFrame[i] = directionOf(bulletX[blastOwner[i]] + actionOffsetX[i], bulletY2[blastOwner[i]] + actionOffsetY[i]);
                    break;
                case 16:
                    actionFrame[i] = directionOf(bulletX[blastOwner[i]] + actionOffsetX[i], bulletY2[blastOwner[i]] + actionOffsetY[i]);
                    // This reduces the 16-way direction to three burst bases: 2-6 gives 0, 10-14
                    // gives 2, and the rest give 1. updateActions then fires directions base
                    // through base+2.
                    if (actionFrame[i] >= 2 && actionFrame[i] <= 6) {
                        actionFrame[i] = 0;
                    } else if (actionFrame[i] < 10 || actionFrame[i] > 14) {
                        actionFrame[i] = 1;
                    } else {
                        actionFrame[i] = 2;
                    }
                    break;
                case 101:
                    actionTimer[i]++;
                    // After 90 ticks in state 101 the entry is freed, with type 0 and inactive.
                    if (actionTimer[i] > 90) {
                        actionType[i] = 0;
                        actionActive[i] = 0;
                    }
            }
        }

    }

    void updateActions() {
        // Same index range as updateUnitFrames.
        for (int i = 0; i < blastCount - 1; ++i) {
            if (actionType[i] != 1 && actionType[i] != 11 && actionType[i] != 14 && actionType[i] != 15) {
                if (actionType[i] == 2) {
                    actionDelay[i]++;
                    // This fires on the tick the delay exceeds the smaller of aliveEnemyCount*4
                    // and actionLimit, so fewer live enemies shorten the wait. Example: 3 alive
                    // with actionLimit 40 fires every 13th tick, and none alive fires every tick.
                    // Types 1, 11, 14, 15, 6, 10, 12, 16 and 18 use the same rule.
                    if (actionDelay[i] > aliveEnemyCount * 4 || actionDelay[i] > actionLimit) {
                        spawnEffect(i, 2, 16);
                        actionDelay[i] = 0;
                    }
                } else if (actionType[i] != 3 && actionType[i] != 5) {
                    if (actionType[i] == 4) {
                        // This fires when the unit's y is 19 or 20. Testing two adjacent values
                        // means a unit moving 2 per tick lands on exactly one of them, while a
                        // unit moving 1 per tick matches both and fires twice. With selectedOption
                        // 4 or more, it also fires inside the playfield whenever y%30 is 0 or 1.
                        if (bulletY2[blastOwner[i]] + actionOffsetY[i] != 20 && bulletY2[blastOwner[i]] + actionOffsetY[i] != 19) {
                            if (selectedOption >= 4 && bulletY2[blastOwner[i]] + actionOffsetY[i] > 0 && bulletY2[blastOwner[i]] + actionOffsetY[i] < 120 + altitudeBase - arenaShrink && ((bulletY2[blastOwner[i]] + actionOffsetY[i]) % 30 == 0 || (bulletY2[blastOwner[i]] + actionOffsetY[i]) % 30 == 1)) {
                                spawnEffect(i, 2, 16);
                            }
                        } else {
                            spawnEffect(i, 2, 16);
                        }
                    } else if (actionType[i] == 6) {
                        actionDelay[i]++;
                        if (actionDelay[i] > aliveEnemyCount * 4 || actionDelay[i] > actionLimit) {
                            spawnShotTrail(bulletX[blastOwner[i]] + actionOffsetX[i], bulletY2[blastOwner[i]] + actionOffsetY[i]);
                            actionDelay[i] = 0;
                        }
                    } else if (actionType[i] == 9) {
                        // Type 9 runs a 15-tick cycle only while its y lies above -10 and at least
                        // 10 inside the bottom limit. The frame is -1 on ticks 10-11 and -2 on
                        // ticks 12-14. On tick 14 it also spawns an enemy in the first free slot
                        // among 10-19, if any.
                        if (bulletY2[blastOwner[i]] + actionOffsetY[i] <= 120 + altitudeBase - arenaShrink - 10 && bulletY2[blastOwner[i]] + actionOffsetY[i] > -10) {
                            actionDelay[i]++;
                            if (actionDelay[i] >= 10 && actionDelay[i] <= 11) {
                                actionFrame[i] = -1;
                            } else if (actionDelay[i] >= 12 && actionDelay[i] <= 13) {
                                actionFrame[i] = -2;
                            } else if (actionDelay[i] == 14) {
                                for (int j = 10; j < 20; ++j) {
                                    if (enemyType[j] == 0) {
                                        spawnEnemy(j, bulletX[blastOwner[i]] + actionOffsetX[i] + 2, bulletY2[blastOwner[i]] + actionOffsetY[i] - 10, 0);
                                        break;
                                    }
                                }

                                actionFrame[i] = -2;
                            } else if (actionDelay[i] >= 15) {
                                actionFrame[i] = 0;
                                actionDelay[i] = 0;
                            } else {
                                actionFrame[i] = 0;
                            }
                        }
                    } else if (actionType[i] != 10 && actionType[i] != 12 && actionType[i] != 18) {
                        if (actionType[i] == 16) {
                            actionDelay[i]++;
                            if (actionDelay[i] > aliveEnemyCount * 4 || actionDelay[i] > actionLimit) {
                                for (int direction = actionFrame[i]; direction <= actionFrame[i] + 2; ++direction) {
                                    spawnUnitBurst(i, direction);
                                }

                                actionDelay[i] = 0;
                            }
                        }
                    } else {
                        actionDelay[i]++;
                        if (actionDelay[i] > aliveEnemyCount * 4 || actionDelay[i] > actionLimit) {
                            spawnUnitShot(i);
                            actionDelay[i] = 0;
                        }
                    }
                } else if (bulletY2[blastOwner[i]] + actionOffsetY[i] != 20 && bulletY2[blastOwner[i]] + actionOffsetY[i] != 19) {
                    // Types 3 and 5 follow the same rule, except the extra trigger is y%40 of 20
                    // or 21 and they fire a unit shot instead of an effect.
                    if (selectedOption >= 4 && bulletY2[blastOwner[i]] + actionOffsetY[i] > 0 && bulletY2[blastOwner[i]] + actionOffsetY[i] < 120 + altitudeBase - arenaShrink && ((bulletY2[blastOwner[i]] + actionOffsetY[i]) % 40 == 20 || (bulletY2[blastOwner[i]] + actionOffsetY[i]) % 40 == 21)) {
                        spawnUnitShot(i);
                    }
                } else {
                    spawnUnitShot(i);
                }
            } else {
                actionDelay[i]++;
                if (actionDelay[i] > aliveEnemyCount * 4 || actionDelay[i] > actionLimit) {
                    spawnEffect(i, 1, 0);
                    actionDelay[i] = 0;
                }
            }
        }

    }

    void spawnUnitShot(int action) {
        int slot = 0;

        // The outer loop always returns after one scan, so a full pool drops the shot silently.
        // Velocity comes from row 5 of the frame tables at the action's direction.
        while (true) {
            while (slot < 100) {
                if (shotActive[slot] != 0) {
                    ++slot;
                } else {
                    shotActive[slot] = 1;
                    bulletY[slot] = bulletX[blastOwner[action]] + actionOffsetX[action];
                    bulletSpeeds[slot] = bulletY2[blastOwner[action]] + actionOffsetY[action];
                    enemyXs[slot] = frameDxTable[5][actionFrame[action]];
                    enemyYs[slot] = frameDyTable[5][actionFrame[action]];
                    break;
                }
            }

            return;
        }
    }

    void spawnEffect(int action, int kind, int sprite) {
        int slot = 0;

        // Same single scan as spawnUnitShot; a full pool drops the effect.
        while (true) {
            while (slot < 30) {
                if (bombActive[slot] != 0) {
                    ++slot;
                } else {
                    bombKind[slot] = kind;
                    effectSprite[slot] = sprite;
                    bombFrame[slot] = actionFrame[action];
                    bombY[slot] = bulletX[blastOwner[action]] + actionOffsetX[action];
                    bombX[slot] = bulletY2[blastOwner[action]] + actionOffsetY[action];
                    effectAge[slot] = 0;
                    bombActive[slot] = 1;
                    break;
                }
            }

            return;
        }
    }

    void spawnUnitBurst(int action, int direction) {
        int slot = 0;

        while (true) {
            while (slot < 30) {
                if (bombActive[slot] != 0) {
                    ++slot;
                } else {
                    bombKind[slot] = 4;
                    effectSprite[slot] = 36;
                    bombFrame[slot] = direction;
                    bombY[slot] = bulletX[blastOwner[action]] + actionOffsetX[action] + 7;
                    bombX[slot] = bulletY2[blastOwner[action]] + actionOffsetY[action] + 7;
                    effectAge[slot] = 0;
                    bombActive[slot] = 1;
                    break;
                }
            }

            return;
        }
    }

    void updateEffects() {
        for (int i = 0; i < 30; ++i) {
            if (bombActive[i] == 1) {
                // Kind 2 travels along its direction for 10 ticks, then becomes kind 3 with sprite
                // 32. Kind 3 cycles columns age%4 for 12 ticks and is then freed. The off-field
                // cull below applies to every kind.
                if (bombKind[i] == 2) {
                    effectAge[i]++;
                    if (effectAge[i] > 10) {
                        bombKind[i] = 3;
                        effectSprite[i] = 32;
                        effectAge[i] = 0;
                        bombFrame[i] = 0;
                    } else {
                        bombY[i] += frameDxTable[bombKind[i]][bombFrame[i]];
                        bombX[i] += frameDyTable[bombKind[i]][bombFrame[i]];
                    }
                } else if (bombKind[i] == 3) {
                    effectAge[i]++;
                    if (effectAge[i] > 12) {
                        bombActive[i] = 0;
                    } else {
                        bombFrame[i] = effectAge[i] % 4;
                        bombY[i] += frameDxTable[bombKind[i]][bombFrame[i]];
                        bombX[i] += frameDyTable[bombKind[i]][bombFrame[i]];
                    }
                } else {
                    bombY[i] += frameDxTable[bombKind[i]][bombFrame[i]];
                    bombX[i] += frameDyTable[bombKind[i]][bombFrame[i]];
                }

                if (bombY[i] < -5 || bombY[i] > 120 + altitudeBase - arenaShrink || bombX[i] < -5 || bombX[i] > 120 + altitudeBase - arenaShrink) {
                    bombActive[i] = 0;
                }
            }
        }

    }

    // Returns one of 16 direction indices pointing from (x, y) toward the player.
    int directionOf(int x, int y) {
        // Directions count clockwise from 0, with the player straight above and y growing
        // downward, through 4 to the right, 8 below and 12 to the left. Within each quadrant, a
        // ratio under 0.2 snaps to the axis and a ratio under 0.67 picks the neighbour next to
        // that axis. Example: dx=10, dy=40 gives 1000 > 800 but 1000 <= 2680, so 7. When the
        // player stands exactly on (x, y), the first branch returns 8.
        int dx = playerX - x;
        int dy = playerY - y;
        if (dx >= 0 && dy >= 0) {
            if (dx * 100 <= dy * 20) {
                return 8;
            } else if (dy * 100 <= dx * 20) {
                return 4;
            } else if (dx * 100 <= dy * 67) {
                return 7;
            } else {
                return dy * 100 <= dx * 67 ? 5 : 6;
            }
        } else if (dx >= 0 && dy <= 0) {
            dy *= -1;
            if (dx * 100 <= dy * 20) {
                return 0;
            } else if (dy * 100 <= dx * 20) {
                return 4;
            } else if (dx * 100 <= dy * 67) {
                return 1;
            } else {
                return dy * 100 <= dx * 67 ? 3 : 2;
            }
        } else if (dx <= 0 && dy <= 0) {
            dx *= -1;
            dy *= -1;
            if (dx * 100 <= dy * 20) {
                return 0;
            } else if (dy * 100 <= dx * 20) {
                return 12;
            } else if (dx * 100 <= dy * 67) {
                return 15;
            } else {
                return dy * 100 <= dx * 67 ? 13 : 14;
            }
        } else {
            dx *= -1;
            if (dx * 100 <= dy * 20) {
                return 8;
            } else if (dy * 100 <= dx * 20) {
                return 12;
            } else if (dx * 100 <= dy * 67) {
                return 9;
            } else {
                return dy * 100 <= dx * 67 ? 11 : 10;
            }
        }
    }

    void updateFlashes() {
        for (int i = 0; i < 5; ++i) {
            if (badgeType[i] != 0) {
                // Badges fall 1 every other frame, but not while pauseTimer2 is positive. Types
                // 1-5 each last 16 ticks before advancing, wrapping from 5 back to 1.
                if (frame % 2 == 0 && pauseTimer2 <= 0) {
                    badgeY[i]++;
                }

                if (badgeY[i] > 120 + altitudeBase - arenaShrink) {
                    badgeType[i] = 0;
                } else if (badgeType[i] >= 1 && badgeType[i] <= 5) {
                    explosionFrame[i]++;
                    if (explosionFrame[i] > 15) {
                        explosionFrame[i] = 0;
                        badgeType[i]++;
                        if (badgeType[i] > 5) {
                            badgeType[i] = 1;
                        }
                    }
                }
            }
        }

    }

    void updateEnemies2() {
        for (int i = 0; i < 30; ++i) {
            if (bulletType[i] > 0) {
                damageEnemy(i, 2);
            }
        }

    }

    void clearShots() {
        for (int i = 0; i < 100; ++i) {
            shotActive[i] = 0;
        }

    }

    void updateAgents() {
        for (int i = 0; i < blastCount; ++i) {
            // Only units between -20 and the bottom limit take damage, and all blastCount entries
            // are checked.
            if (actionActive[i] > 0 && bulletY2[blastOwner[i]] + actionOffsetY[i] > -20 && bulletY2[blastOwner[i]] + actionOffsetY[i] <= 120 + altitudeBase - arenaShrink) {
                damageUnit(i, 2);
            }
        }

    }

    void clearEffects() {
        for (int i = 0; i < 30; ++i) {
            bombActive[i] = 0;
        }

    }
}
