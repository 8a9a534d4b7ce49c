/*
 * Starts the MIDlet from nothing on a 240 by 320 screen: the language menu (6) comes first, then
 * the sound question (7), then the seven-item main menu with music on.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsOnTheLanguageMenuThenAsksForSoundThenShowsTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.frames(20);
        assertEquals(240, Screen.width);
        assertEquals(320, Screen.height);
        assertEquals(6, MenuController.currentMenu);
        assertEquals("English", Screen.font.lookupString(MenuController.menuTable[6][2]));
        Emulator.press(-2, 2);
        assertEquals(1, MenuController.selectedIndex);
        // Down then Up leaves the selection back at 0, so fire picks the first language.
        Emulator.press(-1, 2);
        Emulator.press(-5, 30);
        assertEquals(7, MenuController.currentMenu);
        Emulator.press(-5, 30);
        assertEquals(0, MenuController.currentMenu);
        assertEquals(7, MenuController.itemCount);
        assertTrue(PlayerData.musicOn);
    }
}
