/*
 * Runs the game's front-end menus from a table of integer rows, plus the sub-screens they open
 * (help, extras, high scores, album and a link page). Each frame, updateState moves the items,
 * handles up, down, select and back, and returns -1 while the menu stays up, or a target from 100
 * to 199 when the menu is left. renderState draws the header, any sub-screen, then the title and
 * items. All state is held in static fields that these two methods share. A small stack records
 * menus for back navigation. resetMenuTables must run before any menu is entered, and initState
 * before the first frame.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuController {
    /**
     * Working copy built by resetMenuTables; null until then, so enterState and renderState need
     * that call first. Row layout: [0] item count n, [1] title text id or -1 for none, [2..n+1]
     * item text ids, [n+2..2n+1] the target of each item.
     */
    public static int[][] menuTable;

    /**
     * Root row that resetMenuTables(false) puts in place of row 0 of menuTables: item 0 leads to
     * menu 1 instead of menu 14, and item 1 returns 101 instead of opening sub-screen 202.
     */
    public static final int[][] defaultMenuTable = {
        {7, -1, 7, 8, 9, 32, 24, 15, 10, 1, 101, 3, 8, 9, 200, 4}};

    /**
     * Targets follow one scheme: -1 acts in place, 0 to 99 open that row, 100 to 199 end the menu
     * and are returned by updateState, 200 and above open a sub-screen. For example, row 3
     * {2,-1,19,16,-1,5} has two items, no title, texts 19 and 16, and targets -1 (sound toggle)
     * and 5 (language list).
     */
    public static final int[][] menuTables = {
        {7, -1, 7, 6, 9, 32, 24, 15, 10, 14, 202, 3, 8, 9, 200, 4},
        {2, -1, 13, 11, 100, 100},
        new int[0],
        {2, -1, 19, 16, -1, 5},
        {2, 14, 18, 17, 131, 0},
        {5, -1, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1},
        {5, -1, 0, 1, 2, 3, 4, 121, 121, 121, 121, 121},
        {2, -1, 19, 20, 122, 122},
        {2, -1, 35, 31, 203, 203},
        {2, -1, 133, 134, 204, 204},
        {4, -1, 25, 9, 32, 23, 133, 3, 8, 12},
        {2, 14, 18, 17, 134, 10},
        {2, 14, 18, 17, 136, 10},
        {2, 14, 18, 17, 137, 0},
        {3, -1, 132, 8, 137, 1, 101, 205}};

    public static Image headerImage = null;
    public static Image cursorImage = null;
    public static Image wapLinkImage = null;
    public static Image arrowImage = null;

    /**
     * Counted down in steps of 16 before a target of 100 or more is acted on.
     */
    public static int fadeLevel = 1;
    /**
     * Highlighted item, kept in 0..itemCount-1 by wrapping in updateState.
     */
    public static int selectedIndex;
    /**
     * Copy of selectedIndex taken when a sub-screen opens; extras and high scores pick their
     * content from it.
     */
    public static int savedIndex;
    /**
     * Row of menuTable on screen; it stays set while a sub-screen is active, so back can return to
     * it.
     */
    public static int currentMenu;

    /**
     * True once select or back starts moving the items off; only enterState clears it.
     */
    public static boolean slidingOut;
    /**
     * Set when an outgoing item passes the screen width; updateState then acts on pendingTarget.
     */
    public static boolean slideDone;
    /**
     * Set when the first item reaches offset 0; up, down, select and back are ignored until then.
     */
    public static boolean itemsArrived;

    public static int itemCount;
    /**
     * Target picked by select or popped by back, acted on once slideDone is set.
     */
    public static int pendingTarget;
    /**
     * Either a menu row (below 200) or a sub-screen number (200 and above); updateState and
     * renderState dispatch on it.
     */
    public static int currentState;
    /**
     * Set by each renderState from drawHeader; the sub-screen set-up routines size their scroller
     * from the value left by the last frame drawn.
     */
    public static int headerHeight;
    public static int textShift;

    /**
     * Horizontal offset of each item from itemMargin; room for 10 items, more than the 7 of the
     * largest row.
     */
    public static int[] itemOffsets = new int[10];
    /**
     * Menus to return to with back; pushState stores at most 15 of them.
     */
    public static int[] stateStack = new int[16];
    public static int stackSize = 0;

    /**
     * Screen.width is read once, when this class is initialised, so the screen size must be known
     * before first use. With a width of 240, itemMargin is 30.
     */
    public static final int itemStep = Screen.width;
    public static final int itemMargin = Screen.width / 8;
    public static boolean isInitialized = false;

    /**
     * cheatAStep and cheatBStep count how many keys of each sequence have matched so far;
     * updateCheats advances or clears them.
     */
    public static int cheatAStep = 0;
    public static int[] cheatACode = {
        -3, -4, -3, -4, -5
    }; // left, right, left, right, select

    public static int cheatBStep = 0;
    public static int[] cheatBCode = {
        -2, -1, -2, -1, -5
    }; // down, up, down, up, select

    /**
     * Text built by showHighScores and dropped by hideHighScores.
     */
    public static char[] textBuffer;

    /**
     * Extra horizontal shift of the album picture; initAlbum sets it to 0.
     */
    public static int albumOffsetX;
    /**
     * Album area, matching the scroller rectangle placed by initAlbum.
     */
    public static int albumX, albumY, albumWidth, albumHeight;
    /**
     * Page shown (from 0) and last reachable page; albumPageMax is -1 when nothing is unlocked.
     */
    public static int albumPage, albumPageMax;
    /**
     * Picture for albumPage; drawAlbum loads it lazily, and it is set to null to force a reload
     * when the page changes.
     */
    public static Image albumImage;
    public static int albumUnlockCount;

    /**
     * Opens menu row state: resets selection and slide flags and places the items off the left
     * edge, so updateState slides them in. It also makes the row the current state, which is how
     * sub-screens are closed.
     */
    public static void enterState(int state) {
        selectedIndex = 0;
        savedIndex = 0;
        slidingOut = false;
        slideDone = false;
        itemsArrived = false;
        currentMenu = state;

        itemCount = menuTable[state][0];
        for (int i = 0; i < itemCount; i++) {
            // Each item starts one screen width further left than the one above, so the items
            // arrive one after another. With width 240 and margin 30, item 0 starts at -270 and
            // item 1 at -510.
            itemOffsets[i] = -(Screen.width + itemMargin + i * itemStep);
        }

        currentState = state;
        if (state == 0) {
            // Entering the root empties the back stack, so back later leads only through menus
            // opened since then.
            resetStack();
            Screen.gameInProgress = false;
            Screen.setSoftKeys(0, -1);
            Screen.linkVisible = true;
        } else if (state == 10 || state == 6 || state == 7) {
            Screen.setSoftKeys(0, -1);
        } else {
            Screen.setSoftKeys(0, 1);
        }
    }

    /**
     * Rebuilds menuTable as a row-by-row copy of menuTables, so edits to menuTable leave the
     * constants intact. With full false, the root row is then replaced by a copy of
     * defaultMenuTable's row.
     */
    public static void resetMenuTables(boolean full) {
        menuTable = new int[menuTables.length][];
        int len = menuTables.length;
        for (int i = 0; i < len; i++) {
            menuTable[i] = new int[menuTables[i].length];
            System.arraycopy(
                    menuTables[i], 0, menuTable[i], 0, menuTables[i].length);
        }
        if (!full) {
            menuTable[0] = null;
            menuTable[0] = new int[defaultMenuTable[0].length];
            System.arraycopy(defaultMenuTable[0], 0, menuTable[0], 0,
                             defaultMenuTable[0].length);
        }
    }

    /**
     * Sets currentState and pendingTarget to target and loads the header, cursor and arrow images
     * only while they are null, so repeat calls reuse them. It does not lay out items; enterState
     * does that.
     */
    public static void initState(int target) {
        fadeLevel = 1;
        currentState = pendingTarget = target;
        if (headerImage == null) {
            headerImage = GraphicsUtil.loadImage(3, 4);
        }
        if (cursorImage == null) {
            cursorImage = GraphicsUtil.loadImage(4, 4);
        }
        if (arrowImage == null) {
            arrowImage = GraphicsUtil.loadImage(6, 4);
        }
    }

    /**
     * Used when the menu is left with a 100 to 199 target; initState loads the image again on the
     * next entry.
     */
    private static void releaseHeaderImage() { headerImage = null; }

    /**
     * Advances one frame. Sub-screen states run their own update and return -1 at once, skipping
     * the item animation and key handling below.
     */
    public static int updateState() {
        switch (currentState) {
            case 1:
                // Menu 1 returns 100 at once while the tutorial is unfinished, without animating
                // or showing its items.
                if (!PlayerData.tutorialDone) {
                    return 100;
                }
                break;
            case 205:
                updateAlbum();
                return -1;

            case 200:
                updateHelp();
                return -1;

            case 202:
                updateWapLink();
                return -1;

            case 203:
                updateCheats();
                return -1;

            case 204:
                updateHighScores();
                return -1;

            case 201:
                updateIdleState();
                return -1;

            default:
                break;
        }

        // Slide in multiplies a negative offset by 8/20, truncating toward zero: -270, -108, -43,
        // -17, -6, -2, 0, and the next frame sets itemsArrived. Slide out starts from -1 and
        // multiplies by 4: -1, -4, -16, -64, -256. Once an offset is at least a screen width away
        // (240 here), slideDone is set.
        for (int i = 0; i < itemCount; i++) {
            if (!slidingOut) {
                if (itemOffsets[i] < 0) {
                    itemOffsets[i] = itemOffsets[i] * 8 / 20;
                } else {
                    itemOffsets[i] = 0;
                    itemsArrived = true;
                }
            } else if (GraphicsUtil.absolute(itemOffsets[i]) < Screen.width) {
                itemOffsets[i] = itemOffsets[i] * 32 / 8;
            } else {
                slideDone = true;
            }
        }

        if (!slideDone) {
            if (!slidingOut && itemsArrived) {
                // A select from isSelectPressed is turned into key code -5, so both inputs take
                // the select case below.
                if (Screen.isSelectPressed()) {
                    Screen.keyCode = -5;
                }

                switch (Screen.keyCode) {
                    // Down (-2) wraps from the last item to 0, and up (-1) wraps from 0 to the
                    // last item.
                    case -2:
                        selectedIndex++;
                        if (selectedIndex > itemCount - 1) {
                            selectedIndex = 0;
                        }
                        break;

                    case -1:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = itemCount - 1;
                        }
                        break;

                    case -5:
                        // The target sits after the n text ids, at index itemCount + 2 +
                        // selectedIndex. In defaultMenuTable's 7-item row, item 2 reads index 11,
                        // which holds target 3.
                        pendingTarget =
                                menuTable[currentMenu][itemCount + 2 +
                                                       selectedIndex];
                        // A target of -1 keeps the menu and acts in place: menu 3 item 0 toggles
                        // sound and menu 5 selects a language.
                        if (pendingTarget != -1) {
                            // Every offset is set to -1, so all items leave together.
                            slidingOut = true;
                            for (int i = 0; i < itemCount; i++) {
                                itemOffsets[i] = -1;
                            }
                            // Only targets that open another menu row push the current one. Target
                            // 0 goes to the root, whose entry empties the stack anyway, and
                            // targets from 100 up are not rows.
                            if (pendingTarget < 100 && pendingTarget != 0) {
                                pushState(currentMenu);
                            }
                            if (currentMenu == 5) {
                                Screen.selectLanguage(Screen.languageIds[selectedIndex]);
                            }
                        } else if (currentMenu == 3) {
                            switch (selectedIndex) {
                                case 0:
                                    if (PlayerData.musicOn) {
                                        PlayerData.musicOn = false;
                                    } else {
                                        PlayerData.musicOn = true;
                                    }
                                    break;
                            }
                        } else if (currentMenu == 5) {
                            Screen.selectLanguage(Screen.languageIds[selectedIndex]);
                        }
                        break;
                }
            }
        } else {
            // With fadeLevel at 1, as initState sets it, the target is acted on in the first frame
            // in which slideDone is seen. A larger value, such as 33, waits through 17 and then 1.
            if (pendingTarget >= 100) {
                if (fadeLevel > 1) {
                    fadeLevel -= 16;
                } else {
                    // Targets from 100 to 199 leave the menu. Menu 6 applies the highlighted language
                    // and menu 7 turns sound on for item 0 and off otherwise.
                    if (pendingTarget < 200) {
                        if (currentMenu == 6) {
                            Screen.selectLanguage(Screen.languageIds[selectedIndex]);
                        } else if (currentMenu == 7) {
                            if (selectedIndex == 0) {
                                PlayerData.musicOn = true;
                            } else {
                                PlayerData.musicOn = false;
                            }
                        }
                        releaseHeaderImage();
                        return pendingTarget;
                    } else {
                        // Targets of 200 and above open a sub-screen inside the menu. slidingOut
                        // stays true, so the items keep their off-screen offsets.
                        currentState = pendingTarget;
                        slideDone = false;
                        // This must be set before onStateEnter, because the extras and score
                        // screens choose their content from savedIndex.
                        savedIndex = selectedIndex;
                        onStateEnter(currentState);
                    }
                }
            } else {
                // Targets below 100, including one popped by back, open that menu row once the
                // slide out ends.
                enterState(pendingTarget);
            }
        }

        // Back is ignored on menus 6 and 7, and while pendingTarget is 0, which holds on the root.
        // A select handled earlier in this frame already set slidingOut, which blocks this.
        if (itemsArrived && !slidingOut) {
            if (currentMenu == 7 || currentMenu == 6) {
                if (Screen.isBackPressed()) {
                }

            } else if (pendingTarget != 0) {
                if (Screen.isBackPressed()) {
                    // The popped menu becomes the target and the items slide out; an empty stack
                    // yields 0, the root.
                    pendingTarget = popState();
                    slidingOut = true;
                    for (int i = 0; i < itemCount; i++) {
                        itemOffsets[i] = -1;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Draws the header first, because its height positions everything else, then any sub-screen,
     * then the title and items.
     */
    public static void renderState(Graphics g) {
        headerHeight = drawHeader(g);
        int mainHeight = Screen.height - headerHeight - 22;
        int fontHeight = Screen.font.lineHeight;
        int lineSpacing = fontHeight * 120 / 100;
        // Centres itemCount+1 lines, each spaced at 120% of the font height, in the area between
        // the header and the 22 pixels left at the bottom. With height 320, header 40, line height
        // 15 and 7 items, spacing is 18 and startY is 40 + (258 - 144) / 2 = 97, so item 0 is
        // drawn at 115.
        int startY = headerHeight +
                     (mainHeight - (itemCount + 1) * lineSpacing) / 2;
        switch (currentState) {
            case 202:
                drawWapLink(g);
                break;

            case 203:
                drawExtras(g);
                break;

            case 204:
                drawHighScores(g);
                break;

            case 200:
                drawHelp(g);
                break;

            case 205:
                drawAlbum(g);
                break;

            default:
                break;
        }

        // A title id other than -1 is drawn across the full width at headerHeight.
        if (MenuController.menuTable[currentMenu][1] != -1) {
            Screen.font.drawText(g, MenuController.menuTable[currentMenu][1], 0,
                            headerHeight, Screen.width, 1, false);
        }
        for (int i = 0; i < itemCount; i++) {
            textShift = 0;
            // In menu 3 the first item uses the next text id when music is off, so its label
            // follows PlayerData.musicOn.
            if (currentMenu == 3) {
                switch (i) {
                    case 0:
                        if (!PlayerData.musicOn) {
                            textShift = 1;
                        }
                        break;
                }
            }
            // The item's x position adds its slide offset to itemMargin; the highlighted item is
            // passed true.
            Screen.font.drawTextIndex(
                    g, MenuController.menuTable[currentMenu][i +
                                                             2] +
                               textShift,
                    itemMargin + itemOffsets[i], startY + lineSpacing * (i + 1),
                    selectedIndex == i);
        }
    }

    /**
     * Runs the set-up routine of a sub-screen. updateState calls it after storing savedIndex.
     * State 201 has no set-up.
     */
    private static void onStateEnter(int state) {
        switch (state) {
            case 202:
                showWapLink();
                break;

            case 200:
                showHelp();
                break;

            case 203:
                showExtras();
                break;

            case 204:
                showHighScores();
                break;
            case 205:
                initAlbum();
                break;

            case 201:
                break;
        }
    }

    /**
     * Counterpart used by handleBack to free what the matching set-up routine created.
     */
    private static void onStateExit(int state) {
        switch (state) {
            case 202:
                hideWapLink();
                break;

            case 200:
                hideHelp();
                break;

            case 203:
                hideExtras();
                break;

            case 204:
                hideHighScores();
                break;
            case 205:
                clearAlbumImage();
                break;

            case 201:
                break;
        }
    }

    /**
     * Builds the game's name and version, two line breaks and text 22, then wraps them to 80% of
     * the screen width inside a scroller placed below the header. With width 240, the text is 192
     * pixels wide and starts at x 24.
     */
    private static void showHelp() {
        BitmapFont.releaseLines();
        int w = Screen.width * 80 / 100;
        int h = Screen.height - headerHeight - 22;
        Screen.scroller.setSize(w, h);
        Screen.scroller.setPosition((Screen.width - w) / 2, headerHeight);
        char[] helpText = Screen.font.stringToIndices(Screen.getNameAndVersion() + "\n\n");
        helpText =
                GraphicsUtil.concat(helpText, BitmapFont.getCharsById(22));
        Screen.font.wrapLines(helpText, w);
        Screen.scroller.visible = true;
        Screen.setSoftKeys(-1, 1);
    }

    /**
     * Frees the wrapped lines built by showHelp.
     */
    private static void hideHelp() {
        BitmapFont.releaseLines();
    }

    /**
     * The help screen handles only back here.
     */
    private static int updateHelp() {
        handleBack();
        return -1;
    }

    private static void drawHelp(Graphics g) {
        Screen.scroller.draw(g, false, false);
    }

    /**
     * Places the scroller as showHelp does, resets BitmapFont's scroll position and wraps one of
     * two texts chosen by savedIndex.
     */
    private static void showExtras() {
        BitmapFont.scrollVelocity = 0;
        BitmapFont.scrollOffset = 0;
        int w = Screen.width * 80 / 100;
        Screen.scroller.setSize(w, Screen.height - headerHeight - 22);
        Screen.scroller.setPosition((Screen.width - w) / 2, headerHeight);
        Screen.scroller.visible = true;
        BitmapFont.releaseLines();
        // the text shown depends on which menu entry opened this screen
        int textId = savedIndex == 1 ? 33 : 34;
        Screen.font.wrapLines(BitmapFont.getCharsById(textId), w);
        Screen.setSoftKeys(-1, 1);
    }

    private static void hideExtras() { BitmapFont.releaseLines(); }

    /**
     * Watches key presses on the extras screen for two sequences. Each press is checked against
     * the next expected key of each sequence separately. A mismatch sets that sequence back to
     * step 0 without testing the key as a first step, so left, left, right, left, right, select
     * does not complete sequence A. Completing A sets GameState.unlockAll and, when level star
     * data exists, unlocks 30 levels; completing B sets GameState.infiniteBalls.
     */
    private static int updateCheats() {
        handleBack();
        // Returning on key code 0 stops such frames from resetting either sequence.
        if (Screen.keyCode == 0) {
            return -1;
        }
        if (Screen.keyCode == cheatACode[cheatAStep]) {
            System.out.println("cheat A step " + cheatAStep);
            cheatAStep++;
            if (cheatAStep == cheatACode.length) {
                System.out.println("cheat A activated");
                GameState.unlockAll = true;
                if (PlayerData.levelStars != null) {
                    GameStateMachine.unlockLevels(30, true);
                }
                cheatAStep = 0;
            }
        } else {
            cheatAStep = 0;
        }
        if (Screen.keyCode == cheatBCode[cheatBStep]) {
            System.out.println("cheat B step " + cheatBStep);
            cheatBStep++;
            if (cheatBStep == cheatBCode.length) {
                System.out.println("cheat B activated");
                GameState.infiniteBalls = true;
                cheatBStep = 0;
            }
        } else {
            cheatBStep = 0;
        }
        return -1;
    }

    private static void drawExtras(Graphics g) {
        Screen.scroller.draw(g, false, false);
    }

    private static void drawHighScores(Graphics g) {
        Screen.scroller.draw(g, false, false);
    }

    /**
     * Builds text 21, then three scores, each between line breaks: PlayerData.topScores entries 0
     * to 2, or entries 3 to 5 when the screen was opened from item 1 (savedIndex). The text is
     * wrapped into a scroller placed as in showHelp.
     */
    private static void showHighScores() {
        int w = Screen.width * 80 / 100;
        int h = Screen.height - (headerHeight + 22);
        Screen.scroller.setSize(w, h);
        Screen.scroller.setPosition((Screen.width - w) / 2, headerHeight);
        Screen.scroller.visible = true;
        BitmapFont.scrollVelocity = 0;
        BitmapFont.scrollOffset = 0;
        BitmapFont.releaseLines();
        textBuffer = BitmapFont.getCharsById(21);
        textBuffer = BitmapFont.concat(textBuffer, Screen.font.stringToIndices(
                                                           "\n"));
        if (savedIndex != 1) {
            for (int i = 0; i < 3; i++) {
                textBuffer =
                        BitmapFont.concat(textBuffer, Screen.font.stringToIndices(
                                                               "\n" +
                                                               PlayerData
                                                                       .topScores[i] +
                                                               "\n"));
            }
        } else {
            for (int i = 3; i < 6; i++) {
                textBuffer =
                        BitmapFont.concat(textBuffer, Screen.font.stringToIndices(
                                                               "\n" +
                                                               PlayerData
                                                                       .topScores[i] +
                                                               "\n"));
            }
        }
        Screen.font.wrapLines(textBuffer, w);
        Screen.setSoftKeys(-1, 1);
    }

    /**
     * Frees the wrapped lines and the text built by showHighScores.
     */
    private static void hideHighScores() {
        BitmapFont.releaseLines();
        textBuffer = null;
    }

    private static int updateHighScores() {
        handleBack();
        return -1;
    }

    /**
     * State 201 has no content of its own and waits only for back.
     */
    private static int updateIdleState() {
        handleBack();
        return -1;
    }

    /**
     * Sets up the album: computes the unlocked steps, places the scroller and album area 80% wide
     * below the header, starts at page 0 and clears any held picture, so drawAlbum loads a fresh
     * one.
     */
    private static void initAlbum() {
        // Every 6 levels reached (PlayerData.highestLevelEver) unlock one step of five pages. For example,
        // 13 gives 2 steps, which is pages 0 to 9.
        albumUnlockCount = PlayerData.highestLevelEver / 6;
        System.out.println("PersistentPlayerData.Album = " + PlayerData.highestLevelEver);
        System.out.println("Album_unlock = " + albumUnlockCount);
        int w = Screen.width * 80 / 100;
        int h = Screen.height - (headerHeight + 22);
        Screen.scroller.setSize(w, h);
        Screen.scroller.setPosition((Screen.width - w) / 2, headerHeight);
        Screen.scroller.visible = true;
        BitmapFont.scrollVelocity = 0;
        BitmapFont.scrollOffset = 0;
        BitmapFont.releaseLines();
        albumOffsetX = 0;
        albumPage = 0;
        // five pages per unlock step
        albumPageMax = albumUnlockCount * 5 - 1;
        albumWidth = w;
        albumHeight = h;
        albumX = (Screen.width - w) / 2;
        albumY = headerHeight;
        albumImage = null;
        if (PlayerData.albumUnlockAll != 0) {
            // Unlock-all opens all 25 pages, 0 to 24, whatever level was reached.
            albumPageMax = 24;
        }
        Screen.setSoftKeys(-1, 1);
    }

    private static void clearAlbumImage() {
        albumImage = null;
    }

    /**
     * Left (-3) and right (-4) move between pages 0 and albumPageMax only when something is
     * unlocked. Clearing albumImage makes the next drawAlbum load the new page.
     */
    private static int updateAlbum() {
        if (albumUnlockCount != 0 || PlayerData.albumUnlockAll != 0) {
            if (Screen.keyCode == -3 && albumPage > 0) {
                albumPage--;
                albumImage = null;
            }
            if (Screen.keyCode == -4 && albumPage < albumPageMax) {
                albumPage++;
                albumImage = null;
            }
        }
        handleBack();
        return -1;
    }

    /**
     * Draws the scroller, then either the centred locked picture or the current page with arrows
     * and a page count.
     */
    private static void drawAlbum(Graphics g) {
        Screen.scroller.draw(g, false, false);
        if (albumUnlockCount == 0 && PlayerData.albumUnlockAll != 1) {
            // nothing unlocked yet: show the locked picture centred
            if (albumImage == null) {
                albumImage = GraphicsUtil.loadImage(5, 4);
            }
            int imageWidth = GraphicsUtil.getImageWidth(albumImage);
            int imageHeight = GraphicsUtil.getImageHeight(albumImage);
            GraphicsUtil.drawImage(g, albumImage,
                                   albumX + (albumWidth - imageWidth) / 2,
                                   albumY + (albumHeight - imageHeight) / 2);
            return;
        }
        // A page picture is read only while albumImage is null, so it loads once per page change.
        loadAlbumImage(albumPage);
        if (albumImage != null) {
            int barHeight = Screen.font.softkeyHeight;
            int imageWidth = GraphicsUtil.getImageWidth(albumImage);
            int imageHeight = GraphicsUtil.getImageHeight(albumImage);
            // The picture is centred across the album width, with its bottom one soft-key bar
            // height above the area's bottom edge.
            GraphicsUtil.drawImage(g, albumImage,
                                   albumOffsetX + albumX + (albumWidth - imageWidth) / 2,
                                   albumY + albumHeight - imageHeight - barHeight);
        }
        // the arrow image holds the left and right arrow side by side
        int arrowWidth = GraphicsUtil.getImageWidth(arrowImage) / 2;
        int arrowHeight = GraphicsUtil.getImageHeight(arrowImage);
        int left = Screen.scroller.x;
        int top = Screen.scroller.y;
        int width = Screen.scroller.width;
        int arrowY = top + Screen.scroller.height - Screen.font.softkeyHeight;
        // frameCounter & 3 cycles through 0, 1, 2, 3, so each arrow steps up to 3 pixels toward
        // the centre and then jumps back.
        int bounce = Screen.frameCounter & 3;
        // The left arrow is hidden on the first page and the right arrow on the last.
        if (albumPage != 0) {
            GraphicsUtil.drawImageRegion(g, arrowImage, left + bounce, arrowY, 0, 0,
                                    arrowWidth, arrowHeight);
        }
        if (albumPage != albumPageMax) {
            GraphicsUtil.drawImageRegion(g, arrowImage,
                                    left + width - arrowWidth - bounce, arrowY,
                                    arrowWidth, 0, arrowWidth, arrowHeight);
        }
        // The count is 1-based: page 0 with albumPageMax 9 reads 1/10.
        Screen.font.drawCentered(g, Screen.font.stringToIndices(
                                      "" + (albumPage + 1) + "/" + (albumPageMax + 1)),
                              left, arrowY, width, true);
    }

    // pages are stored five to a resource group
    private static boolean loadAlbumImage(int page) {
        // Loads only when no picture is held, and reports whether it tried. Page p uses image 34 +
        // p from group 21 + p / 5, so page 7 is image 41 of group 22; a page outside 0 to 24
        // leaves albumImage null.
        if (albumImage == null) {
            switch (page) {
                case 0:
                    albumImage = GraphicsUtil.loadImage(34, 21);
                    break;
                case 1:
                    albumImage = GraphicsUtil.loadImage(35, 21);
                    break;
                case 2:
                    albumImage = GraphicsUtil.loadImage(36, 21);
                    break;
                case 3:
                    albumImage = GraphicsUtil.loadImage(37, 21);
                    break;
                case 4:
                    albumImage = GraphicsUtil.loadImage(38, 21);
                    break;
                case 5:
                    albumImage = GraphicsUtil.loadImage(39, 22);
                    break;
                case 6:
                    albumImage = GraphicsUtil.loadImage(40, 22);
                    break;
                case 7:
                    albumImage = GraphicsUtil.loadImage(41, 22);
                    break;
                case 8:
                    albumImage = GraphicsUtil.loadImage(42, 22);
                    break;
                case 9:
                    albumImage = GraphicsUtil.loadImage(43, 22);
                    break;
                case 10:
                    albumImage = GraphicsUtil.loadImage(44, 23);
                    break;
                case 11:
                    albumImage = GraphicsUtil.loadImage(45, 23);
                    break;
                case 12:
                    albumImage = GraphicsUtil.loadImage(46, 23);
                    break;
                case 13:
                    albumImage = GraphicsUtil.loadImage(47, 23);
                    break;
                case 14:
                    albumImage = GraphicsUtil.loadImage(48, 23);
                    break;
                case 15:
                    albumImage = GraphicsUtil.loadImage(49, 24);
                    break;
                case 16:
                    albumImage = GraphicsUtil.loadImage(50, 24);
                    break;
                case 17:
                    albumImage = GraphicsUtil.loadImage(51, 24);
                    break;
                case 18:
                    albumImage = GraphicsUtil.loadImage(52, 24);
                    break;
                case 19:
                    albumImage = GraphicsUtil.loadImage(53, 24);
                    break;
                case 20:
                    albumImage = GraphicsUtil.loadImage(54, 25);
                    break;
                case 21:
                    albumImage = GraphicsUtil.loadImage(55, 25);
                    break;
                case 22:
                    albumImage = GraphicsUtil.loadImage(56, 25);
                    break;
                case 23:
                    albumImage = GraphicsUtil.loadImage(57, 25);
                    break;
                case 24:
                    albumImage = GraphicsUtil.loadImage(58, 25);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Hides Screen.linkVisible while this page is up; hideWapLink turns it back on.
     */
    private static void showWapLink() {
        Screen.linkVisible = false;
        // In mode 1 the screen only shows the image. Mode 2 lets select open Screen.moreGamesUrl in
        // drawWapLink.
        if (Screen.wapMode == 1) {
            wapLinkImage = Screen.loadResourceImage("/NoWapLink1.png");
            Screen.setSoftKeys(-1, 1);
            return;
        }
        wapLinkImage = Screen.loadResourceImage("/WapLink1.png");
        Screen.setSoftKeys(0, 1);
    }

    private static void hideWapLink() {
        wapLinkImage = null;
        Screen.linkVisible = true;
    }

    private static int updateWapLink() {
        handleBack();
        return -1;
    }

    /**
     * The mode 2 select check runs here in the draw step, so the URL is opened during rendering
     * rather than in updateWapLink.
     */
    private static void drawWapLink(Graphics g) {
        GraphicsUtil.drawImageCenter(g, wapLinkImage, Screen.width, Screen.height);
        if (Screen.wapMode == 2 && Screen.isSelectPressed()) {
            Screen.openUrl(Screen.moreGamesUrl);
        }
    }

    /**
     * Shared by all sub-screens. On back, it runs the exit routine of the current sub-screen and
     * re-enters the menu that opened it. That menu's items slide in again, with the highlight
     * reset to item 0.
     */
    private static void handleBack() {
        if (Screen.isBackPressed()) {
            onStateExit(currentState);
            currentState = currentMenu;
            enterState(currentState);
        }
    }

    /**
     * Returns the header height: the image height plus a margin of 1% of the screen height (3
     * pixels at a height of 320). State 202 gets a plain filled screen instead, but the same
     * height is returned, so the layout does not shift.
     */
    private static int drawHeader(Graphics g) {
        int margin = Screen.height * 1 / 100;

        int res = GraphicsUtil.getImageHeight(headerImage) + margin;
        if (currentState == 202) {
            GraphicsUtil.fillColorRect(g, 0, 0, Screen.width, Screen.height, 0x167cff);
        } else {
            drawBackground(g);
            GraphicsUtil.drawImageTopCenter(g, headerImage, Screen.width, margin);
        }
        return res;
    }

    /**
     * The clip is reset to the full screen before filling, so earlier clipping does not limit the
     * fill.
     */
    private static void drawBackground(Graphics g) {
        GraphicsUtil.setClipRect(g, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.fillColorRect(g, 0, 0, Screen.width, Screen.height, 0x3181c1);
    }

    private static void resetStack() { stackSize = 0; }

    /**
     * Keeps at most 15 entries; further pushes are dropped, so back from deeper menus skips the
     * ones not recorded.
     */
    private static void pushState(int menu) {
        if (stackSize < 15) {
            stateStack[stackSize] = menu;
            stackSize++;
        }
    }

    /**
     * Returns the most recent menu, or 0, the root, when the stack is empty.
     */
    public static int popState() {
        if (stackSize >= 1) {
            int prev = stateStack[stackSize - 1];
            stackSize--;
            return prev;
        }

        return 0;
    }
}
