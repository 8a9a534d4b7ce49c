package game;

// Hint cursor that glides toward the screen centre and spawns items along the way
public final class Hint {
    private static boolean initialized;
    public static boolean ready;
    public static int[] offsets = { 0, 1, 0, -1, -1, 0, 1, 0 }; // x offsets (first four), then y offsets (last four)
    public static boolean active = false;
    private static int copyCount;
    private static int state;
    private static int step;
    private static int targetX;
    private static int targetY;
    private static int x;
    private static int y;
    private static int startX;
    private static int startY;
    private static int frame;
    private static boolean wrapped;
    private static int baseX;
    private static int baseY;
    private static long now;
    private static long startTime;
    private static long lastStepTime;
    private static int duration;
    private static int stepDelay;
    public static boolean extraBallDropped;

    /**
     * Advances one state per call: 1 aims at the screen centre, 2 takes the start point from
     * Pointer, 3 glides and spawns items, 4 is finished. Returns true only in state 4 once active
     * is false; in world 4 that waits for drawRepeats() to clear it.
     */
    public static boolean update() {
        if (state == 1) {
            if (Board.world == 4) {
                active = true;
            }
            targetX = Screen.width / 2;
            targetY = Screen.height / 2;
            Screen.setSuspended(true);
            state = 2;
        } else if (state == 2) {
            initPosition();
            state = 3;
        } else if (state == 3) {
            // The first pass spawns an item at once and stamps startTime, so the glide's elapsed
            // time counts from here.
            if (step < 1) {
                Screen.setSuspended(false);
                drawStep();
                step++;
                startTime = Screen.now();
                lastStepTime = startTime;
            }
            if (x != targetX || y != targetY) {
                interpolate();
            }
            now = Screen.now();
            // Spawns one item every stepDelay ms until ten have been placed, which moves to state
            // 4.
            if (now - lastStepTime > stepDelay && step != 10) {
                drawStep();
                step++;
                lastStepTime = now;
            }
            // Once the arc reaches its midpoint the frame is reset, and wrapped stops
            // interpolate() from changing it again.
            if (frame >= GameState.arcTable.length / 2) {
                frame = 0;
                wrapped = true;
            }
            if (step == 10) {
                state = 4;
            }
        }
        if (state == 4 && !active) {
            return true;
        }
        return false;
    }

    private static void initPosition() {
        // (width - width) / 2 is always 0, so the glide starts at the pointer position.
        baseX = Pointer.x;
        baseY = Pointer.y;
        x = baseX;
        y = baseY;
        startX = x;
        startY = y;
        ready = true;
    }

    // Linear interpolation between start and target positions over duration ms
    private static void interpolate() {
        // elapsed is clamped to duration, so the glide ends exactly on the target. With start 0,
        // target 120, duration 2000 and 500 ms elapsed, x is 30.
        now = Screen.now();
        int elapsed;
        if ((elapsed = (int) (now - startTime)) > duration) {
            elapsed = duration;
        }
        if (x != targetX) {
            x = startX + (targetX - startX) * elapsed / duration;
        }
        if (!wrapped) {
            // Runs frame from 0 to half the arc table over the glide; a 40-entry table at 1000 of
            // 2000 ms gives 10.
            frame = GameState.arcTable.length * elapsed / duration;
            frame /= 2;
        }
        if (y != targetY) {
            y = startY + (targetY - startY) * elapsed / duration;
        }
    }

    private static void drawStep() {
        final int hX = x;
        final int hY = y - 30 - (GameState.arcTable[frame] - 15);
        // Only the first item of the run gets kind 9 (an extra ball); reset() does not clear the flag.
        if (extraBallDropped) {
            BonusManager.spawnItem(hX, hY, 1);
        } else {
            BonusManager.spawnItem(hX, hY, 9);
            extraBallDropped = true;
        }
    }

    public static void reset() {
        state = 1;
        step = 0;
        wrapped = false;
        ready = false;
        copyCount = 0;
        frame = 0;
        x = 0;
        y = 0;
        startX = 0;
        startY = 0;
        targetX = 0;
        targetY = 0;
        duration = 2000;
        stepDelay = 300;
        lastStepTime = 0L;
        // Makes drawRepeats() restart its one-second timer on its next call.
        initialized = true;
    }

    public static void draw() {
        final int width = GraphicsUtil.getImageWidth(ImageAssets.cursorImage);
        final int hX = x - width / 2;
        final int hY = y - 30 - (GameState.arcTable[frame] - 15);
        if (active && state == 4 && GameState.fallingItems == 0) {
            drawRepeats();
        }
        GraphicsUtil.drawImage(GameState.graphics, ImageAssets.cursorImage, hX, hY);
    }

    private static void drawRepeats() {
        now = Screen.now();
        if (initialized) {
            startTime = now;
            initialized = false;
        }
        final int width = GraphicsUtil.getImageWidth(ImageAssets.cursorImage);
        final int hX = x - width / 2;
        final int hY = y - 30 - (GameState.arcTable[frame] - 15);
        // offsets place copies up, right, down and left of the cursor, 30 px away; copyCount grows
        // once a second up to 5, but only four copies exist.
        for (int ri = 0; ri < 4; ri++) {
            if (ri < copyCount) {
                GraphicsUtil.drawImage(GameState.graphics, ImageAssets.cursorImage, hX + offsets[ri] * 30, hY + offsets[ri + 4] * 30);
            }
        }
        if (now > startTime + 1000L && copyCount < 5) {
            copyCount++;
            startTime = now;
        }
        if (copyCount >= 5 && Screen.keyCode == -5) {
            active = false;
        }
    }
}
