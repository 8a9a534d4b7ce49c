/*
 * Checks that music follows the sound switch, that pausing the MIDlet stops the game clock and the
 * music while resuming keeps the level, and that the level jingle starts again at each new level.
 * All three tests share one emulator started at the main menu and run in name order. The second
 * leaves a quick game in play, which the third goes on with.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.startAtTheMainMenu();
    }

    @Test
    public void aMenuMusicFollowsTheSoundSwitch() {
        assertTrue(PlayerData.musicOn);
        assertTrue(Sounds.musicPlaying);
        // The tests pair state 1 with musicPlaying true and state 0 with false.
        assertEquals(1, AudioManager.getState(Sounds.music));
        PlayerData.musicOn = false;
        Emulator.frames(1);
        assertFalse(Sounds.musicPlaying);
        assertEquals(0, AudioManager.getState(Sounds.music));
        // With the sound switch off, a request to play leaves the sound stopped.
        Sounds.play(Sounds.intro, false);
        assertEquals(0, AudioManager.getState(Sounds.intro));
        PlayerData.musicOn = true;
        Emulator.frames(1);
        assertTrue(Sounds.musicPlaying);
    }

    @Test
    public void bPausingTheMidletStopsTheClockAndSoundAndResumingKeepsTheLevel() throws Exception {
        // Play -> quick game
        Emulator.press(-5, 30);
        Emulator.press(-2, 2);
        Emulator.press(-5, 10);
        // Polls one frame at a time, up to 100 frames, until play begins, instead of waiting a
        // fixed time.
        for (int i = 0; i < 100 && GameStateMachine.state != 1025; i++) {
            Emulator.frames(1);
        }
        assertEquals(1025, GameStateMachine.state);
        int level = Board.levelNumber;
        int items = GameState.ballsLeft;

        assertEquals(1, AudioManager.getState(Sounds.music));

        WB2Sexy midlet = (WB2Sexy) GameApp.midlet;
        midlet.pauseApp();
        assertTrue(Screen.isSuspended());
        assertFalse(Sounds.musicPlaying);
        assertEquals(0, AudioManager.getState(Sounds.music));
        // Real time passes and frames run, yet the game clock does not move while the MIDlet is
        // paused.
        long frozenAt = Screen.now();
        Thread.sleep(50);
        Emulator.frames(3);
        assertEquals(frozenAt, Screen.now());

        midlet.startApp();
        assertEquals(1, AudioManager.getState(Sounds.music));
        // a short wait before play goes on
        assertTrue(GameState.timerRunning);
        assertTrue(GameState.frozen);
        Emulator.frames(3);
        assertEquals(1025, GameStateMachine.state);
        assertEquals(level, Board.levelNumber);
        assertEquals(items, GameState.ballsLeft);
        // Zeroing the timer's end lets the next frame end the count-down and unfreeze the game.
        GameState.timerEndMillis = 0;
        Emulator.frames(1);
        assertFalse(Screen.isSuspended());
        assertFalse(GameState.frozen);
    }

    /** Skips the reveal, lets the level's jingle play to its end, then clears the board. */
    static void clearTheLevelAfterItsJingle() throws InterruptedException {
        Emulator.tap(-5);
        assertEquals(-1, GameState.pendingLevel);
        GameState.timerEndMillis = 0;
        // Waits in steps of 10 slow frames, up to 100 steps, until the jingle has stopped on its
        // own.
        for (int i = 0; i < 100 && AudioManager.getState(Sounds.intro) == 1; i++) {
            Emulator.slowFrames(10);
        }
        assertEquals(0, AudioManager.getState(Sounds.intro));
        Thread.sleep(600);
        GameTest.launch();
        GameTest.emptyBoard();
        // First the level ends, then the next level reaches play, where its jingle should have
        // started again.
        Emulator.waitFor(770, 1000);
        Emulator.waitFor(1025, 20);
    }

    @Test
    public void cTheLevelsJinglePlaysAgainAtEachLevelAfterItHasPlayedToItsEnd() throws Exception {
        clearTheLevelAfterItsJingle();
        assertEquals(1, AudioManager.getState(Sounds.intro));
        clearTheLevelAfterItsJingle();
        assertEquals(1, AudioManager.getState(Sounds.intro));
    }
}
