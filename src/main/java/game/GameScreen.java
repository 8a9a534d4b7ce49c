package game;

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
        if (Screen.gameTarget == 0x0065) {
            GameStateMachine.setState(770);
        } else {
            GameStateMachine.setState(769);
        }
        Screen.resetInput();
		Screen.setSoftKeys(-1,2);
    }
    
    /**
     * Saves the game state.
     */
    public final void saveProgress() {
        if(GameState.quickMode) {
            // pas de sauvegarde en mode facile
        } else {
            final int balls = GameState.ballsLeft + GameState.ballsInPlay;
			if (balls > 0) {
                // Balls are capped at 9, and a total of zero leaves the stored record unchanged.
                GameState.slotBalls[Screen.slot] = (short) balls;
                if (GameState.slotBalls[Screen.slot] > 9)
                    GameState.slotBalls[Screen.slot] = 9;
            }
			PlayerData.saveSaveData();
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
        return checkGameEnd();
    }

    private static int checkGameEnd() {
        if (GameStateMachine.gameFinished) {
            // KILL THE SOUND STRAIGHT AWAY
         Sounds.stopAll();
            GameStateMachine.gameFinished = false;
			if(!GameState.quickMode) {
                // Unlike saveProgress, this stores the total even when it is zero.
                GameState.slotBalls[Screen.slot] = (short) (GameState.ballsLeft + GameState.ballsInPlay);
                if (GameState.slotBalls[Screen.slot] > 9)
                    GameState.slotBalls[Screen.slot] = 9;
    			PlayerData.saveSaveData();
            }
            if (GameState.quickMode) {
                // Keeps the quick game's top score; the quick game leaves the story's values alone.
                PlayerData.saveSaveData();
            }
            return 4;
        }
        return -1;
    }

    public static void resume() {
        System.out.println("back from pause");
        
		Screen.resumeDisplay();
        
        if (PlayerData.musicOn && !Sounds.musicPlaying) {
            Sounds.playSound(Sounds.music, -1);
         Sounds.musicPlaying = true;
        }
        // Timers are shifted by 3000 after a pause.
        GameState.startTimer(3000);
      }
    
    
    /**
     * Paint the game screen state in the provided graphics context.
     * <p>Other objects' position are updated.</p>
     * 
     * @param graphics the graphics context to use
     */
    public final void paint(final Graphics graphics) {
        Screen.graphics = graphics;
        GameState.graphics = graphics;
        Layout.screenWidth = Screen.width;
        Layout.screenHeight = Screen.height;

        switch (state) {
        case 0:
            break;
        case 1:
            paintLoading(graphics);
            break;
        case 2:
            updateGame();
            break;
        }
    }

    
    private void paintLoading(final Graphics graphics) {
        GraphicsUtil.setClipRect(graphics, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.fillColorRect(graphics, 0, 0, Screen.width, Screen.height, 0x003181C1);
        // Frame 0 loads only the start images, frame 1 every game image; frame 2 finds no step
        // left to load and starts the game.
        if (frameCount == 0) {
            // first frame for the loading animation of the Game Play
            ImageAssets.loadCore();
        } else {
            // Spinner display
            paintSpinner(graphics);
            
            if(!ImageAssets.loadAll(frameCount - 1, frameCount == 1 ? 1 : 0)) {
                // démarre la partie
                state = 2;
                Screen.setSoftKeys(-1, 2);
            }
        }
        frameCount++;
    }
    
    
    /* Draw the loading spinner */
    private static void paintSpinner(Graphics graphics) {
        final Image ball = ImageAssets.ballImage;
        final int w = ball.getWidth();
        
        // Position x/y
		int x = Layout.screenWidth - (w << 2);
        int y = Layout.screenHeight - w - 6;
                
        // One of four lamps is lit, and the lit one moves by one on each paint.
        final int lit = spinnerIndex++ & 3;    // Bitwise
        for (int i = 0; i < 4; ++i) {
            if (lit == i) {
				GraphicsUtil.drawImage(graphics, ImageAssets.altBallImage, x, y);
            } else {
				GraphicsUtil.drawImage(graphics, ImageAssets.ballImage, x, y);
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
             GameStateMachine.update();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }
}
