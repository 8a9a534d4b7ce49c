/*
 * Draws the background and the header frame for a picture screen. reloadImages has to run first,
 * because it loads the tile strip and the album picture that drawBackground lays out. Without a
 * picture, drawBackground fills the screen with black instead. drawHeader draws a header image
 * beside its mirrored copy and layered colour bands down both side edges.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
    public static Image tileImage = null;
    public static Image pictureImage = null;
    private static Graphics screenGraphics;

    /**
     * Calls System.gc before and after the load, and always returns null.
     */
    public static Image reloadImages() {
        System.gc();
        loadImages();
        System.gc();
        return null;
    }

    private static final void loadImages() {
        tileImage = GraphicsUtil.loadImage(2, 4);
        pictureImage = ImageAssets.loadAlbumPicture(GameState.albumPicture);
    }

    public static final void drawBackground(Graphics g) {
        if (pictureImage != null) {
            // tile the background strip across the screen width
            int tileW = GraphicsUtil.getImageWidth(tileImage);
            // The extra tile covers the right edge: a 64-wide tile on a 240-wide layout gives 240
            // / 64 + 1 = 4 tiles, 256 pixels.
            int count = Layout.screenWidth / tileW + 1;
            int x = 0;
            for (int i = 0; i < count; i++) {
                GraphicsUtil.drawImage(g, tileImage, x, 0);
                x += tileW;
            }

            int pictureW = GraphicsUtil.getImageWidth(pictureImage);
            int pictureH = GraphicsUtil.getImageHeight(pictureImage);
            int screenW = Layout.screenWidth;
            int screenH = Layout.screenHeight;
            // Here >> binds looser than -, so this is (screenW - pictureW) / 2. The picture is centred
            // horizontally and placed 20 pixels below the vertical centre.
            GraphicsUtil.drawImage(g, pictureImage, screenW - pictureW >> 1, (screenH - pictureH >> 1) + 20);
        } else {
            // Without a picture, the tile strip is not drawn either.
            GraphicsUtil.setColor(GameState.graphics, 0, 0, 0);
            GraphicsUtil.setClipRect(g, 0, 0, Screen.width, Screen.height);
            GraphicsUtil.fillRectangle(g, 0, 0, Screen.width, Screen.height);
        }
    }

    public static final void drawHeader(Graphics g) {
        GraphicsUtil.setClipRect(g, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.setColor(g, 13739100);
        // The outline is drawn before the header image, which paints over it wherever the image
        // reaches.
        GraphicsUtil.drawRectOutline(g, 0, 0, Layout.screenWidth, 29);
        int headerY = 0;
        if (ImageAssets.hudHeaderImage != null) {
            // The mirrored copy starts at x equal to the image's own width, so a 120-wide image
            // and its mirror span 240 pixels.
            int rightStart = ImageAssets.hudHeaderImage.getWidth();
            int imageHeight = ImageAssets.hudHeaderImage.getHeight();
            // The side bands start below the header image, or at the top when there is none.
            headerY = headerY + imageHeight;
            GraphicsUtil.drawImage(g, ImageAssets.hudHeaderImage, 0, 0);
            GraphicsUtil.drawImageRegionMirror(g, ImageAssets.hudHeaderImage, rightStart, 0, 0, 0, rightStart, imageHeight);
        }

        // side borders, drawn as nested colour bands on both edges
        int scrollX = 0;
        // scrollX is 0, so each right band sits at Screen.width minus its left offset minus its
        // width: on a 240-wide screen, the 13-wide band at 0 pairs with one at 227.
        GraphicsUtil.setColor(g, 6967090);
        GraphicsUtil.fillRectangle(g, 0, headerY, 13, Layout.screenHeight);
        GraphicsUtil.fillRectangle(g, Screen.width - 13 - scrollX, headerY, 13, Layout.screenHeight);
        GraphicsUtil.setColor(g, 9135670);
        GraphicsUtil.fillRectangle(g, 5, headerY, 7, Layout.screenHeight);
        GraphicsUtil.fillRectangle(g, Screen.width - 5 - 7 - scrollX, headerY, 7, Layout.screenHeight);
        GraphicsUtil.setColor(g, 10779204);
        GraphicsUtil.fillRectangle(g, 7, headerY, 4, Layout.screenHeight);
        GraphicsUtil.fillRectangle(g, Screen.width - 7 - 4 - scrollX, headerY, 4, Layout.screenHeight);
        GraphicsUtil.setColor(g, 13739100);
        GraphicsUtil.fillRectangle(g, 8, headerY, 2, Layout.screenHeight);
        GraphicsUtil.fillRectangle(g, Screen.width - 8 - 2 - scrollX, headerY, 2, Layout.screenHeight);
        GraphicsUtil.setColor(g, 4009771);
        // This 1-pixel line marks the inner edge of the 13-wide outer band.
        GraphicsUtil.fillRectangle(g, 13, headerY, 1, Layout.screenHeight);
        GraphicsUtil.fillRectangle(g, Screen.width - 13 - 1 - scrollX, headerY, 1, Layout.screenHeight);
        GraphicsUtil.drawImage(g, ImageAssets.ballImage, 40, 5);
    }
}
