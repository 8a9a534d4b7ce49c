/*
 * Runs the front-end menus: a table-driven list of items that slides in from the left, takes up,
 * down and select input, then slides out before acting on the chosen item's target. loadMenuData
 * must fill menuTable before enterScreen or update use it, and loadScreen loads the shared images
 * that paint needs. Each frame, update returns -1 to stay here or a target from 100 to 199 for the
 * caller to act on. Targets below 100 open another menu row, and targets from 200 open an overlay
 * (text panels, a link image or a paged image gallery) whose show, update, paint and hide methods
 * are chosen through screenId. All state is static and shared between the update and paint paths,
 * and a small stack remembers menus for back navigation.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Working copy of the menu rows, built by loadMenuData from menuData; every index into it is a
     * menu id, and the update and paint paths only read it.
     */
    public static int[][] menuTable;

    // Each row: item count, title text id (-1 for none), the item text ids, then the target of each item.
    public static final int[][] defaultMenuTable = {{7, -1, 7, 8, 9, 32, 24, 15, 10, 1, 101, 3, 8, 9, 200, 4}};

    /**
     * Menu rows indexed by menu id, laid out as described above defaultMenuTable. A target below
     * 100 opens that row, 100 to 199 is handed back by update, 200 and up opens an overlay, and -1
     * keeps the list in place so the item acts at once. Row 1, {2, -1, 13, 11, 100, 100}, has two
     * items with text ids 13 and 11, both returning 100.
     */
    public static final int[][] menuData = {{7, -1, 7, 6, 9, 32, 24, 15, 10, 14, 202, 3, 8, 9, 200, 4},
            {2, -1, 13, 11, 100, 100}, new int[0], {2, -1, 19, 16, -1, 5}, {2, 14, 18, 17, 131, 0},
            {5, -1, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1}, {5, -1, 0, 1, 2, 3, 4, 121, 121, 121, 121, 121},
            {2, -1, 19, 20, 122, 122}, {2, -1, 35, 31, 203, 203}, {2, -1, 133, 134, 204, 204},
            {4, -1, 25, 9, 32, 23, 133, 3, 8, 12}, {2, 14, 18, 17, 134, 10}, {2, 14, 18, 17, 136, 10},
            {2, 14, 18, 17, 137, 0}, {3, -1, 132, 8, 137, 1, 101, 205}};

    public static Image titleImage = null;

    public static Image iconImage = null;

    public static Image linkImage = null;

    public static Image arrowImage = null;

    /**
     * Reset to 1 by loadScreen; update only counts it down by 16 while it is above 1, and acts on
     * a 100-plus target once it is at or below 1.
     */
    public static int slideOffset = 1;

    /**
     * Index of the highlighted item within the current row, from 0 to itemCount - 1.
     */
    public static int selectedItem;

    /**
     * Item that opened the current overlay, copied from selectedItem when the overlay starts;
     * showMessage and showScores choose their content by it.
     */
    public static int savedSelection;

    /**
     * Menu row whose items are listed; it stays set while an overlay runs so goBack can re-enter
     * it.
     */
    public static int currentMenu;

    /**
     * Set once an item or back is accepted; it switches update from sliding items in to sliding
     * them out and stops reading input.
     */
    public static boolean itemActivated;

    /**
     * Set when an item's offset has slid a full screen width away, which triggers acting on
     * pendingTarget.
     */
    public static boolean slideOutDone;

    /**
     * Set when an item reaches offset 0; input is read only after this.
     */
    public static boolean itemsArrived;

    public static int itemCount;

    /**
     * Target chosen by select or popped by back, read when the slide-out ends; loadScreen also
     * seeds it with the screen it loads.
     */
    public static int pendingTarget;

    /**
     * Either a menu row id or an overlay id from 200 to 205; update and paint dispatch on it.
     */
    public static int screenId;

    /**
     * Height of the title block from the last paintHeader call, used by the overlays to place
     * their text panel.
     */
    public static int titleHeight;

    /**
     * Either 0 or 1, added to an item's text id in paint to show its alternate label.
     */
    public static int labelOffset;

    /**
     * Horizontal slide offset of each item in pixels, 0 when in place; a row must have at most 10
     * items to fit.
     */
    public static int[] itemOffsets = new int[10];

    /**
     * Menu ids to return to on back, filled by pushStack up to 15 entries.
     */
    public static int[] navStack = new int[16];

    /**
     * Number of entries on navStack, which is also the next free slot.
     */
    public static int stackTop = 0;

    /**
     * Gap between the start offsets of consecutive items, one screen width, so each item enters
     * one screen width behind the item above it.
     */
    public static final int itemSpacing = GameCanvas.screenWidth;

    /**
     * Left x of every item at rest, one eighth of the screen width; on a 240-pixel screen it is
     * 30.
     */
    public static final int itemMargin = GameCanvas.screenWidth / 8;

    public static boolean initialized = false;

    /**
     * Number of cheat A keys matched so far, used as the index into cheatASequence.
     */
    public static int cheatAStep = 0;

    // Key sequence that unlocks cheat A
    public static int[] cheatASequence = {-3, -4, -3, -4, -5};

    /**
     * Number of cheat B keys matched so far, used as the index into cheatBSequence.
     */
    public static int cheatBStep = 0;

    // Key sequence that unlocks cheat B
    public static int[] cheatBSequence = {-2, -1, -2, -1, -5};

    /**
     * Scores text built by showScores and held for the panel until hideScores.
     */
    public static char[] textBuffer;

    /**
     * Extra x shift of the gallery preview; showGallery resets it to 0.
     */
    public static int pageOffsetX;

    public static int panelX;

    public static int panelY;

    public static int panelWidth;

    public static int panelHeight;

    /**
     * Gallery page shown, from 0 to maxPageIndex.
     */
    public static int pageIndex;

    public static int maxPageIndex;

    /**
     * Number of five-page steps unlocked, set by showGallery.
     */
    public static int unlockSteps;

    /**
     * Preview or placeholder image for the current gallery page; set to null whenever the page
     * changes so the next paint loads the new one.
     */
    public static Image pageImage;

    public static Image tileImage;

    public static Image barImage;

    public static Image bannerImage;

    /**
     * Position in Progress.waveTable for the bar animation, advanced by 2 on every background
     * paint.
     */
    public static int scrollPhase;

    /**
     * Shows menu row screen from its first item: clears the selection and slide flags and places
     * every item off-screen to the left, each a further screen width out. On a 240-pixel screen
     * item 0 starts at -270 and item 1 at -510, so they arrive one after another. Menu 0 empties
     * the back stack and marks the game as not started; menus 0 and 10 get soft keys (0, -1),
     * every other menu (0, 1).
     */
    public static void enterScreen(int screen) {
        selectedItem = 0;
        savedSelection = 0;
        itemActivated = false;
        slideOutDone = itemsArrived = false;
        currentMenu = screen;
        itemCount = menuTable[screen][0];
        for (int i = 0; i < itemCount; i++) {
            itemOffsets[i] = -(GameCanvas.screenWidth + itemMargin + i * itemSpacing);
        }
        screenId = screen;
        if (screen == 0) {
            resetStack();
            GameCanvas.gameStarted = false;
            GameCanvas.setSoftKeys(0, -1);
            SoundPlayer.playSound(0, -1);
            GameCanvas.menuVisible = true;
        } else if (screen == 10) {
            GameCanvas.setSoftKeys(0, -1);
        } else {
            GameCanvas.setSoftKeys(0, 1);
        }
    }

    /**
     * Builds menuTable as a row-by-row copy of menuData, so writes to menuTable leave menuData
     * unchanged. When success is false, row 0 is replaced by the row in defaultMenuTable, whose
     * second item has text id 8 instead of 6 and whose first two targets are 1 and 101 instead of
     * 14 and 202.
     */
    public static void loadMenuData(boolean success) {
        int rowCount = menuData.length;
        menuTable = new int[rowCount][];
        for (int r = 0; r < rowCount; r++) {
            int len = menuData[r].length;
            menuTable[r] = new int[len];
            System.arraycopy(menuData[r], 0, menuTable[r], 0, len);
        }
        if (!success) {
            int len = defaultMenuTable[0].length;
            menuTable[0] = null;
            menuTable[0] = new int[len];
            System.arraycopy(defaultMenuTable[0], 0, menuTable[0], 0, len);
        }
    }

    /**
     * Makes screen the pending screen and loads the title, icon and arrow images once each;
     * paintHeader and paintGallery draw the title and arrow images loaded here.
     */
    public static void loadScreen(int screen) {
        slideOffset = 1;
        screenId = pendingTarget = screen;
        if (titleImage == null) {
            titleImage = GraphicsUtil.loadPacked(21, 4);
        }
        if (iconImage == null) {
            iconImage = GraphicsUtil.loadPacked(22, 4);
        }
        if (arrowImage == null) {
            arrowImage = GraphicsUtil.loadPacked(24, 4);
        }
    }

    /**
     * Called when the menus are left for a target from 100 to 199; loadScreen loads the image
     * again when it is null.
     */
    private static void releaseTitleImage() {
        titleImage = null;
    }

    /**
     * Advances one frame and returns -1, or a target from 100 to 199 for the caller. Overlay
     * screens hand the frame to their own handler. Otherwise items slide in, then input moves the
     * selection, and once an item is chosen they slide out before its target is acted on.
     */
    public static int update() {
        switch (screenId) {
            // Screen 1 lists its items only when a saved game can be resumed; otherwise it returns
            // 100 at once.
            case 1: {
                if (GameState.resumeAvailable) {
                    break;
                }
                return 100;
            }
            case 200: {
                return actOnBack();
            }
            case 201: {
                return onBackFromHelp();
            }
            case 202: {
                return onBackFromLink();
            }
            case 203: {
                return checkCheats();
            }
            case 204: {
                return onBackFromScores();
            }
            case 205: {
                return updateGallery();
            }
        }
        // Sliding in, each offset becomes 8/20 of itself per frame, rounded toward zero: -270 goes
        // to -108, -43, -17, -6, -2, 0, and the next frame marks the items as arrived. Sliding
        // out, every offset starts at -1 and is multiplied by 4 (-1, -4, -16, -64, -256) until it
        // is a screen width or more away.
        for (int i = 0; i < itemCount; i++) {
            if (!itemActivated) {
                if (itemOffsets[i] < 0) {
                    itemOffsets[i] = itemOffsets[i] * 8 / 20;
                } else {
                    itemOffsets[i] = 0;
                    itemsArrived = true;
                }
                continue;
            }
            if (GraphicsUtil.abs(itemOffsets[i]) < GameCanvas.screenWidth) {
                itemOffsets[i] = itemOffsets[i] * 32 / 8;
                continue;
            }
            // Any item a full width away ends the slide-out; all items start at -1 together, so
            // they finish on the same frame.
            slideOutDone = true;
        }
        if (slideOutDone) {
            // Targets from 100 up are acted on here; lower targets open another menu row through
            // enterScreen.
            if (pendingTarget >= 100) {
                if (slideOffset > 1) {
                    slideOffset -= 16;
                } else if (pendingTarget < 200) {
                    if (currentMenu == 6) {
                        GameCanvas.applyOption(GameCanvas.optionValues[selectedItem]);
                    } else if (currentMenu == 7) {
                        if (selectedItem == 0) {
                            GameCanvas.soundEnabled = true;
                        } else {
                            GameCanvas.soundEnabled = false;
                        }
                    }
                    releaseTitleImage();
                    return pendingTarget;
                } else {
                    // Overlay screens keep currentMenu as the menu to return to. savedSelection
                    // records which item opened the overlay, and the text shown depends on it.
                    screenId = pendingTarget;
                    slideOutDone = false;
                    savedSelection = selectedItem;
                    onScreenEnter(screenId);
                }
            } else {
                enterScreen(pendingTarget);
            }
        } else if (!itemActivated && itemsArrived) {
            // A confirm press is treated as key -5, so both select the item.
            if (GameCanvas.isConfirmPressed()) {
                GameCanvas.lastKey = -5;
            }
            switch (GameCanvas.lastKey) {
                // Key -2 moves to the next item and -1 to the previous one, wrapping at both ends;
                // with 7 items, going back from item 0 selects item 6.
                case -2:
                    selectedItem++;
                    if (selectedItem > itemCount - 1) {
                        selectedItem = 0;
                    }
                    break;
                case -1:
                    selectedItem--;
                    if (selectedItem < 0) {
                        selectedItem = itemCount - 1;
                    }
                    break;
                case -5:
                    // Targets follow the item text ids, starting at itemCount + 2; in row 0, with
                    // 7 items, the target of item 1 is at index 10.
                    pendingTarget = menuTable[currentMenu][itemCount + 2 + selectedItem];
                    if (pendingTarget != -1) {
                        itemActivated = true;
                        for (int i = 0; i < itemCount; i++) {
                            itemOffsets[i] = -1;
                        }
                        // Only rows other than the main menu are pushed, so back returns to the
                        // menu that opened the new one; 100-plus targets and target 0 leave the
                        // stack unchanged.
                        if (pendingTarget < 100 && pendingTarget != 0) {
                            pushStack(currentMenu);
                        }
                        if (currentMenu == 5) {
                            GameCanvas.applyOption(GameCanvas.optionValues[selectedItem]);
                        }
                    } else if (currentMenu == 3) {
                        switch (selectedItem) {
                            case 0: {
                                if (GameCanvas.soundEnabled) {
                                    GameCanvas.soundEnabled = false;
                                    SoundPlayer.stopAll();
                                } else {
                                    GameCanvas.soundEnabled = true;
                                }
                                break;
                            }
                        }
                    } else if (currentMenu == 5) {
                        GameCanvas.applyOption(GameCanvas.optionValues[selectedItem]);
                    }
                    break;
            }
        }
        // Back pops the menu that opened this one and slides out toward it; an empty stack gives
        // 0, the main menu. Menus 6 and 7 take no action on back, and a pendingTarget of 0 also
        // blocks it.
        if (itemsArrived && !itemActivated) {
            if (currentMenu == 7 || currentMenu == 6) {
                if (GameCanvas.isBackPressed()) {
                }
            } else if (pendingTarget != 0 && GameCanvas.isBackPressed()) {
                pendingTarget = popStack();
                itemActivated = true;
                for (int i = 0; i < itemCount; i++) {
                    itemOffsets[i] = -1;
                }
            }
        }
        return -1;
    }

    /**
     * Draws the header, then the active overlay, then the title and items of currentMenu. Items
     * are centred between the header and a 22-pixel bottom strip, counting one extra row for the
     * title: with a 320-pixel screen, a 60-pixel header and 20-pixel lines, itemHeight is 24 and
     * startY is 60 + (238 - 192) / 2 = 83 for 7 items, so item 0 sits at 107.
     */
    public static void paint(Graphics g) {
        titleHeight = paintHeader(g);
        final int bottomStrip = 22;
        int availableHeight = GameCanvas.screenHeight - titleHeight - bottomStrip;
        int itemHeight = GameCanvas.font.lineHeight * 120 / 100;
        int startY = titleHeight + (availableHeight - itemHeight * (itemCount + 1)) / 2;
        switch (screenId) {
            case 200: {
                paintInfo(g);
                break;
            }
            case 202: {
                paintLink(g);
                break;
            }
            case 203: {
                paintMessage(g);
                break;
            }
            case 204: {
                paintScores(g);
                break;
            }
            case 205: {
                paintGallery(g);
                break;
            }
        }
        // A title id of -1 means the row has no title.
        if (menuTable[currentMenu][1] != -1) {
            GameCanvas.font.drawTitle(g, menuTable[currentMenu][1], 0, titleHeight, GameCanvas.screenWidth, 1, false);
        }
        // Items are still drawn while an overlay is up, at the offsets left by the slide-out.
        for (int i = 0; i < itemCount; i++) {
            labelOffset = 0;
            // Item 0 of menu 3 shows its alternate label while sound is off.
            if (currentMenu == 3) {
                switch (i) {
                    case 0: {
                        if (!GameCanvas.soundEnabled) {
                            labelOffset = 1;
                        }
                        break;
                    }
                }
            }
            // The +labelOffset picks the alternate label text id that follows the normal one.
            GameCanvas.font.drawItem(g, menuTable[currentMenu][i + 2] + labelOffset, itemMargin + itemOffsets[i], startY + itemHeight * (i + 1), selectedItem == i);
        }
    }

    /**
     * Runs the setup for an overlay when update switches to it; 201 has no setup, and ids outside
     * 200 to 205 do nothing.
     */
    private static void onScreenEnter(int screen) {
        switch (screen) {
            case 200: {
                showInfoScreen();
                return;
            }
            case 201: {
                return;
            }
            case 202: {
                showLink();
                return;
            }
            case 203: {
                showMessage();
                return;
            }
            case 204: {
                showScores();
                return;
            }
            case 205: {
                showGallery();
                return;
            }
        }
    }

    /**
     * Undoes the setup done by onScreenEnter for the same id before goBack returns to currentMenu.
     */
    private static void onScreenExit(int screen) {
        switch (screen) {
            case 200: {
                hideInfoScreen();
                return;
            }
            case 201: {
                return;
            }
            case 202: {
                hideLink();
                return;
            }
            case 203: {
                hideMessage();
                return;
            }
            case 204: {
                hideScores();
                return;
            }
            case 205: {
                hideGallery();
                return;
            }
        }
    }

    /**
     * Lays out the text in a panel 80% of the screen wide, centred, starting below the title and
     * ending above the 22-pixel strip; on a 240-pixel screen it is 192 wide at x 24. The text is
     * the header from GameCanvas, a blank line, then text 22.
     */
    private static void showInfoScreen() {
        TextUtil.reset();
        int panelWidth = GameCanvas.screenWidth * 80 / 100;
        GameCanvas.textPanel.setSize(panelWidth, GameCanvas.screenHeight - titleHeight - 22);
        GameCanvas.textPanel.setPosition((GameCanvas.screenWidth - panelWidth) / 2, titleHeight);
        String headerText = GameCanvas.getInfoHeader();
        char[] formatted = GraphicsUtil.concat(GameCanvas.font.toChars("" + headerText + "\n\n"), TextUtil.getText(22));
        GameCanvas.font.layoutText(formatted, panelWidth);
        GameCanvas.textPanel.active = true;
        GameCanvas.setSoftKeys(-1, 1);
    }

    private static void hideInfoScreen() {
        TextUtil.reset();
    }

    /**
     * The overlay only watches for back each frame and keeps the menu in control by returning -1.
     */
    private static int actOnBack() {
        goBack();
        return -1;
    }

    private static void paintInfo(Graphics g) {
        GameCanvas.textPanel.paint(g, false, false);
    }

    /**
     * Shows text 33 when the overlay was opened from item 1 and text 34 otherwise; both items of
     * menu 8 open this overlay.
     */
    private static void showMessage() {
        TextUtil.scrollLine = TextUtil.scrollPage = 0;
        int panelWidth = GameCanvas.screenWidth * 80 / 100;
        GameCanvas.textPanel.setSize(panelWidth, GameCanvas.screenHeight - titleHeight - 22);
        GameCanvas.textPanel.setPosition((GameCanvas.screenWidth - panelWidth) / 2, titleHeight);
        GameCanvas.textPanel.active = true;
        TextUtil.reset();
        int textId = savedSelection == 1 ? 33 : 34;
        char[] message = TextUtil.getText(textId);
        GameCanvas.font.layoutText(message, panelWidth);
        GameCanvas.setSoftKeys(-1, 1);
    }

    private static void hideMessage() {
        TextUtil.reset();
    }

    /**
     * Watches for back like the other overlays, then feeds each key press into both cheat
     * sequences. Frames with lastKey 0 carry no key and keep progress. A key that does not match
     * the next expected one resets progress without being tried as a first key, so -3 followed by
     * -3 leaves cheat A at step 0, not 1. Completing a sequence sets its Progress flag and starts
     * it over.
     */
    private static int checkCheats() {
        goBack();
        if (GameCanvas.lastKey == 0) {
            return -1;
        }
        if (GameCanvas.lastKey == cheatASequence[cheatAStep]) {
            System.out.println("cheat A step " + cheatAStep);
            cheatAStep++;
            if (cheatAStep == cheatASequence.length) {
                System.out.println("cheat A activated");
                Progress.cheatA = true;
                // The cheat A sound plays only while a game session exists.
                if (GameState.session != null) {
                    AudioMixer.play(30, true);
                }
                cheatAStep = 0;
            }
        } else {
            cheatAStep = 0;
        }
        if (GameCanvas.lastKey == cheatBSequence[cheatBStep]) {
            System.out.println("cheat B step " + cheatBStep);
            cheatBStep++;
            if (cheatBStep == cheatBSequence.length) {
                System.out.println("cheat B activated");
                Progress.cheatB = true;
                cheatBStep = 0;
            }
        } else {
            cheatBStep = 0;
        }
        return -1;
    }

    private static void paintMessage(Graphics g) {
        GameCanvas.textPanel.paint(g, false, false);
    }

    /**
     * Builds the text from text 21 and a newline, then three entries, each with a newline before
     * and after: entries 3 to 5 when opened from item 1, entries 0 to 2 otherwise.
     */
    private static void showScores() {
        int panelWidth = GameCanvas.screenWidth * 80 / 100;
        int panelHeight = GameCanvas.screenHeight - (titleHeight + 22);
        GameCanvas.textPanel.setSize(panelWidth, panelHeight);
        GameCanvas.textPanel.setPosition((GameCanvas.screenWidth - panelWidth) / 2, titleHeight);
        GameCanvas.textPanel.active = true;
        TextUtil.scrollLine = 0;
        TextUtil.scrollPage = 0;
        TextUtil.reset();
        textBuffer = TextUtil.getText(21);
        textBuffer = TextUtil.append(textBuffer, GameCanvas.font.toChars("\n"));
        if (savedSelection != 1) {
            for (int i = 0; i < 3; i++) {
                textBuffer = TextUtil.append(textBuffer, GameCanvas.font.toChars("\n" + GameState.scoreEntries[i] + "\n"));
            }
        } else {
            for (int i = 3; i < 6; i++) {
                textBuffer = TextUtil.append(textBuffer, GameCanvas.font.toChars("\n" + GameState.scoreEntries[i] + "\n"));
            }
        }
        GameCanvas.font.layoutText(textBuffer, panelWidth);
        GameCanvas.setSoftKeys(-1, 1);
    }

    private static void hideScores() {
        TextUtil.reset();
        textBuffer = null;
    }

    private static int onBackFromScores() {
        goBack();
        return -1;
    }

    private static void paintScores(Graphics g) {
        GameCanvas.textPanel.paint(g, false, false);
    }

    private static int onBackFromHelp() {
        goBack();
        return -1;
    }

    private static void showGallery() {
        // Each 6 unlocks open one step of five pages. For example 14 unlocked gives 2 steps, so
        // maxPageIndex = 9 (counter 1/10). A non-zero galleryMode opens all 25 previews, 0..24.
        unlockSteps = GameState.unlockedCount / 6;
        // The gallery panel starts at y 1 and spans the full height minus the 22-pixel strip,
        // since paintHeader draws no title on screen 205.
        int panelWidth = GameCanvas.screenWidth * 80 / 100;
        int panelHeight = GameCanvas.screenHeight - 22;
        GameCanvas.textPanel.setSize(panelWidth, panelHeight);
        GameCanvas.textPanel.setPosition((GameCanvas.screenWidth - panelWidth) / 2, 1);
        GameCanvas.textPanel.active = true;
        TextUtil.scrollLine = TextUtil.scrollPage = 0;
        TextUtil.reset();
        pageOffsetX = pageIndex = 0;
        // With unlockSteps 0 this is -1; a non-zero galleryMode then raises it to 24 below.
        maxPageIndex = unlockSteps * 5 - 1;
        MenuScreen.panelWidth = panelWidth;
        MenuScreen.panelHeight = panelHeight;
        panelX = (GameCanvas.screenWidth - panelWidth) / 2;
        panelY = 1;
        pageImage = null;
        if (GameState.galleryMode != 0) {
            maxPageIndex = 24;
        }
        GameCanvas.setSoftKeys(-1, 1);
    }

    private static void hideGallery() {
        pageImage = null;
    }

    /**
     * Pages turn only when something is unlocked or galleryMode is non-zero: key -3 goes back and
     * -4 forward, staying within 0 to maxPageIndex. Clearing pageImage makes the next paint load
     * the new page.
     */
    private static int updateGallery() {
        if (unlockSteps != 0 || GameState.galleryMode != 0) {
            if (GameCanvas.lastKey == -3) {
                if (pageIndex > 0) {
                    pageIndex--;
                    pageImage = null;
                }
            }
            if (GameCanvas.lastKey == -4) {
                if (pageIndex < maxPageIndex) {
                    pageIndex++;
                    pageImage = null;
                }
            }
        }
        goBack();
        return -1;
    }

    private static void paintGallery(Graphics g) {
        GameCanvas.textPanel.paint(g, false, false);
        // With nothing unlocked and galleryMode other than 1, only the placeholder image 23 is
        // centred in the panel.
        if (unlockSteps != 0 || GameState.galleryMode == 1) {
            loadPreview(pageIndex);
            // The preview is centred across the panel, shifted by pageOffsetX, with its bottom
            // resting on the panel footer.
            if (pageImage != null) {
                int bottomMargin = GameCanvas.textPanel.footerHeight();
                int imgW = GraphicsUtil.getWidth(pageImage);
                int imgH = GraphicsUtil.getHeight(pageImage);
                GraphicsUtil.drawImage(g, pageImage, pageOffsetX + (panelX + (panelWidth - imgW) / 2), panelY + panelHeight - imgH - bottomMargin);
            }
            // arrowImage holds two arrow tiles side by side: the left half is drawn for a previous
            // page, the right half for a next page.
            int arrowW = GraphicsUtil.getWidth(arrowImage) / 2;
            int arrowH = GraphicsUtil.getHeight(arrowImage);
            int innerX = GameCanvas.textPanel.x;
            int innerY = GameCanvas.textPanel.y;
            int innerW = GameCanvas.textPanel.width;
            int innerH = GameCanvas.textPanel.height;
            int navY = innerY + innerH - GameCanvas.textPanel.footerHeight();
            // frameCount & 3 moves both arrows inward by 0 to 3 pixels as frames pass.
            int inset = GameCanvas.frameCount & 3;
            // The back arrow is hidden on the first page and the forward arrow on the last.
            if (pageIndex != 0) {
                GraphicsUtil.drawRegion(g, arrowImage, innerX + inset, navY, 0, 0, arrowW, arrowH);
            }
            if (pageIndex != maxPageIndex) {
                GraphicsUtil.drawRegion(g, arrowImage, innerX + innerW - arrowW - inset, navY, arrowW, 0, arrowW, arrowH);
            }
            // Page counter, for example "1/10" on the first of ten pages.
            char[] counterText = GameCanvas.font.toChars("" + (pageIndex + 1) + "/" + (maxPageIndex + 1));
            GameCanvas.font.drawText(g, counterText, innerX, navY, innerW, true);
        } else {
            if (pageImage == null) {
                pageImage = GraphicsUtil.loadPacked(23, 4);
            }
            int imgW = GraphicsUtil.getWidth(pageImage);
            int imgH = GraphicsUtil.getHeight(pageImage);
            GraphicsUtil.drawImage(g, pageImage, panelX + (panelWidth - imgW) / 2, panelY + (panelHeight - imgH) / 2);
        }
    }

    /**
     * Loads the preview for index only when pageImage is null and returns whether it tried. Page n
     * loads packed image 57 + n with second argument 21 + n / 5, so page 7 loads (64, 22); an
     * index outside 0 to 24 leaves pageImage null.
     */
    private static boolean loadPreview(int index) {
        if (pageImage == null) {
            switch (index) {
                case 0: {
                    pageImage = GraphicsUtil.loadPacked(57, 21);
                    break;
                }
                case 1: {
                    pageImage = GraphicsUtil.loadPacked(58, 21);
                    break;
                }
                case 2: {
                    pageImage = GraphicsUtil.loadPacked(59, 21);
                    break;
                }
                case 3: {
                    pageImage = GraphicsUtil.loadPacked(60, 21);
                    break;
                }
                case 4: {
                    pageImage = GraphicsUtil.loadPacked(61, 21);
                    break;
                }
                case 5: {
                    pageImage = GraphicsUtil.loadPacked(62, 22);
                    break;
                }
                case 6: {
                    pageImage = GraphicsUtil.loadPacked(63, 22);
                    break;
                }
                case 7: {
                    pageImage = GraphicsUtil.loadPacked(64, 22);
                    break;
                }
                case 8: {
                    pageImage = GraphicsUtil.loadPacked(65, 22);
                    break;
                }
                case 9: {
                    pageImage = GraphicsUtil.loadPacked(66, 22);
                    break;
                }
                case 10: {
                    pageImage = GraphicsUtil.loadPacked(67, 23);
                    break;
                }
                case 11: {
                    pageImage = GraphicsUtil.loadPacked(68, 23);
                    break;
                }
                case 12: {
                    pageImage = GraphicsUtil.loadPacked(69, 23);
                    break;
                }
                case 13: {
                    pageImage = GraphicsUtil.loadPacked(70, 23);
                    break;
                }
                case 14: {
                    pageImage = GraphicsUtil.loadPacked(71, 23);
                    break;
                }
                case 15: {
                    pageImage = GraphicsUtil.loadPacked(72, 24);
                    break;
                }
                case 16: {
                    pageImage = GraphicsUtil.loadPacked(73, 24);
                    break;
                }
                case 17: {
                    pageImage = GraphicsUtil.loadPacked(74, 24);
                    break;
                }
                case 18: {
                    pageImage = GraphicsUtil.loadPacked(75, 24);
                    break;
                }
                case 19: {
                    pageImage = GraphicsUtil.loadPacked(76, 24);
                    break;
                }
                case 20: {
                    pageImage = GraphicsUtil.loadPacked(77, 25);
                    break;
                }
                case 21: {
                    pageImage = GraphicsUtil.loadPacked(78, 25);
                    break;
                }
                case 22: {
                    pageImage = GraphicsUtil.loadPacked(79, 25);
                    break;
                }
                case 23: {
                    pageImage = GraphicsUtil.loadPacked(80, 25);
                    break;
                }
                case 24: {
                    pageImage = GraphicsUtil.loadPacked(81, 25);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Hides the menu and stops all sound, then loads one of two images by linkMode; mode 1 gets
     * soft keys (-1, 1), other modes (0, 1).
     */
    private static void showLink() {
        GameCanvas.menuVisible = false;
        SoundPlayer.stopAll();
        if (GameCanvas.linkMode == 1) {
            linkImage = GameCanvas.loadImage("/NoWapLink1.png");
            GameCanvas.setSoftKeys(-1, 1);
        } else {
            linkImage = GameCanvas.loadImage("/WapLink1.png");
            GameCanvas.setSoftKeys(0, 1);
        }
    }

    /**
     * Drops the image and shows the menu again; onScreenExit calls it when back leaves this
     * screen.
     */
    private static void hideLink() {
        linkImage = null;
        GameCanvas.menuVisible = true;
    }

    private static int onBackFromLink() {
        goBack();
        return -1;
    }

    private static void paintLink(Graphics g) {
        GraphicsUtil.drawCentered(g, linkImage, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // In link mode 2 a confirm press seen while this screen is painted opens
        // GameCanvas.linkTarget.
        if (GameCanvas.linkMode == 2) {
            if (GameCanvas.isConfirmPressed()) {
                GameCanvas.openLink(GameCanvas.linkTarget);
            }
        }
    }

    /**
     * On a back press, runs the overlay's exit step and re-enters currentMenu, which restarts the
     * slide-in with item 0 selected. Every overlay handler in update calls this each frame.
     */
    private static void goBack() {
        if (GameCanvas.isBackPressed()) {
            onScreenExit(screenId);
            screenId = currentMenu;
            enterScreen(screenId);
        }
    }

    /**
     * Draws the backdrop and title and returns the title block height: the title image's height
     * plus a top pad of 1% of the screen height, for example 40 + 3 on a 320-pixel screen. Screen
     * 202 gets a plain fill instead of the background and screen 205 gets no title, yet the
     * returned height is the same either way.
     */
    private static int paintHeader(Graphics g) {
        int topPad = GameCanvas.screenHeight * 1 / 100;
        int titleBlockH = GraphicsUtil.getHeight(titleImage) + topPad;
        if (screenId == 202) {
            GraphicsUtil.fillRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 1473791);
        } else {
            paintBackground(g);
            if (screenId != 205) {
                GraphicsUtil.drawCenteredX(g, titleImage, GameCanvas.screenWidth, topPad);
            }
        }
        return titleBlockH;
    }

    /**
     * Fills the screen and tiles the top row, then, except on the gallery, draws the bar and
     * banner at fixed offsets from hudY, with the bar's 19 lines shifted by the wave table. The
     * three images are loaded on first use and kept.
     */
    private static void paintBackground(Graphics g) {
        GraphicsUtil.setClip(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GraphicsUtil.fillRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 3244481);
        int hudY = GameCanvas.screenHeight - Layout.hudHeight;
        if (tileImage == null) {
            tileImage = GraphicsUtil.loadPacked(20, 4);
        }
        if (barImage == null) {
            barImage = GraphicsUtil.loadPacked(19, 4);
        }
        if (bannerImage == null) {
            bannerImage = GameAssets.getAlbumPicture(0);
        }
        int step = GraphicsUtil.getWidth(tileImage);
        // One extra tile covers the remainder: a 240-pixel screen with 50-pixel tiles draws 5
        // tiles over 250 pixels.
        int count = GameCanvas.screenWidth / step + 1;
        int tileX = 0;
        for (int i = 0; i < count; i++) {
            GraphicsUtil.drawImage(g, tileImage, tileX, 0);
            tileX += step;
        }
        if (screenId == 205) {
            return;
        }
        int barW = GraphicsUtil.getWidth(barImage);
        GraphicsUtil.drawRegion(g, barImage, 116, hudY + 299, 0, 19, barW, 13);
        GraphicsUtil.drawImage(g, bannerImage, 112, hudY + 150);
        int waveY = hudY + 301;
        // Draw the bar one line at a time, shifted by the wave table
        for (int i = 0; i < 19; i++) {
            int waveX = 116 + i * (Progress.waveTable[(scrollPhase + i) % Progress.waveTable.length] - 10) / 20;
            GraphicsUtil.drawRegion(g, barImage, waveX, waveY + i, 0, i, barW, 1);
        }
        scrollPhase += 2;
    }

    /**
     * Called when the main menu is entered, so back history is cleared on every return to it.
     */
    private static void resetStack() {
        stackTop = 0;
    }

    // Remembers the screen to return to on back
    private static void pushStack(int screen) {
        // At most 15 entries are kept; pushes past that are dropped.
        if (stackTop < 15) {
            navStack[stackTop] = screen;
            stackTop++;
        }
    }

    /**
     * Returns the most recent menu, or 0, the main menu, when the stack is empty.
     */
    public static int popStack() {
        if (stackTop < 1) {
            return 0;
        }
        int result = navStack[stackTop - 1];
        stackTop--;
        return result;
    }
}
