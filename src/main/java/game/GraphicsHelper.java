package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Clamps the source rectangle to the image bounds before drawing, because Graphics.drawRegion
 * throws IllegalArgumentException for a region reaching outside the image. A part cut off on the
 * left or top moves the destination by as much, so the rest stays where it would have been drawn.
 */
public final class GraphicsHelper {
    static {
        GraphicsUtil.seedRandom();
    }

    public static void drawClippedRegion(Graphics g, Image image, int sx, int sy, int sw, int sh, int transform, int dx, int dy, int anchor) {
        if (sx < 0) {
            sw += sx;
            dx -= sx;
            sx = 0;
        }
        if (sy < 0) {
            sh += sy;
            dy -= sy;
            sy = 0;
        }
        // Trim the right and bottom edges to the image size.
        if (sx + sw > image.getWidth()) {
            sw = image.getWidth() - sx;
        }
        if (sy + sh > image.getHeight()) {
            sh = image.getHeight() - sy;
        }
        g.drawRegion(image, sx, sy, sw, sh, transform, dx, dy, anchor);
    }

    public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void setColor(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
    }
}
