/*
 * Calls the game's hit, bomb, pickup, timer and rating methods directly on its canvas and checks
 * the energy, state, weapon and score values they leave in GameCanvas's statics. The game starts
 * once for the whole class. Before each test the enemies, shots, bombs and badges are cleared, and
 * the player is set at 55,70 with 64 of 64 energy, weapon 0, no side fighters and two loops. Each
 * test then builds only the objects it needs, in slot 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that play rests on, run on the game's own canvas while its thread waits in the title
 * menu, so that nothing else changes the state between the steps.
 */
public class PlayRulesIT {

    /**
     * The canvas of the started MIDlet: the rule methods are called on it, while the state they
     * read and write is static.
     */
    static GameCanvas game;

    @BeforeClass
    public static void parkTheGameInTheTitleMenu() throws Exception {
        game = Phone.startToTitleMenu().canvas;
    }

    @Before
    public void aPlayerAloneOnTheSea() {
        // Clears 30 enemy and bomb slots, 100 shots and 5 badges, so nothing left from the title
        // menu or an earlier test can be hit.
        for (int i = 0; i < 30; i++) {
            GameCanvas.enemyType[i] = 0;
            GameCanvas.enemyHp[i] = 0;
            GameCanvas.bombActive[i] = 0;
        }
        for (int i = 0; i < 100; i++) {
            GameCanvas.shotActive[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            GameCanvas.badgeType[i] = 0;
        }
        GameCanvas.playerX = 55;
        GameCanvas.playerY = 70;
        // State 1 is the normal flying state in these tests: a hit moves it to 301, a death to 401
        // and a loop to 201.
        GameCanvas.playerState = 1;
        GameCanvas.playerPower = 0;
        GameCanvas.energyCap = 64;
        GameCanvas.energy = 64;
        GameCanvas.weaponType = 0;
        GameCanvas.ammo = 0;
        GameCanvas.frameScore = 0;
        GameCanvas.bombTime = 0;
        GameCanvas.loopsLeft = 2;
    }

    /**
     * Fills only slot 0; the other enemy slots stay empty from the set-up.
     */
    static void enemy(int type, int x, int y, int health) {
        GameCanvas.enemyType[0] = type;
        GameCanvas.enemyX[0] = x;
        GameCanvas.enemyY[0] = y;
        GameCanvas.enemyHp[0] = health;
    }

    @Test
    public void touchingAnEnemyCostsItsContactEnergyOnlyInsideBothHitBoxes() {
        // The player's box spans x 4..12 and a type 1 enemy's 1..13, so x 66 touches and 67 misses.
        enemy(1, 67, 70, 1);
        game.checkEnemyHits();
        assertEquals(64, GameCanvas.energy);
        // Type 1 costs 8 on contact; the player goes to state 301 and the enemy's type becomes
        // 100, which the shot test also expects after a kill.
        enemy(1, 66, 70, 1);
        game.checkEnemyHits();
        assertEquals(64 - 8, GameCanvas.energy);
        assertEquals(301, GameCanvas.playerState);
        assertEquals(100, GameCanvas.enemyType[0]);
        // Side fighters take the hit instead of energy, one layer at a time.
        GameCanvas.playerState = 1;
        GameCanvas.playerPower = 2;
        GameCanvas.weaponType = 6;
        // The touch at x 70 is checked with power 2 and weapon 6; the energy stays at the 56 left
        // by the first touch.
        enemy(7, 70, 70, 30);
        game.checkEnemyHits();
        assertEquals(64 - 8, GameCanvas.energy);
        assertEquals(1, GameCanvas.playerPower);
    }

    @Test
    public void enemyShotsAndEffectsCostTheirOwnEnergy() {
        // The shot at 60,72 lies 5 right and 2 down of the player at 55,70, inside the player's
        // box; it costs 4 and leaves the field.
        GameCanvas.shotX[0] = 60;
        GameCanvas.shotY[0] = 72;
        GameCanvas.shotActive[0] = 1;
        game.checkBulletHits();
        assertEquals(64 - 4, GameCanvas.energy);
        assertEquals(0, GameCanvas.shotActive[0]);
        GameCanvas.playerState = 1;
        // Effect type 4 at its first frame, 5 above the player, with bomb slot 0 active, costs 24
        // more: 64 - 4 - 24 = 36.
        GameCanvas.effectType[0] = 4;
        GameCanvas.effectFrame[0] = 0;
        GameCanvas.effectX[0] = 55;
        GameCanvas.effectY[0] = 65;
        GameCanvas.bombActive[0] = 1;
        game.checkPlayerBombHits();
        assertEquals(64 - 4 - 24, GameCanvas.energy);
    }

    @Test
    public void energyBelowZeroStartsTheDeathWhileZeroSurvives() {
        // 8 less the contact cost of 8 leaves exactly 0, so only the hit state 301 follows.
        GameCanvas.energy = 8;
        enemy(1, 55, 70, 1);
        game.checkEnemyHits();
        assertEquals(0, GameCanvas.energy);
        assertEquals(301, GameCanvas.playerState);
        GameCanvas.playerState = 1;
        // 7 less 8 is -1, below zero, so the state becomes 401 instead.
        GameCanvas.energy = 7;
        enemy(1, 55, 70, 1);
        game.checkEnemyHits();
        assertEquals(401, GameCanvas.playerState);
    }

    @Test
    public void shotsTakeTheEnemysHealthByTheirDamageAndAKillScores() {
        // A single shot of weapon 0 under a type 8 enemy with 2 health left.
        enemy(8, 50, 40, 2);
        // One live shot of kind 0 and health 1 sits at 55,45, 5 inside the enemy at 50,40.
        GameCanvas.cellKinds[0] = 0;
        GameCanvas.liveCellCount[0] = 1;
        GameCanvas.cellHealth[0][0] = 1;
        GameCanvas.slotX[0][0] = 55;
        GameCanvas.slotY[0][0] = 45;
        game.checkCellEnemyHits();
        // The hit takes the enemy's health from 2 to 1 and uses up the shot; nothing scores until
        // the enemy dies.
        assertEquals(1, GameCanvas.enemyHp[0]);
        assertEquals(0, GameCanvas.liveCellCount[0]);
        assertEquals(0, GameCanvas.frameScore);
        // The heavy shot of weapon 4 deals 2.
        GameCanvas.enemyHp[0] = 2;
        GameCanvas.weaponType = 4;
        GameCanvas.cellKinds[0] = 4;
        GameCanvas.liveCellCount[0] = 1;
        GameCanvas.cellHealth[0][0] = 2;
        game.checkCellEnemyHits();
        // Health 2 less a damage of 2 kills it: type 100 marks the destroyed enemy and the kill of
        // this type 8 enemy adds 1000 to frameScore.
        assertEquals(100, GameCanvas.enemyType[0]);
        assertEquals(1000, GameCanvas.frameScore);
    }

    @Test
    public void aBombCostsEightEnergyAndNeedsSomeLeftAndNoBombRunning() {
        // keysPressed 1 selects the bomb; the loop test drives the loop with 0x800 instead.
        GameCanvas.keysPressed = 1;
        // Bomb kind 0 runs 5 ticks, holds enemy fire for 20 and costs 8 energy.
        game.useBomb(0);
        assertEquals(5, GameCanvas.bombTime);
        assertEquals(20, GameCanvas.enemyFireDelay);
        assertEquals(64 - 8, GameCanvas.energy);
        // A second bomb while bombTime is still 5 costs nothing.
        game.useBomb(0);
        assertEquals(64 - 8, GameCanvas.energy);
        // The field's bomb runs longer; the cost stops at zero, and none is left then.
        GameCanvas.bombTime = 0;
        GameCanvas.energy = 3;
        // Energy 3 is below the cost of 8; the bomb still runs, for 35, and the energy clamps at
        // 0.
        game.useBomb(1);
        assertEquals(35, GameCanvas.bombTime);
        assertEquals(0, GameCanvas.energy);
        GameCanvas.bombTime = 0;
        // With 0 energy no bomb starts, so bombTime stays 0.
        game.useBomb(1);
        assertEquals(0, GameCanvas.bombTime);
    }

    @Test
    public void aLoopNeedsLoopsLeftNoBombAndNoSideFighters() {
        // 0x800 in keysPressed asks for a loop; the calls below lift the blockers one by one: side
        // fighters, then no loops left.
        GameCanvas.keysPressed = 0x800;
        GameCanvas.playerPower = 1;
        game.useBomb(0);
        assertEquals(1, GameCanvas.playerState);
        GameCanvas.playerPower = 0;
        GameCanvas.loopsLeft = 0;
        game.useBomb(0);
        assertEquals(1, GameCanvas.playerState);
        GameCanvas.loopsLeft = 1;
        game.useBomb(0);
        // The third call meets every condition: the player enters state 201 and spends its one
        // loop.
        assertEquals(201, GameCanvas.playerState);
        assertEquals(0, GameCanvas.loopsLeft);
    }

    /**
     * Puts badge slot 0 on the player's spot at 55,70 and runs the pickup check at once.
     */
    static void badge(int type) {
        GameCanvas.badgeX[0] = 55;
        GameCanvas.badgeY[0] = 70;
        GameCanvas.badgeType[0] = type;
        game.checkBadgeHits();
    }

    @Test
    public void aPowerUpPickedUpChangesTheWeaponOrTheEnergy() {
        // Badge 3 gives weapon 2 with 400 ammo and clears the badge slot.
        badge(3);
        assertEquals(2, GameCanvas.weaponType);
        assertEquals(400, GameCanvas.ammo);
        assertEquals(0, GameCanvas.badgeType[0]);
        // The wide shot steps up on a second pickup; the ammo stops at 809.
        badge(2);
        assertEquals(1, GameCanvas.weaponType);
        badge(2);
        assertEquals(5, GameCanvas.weaponType);
        assertEquals(809, GameCanvas.ammo);
        // Side fighters move the weapon into the second form.
        badge(6);
        assertEquals(2, GameCanvas.playerPower);
        assertEquals(11, GameCanvas.weaponType);
        // Badge 1 brings 60 up to 64, the cap, and badge 7 brings 10 up to 64 as well.
        GameCanvas.energy = 60;
        badge(1);
        assertEquals(64, GameCanvas.energy);
        GameCanvas.energy = 10;
        badge(7);
        assertEquals(64, GameCanvas.energy);
        // Out of ammo, the weapon falls back to the basic one of its form.
        GameCanvas.ammo = 1;
        game.tickTimer();
        assertEquals(6, GameCanvas.weaponType);
    }

    @Test
    public void theRatingIsTheShareOfThePartsDamageAndBelowSeventyLeadsToTheResult() {
        // With bossEndCause 0 the rating counts part damage: 3 parts with 20 health in all and 7
        // still left in parts 0 and 1 give 13 of 20, which is 65 percent.
        GameCanvas.bossEndCause = 0;
        GameCanvas.partCount = 3;
        GameCanvas.totalPartHp = 20;
        GameCanvas.objectHp[0] = 4;
        GameCanvas.objectHp[1] = 3;
        game.computeCompletion();
        assertEquals(65, GameCanvas.completionPercent);
        // 65 is below 70, so the game goes to step 71; with part 0 destroyed, 17 of 20 is 85,
        // which leads to step 61.
        assertEquals(71, GameCanvas.gameStep);
        GameCanvas.objectHp[0] = 0;
        game.computeCompletion();
        assertEquals(85, GameCanvas.completionPercent);
        assertEquals(61, GameCanvas.gameStep);
        // A boss ended by its parts or its core counts as complete.
        GameCanvas.bossEndCause = 2;
        game.computeCompletion();
        assertEquals(100, GameCanvas.completionPercent);
        // Resets gameStep, which the rating just changed, for the game thread still waiting in the
        // title menu.
        GameCanvas.gameStep = 0;
    }
}
