package game;

public final class Pointer {
    public static int moveDuration = 2000;

    public static int frame;
    public static int facing;
    public static int wobble;
    public static int x;
    public static int y;
    public static int startX;
    public static int startY;
    public static int targetX;
    public static int targetY;
    public static int phase;
    public static int lives;
    public static int countdown;
    public static int ticks;
    public static short cellValue;
    public static short spriteIndex;
    public static boolean running;
    public static long phaseEnd;
    public static long nextDropTime;
    public static long dropInterval;
    public static long firstPauseTime;
    public static boolean finished;

    public static byte[] cellValueByLevel = new byte[]{0, 0, 1, 1, 1};
    public static byte[] spriteIndexByLevel = new byte[]{0, 1, 1, 2, 2};
    public static short[][] sprites = new short[][]{new short[0], new short[]{0x14, 13, 14, 18}, new short[]{0x11, 12, 19, 15, 18}};
    public static int[] rowByFrameTable = {0, 1, 2, 3, 0, 1, 2, 3, 0, 4, 4, 0};
    public static boolean[] mirrorByFrame = {true, true, true, true, false, false, false, false, true, true, false, false};

    /**
     * Board.world indexes five-entry tables here, so it must be 0 to 4. On level 4 moves take 1200
     * ms and items drop every 1100 ms; on level 0 they take 2000 and 2300 ms.
     */
    public static void reset(boolean levelBased) {
        finished = false;
        lives = 5;
        frame = 0;
        phase = 0;
        facing = 0;
        running = true;
        spriteIndex = 0;
        cellValue = 1;
        moveDuration = 2000;
        firstPauseTime = 0L;
        if (levelBased) {
            phaseEnd = Screen.now() + 100000L;
            moveDuration = 1000 + (5 - Board.world) * 200;
            dropInterval = 800 + (5 - Board.world) * 300;
            spriteIndex = spriteIndexByLevel[Board.world];
            cellValue = cellValueByLevel[Board.world];
        } else {
            phaseEnd = Screen.now() + 100000L;
        }
    }

    public static boolean tryHit(int hitX, int hitY) {
        // Hits count only while moving or pausing; phase 0 is excluded by the check below.
        if (!running || phase == 3 || phase == 4) {
            return false;
        }
        // The hit box spans 29 px across and 31 px down, centred on the pointer.
        if (Math.abs(hitX - x) < 15 && Math.abs(hitY - y) < 16 && phase != 0) {
            if (Board.bossBoard) {
                // On a boss board a hit only stuns for 2 s; finished is set now when the
                // life lost at the end of the stun will be the last.
                phase = 4;
                phaseEnd = Screen.now() + 2000L;
                if (lives <= 1) {
                    finished = true;
                }
            } else {
                // The reward drops by one every 300 ms since the first pause, floored at 10; a hit
                // 2000 ms in gives 40, added and shown as 2000 points.
                long reward = (14000L - (Screen.now() - firstPauseTime)) / 300L;
                if (reward < 10L) {
                    reward = 10L;
                }
                if (reward <= 100L) {
                    GameState.levelScore = (int)(GameState.levelScore + reward * 50L);
                    PopupText.addPopup("" + reward * 50L, hitX, hitY);
                }
                running = false;
            }
            // The tone plays for both kinds of hit.
            Screen.playTone(220);
            return true;
        }
        return false;
    }

    public static void update() {
        try {
            if (!running) {
                return;
            }
            long st = Screen.now();
            // Items drop every dropInterval ms only while pausing or moving, picked at random
            // from the level's sprite list.
            if (spriteIndex > 0 && (phase == 1 || phase == 2)) {
                if (nextDropTime < st) {
                    nextDropTime = st + dropInterval;
                    BonusManager.spawnItem(x, y, sprites[spriteIndex][Screen.random() % sprites[spriteIndex].length]);
                }
            }
            int newFrame = frame;
            if (phase == 0) {
                // Phase 0 keeps the pointer off-screen until phaseEnd; if the board cannot take
                // it, it tries again about 100 s later.
                x = -47;
                if (phaseEnd < st) {
                    if (!Board.canSpawn()) {
                        phaseEnd = st + 99999L;
                    } else {
                        // Starts the phase 3 entry animation at a fixed point a third of the way
                        // down the screen.
                        countdown = 20;
                        ticks = 0;
                        phase = 3;
                        wobble = 0;
                        facing = 2;
                        x = 108;
                        y = Screen.height / 3;
                        targetX = x;
                        targetY = y;
                    }
                }
            } else if (phase == 1) {
                // firstPauseTime is stamped only on the first pause since reset(), and the hit reward
                // counts from it.
                if (firstPauseTime == 0L) {
                    firstPauseTime = st;
                }
                if (phaseEnd < st) {
                    // When the pause ends, cellValue goes into the cell one row below the one
                    // under the pointer, if that cell is empty and within rows 0 to 8. x = 54, y =
                    // 70 gives column 2, row 3.
                    if (cellValue > 0) {
                        // grid cell (column, row) below the pointer position
                        int cCol = (x - 16) / 19;
                        int cRow = (y - 38) / 16;
                        cRow += 1;
                        if (cCol >= 0 && cCol < 11 && cRow >= 0 && cRow < 9 && Board.cells[0][cRow * 11 + cCol] == 0) {
                            Board.cells[0][cRow * 11 + cCol] = cellValue;
                            Board.dirtyColumns[cCol] = true;
                        }
                    }
                    // phaseEnd becomes the start time of the phase 2 move.
                    phaseEnd = st;
                    startX = x;
                    startY = y;
                    // For a non-negative random value the target lies within x 39..201 and y
                    // 63..206.
                    targetX = 39 + Screen.random() % 163;
                    targetY = 63 + Screen.random() % 144;
                }
                // rot cycles 0..7 every 200 ms; the result is folded into frames 0..3, with 4..7
                // mirrored back to 3..0.
                int rot = (int)(Screen.now() / 200L % 8L);
                if (facing == 0) {
                    wobble = -rot;
                }
                if (facing == 1) {
                    wobble = 4 - rot;
                }
                newFrame = rot + wobble;
                if (newFrame < 0) {
                    newFrame += 8;
                }
                if (newFrame >= 8) {
                    newFrame -= 8;
                }
                if (newFrame >= 4) {
                    newFrame = 7 - newFrame;
                }
                // facing is reset so phase 2 picks its direction anew. The move starts only once
                // the previous frame faces the target: frame 3 for rightward, frame 0 for
                // leftward.
                facing = 2;
                if (targetX > x && frame == 3) {
                    phase = 2;
                }
                if (targetX < x && frame == 0) {
                    phase = 2;
                }
            } else if (phase == 2) {
                // t is clamped to moveDuration so the pointer lands exactly on the target, which
                // ends the move with a pause of 500 ms plus five times a random value.
                int t = (int)(st - phaseEnd);
                if (t > moveDuration) {
                    t = moveDuration;
                }
                x = startX + (targetX - startX) * t / moveDuration;
                y = startY + (targetY - startY) * t / moveDuration;
                if (x == targetX && y == targetY) {
                    phase = 1;
                    phaseEnd = st + 500L + Screen.random() * 5;
                }
                if (facing == 2) {
                    // Facing 0 means moving left, 1 moving right or straight up or down.
                    if (x > targetX) {
                        facing = 0;
                    } else {
                        facing = 1;
                    }
                }
                newFrame = (int)(Screen.now() / 100L % 4L);
            } else if (phase == 3) {
                if (countdown <= 0) {
                    phase = 1;
                    // In worlds 0 and 1, when the entry ends outside quick mode and the
                    // message panel active, a message state is pushed over the current one.
                    if (Board.world < 2 && !GameState.quickMode && MessagePanel.enabled) {
                        if (Board.world == 0) {
                            GameStateMachine.setMessage(7, 1);
                        } else {
                            GameStateMachine.setMessage(10, 1);
                        }
                        GameState.startTimer(0);
                        GameStateMachine.setState(1792);
                        GameStateMachine.pushCurrentState();
                        GameStateMachine.pushState(1284);
                    }
                }
                // ticks grows by 2 per update; once it passes 80 the countdown drops by one per
                // update, so phase 1 begins about 20 updates later.
                ticks += 2;
                if (ticks > 80 && countdown > 0) {
                    countdown--;
                }
            } else if (phase == 4) {
                // Pushing nextDropTime forward keeps items from dropping during the stun; when it
                // ends one life is lost, and at zero lives the pointer stops.
                nextDropTime = st + dropInterval;
                if (phaseEnd < st) {
                    phase = 1;
                    if (lives > 0) {
                        lives--;
                    }
                    if (lives == 0) {
                        running = false;
                    }
                }
                newFrame = (int)(Screen.now() / 100L % 2L);
            }
            frame = newFrame;
        } catch (Exception e) {
        }
    }

    public static void draw() {
        if (!running) {
            return;
        }
        // facing 0..2 and frame 0..3 give an index 0..11 into the 12-entry frame tables; each
        // sprite row is 50 px tall and 47 px wide.
        int idx = (facing << 2) + frame;
        int rowIdx = rowByFrameTable[idx];
        boolean mirrored = mirrorByFrame[idx];
        int srcY = rowIdx * 50;
        int top = y - 25;
        if (phase == 1 || phase == 2 || phase == 4) {
            if (mirrored) {
                GraphicsUtil.drawImageRegionFlip(GameState.graphics, ImageAssets.creatureImage, x - 25, top, 0, srcY, 47, 50, true);
            } else {
                GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.creatureImage, x - 25, top, 0, srcY, 47, 50);
            }
        } else if (phase == 3) {
            // entry animation: each pixel row is shifted along the arc table
            for (int i = 0; i < 47; i++) {
                // Each 1 px row is shifted by countdown * (arc - 10) / 20, so the wave flattens to
                // nothing as countdown reaches 0.
                int arcI = (ticks + i) % GameState.arcTable.length;
                int drawX = x - 23 + countdown * (GameState.arcTable[arcI] - 10) / 20;
                GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.creatureImage, drawX, top + i, 0, srcY + i, 47, 1);
            }
        }
    }

    /**
     * The first call arms a 15 s deadline and, in world 0, pushes a message and stops the timers.
     * Each call after the deadline clears cells whose block is not in use and takes one combo and
     * one coin while combo is above 0.
     */
    public static void checkTimeout() {
        if (GameState.timeoutDeadline == 0L) {
            if (Board.world == 0 && !GameState.quickMode && MessagePanel.enabled) {
                GameStateMachine.setMessage(35, 1);
                GameStateMachine.pushCurrentState();
                GameStateMachine.pushState(1283);
                GameStateMachine.setState(1792);
                GameState.timerRunning = false;
                GameState.frozen = true;
                Screen.setSuspended(false);
            }
            GameState.timeoutDeadline = Screen.now() + 15000L;
        } else if (GameState.timeoutDeadline < Screen.now()) {
            // 154 covers the whole 11 by 14 grid on layer 0; the low five bits of a cell give its
            // block.
            for (int i = 0; i < 154; i++) {
                if (Board.cells[0][i] > 0) {
                    if (!Board.isSteel(Board.cells[0][i] & 0x1f)) {
                        Board.clearCell(-2, i);
                    }
                }
            }
            if (GameState.levelCoins > 0) {
                GameState.levelCoins--;
                PlayerData.coins--;
            }
        }
    }
}
