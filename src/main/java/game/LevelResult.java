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
    /** The goal values by goal type: bubbles popped, bonus points, extra points, level score. */
    public static int[] values = new int[4];
    public static String message;
    public static int boardIndex;
    public static int score;
    public static int coinCount;
    public static int lastScore;
    public static int hitCount;

    /**
     * labels needs two entries, icons and thresholds three. A null values draws every row as
     * reached and shows the thresholds. Without sizeVariant rows get
     * no threshold line.
     */
    public static void drawPanel(String[] labels, byte[] icons, short[] thresholds, int[] values, boolean sizeVariant) {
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
        int boxY_final = startY;
        int yOff = MessagePanel.panelTop - startY;
        int labelOffset = Screen.font.lineHeight;
        if (yOff < 70) labelOffset = 0;
        if (extraLine != 0) {
            Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(labels[1]), 0, labelOffset, Screen.width, false);
        } else {
            Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(labels[0]), 0, labelOffset, Screen.width, false);
            Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(labels[1]), 0, labelOffset + lineH, Screen.width, false);
        }

        // one star bit per reached threshold
        for (int i = 0; i < 3; i++) {
            // Drawing also records progress: each reached threshold sets bit i in the slot's
            // stars, and bits are only ever added here.
            if (values != null && values[i] >= thresholds[i]) {
                PlayerData.levelStars[resultLevel] |= (short) (1 << i);
            }
        }

        String[] percentages = new String[3];
        int maxDigits = 3;
        for (int i = 0; i < 3; i++) {
            if (values == null) {
                percentages[i] = " * " + thresholds[i];
            } else {
                percentages[i] = " * " + values[i];
            }
            // While hidden every value shows as "?".
            if (Board.bossBoard) percentages[i] = "?";
            if (percentages[i].length() > maxDigits) maxDigits = percentages[i].length();
        }

        int rowX = boxX;
        int curY = boxY_final;
        // The hidden view draws icon 0, with icon 2 over it when any star bit above bit 7 is set.
        if (Board.bossBoard) {
            int hx = (Screen.width - cursorW) >> 1;
            int hy = (MessagePanel.panelTop - boxY_final + ImageAssets.cursorImage.getHeight()) >> 1;
            ImageAssets.drawIcon(GameState.graphics, hx, hy, 0);
            if ((PlayerData.levelStars[resultLevel] >> 8) > 0) {
                ImageAssets.drawIcon(GameState.graphics, hx, hy, 2);
            }
        } else {
            // titleBarImage holds four icons side by side and labelImage three columns, one per
            // row.
            int icW = ImageAssets.goalIconsImage.getWidth() >> 2;
            int icH = ImageAssets.goalIconsImage.getHeight();
            int numColW = ImageAssets.starsImage.getWidth() / 3;
            int numColH = ImageAssets.starsImage.getHeight();
            for (int i = 0; i < 3; i++) {
                // The mark and "=" appear only on a reached row.
                if (values == null || values[i] >= thresholds[i]) {
                    GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.starsImage, rowX - 2, curY + 2, i * numColW, 0, numColW, numColH);
                    Screen.font.drawChars(GameState.graphics, Screen.font.stringToIndices("="), rowX + 30, curY + 10, false);
                }
                String text1 = percentages[i];
                String text2 = null;
                if (sizeVariant) text2 = "(" + thresholds[i] + ")";
                int iconIdx = icons[i];
                GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.goalIconsImage, rowX + icH + 14, curY + 2, iconIdx * icW, 0, icW, icH);
                Screen.font.drawChars(GameState.graphics, Screen.font.stringToIndices(text1), rowX + 78, curY, false);
                if (text2 != null) {
                    Screen.font.drawChars(GameState.graphics, Screen.font.stringToIndices(text2), rowX + 86, curY + Screen.font.lineHeight, false);
                }
                curY += stepH;
            }
        }
    }
}
