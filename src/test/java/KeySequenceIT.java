/*
 * Types #, 5, 6, * on the keypad during play and checks that the canvas's cheatEnabled flag turns
 * on and that a hit then leaves the energy at its cap. A wrong digit leaves the flag as it was.
 * The right sequence typed again turns the flag off, after which a hit costs 4 energy.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeySequenceIT {

    /**
     * Uses hold rather than press, which would first wait for the game thread to sit in readKey.
     */
    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            Phone.hold(code, 100);
        }
    }

    /**
     * Puts enemy shot 0 at the same offsets from the player that GameOverIT uses, so the next
     * bullet check finds it on the player.
     */
    static void shotOnThePlayer() {
        GameCanvas.shotX[0] = GameCanvas.playerX + 4;
        GameCanvas.shotY[0] = GameCanvas.playerY + 2;
        GameCanvas.shotActive[0] = 1;
    }

    @Test
    public void hashFiveSixStarTogglesTheFullEnergyFlag() throws Exception {
        Phone.startGame(1);
        final c1943 midlet = Phone.midlet;
        Phone.awaitStep(10);
        keys('#', '5', '6', '*');
        assertTrue(midlet.canvas.cheatEnabled);
        // A hit costs nothing that stays: the energy is full again at once.
        assertTrue(Phone.waitFor(() -> GameCanvas.playerState == 1, 5000));
        shotOnThePlayer();
        assertTrue(Phone.waitFor(() -> GameCanvas.shotActive[0] == 0, 3000));
        assertTrue(Phone.waitFor(() -> GameCanvas.energy == GameCanvas.energyCap, 1000));
        // A wrong key breaks the sequence; the whole sequence again switches it off.
        keys('#', '5', '7', '*');
        assertTrue(midlet.canvas.cheatEnabled);
        keys('#', '5', '6', '*');
        assertFalse(midlet.canvas.cheatEnabled);
        assertTrue(Phone.waitFor(() -> GameCanvas.playerState == 1, 5000));
        final int energy = GameCanvas.energy;
        shotOnThePlayer();
        // With the flag off, the shot costs the 4 energy that PlayRulesIT checks for an enemy
        // shot.
        assertTrue(Phone.waitFor(() -> GameCanvas.energy == energy - 4, 3000));
    }
}
