package game;

/**
 * The play field, a brick breaker: an 11 x 14 grid of 19x16 px cells whose top-left is screen
 * (16,39), four stacked layers indexed cells[layer][row * 11 + col], up to 9 balls, a paddle at
 * the bottom, up to 10 laser shots (effect 4). Board-local coordinates are screen x - 16 and
 * screen y - 38; balls and shots keep them in fixed point, unitsPerPixelX / unitsPerPixelY units a pixel.
 * A cell's low 5 bits are its tile type; bit 32 makes it a box that drops an item when broken.
 * Type 6 is steel and never breaks. Each layer takes one hit, so a stack of n needs n hits.
 *
 * The layouts are in /levels.set after the level goals that Bubbles.init reads:
 *   byte 4 (the bytes Bubbles.init skips before its index), int L = offset of the layouts,
 *   51 ints index[i] = 36 * i, 50 goal records of 36 bytes (12 zero bytes, then three
 *   (int type, int value) pairs; the value of types 0 and 1 is stored shifted left by 7;
 *   records 30..49 are zeros),
 *   at L: 30 layouts of 396 bytes, one per level: layers 0..3, each 99 bytes for rows 0..8,
 *   byte row * 11 + col = the cell (tile type | 32 for a box, 0 empty).
 */
public final class Board {
    public static short[][] cells = new short[4][154];
    public static short[][] sourceCells = new short[4][154];
    public static boolean[] dirtyColumns = new boolean[11];
    public static int[] columnCounts = new int[11];
    public static int totalBricks;

    // Balls: type 0 free, 1 normal, 2 fire ball (breaks through bricks, effect 3).
    public static int[] types = new int[9];
    public static int[] posX = new int[9];
    public static int[] posY = new int[9];
    public static int[] velX = new int[9];
    public static int[] velY = new int[9];
    public static int unitsPerPixelX = 100;
    public static int unitsPerPixelY = 100;
    public static int ballRadius = 7 * 100;
    public static int unitsPerCell = 19 * 100;
    // Laser shots, active while shotX[i] > 0.
    public static int[] shotX = new int[10];
    public static int[] shotY = new int[10];

    public static int laserElapsed;
    public static int shakeAmount;
    public static int paddleSpeed = 2;
    public static long laserStartTime;
    public static boolean cleared;
    public static boolean hintActive;
    public static boolean hintVisible;
    public static boolean gameOver;
    public static boolean bossBoard;
    public static byte[] levelLayout;
    public static int levelNumber;
    public static int world;

    public static byte[] waveTable;
    public static byte[] slideTable = {0, 10, 19, 28, 36, 44, 51, 58, 64, 70, 75, 80, 84, 88, 91, 94, 96, 98, 99, 100};

    private static int paddleX = 105;
    private static int paddleTop = 226;
    private static int fieldWidth = 210;
    private static int fieldBottom = 283;
    private static int[] chain = new int[9];
    private static final int BALL_SPEED = 6;

    public static void setup(int cols, int width, int height, int index) {
        levelNumber = index;
        world = index / 6;
        bossBoard = index % 6 == 5;
        fieldWidth = width;
        fieldBottom = height;
        unitsPerCell = width / cols * unitsPerPixelX;
        if (levelLayout == null) {
            DataReader.openResource("levels.set");
            DataReader.skip(1);
            DataReader.skip(DataReader.readInt() - 5 + index * 396);
            levelLayout = new byte[396];
            for (int i = 0; i < 396; i++) {
                levelLayout[i] = DataReader.readByte();
            }
            DataReader.close();
        }
        for (int l = 0; l < 4; l++) {
            for (int i = 0; i < 154; i++) {
                sourceCells[l][i] = i < 99 ? levelLayout[l * 99 + i] : 0;
                cells[l][i] = 0;
            }
        }
        totalBricks = countBricks(sourceCells);
        for (int c = 0; c < 11; c++) {
            dirtyColumns[c] = true;
        }
        GameState.loadBlocks(world);
        SoundSequencer.start(SoundSequencer.revealSteps, false);
    }

    public static void reset() {
        for (int i = 0; i < 10; i++) {
            shotX[i] = 0;
            if (i < 9) {
                types[i] = 0;
            }
        }
        paddleX = fieldWidth / 2;
        cleared = false;
        hintActive = false;
        // The first level shows its tip (text 104) until the paddle first returns a ball.
        hintVisible = levelNumber == 0;
        shakeAmount = 0;
        laserElapsed = 0;
        paddleSpeed = 2;
        GameState.timeoutDeadline = 0L;
        Pointer.reset(true);
    }

    /** The reveal: lights the layout column by column; false once all of it shows. */
    public static boolean tick(boolean skip) {
        if (skip) {
            for (int l = 0; l < 4; l++) {
                System.arraycopy(sourceCells[l], 0, cells[l], 0, 154);
            }
            for (int c = 0; c < 11; c++) {
                dirtyColumns[c] = true;
            }
        } else {
            SoundSequencer.advance();
        }
        for (int l = 0; l < 4; l++) {
            for (int i = 0; i < 154; i++) {
                if (cells[l][i] != sourceCells[l][i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Launches a ball from the paddle; false when none could leave. */
    public static boolean launchBall() {
        if (GameState.pendingLevel > -1 || !canLaunch()) {
            return false;
        }
        for (int i = 0; i < 9; i++) {
            if (types[i] == 0) {
                types[i] = BonusManager.activeEffects[3] ? 2 : 1;
                posX[i] = paddleX * unitsPerPixelX;
                posY[i] = paddleTop * unitsPerPixelY - ballRadius;
                velX[i] = Screen.random() % 2 == 0 ? 2 * unitsPerPixelX : -2 * unitsPerPixelX;
                velY[i] = -BALL_SPEED * unitsPerPixelY;
                chain[i] = 0;
                return true;
            }
        }
        return false;
    }

    public static void update(boolean left, boolean right, boolean down, boolean fire) {
        int w = paddleWidth();
        if (left) {
            paddleX -= 3 + 2 * paddleSpeed;
        }
        if (right) {
            paddleX += 3 + 2 * paddleSpeed;
        }
        paddleX = Math.max(w / 2, Math.min(fieldWidth - w / 2, paddleX));
        if (shakeAmount > 0) {
            shakeAmount--;
        }
        // Time under effect 4 in 10 ms steps: the icon on the paddle blinks from 4 s on, before the guns go.
        laserElapsed = BonusManager.activeEffects[4] ? (int) (Screen.now() - laserStartTime) / 10 : 0;
        if (BonusManager.activeEffects[4] && !cleared && (fire || down && (Screen.frameCounter & 7) == 0)) {
            for (int side = 0; side < 2; side++) {
                for (int i = 0; i < 10; i++) {
                    if (shotX[i] == 0) {
                        shotX[i] = (side == 0 ? paddleX - w / 2 + 1 : paddleX + w / 2 - 1) * unitsPerPixelX;
                        shotY[i] = (paddleTop - 9) * unitsPerPixelY;
                        GameState.flickerBits |= 1 << side;
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            if (shotX[i] > 0) {
                shotY[i] -= 8 * unitsPerPixelY;
                int idx = cellAt(shotX[i] / unitsPerPixelX, shotY[i] / unitsPerPixelY);
                if (idx >= 0 && !isSteel(cells[0][idx] & 31)) {
                    clearCell(-1, idx);
                }
                if (idx >= 0 || shotY[i] < 0) {
                    shotX[i] = 0;
                }
            }
        }
        if (!cleared) {
            for (int i = 0; i < 9; i++) {
                if (types[i] != 0) {
                    moveBall(i, w);
                }
            }
            int remaining = countBricks(cells);
            cleared = bossBoard ? Pointer.finished && !Pointer.running : remaining == 0;
            if (cleared) {
                hintActive = true;
                Pointer.running = false;
            } else if (!bossBoard && (remaining <= 3 || remaining * 10 <= totalBricks)) {
                // The last bricks go by themselves after a while (Pointer's deadline).
                Pointer.checkTimeout();
            }
        }
        if (hintActive && Hint.update()) {
            hintActive = false;
        }
    }

    /** The layers' cells that still need a hit: all but empty and steel ones. */
    private static int countBricks(short[][] layers) {
        int count = 0;
        for (int l = 0; l < 4; l++) {
            for (int i = 0; i < 154; i++) {
                if (layers[l][i] != 0 && !isSteel(layers[l][i] & 31)) {
                    count++;
                }
            }
        }
        return count;
    }

    private static void moveBall(int i, int w) {
        int x = posX[i] + velX[i];
        if (x < ballRadius || x > fieldWidth * unitsPerPixelX - ballRadius) {
            velX[i] = x < ballRadius ? Math.abs(velX[i]) : -Math.abs(velX[i]);
        } else if (velX[i] != 0
                && hitBricks(i, (x + (velX[i] > 0 ? ballRadius : -ballRadius)) / unitsPerPixelX, posY[i] / unitsPerPixelY - 4, 0, 8)) {
            velX[i] = -velX[i];
        } else {
            posX[i] = x;
        }
        int y = posY[i] + velY[i];
        if (y < ballRadius) {
            velY[i] = Math.abs(velY[i]);
        } else if (hitBricks(i, posX[i] / unitsPerPixelX - 4, (y + (velY[i] > 0 ? ballRadius : -ballRadius)) / unitsPerPixelY, 8, 0)) {
            velY[i] = -velY[i];
        } else {
            posY[i] = y;
        }
        int bx = posX[i] / unitsPerPixelX;
        int by = posY[i] / unitsPerPixelY;
        if (velY[i] > 0 && by + 7 >= paddleTop && by + 7 - velY[i] / unitsPerPixelY < paddleTop + paddleHeight()
                && Math.abs(bx - paddleX) <= w / 2 + 3) {
            // The return angle follows where the ball meets the paddle: the ends send it out at 45 degrees.
            int off = Math.max(-100, Math.min(100, (bx - paddleX) * 200 / w));
            velX[i] = off * BALL_SPEED * unitsPerPixelX / 100;
            velY[i] = -BALL_SPEED * unitsPerPixelY;
            posY[i] = paddleTop * unitsPerPixelY - ballRadius;
            types[i] = BonusManager.activeEffects[3] ? 2 : 1;
            chain[i] = 0;
            GameState.flashRequested = true;
            hintVisible = false;
        } else if (velY[i] > 0 && by >= paddleTop + 5 && BonusManager.activeEffects[8]) {
            // The line under the paddle (effect 8) sends one ball back, then goes.
            velY[i] = -velY[i];
            BonusManager.activeEffects[8] = false;
        } else if (by - 7 > fieldBottom) {
            types[i] = 0;
            GameState.nextLaunchTime = Screen.now() + 1000L;
            shakeAmount = 10;
        }
    }

    /** Strikes the cells under two points of the ball's leading edge; true if the ball bounces. */
    private static boolean hitBricks(int i, int px, int py, int dx, int dy) {
        int a = cellAt(px, py);
        int b = cellAt(px + dx, py + dy);
        boolean bounce = a >= 0 && strike(i, a);
        return b >= 0 && b != a && strike(i, b) || bounce;
    }

    private static boolean strike(int i, int idx) {
        if (isSteel(cells[0][idx] & 31)) {
            return true;
        }
        clearCell(i, idx);
        return types[i] != 2;
    }

    /** The grid index of the occupied cell under a board-local pixel, or -1. */
    private static int cellAt(int px, int py) {
        if (px < 0 || px >= 209 || py < 1 || py > 224) {
            return -1;
        }
        int idx = (py - 1) / 16 * 11 + px / 19;
        return cells[0][idx] != 0 ? idx : -1;
    }

    public static boolean isSettled() {
        return cleared && !hintActive;
    }

    public static boolean canLaunch() {
        return !cleared;
    }

    public static boolean canSpawn() {
        return GameState.pendingLevel == -1 && !cleared;
    }

    /** Steel: the type does not count as a brick to break. */
    public static boolean isSteel(int type) {
        return type == 6;
    }

    /** Takes the top layer off idx; source is the ball, -1 a laser or a bonus, -2 the timeout. */
    public static void clearCell(int source, int idx) {
        int l = 3;
        while (l > 0 && cells[l][idx] == 0) {
            l--;
        }
        int cell = cells[l][idx];
        cells[l][idx] = 0;
        dirtyColumns[idx % 11] = true;
        int x = 16 + idx % 11 * 19;
        int y = 39 + idx / 11 * 16;
        Particles.addBurstAtCell(idx);
        if (source != -2) {
            // A ball earns 10 more for each brick it breaks before it meets the paddle again, up to 50.
            int bonus = source >= 0 ? 10 * Math.min(chain[source]++, 5) : 0;
            PlayerData.extraPoints += bonus;
            GameState.levelScore += 10 + bonus;
            GameState.bricksBroken++;
            PopupText.addPopup("" + (10 + bonus), x, y);
        }
        if ((cell & 32) > 0) {
            BonusManager.spawnItem(x, y, Screen.random() % 2 == 0 ? 1 : 3 + Screen.random() % 18);
        }
    }

    /** Effect 5: the lowest brick of each column loses a layer. */
    public static void breakLowestBricks() {
        for (int c = 0; c < 11; c++) {
            for (int idx = 143 + c; idx >= 0; idx -= 11) {
                if (cells[0][idx] != 0 && !isSteel(cells[0][idx] & 31)) {
                    clearCell(-1, idx);
                    break;
                }
            }
        }
    }

    /** Effect 12: every brick of the level is back. */
    public static void resetBoard() {
        if (cleared) {
            return;
        }
        tick(true);
    }

    public static int paddleX() {
        return paddleX;
    }

    public static int paddleTop() {
        return paddleTop;
    }

    public static int paddleWidth() {
        return BonusManager.activeEffects[6] ? 84 : BonusManager.activeEffects[16] ? 42 : 64;
    }

    public static int paddleHeight() {
        return 12;
    }
}
