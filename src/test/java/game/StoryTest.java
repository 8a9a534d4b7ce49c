package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The story game from the main menu: the map, the level intro, won and lost levels, boss boards,
 * the ending and the saved progress. The tests build on each other, in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        Emulator.startAtTheMainMenu();
    }

    /** Presses fire until the state machine has entered the state. */
    static void fireUntil(int state, int maxPresses) throws InterruptedException {
        for (int i = 0; i < maxPresses && GameStateMachine.lastState != state; i++) {
            Emulator.tap(-5);
            Emulator.slowFrames(25);
        }
        assertEquals(state, GameStateMachine.lastState);
    }

    static String text(int id) {
        return Screen.font.lookupString(id);
    }

    /** From the main menu: Play, then Story mode. */
    static void openStory() throws InterruptedException {
        Emulator.openPlayMenu();
        Emulator.press(-5, 30);
    }

    /** On the map, moves the cursor to the level and opens its intro. */
    static void openLevel(int level) throws InterruptedException {
        Emulator.waitFor(1795, 200);
        for (int i = 0; i < 30 && GameStateMachine.currentLevel != level; i++) {
            Emulator.tap(GameStateMachine.currentLevel < level ? -4 : -3);
        }
        assertEquals(level, GameStateMachine.currentLevel);
        Emulator.tap(-5);
        Emulator.waitFor(1797, 10);
        for (int i = 0; i < 40 && !MessagePanel.visible; i++) {
            Emulator.slowFrames(1);
        }
        assertTrue(MessagePanel.visible);
    }

    /** From the intro: fire starts the level; fire again skips the reveal; the count-down ends. */
    static void startLevel() throws InterruptedException {
        Emulator.tap(-5);
        Emulator.waitFor(1025, 10);
        Emulator.tap(-5);
        Emulator.slowFrames(2);
        assertEquals(-1, GameState.pendingLevel);
        GameState.timerEndMillis = 0;
        Emulator.slowFrames(2);
        assertFalse(Screen.isSuspended());
    }

    /** Launches a ball and takes every brick off the board: the level is won once it settles. */
    static void clearBoard() throws InterruptedException {
        Thread.sleep(600);
        Emulator.tap(-5);
        assertEquals(1, GameState.ballsInPlay);
        for (int l = 0; l < 4; l++) {
            for (int i = 0; i < 154; i++) {
                Board.cells[l][i] = 0;
                Board.sourceCells[l][i] = 0;
            }
        }
    }

    /** Runs frames until the board has settled and no item is falling any more. */
    static void waitForLevelEnd() throws InterruptedException {
        for (int i = 0; i < 1000 && (GameState.busy != 0 || GameState.fallingItems != 0); i++) {
            Emulator.slowFrames(1);
        }
        assertEquals(0, GameState.busy);
        assertEquals(0, GameState.fallingItems);
        Emulator.slowFrames(1);
    }

    @Test
    public void a_firstRunSlidesTheMapInWithItsMessagesThenTheCursorMovesOnlyOverUnlockedLevels() throws Exception {
        assertFalse(PlayerData.tutorialDone);
        openStory();
        assertTrue(Screen.gameInProgress);
        Emulator.waitFor(1792, 200);
        assertEquals(text(38).substring(1), MessagePanel.message);
        fireUntil(1795, 8);
        assertTrue(PlayerData.tutorialDone);
        assertEquals(0, GameStateMachine.currentLevel);
        // level 1 is locked: the cursor stays on level 0
        Emulator.tap(-4);
        Emulator.tap(-1);
        assertEquals(0, GameStateMachine.currentLevel);
        Emulator.tap(-3);
        assertEquals(0, GameStateMachine.currentLevel);
        assertEquals(0, PlayerData.countStars());
    }

    @Test
    public void b_levelIntroShowsWorldLevelAndGoalsAndTheRightSoftKeyGoesBackToTheMap() throws Exception {
        openLevel(0);
        assertEquals(text(105), LevelResult.texts[0]);
        assertEquals(text(102) + " 1-1", LevelResult.texts[1]);
        assertArrayEquals(new short[] {18, 4, 600}, Bubbles.goalValues[0]);
        // each level's goals come from its own record
        assertArrayEquals(new short[] {26, 150, 800}, Bubbles.goalValues[1]);
        Emulator.tap(-7);
        Emulator.waitFor(1795, 10);
        openLevel(0);
        startLevel();
        assertEquals(1, Screen.slot);
        assertEquals(5, GameState.ballsLeft);
        assertEquals(0, GameState.slotBalls[1]);
        assertEquals(0, Board.levelNumber);
    }

    @Test
    public void b_storyStartedFromAnEmptyStoreKeepsTheSoundSwitchSoPausingTheMidletRestartsTheMusic() throws Exception {
        assertTrue(PlayerData.musicOn);
        assertTrue(MessagePanel.enabled);
        WB2Sexy midlet = (WB2Sexy) GameApp.midlet;
        midlet.pauseApp();
        assertEquals(0, AudioManager.getState(Sounds.music));
        midlet.startApp();
        assertEquals(1, AudioManager.getState(Sounds.music));
        GameState.timerEndMillis = 0;
        Emulator.slowFrames(2);
        assertFalse(GameState.frozen);
    }

    @Test
    public void c_wonLevelGivesStarsAndGoalBitsUnlocksAsManyLevelsSavesAndReturnsToTheMap() throws Exception {
        clearBoard();
        waitForLevelEnd();
        // two of the three goals of level 0 are met: 18 bricks, 600 points, but not 4 coins
        GameState.bricksBroken = 18;
        PlayerData.coins = 3;
        GameState.levelScore = 600;
        // fire is ignored for 30 frames, then confirms the level
        Emulator.slowFrames(30);
        Emulator.tap(-5);
        Emulator.waitFor(2048, 5);
        assertEquals(2, LevelResult.stars);
        assertEquals(2 << 8, PlayerData.levelStars[0] & 0xff00);
        assertFalse(Bubbles.isLocked(1));
        assertFalse(Bubbles.isLocked(2));
        assertTrue(Bubbles.isLocked(3));
        // the result screen counts the goals up
        Emulator.slowFrames(100);
        assertArrayEquals(LevelResult.targets, LevelResult.shown);
        Emulator.tap(-5);
        Emulator.waitFor(2049, 5);
        assertEquals(5, PlayerData.levelStars[0] & 7);
        fireUntil(1795, 3);
        // the saved record holds the new stars
        PlayerData.levelStars[0] = 0;
        PlayerData.loadSaveData();
        assertEquals((2 << 8) | 5, PlayerData.levelStars[0]);
        assertEquals(2, PlayerData.countStars());
        Emulator.tap(-4);
        Emulator.tap(-4);
        assertEquals(2, GameStateMachine.currentLevel);
        Emulator.tap(-4);
        assertEquals(2, GameStateMachine.currentLevel);
    }

    @Test
    public void d_quitFromThePauseMenuSavesThenPlayOffersToContinueOnTheMap() throws Exception {
        openLevel(1);
        startLevel();
        int items = GameState.ballsLeft;
        assertTrue(items > 0);
        Emulator.quitToTheMainMenu();
        // the level's items went back into slot 1 and were saved
        PlayerData.storyBalls = 0;
        PlayerData.loadSaveData();
        assertEquals(items, PlayerData.storyBalls);
        assertTrue(PlayerData.tutorialDone);
        openStory();
        assertEquals(1, MenuController.currentMenu);
        assertEquals(text(13), text(MenuController.menuTable[1][2]));
        Emulator.press(-5, 30);
        // no first-run messages: the welcome back, then the map, progress kept
        Emulator.waitFor(1792, 200);
        assertEquals(text(41).substring(1), MessagePanel.message);
        fireUntil(1795, 3);
        assertFalse(Bubbles.isLocked(2));
        assertEquals((2 << 8) | 5, PlayerData.levelStars[0]);
        assertEquals(items, GameState.slotBalls[1]);
    }

    @Test
    public void e_bossBoardOpensWithItsMessageAndGoesFromTheTallyStraightToTheMap() throws Exception {
        // levels 0 to 5 open with all their goals: enough stars for the boss of world 1
        GameStateMachine.unlockLevels(6, true);
        openLevel(5);
        assertTrue(Board.bossBoard);
        startBossLevel(64);
        assertEquals(5, Board.levelNumber);
        assertEquals(0, Board.world);
        beatTheBoss();
        // the boss's message, then the tally, then the map: no result screen
        Emulator.waitFor(1792, 5);
        assertEquals(6, PlayerData.highestLevel);
        // three stars where it had one: two more levels open
        GameState.bricksBroken = 9;
        PlayerData.coins = 4;
        GameState.levelScore = 400;
        fireUntil(2049, 4);
        // one press ends the tally: the map comes next
        fireUntil(1795, 1);
        assertFalse(Bubbles.isLocked(6));
        assertFalse(Bubbles.isLocked(7));
        assertTrue(Bubbles.isLocked(8));
    }

    /** From the boss's intro: the boss's own message comes first, then play. */
    static void startBossLevel(int message) throws InterruptedException {
        Emulator.tap(-5);
        Emulator.waitFor(1792, 10);
        assertEquals(text(message).substring(1), MessagePanel.message);
        fireUntil(1025, 3);
        Emulator.tap(-5);
        Emulator.slowFrames(2);
        assertEquals(-1, GameState.pendingLevel);
        GameState.timerEndMillis = 0;
        Emulator.slowFrames(2);
    }

    /** A ball is launched and the creature loses its last life. */
    static void beatTheBoss() throws InterruptedException {
        Thread.sleep(600);
        Emulator.tap(-5);
        assertEquals(1, GameState.ballsInPlay);
        Pointer.lives = 1;
        Pointer.phase = 4;
        Pointer.finished = true;
        Pointer.phaseEnd = 0;
        Emulator.slowFrames(2);
        assertFalse(Pointer.running);
        assertTrue(Board.cleared);
        waitForLevelEnd();
    }

    @Test
    public void f_lostLevelShowsItsMessageThenGameOverRecordsTheScoreAndLocksLevelsAboveTheCheckpoint() throws Exception {
        openLevel(7);
        startLevel();
        GameState.levelScore = 250;
        int score = GameState.totalScore + 250;
        GameState.ballsLeft = 0;
        Emulator.waitFor(1792, 5);
        String message = MessagePanel.message;
        assertTrue(message, message.equals(text(60).substring(1)) || message.equals(text(61).substring(1)));
        fireUntil(1281, 3);
        assertEquals(score, PlayerData.topScores[0]);
        Emulator.tap(-5);
        Emulator.slowFrames(30);
        assertEquals(0, MenuController.currentMenu);
        // the checkpoint is the level after the beaten boss
        assertFalse(Bubbles.isLocked(5));
        assertFalse(Bubbles.isLocked(6));
        assertTrue(Bubbles.isLocked(7));
        assertEquals(-256, PlayerData.levelStars[6]);
    }

    @Test
    public void g_theLastBossLeadsToTheEndingWhichReturnsToTheMenu() throws Exception {
        openStory();
        // after a game over the story starts again with its first-run messages
        Emulator.waitFor(1792, 200);
        fireUntil(1795, 8);
        GameStateMachine.unlockLevels(30, true);
        openLevel(29);
        startBossLevel(90);
        assertEquals(4, Board.world);
        Thread.sleep(600);
        Emulator.tap(-5);
        Pointer.lives = 1;
        Pointer.phase = 4;
        Pointer.finished = true;
        Pointer.phaseEnd = 0;
        // the last board's closing run waits for fire once its marks are all shown
        for (int i = 0; i < 200 && GameState.busy != 0; i++) {
            Emulator.slowFrames(3);
            Thread.sleep(50);
            Emulator.tap(-5);
        }
        waitForLevelEnd();
        Emulator.waitFor(1792, 5);
        assertEquals(text(91).substring(1), MessagePanel.message);
        fireUntil(1282, 3);
        assertEquals(30, PlayerData.highestLevel);
        assertEquals(0, PlayerData.albumUnlockAll);
        Emulator.tap(-5);
        Emulator.slowFrames(30);
        assertEquals(1, PlayerData.albumUnlockAll);
        assertEquals(0, MenuController.currentMenu);
        assertFalse(Screen.gameInProgress);
    }

    @Test
    public void g_thenAStoryGameOverReturnsToTheMenuAndTheStoryPlaysOn() throws Exception {
        openStory();
        Emulator.waitFor(1792, 200);
        fireUntil(1795, 8);
        openLevel(0);
        startLevel();
        GameState.ballsLeft = 0;
        Emulator.waitFor(1792, 5);
        fireUntil(1281, 3);
        Emulator.tap(-5);
        Emulator.slowFrames(30);
        assertEquals(0, MenuController.currentMenu);
        assertEquals(30, PlayerData.highestLevelEver);
        openStory();
        Emulator.waitFor(1792, 200);
        fireUntil(1795, 8);
        openLevel(29);
        startBossLevel(90);
        assertEquals(1025, GameStateMachine.state);
        Emulator.quitToTheMainMenu();
    }

    @Test
    public void h_savedProgressSurvivesAFreshStartOfThePlayerData() throws Exception {
        PlayerData.levelStars[3] = (short) ((3 << 8) | 7);
        PlayerData.topScores[1] = 1234;
        PlayerData.highestLevel = 12;
        GameState.slotBalls[1] = 7;
        GameState.totalScore = 4321;
        PlayerData.tutorialDone = true;
        PlayerData.saveSaveData();
        short[] stars = (short[]) PlayerData.levelStars.clone();
        int[] scores = (int[]) PlayerData.topScores.clone();
        // as the MIDlet's first start does, then the engine loads the record
        PlayerData.initLevelStars(30);
        assertEquals(0, PlayerData.levelStars[3]);
        assertEquals(216, RecordIO.readRecord("SXWB2R").length);
        PlayerData.loadSaveData();
        assertArrayEquals(stars, PlayerData.levelStars);
        assertArrayEquals(scores, PlayerData.topScores);
        assertEquals(12, PlayerData.highestLevel);
        assertEquals(7, PlayerData.storyBalls);
        assertEquals(4321, PlayerData.score);
        assertTrue(PlayerData.tutorialDone);
    }

    /** Leaves the MIDlet as its Exit does and starts it again with fresh game state. */
    static void restartTheMidlet() throws InterruptedException {
        WB2Sexy midlet = (WB2Sexy) GameApp.midlet;
        midlet.destroyApp(true);
        GameState.slotBalls = new short[3];
        GameState.totalScore = 0;
        midlet.startApp();
        GameApp.canvas.stop();
        Thread.sleep(100);
        Emulator.frames(20);
        assertEquals(6, MenuController.currentMenu);
    }

    @Test
    public void i_progressSurvivesStartingAndLeavingTheMidletWithoutPlaying() throws Exception {
        restartTheMidlet();
        restartTheMidlet();
        Emulator.press(-5, 30);
        Emulator.press(-5, 30);
        openStory();
        assertEquals(1, MenuController.currentMenu);
        Emulator.press(-5, 30);
        Emulator.waitFor(1792, 200);
        fireUntil(1795, 3);
        assertEquals(7, GameState.slotBalls[1]);
        assertEquals(4321, GameState.totalScore);
        assertTrue(PlayerData.tutorialDone);
    }

    @Test
    public void j_newGameInTheStoryMenuStartsTheStoryOver() throws Exception {
        openLevel(3);
        startLevel();
        Emulator.quitToTheMainMenu();
        openStory();
        assertEquals(1, MenuController.currentMenu);
        Emulator.press(-2, 2);
        Emulator.press(-5, 30);
        // the first-run messages, then a map with no progress
        Emulator.waitFor(1792, 200);
        fireUntil(1795, 8);
        assertEquals(0, PlayerData.countStars());
        assertTrue(Bubbles.isLocked(1));
        PlayerData.loadSaveData();
        assertEquals(0, PlayerData.levelStars[3]);
        assertEquals(0, PlayerData.highestLevel);
    }
}
