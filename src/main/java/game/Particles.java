/*
 * Runs two short sprite effects: a timed effect on the cells of an 11 by 14 grid, with counters
 * kept in flat arrays of 154 entries, and up to 20 bursts held in parallel slot arrays. init must
 * run before setCell or drawCells, and clear must run before addBurst or drawBursts. Both drawers
 * advance their animations only on odd values of GameState.frameCounter and not while frozen, so
 * each image frame lasts two ticks.
 */
package game;

public final class Particles {
    public static int[] frameCounts = null;
    public static int[] cellDurations = null;
    public static int[] burstFrame = null;
    public static int[] burstX = null;
    public static int[] burstY = null;

    public static void init() {
        frameCounts = new int[154];
        cellDurations = new int[154];
    }

    public static void setCell(int col, int row, int duration) {
        // Cells are stored row by row, 11 per row, so column 3, row 2 is index 25.
        int idx = row * 11 + col;
        frameCounts[idx] = 0;
        cellDurations[idx] = duration;
    }

    public static void drawCells() {
        GraphicsUtil.fillRectangle(GameCanvas.scratchGraphics, 0, 0, Screen.width, Screen.height);
        for (int c = 0; c < 11; c++) {
            for (int r = 0; r < 14; r++) {
                int idx = r * 11 + c;
                if (cellDurations[idx] > 0) {
                    drawCell(c, r, idx);
                }
            }
        }
    }

    private static void drawCell(int col, int row, int idx) {
        // Column 3, row 2 sits at (73, 70).
        int px = 16 + col * 19;
        int py = 38 + row * 16;
        if (frameCounts[idx] < 4) {
            int f = frameCounts[idx];
            int w = ImageAssets.cellEffectImage.getWidth();
            int h = ImageAssets.cellEffectImage.getHeight() >> 2;
            // The image holds four frames stacked vertically; after frame 3 the cell draws nothing
            // but stays armed until it expires.
            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.cellEffectImage, px - 9, py + 5, 0, f * h, w, h);
        }
        if ((GameState.frameCounter & 0x1) == 1 && !GameState.frozen) {
            frameCounts[idx]++;
        }
        // A cell expires once its count passes both 4 and duration * 6; duration 2 clears at 13.
        if (frameCounts[idx] > 4 && frameCounts[idx] > cellDurations[idx] * 6) {
            frameCounts[idx] = 0;
            cellDurations[idx] = 0;
        }
    }

    public static void clear() {
        burstFrame = new int[20];
        burstX = new int[20];
        burstY = new int[20];
    }

    public static void addBurst(int x, int y) {
        for (int i = 0; i < 20; i++) {
            // A zero frame marks a free slot; with all 20 slots busy the burst is dropped.
            if (burstFrame[i] == 0) {
                burstFrame[i] = 1;
                burstX[i] = x;
                burstY[i] = y;
                return;
            }
        }
    }

    public static void addBurstAtCell(int cellIdx) {
        // Index 25 gives column 3, row 2, so the burst lands at (58, 55), 15 pixels up and left of
        // that cell's point.
        addBurst(16 + cellIdx % 11 * 19 - 15, 38 + cellIdx / 11 * 16 - 15);
    }

    public static void drawBursts() {
        int w = ImageAssets.burstImage.getWidth();
        int h = ImageAssets.burstImage.getHeight() >> 2;
        for (int i = 0; i < burstFrame.length; i++) {
            if (burstFrame[i] > 0) {
                // burstFrame is the frame number, starting at 1 for the image's first of four
                // frames, and 0 marks a free slot; the slot frees once it passes 4.
                GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.burstImage, burstX[i], burstY[i], 0, (burstFrame[i] - 1) * h, w, h);
                if ((GameState.frameCounter & 0x1) == 1 && !GameState.frozen) burstFrame[i]++;
                if (burstFrame[i] > 4) {
                    burstFrame[i] = 0;
                }
            }
        }
    }
}
