import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {
	static Image bufferImage;
	static int gameState = 0;
	static int subState;
	static final int[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};
	static int frame;
	static int stageNumber;
	static int playerX;
	static int playerY;

	// Enemy pool: type, sprite frame, per-type state counter, collidable flag and position
	static int[] enemyType = new int[30];
	static int[] enemyAnim = new int[30];
	static int[] enemyTimer = new int[30];
	static int[] enemyActive = new int[30];
	static int[] enemyX = new int[30];
	static int[] enemyY = new int[30];

	// Screen size beyond the 120x120 base area
	private static int extraWidth = 0;
	private static int extraHeight = 0;
	private static int bottomMargin = 0;

	// Moves every enemy one frame according to its type's movement pattern
	void updateEnemies() {
		// Step tables for the 16 directions
		int[] slowDx = {0, 1, 2, 2, 2, 2, 2, 1, 0, -1, -2, -2, -2, -2, -2, -1};
		int[] slowDy = {-2, -2, -2, -1, 0, 1, 2, 2, 2, 2, 2, 1, 0, -1, -2, -2};
		int[] midDx = {0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3, -3, -3, -2, -1};
		int[] midDy = {-3, -3, -2, -1, 0, 1, 2, 3, 3, 3, 2, 1, 0, -1, -2, -3};
		int[] fastDx = {0, 3, 6, 6, 6, 6, 6, 3, 0, -3, -6, -6, -6, -6, -6, -3};
		int[] fastDy = {-6, -6, -6, -3, 0, 3, 6, 6, 6, 6, 6, 3, 0, -3, -6, -6};
		for (int i = 0; i < 30; i++) {
			switch (enemyType[i]) {
				case 1:
					// Timer 0 dives 4 pixels per frame until level with or below the player. Steps
					// 2, 4, 6 and 7 then show sprite frames 11 to 14 for one frame each before the
					// climb.
					if (enemyTimer[i] == 0) {
						if (enemyY[i] >= playerY) {
							enemyTimer[i] = 2;
							enemyAnim[i] = 11;
							enemyY[i] += 4;
							break;
						}
						enemyY[i] += 4;
						break;
					}
					if (enemyTimer[i] == 2) {
						enemyTimer[i] = 4;
						enemyAnim[i] = 12;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyTimer[i] = 6;
						enemyAnim[i] = 13;
						break;
					}
					if (enemyTimer[i] == 6) {
						enemyTimer[i] = 7;
						enemyAnim[i] = 14;
						break;
					}
					if (enemyTimer[i] >= 7) {
						enemyTimer[i]++;
						enemyY[i] -= 4;
						if (enemyY[i] < -10 - extraHeight) {
							// Type 0 frees the slot, and the default case skips it on later
							// frames.
							enemyType[i] = 0;
							enemyActive[i] = 0;
							break;
						}
						// Counting continues from 7, so the single shot comes on the 13th climbing
						// frame. The exit check runs first, so an enemy that leaves on that frame
						// does not fire.
						if (enemyTimer[i] == 20) {
							spawnShot(enemyX[i], enemyY[i]);
						}
						break;
					}
					enemyTimer[i]++;
					break;
				case 2:
					enemyTimer[i]++;
					if (enemyTimer[i] % 2 == 0) {
						enemyAnim[i] = 23;
					} else {
						enemyAnim[i] = 24;
					}
					// Only slots 0 to 3 get a direction, one diagonal each. This type in any other
					// slot animates in place until it expires.
					if (i == 0) {
						enemyX[i] += 2;
						enemyY[i] += 2;
					} else if (i == 1) {
						enemyX[i] -= 2;
						enemyY[i] += 2;
					} else if (i == 2) {
						enemyX[i] += 2;
						enemyY[i] -= 2;
					} else if (i == 3) {
						enemyX[i] -= 2;
						enemyY[i] -= 2;
					}
					// The timer is incremented before this test, so the enemy lasts 11 updates.
					if (enemyTimer[i] > 10) {
						enemyType[i] = 0;
						enemyActive[i] = 0;
					}
					break;
				case 3:
					if (enemyTimer[i] == 0) {
						enemyX[i] += 3;
						enemyY[i] += 2;
					} else {
						enemyX[i] -= 3;
						enemyY[i] += 2;
					}
					if (enemyY[i] <= 120 + extraHeight && enemyX[i] <= 120 + extraWidth && enemyX[i] >= -10 - extraWidth) {
						break;
					}
					enemyType[i] = 0;
					enemyActive[i] = 0;
					break;
				case 4:
					if (enemyTimer[i] == 0) {
						enemyX[i] += 3;
						if (enemyX[i] > 30) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 32) {
						// Two frames per heading, starting from 4 (rightward) and wrapping past
						// 15, so timer 1 to 32 sweeps a full circle. Timer 32 gives step 19, which
						// wraps to 3. Sprite frames run 47 to 54, one per pair of headings.
						int step = (enemyTimer[i] - 1) / 2 + 4;
						if (step >= 16) {
							step -= 16;
						}
						enemyAnim[i] = 47 + step / 2;
						enemyX[i] += midDx[step];
						enemyY[i] += midDy[step];
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] == 33) {
						enemyAnim[i] = 49;
						enemyX[i] += 3;
						if (enemyX[i] > 90) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 65) {
						// Same loop shifted by 33: timer 34 maps back to step 4 and timer 65 to
						// step 3.
						int step = (enemyTimer[i] - 34) / 2 + 4;
						if (step >= 16) {
							step -= 16;
						}
						enemyAnim[i] = 47 + step / 2;
						enemyX[i] += midDx[step];
						enemyY[i] += midDy[step];
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] == 66) {
						enemyAnim[i] = 49;
						enemyX[i] += 3;
						if (enemyX[i] > 120 + extraWidth) {
							enemyType[i] = 0;
							enemyActive[i] = 0;
						}
					}
					break;
				case 5:
				case 6:
					// Sweeps right past 110, pauses on timer 1 to 3, sweeps left below 10, pauses
					// on timer 5 to 7, then leaves to the right.
					if (enemyTimer[i] == 0) {
						enemyX[i] += 6;
						if (enemyX[i] > 110) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 3) {
						enemyAnim[i] = 21;
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyAnim[i] = 22;
						enemyX[i] -= 6;
						if (enemyX[i] < 10) {
							enemyTimer[i]++;
						}
						break;
					}
					if (enemyTimer[i] <= 7) {
						enemyAnim[i] = 21;
						enemyTimer[i]++;
						break;
					}
					if (enemyTimer[i] >= 8) {
						enemyAnim[i] = 20;
						enemyX[i] += 6;
						if (enemyX[i] > 120 + extraWidth) {
							enemyType[i] = 0;
							enemyActive[i] = 0;
						}
					}
					break;
				case 7:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 28;
						enemyX[i] += 3;
						if (enemyX[i] >= 75) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 1) {
						enemyAnim[i] = 26;
						enemyY[i] -= 4;
						if (enemyY[i] <= 28) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 2) {
						enemyAnim[i] = 27;
						enemyX[i] -= 3;
						if (enemyX[i] <= 10) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 3) {
						enemyAnim[i] = 26;
						enemyY[i] -= 4;
						if (enemyY[i] <= 16) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 4) {
						enemyAnim[i] = 28;
						enemyX[i] += 3;
						if (enemyX[i] >= 75) {
							enemyTimer[i]++;
						}
					} else if (enemyTimer[i] == 5) {
						enemyAnim[i] = 26;
						enemyY[i] -= 4;
						if (enemyY[i] <= -30 - extraHeight) {
							enemyType[i] = 0;
							enemyActive[i] = 0;
						}
					}
					// At 3 pixels per frame, each horizontal pass lands on exactly one of x 40, 41
					// or 42, so one trail is fired per pass. The vertical legs stay at x 75 or
					// above, or 10 or below, and never match.
					if (enemyX[i] >= 40 && enemyX[i] <= 42) {
						spawnShotTrail(enemyX[i] + 19, enemyY[i] + 20);
					}
					break;
				case 8:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 16;
						enemyX[i] -= 2;
						enemyY[i]--;
						if (enemyX[i] <= 0) {
							enemyAnim[i] = 15;
							enemyX[i] = 0;
							enemyTimer[i] = 1;
						}
					} else if (enemyTimer[i] == 1) {
						enemyAnim[i] = 17;
						enemyX[i] += 2;
						enemyY[i]--;
						if (enemyX[i] >= 30) {
							enemyAnim[i] = 15;
							enemyX[i] = 30;
							enemyTimer[i] = 0;
						}
					}
					if (enemyY[i] < -15 - extraHeight) {
						enemyType[i] = 0;
						enemyActive[i] = 0;
					}
					// y drops by exactly 1 each frame, so this equality is met once on the way up.
					// A larger vertical step could skip it.
					if (enemyY[i] == 28) {
						spawnFan(enemyX[i] + 5, enemyY[i]);
					}
					break;
				case 9:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 16;
						enemyX[i] -= 2;
						enemyY[i]--;
						if (enemyX[i] <= 74) {
							enemyAnim[i] = 15;
							enemyX[i] = 74;
							enemyTimer[i] = 1;
						}
					} else if (enemyTimer[i] == 1) {
						enemyAnim[i] = 17;
						enemyX[i] += 2;
						enemyY[i]--;
						if (enemyX[i] >= 104) {
							enemyAnim[i] = 15;
							enemyX[i] = 104;
							enemyTimer[i] = 0;
						}
					}
					if (enemyY[i] < -15 - extraHeight) {
						enemyType[i] = 0;
						enemyActive[i] = 0;
					}
					if (enemyY[i] == 28) {
						spawnFan(enemyX[i] + 5, enemyY[i]);
					}
					break;
				case 13:
					enemyY[i] -= 2;
					if (enemyY[i] >= 120 + extraHeight - 10) {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					} else if (enemyY[i] >= 120 + extraHeight - 70) {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					} else if (enemyY[i] >= 120 + extraHeight - (120 + extraHeight)) {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					} else {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					}
					if (enemyY[i] < -30 - extraHeight) {
						enemyType[i] = 0;
						enemyActive[i] = 0;
					}
					// y moves in steps of 2, so the shots fire only if the spawn y has the same
					// parity as 50.
					if (enemyY[i] == 50) {
						// Overwrites the next two slots whatever they hold, so an enemy of this
						// type, or of types 15 and 16, must sit in slot 27 or lower to stay inside
						// the 30-entry arrays.
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
					}
					break;
				case 14:
					enemyY[i] -= 2;
					if (enemyY[i] >= 120 + extraHeight - 10) {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					} else if (enemyY[i] >= 120 + extraHeight - 70) {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					} else if (enemyY[i] >= 120 + extraHeight - (120 + extraHeight)) {
						enemyAnim[i] = 28;
						enemyX[i] += 2;
					} else {
						enemyAnim[i] = 27;
						enemyX[i] -= 2;
					}
					if (enemyY[i] < -30 - extraHeight) {
						enemyType[i] = 0;
						enemyActive[i] = 0;
					}
					if (enemyY[i] == 50) {
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
					}
					break;
				case 15:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 20) {
							enemyTimer[i] = 1;
						}
						break;
					}
					if (enemyTimer[i] == 1) {
						enemyAnim[i] = 28;
						enemyX[i] += 3;
						if (enemyX[i] >= 120 + extraWidth - 38 - 10) {
							enemyTimer[i] = 2;
						}
						break;
					}
					if (enemyTimer[i] == 2) {
						enemyY[i] += 2;
						enemyX[i] += 2;
						enemyTimer[i] = 3;
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
						break;
					}
					if (enemyTimer[i] == 3) {
						enemyAnim[i] = 26;
						enemyY[i] += 2;
						enemyTimer[i] = 4;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyAnim[i] = 27;
						enemyY[i] += 2;
						enemyX[i] -= 2;
						enemyTimer[i] = 5;
						break;
					}
					if (enemyTimer[i] == 5) {
						enemyX[i] -= 3;
						if (enemyX[i] <= 10) {
							enemyTimer[i] = 6;
						}
						break;
					}
					if (enemyTimer[i] == 6) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 80) {
							enemyTimer[i] = 7;
						}
						break;
					}
					if (enemyTimer[i] == 7) {
						enemyAnim[i] = 28;
						enemyY[i] += 2;
						enemyX[i] += 2;
						enemyTimer[i] = 8;
						break;
					}
					if (enemyTimer[i] == 8) {
						enemyX[i] += 3;
						if (enemyX[i] >= 20) {
							enemyTimer[i] = 9;
						}
						break;
					}
					if (enemyTimer[i] == 9) {
						enemyAnim[i] = 26;
						enemyY[i] -= 3;
						if (enemyY[i] < -30 - extraHeight) {
							enemyType[i] = 0;
							enemyActive[i] = 0;
						}
					}
					break;
				case 16:
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 20) {
							enemyTimer[i] = 1;
						}
						break;
					}
					if (enemyTimer[i] == 1) {
						enemyAnim[i] = 27;
						enemyX[i] -= 3;
						if (enemyX[i] <= 10) {
							enemyTimer[i] = 2;
						}
						break;
					}
					if (enemyTimer[i] == 2) {
						enemyY[i] += 2;
						enemyX[i] -= 2;
						enemyTimer[i] = 3;
						spawnHoming(i + 1, enemyX[i] + 10, enemyY[i] + 5, 0);
						spawnHoming(i + 2, enemyX[i] + 20, enemyY[i] + 5, 0);
						break;
					}
					if (enemyTimer[i] == 3) {
						enemyAnim[i] = 26;
						enemyY[i] += 2;
						enemyTimer[i] = 4;
						break;
					}
					if (enemyTimer[i] == 4) {
						enemyAnim[i] = 28;
						enemyY[i] += 2;
						enemyX[i] += 2;
						enemyTimer[i] = 5;
						break;
					}
					if (enemyTimer[i] == 5) {
						enemyX[i] += 3;
						if (enemyX[i] >= 120 + extraWidth - 38 - 10) {
							enemyTimer[i] = 6;
						}
						break;
					}
					if (enemyTimer[i] == 6) {
						enemyAnim[i] = 26;
						enemyY[i] += 3;
						if (enemyY[i] >= 80) {
							enemyTimer[i] = 7;
						}
						break;
					}
					if (enemyTimer[i] == 7) {
						enemyAnim[i] = 27;
						enemyY[i] += 2;
						enemyX[i] -= 2;
						enemyTimer[i] = 8;
						break;
					}
					if (enemyTimer[i] == 8) {
						enemyX[i] -= 3;
						if (enemyX[i] <= 120 + extraWidth - 38 - 20) {
							enemyTimer[i] = 9;
						}
						break;
					}
					if (enemyTimer[i] == 9) {
						enemyAnim[i] = 26;
						enemyY[i] -= 3;
						if (enemyY[i] < -30 - extraHeight) {
							enemyType[i] = 0;
							enemyActive[i] = 0;
						}
					}
					break;
				case 17:
					// Homing: turn one step toward the target until close, then fly straight on
					if (enemyTimer[i] <= 15) {
						int targetDir = directionOf(enemyX[i], enemyY[i]);
						// Turns one step the shorter way round the 16-step circle. Heading 2 with
						// target 14 gives diff 12, so it steps down through 0 to 15. A diff of
						// exactly 8 turns downward in both branches.
						if (targetDir >= enemyTimer[i]) {
							int diff = targetDir - enemyTimer[i];
							if (diff != 0) {
								if (diff >= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						} else {
							int diff = enemyTimer[i] - targetDir;
							if (diff != 0) {
								if (diff <= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						}
						enemyAnim[i] = 31 + enemyTimer[i];
						enemyX[i] += fastDx[enemyTimer[i]];
						enemyY[i] += fastDy[enemyTimer[i]];
						// Locks once within 10 pixels on both axes, so the shot keeps its last
						// heading instead of circling the player.
						if (enemyX[i] - playerX <= 10 && enemyX[i] - playerX >= -10 && enemyY[i] - playerY <= 10 && enemyY[i] - playerY >= -10) {
							enemyTimer[i] += 16;
						}
						break;
					}
					enemyX[i] += fastDx[enemyTimer[i] - 16];
					enemyY[i] += fastDy[enemyTimer[i] - 16];
					if (enemyX[i] <= 120 + extraWidth && enemyX[i] >= -10 && enemyY[i] <= 120 + extraHeight && enemyY[i] >= -10) {
						break;
					}
					enemyType[i] = 0;
					enemyActive[i] = 0;
					break;
				case 18:
					// Slow homing: re-aims one step every tenth frame while well inside the screen
					if (frame % 10 == 0 && enemyX[i] < 120 + extraWidth - 10 && enemyX[i] > 10 && enemyY[i] < 120 + extraHeight - 10
							&& enemyY[i] > 10) {
						int targetDir = directionOf(enemyX[i], enemyY[i]);
						if (targetDir >= enemyTimer[i]) {
							int diff = targetDir - enemyTimer[i];
							if (diff != 0) {
								if (diff >= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						} else {
							int diff = enemyTimer[i] - targetDir;
							if (diff != 0) {
								if (diff <= 8) {
									enemyTimer[i]--;
									if (enemyTimer[i] < 0) {
										enemyTimer[i] += 16;
									}
								} else {
									enemyTimer[i]++;
									if (enemyTimer[i] > 15) {
										enemyTimer[i] -= 16;
									}
								}
							}
						}
					}
					enemyAnim[i] = 31 + enemyTimer[i];
					enemyX[i] += slowDx[enemyTimer[i]];
					enemyY[i] += slowDy[enemyTimer[i]];
					if (enemyX[i] <= 120 + extraWidth && enemyX[i] >= -10 - extraWidth && enemyY[i] <= 120 + extraHeight - bottomMargin && enemyY[i] >= -10) {
						break;
					}
					enemyType[i] = 0;
					enemyActive[i] = 0;
					break;
				case 19:
					// Vertical speed falls 6, 5, 4, 2 by height band while sideways speed rises 1,
					// 4, 5, 6. Timer 0 curves right; any other value curves left.
					if (enemyY[i] <= 45) {
						enemyY[i] += 6;
						break;
					}
					if (enemyY[i] <= 65) {
						enemyY[i] += 5;
						if (enemyTimer[i] == 0) {
							enemyAnim[i] = 38;
							enemyX[i]++;
							break;
						}
						enemyX[i]--;
						enemyAnim[i] = 40;
						break;
					}
					if (enemyY[i] <= 85) {
						enemyY[i] += 4;
						if (enemyTimer[i] == 0) {
							enemyAnim[i] = 37;
							enemyX[i] += 4;
							break;
						}
						enemyX[i] -= 4;
						enemyAnim[i] = 41;
						break;
					}
					if (enemyY[i] <= 100) {
						enemyY[i] += 2;
						if (enemyTimer[i] == 0) {
							enemyAnim[i] = 36;
							enemyX[i] += 5;
							break;
						}
						enemyX[i] -= 5;
						enemyAnim[i] = 42;
						break;
					}
					if (enemyTimer[i] == 0) {
						enemyAnim[i] = 35;
						enemyX[i] += 6;
					} else {
						enemyX[i] -= 6;
						enemyAnim[i] = 43;
					}
					if (enemyX[i] <= 120 + extraWidth && enemyX[i] >= -10 - extraWidth && enemyY[i] <= 120 + extraHeight - bottomMargin
							&& enemyY[i] >= -10 - extraHeight) {
						break;
					}
					enemyType[i] = 0;
					enemyActive[i] = 0;
					break;
				case 20:
					enemyX[i] += 5;
					if (enemyX[i] > 120 + extraWidth) {
						enemyType[i] = 0;
						enemyActive[i] = 0;
					}
					break;
				case 21:
					enemyX[i] -= 5;
					if (enemyX[i] < -20) {
						enemyType[i] = 0;
						enemyActive[i] = 0;
					}
					break;
				case 100:
					// Explosion animations end after their last frame
					enemyTimer[i]++;
					enemyAnim[i]++;
					if (enemyAnim[i] > 4) {
						enemyType[i] = 0;
					}
					break;
				case 101:
					enemyTimer[i]++;
					enemyAnim[i]++;
					if (enemyAnim[i] > 9) {
						enemyType[i] = 0;
					}
					break;
				default:
					break;
			}
		}
	}

	// Puts a homing enemy (type 17) into the given slot
	void spawnHoming(int slot, int x, int y, int direction) {
		enemyType[slot] = 17;
		enemyAnim[slot] = 31;
		enemyActive[slot] = 1;
		enemyX[slot] = x;
		enemyY[slot] = y;
		enemyTimer[slot] = direction;
	}
}
