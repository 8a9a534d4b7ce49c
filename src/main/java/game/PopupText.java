/*
 * Floating score numbers, held in ten parallel slot arrays where a slot with popupLife 0 is free.
 * addPopup claims the first free slot. Each updatePopups call draws every live slot with digit
 * images and, unless the game is frozen, moves it up one pixel and spends one of its ten frames.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class PopupText {
    public static int[] popupStartX = new int[10];
    public static int[] popupY = new int[10];
    public static String[] popupTexts = new String[10];
    public static int[] popupLife = new int[10];

    public static void clear() {
        popupStartX = new int[10];
        popupY = new int[10];
        popupTexts = new String[10];
        popupLife = new int[10];
    }

    public static void addPopup(String text, int x, int y) {
        // When all ten slots are live, the popup is dropped without notice.
        for (int index = 0; index < popupLife.length; ++index) {
            if (popupLife[index] != 0) {
                continue;
            }
            popupLife[index] = 10;
            popupStartX[index] = x;
            popupY[index] = y;
            popupTexts[index] = text;
            return;
        }
    }

    public static void updatePopups() {
        for (int i = 0; i < popupLife.length; ++i) {
            if (popupLife[i] > 0) {
                // Drawing starts at the right-hand end because drawNumber works leftwards: for
                // "150" that is 3 * 9 / 2 = 13 pixels past the start x.
                PopupText.drawNumber(popupTexts[i], popupStartX[i] + popupTexts[i].length() * 9 / 2, popupY[i]);
                if (!GameState.frozen) {
                    --popupY[i];
                    --popupLife[i];
                }
            }
        }
    }

    private static void drawNumber(String s, int x, int y) {
        int digitWidth = GraphicsUtil.getImageWidth(ImageAssets.scoreDigitsImage);
        // The digit image is a vertical strip of 11 cells, and digit n sits at row n, so only '0'..'9'
        // map to cells.
        int digitHeight = GraphicsUtil.getImageHeight(ImageAssets.scoreDigitsImage) / 11;
        for (int i = 0; i < s.length(); ++i) {
            // Walks from the last character and steps left one cell width each time; digit is the
            // character's offset from '0'.
            int digit = s.charAt(s.length() - i - 1) - 48;
            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.scoreDigitsImage, x, y, 0, digitHeight * digit, digitWidth, digitHeight);
            x -= digitWidth;
        }
    }

    public static int drawCountingNumber(Graphics graphics, int target, int value, int digits, int x, int y) {
        if (value < target && !GameState.frozen) {
            int step;
            // Each unfrozen call closes a fifth of the gap, and at least 1: counting from 0 toward
            // 100 shows 20, then 36. A value at or above target is left unchanged.
            if ((step = (target - value) / 5) == 0) {
                step = 1;
            }
            value += step;
        }
        String s;
        for (s = "" + value; s.length() < digits; s = "0" + s) {
        }
        PopupText.drawNumber(s, x, y);
        return value;
    }
}
