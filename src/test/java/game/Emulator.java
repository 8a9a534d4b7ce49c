package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once in MicroEmulator's headless host (RMS in memory), stops
 * the frame thread and lets a test run frames and press keys itself.
 */
public final class Emulator {
    private Emulator() {
    }

    public static void start() throws InterruptedException {
        if (WB2Sexy.engine != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
                "--propertiesjad", "WB2Sexy.jad", "game.WB2Sexy"});
        for (int i = 0; i < 100 && WB2Sexy.engine == null; i++) {
            Thread.sleep(50);
        }
        GameApp.canvas.stop();
        Thread.sleep(200);
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            WB2Sexy.engine.onUpdate();
        }
    }

    /** Presses and releases a key, then runs frames until the menu or game has taken it. */
    public static void press(int key, int framesAfter) {
        WB2Sexy.engine.onKeyPressed(key);
        frames(1);
        Screen.heldKey = 0;
        frames(framesAfter);
    }

    /** Starts the MIDlet and answers the start questions (English, sound on): the main menu. */
    public static void startAtTheMainMenu() throws InterruptedException {
        start();
        frames(20);
        press(-5, 30);
        press(-5, 30);
        assertEquals(0, MenuController.currentMenu);
    }

    /** From the main menu: Play, which opens the game menu (menu 14). */
    public static void openPlayMenu() {
        assertEquals(0, MenuController.currentMenu);
        MenuController.selectedIndex = 0;
        press(-5, 30);
        assertEquals(14, MenuController.currentMenu);
    }

    /** Runs frames with a short pause, as the game's clocks are wall-clock based. */
    public static void slowFrames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            frames(1);
            Thread.sleep(4);
        }
    }

    public static void tap(int key) throws InterruptedException {
        press(key, 0);
        slowFrames(1);
    }

    /** Runs frames until the state machine has entered the state. */
    public static void waitFor(int state, int maxFrames) throws InterruptedException {
        for (int i = 0; i < maxFrames && GameStateMachine.lastState != state; i++) {
            slowFrames(1);
        }
        assertEquals(state, GameStateMachine.lastState);
    }

    /** Pauses and quits through menu 10, then menu 12's yes. */
    public static void quitToTheMainMenu() throws InterruptedException {
        tap(-7);
        assertEquals(10, MenuController.currentMenu);
        slowFrames(20);
        MenuController.selectedIndex = 0;
        tap(-1);
        tap(-5);
        slowFrames(30);
        assertEquals(12, MenuController.currentMenu);
        tap(-5);
        slowFrames(30);
        assertEquals(0, MenuController.currentMenu);
        assertFalse(Screen.gameInProgress);
    }
}
