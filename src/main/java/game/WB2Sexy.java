/*
 * MIDlet lifecycle entry point. It builds the Screen engine once, on the first startApp, then
 * shows, hides or disposes it as the platform starts, pauses and destroys the application.
 */
package game;

import javax.microedition.midlet.MIDlet;

public final class WB2Sexy extends MIDlet {
    public static Screen engine;

    public final void startApp() {
        PackedImages.setMode(1);
        if (engine == null) {
            PlayerData.initLevelStars(30);
            engine = new Screen(this);
            GameState.musicEnabled = true;
        }
        Screen.show();
    }

    public final void pauseApp() {
        if (engine != null) {
            Screen.hide();
        }
    }

    public final void destroyApp(boolean unconditional) {
        // A conditional destroy request leaves the engine alive.
        if (unconditional) {
            if (engine != null) {
                Screen.dispose();
            }
            engine = null;
        }
    }

    public final void quitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
