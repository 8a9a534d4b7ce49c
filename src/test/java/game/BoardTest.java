/*
 * Checks Board's ball, brick and paddle rules on small hand-built layouts, with no images or level
 * file, plus how DataReader skips past the end of its input. Each test builds a layout with
 * board(), puts the ball in slot 0 with ball(), and steps frames with frames(), then reads Board's
 * static arrays. Board, BonusManager, Particles and GameState are all static, so setUp gives every
 * test fresh effect and burst arrays and zeroed counters before board() runs.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** The board's rules, run frame by frame on small layouts (no images, no level file), and its file reader. */
public class BoardTest {
    /**
     * Board keeps positions and velocities in hundredths, so ball() multiplies by U and the wall
     * check compares against 210 * U.
     */
    private static final int U = 100;
    // A full row of bricks at the top keeps the level from being cleared or timed out.
    private static final String TOP = "11111111111";
    private static final String EMPTY = "...........";

    @Before
    public void setUp() {
        // Fresh arrays sized 19 and 20, so an effect or burst left by one test cannot change the
        // next.
        BonusManager.activeEffects = new boolean[19];
        BonusManager.effectEndTimes = new long[19];
        Particles.burstFrame = new int[20];
        Particles.burstX = new int[20];
        Particles.burstY = new int[20];
        GameState.currentBlocks = 0;
        GameState.bricksBroken = 0;
        GameState.levelScore = 0;
    }

    /** Rows 0..8 of 11 cells: '.' empty, '1'..'4' a stack of that height, 'x' steel. */
    private static void board(String... rows) {
        // Four layers of 9 rows by 11 cells, 99 bytes a layer; a cell's layer l sits at l * 99 + r
        // * 11 + c.
        byte[] layout = new byte[396];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < 11; c++) {
                char ch = rows[r].charAt(c);
                int height = ch == 'x' ? 1 : ch == '.' ? 0 : ch - '0';
                for (int l = 0; l < height; l++) {
                    // Layer l holds 1 + l, and steel holds 6 in layer 0 only; for example '2' at
                    // row 8, column 5 writes 1 at index 93 and 2 at index 192.
                    layout[l * 99 + r * 11 + c] = (byte) (ch == 'x' ? 6 : 1 + l);
                }
            }
        }
        Board.levelLayout = layout;
        Board.setup(11, 210, 283, 0);
        Board.tick(true);
        Board.reset();
        GameState.pendingLevel = -1;
    }

    private static void ball(int x, int y, int vx, int vy) {
        Board.types[0] = 1;
        Board.posX[0] = x * U;
        Board.posY[0] = y * U;
        Board.velX[0] = vx * U;
        Board.velY[0] = vy * U;
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Board.update(false, false, false, false);
        }
    }

    @Test
    public void ballBouncesOffTheSideWalls() {
        board(TOP);
        // Starting at x 9 and moving left 5 a frame, the ball soon meets the left wall, then needs
        // about 40 frames to cross to the right one, so 100 frames give at least two reversals.
        ball(9, 150, -5, 0);
        int turns = 0;
        for (int i = 0; i < 100; i++) {
            int vx = Board.velX[0];
            frames(1);
            turns += vx != Board.velX[0] ? 1 : 0;
            assertTrue(Board.posX[0] >= Board.ballRadius && Board.posX[0] <= 210 * U - Board.ballRadius);
        }
        assertTrue(turns >= 2);
    }

    @Test
    public void paddleReturnsTheBallAtAnAngleByWhereItHits() {
        board(TOP);
        int centre = Board.paddleX();
        // The ball starts 5 above the paddle's reach so one frame is enough to hit it, 24 right of
        // centre, then 24 left.
        ball(centre + 24, 216, 0, 5);
        frames(1);
        assertTrue(Board.velY[0] < 0);
        assertTrue(Board.velX[0] > 0);
        ball(centre - 24, 216, 0, 5);
        frames(1);
        assertTrue(Board.velY[0] < 0);
        assertTrue(Board.velX[0] < 0);
    }

    @Test
    public void eachLayerOfAStackTakesOneHit() {
        board(TOP, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, ".....2.....");
        int idx = 8 * 11 + 5;
        // Rising 5 a frame from y 170, the ball reaches the row-8 stack within the 20-frame cap;
        // the top layer, cells[1], must go first and leave cells[0] standing.
        ball(104, 170, 0, -5);
        for (int i = 0; i < 20 && Board.cells[1][idx] != 0; i++) {
            frames(1);
        }
        assertEquals(0, Board.cells[1][idx]);
        assertTrue(Board.cells[0][idx] != 0);
        assertTrue(Board.velY[0] > 0);
        ball(104, 170, 0, -5);
        for (int i = 0; i < 20 && Board.cells[0][idx] != 0; i++) {
            frames(1);
        }
        assertEquals(0, Board.cells[0][idx]);
        // One count per layer broken, not per cell.
        assertEquals(2, GameState.bricksBroken);
    }

    @Test
    public void steelNeverBreaks() {
        board(TOP, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, EMPTY, ".....x.....");
        ball(104, 170, 0, -5);
        for (int i = 0; i < 20 && Board.velY[0] < 0; i++) {
            frames(1);
        }
        assertTrue(Board.velY[0] > 0);
        // The steel value 6 is still in place after the ball has turned back down.
        assertEquals(6, Board.cells[0][8 * 11 + 5]);
    }

    @Test
    public void aBallBelowTheBottomIsLostAndANewOneLeavesThePaddle() {
        board(TOP);
        // Ten frames at 5 a frame carry the ball 50 further down, past the bottom, and its slot
        // type becomes 0.
        ball(10, 270, 0, 5);
        frames(10);
        assertEquals(0, Board.types[0]);
        assertTrue(Board.launchBall());
        assertTrue(Board.types[0] != 0);
        assertTrue(Board.velY[0] < 0);
        assertEquals(Board.paddleX() * U, Board.posX[0]);
    }

    @Test
    public void effectSixWidensAndEffectSixteenNarrowsThePaddle() {
        board(TOP);
        int centre = Board.paddleX();
        // The offsets bracket the paddle half-widths: 38 out of reach of a normal paddle but
        // within a wide one, 27 within a normal paddle but out of reach of a narrow one.
        ball(centre + 38, 216, 0, 5);
        frames(1);
        assertTrue("a normal paddle misses", Board.velY[0] > 0);
        BonusManager.activeEffects[6] = true;
        ball(centre + 38, 216, 0, 5);
        frames(1);
        assertTrue("a wide paddle returns it", Board.velY[0] < 0);
        BonusManager.activeEffects[6] = false;
        BonusManager.activeEffects[16] = true;
        ball(centre + 27, 216, 0, 5);
        frames(1);
        assertTrue("a narrow paddle misses", Board.velY[0] > 0);
        BonusManager.activeEffects[16] = false;
        ball(centre + 27, 216, 0, 5);
        frames(1);
        assertTrue("a normal paddle returns it", Board.velY[0] < 0);
    }

    @Test
    public void theWidePaddleStopsAtTheWall() {
        board(TOP);
        BonusManager.activeEffects[6] = true;
        for (int i = 0; i < 40; i++) {
            // Holding the first direction flag for 40 frames drives the widened paddle all the way
            // to a wall, where its centre must stop at 42.
            Board.update(true, false, false, false);
        }
        assertEquals(42, Board.paddleX());
    }

    /**
     * The timeout fails the test instead of hanging if skip keeps waiting for bytes a 4-byte
     * stream never gives.
     */
    @Test(timeout = 5000)
    public void skippingPastTheEndOfALevelFileStopsThere() throws Exception {
        DataReader.inMemory = false;
        DataReader.input = new DataInputStream(new ByteArrayInputStream(new byte[4]));
        DataReader.skip(396);
        // A read of -1 shows the skip took all 4 bytes and stopped at the end.
        assertEquals(-1, DataReader.input.read());
    }
}
