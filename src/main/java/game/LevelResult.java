package game;

public final class LevelResult {
    public static int[] shown = new int[3];
    public static int[] targets = new int[3];
    public static int[] boxBounds = new int[4];
    public static String[] texts = new String[3];
    public static int stars = 0;
    public static String[] labels = null;
    public static int resultLevel;
    public static int userScore;
    public static int dialogState;
    public static int dialogTimer;
    public static int selectedIndex;
    public static int scrollOffset;
    public static String title;
    /** The level's results by goal type: bricks broken, coins, extra points, level score. */
    public static int[] values = new int[4];
    public static String message;
    public static int boardIndex;
    public static int bricksBroken;
    public static int coinCount;
    public static int extraPoints;
    public static int levelScore;

    /**
     * labels needs two entries, icons and thresholds three. A null values draws every row as
     * reached and shows the thresholds. Without showThresholds rows get
     * no threshold line.
     */
    public static void drawPanel(String[] labels, byte[] icons, short[] thresholds, int[] values, boolean showThresholds) {
        int cursorW = GraphicsUtil.getImageWidth(ImageAssets.cursorImage);
        int extraLine = 0;
        int lineH = Screen.font.lineHeight + 2;
        int titleY = 3 * lineH - 2;
        int boxW = 110;
        int boxX = (Screen.width - boxW) >> 1;
        int stepH = 40;
        int startY = titleY;
        // If three 40 px rows below the title would reach the message panel, rows shrink to 32 px
        // and the block is lifted so its 96 px end at the panel top.
        if (titleY + 120 > MessagePanel.panelTop) {
            stepH = 32;
            if (startY + 96 > MessagePanel.panelTop) {
                startY = MessagePanel.panelTop - 96;
            }
        }
        int rowsTop = startY;
        int spaceToPanel = MessagePanel.panelTop - startY;
        int labelY = Screen.font.lineHeight;
        if (spaceToPanel < 70) labelY = 0;
        if (extraLine != 0) {
            Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(labels[1]), 0, labelY, Screen.width, false);
        } else {
            Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(labels[0]), 0, labelY, Screen.width, false);
            Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(labels[1]), 0, labelY + lineH, Screen.width, false);
        }

        // one goal bit per reached threshold
        for (int i = 0; i < 3; i++) {
            // Drawing also records progress: each reached threshold sets bit i in the level's
            // levelStars entry, and bits are only ever added here.
            if (values != null && values[i] >= thresholds[i]) {
                PlayerData.levelStars[resultLevel] |= 1 << i;
            }
        }

        String[] valueTexts = new String[3];
        int maxLength = 3;
        for (int i = 0; i < 3; i++) {
            if (values == null) {
                valueTexts[i] = " * " + thresholds[i];
            } else {
                valueTexts[i] = " * " + values[i];
            }
            // On a boss board every value shows as "?".
            if (Board.bossBoard) valueTexts[i] = "?";
            if (valueTexts[i].length() > maxLength) maxLength = valueTexts[i].length();
        }

        int rowX = boxX;
        int curY = rowsTop;
        // A boss board draws icon 0, with icon 2 over it when the level has stars (high byte above 0).
        if (Board.bossBoard) {
            int hx = (Screen.width - cursorW) >> 1;
            int hy = (MessagePanel.panelTop - rowsTop + ImageAssets.cursorImage.getHeight()) >> 1;
            ImageAssets.drawIcon(GameState.graphics, hx, hy, 0);
            if (PlayerData.levelStars[resultLevel] >> 8 > 0) {
                ImageAssets.drawIcon(GameState.graphics, hx, hy, 2);
            }
        } else {
            // goalIconsImage holds four goal icons side by side and starsImage three stars, one per
            // row.
            int icW = ImageAssets.goalIconsImage.getWidth() >> 2;
            int icH = ImageAssets.goalIconsImage.getHeight();
            int starW = ImageAssets.starsImage.getWidth() / 3;
            int starH = ImageAssets.starsImage.getHeight();
            for (int i = 0; i < 3; i++) {
                // The star and "=" appear only on a reached row.
                if (values == null || values[i] >= thresholds[i]) {
                    GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.starsImage, rowX - 2, curY + 2, i * starW, 0, starW, starH);
                    Screen.font.drawChars(GameState.graphics, Screen.font.stringToIndices("="), rowX + 30, curY + 10, false);
                }
                String valueText = valueTexts[i];
                String thresholdText = null;
                if (showThresholds) thresholdText = "(" + thresholds[i] + ")";
                int iconIdx = icons[i];
                GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.goalIconsImage, rowX + icH + 14, curY + 2, iconIdx * icW, 0, icW, icH);
                Screen.font.drawChars(GameState.graphics, Screen.font.stringToIndices(valueText), rowX + 78, curY, false);
                if (thresholdText != null) {
                    Screen.font.drawChars(GameState.graphics, Screen.font.stringToIndices(thresholdText), rowX + 86, curY + Screen.font.lineHeight, false);
                }
                curY += stepH;
            }
        }
    }
}
