/*
 * Holds the game's images and text ids as static fields and loads them on demand through
 * GraphicsUtil.loadImage, with most loaders filling a field only while it is still null. loadCore
 * builds the text index and loads the first images. loadAll, loadMapImages and setFrame load the
 * rest before the drawing methods use them. Text is stored in textTable as groups of lookup ids,
 * each closed by -1. getText selects a group and entry, and currentText and nextText then read
 * from that shared cursor through Screen.font. loadImageWithGc wraps a load with a throttled
 * System.gc request when the load fails.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageAssets {

  public static Image messagePanelImage;
  public static Image hudHeaderImage;
  public static Image cellEffectImage;
  public static Image itemIcon;
  public static Image coinImage;
  public static Image paddleImage;
  public static Image paddleIconsImage;
  public static Image scoreDigitsImage;
  public static Image plateImage;
  public static Image boxImage;
  public static Image ballImage;
  public static Image altBallImage;
  public static Image aimImage;
  public static Image burstImage;
  public static Image mapOverlayImage;
  public static Image mapImage;
  public static Image[] mapSpotImages;
  public static Image starIconImage;
  public static Image cursorImage;
  public static Image starsImage;
  public static Image goalIconsImage;
  public static Image creatureImage;
  public static Image bonusItemsImage;
  /**
   * Frame offset added to every drawSprite tile number; setFrame sets it.
   */
  public static int tileBase;
  public static Image spriteSheet;
  /**
   * Index in textTable where the group chosen by getText begins.
   */
  public static int textGroupStart;
  /**
   * Offset of the current entry within that group; nextText advances it and getText resets it.
   */
  public static int textEntry;
  /**
   * Start index in textTable of each group, filled by buildTextIndex; group n starts just after
   * the nth -1.
   */
  public static int[] textStarts = null;
  /**
   * Groups of non-negative ids passed to Screen.font.lookupString, each closed by -1; two -1 in a
   * row make a group that holds only its terminator.
   */
  public static int[] textTable = {
    36, 37, -1, 38, 39, -1, 40, -1, 41, 42, -1, -1, 43, -1, 44, -1, 45, -1, 46, -1, 47, -1,
    48, -1, 49, -1, 50, -1, 51, -1, 52, -1, 53, -1, 54, -1, -1, 55, -1, 56, -1, 57, 58,
    59, -1, 60, 61, 61, -1, 63, -1, 64, -1, -1, 83, -1, 84, -1, 85, -1, 86, -1, 87, -1,
    88, -1, 89, -1, 90, -1, 91, -1, 131, -1, 98, -1, 99, 100, 101, 102, -1, 103, 104, -1,
    -1, 105, 106, 107, 108, 109, -1, 110, 111, 112, -1, 113, 114, -1, -1, -1, -1, 60, -1, 61, -1, 61, -1
  };
  /**
   * gcPending and lastGcTime are shared across all loadImageWithGc calls, so the throttle covers
   * every image loaded that way.
   */
  public static boolean gcPending;
  public static long lastGcTime;

  /**
   * Builds the text index first so getText can work. The ball images, goal icons and message panel
   * have no null check, so they are reloaded on every call.
   */
  public static void loadCore() {
    buildTextIndex();
    ballImage = GraphicsUtil.loadImage(23, 10);
    altBallImage = GraphicsUtil.loadImage(26, 10);
    loadStars();
    loadGoalIcons();
    loadMessagePanel();
  }

  /**
   * Mode 0 loads one step: 9 is the stars, 12 the bonus items, and anything else returns false.
   * Any other mode loads every image still null.
   */
  public static boolean loadAll(int _step, int _mode) {
    if (_mode == 0) {
      switch (_step) {
        default:
          return false;
        case 9:
          loadStars();
          break;
        case 12:
          // Step 12 reloads bonusItemsImage even if it is already set, unlike the null-checked
          // load in the full path.
          bonusItemsImage = GraphicsUtil.loadImage(21, 10);
      }
      return true;
    }

    // Each image below loads only while still null, so repeat calls skip images already loaded.
    if (boxImage == null) {
      boxImage = GraphicsUtil.loadImage(27, 10);
    }

    if (plateImage == null) {
      plateImage = GraphicsUtil.loadImage(28, 10);
    }

    if (scoreDigitsImage == null) {
      scoreDigitsImage = GraphicsUtil.loadImage(29, 10);
    }

    if (aimImage == null) {
      aimImage = GraphicsUtil.loadImage(30, 10);
    }

    if (coinImage == null) {
      coinImage = GraphicsUtil.loadImage(20, 10);
    }

    if (cellEffectImage == null) {
      cellEffectImage = GraphicsUtil.loadImage(11, 10);
    }

    if (creatureImage == null) {
      creatureImage = GraphicsUtil.loadImage(22, 10);
    }

    if (burstImage == null) {
      burstImage = GraphicsUtil.loadImage(10, 10);
    }

    if (paddleImage == null) {
      paddleImage = GraphicsUtil.loadImage(31, 10);
    }

    if (paddleIconsImage == null) {
      paddleIconsImage = GraphicsUtil.loadImage(32, 10);
    }

    loadStars();
    if (bonusItemsImage == null) {
      bonusItemsImage = GraphicsUtil.loadImage(21, 10);
    }

    return true;
  }

  /**
   * mapImage goes through the GC retry path and may stay null; render keeps calling this
   * until it loads.
   */
  public static void loadMapBackground() {
    if (mapImage == null) {
      mapImage = loadImageWithGc(33, 18);
    }
    if (mapOverlayImage == null) {
      mapOverlayImage = GraphicsUtil.loadImage(8, 10);
    }
  }

  /**
   * Loads the spot images that ScreenRenderer.render draws. The spot array is created once, so its
   * five loads happen only on the first call.
   */
  public static void loadMapImages() {
    loadMapBackground();

    if (itemIcon == null) {
      itemIcon = GraphicsUtil.loadImage(13, 10);
    }
    if (mapSpotImages == null) {
      mapSpotImages = new Image[5];
      mapSpotImages[0] = GraphicsUtil.loadImage(15, 10);
      mapSpotImages[1] = GraphicsUtil.loadImage(16, 10);
      mapSpotImages[2] = GraphicsUtil.loadImage(17, 10);
      mapSpotImages[3] = GraphicsUtil.loadImage(18, 10);
      mapSpotImages[4] = GraphicsUtil.loadImage(19, 10);
    }
    if (starIconImage == null) {
      starIconImage = GraphicsUtil.loadImage(7, 10);
    }
    if (cursorImage == null) {
      cursorImage = GraphicsUtil.loadImage(9, 10);
    }
  }

  private static void loadStars() {
    if (starsImage == null) {
      starsImage = GraphicsUtil.loadImage(25, 10);
    }
  }

  /**
   * Base frames are 0, 8, 14 and 20; other actions keep the current base. The sheet loads once.
   * One cell's width and height go into GameState.tileWidth and tileHeight.
   */
  public static void setFrame(int _blockSet) {
    switch (_blockSet) {
      case 0:
        tileBase = 0;
        break;
      case 1:
        tileBase = 8;
        break;
      case 2:
        tileBase = 14;
        break;
      case 3:
      case 4:
        tileBase = 20;
    }

    // Returning early keeps the tileBase just chosen, so later calls only switch the base.
    if (spriteSheet != null) {
      return;
    }

    spriteSheet = GraphicsUtil.loadImage(12, 10);
    // The sheet is divided into 8 columns and 4 rows with truncating division; for example, a
    // 256x128 sheet gives 32x16 cells.
    GameState.tileWidth = spriteSheet.getWidth() / 8;
    GameState.tileHeight = spriteSheet.getHeight() / 4;
  }

  /**
   * Subtraction binds tighter than &, so the mask applies to the whole sum. Worked example:
   * tileBase 8 and _tile 3 give idx 10, column 2, row 1. setFrame must run first to load the
   * sheet.
   */
  public static void drawSprite(Graphics _graphics, int _tile, int _x, int _y) {
    // The sprite sheet is an 8x4 grid; wrap the frame number into it
    int idx = tileBase + _tile - 1 & 0x3F;
    int sx = (idx & 7) * GameState.tileWidth;
    int sy = (idx >> 3) * GameState.tileHeight;
    GraphicsUtil.drawImageRegion(_graphics, spriteSheet, _x, _y, sx, sy, GameState.tileWidth, GameState.tileHeight);
  }

  private static void loadGoalIcons() {
    goalIconsImage = GraphicsUtil.loadImage(24, 10);
  }

  private static void loadMessagePanel() {
     messagePanelImage = GraphicsUtil.loadImage(14, 10);
     messagePanelImage.getHeight();
  }

  /**
   * The loading mark: three squares across a 35 px span, lit one after another.
   */
  public static void drawLoader(Graphics _graphics, int _x, int _y) {
    for (int i = 0; i < 3; i++) {
      // frameCounter / 8 % 3 picks the lit square, so each square stays white for 8 frames in
      // turn; for example, frame 20 gives 20 / 8 = 2, which lights square 2.
      _graphics.setColor(i == Screen.frameCounter / 8 % 3 ? 0xFFFFFF : 0x808080);
      _graphics.fillRect(_x + i * 14, _y, 7, 7);
    }
  }

  /**
   * mapOverlayImage must already be loaded by loadMapBackground.
   */
  public static void drawOverlay(Graphics _graphics, int _x, int _y) {
    GraphicsUtil.drawImage(_graphics, mapOverlayImage, _x, _y);
  }

  /**
   * Kind 0 draws a diamond, filled with colour 0, that is 10% wider and taller than the cursor
   * image and centred on it. A 40x40 cursor gives 44x44, from x-2 to x+42. Kind 1 draws three
   * black 36 px circles in a triangle spanning 72x66. Kind 2 draws the cursor image, and any other
   * kind draws nothing.
   */
  public static void drawIcon(Graphics _graphics, int _x, int _y, int _kind) {
    switch (_kind) {
      case 0:
        int rw = GraphicsUtil.getImageWidth(cursorImage);
        int rh = GraphicsUtil.getImageHeight(cursorImage);
        int bw = GraphicsUtil.getImageWidth(cursorImage) * 110 / 100;
        int bh = GraphicsUtil.getImageHeight(cursorImage) * 110 / 100;
        int x0 = _x + (rw >> 1);
        int y0 = _y - ((bh - rh) >> 1);
        int x1 = _x + rw + ((bw - rw) >> 1);
        int y1 = _y + (rh >> 1);
        int x2 = _x + (rw >> 1);
        int y2 = _y + rh + ((bh - rh) >> 1);
        int x3 = _x - ((bw - rw) >> 1);
        int y3 = _y + (rh >> 1);
        GraphicsUtil.fillColorTriangle(_graphics, x0, y0, x1, y1, x2, y2, 0);
        GraphicsUtil.fillColorTriangle(_graphics, x0, y0, x2, y2, x3, y3, 0);
        break;

      case 1:
        _graphics.setColor(0);
        _graphics.fillArc(_x + 18, _y,  36, 36, 0, 360);
        _graphics.fillArc(_x, _y + 30, 36, 36, 0, 360);
        _graphics.fillArc(_x + 36, _y + 30, 36, 36, 0, 360);
        break;

      case 2:
        GraphicsUtil.drawImage(_graphics, cursorImage, _x, _y);
    }
  }

  /**
   * Runs once. It counts the -1 terminators to size textStarts, then walks the table recording
   * each group's start, with the inner loop stopping just past each -1. The table opens 36, 37,
   * -1, 38, 39, -1, so groups 0 and 1 start at 0 and 3.
   */
  private static void buildTextIndex() {
    if (textStarts != null) {
      return;
    }
    int count = 0;
    for (int i = 0; i < textTable.length; i++) {
      if (textTable[i] < 0) {
        count++;
      }
    }
    textStarts = new int[count];
    int n = 0;
    int pos = 0;
    while(n < count) {
      textStarts[n++] = pos;
      while (textTable[pos++] >= 0);
    }
  }

  /**
   * An _id past the last group returns and prints a diagnostic string instead of throwing. A
   * negative _sub is clamped to 0. This sets the textGroupStart/textEntry cursor that nextText advances.
   * loadCore must run first so textStarts exists.
   */
  public static String getText(int _id, int _sub) {
    String text = null;
    if (_sub < 0) {
      _sub = 0;
    }
    if (_id >= textStarts.length) {
      text = "texte hors range id:" + _id;
      System.out.println(text);
      return text;
    }

    textGroupStart = textStarts[_id];
    textEntry = _sub;
    return currentText();
  }

  /**
   * Reads whatever cursor the last getText or nextText left.
   */
  public static String currentText() {
    return Screen.font.lookupString(textTable[textEntry + textGroupStart]);
  }

  /**
   * Checks the following slot first. On the group's -1 it returns null and leaves the cursor
   * unchanged, so repeated calls keep returning null. Otherwise it advances textEntry and returns
   * that string.
   */
  public static String nextText() {
    int idx = textGroupStart + textEntry + 1;
    if (textTable[idx] < 0) {
      return null;
    }
    return Screen.font.lookupString(textTable[++textEntry + textGroupStart]);
  }

  /**
   * On a failed load, System.gc runs only when no request is pending. The pending flag clears when
   * a failure comes more than 10 s after the last request, so the failure after that calls gc
   * again. Any successful load clears the flag at once. A failure returns null, so callers retry
   * on later calls.
   */
  public static Image loadImageWithGc(int _imageId, int _resId) {
    Image img = null;
    if ((img = GraphicsUtil.loadImage(_imageId, _resId)) == null) {
      long now = System.currentTimeMillis();
      // Request a garbage collection at most once per 10 seconds of failed loads
      if (gcPending) {
        if (now - lastGcTime > 10000L) {
          gcPending = false;
        }
      } else {
        System.gc();
        gcPending = true;
        lastGcTime = now;
      }
    } else {
      gcPending = false;
    }
    return img;
  }

  /**
   * Picture 6k+j, with j below 5, loads image 34+5k+j from resource 21+k. For example, picture 13
   * loads image 45 from resource 23. Pictures 5, 11, 17, 23 and above 28 return null.
   */
  public static Image loadAlbumPicture(int _picture) {
    Image img = null;
    switch (_picture) {
      case 0:
        img = GraphicsUtil.loadImage(34, 21);
        break;
      case 1:
        img = GraphicsUtil.loadImage(35, 21);
        break;
      case 2:
        img = GraphicsUtil.loadImage(36, 21);
        break;
      case 3:
        img = GraphicsUtil.loadImage(37, 21);
        break;
      case 4:
        img = GraphicsUtil.loadImage(38, 21);
        break;
      case 6:
        img = GraphicsUtil.loadImage(39, 22);
        break;
      case 7:
        img = GraphicsUtil.loadImage(40, 22);
        break;
      case 8:
        img = GraphicsUtil.loadImage(41, 22);
        break;
      case 9:
        img = GraphicsUtil.loadImage(42, 22);
        break;
      case 10:
        img = GraphicsUtil.loadImage(43, 22);
        break;
      case 12:
        img = GraphicsUtil.loadImage(44, 23);
        break;
      case 13:
        img = GraphicsUtil.loadImage(45, 23);
        break;
      case 14:
        img = GraphicsUtil.loadImage(46, 23);
        break;
      case 15:
        img = GraphicsUtil.loadImage(47, 23);
        break;
      case 16:
        img = GraphicsUtil.loadImage(48, 23);
        break;
      case 18:
        img = GraphicsUtil.loadImage(49, 24);
        break;
      case 19:
        img = GraphicsUtil.loadImage(50, 24);
        break;
      case 20:
        img = GraphicsUtil.loadImage(51, 24);
        break;
      case 21:
        img = GraphicsUtil.loadImage(52, 24);
        break;
      case 22:
        img = GraphicsUtil.loadImage(53, 24);
        break;
      case 24:
        img = GraphicsUtil.loadImage(54, 25);
        break;
      case 25:
        img = GraphicsUtil.loadImage(55, 25);
        break;
      case 26:
        img = GraphicsUtil.loadImage(56, 25);
        break;
      case 27:
        img = GraphicsUtil.loadImage(57, 25);
        break;
      case 28:
        img = GraphicsUtil.loadImage(58, 25);
    }

    return img;
  }
}
