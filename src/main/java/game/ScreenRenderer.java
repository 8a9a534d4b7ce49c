/*
 * Draws the level-select map. render centres the map image on screen and fills the background. It
 * then draws the overlay, a spot for each level and a badge for the selected level. A negative
 * revealed count instead draws only the map and overlay, offset for a slide through drawSliding.
 * Until ImageAssets.mapImage loads, render retries the load on each call and shows a placeholder.
 */
package game;

public final class ScreenRenderer {

  /**
   * Top-left of the map image, recomputed by every render call once the map has loaded.
   */
  public static int contentX;
  public static int contentY;
  /**
   * Overlay position relative to contentX and contentY; drawSliding puts these starting values
   * back on each slide frame.
   */
  public static int overlayOffsetX = -10;
  public static int overlayOffsetY = 250;

  static {
    short[] pathX = {-130, -85, -90, -200, -80, -190, -200, 0, 70, -90, 20, -30};
    short[] pathY = {50, 147, 90, 170, 210, 250, 290, 280, 300, 310, 295, 0};
    short[] order = {0, 1, 2, 3};
  }

  /**
   * Called with a negative count, so the map slides right and up as slide grows more negative.
   * Worked example: width 240 and slide -50 gives tx = contentX + 120. The overlay moves two
   * thirds as far: 480 * -50 / 300 = -80, so it gains +80.
   */
  private static void drawSliding(int slide) {
    int tx = contentX - Screen.width * slide / 100;
    int ty = contentY + Screen.height * slide / 100;
    if (ImageAssets.mapImage == null) {
      ImageAssets.mapImage = ImageAssets.loadImageWithGc(33, 18);
    }
    GraphicsUtil.drawImage(GameState.graphics, ImageAssets.mapImage, tx, ty);
    // Because these are reset here, any other value given to the offsets lasts only until a slide
    // frame draws.
    overlayOffsetX = -10;
    overlayOffsetY = 250;
    ImageAssets.drawOverlay(GameState.graphics, contentX + overlayOffsetX - Screen.width * 2 * slide / 300, contentY + overlayOffsetY + Screen.height * 2 * slide / 300);
  }

  public static void render(int revealed, int _level) {
    // Until mapImage loads, each call only retries loading and draws a placeholder.
    if (ImageAssets.mapImage == null) {
      ImageAssets.loadMapBackground();

      GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
      Effects.drawPlaceholder(GameState.graphics);
      return;
    }

    int contentHeight = Layout.contentHeight;
    if (ImageAssets.mapImage != null) {
      contentHeight = ImageAssets.mapImage.getHeight();
      // The map is centred horizontally; for example, a 240 px screen and a 220 px map give
      // contentX 10.
      contentX = (Screen.width - ImageAssets.mapImage.getWidth()) >> 1;
    } else {
      contentX = (Screen.width - 221) >> 1;
    }

    // If the map less its bottom 13 px would still run past the screen, it is pinned at height -
    // 270. For example, a 200 px screen and a 300 px map give -50, then -50 + 287 exceeds 200, so
    // contentY becomes -70.
    contentY = (Screen.height - contentHeight) >> 1;
    if (contentY + (contentHeight - 13) > Screen.height) {
      contentY = Screen.height - 270;
    }

    // Clears the whole screen with the backdrop colour before either draw path.
    GraphicsUtil.setColor(GameState.graphics, 51, 153, 204);
    GraphicsUtil.fillRectangle(GameState.graphics, 0, 0, Screen.width, Screen.height);
    if (revealed < 0) {
      drawSliding(revealed);
      return;
    }

    GraphicsUtil.drawImage(GameState.graphics, ImageAssets.mapImage, contentX, contentY);
    ImageAssets.drawOverlay(GameState.graphics, contentX + overlayOffsetX, contentY + overlayOffsetY);

    // The half sizes centre each spot image on its level's point.
    int halfW0 = GraphicsUtil.getImageWidth(ImageAssets.mapSpotImages[0]) >> 1;
    int halfH0 = GraphicsUtil.getImageHeight(ImageAssets.mapSpotImages[0]) >> 1;

    int halfW1 = GraphicsUtil.getImageWidth(ImageAssets.mapSpotImages[1]) >> 1;
    int halfH1 = GraphicsUtil.getImageHeight(ImageAssets.mapSpotImages[1]) >> 1;

    int halfW2 = GraphicsUtil.getImageWidth(ImageAssets.mapSpotImages[2]) >> 1;
    int halfH2 = GraphicsUtil.getImageHeight(ImageAssets.mapSpotImages[2]) >> 1;

    int halfW3 = GraphicsUtil.getImageWidth(ImageAssets.mapSpotImages[3]) >> 1;
    int halfH3 = GraphicsUtil.getImageHeight(ImageAssets.mapSpotImages[3]) >> 1;

    int halfW4 = GraphicsUtil.getImageWidth(ImageAssets.mapSpotImages[4]) >> 1;
    int halfH4 = GraphicsUtil.getImageHeight(ImageAssets.mapSpotImages[4]) >> 1;

    int x;
    int y;
    int m = 0;
    // The first revealed slots use images 0/1 when levelStars >> 8 is -1, otherwise 2/3. Boss
    // levels take the odd image. mapSpotImages must already be loaded by loadMapImages.
    while (m < Bubbles.levelStates.length && m < revealed) {
      x = Bubbles.xPositions[m] + contentX;
      y = Bubbles.yPositions[m] + contentY;
      // Locked levels inside the revealed range draw nothing.
      if (!Bubbles.isLocked(m)) {
        if (PlayerData.levelStars[m] >> 8 == -1) {
          if (Bubbles.isBossLevel(m)) {
            GraphicsUtil.drawImage(GameState.graphics, ImageAssets.mapSpotImages[1], x - halfW1, y - halfH1);
          } else {
            GraphicsUtil.drawImage(GameState.graphics, ImageAssets.mapSpotImages[0], x - halfW0, y - halfH0);
          }
        } else if (Bubbles.isBossLevel(m)) {
          GraphicsUtil.drawImage(GameState.graphics, ImageAssets.mapSpotImages[3], x - halfW3, y - halfH3);
        } else {
          GraphicsUtil.drawImage(GameState.graphics, ImageAssets.mapSpotImages[2], x - halfW2, y - halfH2);
        }
      }
      m++;
    }
    // Past the revealed range, only every sixth level (indices 5, 11, 17, 23, and so on) draws,
    // using the fifth spot image; the others stay hidden.
    while(m < Bubbles.levelStates.length) {
      if (m % 6 == 5) {
        x = Bubbles.xPositions[m] + contentX;
        y = Bubbles.yPositions[m] + contentY;
        GraphicsUtil.drawImage(GameState.graphics, ImageAssets.mapSpotImages[4], x - halfW4, y - halfH4);
      }
      m++;
    }
    GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
    // A negative _level skips the badge. When Board.bossBoard is set, it draws the diamond, with
    // the cursor on top if levelStars >> 8 is positive. Otherwise it draws the three circles and
    // the earned stars.
    if (_level >= 0) {
      // The badge sits in the bottom-right corner, levelBadgeWidth in from Layout.screenWidth and
      // levelBadgeHeight up from the screen bottom.
      int ix = Layout.screenWidth - Layout.levelBadgeWidth;
      int iy = Screen.height - Layout.levelBadgeHeight;
      if (Board.bossBoard) {
        ImageAssets.drawIcon(GameState.graphics, ix, iy, 0);
        if ((PlayerData.levelStars[_level] >> 8) > 0) {
          ImageAssets.drawIcon(GameState.graphics, ix, iy, 2);
        }
      } else {
        ImageAssets.drawIcon(GameState.graphics, ix, iy, 1);
        int cellW = ImageAssets.starsImage.getWidth() / 3;
        int cellH = ImageAssets.starsImage.getHeight();
        for (m = 0; m < 3; m++) {
          // Each low bit matched by starMasks draws one third of starsImage. A 90 px wide
          // image gives 30 px cells taken at x 0, 30 and 60.
          if ((PlayerData.levelStars[_level] & GameState.starMasks[m]) > 0) {
            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.starsImage, ix + Layout.starOffsetX[m], iy + Layout.starOffsetY[m], m * cellW, 0, cellW, cellH);
          }
        }
      }
    }
  }
}
