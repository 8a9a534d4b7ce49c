package game;

public final class Particles {
    public static int[] frameCounts = null;
    public static int[] cellLevels = null;
    public static int[] slotActive = null;
    public static int[] slotX = null;
    public static int[] slotY = null;

    public static void init() {
        // One entry per cell of an 11 by 14 grid, indexed row * 11 + col; must run before
        // setCell() or drawCells().
        frameCounts = new int[154];
        cellLevels = new int[154];
    }

    public static void setCell(int col, int row, int level) {
        int idx = row * 11 + col;
        frameCounts[idx] = 0;
        cellLevels[idx] = level;
    }

    public static void drawCells() {
        // Clears the whole screen before drawing the active cells.
        GraphicsUtil.fillRectangle(GameCanvas.scratchGraphics, 0, 0, Screen.width, Screen.height);
        for (int c = 0; c < 11; c++) {
            for (int r = 0; r < 14; r++) {
                int idx = r * 11 + c;
                if (cellLevels[idx] > 0) {
                    drawCell(c, r, idx);
                }
            }
        }
    }

    private static void drawCell(int col, int row, int idx) {
        // Pixel position of the cell; column 2, row 3 sits at 54, 86.
        int px = 16 + col * 19;
        int py = 38 + row * 16;
        // The button image holds four frames stacked vertically; after frame 3 the cell stays
        // blank until it expires.
        if (frameCounts[idx] < 4) {
            int f = frameCounts[idx];
            int w = ImageAssets.cellEffectImage.getWidth();
            int h = ImageAssets.cellEffectImage.getHeight() >> 2;
            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.cellEffectImage, px - 9, py + 5, 0, f * h, w, h);
        }
        // The animation advances on every other frame and pauses while frozen.
        if ((GameState.frameCounter & 0x1) == 1 && !GameState.frozen) {
            frameCounts[idx]++;
        }
        // A cell expires once its count passes both 4 and level * 6; level 2 clears at 13.
        if (frameCounts[idx] > 4 && frameCounts[idx] > cellLevels[idx] * 6) {
            frameCounts[idx] = 0;
            cellLevels[idx] = 0;
        }
    }

    public static void clear() {
        slotActive = new int[20];
        slotX = new int[20];
        slotY = new int[20];
    }

    /**
     * With all 20 slots busy the new one is dropped.
     */
    public static void addSlot(int x, int y) {
        for (int i = 0; i < 20; i++) {
            if (slotActive[i] == 0) {
                slotActive[i] = 1;
                slotX[i] = x;
                slotY[i] = y;
                return;
            }
        }
    }

    public static void addSlotAtCell(int cellIdx) {
        addSlot(16 + cellIdx % 11 * 19 - 15, 38 + cellIdx / 11 * 16 - 15);
    }

    public static void drawSlots() {
        int w = ImageAssets.burstImage.getWidth();
        int h = ImageAssets.burstImage.getHeight() >> 2;
        for (int i = 0; i < slotActive.length; i++) {
            if (slotActive[i] > 0) {
                // slotActive doubles as the frame number, starting at 1 for the image's first of
                // four frames; the slot frees once it passes 4.
                GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.burstImage, slotX[i], slotY[i], 0, (slotActive[i] - 1) * h, w, h);
                if ((GameState.frameCounter & 0x1) == 1 && !GameState.frozen) slotActive[i]++;
                if (slotActive[i] > 4) {
                    slotActive[i] = 0;
                }
            }
        }
    }
}
