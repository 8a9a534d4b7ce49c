package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads and draws the game's images and looks up text ids.
 */
public final class GameAssets {

	//---------------------- Icones, interface et fond ----------------------
	public static Image headerImage;
	public static Image buttonImage;
	public static Image titleImage;
	public static Image iconImage;
	public static Image buttonBarImage;
	public static Image frameImage;
	public static Image scrollImage;
	public static Image selectImage;
	public static Image menuImage;
	// image du spinner éteint
	public static Image spinnerOffImage;
	// image du spinner allumé
	public static Image spinnerOnImage;
	public static Image arrowImage;
       
	public static Image boxImage;
	// image de la roue de loading
	public static Image progressWheelImage;
	
	// frames de l'animation (0 à 4) index 36 à 40
	public static Image[] animFrames;

	public static Image dialogImage;
	public static Image hudImage;
	// image à trois parties dessinée par drawTabs
	public static Image tabsImage;
	
	public static Image hintImage;
	public static Image titleBannerImage;
	public static Image logoImage;
	public static Image checkImage;
	public static Image sparkImage;
	public static Image scoreImage;

	public static Image leftPanelImage;
	public static Image rightPanelImage;

	//---------------------- tiles du jeu ----------------------
	// première pièce, version normale
	public static int normalTileStart;
    
	// première pièce, version flipped
	public static int flippedTileStart;
	
	// image des tiles du jeu, limitée à 64 pièces
	public static Image tileSheet;

    // index du debut du texte courant dans stringTable
    public static int stringBase;
    
    // position actuelle dans le texte courant
    public static int stringOffset;
    
    // index du debut de chaque texte dans stringTable
    public static int[] stringOffsets = null;
    
    // liste de tous les textes du jeu, chaque texte se termine par une valeur négative
    public static int[] stringTable = new int[]{
        36, 37, -1, 38, 39, -1, 40, -1, 41, 42, -1, -1, 43, -1, 44, -1, 45, -1, 46, -1, 47, -1,
        48, -1, 49, -1, 50, -1, 51, -1, 52, -1, 53, -1, 54, -1, -1, 55, -1, 56, -1, 57, 58, 59, -1, 60, 61, 61, -1,
        63, -1, 64, -1, -1, 83, -1, 84, -1, 85, -1, 86, -1, 87, -1, 88, -1, 89, -1, 90, -1, 91, -1, 131, -1, 98, -1,
        99, 100, 101, 102, -1, 103, 104, -1, -1, 105, 106, 107, 108, 109, -1, 110, 111, 112, -1, 113, 114, -1, -1,
        -1, -1, 60, -1, 61, -1, 61, -1
    };
    
    // sequence des frames d'animation de la roue
    public static int[] frameSequence = {
    	0, 1, 2, 3, 2, 1
    };

	// garbage collection déjà demandée suite à un échec de chargement
	public static boolean gcPending;
	// moment de la dernière demande de garbage collection
	public static long lastGcTime;
     
	/**
	 * Builds the text index and loads the first images.
	 */
	public static void loadStartImages() {
        // The index must exist before any getText call.
        buildStringIndex();

        spinnerOffImage = Gfx.loadImage(44, 10);
		spinnerOnImage = Gfx.loadImage(47, 10);
		loadHintImage();
		loadTitleImage();
		loadHeaderImage();
    }
    
	/**
	 * Loads images step by step before the game is drawn.
	 * @param step loading step
	 * @param type 0 loads only the image of the given step, otherwise all game images
	 * @return false when there is nothing left to load for this step
	 */
	public static boolean loadGameImages(final int step, int type) {
		// In step mode only steps 9 and 12 load anything. Every other step returns false, which
		// the caller takes as the end of loading.
		if (type == 0) {
			switch (step) {
			case 9:
				loadHintImage();
				break;
			case 12:
				scoreImage = Gfx.loadImage(42, 10);
				break;
			default:
				return false;
            }
            return true;
        }
		
        // The two panels are loaded again on every call, while the other images are loaded only
        // when still null.
        leftPanelImage = Gfx.loadImage(55, 20);
        rightPanelImage = Gfx.loadImage(56, 20);
		if (menuImage==null) menuImage = Gfx.loadImage(48, 10);
        if (selectImage==null) selectImage = Gfx.loadImage(49, 10);
        if (scrollImage==null) scrollImage = Gfx.loadImage(50, 10);
        if (arrowImage==null) arrowImage = Gfx.loadImage(51, 10);
        if (iconImage==null) iconImage = Gfx.loadImage(41, 10);
        if (titleImage==null) titleImage = Gfx.loadImage(29, 10);
        if (checkImage==null) checkImage = Gfx.loadImage(43, 10);
        if (boxImage==null) boxImage = Gfx.loadImage(28, 10);
        if (buttonBarImage==null) buttonBarImage = Gfx.loadImage(52, 10);
        if (frameImage==null) frameImage = Gfx.loadImage(53, 10);
        loadHintImage();
        if (scoreImage==null) scoreImage = Gfx.loadImage(42, 10);
        return true;
    }
    
	/**
	 * Loads the logo, wheel and spark images if needed.
	 */
	private static void loadMenuImages() {
        if (logoImage == null) logoImage = Gfx.loadImage(54, 18);
        if (progressWheelImage == null) progressWheelImage = Gfx.loadImage(26, 10);
        if (sparkImage == null) sparkImage = Gfx.loadImage(31, 10);
    }
    
	/**
	 * Loads the HUD images if needed.
	 */
	public static void loadHudImages() {
		loadMenuImages();
		if (dialogImage == null) dialogImage = Gfx.loadImage(34, 10);
		// Only the array is tested, so a frame whose load gave null is not retried later.
		if (animFrames == null) {
			animFrames = new Image[5];
			animFrames[0] = Gfx.loadImage(36, 10);
			animFrames[1] = Gfx.loadImage(37, 10);
			animFrames[2] = Gfx.loadImage(38, 10);
            animFrames[3] = Gfx.loadImage(39, 10);
            animFrames[4] = Gfx.loadImage(40, 10);
		}
		if (hudImage == null) hudImage = Gfx.loadImage(25, 10);
        if (tabsImage == null) tabsImage = Gfx.loadImage(27, 10);
    }
    
	/**
	 * Loads the hint image if needed.
	 */
	private static void loadHintImage() {
        if (hintImage == null)
			hintImage = Gfx.loadImage(46, 10);
    }
    
	/**
	 * Sets the tile offsets of the chosen level and loads the tile sheet if needed.
	 * @param level the chosen level number
	 */
	public static void setLevel(final int level) {
		// Levels 3 and 4 share the same offsets. Any other level keeps the offsets of the previous
		// call.
		switch (level) {
		case 0:
			normalTileStart = 0;
            flippedTileStart = 32;
            break;
		case 1:
			normalTileStart = 8;
            flippedTileStart = 39;
            break;
		case 2:
			normalTileStart = 14;
            flippedTileStart = 45;
            break;
		case 3:
			normalTileStart = 20;
            flippedTileStart = 51;
            break;
		case 4:
			normalTileStart = 20;
            flippedTileStart = 51;
            break;
        }
		// tileset is in memory
		if (tileSheet != null)
			return;
		// The sheet is loaded only once, but the offsets above are updated on every call.
		tileSheet = Gfx.loadImage(30, 10);
        // Tile size is always an eighth of the sheet. It is set only when the sheet is loaded, so
        // drawTile relies on setLevel having run first.
        Game.tileWidth = tileSheet.getWidth()/8;
        Game.tileHeight = tileSheet.getHeight()/8;
    }
    
	/**
	 * Shows the tile
	 * @param graphics (Graphics) the graphics
	 * @param tileIndex (int) the tile index, starting at 1
	 * @param x (int) the X position
	 * @param y (int) the Y position
	 * @param flipped (boolean) use the flipped tiles
	 */
	public static void drawTile(final Graphics graphics, final int tileIndex, final int x, final int y, final boolean flipped) {
        // the sheet holds 8x8 tiles
        final int tile = ((flipped? flippedTileStart : normalTileStart) + tileIndex - 1) & 0x3f;
        
        // The sheet is an 8x8 grid, so the index is wrapped to 0..63 with & 0x3f, its low 3 bits
        // give the column and the rest give the row. Example: normalTileStart 8 and tileIndex 3
        // give 10, which is column 2, row 1.
        Gfx.drawRegion(graphics, tileSheet, x, y, (tile & 0x07)*Game.tileWidth, (tile >> 3)*Game.tileHeight, Game.tileWidth, Game.tileHeight);
    }

	/**
	 * Images for HomeScreen
	 */
	private static void loadHeaderImage() {
		headerImage = Gfx.loadImage(35, 10);
		
        final int gradientImageHeight = headerImage.getHeight();
    }
    
    private static void loadTitleImage(){
		titleBannerImage = Gfx.loadImage(45, 10);
    }
    
	/**
	 * Adds a rotating wheel.<br>
	 * The frame of the image is chosen from the system time.
	 *
	 * @param graphics (Graphics) context graphics
	 * @param x (int) position X
	 * @param y (int) position Y
	 */
	public static void drawWheel(final Graphics graphics, final int x, final int y) {
        final int w = progressWheelImage.getWidth() >> 1;    // Une tuile

		final int h = progressWheelImage.getHeight() >> 1;    // Une ligne seulement
        final long time = System.currentTimeMillis() / 250;
        int frame = frameSequence[(int) (time % frameSequence.length)];
        
        // The wheel image is a 2x2 grid. Bit 0 of the frame picks the column and bit 1 the row, so
        // frame 3 is drawn from (w, h). The frame changes every 250 ms, and the 6-step sequence
        // loops every 1.5 s.
        Gfx.drawRegion(graphics, progressWheelImage, x, y, (frame & 1)*w, (frame >> 1)*h, w, h);
    }
    
	/**
	 * Shows the desired tabs
	 * @param graphics the graphics
	 * @param x the X position of the tab
	 * @param y the Y position of the tab
	 * @param part the part of the image to show (0 to 2)
	 */
	public static void drawTabs(final Graphics graphics, int x, int y, int part) {
		final int w = Gfx.imageWidth(tabsImage) / 3;    // Une tuile
        final int h = Gfx.imageHeight(tabsImage);    // Une ligne seulement
 
        // The tabs image is split into three equal columns. Part 2 starts at x = 2*w, and any
        // part outside 0..2 reads outside the image.
        Gfx.drawRegion(graphics, tabsImage, x, y, part*w, 0, w, h);
    }
 
	// adds offsets of all strings
	private static void buildStringIndex() {
		// The index is built only once. getText needs it, and before it is built stringOffsets is
		// null.
		if (stringOffsets != null)
			return;
		
		int stringsNumber = 0;
		for (int i = 0; i < stringTable.length; i++) {
			if (stringTable[i]<0)
				stringsNumber++;
        }
        stringOffsets = new int[stringsNumber];
        
        // compute shift
		for (int i=0, k=0; k<stringsNumber;) {
			// Each text starts right after the previous negative terminator. The while loop steps
			// i past that terminator, so the table start 36, 37, -1, 38, 39, -1 gives offsets 0
			// and 3. An empty text, such as -1, -1, gets its own offset pointing at a terminator.
			stringOffsets[k++] = i;
			while (stringTable[i++] >= 0) {};
        }
    }
    
	/**
	 * Returns the text and sets the reading position.
	 * @param stringNumber (index of the Text)
	 * @param line (int) line of the text to start with
	 * @return (String) the required text
	 */
    public static String getText(int stringNumber, int line) {
		if (line < 0)
			line = 0;

		// An id past the end returns a message instead of throwing, and the reading position is
		// left unchanged.
		if (stringNumber >= stringOffsets.length) {
			String str = "texte hors range id:" + stringNumber;
			System.out.println(str);
			return str;
        }

		stringBase = stringOffsets[stringNumber];
		// line is not checked against the text length, so it must be below the number of lines in
		// that text.
		stringOffset = line;
        
		return currentText();
    }

	/**
	 * Returns the current reading position text
	 * @return (String) current text
	 */
    public static String currentText() {
        int textId = stringTable[stringOffset + stringBase];
        
        return Engine.texts.getText(textId);
    }
    
	/**
	 * Returns the next text in string array of requested
	 * @return (String) The next text, or null at the end.
	 */
    public static String nextText() {
		// Looks one entry ahead. stringOffset moves only when another line exists, so after null
		// the position stays on the last line.
		if (stringTable[stringBase + stringOffset + 1] < 0)
			return null;

        // next line
        return Engine.texts.getText(stringTable[++stringOffset + stringBase]);
    }
    
	/**
	 * Allows management of the loading of images that tend to fragment memory.
	 * 
	 * @param id picture number in the resource file
	 * @param resourceFile number of the resource file that holds the image
	 * @return the loaded image, or null
	 */
	public static Image loadImageWithGc(final int id, final int resourceFile) {
        Image img = Gfx.loadImage(id, resourceFile);

		if (img == null) {
            long now = System.currentTimeMillis();
			// Only the first failure asks for a collection. Further failures within 10 s do
			// nothing, and after that the flag is cleared so the next failure asks again. Any
			// success clears the flag.
			if (gcPending) {
				if (now - lastGcTime > 10000) {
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
	 * Loads and returns an album picture: number 6k+j, with j below 5, is picture j of resource
	 * file 21+k
	 * @param number number of the picture
	 * @return the required image, or null for an unknown number
	 */
	public static Image getAlbumPicture(int number) {
        Image img = null;
		// Numbers 5, 11, 17, 23, anything above 28 and negative numbers return null. The loader is
		// called on every call, and nothing is kept here.
		switch (number) {
		case 0:
			img = Gfx.loadImage(57, 21);
			break;
		case 1:
			img = Gfx.loadImage(58, 21);
			break;
        case 2:
			img = Gfx.loadImage(59, 21);
			break;
        case 3:
			img = Gfx.loadImage(60, 21);
			break;
        case 4:
			img = Gfx.loadImage(61, 21);
			break;
		case 6:
			img = Gfx.loadImage(62, 22);
			break;
        case 7:
			img = Gfx.loadImage(63, 22);
			break;
        case 8:
			img = Gfx.loadImage(64, 22);
			break;
        case 9:
			img = Gfx.loadImage(65, 22);
			break;
        case 10:
			img = Gfx.loadImage(66, 22);
			break;
		case 12:
			img = Gfx.loadImage(67, 23);
			break;
        case 13:
			img = Gfx.loadImage(68, 23);
			break;
        case 14:
			img = Gfx.loadImage(69, 23);
			break;
        case 15:
			img = Gfx.loadImage(70, 23);
			break;
        case 16:
			img = Gfx.loadImage(71, 23);
			break;
		case 18:
			img = Gfx.loadImage(72, 24);
			break;
        case 19:
			img = Gfx.loadImage(73, 24);
			break;
        case 20:
			img = Gfx.loadImage(74, 24);
			break;
        case 21:
			img = Gfx.loadImage(75, 24);
			break;
        case 22:
			img = Gfx.loadImage(76, 24);
			break;
		case 24:
			img = Gfx.loadImage(77, 25);
			break;
        case 25:
			img = Gfx.loadImage(78, 25);
			break;
        case 26:
			img = Gfx.loadImage(79, 25);
			break;
        case 27:
			img = Gfx.loadImage(80, 25);
			break;
        case 28:
			img = Gfx.loadImage(81, 25);
			break;
		}
		return img;
    }
}
