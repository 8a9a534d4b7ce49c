/*
 * Drives the menu as a player would, through Emulator key presses and frame runs, and checks
 * MenuController's menu, state, selection and slide fields and the wrapped text panel after each
 * step. The open and back helpers assume the selection is at 0 whenever a menu is entered. Each
 * test except the last must leave menu 0 showing, because the tests share one emulator and run in
 * name order.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each job of the menu, reached by keys from the main menu (menu 0), where every test starts and
 * ends. The exit test ends the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Runs once for the whole class, not before each test, so every test relies on the one before
     * it having returned to menu 0.
     */
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Emulator.startAtTheMainMenu();
    }

    /** Down to item index of the menu shown (the selection starts at 0), then fire. */
    private static void open(int index) {
        // Key -2 moves the selection down one item. The 30 frames after fire give the slide to the
        // next menu time to finish: the navigation test shows it is still under way after 4 frames
        // and done by 34.
        for (int i = 0; i < index; i++) {
            Emulator.press(-2, 1);
        }
        Emulator.press(-5, 30);
    }

    private static void back() {
        // Key -7 goes back one menu. It gets the same 30 frames so the slide back ends before the
        // caller asserts.
        Emulator.press(-7, 30);
    }

    /** All wrapped lines of the text panel, as text. */
    private static String panelText() {
        // Maps each glyph index back to its character through the font's charMap and ends every
        // wrapped line with a newline, so startsWith checks match whole lines. It must only be
        // called while a panel is open, since back() leaves wrappedLines null.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < BitmapFont.wrappedLines.length; i++) {
            for (int j = 0; j < BitmapFont.wrappedLines[i].length; j++) {
                sb.append(Screen.font.charMap.charAt(BitmapFont.wrappedLines[i][j]));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void albumShowsTheLockedPictureThenPagesOnceSixLevelsAreReached() {
        // With no level reached, the album shows its locked picture and Right cannot leave page 0.
        PlayerData.highestLevelEver = 0;
        open(0);
        assertEquals(14, MenuController.currentMenu);
        open(2);
        assertEquals(205, MenuController.currentState);
        assertNotNull(MenuController.albumImage);
        Emulator.press(-4, 1);
        assertEquals(0, MenuController.albumPage);
        back();
        assertEquals(14, MenuController.currentMenu);

        // Once six levels are reached the album has pages 0 to 4.
        PlayerData.highestLevelEver = 6;
        open(2);
        assertEquals(4, MenuController.albumPageMax);
        Emulator.press(-4, 1);
        Emulator.press(-4, 1);
        assertEquals(2, MenuController.albumPage);
        Emulator.press(-3, 1);
        assertEquals(1, MenuController.albumPage);
        // From page 1, six Right presses would reach 7, but the page stops at albumPageMax, 4.
        for (int i = 0; i < 6; i++) {
            Emulator.press(-4, 1);
        }
        assertEquals(4, MenuController.albumPage);
        assertNotNull(MenuController.albumImage);
        back();
        back();
        // Reset so that later tests see no level reached.
        PlayerData.highestLevelEver = 0;
        assertEquals(0, MenuController.currentMenu);
    }

    @Test
    public void extrasCheatsUnlockAllLevelsAndSetInfiniteItemsAndAWrongKeyRestarts() {
        open(3);
        assertEquals(8, MenuController.currentMenu);
        open(0);
        assertEquals(203, MenuController.currentState);
        assertTrue(panelText().startsWith(Screen.font.lookupString(34)));

        // Left, Right, Up do not begin the unlock code, so its step count stays at 0 and nothing
        // unlocks.
        Emulator.press(-3, 1);
        Emulator.press(-4, 1);
        Emulator.press(-1, 1);
        assertEquals(0, MenuController.cheatAStep);
        assertFalse(GameState.unlockAll);
        int[] code = {-3, -4, -3, -4, -5};
        for (int i = 0; i < code.length; i++) {
            Emulator.press(code[i], 1);
        }
        assertTrue(GameState.unlockAll);
        assertEquals(30, PlayerData.unlockedCount);
        for (int i = 0; i < 30; i++) {
            // For each of the 30 levels the high byte is at least 1 and the low three bits are all
            // set.
            assertTrue(PlayerData.levelStars[i] >> 8 >= 1);
            assertEquals(7, PlayerData.levelStars[i] & 7);
        }

        assertFalse(GameState.infiniteBalls);
        // The second code is entered on the same open panel, right after the first one has worked.
        int[] codeB = {-2, -1, -2, -1, -5};
        for (int i = 0; i < codeB.length; i++) {
            Emulator.press(codeB[i], 1);
        }
        assertTrue(GameState.infiniteBalls);
        back();
        assertEquals(8, MenuController.currentMenu);
        back();
        assertEquals(0, MenuController.currentMenu);
    }

    @Test
    public void helpWrapsTheHeaderAndText22AndScrollsWhileDownIsHeld() {
        open(5);
        assertEquals(200, MenuController.currentState);
        assertTrue(panelText().startsWith(Screen.getNameAndVersion() + "\n"));
        assertTrue(BitmapFont.wrappedLines.length * Screen.font.lineHeight > Screen.scroller.height);
        assertEquals(0, BitmapFont.scrollOffset);
        // Calls onKeyPressed directly, without a matching release, so the key stays held across
        // frames. Clearing heldKey then lets go of it before the next 10 frames.
        WB2Sexy.engine.onKeyPressed(-2);
        Emulator.frames(10);
        Screen.heldKey = 0;
        Emulator.frames(10);
        assertTrue(BitmapFont.scrollOffset > 0);
        back();
        assertEquals(0, MenuController.currentState);
        // Going back frees the wrapped lines.
        assertNull(BitmapFont.wrappedLines);
    }

    @Test
    public void highScoresShowText21AndTheQuickGameTable() {
        // The panel must list only the last three entries (345, 234, 123) and not 900 from the
        // first three. The quick game records its score at index 3.
        PlayerData.topScores = new int[] {900, 800, 700, 345, 234, 123};
        open(4);
        assertEquals(9, MenuController.currentMenu);
        open(1);
        assertEquals(204, MenuController.currentState);
        String text = panelText();
        assertTrue(text.startsWith(Screen.font.lookupString(21)));
        assertTrue(text.indexOf("345") > 0 && text.indexOf("234") > 0 && text.indexOf("123") > 0);
        assertEquals(-1, text.indexOf("900"));
        back();
        back();
        assertEquals(0, MenuController.currentMenu);
    }

    @Test
    public void languageUnderOptionsSelectsTheSlotInPlace() {
        open(2);
        assertEquals(3, MenuController.currentMenu);
        open(1);
        assertEquals(5, MenuController.currentMenu);
        // Two Down presses select index 2, and fire sets the language without leaving menu 5, so
        // 10 frames are enough.
        Emulator.press(-2, 1);
        Emulator.press(-2, 1);
        Emulator.press(-5, 10);
        assertEquals(2, Screen.language);
        assertEquals(5, MenuController.currentMenu);
        back();
        back();
        assertEquals(0, MenuController.currentMenu);
    }

    @Test
    public void moreGamesTakesItsModeFromTheJadAndSelectInMode2OpensTheLink() {
        assertEquals(1, Screen.wapMode);
        assertEquals("http://localhost/", Screen.moreGamesUrl);
        // Mode 2 is set before the panel opens, so the panel is built for it. The mode is restored
        // before leaving.
        Screen.wapMode = 2;
        open(1);
        assertEquals(202, MenuController.currentState);
        assertNotNull(MenuController.wapLinkImage);
        assertFalse(Screen.linkVisible);
        // The left soft key keeps the panel open in state 202. The link counts as shown only after
        // back.
        Emulator.press(-6, 2);
        assertEquals(202, MenuController.currentState);
        back();
        Screen.wapMode = 1;
        assertTrue(Screen.linkVisible);
        assertEquals(0, MenuController.currentMenu);
    }

    @Test
    public void navigationWrapsSlidesSelectsWithTheLeftSoftKeyAndGoesBack() {
        assertEquals(0, MenuController.selectedIndex);
        // Up from 0 wraps to 6, the last of the main menu's seven items, and Down from 6 wraps
        // back to 0.
        Emulator.press(-1, 1);
        assertEquals(6, MenuController.selectedIndex);
        Emulator.press(-2, 1);
        assertEquals(0, MenuController.selectedIndex);
        // No frames run after the press, so the slide-out can be seen as it begins.
        Emulator.press(-6, 0);
        assertTrue(MenuController.slidingOut);
        Emulator.frames(4);
        assertTrue(MenuController.itemOffsets[0] < 0);
        Emulator.frames(30);
        assertEquals(14, MenuController.currentMenu);
        assertEquals(0, MenuController.itemOffsets[0]);
        // The stack holds one entry for each menu entered, so it is 1 inside menu 14 and 0 again
        // after back.
        assertEquals(1, MenuController.stackSize);
        back();
        assertEquals(0, MenuController.currentMenu);
        assertEquals(0, MenuController.stackSize);
    }

    @Test
    public void soundItemUnderOptionsTogglesTheSoundSwitch() {
        assertTrue(PlayerData.musicOn);
        open(2);
        assertEquals(3, MenuController.currentMenu);
        // The first item of Options switches the sound; each fire flips musicOn, and turning it
        // off also stops the music.
        Emulator.press(-5, 2);
        assertFalse(PlayerData.musicOn);
        assertFalse(Sounds.musicPlaying);
        Emulator.press(-5, 2);
        assertTrue(PlayerData.musicOn);
        assertEquals(3, MenuController.currentMenu);
        back();
        assertEquals(0, MenuController.currentMenu);
    }

    @Test
    public void zExitAsksNoGoesBackYesEndsTheMidlet() {
        // Up from item 0 wraps to the last item, Exit, which opens the question in menu 4; its
        // item 1 goes back to menu 0.
        Emulator.press(-1, 1);
        Emulator.press(-5, 30);
        assertEquals(4, MenuController.currentMenu);
        open(1);
        assertEquals(0, MenuController.currentMenu);
        Emulator.press(-1, 1);
        Emulator.press(-5, 30);
        assertEquals(4, MenuController.currentMenu);
        // Holds the engine in a local, because WB2Sexy.engine becomes null once the MIDlet ends.
        // The loop stops at that point, after at most 30 updates.
        Screen engine = WB2Sexy.engine;
        engine.onKeyPressed(-5);
        for (int i = 0; i < 30 && WB2Sexy.engine != null; i++) {
            engine.onUpdate();
        }
        assertNull(WB2Sexy.engine);
    }
}
