/*
 * Holds the running game's shared state as static fields that Board, BonusManager,
 * GameStateMachine and the input code read and write, and draws each gameplay frame. reset
 * allocates the ball trail buffers, initialises BonusManager and Bubbles and fills
 * Board.waveTable, so it must run before render, which reads all three. render paints back to
 * front: background and overlay cells, the paddle and its decorations, the brick grid in four
 * layers, shots, balls with trails, the launch preview, bursts, falling items, popups, a blinking
 * centre message, the header and the HUD. resetGame and resetStory wipe progress, and startTimer
 * with isTimerActive runs a freezing countdown.
 */
package game;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏核心状态与渲染类。
 */
public final class GameState {

    public static boolean unlockAll        = false;
    public static boolean infiniteBalls      = false;
    /**
     * Target of every draw in render and renderHud, some of which call it directly, so it must be
     * set before render runs.
     */
    public static Graphics graphics;

    /**
     * Polls the countdown and ends it as a side effect. Once the end time passes, it clears
     * timerRunning and frozen and stops Screen. Expiry is therefore only noticed when
     * something calls this, which render does every frame.
     */
    private static boolean isTimerActive() {
        if (!timerRunning) return false;
        long now = System.currentTimeMillis();
        if (timerEndMillis <= now) {
            timerRunning = false;
            frozen = false;
            Screen.setSuspended(false);
            return false;
        }
        return true;
    }

    /**
     * render calls this only after isTimerActive returned true, so the value it sees is positive
     * unless the clock passed the end time in between.
     */
    private static int getRemainingMillis() {
        if (!timerRunning) return 0;
        long now = System.currentTimeMillis();
        return (int)(timerEndMillis - now);
    }

    /**
     * Set only by startTimer with a positive duration, and cleared by isTimerActive on expiry.
     */
    public static boolean    timerRunning     = false;
    public static long       timerEndMillis   = 0;
    /**
     * While set, render waits for InputHandler's state to leave 1, then clears this flag and
     * zeroes nextLaunchTime so the launch wait ends.
     */
    public static boolean    pendingRelease   = false;
    public static int        autoLaunchDelay        = 3000;

    public static int        tileHeight       = 0;
    /**
     * Per-layer shift of stacked tiles. render draws layer n offsetY pixels higher than layer n -
     * 1, and the redraw under balls also shifts by offsetX per layer.
     */
    public static int        offsetX;
    public static int        offsetY;

    public static int        albumPicture = 0;
    public static int        ballsInPlay      = 0;
    public static int        displayedScore;
    public static int        levelScore      = 0;
    public static int        totalScore     = 0;

    public static boolean    quickMode         = false;
    public static boolean    flashRequested    = false;
    /**
     * The launch preview stays hidden until Screen.now() passes this time.
     */
    public static long       nextLaunchTime       = 0;

    /**
     * Ball counts per slot; resetGame sets them to 5, 5 and 0.
     */
    public static short[]    slotBalls         = new short[3];
    /**
     * Each entry is a single distinct bit.
     */
    public static final short[] starMasks = new short[] { 1, 2, 4 };

    public static boolean    musicEnabled    = true;

    public static int        tileWidth   = 0;

    /**
     * Frame last passed to ImageAssets.setFrame. The starting value of -1 makes the first
     * loadBlocks call with any other frame load.
     */
    public static int        currentBlocks    = -1;
    public static boolean    loaded           = false;

    public static byte[]     arcTable  = new byte[] {15, 17, 18, 20, 21, 22, 24, 25, 26, 27, 28, 29, 29, 30, 30, 30, 30, 30, 29, 29, 28, 27, 26, 25, 24, 23, 21, 20, 18, 17, 15, 14, 12, 11, 9, 8, 6, 5, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 5, 6, 7, 9, 10, 12, 13};

    public static int        frameCounter     = 0;
    public static boolean    multiBall       = false;
    public static int        multiBallTimer    = 0;
    public static int        multiBallsLeft   = 0;
    public static int        bonusTimer    = 0;

    /**
     * Set by startTimer and cleared when the countdown expires. While it is set,
     * BonusManager.updateItems keeps items in place and stops coin animation.
     */
    public static boolean    frozen       = false;
    /**
     * Refreshed each frame from BonusManager.updateItems' return value.
     */
    public static int        fallingItems = 0;
    /**
     * Count of non-steel tiles across all layers, rebuilt by render each frame.
     */
    public static int        totalBlocks      = 0;
    public static long       timeoutDeadline      = 0L;

    /**
     * For each ball slot, the last six drawn pixel positions, newest at index 0; an x of 0 marks
     * an empty entry.
     */
    public static int[][]    trailX;
    public static int[][]    trailY;
    /**
     * Used as the green component of the outer trail circles, one entry per trail slot. Its length
     * must not exceed the six slots per ball allocated in reset.
     */
    public static int[]      outerGreens   = new int[] {128, 108, 78, 48, 19, 0};
    /**
     * Blue and green components of the inner trail discs, one per trail step.
     */
    public static int[]      innerBlues      = {255, 0, 0, 0};
    public static int[]      innerGreens       = {255, 255, 192, 128};

    public static int        pendingScore = 0;
    /**
     * Raised by one per caught coin and lowered by four, not below 0, under effect 14.
     */
    public static int        levelCoins  = 0;
    /**
     * render caps this at 9 every frame.
     */
    public static short      ballsLeft  = 0;

    // ---- 文本提示 ----
    public static long       messageEndMillis  = 0;
    /**
     * Effect id of the last bonus pickup, reset to -1 by render once its display time passes;
     * while it is not -1, render shows string 65 + messageIndex - 1.
     */
    public static int        messageIndex  = 0;

    /**
     * Bits 0 and 1 drop the left and right side pieces of effect 4 by 7 and 14 px. render zeroes
     * it after drawing, so a setting lasts one frame.
     */
    public static int        flickerBits   = 0;
    public static boolean    countBricksLeft   = false;
    /**
     * Width in pixels of the paddle drawn this frame, chosen at the top of render.
     */
    public static int        paddleWidth       = 0;
    public static int        panelHeight      = 0;
    public static boolean    debugLogging    = false;
    public static boolean    showHud       = false;
    public static boolean    highScoreReached = false;

    // Level flow, set and read by GameStateMachine and Board.
    public static int        currentLevel     = 0;
    /** Level the board is set up from; -1 once its intro has finished. */
    public static int        pendingLevel     = 0;
    /** 1 until the level is won (Board.isSettled), then 0. */
    public static int        busy             = 0;
    public static boolean    levelEnded       = false;
    public static boolean    messageShown     = false;
    public static boolean    skipMapIntro     = false;
    public static int        tutorialStep     = 0;
    public static boolean    hintBlocked      = false;
    public static boolean    introDone        = false;
    public static int        frameDelay       = 0;
    public static int        shotCount        = 0;
    /** Bricks broken in this level, counted for goal type 0. */
    public static int        bricksBroken    = 0;

    /**
     * Entered with state 771, which nothing sets; it has nothing to prepare.
     */
    public static void init() {
    }

    /**
     * Always sets frozen and starts Screen. A duration of zero or less leaves frozen set with
     * no countdown, so isTimerActive will never clear it.
     */
    public static void startTimer(int millis) {
        frozen = true;
        if (millis > 0) {
            timerRunning = true;
            timerEndMillis = System.currentTimeMillis() + millis;
        } else {
            timerRunning = false;
        }
        Screen.setSuspended(true);
    }

    /**
     * 重置游戏进度。
     * @param rollBack true 时将最佳关卡退回到所在关卡组的起点（最多退两关），并清除之后的星级
     */
    public static void resetGame(boolean rollBack) {
        // Progress fields reset in every case, but only the roll-back branch calls saveSaveData.
        slotBalls[0] = 5;
        slotBalls[1] = 5;
        slotBalls[2] = 0;
        levelScore = 0;
        totalScore = 0;
        albumPicture = 0;
        PlayerData.storyBalls = 5;
        PlayerData.bombLimit = 0;
        PlayerData.score            = 0;
        PlayerData.tutorialDone = false;
        PlayerData.unlockedCount         = 0;
        // A fresh empty stack replaces the state machine's history.
        GameStateMachine.stateStack = new Stack<>();

        if (rollBack) {
            // start is highestLevel rounded down to a multiple of 6, but at most two below it: 14
            // gives 12, 17 gives 15 and 1 gives 0.
            int start = PlayerData.highestLevel - PlayerData.highestLevel % 6;
            if (start < PlayerData.highestLevel - 2) start = PlayerData.highestLevel - 2;
            for (int i = start; i < PlayerData.levelStars.length; i++) {
                PlayerData.levelStars[i] = 0;
                // Level state values of 2 or more drop by 2; smaller values are kept.
                if (Bubbles.levelStates[i] >= 2) {
                    Bubbles.levelStates[i] -= 2;
                }
            }
            Bubbles.setUnlocked(start, true);
            PlayerData.highestLevel = start;
            Bubbles.revealedLevels = start;
            PlayerData.saveSaveData();
        }
    }

    /**
     * Does nothing unless the tutorial is done. Because resetGame clears tutorialDone, a repeat
     * call does nothing until it is set again. Beyond resetGame it also clears the top three
     * scores, all stars, the level states and highestLevel, and always saves.
     */
    public static void resetStory() {
        if (!PlayerData.tutorialDone) return;
        resetGame(false);

        for (int i = 0; i < 3; i++) {
            PlayerData.topScores[i] = 0;
        }
        PlayerData.highestLevel = 0;
        for (int i = 0; i < PlayerData.levelStars.length; i++) {
            PlayerData.levelStars[i] = 0;
        }
        for (int i = 0; i < Bubbles.levelStates.length; i++) {
            if (Bubbles.levelStates[i] >= 2) {
                Bubbles.levelStates[i] -= 2;
            }
        }

        PlayerData.saveSaveData();
    }

    /**
     * Skips the reload when the frame matches the one already loaded.
     */
    public static void loadBlocks(int frame) {
        if (frame == currentBlocks) {
            return;
        }
        System.out.println("***** GAME.loadBlocks = " + frame);
        ImageAssets.setFrame(frame);
        currentBlocks = frame;
    }

    /**
     * Must run before render. Calling it again discards all trails and, through BonusManager.init,
     * clears every effect.
     */
    public static void reset() {
        // One trail buffer of six previous positions per ball slot; render indexes them by slot
        // and trail step.
        trailX = new int[10][];
        trailY = new int[10][];
        for (int i = 0; i < 10; i++) {
            trailX[i] = new int[6];
            trailY[i] = new int[6];
        }
        BonusManager.init();
        Bubbles.init();
        // 38 samples rising from 0 to 100 and back, used to bob the aim mark in render.
        Board.waveTable = new byte[] {
            0, 2, 5, 10, 15, 21, 28, 35, 43, 50, 58, 66, 73, 80, 85, 90, 94, 97, 99, 100, 99, 97, 94, 90, 85, 80, 73, 66, 58, 50, 43, 35, 28, 21, 15, 10, 5, 2
        };
        loaded = true;
    }

    /**
     * Draws one frame and updates state along the way. It recounts bricks per column, advances
     * trails, shrinks overlay cells, reflects balls that hit the pointer, runs
     * BonusManager.updateItems and expires the message and the countdown. Later draws cover
     * earlier ones.
     */
    public static void render() {
        
        // Source rectangle in paddleImage: 64 wide at x 84 by default, 84 wide at x 0 under effect
        // 6, and 42 wide at x 148 under effect 16. Effect 6 wins if both are set.
        paddleWidth = 64;
        int xBase = 84;
        if (BonusManager.activeEffects[6]) {
            paddleWidth = 84;
            xBase = 0;
        } else if (BonusManager.activeEffects[16]) {
            paddleWidth = 42;
            xBase = 148;
        }
        if (ballsLeft > 9) {
            ballsLeft = 9;
        }
        
        GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
        SplashScreen.drawBackground(GameState.graphics);

        
        if (!Board.cleared) {
            // Counts occupied non-steel cells in every layer of the 154-cell grid.
            int bricksLeft = 0;
            for (int c = 0; c < Board.cells.length; c++) {
                for (int i = 0; i < 154; i++) {
                    if (Board.cells[c][i] > 0 && !Board.isSteel(Board.cells[c][i] & 31)) {
                        bricksLeft++;
                    }
                }
            }
            
            // With countBricksLeft false, allowed equals Layout.cellCount, so no overlay cell ever
            // shrinks.
            if (!countBricksLeft) {
                bricksLeft = Board.totalBricks;
            }
            try {
                // Overlay cells kept in proportion to what remains: 30 of 60 cells left with 40
                // overlay cells keeps the first 20. A zero totalBricks is divided as 1.
                int allowed = (bricksLeft * Layout.cellCount) / (Board.totalBricks != 0 ? Board.totalBricks : 1);
                

                int cellW = Layout.screenWidth / Layout.cellColumns;
                int cellH = Layout.screenHeight / Layout.cellRows;
                int dx = 0;
                int dy = 0;
                // Each overlay cell whose scale exceeds Layout.maxHiddenCellScale is drawn shrunk
                // about its centre: scale 50 on a 20 by 20 cell gives a 10 by 10 rect offset 5 px.
                for (int i = 0; i < Layout.cellCount; i++) {
                    int cell = Screen.cellSlots[i];
                    int col = cell / Layout.cellColumns;
                    int row = cell % Layout.cellRows;
                    int cx = cellW * col;
                    int cy = cellH * row;
                    int color = 0;
                    int scale = Screen.cellScales[i];
                    // Only scales strictly between 50 and 100 get the nonzero colour; every other
                    // scale fills with 0.
                    if (scale < 100 && scale > 50) {
                        color = 16777215;
                    }
                    int w = cellW * scale / 100;
                    int h = cellH * scale / 100;
                    int ox = (cellW - w) / 2;
                    int oy = (cellH - h) / 2;
                    if (scale > Layout.maxHiddenCellScale) {
                        GraphicsUtil.fillColorRect(GameState.graphics, cx + ox, cy + oy, w, h, color);
                    }
                }
                // Cells from index allowed onward lose a third of their scale each frame: 90, 60,
                // 40, 27, 18, 12, 8, 6, 4, 3, 2. A scale of 1 or 2 stays put because scale / 3 is
                // 0.
                for (int i = allowed; i < Layout.cellCount; i++) {
                    if (Screen.cellScales[i] > 0) {
                        Screen.cellScales[i] = Screen.cellScales[i] - Screen.cellScales[i] / 3;
                    }
                }
            } catch (Exception ex) {
                System.out.println("TOMAS BUG " + ex.toString());
            }
            
        }
        
        if (Board.cleared && Hint.active) {
            Hint.draw();
        }
        // Board.paddleX() + 16 is the paddle centre in screen pixels. The offsets 16 and 38 are
        // the playfield's left and top, also used for shots and balls.
        int paddleX = Board.paddleX() + 16 - paddleWidth / 2;
        int paddleY = Board.paddleTop() + 38;
        
        if (Board.shakeAmount > 0) {
            // Jitters the paddle by -1 to 1 pixel while the board shakes, for non-negative random
            // values.
            paddleX += Screen.random() % 3 - 1;
            paddleY += Screen.random() % 3 - 1;
        }
        
        // A flash request nudges the paddle down 4 px for this frame only.
        if (flashRequested) {
            paddleY += 4;
            flashRequested = false;
        }
        
        // Under effect 8, a line spans the playfield 5 px below the paddle top on one frame in
        // four.
        if (BonusManager.activeEffects[8] && (frameCounter & 3) == 3) {
            GraphicsUtil.setColor(GameState.graphics, 255, 255, 255);
            GraphicsUtil.drawLineSegment(GameState.graphics, 16, paddleY + 5, 226, paddleY + 5);
        }
        GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.paddleImage, paddleX, paddleY, xBase, 0, paddleWidth, 28);
        // Once laserElapsed passes 50, an icon is drawn centred on the paddle and bottom-aligned
        // with its 28 px height. It shows frame 1 until 400, then alternates frames 1 and 2 every
        // two frames.
        if (Board.laserElapsed > 50) {
            int icon = -1;
            if (Board.laserElapsed < 400) {
                icon = 1;
            } else if ((frameCounter & 2) > 0) {
                icon = 2;
            } else {
                icon = 1;
            }
            if (icon >= 0) {
                int iconW = ImageAssets.paddleIconsImage.getWidth() / 3;
                int iconH = ImageAssets.paddleIconsImage.getHeight();
                GraphicsUtil.drawImageRegion(
                    GameState.graphics,
                    ImageAssets.paddleIconsImage,
                    paddleX + (paddleWidth - iconW) / 2,
                    paddleY + (28 - iconH),
                    icon * iconW,
                    0,
                    iconW,
                    iconH
                );
            }
        }
        GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
        // Effect 4 adds two 15 by 28 side pieces 9 px above the paddle top. One starts 8 px left
        // of the paddle, the other paddleWidth further right.
        if (BonusManager.activeEffects[4]) {
            int x1 = paddleX - 8;
            int y1 = paddleY - 9;
            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.paddleImage, x1, y1 + (flickerBits & 1) * 7, 190, 0, 15, 28);
            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.paddleImage, x1 + paddleWidth, y1 + (flickerBits & 2) * 7, 190, 0, 15, 28);
        }
        flickerBits = 0;
        GraphicsUtil.setColor(GameState.graphics, 0, 0, 170);
        // totalBlocks and Board.columnCounts are rebuilt from scratch in this pass.
        totalBlocks = 0;
        // Bricks sit in 11 columns of 19 px and 14 rows of 16 px from (16, 39), with cell index
        // row * 11 + col. Each of the four layers of a cell is drawn offsetY higher than the one
        // below.
        for (int c = 0; c < 11; c++) {
            Board.columnCounts[c] = 0;
            int x = 16 + c * 19;
            int y = 39;
            for (int r = 0; r < 14; r++) {
                int idx = r * 11 + c;
                int gy = y;
                for (int layer = 0; layer < 4; layer++) {
                    short cell = Board.cells[layer][idx];
                    // The low five bits pick the sprite; bit 32 swaps in the box image, and bit
                    // 16384 adds the plate on top.
                    int val = cell & 31;
                    if (val > 0) {
                        if (!Board.isSteel(val)) {
                            Board.columnCounts[c]++;
                        }
                        if ((cell & 32) > 0) {
                            GraphicsUtil.drawImage(GameState.graphics, ImageAssets.boxImage, x, gy);
                        } else {
                            ImageAssets.drawSprite(GameState.graphics, val, x, gy);
                        }
                        if ((cell & 16384) > 0) {
                            GraphicsUtil.drawImage(GameState.graphics, ImageAssets.plateImage, x, gy);
                        }
                    }
                    gy -= offsetY;
                }
                y += 16;
            }
            Board.dirtyColumns[c] = false;
            totalBlocks += Board.columnCounts[c];
        }
        Particles.drawCells();
        for (int i = 0; i < 10; i++) {
            // A shot slot is live while shotX is positive. Its board units are converted to
            // pixels, and the 9 by 10 sprite is centred on the result.
            if (Board.shotX[i] > 0) {
                GraphicsUtil.drawImageRegion(
                    GameState.graphics,
                    ImageAssets.paddleImage,
                    16 + Board.shotX[i] / Board.unitsPerPixelX - 4,
                    38 + Board.shotY[i] / Board.unitsPerPixelY - 5,
                    205,
                    0,
                    9,
                    10
                );
            }
        }
        ballsInPlay = 0;
        // Nine ball slots, each live while its type is nonzero. ballsInPlay counts them for the
        // launch preview and the hint text below.
        for (int i = 0; i < 9; i++) {
            if (Board.types[i] != 0) {
                ballsInPlay++;
                int rx = 16 + Board.posX[i] / Board.unitsPerPixelX - 7;
                int ry = 38 + Board.posY[i] / Board.unitsPerPixelY - 7;
                // A creature hit reverses the ball's velocity. Type 2 drops to type 1 and its vertical
                // speed halves.
                if (Pointer.tryHit(rx, ry)) {
                    Particles.addBurst(Pointer.x - 23, Pointer.y - 25);
                    Board.velX[i] = -Board.velX[i];
                    Board.velY[i] = -Board.velY[i];
                    if (Board.types[i] == 2) {
                        Board.types[i] = 1;
                        Board.velY[i] = Board.velY[i] / 2;
                    }
                }
                if (Board.types[i] == 2) {
                    GraphicsUtil.setColor(GameState.graphics, 255, 255, 255);
                    // Trails advance only while the ball is type 2. Outer discs shrink from 16 to
                    // 11 px over the six stored positions and inner discs from 9 to 6 px over the
                    // newest four. Then the history shifts one step and the current position
                    // becomes entry 0.
                    for (int k = 0; k < outerGreens.length; k++) {
                        GraphicsUtil.setColor(GameState.graphics, 255, outerGreens[k], 0);
                        if (trailX[i][k] != 0) {
                            int d = 16 - k;
                            GameState.graphics.fillArc(trailX[i][k], trailY[i][k], d, d, 0, 360);
                        }
                    }
                    // The loop bound comes from innerGreens but also indexes innerBlues, so both
                    // arrays must stay the same length.
                    for (int k = 0; k < innerGreens.length; k++) {
                        GraphicsUtil.setColor(GameState.graphics, 255, innerGreens[k], innerBlues[k]);
                        if (trailX[i][k] != 0) {
                            int d2 = 9 - k;
                            GameState.graphics.fillArc(trailX[i][k], trailY[i][k], d2, d2, 0, 360);
                        }
                    }
                    for (int k = 4; k >= 0; k--) {
                        trailX[i][k + 1] = trailX[i][k];
                        trailY[i][k + 1] = trailY[i][k];
                    }
                    trailX[i][0] = rx;
                    trailY[i][0] = ry;
                }
                // Under effect 13, balls show on only 8 of every 16 frames. Under effect 18,
                // altBallImage replaces ballImage on even frames.
                if (!BonusManager.activeEffects[13] || (frameCounter & 8) > 0) {
                    if (BonusManager.activeEffects[18] && (frameCounter & 1) <= 0) {
                        GraphicsUtil.drawImage(GameState.graphics, ImageAssets.altBallImage, rx, ry);
                    } else {
                        GraphicsUtil.drawImage(GameState.graphics, ImageAssets.ballImage, rx, ry);
                    }
                }
                // Redraws tile layers 1 to 3 in the 2x4 cells under the ball so that stacked
                // tiles cover it. Cells outside the grid are skipped, and each stack stops at its
                // first empty layer.
                int baseCol = (Board.posX[i] - Board.ballRadius) / Board.unitsPerCell;
                int baseRow = (Board.posY[i] - Board.ballRadius) / Board.unitsPerCell;
                for (int col = baseCol; col < baseCol + 2; col++) {
                    if (col >= 11) {
                        continue;
                    }
                    for (int row = baseRow; row < baseRow + 4; row++) {
                        if (row >= 14) {
                            continue;
                        }
                        int cellIdx = row * 11 + col;
                        for (int layer = 1; layer < 4; layer++) {
                            if (Board.cells[layer][cellIdx] == 0) {
                                break;
                            }
                            ImageAssets.drawSprite(
                                GameState.graphics,
                                Board.cells[layer][cellIdx] & 31,
                                16 + col * 19 - offsetX * layer,
                                39 + row * 16 - offsetY * layer
                            );
                        }
                    }
                }
                GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
            }
        }
        // Shown only when no ball is in play, balls remain, the launch wait is over and the level
        // is not cleared. The aim mark's x offset 12*(wave/2-25)/10 ranges from -30 to 30 over a 3.8 s cycle. Its lift
        // 12*(wave/4)/10 ranges from 0 to 30 over 1.9 s.
        if (ballsInPlay == 0 && ballsLeft > 0 && nextLaunchTime < Screen.now() && Board.canLaunch()) {
            // The preview ball sits centred on the paddle, resting on its top.
            GraphicsUtil.drawImage(GameState.graphics, ImageAssets.ballImage, Board.paddleX() + 16 - Layout.ballSize / 2, paddleY - Layout.ballSize);
            GraphicsUtil.drawImage(
                GameState.graphics,
                ImageAssets.aimImage,
                Board.paddleX() + 16 - 5 + (12 * (Board.waveTable[(int) (Screen.now() / 100L % Board.waveTable.length)] / 2 - 25)) / 10,
                paddleY - 5 - 5 - (12 * (Board.waveTable[(int) (Screen.now() / 50L % Board.waveTable.length)] / 4)) / 10
            );
        }
        
        
        Particles.drawBursts();
        fallingItems = BonusManager.updateItems();
        // This runs after the expiry pass in updateItems, so effect 0 is active again at the end
        // of every frame regardless of its end time.
        BonusManager.activeEffects[0] = true;
        PopupText.updatePopups();
        
        Pointer.draw();
        String text = null;
        // Text priority: the countdown overrides a bonus message, which overrides the hint.
        if (Board.hintVisible && ballsInPlay > 0) {
            text = Screen.font.lookupString(104);
        }
        if (messageIndex > -1) {
            text = Screen.font.lookupString(65 + messageIndex - 1);
        }
        
        // Shows 1 + remaining ms / 1000: 2500 ms shows 3, 999 ms shows 1, and exactly 2000 shows
        // 3.
        if (isTimerActive()) {
            text = "" + (1 + getRemainingMillis() / 1000);
        }
        if (text != null) {
            // Message expiry is checked only while some text is showing, and the text still draws
            // on the frame it expires.
            if (messageEndMillis < Screen.now()) {
                messageIndex = -1;
            }
            // Blinks 256 ms on and 256 ms off, centred horizontally and, assuming 8 px tall text,
            // vertically.
            if ((System.currentTimeMillis() & 256) > 0) {
                GameState.graphics.setClip(0, 0, Screen.width, Screen.height);
                char[] chars = Screen.font.stringToIndices(text);
                int w = Screen.font.measureWidth(chars);
                int x = (Layout.screenWidth - w) / 2;
                int y = (Screen.height - 8) / 2;
                Screen.font.drawChars(GameState.graphics, chars, x, y, false);
            }
        }
        
        if (pendingRelease && InputHandler.getState() != 1) {
            pendingRelease = false;
            nextLaunchTime = 0L;
        }
        // Header and HUD are drawn last so they sit on top of the playfield.
        SplashScreen.drawHeader(GameState.graphics);
        
        renderHud();

        
    }

    /**
     * Lives and coins pass their value as both the target and the shown value, while the score
     * passes back last frame's shown value. The coin icon is row 0 of coinImage, the first frame
     * of a falling coin.
     */
    private static void renderHud() {
        GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
        int livesX = Layout.livesX;
        int livesY = Layout.livesY;
        PopupText.drawCountingNumber(GameState.graphics, ballsLeft, ballsLeft, 1, livesX, livesY);
        
        int scoreX = Layout.scoreX;
        int scoreY = Layout.scoreY;
        // The returned value is stored in displayedScore and passed back next frame, so it carries across
        // frames.
        displayedScore = PopupText.drawCountingNumber(GameState.graphics, levelScore, displayedScore, 7, scoreX, scoreY);
        

        GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.drawImageRegion(
            GameState.graphics,
            ImageAssets.coinImage,
            Layout.coinIconX,
            Layout.coinIconY,
            0,
            0,
            ImageAssets.coinImage.getWidth(),
            ImageAssets.coinImage.getHeight() / 6
        );
        
        int coinsX = Layout.coinsX;
        int coinsY = Layout.coinsY;
        PopupText.drawCountingNumber(GameState.graphics, levelCoins, levelCoins, 2, coinsX, coinsY);
        
        
    }

    /**
     * Slot 1 is refilled from PlayerData.storyBalls and slot 2 emptied before the state machine
     * moves on to 1025.
     */
    public static void restoreSlots() {
        quickMode = false;
        slotBalls[1] = (short)PlayerData.storyBalls;
        slotBalls[2] = 0;
        GameStateMachine.setState(1025);
    }

}
