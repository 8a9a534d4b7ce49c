package game;

public final class Layout {
    public static int cols;
    public static int rows;
    public static int cellSize;
    public static int cellCount;
    public static int screenWidth;
    public static int screenHeight;
    public static int contentHeight;
    public static int cardWidth;
    public static int cardHeight;
    public static int[] iconOffsetX;
    public static int[] iconOffsetY;
    public static int labelWidth;
    public static int labelPad;
    public static int panelX;
    public static int panelPad;
    public static int panelWidth;
    public static int markerSize;
    public static int barY;
    public static int barPad;
    public static int[] statusColors;
    public static int[] statusColorsAlt;
    public static int lineGap;

    static {
        // The grid has 4 columns and 5 rows. cellCount is rows times cellSize, 5*5 = 25.
        cols = 4;
        rows = 5;
        cellSize = 5;
        cellCount = rows * cellSize;
        screenWidth = 240;
        screenHeight = 320;
        contentHeight = 294;
        cardWidth = 73;
        cardHeight = 73;
        iconOffsetX = new int[] {3, 38, 20};
        iconOffsetY = new int[] {34, 34, 5};
        labelWidth = 63;
        labelPad = 7;
        panelX = 144;
        panelPad = 7;
        panelWidth = 168;
        markerSize = 6;
        barY = 190;
        barPad = 7;
        // MessagePanel indexes these by slot. It uses statusColorsAlt as the source x and
        // statusColors as the source width of the title image region.
        statusColors = new int[] {88, 0, 71};
        statusColorsAlt = new int[] {0, 0, 88};
        lineGap = 14;
    }

    public Layout() {
    }
}
