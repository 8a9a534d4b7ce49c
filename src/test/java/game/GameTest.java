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
 * Playing a level from the main menu, in the quick game: the board, the paddle and the balls,
 * falling items, lasers and the creature, the level's end, the quick game's own game over and the
 * pause menu. The tests run in name order, each from the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void startAtTheMainMenu() throws Exception {
        Emulator.startAtTheMainMenu();
    }

    /** Main menu, Play, Quick game: the level is shown and its count-down has ended. */
    static void startQuickGame() throws InterruptedException {
        Emulator.openPlayMenu();
        Emulator.press(-2, 2);
        Emulator.press(-5, 0);
        Emulator.waitFor(770, 20);
        Emulator.waitFor(1025, 5);
        assertTrue(GameState.quickMode);
        Emulator.slowFrames(2);
        // fire skips the reveal: the whole layout shows at once
        assertTrue(GameState.pendingLevel > -1);
        Emulator.tap(-5);
        assertEquals(-1, GameState.pendingLevel);
        for (int l = 0; l < 4; l++) {
            assertArrayEquals(Board.sourceCells[l], Board.cells[l]);
        }
        GameState.timerEndMillis = 0;
        Emulator.slowFrames(2);
        assertFalse(Screen.isSuspended());
        Thread.sleep(600);
    }

    static void launch() throws InterruptedException {
        int items = GameState.ballsLeft;
        Emulator.tap(-5);
        assertEquals(items - 1, GameState.ballsLeft);
        assertEquals(1, GameState.ballsInPlay);
    }

    /** A ball at board-local (x, y) moving by (vx, vy) pixels a frame. */
    static void ball(int x, int y, int vx, int vy) {
        Board.posX[0] = x * Board.unitsPerPixelX;
        Board.posY[0] = y * Board.unitsPerPixelY;
        Board.velX[0] = vx * Board.unitsPerPixelX;
        Board.velY[0] = vy * Board.unitsPerPixelY;
    }

    static void emptyBoard() {
        for (int l = 0; l < 4; l++) {
            for (int i = 0; i < 154; i++) {
                Board.cells[l][i] = 0;
                Board.sourceCells[l][i] = 0;
            }
        }
    }

    @Test
    public void a_quickGamePlaysRandomLevelsInARowWithItsScoreThenItsGameOverRecordsTheScore() throws Exception {
        // the story has reached level 12: the quick game picks among levels 0 to 11
        PlayerData.highestLevelEver = 12;
        int storyItems = GameState.slotBalls[1];
        int storyScore = GameState.totalScore;
        startQuickGame();
        assertTrue(Board.levelNumber < 12);
        assertTrue(Board.levelNumber % 6 != 5);
        assertEquals(0, GameState.levelScore);
        assertEquals(5, GameState.ballsLeft);
        // held Left moves the paddle
        int x = Board.paddleX();
        Screen.heldKey = -3;
        Emulator.slowFrames(5);
        Screen.heldKey = 0;
        assertTrue(Board.paddleX() < x);
        launch();
        // a cleared board ends the level; the ball in play comes back as an item
        emptyBoard();
        GameState.levelScore += 500;
        Emulator.waitFor(770, 1000);
        assertTrue(GameState.ballsLeft >= 5);
        int score = GameState.levelScore;
        assertTrue(score >= 500);
        Emulator.waitFor(1025, 20);
        assertEquals(score, GameState.levelScore);
        // out of items: the quick game's own game over records into the second table
        GameState.ballsLeft = 0;
        Emulator.waitFor(1280, 5);
        assertEquals(score, PlayerData.topScores[3]);
        Emulator.tap(-5);
        Emulator.slowFrames(30);
        assertEquals(0, MenuController.currentMenu);
        assertFalse(Screen.gameInProgress);
        // saved: the top score, and the story's items and score as they were
        PlayerData.topScores[3] = 0;
        PlayerData.loadSaveData();
        assertEquals(score, PlayerData.topScores[3]);
        assertEquals(storyItems, GameState.slotBalls[1]);
        assertEquals(storyScore, GameState.totalScore);
        assertEquals(storyItems, PlayerData.storyBalls);
        assertEquals(storyScore, PlayerData.score);
    }

    @Test
    public void b_pauseMenuResumesTheGameItsOptionsAndExtrasComeBackAndQuitReturnsToTheMainMenu() throws Exception {
        startQuickGame();
        Emulator.tap(-7);
        assertEquals(10, MenuController.currentMenu);
        assertTrue(Screen.isSuspended());
        // the MIDlet paused and resumed behind the pause menu: the game's clock stays stopped
        WB2Sexy midlet = (WB2Sexy) GameApp.midlet;
        midlet.pauseApp();
        midlet.startApp();
        assertTrue(Screen.isSuspended());
        Emulator.slowFrames(20);
        // Options and back
        Emulator.tap(-2);
        Emulator.tap(-5);
        Emulator.slowFrames(30);
        assertEquals(3, MenuController.currentMenu);
        Emulator.tap(-7);
        Emulator.slowFrames(30);
        assertEquals(10, MenuController.currentMenu);
        // Extras and back
        MenuController.selectedIndex = 2;
        Emulator.tap(-5);
        Emulator.slowFrames(30);
        assertEquals(8, MenuController.currentMenu);
        Emulator.tap(-7);
        Emulator.slowFrames(30);
        assertEquals(10, MenuController.currentMenu);
        // Resume: the game goes on after its count-down
        MenuController.selectedIndex = 0;
        Emulator.tap(-5);
        Emulator.slowFrames(30);
        assertEquals(1025, GameStateMachine.lastState);
        assertTrue(GameState.timerRunning);
        GameState.timerEndMillis = 0;
        Emulator.slowFrames(2);
        assertFalse(Screen.isSuspended());
        Thread.sleep(600);
        launch();
        int y = Board.posY[0];
        Emulator.slowFrames(3);
        assertTrue(Board.posY[0] < y);
        Emulator.quitToTheMainMenu();
    }

    @Test
    public void c_itemsCaughtByThePaddleTakeEffect() throws Exception {
        startQuickGame();
        int items = GameState.ballsLeft;
        int score = GameState.levelScore;
        // a coin and an extra item fall onto the paddle
        BonusManager.spawnItem(16 + Board.paddleX(), 38 + Board.paddleTop() - 20, 1);
        // item type 9 is effect 7, one more item
        BonusManager.spawnItem(16 + Board.paddleX(), 38 + Board.paddleTop() - 20, 9);
        // straight up and down
        for (int i = 0; i < 20; i++) {
            BonusManager.speedX[i] = 0;
        }
        Emulator.slowFrames(60);
        assertEquals(1, PlayerData.coins);
        assertEquals(score + 100, GameState.levelScore);
        assertEquals(items + 1, GameState.ballsLeft);
        assertEquals(0, GameState.fallingItems);
        Emulator.quitToTheMainMenu();
    }

    @Test
    public void d_lasersOfEffectFourBreakTheBrickAboveTheGun() throws Exception {
        startQuickGame();
        emptyBoard();
        // a brick row above the paddle's left gun and a full row on top keep the level going
        int col = (Board.paddleX() - Board.paddleWidth() / 2 + 1) / 19;
        for (int c = 0; c < 11; c++) {
            Board.cells[0][c] = 3;
        }
        Board.cells[0][5 * 11 + col] = 3;
        BonusManager.activeEffects[4] = true;
        BonusManager.effectEndTimes[4] = Screen.now() + 8000;
        Board.laserStartTime = Screen.now();
        int bricks = GameState.bricksBroken;
        Emulator.tap(-5);
        Emulator.slowFrames(20);
        assertEquals(0, Board.cells[0][5 * 11 + col]);
        assertEquals(bricks + 1, GameState.bricksBroken);
        Emulator.quitToTheMainMenu();
    }

    @Test
    public void e_aBallThatHitsTheCreatureScoresItsRewardAndSendsItAway() throws Exception {
        startQuickGame();
        launch();
        Pointer.running = true;
        Pointer.phase = 1;
        Pointer.phaseEnd = Screen.now() + 10000;
        Pointer.firstPauseTime = Screen.now();
        // resting at (120, 200), where it means to stay
        Pointer.x = 120;
        Pointer.y = 200;
        Pointer.targetX = 120;
        Pointer.targetY = 200;
        int score = GameState.levelScore;
        // the ball flies up into the creature
        ball(120 - 16, 200 - 38 + 30, 0, -6);
        Emulator.slowFrames(8);
        assertFalse(Pointer.running);
        assertTrue(GameState.levelScore >= score + 10 * 50);
        assertTrue(Board.velY[0] > 0);
        Emulator.quitToTheMainMenu();
    }
}
