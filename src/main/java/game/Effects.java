package game;

import javax.microedition.lcdui.Graphics;

/**
 * What ScreenRenderer draws while the map image is still loading.
 */
public final class Effects {

    /**
     * Fills the screen with the map's backdrop colour, the one ScreenRenderer.render clears to.
     */
    public static void drawPlaceholder(Graphics g) {
        GraphicsUtil.setColor(g, 51, 153, 204);
        GraphicsUtil.fillRectangle(g, 0, 0, Screen.width, Screen.height);
    }
}
