import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

final class GameCanvas extends FullCanvas implements Runnable, PlayerListener, CommandListener {
  static int lives;
  static Image[] images = new Image[10];
  static int score2;
  static int bossTimer;
  static int weaponType;
  static int gameMode;
  static int[] cellHitsLeft = new int[5];
  static int[] cellKinds = new int[5];
  static int[][] slotX = new int[5][7];
  static int[][] slotY = new int[5][7];
  /**
   * Part state: zero or less is idle, 10 is spent, and values in between are live for the part
   * loops.
   */
  static int[][] cellHealth = new int[5][7];
  /**
   * Indexed by weaponType. Each entry is how many units are scanned, so it must not exceed 5, the
   * width of the cell arrays.
   */
  static final int[] slotCounts = new int[] { 4, 1, 4, 5, 5, 1, 4, 1, 4, 5, 5, 1 };
  /**
   * Kinds 4 and 10 deal 2, so against an enemy with health 1 their shot has 1 left over and keeps
   * going.
   */
  static final int[] cellDamages = new int[] { 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2, 1 };
  /**
   * The checks add boxLeft/boxRight to slotY and boxTop/boxBottom to slotX, so each pair bounds
   * that axis.
   */
  static final int[] boxTop = new int[] { 0, -1, 0, 0, 1, -1, 0, -1, 0, 0, 0, -1 };
  static final int[] boxBottom = new int[] { 6, 5, 6, 14, 5, 7, 24, 5, 6, 34, 24, 7 };
  static final int[] boxLeft = new int[] { 0, -1, 0, 0, 0, -1, 0, -1, 0, 0, 0, -1 };
  static final int[] boxRight = new int[] { 15, 5, 15, 20, 15, 7, 15, 5, 15, 20, 15, 7 };
  static int enemyCount;
  static int[] enemyType = new int[30];
  static int[] enemyAnim = new int[30];
  static int[] enemyTimer = new int[30];
  /**
   * damageEnemy reads this as the enemy's remaining health. Zero or less marks a slot that every
   * hit check skips.
   */
  static int[] bulletType = new int[30];
  static int[] enemyX = new int[30];
  static int[] enemyY = new int[30];
  /**
   * The bulletType test comes first in each hit condition and short-circuits before enemyType
   * indexes these tables. Types 100, 101 and 200 have no entry here, and damageEnemy always zeroes
   * bulletType when it sets them.
   */
  static final int[] enemyHitLeft = new int[] { 0, 1, 1, 1, 1, 1, 1, 0, 3, 3, 0, 60, 37, 0, 0, 0, 0, 1, 1, 1, 0, 0 };
  static final int[] enemyHitRight = new int[] { 0, 13, 13, 13, 13, 13, 13, 38, 20, 20, 128, 67, 90, 38, 38, 38, 38, 13, 13, 13, 18, 18 };
  static final int[] enemyHitTop = new int[] { 0, 1, 0, 1, 1, 1, 1, 0, 4, 4, 27, 0, 62, 0, 0, 0, 0, 1, 1, 1, 1, 5, 5 };
  static final int[] enemyHitBottom = new int[] { 0, 11, 13, 13, 13, 13, 13, 20, 10, 10, 32, 70, 66, 20, 20, 20, 20, 13, 13, 13, 15, 15 };
  /**
   * Added to score2 when an enemy of that type is destroyed, for example 1500 for types 7 and 13
   * to 16.
   */
  static final int[] limitTable = new int[] { 0, 100, 10000, 100, 100, 100, 100, 1500, 1000, 1000, 0, 0, 0, 1500, 1500, 1500, 1500, 100, 100, 100, 1000, 1000 };
  static int[] bonusFlags = new int[4];
  static int[] bulletSprite = new int[4];
  static int[] bulletAge = new int[4];
  static int[] armor = new int[4];
  static int[] baseX = new int[4];
  static int[] baseY = new int[4];
  static int[] shotActive = new int[100];
  static int[] bulletY = new int[100];
  static int[] bulletSpeeds = new int[100];
  static int bonusTimer;
  static int bonusActive;
  static int[] bombActive = new int[30];
  static int[] bombKind = new int[30];
  static int[] bombFrame = new int[30];
  static int[] bombY = new int[30];
  static int[] bombX = new int[30];
  static int spawnCountA;
  static int spawnCountB;
  static int spawnCountC;
  static int[] badgeType = new int[5];
  static int[] explosionFrame = new int[5];
  static int[] badgeX = new int[5];
  static int[] badgeY = new int[5];

  // Checks every live player shot against the enemies and applies damage on a hit.
  void updateUnits2() {
    // Each live part hits at most one enemy per call, the lowest-index overlapping one, because
    // every inner loop breaks on its first hit.
    for (int unit = 0; unit < slotCounts[weaponType]; unit++) {
      if (cellHitsLeft[unit] <= 0) continue;
      switch (cellKinds[unit]) {
        case 1: 
        case 7: 
          // Part 0 uses a fixed box, 1 above to 8 below slotY and 0 to 10 across slotX, instead of
          // the per-kind table.
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int enemy = 0; enemy < 30; enemy++) {
            if (bulletType[enemy] <= 0 || slotY[unit][0] - 1 > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + 8 < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + 0 > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + 10 < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            // Setting 10 takes the part out of every later check, including checkShotHits and
            // checkBombHits.
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit]--;
            damageEnemy(enemy, cellDamages[cellKinds[unit]]);
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int enemy = 0; enemy < 30; enemy++) {
              // Example for kind 1 (boxLeft -1, boxRight 5, boxTop -1, boxBottom 5): a part at
              // slotX 40, slotY 60 spans 39..45 and 59..65. A type 1 enemy at enemyX 44, enemyY 64
              // spans 45..57 and 65..75. The edges touch at 45 and 65, and touching counts as a
              // hit.
              if (bulletType[enemy] <= 0 || slotY[unit][part] + boxLeft[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][part] + boxRight[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][part] + boxTop[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][part] + boxBottom[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
              cellHealth[unit][part] = 10;
              cellHitsLeft[unit]--;
              damageEnemy(enemy, cellDamages[cellKinds[unit]]);
              break;
            }
          }
          break;
        case 2: 
        case 8: 
          // Kinds 2 and 8 test parts 0 to 2 only, and only at health exactly 1. Values 2 to 9,
          // which cases 1 and 7 accept, are ignored here.
          if (cellHealth[unit][0] == 1) for (int enemy = 0; enemy < 30; enemy++) {
            if (bulletType[enemy] <= 0 || slotY[unit][0] + boxLeft[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + boxRight[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + boxTop[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + boxBottom[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit]--;
            damageEnemy(enemy, cellDamages[cellKinds[unit]]);
            break;
          }
          if (cellHealth[unit][1] == 1) for (int enemy = 0; enemy < 30; enemy++) {
            if (bulletType[enemy] <= 0 || slotY[unit][1] + boxLeft[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][1] + boxRight[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][1] + boxTop[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][1] + boxBottom[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][1] = 10;
            cellHitsLeft[unit]--;
            damageEnemy(enemy, cellDamages[cellKinds[unit]]);
            break;
          }
          if (cellHealth[unit][2] == 1) for (int enemy = 0; enemy < 30; enemy++) {
            if (bulletType[enemy] <= 0 || slotY[unit][2] + boxLeft[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][2] + boxRight[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][2] + boxTop[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][2] + boxBottom[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][2] = 10;
            cellHitsLeft[unit]--;
            damageEnemy(enemy, cellDamages[cellKinds[unit]]);
            break;
          }
          break;
        case 4: 
        case 10: 
          for (int enemy = 0; enemy < 30; enemy++) {
            if (bulletType[enemy] <= 0 || slotY[unit][0] + boxLeft[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + boxRight[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + boxTop[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + boxBottom[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            // A full-strength shot keeps going while it has damage left; a weakened one stops at the next hit
            if (cellHealth[unit][0] == 2) {
              // With damage 2 against an enemy with health 1, the leftover is 1. The shot drops to
              // health 1 and keeps scanning without losing a hit.
              int remaining = damageEnemy(enemy, cellDamages[cellKinds[unit]]);
              if (remaining > 0) {
                cellHealth[unit][0] = 1;
                continue;
              }
              // A leftover of zero or less means the enemy absorbed the whole hit, so the shot is
              // spent outright rather than counted down.
              cellHealth[unit][0] = 10;
              cellHitsLeft[unit] = 0;
              break;
            }
            if (cellHealth[unit][0] != 1) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit] = 0;
            // A weakened shot deals half damage, which is 1 for kinds 4 and 10, and is always
            // spent afterwards.
            damageEnemy(enemy, cellDamages[cellKinds[unit]] / 2);
            break;
          }
          break;
        case 5: 
        case 11: 
          // Part 0 uses a fixed box here: 1 above to 10 below slotY and 0 to 14 across slotX.
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int enemy = 0; enemy < 30; enemy++) {
            if (bulletType[enemy] <= 0 || slotY[unit][0] - 1 > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + 10 < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + 0 > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + 14 < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit]--;
            damageEnemy(enemy, cellDamages[cellKinds[unit]]);
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int enemy = 0; enemy < 30; enemy++) {
              if (bulletType[enemy] <= 0 || slotY[unit][part] + boxLeft[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][part] + boxRight[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][part] + boxTop[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][part] + boxBottom[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
              cellHealth[unit][part] = 10;
              cellHitsLeft[unit]--;
              damageEnemy(enemy, cellDamages[cellKinds[unit]]);
              break;
            }
          }
          break;
        default: 
          // Kinds without their own case are single shots. The first hit zeroes cellHitsLeft
          // whatever damage is left over.
          for (int enemy = 0; enemy < 30; enemy++) {
            if (bulletType[enemy] <= 0 || slotY[unit][0] + boxLeft[cellKinds[unit]] > enemyY[enemy] + enemyHitBottom[enemyType[enemy]] || slotY[unit][0] + boxRight[cellKinds[unit]] < enemyY[enemy] + enemyHitTop[enemyType[enemy]] || slotX[unit][0] + boxTop[cellKinds[unit]] > enemyX[enemy] + enemyHitRight[enemyType[enemy]] || slotX[unit][0] + boxBottom[cellKinds[unit]] < enemyX[enemy] + enemyHitLeft[enemyType[enemy]]) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit] = 0;
            damageEnemy(enemy, cellDamages[cellKinds[unit]]);
            break;
          }
      }
    }
  }

  // Applies damage to an enemy and returns the damage left over after its health is used up.
  int damageEnemy(int enemy, int damage) {
    // The result is damage minus the health before the hit. Positive means damage is left over;
    // zero or negative means the enemy absorbed all of it. For example, health 3 hit for 1 returns
    // -2 and leaves 2.
    switch (enemyType[enemy]) {
      case 1: 
      case 2: 
      case 3: 
      case 17: 
      case 18: 
      case 19: {
        int health = bulletType[enemy];
        score2 += limitTable[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        bulletType[enemy] = 0;
        enemyTimer[enemy] = 0;
        return damage - health;
      }
      case 4: {
        int health = bulletType[enemy];
        score2 += limitTable[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        bulletType[enemy] = 0;
        enemyTimer[enemy] = 0;
        // Each kill counts spawnCountA down. Once it reaches 0, this kill and every later one try
        // to drop badge 1 into the first slot with badgeType 0. If all five slots are taken, no
        // badge drops. Nothing here resets the counter.
        spawnCountA--;
        if (spawnCountA <= 0) for (int slot = 0; slot < 5; slot++) {
          if (badgeType[slot] != 0) continue;
          badgeType[slot] = 1;
          explosionFrame[slot] = 0;
          badgeX[slot] = enemyX[enemy];
          badgeY[slot] = enemyY[enemy];
          // Badge x is clamped to 0..103, while y is kept as is.
          if (badgeX[slot] < 0) {
            badgeX[slot] = 0;
            break;
          }
          if (badgeX[slot] <= 103) break;
          badgeX[slot] = 103;
          break;
        }
        return damage - health;
      }
      case 5: {
        int health = bulletType[enemy];
        score2 += limitTable[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        bulletType[enemy] = 0;
        enemyTimer[enemy] = 0;
        // Same rule as type 4, using spawnCountB and badge 6; type 6 uses spawnCountC and badge 7.
        spawnCountB--;
        if (spawnCountB <= 0) for (int slot = 0; slot < 5; slot++) {
          if (badgeType[slot] != 0) continue;
          badgeType[slot] = 6;
          explosionFrame[slot] = 0;
          badgeX[slot] = enemyX[enemy];
          badgeY[slot] = enemyY[enemy];
          if (badgeX[slot] < 0) {
            badgeX[slot] = 0;
            break;
          }
          if (badgeX[slot] <= 103) break;
          badgeX[slot] = 103;
          break;
        }
        return damage - health;
      }
      case 6: {
        int health = bulletType[enemy];
        score2 += limitTable[enemyType[enemy]];
        enemyType[enemy] = 100;
        enemyAnim[enemy] = 0;
        bulletType[enemy] = 0;
        enemyTimer[enemy] = 0;
        spawnCountC--;
        if (spawnCountC <= 0) for (int slot = 0; slot < 5; slot++) {
          if (badgeType[slot] != 0) continue;
          badgeType[slot] = 7;
          explosionFrame[slot] = 0;
          badgeX[slot] = enemyX[enemy];
          badgeY[slot] = enemyY[enemy];
          if (badgeX[slot] < 0) {
            badgeX[slot] = 0;
            break;
          }
          if (badgeX[slot] <= 103) break;
          badgeX[slot] = 103;
          break;
        }
        return damage - health;
      }
      case 7: {
        int health = bulletType[enemy];
        // Health runs out only once damage exceeds it, and each time that costs one armor. With
        // armor left, the enemy becomes type 200 and its position is copied to baseX/baseY. With
        // none left, it becomes type 101 and scores.
        bulletType[enemy] -= damage;
        if (bulletType[enemy] <= 0) {
          armor[enemy]--;
          if (armor[enemy] <= 0) {
            score2 += limitTable[enemyType[enemy]];
            enemyType[enemy] = 101;
            enemyAnim[enemy] = 5;
            bulletType[enemy] = 0;
            enemyTimer[enemy] = 0;
          } else {
            enemyType[enemy] = 200;
            bulletType[enemy] = 0;
            bonusFlags[enemy] = 2;
            bulletSprite[enemy] = 29;
            bulletAge[enemy] = 0;
            baseX[enemy] = enemyX[enemy];
            baseY[enemy] = enemyY[enemy];
          }
        }
        return damage - health;
      }
      case 8: 
      case 9: 
      case 20: 
      case 21: {
        int health = bulletType[enemy];
        bulletType[enemy] -= damage;
        if (bulletType[enemy] <= 0) {
          score2 += limitTable[enemyType[enemy]];
          enemyType[enemy] = 100;
          enemyAnim[enemy] = 0;
          bulletType[enemy] = 0;
          enemyTimer[enemy] = 0;
        }
        return damage - health;
      }
      case 10: 
      case 11: 
      case 12: {
        // These types lose no health. A hit counts bonusTimer down only while bonusActive is 1,
        // and returning 0 stops a piercing shot here.
        if (bonusActive == 1) bonusTimer -= damage;
        return 0;
      }
      case 13: 
      case 14: 
      case 15: 
      case 16: {
        int health = bulletType[enemy];
        bulletType[enemy] -= damage;
        if (bulletType[enemy] <= 0) {
          // bossTimer rises once for each destroyed enemy of types 13 to 16.
          bossTimer++;
          score2 += limitTable[enemyType[enemy]];
          enemyType[enemy] = 101;
          enemyAnim[enemy] = 5;
          bulletType[enemy] = 0;
          enemyTimer[enemy] = 0;
        }
        return damage - health;
      }
    }
    // Any other type keeps the full damage. Types 100, 101 and 200 never get here, because their
    // bulletType is 0.
    return damage;
  }

  // Lets player shots cancel enemy bullets they touch.
  void checkShotHits() {
    // Only kinds 1, 5, 7 and 11 cancel enemy bullets, and a part cancels at most one per call.
    for (int unit = 0; unit < slotCounts[weaponType]; unit++) {
      if (cellHitsLeft[unit] <= 0) continue;
      switch (cellKinds[unit]) {
        case 1: 
        case 7: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int shot = 0; shot < 100; shot++) {
            // An enemy bullet is a 4-by-4 box. bulletSpeeds is compared along slotY and bulletY
            // along slotX, and only shotActive exactly 1 is live.
            if (shotActive[shot] != 1 || slotY[unit][0] - 1 > bulletSpeeds[shot] + 4 || slotY[unit][0] + 8 < bulletSpeeds[shot] + 0 || slotX[unit][0] + 0 > bulletY[shot] + 4 || slotX[unit][0] + 10 < bulletY[shot] + 0) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit]--;
            shotActive[shot] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int shot = 0; shot < 100; shot++) {
              if (shotActive[shot] != 1 || slotY[unit][part] + boxLeft[cellKinds[unit]] > bulletSpeeds[shot] + 4 || slotY[unit][part] + boxRight[cellKinds[unit]] < bulletSpeeds[shot] + 0 || slotX[unit][part] + boxTop[cellKinds[unit]] > bulletY[shot] + 4 || slotX[unit][part] + boxBottom[cellKinds[unit]] < bulletY[shot] + 0) continue;
              cellHealth[unit][part] = 10;
              cellHitsLeft[unit]--;
              shotActive[shot] = 0;
              break;
            }
          }
          break;
        case 5: 
        case 11: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int shot = 0; shot < 100; shot++) {
            if (shotActive[shot] != 1 || slotY[unit][0] - 1 > bulletSpeeds[shot] + 4 || slotY[unit][0] + 10 < bulletSpeeds[shot] + 0 || slotX[unit][0] + 0 > bulletY[shot] + 4 || slotX[unit][0] + 14 < bulletY[shot] + 0) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit]--;
            shotActive[shot] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int shot = 0; shot < 100; shot++) {
              if (shotActive[shot] != 1 || slotY[unit][part] + boxLeft[cellKinds[unit]] > bulletSpeeds[shot] + 4 || slotY[unit][part] + boxRight[cellKinds[unit]] < bulletSpeeds[shot] + 0 || slotX[unit][part] + boxTop[cellKinds[unit]] > bulletY[shot] + 4 || slotX[unit][part] + boxBottom[cellKinds[unit]] < bulletY[shot] + 0) continue;
              cellHealth[unit][part] = 10;
              cellHitsLeft[unit]--;
              shotActive[shot] = 0;
              break;
            }
          }
      }
    }
  }

  // Lets player shots destroy bombs they touch.
  void checkBombHits() {
    for (int unit = 0; unit < slotCounts[weaponType]; unit++) {
      if (cellHitsLeft[unit] <= 0) continue;
      switch (cellKinds[unit]) {
        case 1: 
        case 7: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int bomb = 0; bomb < 30; bomb++) {
            // Bomb bounds come from offset tables indexed by bombKind and bombFrame, so bombFrame
            // must stay within its kind's row. bombX is compared along slotY and bombY along
            // slotX.
            if (bombActive[bomb] != 1 || slotY[unit][0] - 1 > bombX[bomb] + minYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotY[unit][0] + 8 < bombX[bomb] + maxYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][0] + 0 > bombY[bomb] + minXOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][0] + 10 < bombY[bomb] + maxXOffsets[bombKind[bomb]][bombFrame[bomb]]) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit]--;
            bombActive[bomb] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int bomb = 0; bomb < 30; bomb++) {
              if (bombActive[bomb] != 1 || slotY[unit][part] + boxLeft[cellKinds[unit]] > bombX[bomb] + minYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotY[unit][part] + boxRight[cellKinds[unit]] < bombX[bomb] + maxYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][part] + boxTop[cellKinds[unit]] > bombY[bomb] + minXOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][part] + boxBottom[cellKinds[unit]] < bombY[bomb] + maxXOffsets[bombKind[bomb]][bombFrame[bomb]]) continue;
              cellHealth[unit][part] = 10;
              cellHitsLeft[unit]--;
              bombActive[bomb] = 0;
              break;
            }
          }
          break;
        case 5: 
        case 11: 
          if (cellHealth[unit][0] > 0 && cellHealth[unit][0] < 10) for (int bomb = 0; bomb < 30; bomb++) {
            if (bombActive[bomb] != 1 || slotY[unit][0] - 1 > bombX[bomb] + minYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotY[unit][0] + 10 < bombX[bomb] + maxYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][0] + 0 > bombY[bomb] + minXOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][0] + 14 < bombY[bomb] + maxXOffsets[bombKind[bomb]][bombFrame[bomb]]) continue;
            cellHealth[unit][0] = 10;
            cellHitsLeft[unit]--;
            bombActive[bomb] = 0;
            break;
          }
          for (int part = 1; part < 7; part++) {
            if (cellHealth[unit][part] <= 0 || cellHealth[unit][part] >= 10) continue;
            for (int bomb = 0; bomb < 30; bomb++) {
              if (bombActive[bomb] != 1 || slotY[unit][part] + boxLeft[cellKinds[unit]] > bombX[bomb] + minYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotY[unit][part] + boxRight[cellKinds[unit]] < bombX[bomb] + maxYOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][part] + boxTop[cellKinds[unit]] > bombY[bomb] + minXOffsets[bombKind[bomb]][bombFrame[bomb]] || slotX[unit][part] + boxBottom[cellKinds[unit]] < bombY[bomb] + maxXOffsets[bombKind[bomb]][bombFrame[bomb]]) continue;
              cellHealth[unit][part] = 10;
              cellHitsLeft[unit]--;
              bombActive[bomb] = 0;
              break;
            }
          }
      }
    }
  }

}
