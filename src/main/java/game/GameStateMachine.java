/*
 * Runs the game's screens as a state machine over int state codes, driven by update(). When state
 * differs from lastState, processState calls the close handler of the old state and the init
 * handler of the new one, and repeats until an init handler leaves state unchanged; resumeState
 * then runs the per-update handler chosen by lastState. Temporary screens such as the message
 * (1792), level result (2048) and bonus count (2049) return through stateStack, so a caller sets
 * the text, calls setState and pushes the state to come back to. All fields are static and shared
 * with GameState, MessagePanel, Bubbles and PlayerData.
 */
package game;

import java.util.Stack;

public final class GameStateMachine {

    /**
     * -1 means no state has been entered yet, so processState skips exitState and resumeState
     * returns at once; exitState also sets it back to -1 until processState records the new state.
     */
    public static int lastState = -1;
    /**
     * Starts at 1282, so the first update runs initEnding and then drawEnding.
     */
    public static int state = 1282;
    /**
     * Holds boxed Integer state codes to return to; popState takes the most recent one, so callers
     * that push several states get them back in reverse order.
     */
    public static Stack stateStack = new Stack();
    /**
     * Set to true by the confirm key on the ending and both game-over screens; this class never
     * sets it back to false.
     */
    public static boolean gameFinished = false;
    public static int messageBackdrop;
    /**
     * Clamped to 49 by initMap and then copied into currentLevel.
     */
    public static int levelIndex;
    /**
     * The level under the map cursor. initMapCursor loads it from GameState.currentLevel, and
     * commitCursorLevel writes it back on leaving 1795.
     */
    public static int currentLevel;
    /**
     * Horizontal shift of the map, passed as -countdown to ScreenRenderer.render; runMapScreen
     * lowers it by one per update until it reaches countdownEnd.
     */
    public static int countdown;
    public static int countdownEnd;
    /**
     * Step of the map sequence. initMap sets 0, 1 or 2, and each exit from 1794 adds one through
     * advanceLevelSelect.
     */
    public static int phase = 0;
    /**
     * Wall-clock time at which runMapCursor reveals the next level, moved 200 ms ahead after each
     * reveal.
     */
    public static long nextRevealTime;
    /**
     * runBonusCount keeps returning true until this is set, and returning false lets resumeState
     * pop the stack.
     */
    public static boolean tallyDone;
    /**
     * Level whose goals the intro panel shows, copied from GameState.pendingLevel when 1796 is
     * entered.
     */
    public static int introLevel;
    /**
     * Ball slot that runLevelIntro takes balls from on confirm; only 1 or 2 are accepted.
     */
    public static int selectedItem = 1;
    public static String statusText;
    public static String footerText;
    /**
     * Set by setTally and used by finishLevel as the value the score count-up starts from.
     */
    public static int tallyStart;
    /**
     * Set by setTally; runBonusCount draws the result icons only while it is 0 or more.
     */
    public static int tallyStars;
    /**
     * Set once tallyScore has reached PlayerData.score.
     */
    public static boolean bonusDone;
    /**
     * Score shown during the bonus count, raised step by step toward PlayerData.score.
     */
    public static int tallyScore;
    public static String scoreText;
    /**
     * Screen.now() at the last count-up step; a new step happens only after more than 20 ms.
     */
    public static long bonusLastTime;
    public static long bonusElapsed;
    public static boolean bonusSkipped;
    /**
     * Last value returned by MessagePanel.updatePanel in runBonusCount, where 0 is treated as the
     * panel having finished.
     */
    public static int panelState;
    public static boolean levelFinished;
    /**
     * Centre x for the result icons, set to half the screen width by finishLevel.
     */
    public static short panelCentreX;
    /**
     * True from initGame until the first ball is in play. While true, a settled board does not end
     * the level in runGameLoop.
     */
    public static boolean firstBallPending;

    /**
     * Reports whether the current state is outside the in-game group. processState uses the result
     * to switch Flags.active on.
     */
    public static boolean isRunning()
    {
        // The shifted constants are 1792, 1025, 1024, 2048 and 2049: the message, game init, game
        // loop, level result and bonus count states.
        if(state == 7 << 8 || state == (4 << 8 | 1) || state == 4 << 8 || state == 8 << 8 || state == (8 << 8 | 1))
            return false;
        return true;
    }

    private static void processState()
    {
        // Flags.active is only ever set to true here, never cleared.
        if(isRunning() && !Flags.active)
            Flags.active = true;
        int i;
        // an init handler may switch the state again, so repeat until it settles
        do
        {
            // Remembers the code before the handlers run, so a state change made by an init
            // handler makes the loop run again.
            i = state;
            // The old state is closed only on the first pass. exitState resets lastState to -1, so
            // later passes go straight to the next init handler. For example, initGame on a boss
            // board switches to 1792, and the second pass runs initMessage without closing 1024.
            if(lastState != -1)
                exitState();
            switch(state)
            {
            case 769:
                initStory();
                break;

            case 770:
                initLevel();
                break;

            case 771:
                GameState.init();
                break;

            case 1024:
            {
                initGame();
                break;
            }

            case 1025: // StateGameLoop
                clearFlag();
                break;

            case 1280: // StateGameOverQuick
                initGameOverQuick();
                break;

            case 1281:
                initGameOver();
                break;

            case 1282:
                initEnding();
                break;

            case 1283:
                // Same as startWait, but also sets a timeout 15 s ahead. popState changes state,
                // so the loop then enters the popped state in the same update.
                GameState.timeoutDeadline = Screen.now() + 15000L;
                GameState.timerRunning = true;
                GameState.timerEndMillis = System.currentTimeMillis() + 3000L;
                GameState.frozen = true;
                Screen.setSuspended(true);
                popState();
                break;

            case 1284:
                startWait();
                break;

            case 1792:
                initMessage();
                break;

            case 1793:
                initMap();
                break;

            case 1794:
                initMapSlide();
                break;

            case 1795:
                initMapCursor();
                break;

            case 1796:
                runMapScreenInit();
                break;

            case 1797:
                initLevelIntro();
                break;

            // Shares the slide setup with 1794.
            case 1798:
                initMapSlide();
                break;

            case 2048:
                initLevelResult();
                break;

            case 2049:
                finishLevel();
                break;

            default:
                break;
            }
        } while(i != state);
        // Marks the state as entered, so later updates skip processState until setState or
        // popState changes it.
        lastState = state;
    }

    /**
     * Runs the close handler of the state being left, keyed by lastState, and then clears
     * lastState.
     */
    private static void exitState()
    {
        switch(lastState)
        {
        case 1025: // StateGameLoop
            closeGameLoop();
            break;

        case 1280:
            closeGameOverQuick();
            break;

        case 1281:
            closeGameOver();
            break;

        case 1282:
            closeEnding();
            break;

        case 1792:
            closeMessage();
            break;

        case 1794:
            // Leaving 1794 moves the map sequence on by one phase. When runMapScreen enters a
            // message and pushes 1794, the map therefore comes back at the next phase.
            advanceLevelSelect();
            break;

        case 1795:
            // Leaving the cursor stores the chosen level as both the current and the pending
            // level.
            commitCursorLevel();
            break;

        case 1797:
            closeLevelIntro();
            break;

        case 2048:
            closeLevelResult();
            break;

        default:
            break;
        }
        lastState = -1;
    }

    /**
     * Runs the per-update work of the state just processed. Any state change made here takes
     * effect on the next update. Some states only pass through: 769 goes to 1793, 770 and 771 go
     * to 1024, 1793 to 1794 and 1796 to 1797, each one update apart.
     */
    private static void resumeState()
    {
        switch(lastState)
        {
        case -1:
            return;

        case 769:
        {
            openMap();
            return;
        }

        case 770:
            state = 1024;
            return;

        case 771:
            state = 1024;
            return;

        case 1024:
        {
            startGame();
            return;
        }

        case 1025:
        {
            runGameLoop();
            return;
        }

        case 1280:
        {
            drawGameOverQuick();
            return;
        }

        case 1281:
        {
            drawGameOver();
            return;
        }

        case 1282:
        {
            drawEnding();
            return;
        }

        case 1792:
            // The message stays up while runMessage returns true. When it reports the end, control
            // returns to the state the caller pushed.
            if(!runMessage())
            {
                popState();
                return;
            }
            break;

        case 1793:
            state = 1794;
            return;

        case 1794:
        {
            runMapScreen();
            return;
        }

        case 1795:
            // runMapCursor returns false only on confirm, which leads to the level intro setup in
            // 1796.
            if(!runMapCursor())
            {
                state = 1796;
                return;
            }
            break;

        case 1796:
            state = 1797;
            return;

        case 1797:
        {
            runLevelIntro();
            return;
        }

        case 2048:
            // drawLevelResult returns false for boss boards straight away and after confirm has
            // moved state to 2049, in which case no pop happens.
            if(!drawLevelResult())
            {
                popState();
                return;
            }
            break;

        case 2049:
            // The bonus count ends by popping the next pushed state.
            if(!runBonusCount())
                popState();
            break;

        default:
            break;
        }
    }

    /**
     * Only changes state. The init handler runs in the next processState, or in the same one when
     * called from an init handler.
     */
    public static void setState(int i)
    {
        state = i;
    }

    /**
     * Records where popState will return. The stack is read only by popState, so pushing before or
     * after setState gives the same result.
     */
    public static void pushState(int i)
    {
        stateStack.push(new Integer(i));
    }

    /**
     * Pushes lastState, which equals state once processState has finished and is -1 between
     * exitState and the end of processState.
     */
    public static void pushCurrentState()
    {
        stateStack.push(new Integer(lastState));
    }

    /**
     * Needs an earlier push: java.util.Stack.pop throws EmptyStackException on an empty stack.
     */
    private static void popState()
    {
        state = ((Integer)stateStack.pop()).intValue();
    }

    /**
     * Entry point for each step of the game. Init and close handlers run only when state has
     * changed, while resumeState runs on every call.
     */
    public static void update()
    {
        if(state != lastState)
            processState();
        resumeState();
    }

    /**
     * backdrop picks what runMessage draws under the message text: 0 is the map at rest, 1
     * is the game view, and 2 is the map shifted by countdown.
     */
    public static void setMessage(int textId, int backdrop)
    {
        // The backdrop must be set before 1792 is entered, because runMessage reads it on each
        // update.
        messageBackdrop = backdrop;
        MessagePanel.setText(ImageAssets.getText(textId, 0));
    }

    /**
     * Suspends the screen while the message shows. With the panel disabled nothing is done, and
     * runMessage ends the message on its first call.
     */
    private static void initMessage()
    {
        if(!MessagePanel.enabled)
            return;
        if(!Screen.isSuspended())
            Screen.setSuspended(true);
    }

    private static boolean runMessage()
    {
        // A disabled panel hides and ends the message at once, so resumeState pops back in the
        // same update.
        if(!MessagePanel.enabled)
        {
            MessagePanel.visible = false;
            return false;
        }
        // The backdrop is drawn before updatePanel, so the panel appears on top of it.
        switch(messageBackdrop)
        {
        default:
            break;

        case 1:
            GameState.render();
            break;

        case 0:
            ScreenRenderer.render(0, -1);
            break;

        case 2:
            ScreenRenderer.render(-countdown, -1);
            break;
        }
        // updatePanel returning 0 ends the message.
        if(MessagePanel.updatePanel() == 0)
            return false;
        // Confirm moves on to the next text page and resets the slide so the panel slides in
        // again. A null next page ends the message.
        if(Screen.keyCode == -5)
        {
            String text = ImageAssets.nextText();
            MessagePanel.slideProgress = 0;
            MessagePanel.setText(text);
            if(text == null)
                return false;
        }
        return true;
    }

    private static void closeMessage()
    {
        MessagePanel.clear();
    }

    /**
     * Starts story mode from the save data. It sets up ball slots, score and unlocked levels
     * before openMap moves on to the map.
     */
    private static void initStory()
    {
        GameState.quickMode = false;
        // The save must be loaded first, because tutorialDone, storyBalls, score and unlockedCount
        // are read below.
        PlayerData.loadSaveData();
        ImageAssets.loadCore();
        Bubbles.init();
        Screen.setSeed((int)System.currentTimeMillis());
        System.currentTimeMillis();
        System.currentTimeMillis();
        Screen.setTime(0L);
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        // The bound is inclusive, so unlockedCount 3 unlocks levels 0 to 3, four in all.
        for(int i = 0; i <= PlayerData.unlockedCount; i++)
            Bubbles.setUnlocked(i, true);

        GameState.currentLevel = 0;
        // A debug flag that unlocks the first 30 levels with all three goal bits set.
        if(GameState.unlockAll)
            unlockLevels(30, true);
        if(!GameState.loaded)
            GameState.reset();
        GameState.levelScore = 0;
        // A save restores ball slot 1 and the total score. Without one, slot 1 starts at 5. Slot 0
        // is always 5 and slot 2 is always 0.
        if(PlayerData.tutorialDone)
        {
            GameState.slotBalls[0] = 5;
            GameState.slotBalls[1] = (short)PlayerData.storyBalls;
            GameState.slotBalls[2] = 0;
            GameState.totalScore = PlayerData.score;
            if(GameState.slotBalls[1] == 0)
                GameState.resetGame(false);
            PlayerData.tutorialDone = true;
            return;
        } else
        {
            GameState.totalScore = 0;
            GameState.slotBalls[0] = 5;
            GameState.slotBalls[1] = 5;
            GameState.slotBalls[2] = 0;
            return;
        }
    }

    /**
     * Always moves to the map; resumeState ignores the return value.
     */
    private static boolean openMap()
    {
        setState(1793);
        return false;
    }

    /**
     * Builds the ending screen text from font strings 125 to 129 with the score between 126 and
     * 127, separated by blank lines. The text is wrapped to the screen width less 32 px and shown
     * in the scroller with a 16 px margin on each side.
     */
    private static void initEnding()
    {
        countdown = 0;
        GraphicsUtil.setColor(Screen.graphics, 43, 129, 193);
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        // A 16 px margin on both sides; on a 240 px wide screen the text is 208 px wide.
        int x = Screen.width - 32;
        BitmapFont.releaseLines();
        char[] result = GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(BitmapFont.getCharsById(125), Screen.font.stringToIndices("\n\n")), BitmapFont.getCharsById(126)), Screen.font.stringToIndices(" " + PlayerData.score + " ")), BitmapFont.getCharsById(127)), Screen.font.stringToIndices("\n\n")), BitmapFont.getCharsById(128)), Screen.font.stringToIndices("\n\n")), BitmapFont.getCharsById(129));
        Screen.font.wrapLines(result, x);
        Screen.scroller.setSize(x, Screen.height - 32);
        Screen.scroller.setPosition(16, 16);
        Screen.scroller.visible = true;
        GameState.resetGame(false);
        Screen.setSoftKeys(-1, -1);
    }

    private static boolean drawEnding()
    {
        GraphicsUtil.setColor(Screen.graphics, 43, 129, 193);
        GraphicsUtil.fillRectangle(Screen.graphics, 0, 0, Screen.width, Screen.height);
        // Centres the loader assuming it is 35 px wide, placed 14 px above two thirds of the
        // screen height.
        ImageAssets.drawLoader(Screen.graphics, (Screen.width - 35) / 2, (2 * Screen.height) / 3 - 14);
        Screen.scroller.draw(Screen.graphics, false, true);
        // Confirm unlocks the whole album and sets gameFinished, but state stays 1282.
        if(Screen.keyCode == -5)
        {
            PlayerData.albumUnlockAll = 1;
            Screen.inputLocked = false;
            Screen.keyLatched[0] = false;
            gameFinished = true;
        }
        return true;
    }

    private static void closeEnding()
    {
        Screen.scroller.visible = false;
        GameState.messageShown = false;
        GameState.frozen = false;
    }

    /**
     * Prepares a fresh board for GameState.pendingLevel and resets per-level counters, effects and
     * coins before the game loop starts.
     */
    private static boolean initGame()
    {
        ImageAssets.mapImage = null;
        MessagePanel.slideProgress = 0;
        Hint.active = false;
        Board.levelLayout = null;
        Board.setup(11, 210, 283, GameState.pendingLevel);
        Board.reset();
        PopupText.clear();
        Particles.init();
        Particles.clear();
        GameState.bricksBroken = 0;
        // Quick mode keeps the running level score from board to board; story mode starts each
        // board at 0.
        GameState.levelScore = GameState.quickMode ? GameState.levelScore : 0;
        Hint.reset();
        Sounds.queued = 0;
        GameState.timeoutDeadline = 0L;
        GameState.shotCount = 0;
        GameState.busy = 1;
        GameState.ballsInPlay = 0;
        GameState.displayedScore = 0;
        BonusManager.spriteType = new int[20];
        BonusManager.activeEffects[0] = false;
        PlayerData.coins = 0;
        PlayerData.extraPoints = 0;
        GameState.levelCoins = 0;
        GameState.messageShown = false;
        GameState.levelEnded = false;
        GameState.fallingItems = 0;
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        BonusManager.reset();
        firstBallPending = true;
        // Puts the first allowed launch 150 s ahead so none happens during the intro. runGameLoop
        // moves it to 500 ms after the intro ends.
        GameState.nextLaunchTime = Screen.now() + 150000L;
        GameState.busy = 0;
        Board.gameOver = false;
        GameState.messageIndex = -1;
        // The shown score starts at the kept score, so the counter does not count up from 0 in
        // quick mode.
        GameState.displayedScore = GameState.levelScore;
        // Boss boards open with a message chosen by Board.world, which must be 0 to 4 to index
        // this table. The settle loop enters 1792 in this same update, and popping later returns
        // to 1025.
        if(Board.bossBoard) {
        	int[]levels = {23, 26, 28, 30, 32};
        	setMessage(levels[Board.world], 1);
            setState(1792);
            pushState(1025);
        }
        Sounds.play(Sounds.intro, false);
        // Plays the intro sound, starts a 3000 ms timer and unfreezes play, so the board is live
        // as soon as the intro finishes.
        GameState.startTimer(3000);
        GameState.frozen = false;
        return false;
    }

    private static boolean startGame()
    {
        setState(1025);
        return false;
    }

    /**
     * Ends a story game. It adds the level score to the total, records it in top-score table 0,
     * builds the game-over text with the score, and then clears the score and resets the game.
     */
    private static void initGameOver()
    {
        GameState.highScoreReached = false;
        PlayerData.score += GameState.levelScore;
        PlayerData.insertTopScore(PlayerData.score, 0);
        int x = Screen.width - 32;
        BitmapFont.releaseLines();
        char[] result = GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(BitmapFont.getCharsById(130), Screen.font.stringToIndices("\n")), BitmapFont.getCharsById(126)), Screen.font.stringToIndices(" " + PlayerData.score + " ")), BitmapFont.getCharsById(127));
        Screen.font.wrapLines(result, x);
        // Cleared only after the text is built, so the screen still shows the final score.
        PlayerData.score = 0;
        GameState.resetGame(true);
        Screen.scroller.setSize(x, Screen.height - 32);
        Screen.scroller.setPosition(16, 16);
        Screen.scroller.visible = true;
        Screen.setSoftKeys(-1, -1);
    }

    private static boolean drawGameOver()
    {
        GraphicsUtil.setColor(Screen.graphics, 43, 129, 193);
        GraphicsUtil.fillRectangle(Screen.graphics, 0, 0, Screen.width, Screen.height);
        Screen.scroller.draw(Screen.graphics, false, true);
        if(Screen.keyCode == -5)
        {
            Screen.inputLocked = false;
            Screen.keyLatched[0] = false;
            gameFinished = true;
            // Relocks every level from highestLevel + 1 up to 29. highestLevel itself, which
            // resetGame cleared, stays unlocked with high byte -1 and no goal bits (-256); after
            // the ending it is 30, past the last level, and nothing changes.
            for(int i = PlayerData.highestLevel + 1; i < 30; i++)
                Bubbles.setUnlocked(i, false);

            Bubbles.setUnlocked(PlayerData.highestLevel, true);
            // Returning false has no effect in resumeState; the screen stays at 1281 and
            // gameFinished tells other code it has ended.
            return false;
        } else
        {
            return true;
        }
    }

    private static void closeGameOver()
    {
        Screen.scroller.visible = false;
    }

    /**
     * Works like initGameOver but records in top-score table 1, and it neither clears the score
     * nor resets the game.
     */
    private static void initGameOverQuick()
    {
        PlayerData.score += GameState.levelScore;
        PlayerData.insertTopScore(PlayerData.score, 1);
        int x = Screen.width - 32;
        BitmapFont.releaseLines();
        char[] result = GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(GraphicsUtil.concat(BitmapFont.getCharsById(130), Screen.font.stringToIndices("\n")), BitmapFont.getCharsById(126)), Screen.font.stringToIndices(" " + PlayerData.score + " ")), BitmapFont.getCharsById(127));
        Screen.font.wrapLines(result, x);
        Screen.scroller.setSize(x, Screen.height - 32);
        Screen.scroller.setPosition(16, 16);
        Screen.scroller.visible = true;
        Screen.setSoftKeys(-1, -1);
        System.out.println("StateGameOverQuick_Init OK");
    }

    private static boolean drawGameOverQuick()
    {
        GraphicsUtil.setColor(Screen.graphics, 43, 129, 193);
        GraphicsUtil.fillRectangle(Screen.graphics, 0, 0, Screen.width, Screen.height);
        Screen.scroller.draw(Screen.graphics, false, true);
        if(Screen.keyCode == -5)
        {
            Screen.inputLocked = false;
            Screen.keyLatched[0] = false;
            gameFinished = true;
            return false;
        } else
        {
            return true;
        }
    }

    private static void closeGameOverQuick()
    {
        Screen.scroller.visible = false;
    }

    /**
     * Starts a quick-mode board: it picks a random level among those reached so far and resets the
     * game state. resumeState then goes straight to 1024.
     */
    private static void initLevel()
    {
        GameState.quickMode = true;
        BonusManager.init();
        Screen.slot = 0;
        Screen.setTime(0L);
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        // An index with (i + 1) % 6 == 0 moves down by one, so 11 becomes 10. These are the index
        // % 6 == 5 levels that runMapCursor marks with Board.bossBoard.
        GameState.pendingLevel = Screen.random() % getLevelCount();
        if((GameState.pendingLevel + 1) % 6 == 0)
            GameState.pendingLevel--;
        GameState.reset();
    }

    /**
     * Never returns 0, so the modulo in initLevel cannot divide by zero; with no level ever
     * reached only level 0 can be picked.
     */
    private static int getLevelCount()
    {
        if(PlayerData.highestLevelEver != 0)
            return PlayerData.highestLevelEver;
        else
            return 1;
    }

    /**
     * Starts a 3 second timer, freezes play and suspends the screen, then returns to the pushed
     * state in the same processState, so a return state must have been pushed first.
     */
    private static void startWait()
    {
        GameState.timerRunning = true;
        GameState.timerEndMillis = System.currentTimeMillis() + 3000L;
        GameState.frozen = true;
        Screen.setSuspended(true);
        popState();
    }

    /**
     * Sets up the map on entry to 1793. It loads the map images, scales the level positions to the
     * screen once, makes level 0 playable and picks the first phase of the map sequence.
     */
    private static void initMap()
    {
        ImageAssets.loadMapImages();
        if(levelIndex >= 50)
            levelIndex = 49;
        currentLevel = levelIndex;
        // Scaling is done only once, guarded by mapScaled; on a 480 px wide screen a layout x of
        // 120 becomes 240.
        if(!Bubbles.mapScaled)
        {
            // scale the map positions from the 240x320 layout to the actual screen
            for(int i = 0; i < Bubbles.xPositions.length; i++)
            {
                Bubbles.xPositions[i] = (short)((Layout.screenWidth * Bubbles.xPositions[i]) / 240);
                Bubbles.yPositions[i] = (short)((Layout.screenHeight * Bubbles.yPositions[i]) / 320);
            }

            Bubbles.mapScaled = true;
        }
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.setColor(Screen.graphics, 0, 0, 0);
        // Level 0 is always playable.
        if(Bubbles.isLocked(0))
            Bubbles.setUnlocked(0, true);
        // Before the tutorial, phase 0 keeps countdown as it stands and initMapSlide sets it.
        // After the tutorial the slide starts from 0 in phase 1, or phase 2 skips straight to the
        // cursor.
        if(!PlayerData.tutorialDone)
        {
            phase = 0;
            return;
        } else
        {
            if(GameState.skipMapIntro)
                phase = 2;
            else
                phase = 1;
            countdown = 0;
            countdownEnd = 0;
            return;
        }
    }

    /**
     * Runs on entry to 1794 and 1798. countdown is how far the map starts shifted, and countdownEnd
     * is where runMapScreen stops sliding. Phase 0 slides from 100 to 40, phase 1 carries on from
     * there to 0, and phase 2 starts at rest.
     */
    private static void initMapSlide()
    {
        switch(phase)
        {

        case 0:
            if(!PlayerData.tutorialDone)
                countdown = 100;
            else
                countdown = 40;
            countdownEnd = 40;
            break;

        case 1:
            // Marks the tutorial as done and saves, so later map visits start at phase 1 or 2.
            PlayerData.tutorialDone = true;
            PlayerData.saveSaveData();
            countdownEnd = 0;
            break;

        case 2:
            countdown = countdownEnd;
            break;

        default:
            break;
        }

        MessagePanel.showPrompt = true;
    }

	/**
	 * Trace of the first map visit: phase 0 slides 100 to 40 and shows message 1 with 1794 pushed.
	 * Leaving makes phase 1, and the return slides 40 to 0 and moves toward the cursor. Leaving
	 * again makes phase 2.
	 */
	private static void advanceLevelSelect() {
		phase++;
	}

	/**
	 * Slides the map one unit per frame until countdown reaches countdownEnd, then acts on phase.
	 */
	private static boolean runMapScreen() {
		if (countdown <= countdownEnd) {
			switch (phase) {
			case 0:
				// Backdrop 2 keeps the map shifted by countdown behind the message.
				setMessage(1, 2);
				pushState(1794);
				setState(1792);
				MessagePanel.enabled = true;
				break;

			case 1:
				Bubbles.revealedLevels = 0;
				// Unless the intro is skipped, message 3 is shown first and the cursor comes after
				// it.
				if (!GameState.skipMapIntro) {
					setMessage(3, 0);
					pushState(1795);
					setState(1792);
					break;
				}
				setState(1795);
				// Cleared after use, so the next initMap starts at phase 1 again.
				GameState.skipMapIntro = false;
				System.out.println("passe a la map");
				break;

			case 2:
				setState(1795);
				GameState.skipMapIntro = false;
				break;

			default:
				break;
			}
			return false;
		} else {
			// One unit per update, so sliding from 100 to 40 takes 60 updates.
			ScreenRenderer.render(-countdown, -1);
			countdown--;
			return true;
		}
	}

	/**
	 * The first level reveal comes 200 ms after entry, and the cursor starts at the level last
	 * played.
	 */
	private static void initMapCursor() {
		nextRevealTime = System.currentTimeMillis() + 200L;
		currentLevel = GameState.currentLevel;
	}

	private static void commitCursorLevel() {
		GameState.currentLevel = currentLevel;
		GameState.pendingLevel = GameState.currentLevel;
	}

	private static boolean runMapCursor() {
		try {
			// Waits about 20 ms on each call; any interruption is ignored.
			Thread.sleep(20L);
			Thread.yield();
		} catch (Exception exception) {
		}
		// Key codes -4 and -1 move forward. The cursor steps only when the next level is unlocked,
		// is held to the last index, and steps back if it still lands on a locked level.
		if (Screen.keyCode == -4 || Screen.keyCode == -1) {
			if (!Bubbles.isLocked(GameStateMachine.currentLevel + 1))
				currentLevel++;
			if (currentLevel > Bubbles.levelStates.length - 1)
				currentLevel = Bubbles.levelStates.length - 1;
			if (Bubbles.isLocked(currentLevel))
				currentLevel--;
			if (currentLevel % 6 == 5)
				Board.bossBoard = true;
		}
		// Key codes -3 and -2 move back, unless the cursor is at level 0 or the previous level is
		// locked.
		if ((Screen.keyCode == -3 || Screen.keyCode == -2) && currentLevel > 0
				&& !Bubbles.isLocked(currentLevel - 1))
			currentLevel--;
		// Confirm stores the level and returns false, which leads resumeState to 1796.
		if (Screen.keyCode == -5) {
			GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width,
					Screen.height);
			GameState.currentLevel = currentLevel;
			ScreenRenderer.render(Bubbles.revealedLevels, -1);
			return false;
		}
		ScreenRenderer.render(Bubbles.revealedLevels, currentLevel);
		// Draws the collected-over-needed star count at (30, 2) next to the star icon at (2, 4).
		int i = PlayerData.countStars();
		int listHeight = PlayerData.getStarsNeeded();
		Screen.font.drawChars(Screen.graphics, Screen.font.stringToIndices(i + "/" + listHeight), 30, 2, true);
		GraphicsUtil.drawImage(Screen.graphics, ImageAssets.starIconImage, 2, 4);
		// Reveals one more level every 200 ms until revealedLevels is one past unlockedCount; with
		// unlockedCount 3 the reveals stop at 4.
		if (Bubbles.revealedLevels <= PlayerData.unlockedCount && nextRevealTime < System.currentTimeMillis()) {
			Bubbles.revealedLevels++;
			nextRevealTime = System.currentTimeMillis() + 200L;
		}
		// A cursor already past the revealed range makes all levels up to it revealed.
		if (currentLevel > Bubbles.revealedLevels)
			Bubbles.revealedLevels = currentLevel;
		int j = ImageAssets.cursorImage.getHeight();
		// The cursor blinks: it is drawn only when (ms / 100) & 3 is 0, which is 100 ms out of
		// every 400. Half the image height is used for both offsets to centre it on the level.
		if (((System.currentTimeMillis() / 100L) & 3L) == 0)
			GraphicsUtil.drawImage(Screen.graphics, ImageAssets.cursorImage,
					Bubbles.xPositions[GameStateMachine.currentLevel] - (j >> 1)
							+ ScreenRenderer.contentX,
					Bubbles.yPositions[GameStateMachine.currentLevel] - (j >> 1)
							+ ScreenRenderer.contentY);
		// Every sixth level, where index % 6 == 5, is a boss board.
		if (currentLevel % 6 == 5)
			Board.bossBoard = true;
		else
			Board.bossBoard = false;
		return true;
	}

	/**
	 * Resets bonuses and game state and restarts the panel slide before the intro panel is shown.
	 */
	private static void initLevelIntro() {
		BonusManager.init();
		GameState.reset();
		MessagePanel.slideProgress = 0;
	}

	private static void closeLevelIntro() {
		if (MessagePanel.shownType == 0)
			;
		// Runs on the update after runLevelIntro chose a slot, so Screen.slot is 1 when the board
		// starts; then the game graphics are cleared with colour 0.
		Screen.slot = 1;
		GraphicsUtil.setColor(GameState.graphics, 0);
		GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width,
				Screen.height);
		GraphicsUtil.fillRectangle(GameState.graphics, 0, 0, Screen.width,
				Screen.height);
	}

	/**
	 * Draws the intro panel for introLevel with its three goals every update. Confirm starts the
	 * board with balls from the selected slot, and back returns to the map cursor.
	 */
	private static boolean runLevelIntro()
    {
        Screen.setSoftKeys(4, 2);
        int index;
        Bubbles.setLevelTexts(index = introLevel);
        GraphicsUtil.setColor(Screen.graphics, 43, 129, 193);
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.fillRectangle(Screen.graphics, 0, 0, Screen.width, Screen.height);
        LevelResult.resultLevel = index;
        LevelResult.drawPanel(LevelResult.texts, Bubbles.goalTypes[index], Bubbles.goalValues[index], null, false);
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        MessagePanel.updatePanel();
        // Panel types 1 and 2 allow continuing only while that ball slot holds balls.
        if(MessagePanel.shownType == 1 || MessagePanel.shownType == 2)
            MessagePanel.showPrompt = GameState.slotBalls[MessagePanel.shownType] > 0;
        else
            MessagePanel.showPrompt = !Bubbles.bossNeedsStars;

        // Confirm is accepted only while the panel is visible and the boss level is not held back
        // by missing stars.
        if(MessagePanel.visible && !Bubbles.bossNeedsStars)
        {
            switch(Screen.keyCode)
            {
            default:
                break;

            case -5:
                // Starting needs ball slot 1 or 2 with a positive count. The count moves into
                // ballsLeft and the slot is zeroed until runGameLoop writes it back.
                if(selectedItem >= 1 && selectedItem <= 2 && GameState.slotBalls[selectedItem] > 0)
                {
                    Screen.slot = selectedItem;
                    GameState.currentLevel = GameState.pendingLevel;
                    GameState.ballsLeft = GameState.slotBalls[Screen.slot];
                    GameState.slotBalls[Screen.slot] = 0;
                    setState(1024);
                    Screen.setSoftKeys(-1, 2);
                    return false;
                }
                break;
            }
        }
        // Back restores the soft keys and returns to the map cursor without starting a board.
        if(Screen.isBackPressed())
        {
            Screen.setSoftKeys(-1, 2);
            setState(1795);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Runs on entry to 1796 and fills the panel texts for the pending level; resumeState then
     * moves on to 1797 in the same update.
     */
    private static void runMapScreenInit()
    {
        introLevel = GameState.pendingLevel;
        Bubbles.bossNeedsStars = false;
        // bossNeedsStars is set only for a boss level while more stars are needed. While it is
        // set, confirm is ignored in runLevelIntro.
        if(Bubbles.isBossLevel(introLevel) && Bubbles.needsMoreStars())
            Bubbles.bossNeedsStars = true;
        String[] ss = Bubbles.getOptionLabels();
        selectedItem = 1;
        Bubbles.setStatusTexts(introLevel);
        // Only an empty text is replaced; a null statusText stays null.
        if(statusText != null && statusText.length() == 0)
        {
            statusText = "P ";
            footerText = "H ";
        }
        MessagePanel.clear();
        MessagePanel.setText(statusText);
        Bubbles.loadMenuLabels();
        LevelResult.texts[0] = Bubbles.worldNames[introLevel / 10];
        // The world name uses level / 10, while the stage text uses level / 6 and level % 6.
        // Level 13 gives worldNames[1] and "2-2".
        LevelResult.texts[1] = ss[3] + " " + (1 + introLevel / 6) + "-" + (1 + introLevel % 6);
        // The third text line is left empty on the intro panel.
        LevelResult.texts[2] = "";
        tallyDone = false;
    }

    /**
     * Keeps the starting value and the star count read later by finishLevel and runBonusCount.
     */
    private static void setTally(int start, int total, int stars, int items)
    {
        tallyStart = start;
        tallyStars = stars;
    }

	/**
	 * Resets the bonus count on entry to 2049. tallyScore starts from tallyStart and panelState is
	 * 1 until the panel reports it has finished.
	 */
	private static void finishLevel() {
		tallyDone = false;
		bonusDone = false;
		tallyScore = tallyStart;
		bonusLastTime = Screen.now();
		bonusElapsed = 0L;
		bonusSkipped = false;
		panelState = 1;
		levelFinished = false;
		panelCentreX = (short) (Screen.width / 2);
		Screen.setSoftKeys(0, 2);
	}

    private static boolean runBonusCount()
    {
        GraphicsUtil.setColor(Screen.graphics, 43, 129, 193);
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.fillRectangle(Screen.graphics, 0, 0, Screen.width, Screen.height);
        // Lifts any suspension so the count-up runs while the screen is shown.
        Screen.setSuspended(false);
        LevelResult.labels[1] = Screen.font.lookupString(111);
        // count the displayed score up towards the final score
        if(tallyScore < PlayerData.score)
        {
            bonusElapsed = Screen.now();
            if(bonusElapsed - bonusLastTime > 20L)
            {
                bonusLastTime = bonusElapsed;
                // Each step adds 123 plus 5 percent of what remains. From 0 toward 10000 the first
                // step gives 123 and then 123 + 9877 * 5 / 100 = 616, and the result is capped at
                // the target.
                tallyScore += 123;
                tallyScore += ((PlayerData.score - tallyScore) * 5) / 100;
                if(tallyScore > PlayerData.score)
                    tallyScore = PlayerData.score;
            }
            // Inside the count-up branch, so a count that starts at or above the score never sets
            // bonusDone.
            if(tallyScore == PlayerData.score)
            {
                bonusDone = true;
                bonusLastTime = Screen.now();
            }
        }
        // Centres a 275 px tall layout; a 320 px high screen puts the label at 45 + 22 = 67 and
        // the score one line plus 4 px lower.
        int textY = 45 + (Screen.height - 275) / 2;
        int lineH = Screen.font.lineHeight + 2;
        Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(LevelResult.labels[1]), 0, textY, Screen.width, false);
        int scoreY = textY + (lineH + 4);
        scoreText = Integer.toString(tallyScore);
        Screen.font.drawCentered(GameState.graphics, Screen.font.stringToIndices(scoreText), 0, scoreY, Screen.width, false);
        // Boss boards show panel 0, plus panel 2 when that level has at least one star. Other
        // boards show panel 1 with one star frame for each goal bit set.
        if(tallyStars >= 0)
        {
            if(Board.bossBoard)
            {
                int v = GraphicsUtil.getImageWidth(ImageAssets.coinImage);
                int x = panelCentreX - (v >> 1);
                // Minus binds tighter than the shift, so this is (height - 275) >> 1, matching the
                // other branch for heights of 275 or more.
                int y = 120 + (Screen.height - 275 >> 1);
                ImageAssets.drawIcon(GameState.graphics, x, y, 0);
                // The high byte of the entry is the star count, so any star on the current level
                // adds icon 2.
                if(PlayerData.levelStars[GameState.currentLevel] >> 8 > 0)
                    ImageAssets.drawIcon(GameState.graphics, x, y, 2);
            } else
            {
                int v = GraphicsUtil.getImageWidth(ImageAssets.coinImage);
                int x = panelCentreX - (v >> 1);
                int y = 120 + (Screen.height - 275) / 2;
                ImageAssets.drawIcon(GameState.graphics, x, y, 1);
                if(tallyStars >= 0)
                {
                    // starsImage holds three frames side by side, one per goal.
                    int frameW = ImageAssets.starsImage.getWidth() / 3;
                    int frameHeight = ImageAssets.starsImage.getHeight();
                    for(int slot = 0; slot < 3; slot++)
                        if((PlayerData.levelStars[LevelResult.resultLevel] & GameState.starMasks[slot]) > 0)
                            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.starsImage, x + Layout.starOffsetX[slot], y + Layout.starOffsetY[slot], slot * frameW, 0, frameW, frameHeight);
                }
            }
        }
        // Confirm or back ends the count at once: the soft keys are restored and false makes
        // resumeState pop.
        if(Screen.keyCode != -5 && !Screen.isBackPressed())
        {
            panelState = MessagePanel.updatePanel();
            // When the panel has finished after the count, text 64 is shown and panelState goes
            // back to 1, which keeps the count on screen.
            if(panelState == 0 && bonusDone && levelFinished)
            {
                if(MessagePanel.enabled)
                {
                    MessagePanel.showPrompt = true;
                    MessagePanel.setText(ImageAssets.getText(64, 0));
                }
                panelState = 1;
                levelFinished = false;
            }
            if(panelState == 0 && bonusDone && bonusSkipped)
                tallyDone = true;
            // A shown panel type of 1 or 2 draws that slot's balls above the panel.
            if(MessagePanel.shownType != 0)
                drawItemIcons(MessagePanel.shownType);
            if(!tallyDone)
                return true;
            return false;
        }
        Screen.setSoftKeys(-1, 2);
        return false;
    }

    /**
     * Draws one icon per ball in slot shownType as a strip above the panel. Positions are kept in
     * 8.8 fixed point, so the strip is five icons wide and icons overlap when there are more than
     * five. The slot must hold at least one ball, since its count is a divisor.
     */
    private static void drawItemIcons(int type)
    {
        if(!MessagePanel.visible)
            return;
        // (5 * width) << 8: five icon widths in 1/256 px. With 16 px icons and 3 balls the step
        // 20480 / 3 is capped at 4096, giving x offsets 0, 16 and 32; 9 balls step about 8.9 px.
        int totalWidth = 5 * ImageAssets.itemIcon.getWidth() << 8;
        int startX = 1;
        // Type 2 aligns the strip to the right edge, and other types start it at x = 1.
        if(type == 2)
            startX = Screen.width - (totalWidth >> 8);
        int startY = MessagePanel.panelTop - ImageAssets.itemIcon.getHeight();
        int offset = 0;
        int stepSize = totalWidth / GameState.slotBalls[MessagePanel.shownType];
        int maxStep = ImageAssets.itemIcon.getWidth() << 8;
        if(stepSize > maxStep)
            stepSize = maxStep;
        int count = 0;
        while(count < GameState.slotBalls[MessagePanel.shownType])
        {
            GraphicsUtil.drawImage(Screen.graphics, ImageAssets.itemIcon, startX + (offset >> 8), startY + 4);
            count++;
            offset += stepSize;
        }
    }

	/**
	 * Runs on entry to 2048. It adds the level score to the total, writes the balls back to their
	 * slot, fills the result panel data, works out stars from the three goals, unlocks levels for
	 * new stars and saves.
	 */
	private static void initLevelResult() {
		try {
			ImageAssets.mapImage = null;
			GameState.totalScore += GameState.levelScore;
			// Runs once on entry. The ball count is capped at 9 before it is written back.
			if (GameState.ballsLeft > 9)
				GameState.ballsLeft = 9;
			GameState.slotBalls[Screen.slot] = GameState.ballsLeft;
			GameState.highScoreReached = false;
			// The flag is set when the total reaches any of the three top scores.
			for (int i = 0; i < 3; i++)
				GameState.highScoreReached |= PlayerData.topScores[i] <= GameState.totalScore;

			LevelResult.boardIndex = Board.levelNumber;
			LevelResult.bricksBroken = GameState.bricksBroken;
			LevelResult.coinCount = PlayerData.coins;
			LevelResult.extraPoints = PlayerData.extraPoints;
			LevelResult.levelScore = GameState.levelScore;
			LevelResult.texts[0] = LevelResult.labels[0];
			LevelResult.texts[1] = "" + LevelResult.levelScore;
			LevelResult.targets[2] = 0;
			LevelResult.targets[1] = 0;
			LevelResult.targets[0] = 0;
			LevelResult.shown[2] = 0;
			LevelResult.shown[1] = 0;
			LevelResult.shown[0] = 0;
			// Goal type x takes value x: 0 is bricks broken, 1 coins, 2 extra points and 3
			// the level score. Each of the three goals takes the value matching its type.
			LevelResult.values[0] = LevelResult.bricksBroken;
			LevelResult.values[1] = LevelResult.coinCount;
			LevelResult.values[2] = LevelResult.extraPoints;
			LevelResult.values[3] = LevelResult.levelScore;
			for (int x = 0; x < 4; x++) {
				for (int y = 0; y < 3; y++)
					if (Bubbles.goalTypes[LevelResult.boardIndex][y] == x)
						LevelResult.targets[y] = LevelResult.values[x];

			}

			MessagePanel.clear();
			LevelResult.stars = 0;
			// One star for each goal whose reached value is at least the goal value.
			for (int i1 = 0; i1 < 3; i1++)
				if (LevelResult.targets[i1] >= Bubbles.goalValues[LevelResult.boardIndex][i1])
					LevelResult.stars++;

			int i1;
			// j is the new star count and i1 the number of unlocks to give.
			int j = i1 = LevelResult.stars;
			// the star count sits in the high byte, the goal flags in the low byte
			if (PlayerData.levelStars[GameState.currentLevel] >> 8 < j) {
				if (PlayerData.levelStars[GameState.currentLevel] >> 8 > 0)
					i1 -= PlayerData.levelStars[GameState.currentLevel] >> 8;
				// Keeps the goal bits in the low byte; an old 0x0105 with 3 stars becomes 0x0305.
				PlayerData.levelStars[GameState.currentLevel] = (short) (
						(j << 8) + (PlayerData.levelStars[GameState.currentLevel] & 0xff));
				for (int k = GameState.currentLevel + 1; k < Bubbles.levelStates.length; k++) {
					if (i1 > 0 && Bubbles.isLocked(k)) {
						Bubbles.setUnlocked(k, true);
						// Unlocks the next locked levels in order, and unlockedCount becomes the
						// index of the last one unlocked.
						PlayerData.unlockedCount = k;
						i1--;
					}
					// The scan stops at a boss level whose high byte is -1.
					if (Bubbles.isBossLevel(k)
							&& PlayerData.levelStars[k] >> 8 == -1)
						break;
				}

			}
			LevelResult.message = ImageAssets.getText(22, 0);
			GraphicsUtil.setColor(GameState.graphics, 43, 129, 193);
			GraphicsUtil.setClipRect(GameState.graphics, 0, 0, Screen.width, Screen.height);
			GraphicsUtil.fillRectangle(GameState.graphics, 0, 0, Screen.width, Screen.height);
			// For busy or boss boards the pushed state resumes straight away.
			if (GameState.busy > 0 || Board.bossBoard)
				popState();
			PlayerData.saveSaveData();
			MessagePanel.visible = true;
			return;
		} catch (Exception exception) {
			System.out.println(exception.toString());
			return;
		}
	}

    /**
     * Hands the star count to Screen.resultStars on leaving 2048, or 0 when the board was still
     * busy and not a boss board.
     */
    private static void closeLevelResult()
    {
        MessagePanel.clear();
        // No stars are passed on when the board was still busy and not a boss board.
        if(GameState.busy > 0 && !Board.bossBoard)
        {
            Screen.resultStars = 0;
            return;
        }
        Screen.resultStars = LevelResult.stars;
    }

    private static boolean drawLevelResult()
    {
        // Boss boards skip the result screen, and the caller pops the stack.
        if(Board.bossBoard)
            return false;
        GraphicsUtil.setColor(Screen.graphics, 43, 129, 193);
        GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
        GraphicsUtil.fillRectangle(Screen.graphics, 0, 0, Screen.width, Screen.height);
        LevelResult.texts[0] = Screen.font.lookupString(110);
        LevelResult.texts[1] = "" + LevelResult.levelScore;
        LevelResult.drawPanel(LevelResult.texts, Bubbles.goalTypes[LevelResult.boardIndex], Bubbles.goalValues[LevelResult.boardIndex], LevelResult.shown, true);
        int animating = 0;
        // Each shown value climbs by a fifteenth of the gap, at least 1. A target of 300 shows 20,
        // then 38, and slows as it nears the target.
        for(int i = 0; i < 3; i++)
        {
            if(LevelResult.targets[i] > LevelResult.shown[i])
            {
                int step;
                if((step = (LevelResult.targets[i] - LevelResult.shown[i]) / 15) < 1)
                    step = 1;
                LevelResult.shown[i] += step;
                animating++;
            }
        }
        // The closing message appears once every count has reached its target and the panel type
        // is settled.
        if(animating == 0 && MessagePanel.pendingType == MessagePanel.shownType && MessagePanel.enabled)
        {
            MessagePanel.showPrompt = true;
            MessagePanel.setText(LevelResult.message);
        }
        MessagePanel.updatePanel();
        if(Screen.keyCode == -5)
        {
            // Confirm writes the bit 1 << i of each met goal into the low byte of the level's
            // entry.
            for(int i = 0; i < 3; i++)
                if(LevelResult.targets != null && LevelResult.targets[i] >= Bubbles.goalValues[LevelResult.boardIndex][i])
                    PlayerData.levelStars[LevelResult.resultLevel] |= (short)(1 << i);
            PlayerData.saveSaveData();

            // A settled story board moves on to the bonus count without popping; quick mode or a
            // busy board returns to the pushed state.
            if(GameState.busy == 0 && !GameState.quickMode)
            {
                setTally(0, PlayerData.score, LevelResult.stars, GameState.ballsLeft);
                setState(2049);
            } else
            {
                popState();
            }
            return false;
        }
        return true;
    }

    /**
     * Entering the game loop clears the level-ended flag left from an earlier board.
     */
    private static void clearFlag()
    {
        GameState.levelEnded = false;
    }

    /**
     * Runs one step of play. It launches balls, runs the board intro, updates the board and
     * decides when the level ends. The end leads to game over, the map, the ending, or the result
     * and bonus screens with the return states pushed.
     */
    private static boolean runGameLoop()
    {
        // A debug flag that keeps the ball count at 5.
        if(GameState.infiniteBalls)
            GameState.ballsLeft = 5;
        if(GameState.tutorialStep == 1 && !firstBallPending && !Pointer.running && !Board.bossBoard)
            Pointer.reset(true);
        // The first ball in play ends the grace period in which a settled board does not finish
        // the level.
        if(firstBallPending && GameState.ballsInPlay >= 1)
            firstBallPending = false;
        GameState.frameDelay = 11;
        // The level ends when no balls are left at all, or when the board has settled after the
        // first ball. In both cases no extra balls or falling items may still be pending.
        if((GameState.ballsInPlay == 0 && GameState.ballsLeft == 0 || GameState.busy == 0 && !firstBallPending) && GameState.multiBallsLeft == 0 && GameState.fallingItems == 0)
        {
            if(GameState.ballsLeft > 9)
                GameState.ballsLeft = 9;
            // Balls still in play are added when the count is written back to the slot.
            GameState.slotBalls[Screen.slot] = (short)(GameState.ballsLeft + GameState.ballsInPlay);
            // No balls are left at all, so the board is lost.
            if(GameState.ballsInPlay == 0 && GameState.ballsLeft == 0)
            {
                MessagePanel.visible = false;
                if(GameState.quickMode)
                {
                    setState(1280);
                    return false;
                }
                int message;
                // Picks one of two loss texts and shows it over the game view.
                setMessage(message = 45 + Screen.random() % 2, 1);
                setState(1792);
                // The story score falls back to the total before this board.
                PlayerData.score = GameState.totalScore;
                // With slot 1 empty the message leads to game over, otherwise back to the map.
                if(GameState.slotBalls[1] == 0)
                    pushState(1281);
                else
                    pushState(1793);
                return false;
            }
            // Quick mode ends the board at once, without the message below.
            if(GameState.quickMode)
                GameState.levelEnded = true;
            // Text 21 is shown once while the board is still busy, and play stays frozen until the
            // panel finishes.
            if(GameState.busy > 0 && !GameState.levelEnded && !GameState.messageShown && MessagePanel.enabled)
            {
                MessagePanel.setText(ImageAssets.getText(21, 0));
                MessagePanel.showPrompt = true;
                GameState.messageShown = true;
                GameState.frozen = true;
            }
            if(MessagePanel.updatePanel() == 0)
            {
                GameState.levelEnded = true;
                GameState.frozen = false;
            }
            if(Screen.keyCode == -5)
            {
                MessagePanel.showPrompt = true;
                MessagePanel.showMessage(4, null);
            }
            if(GameState.busy == 0 || GameState.levelEnded)
            {
                // Balls still in play join the count, capped at 9, and become the saved ball
                // count.
                GameState.ballsLeft += GameState.ballsInPlay;
                GameState.ballsInPlay = 0;
                if(GameState.ballsLeft > 9)
                    GameState.ballsLeft = 9;
                GameState.slotBalls[Screen.slot] = GameState.ballsLeft;
                // The ball count also becomes the story save value.
                PlayerData.storyBalls = GameState.ballsLeft;
                if(GameState.quickMode)
                {
                    // Quick mode goes on to another random board, or to quick game over when no
                    // balls are left.
                    setState(GameState.ballsLeft == 0 ? 1280 : 770);
                    return false;
                }
                if(Board.bossBoard)
                {
                    // Clearing a boss board raises the reached level to the one after it.
                    if(GameState.currentLevel + 1 > PlayerData.highestLevel)
                        PlayerData.highestLevel = GameState.currentLevel + 1;
                    GameState.totalScore += GameState.levelScore;
                    setTally(0, GameState.totalScore, 0, 0);
                    // Boss board of world 4: text 33 is shown, then the ending.
                    if(Board.world == 4 && Board.bossBoard)
                    {
                        setMessage(33, 0);
                        MessagePanel.showPrompt = true;
                        setState(1792);
                        pushState(1282);
                        return false;
                    }
                    setMessage(25, 0);
                    MessagePanel.showPrompt = true;
                    Screen.resetInput();
                    setState(1792);
                    // Popped in reverse: after the message comes the bonus count 2049, then the
                    // result state 2048, which boss boards skip at once, then the map cursor.
                    pushState(1795);
                    pushState(2048);
                    pushState(2049);
                    return false;
                }
                // Reached only on non-boss boards, so this leads to game over when no balls are
                // left and slot 1 is empty.
                if((Board.bossBoard && GameState.busy > 0 || GameState.ballsLeft == 0) && GameState.slotBalls[1] == 0)
                {
                    setState(1281);
                    return false;
                }
                Screen.setTimer(30, -5, 3);
                GameState.render();
                // Confirm opens the result screen, with the bonus count and then the map cursor
                // pushed to follow.
                if(Screen.keyCode == -5)
                {
                    Screen.resetInput();
                    setState(2048);
                    pushState(1795);
                    pushState(2049);
                    return false;
                }
                return true;
            }
        } else if(!GameState.frozen)
        {
            // A pendingLevel of 0 or more means the board intro is still running; confirm adds an
            // extra tick(true) call to it.
            if(GameState.pendingLevel > -1)
            {
                if(Screen.keyCode == -5)
                    Board.tick(true);
                if(!Board.tick(false))
                {
                    // Setting pendingLevel to -1 marks the intro as done. The music starts and the
                    // first launch is allowed 500 ms later.
                    GameState.pendingLevel = -1;
                    Sounds.play(Sounds.music, true);
                    GameState.nextLaunchTime = Screen.now() + 500L;
                    Pointer.phaseEnd = Screen.now();
                    // The pointer hides 20 s later on normal boards and at once on boss ones.
                    if(!Board.bossBoard)
                        Pointer.phaseEnd += 20000L;
                    GameState.introDone = true;
                }
            } else
            {
                if(Screen.keyCode == -5)
                {
                    // With confirm, a ball launches as soon as nextLaunchTime passes; without it, one
                    // launches autoLaunchDelay later. Because && short-circuits, launchBall() runs only after
                    // every other check passes, and a ball is spent only when it returns true.
                    if(GameState.ballsLeft > 0 && GameState.ballsInPlay == 0 && GameState.nextLaunchTime < Screen.now() && (!Board.hintActive || !GameState.hintBlocked) && Board.launchBall())
                        GameState.ballsLeft--;
                } else if(GameState.ballsLeft > 0 && GameState.ballsInPlay == 0 && GameState.nextLaunchTime + GameState.autoLaunchDelay < Screen.now() && (!Board.hintActive || !GameState.hintBlocked) && Board.launchBall())
                {
                    GameState.ballsLeft--;
                }
                // During multi-ball an extra ball launches every 26 updates, as the timer counts
                // from 25 to below 0, until multiBallsLeft runs out.
                if(GameState.multiBall)
                {
                    GameState.multiBallTimer--;
                    if(GameState.multiBallTimer < 0)
                    {
                        GameState.multiBallTimer = 25;
                        if(GameState.multiBallsLeft > 0)
                        {
                            GameState.multiBallsLeft--;
                            Board.launchBall();
                        } else
                        {
                            GameState.multiBall = false;
                        }
                    }
                }
                // Passes held keys -3, -4 and -2 and the confirm key to the board.
                Board.update(Screen.heldKey == -3, Screen.heldKey == -4, Screen.heldKey == -2, Screen.keyCode == -5);
            }
            Pointer.update();
        }
        GameState.render();
        // Recomputed on every update from whether the board has settled, so values set elsewhere
        // hold for one update at most.
        GameState.busy = Board.isSettled() ? 0 : 1;
        // The frame counter stops while play is frozen.
        if(!GameState.frozen)
            GameState.frameCounter++;
        return false;
    }

    /**
     * Unlocks levels 0 to i - 1 and gives each at least one star in the high byte; with flag set,
     * all three goal bits 7 are added. unlockedCount ends equal to i, so unlockLevels(30, true)
     * gives 30.
     */
    public static void unlockLevels(int i, boolean flag)
    {
        PlayerData.unlockedCount = 0;
        for(int j = 0; j < i; j++)
        {
            Bubbles.setUnlocked(j, true);
            if((PlayerData.levelStars[j] >> 8) < 1)
                PlayerData.levelStars[j] = 1 << 8;
            if(flag)
                PlayerData.levelStars[j] |= 7;
            PlayerData.unlockedCount++;
        }
    }

    /**
     * Leaving the game loop only prints a log line.
     */
    private static void closeGameLoop()
    {
        System.out.println("********* StateGameLoop_Close *************");
    }
}
