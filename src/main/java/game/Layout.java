package game;

public final class Layout {
    public static int maxHiddenCellScale;
    public static int cellColumns;
    public static int cellRows;
    public static int cellCount;
    public static int screenWidth;
    public static int screenHeight;
    public static int contentHeight;
    public static int levelBadgeWidth;
    public static int levelBadgeHeight;
    public static int[] starOffsetX;
    public static int[] starOffsetY;
    public static int livesX;
    public static int livesY;
    public static int scoreX;
    public static int scoreY;
    public static int coinIconX;
    public static int coinIconY;
    public static int coinsX;
    public static int coinsY;
    public static int[] messageSlotWidth;
    public static int[] messageSlotX;
    public static int ballSize;

    static {
        // The screen wipe's grid has 5 columns and 5 rows, 25 cells; a cell at a scale of
        // maxHiddenCellScale percent or less is not drawn.
        maxHiddenCellScale = 4;
        cellColumns = 5;
        cellRows = 5;
        cellCount = cellColumns * cellRows;
        screenWidth = 240;
        screenHeight = 320;
        contentHeight = 294;
        levelBadgeWidth = 73;
        levelBadgeHeight = 73;
        starOffsetX = new int[] {3, 38, 20};
        starOffsetY = new int[] {34, 34, 5};
        livesX = 63;
        livesY = 7;
        scoreX = 144;
        scoreY = 7;
        coinIconX = 168;
        coinIconY = 6;
        coinsX = 190;
        coinsY = 7;
        // MessagePanel indexes these by slot. It uses messageSlotX as the source x and
        // messageSlotWidth as the source width of the message panel image region.
        messageSlotWidth = new int[] {88, 0, 71};
        messageSlotX = new int[] {0, 0, 88};
        ballSize = 14;
    }

    public Layout() {
    }
}
