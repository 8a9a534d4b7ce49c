/*
 * Static drawing, clipping and random-number helpers shared by the game's screens. Most drawing
 * calls return quietly when given a null Graphics or Image, and image drawing goes through
 * GraphicsHelper.drawClippedRegion with a source rectangle, a transform value and an anchor value.
 * Clip state lives in two static slots, so a caller saves a slot before changing the clip and
 * restores that same slot afterwards. The random generator keeps its state in seedA and seedB,
 * which seedRandom sets before randomInRange draws from them.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    /**
     * State of the add, shift and xor generator; nextRandom rewrites both fields on every draw.
     */
    public static int seedA;
    public static int seedB;
    /**
     * Single slot filled by saveClip and read by restoreClip, so a second save before the restore
     * discards the first.
     */
    public static int savedClipX;
    public static int savedClipY;
    public static int savedClipWidth;
    public static int savedClipHeight;
    /**
     * Independent second slot, so one clip can be kept while the first slot holds another.
     */
    public static int altClipX;
    public static int altClipY;
    public static int altClipWidth;
    public static int altClipHeight;
    
    static {
        int[] scoreTable = {10, 1, 20, 2, 30, 3, 40, 4, 50, 5, 100, 6};
        int[] levelTable = {20, 1, 40, 2, 60, 3, 80, 4, 100, 5};
        int[] positionTable = {166, 1, 332, 2, 498, 3, 664, 4, 830, 5, 996, 6, 998, 7, 999, 8, 1000, 9};
        int[] curveTable = {0, 44, 88, 128, 165, 196, 222, 241, 252, 256};
        int[] dataTable = {4096, 0, 23596683, 11, 44240175, 65581, 62000104, 196705, 77073080, 524456, 89524636, 983293,
                       99682453, 1769823, 107480993, 2752971, 113247936, 4194880, 116983280, 5964474, 118949171, 8192825,
                       119211141, 10879928, 117965800, 14156856, 115278681, 17958068, 111477465, 22480171, 106496614,
                       27592090, 100663808, 33555968, 93979045, 40240729, 86704471, 47777445, 78905618, 56166111,
                       70779096, 65537800, 62390438, 75826971, 54067325, 87230231, 45744219, 99616505, 37748800,
                       113247936, 30081066, 127993448, 23003163, 143984113, 16580623, 161219926, 11010056, 179831960,
                       6356995, 199754674, 2949121, 221184675, 720896, 243990888};
    }
    
    // Random number generation
    public static void seedRandom() {
        seedA = 1234;
        seedB = 5678;
        Random random;
        // Each seed is its base plus a remainder from a fresh java.util.Random draw, so seeds
        // differ from run to run; the constant assignments above are replaced here.
        seedA = Math.abs((random = new Random()).nextInt()) % 1111 + 1234;
        seedB = Math.abs(random.nextInt()) % 3333 + 5678;
    }
    
    /**
     * Adds seedB and a quarter of seedB into seedA, then mixes seedA back into seedB with xor and
     * a half: from 1234 and 5678 the first call returns 8331 and leaves seedB at 18154. The sums
     * can overflow into negative ints.
     */
    private static int nextRandom() {
        seedA += seedB;
        seedA += seedB >> 2;
        seedB ^= seedA;
        seedB += seedA >> 1;
        return seedA;
    }
    
    /**
     * The result lies in [min, max] inclusive, and max - min + 1 must be nonzero. Java's remainder
     * keeps the sign of a negative draw, so it is flipped: with min 3, max 7 and a draw of -12,
     * -12 % 5 is -2, flipped to 2, giving 5.
     */
    public static int randomInRange(int min, int max) {
        int offset;
        if ((offset = nextRandom() % (max - min + 1)) < 0) {
            offset = -offset;
        }
        return offset + min;
    }
    
    // Graphics clipping
    public static void setClipRect(Graphics graphics, int x, int y, int width, int height) {
        if (graphics == null) {
            return;
        }
        graphics.setClip(x, y, width, height);
    }
    
    public static void saveClip(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        savedClipX = graphics.getClipX();
        savedClipY = graphics.getClipY();
        savedClipWidth = graphics.getClipWidth();
        savedClipHeight = graphics.getClipHeight();
    }
    
    public static void restoreClip(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }
    
    public static void saveAltClip(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        altClipX = graphics.getClipX();
        altClipY = graphics.getClipY();
        altClipWidth = graphics.getClipWidth();
        altClipHeight = graphics.getClipHeight();
    }
    
    public static void restoreAltClip(Graphics graphics) {
        if (graphics == null) {
            return;
        }
        graphics.setClip(altClipX, altClipY, altClipWidth, altClipHeight);
    }
    
    // Image drawing functions
    public static int getImageWidth(Image image) {
        // Returns 1 instead of 0 for a null image, so callers still get a positive size.
        return image == null ? 1 : image.getWidth();
    }
    
    public static int getImageHeight(Image image) {
        return image == null ? 1 : image.getHeight();
    }
    
    public static void drawImage(Graphics graphics, Image image, int x, int y) {
        if (image != null) {
            // Anchor 20 is the MIDP Graphics value TOP|LEFT and transform 0 matches MIDP
            // TRANS_NONE, so the whole image is placed with its top-left corner at (x, y).
            GraphicsHelper.drawClippedRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, 20);
        }
    }
    
    public static void drawImageCenter(Graphics graphics, Image image, int x, int y) {
        if (image != null) {
            // Both coordinates are halved and anchor 3 is HCENTER|VCENTER, so passing a full width
            // and height such as 240 and 320 centres the image on 120, 160.
            GraphicsHelper.drawClippedRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x >> 1, y >> 1, 3);
        }
    }
    
    public static void drawImageTopCenter(Graphics graphics, Image image, int x, int y) {
        if (image != null) {
            // Only x is halved; anchor 17 is TOP|HCENTER, so the image is centred horizontally
            // with its top edge at y.
            GraphicsHelper.drawClippedRegion(graphics, image, 0, 0, image.getWidth(), image.getHeight(), 0, x >> 1, y, 17);
        }
    }
    
    public static void drawImageRegion(Graphics graphics, Image image, int x, int y, 
                                     int srcX, int srcY, int srcWidth, int srcHeight) {
        if (graphics == null) {
            return;
        }
        // Any exception from the draw is printed and swallowed, so a bad source rectangle does not
        // end the caller's frame.
        try {
            if (image != null) {
                GraphicsHelper.drawClippedRegion(graphics, image, srcX, srcY, srcWidth, srcHeight, 0, x, y, 20);
            }
        } catch (Exception ex) {
            System.out.println("..." + ex.toString());
        }
    }
    
    public static void drawImageRegionFlip(Graphics graphics, Image image, int x, int y,
                                         int srcX, int srcY, int srcWidth, int srcHeight, boolean flipped) {
        if (graphics == null) {
            return;
        }
        try {
            if (image == null) {
                return;
            }
            int flip = 0;
            // Value 2 matches MIDP TRANS_MIRROR, so with flipped set this call draws like
            // drawImageRegionMirror.
            if (flipped) {
                flip = 2;
            }
            GraphicsHelper.drawClippedRegion(graphics, image, srcX, srcY, srcWidth, srcHeight, flip, x, y, 20);
        } catch (Exception ex) {
            System.out.println("..." + ex.toString());
        }
    }
    
    public static void drawImageRegionMirror(Graphics graphics, Image image, int x, int y,
                                           int srcX, int srcY, int srcWidth, int srcHeight) {
        if (graphics == null) {
            return;
        }
        try {
            if (image != null) {
                GraphicsHelper.drawClippedRegion(graphics, image, srcX, srcY, srcWidth, srcHeight, 2, x, y, 20);
            }
        } catch (Exception ex) {
            System.out.println("..." + ex.toString());
        }
    }
    
    // Basic drawing
    public static void setColor(Graphics graphics, int color) {
        if (graphics == null) {
            return;
        }
        // Splits a 0xRRGGBB int into channels and ignores the top byte: 0x336699 gives 51, 102,
        // 153.
        GraphicsHelper.setColor(graphics, color >> 16 & 255, color >> 8 & 255, color & 255);
    }
    
    public static void setColor(Graphics graphics, int red, int green, int blue) {
        if (graphics == null) {
            return;
        }
        GraphicsHelper.setColor(graphics, red, green, blue);
    }
    
    public static void drawRectOutline(Graphics graphics, int x, int y, int width, int height) {
        if (graphics == null) {
            return;
        }
        graphics.drawRect(x, y, width, height);
    }
    
    public static void fillRectangle(Graphics graphics, int x, int y, int width, int height) {
        if (graphics == null) {
            return;
        }
        graphics.fillRect(x, y, width, height);
    }
    
    public static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int color) {
        if (graphics == null) {
            return;
        }
        // Sets the colour first because fillRect paints with the current colour, which stays set
        // for later calls.
        setColor(graphics, color);
        graphics.fillRect(x, y, width, height);
    }
    
    public static void fillColorTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        setColor(graphics, color);
        GraphicsHelper.fillTriangle(graphics, x1, y1, x2, y2, x3, y3);
    }
    
    public static void drawLineSegment(Graphics graphics, int x1, int y1, int x2, int y2) {
        if (graphics == null) {
            return;
        }
        graphics.drawLine(x1, y1, x2, y2);
    }
    
    // Math helpers
    public static int absolute(int value) {
        return value < 0 ? -value : value;
    }
    
    // String/Array utilities
    public static char[] concat(char[] first, char[] second) {
        // Both arrays must be non-null; the result holds first followed by second, so {a, b} and
        // {c} give {a, b, c}.
        char[] joined = new char[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
    
    // Image loading
    public static Image loadImage(int id, int resId) {
        return PackedImages.loadImage(id, resId);
    }
}
