package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen where you play the game.
 */
public final class GameScreen {
    
    /** Current state of the game */ 
    private int state;

   private int frameCount;
    
    public boolean failed = false;
    
    /**
     * Resets the game state for a re-play.
     */
    public final void resetState(final int level, final int shift) {
        // The parameters are ignored. State 0 paints nothing until start is called.
        state = 0;
    }
    
    
    /**
     * Starts the loading of the game screen.
     */
    public final void start() {
        frameCount = 0;
        state = 1;
        if (Screen.deviceType == 0x0065) {
            GameState.setMode(770);
        } else {
            GameState.setMode(769);
        }
        Screen.resetInput();
		Screen.setSoftKeys(-1,2);
    }
    
    /**
     * Saves the game state.
     */
    public final void saveProgress() {
        if(Game.easyMode) {
            // pas de sauvegarde en mode facile
        } else {
            final int gems = Game.gems + Game.bonusGems;
			if (gems > 0) {
                // Gems are capped at 9, and a total of zero leaves the stored record unchanged.
                Game.records[Screens.levelIndex] = (short) gems;
                if (Game.records[Screens.levelIndex] > 9)
                    Game.records[Screens.levelIndex] = 9;
            }
			Progress.adjustBonuses();
        }
		Screen.resetInput();
    }
    
    /** Current spinner index */
    public static int spinnerIndex = 0;

    /**
     * Gives the status of the exit of this state.
     *
     * @return 4 when the game has finished, else -1
     */
    public final int getResultCode() {
        return checkResume();
    }

    private static int checkResume() {
        if (GameState.finished) {
            // KILL THE SOUND STRAIGHT AWAY
         SoundPlayer.soundOn = false;
            GameState.finished = false;
			if(!Game.easyMode) {
                // Unlike saveProgress, this stores the total even when it is zero.
                Game.records[Screens.levelIndex] = (short) (Game.gems + Game.bonusGems);
                if (Game.records[Screens.levelIndex] > 9)
                    Game.records[Screens.levelIndex] = 9;
    			Progress.setResult(Game.currentLevel, 0);
    			Progress.adjustBonuses();
            }
            return 4;
        }
        return -1;
    }

    public static void resume() {
        System.out.println("back from pause");
        
		Screen.resumeDisplay();
        
        if (GameState.soundEnabled() && !SoundPlayer.soundOn) {
            SoundPlayer.playSound(0, -1);
         SoundPlayer.soundOn = true;
        }
        // Timers are shifted by 3000 after a pause.
        Game.adjustTimers(3000);
      }
    
    
    /**
     * Paint the game screen state in the provided graphics context.
     * <p>Other objects' position are updated.</p>
     * 
     * @param graphics the graphics context to use
     */
    public final void paint(final Graphics graphics) {
        Screens.graphics = graphics;
        Game.graphics = graphics;
        Layout.graphics = graphics;
        Layout.width = Screen.width;
        Layout.height = Screen.height;

        switch (state) {
        case 0:
            break;
        case 1:
            paintPlaying(graphics);
            break;
        case 2:
            updateGame();
            break;
        }
    }

    
    private void paintPlaying(final Graphics graphics) {
        Gfx.setClip(graphics, 0, 0, Screen.width, Screen.height);
        Gfx.fillRect(graphics, 0, 0, Screen.width, Screen.height, 0x003181C1);
        // Frame 0 loads only the start images. From frame 1 on, step frameCount - 1 is loaded each
        // paint until the loader returns false.
        if (frameCount == 0) {
            // first frame for the loading animation of the Game Play
            GameAssets.loadStartImages();
        } else {
            // Spinner display
            paintSpinner(graphics);
            
            if(!GameAssets.loadGameImages(frameCount - 1, 0)) {
                // démarre la partie
                state = 2;
                Screen.setSoftKeys(-1, 2);
            }
        }
        frameCount++;
    }
    
    
    /* Draw the loading spinner */
    private static void paintSpinner(Graphics graphics) {
        final Image m = GameAssets.spinnerOffImage;
        final int w = m.getWidth();
        
        // Position x/y
		int x = Layout.width - (w << 2);
        int y = Layout.height - w - 6;
                
        // One of four lamps is lit, and the lit one moves by one on each paint.
        final int g = spinnerIndex++ & 3;    // Bitwise
        for (int i = 0; i < 4; ++i) {
            if (g == i) {
				Gfx.drawImage(graphics, GameAssets.spinnerOnImage, x, y);
            } else {
				Gfx.drawImage(graphics, GameAssets.spinnerOffImage, x, y);
            }
            x += w;
        }
    }

    private void updateGame() {
        if (failed) {
            // After an exception, updates stop until key code -12 is seen.
            if (Screen.keyCode == -12) {
                failed = false;
            }
            return;
        }

        try {
             GameState.update();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
