package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/**
 * The engine: holds the frame's shared state (screen size, keys, game clock, font, texts, text
 * panel) and runs each frame, the menu (MenuController) or the game screen (GameScreen).
 */
public final class Screen extends GameApp {
    public static int width;
    public static int height;
    /** The Graphics of the frame being drawn. */
    public static Graphics graphics;

    /** The key pressed this frame, 0 for none. */
    public static int keyCode;
    /** The key held down, 0 for none. */
    public static int heldKey;
    public static int scrollInput;
    public static boolean inputLocked;
    public static boolean[] keyLatched = new boolean[1];
    private static int pendingKey;
    private static int timerFrames;
    private static int timerKey;
    private static int timerSoftKey;
    private static boolean timerUsed;

    public static BitmapFont font;
    public static TextPanel scroller;
    public static Image softkeyImage;
    private static int leftSoftKey = -1;
    private static int rightSoftKey = -1;
    private static String[] texts;
    public static int language;
    public static int[] languageIds = {0, 1, 2, 3, 4};

    private static final Random random = new Random();
    private static long clockOffset;
    private static long suspendedAt;
    private static boolean suspended;

    public static int frameCounter;
    /** The ball slot (GameState.slotBalls) of the running level. */
    public static int slot;
    public static int resultStars;
    public static int[] cellScales = new int[25];
    public static int[] cellSlots = new int[25];
    /** A saved option. */
    public static boolean enabled;

    /** The menu target that started the game: 100 story, 101 quick game. */
    public static int gameTarget;
    /** True while a game is in progress. */
    public static boolean gameInProgress;
    public static boolean linkVisible;
    /** The more-games link: 1 shows the image only, 2 lets select open moreGamesUrl. */
    public static int wapMode;
    public static String moreGamesUrl;

    private static Image frame;
    private static GameScreen gameScreen;
    private static boolean inGame;
    private static boolean paused;

    public Screen(MIDlet _midlet) {
        super(_midlet);
        width = canvas.getWidth();
        height = canvas.getHeight();
        frame = Image.createImage(width, height);
        PlayerData.loadSaveData();
        // The story's ball slot and score as saved: every save writes them back.
        GameState.slotBalls[1] = (short) PlayerData.storyBalls;
        GameState.totalScore = PlayerData.score;
        font = new BitmapFont();
        font.loadFont("/font.fnt");
        loadTexts();
        scroller = new TextPanel();
        setSeed((int) System.currentTimeMillis());
        try {
            wapMode = Integer.parseInt(_midlet.getAppProperty("More-Games-Mode").trim());
        } catch (Exception e) {
            wapMode = 1;
        }
        moreGamesUrl = _midlet.getAppProperty("More-Games-URL");
        gameScreen = new GameScreen();
        MenuController.resetMenuTables(true);
        openMenu(6);
        canvas.start();
    }

    private static void openMenu(int menu) {
        MenuController.initState(menu);
        MenuController.enterState(menu);
    }

    /** Reads the text bank, the same file for every language: one text a line, '|' breaks a line. */
    private static void loadTexts() {
        Vector lines = new Vector();
        try {
            InputStream in = Screen.class.getResourceAsStream("/texts.txt");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                data.write(b);
            }
            in.close();
            String all = new String(data.toByteArray(), "UTF-8");
            int start = 0;
            for (int end = all.indexOf('\n'); end != -1; end = all.indexOf('\n', start)) {
                lines.addElement(all.substring(start, end).replace('|', '\n'));
                start = end + 1;
            }
        } catch (Exception e) {
            logError("Screen.loadTexts(): " + e);
        }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    /** The text of id as glyph indices, as BitmapFont draws them. */
    public static String getString(int id) {
        return new String(font.stringToIndices(texts[id]));
    }

    public static void selectLanguage(int languageId) {
        language = languageId;
        loadTexts();
    }

    public static String getNameAndVersion() {
        return midlet.getAppProperty("MIDlet-Name") + " " + midlet.getAppProperty("MIDlet-Version");
    }

    public static void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            logError("Screen.openUrl(): " + e);
        }
    }

    public static Image loadResourceImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            logError("Screen.loadResourceImage(): " + path + " " + e);
            return null;
        }
    }

    public static void logError(String message) {
        System.out.println(message);
    }

    public static void playTone(int frequency) {
        try {
            // 220 Hz is MIDI note 57.
            Manager.playTone(57, 200, 80);
        } catch (Exception e) {
        }
    }

    public static long now() {
        return (suspended ? suspendedAt : System.currentTimeMillis()) - clockOffset;
    }

    public static void setTime(long time) {
        long wall = suspended ? suspendedAt : System.currentTimeMillis();
        clockOffset = wall - time;
    }

    public static void setSuspended(boolean suspend) {
        if (suspend && !suspended) {
            suspendedAt = System.currentTimeMillis();
        } else if (!suspend && suspended) {
            clockOffset += System.currentTimeMillis() - suspendedAt;
        }
        suspended = suspend;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void setSeed(int seed) {
        random.setSeed(seed);
    }

    /** A non-negative number below 1024. */
    public static int random() {
        return random.nextInt() & 1023;
    }

    public static boolean isBackPressed() {
        return keyCode == -7;
    }

    public static boolean isSelectPressed() {
        return keyCode == -6;
    }

    public static void resumeDisplay() {
        resetInput();
        setSoftKeys(-1, 2);
    }

    public static void resetInput() {
        keyCode = 0;
        pendingKey = 0;
        heldKey = 0;
        inputLocked = false;
        keyLatched[0] = false;
        timerUsed = false;
    }

    /** Once, ignores key for the given frames, then shows soft key icon softKey on the left. */
    public static void setTimer(int frames, int key, int softKey) {
        if (!timerUsed) {
            timerUsed = true;
            timerFrames = frames;
            timerKey = key;
            timerSoftKey = softKey;
        }
    }

    public static void setSoftKeys(int left, int right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    public void onKeyPressed(int key) {
        pendingKey = key;
        heldKey = key;
    }

    public void onUpdate() {
        if (paused) {
            return;
        }
        keyCode = pendingKey;
        pendingKey = 0;
        if (timerFrames > 0) {
            if (keyCode == timerKey) {
                keyCode = 0;
            }
            if (--timerFrames == 0) {
                setSoftKeys(timerSoftKey, rightSoftKey);
            }
        }
        Graphics g = frame.getGraphics();
        graphics = g;
        GameState.graphics = g;
        if (inGame) {
            updateGame(g);
        } else {
            // The menu music follows the sound switch once the start questions are answered.
            if (PlayerData.musicOn != Sounds.musicPlaying && MenuController.currentMenu != 6 && MenuController.currentMenu != 7) {
                Sounds.stopAll();
                if (PlayerData.musicOn) {
                    Sounds.play(Sounds.music, true);
                    Sounds.musicPlaying = true;
                }
            }
            int target = MenuController.updateState();
            if (target == -1) {
                MenuController.renderState(g);
            } else {
                onTarget(target);
            }
        }
        drawSoftKeys(g);
        frameCounter++;
        keyCode = 0;
    }

    private static void updateGame(Graphics g) {
        if (GameStateMachine.state == 1025 && isBackPressed()) {
            // pause: the game waits behind menu 10
            inGame = false;
            setSuspended(true);
            openMenu(10);
            return;
        }
        gameScreen.paint(g);
        if (gameScreen.getResultCode() == 4) {
            endGame();
        }
    }

    private static void endGame() {
        inGame = false;
        gameInProgress = false;
        resetInput();
        openMenu(0);
    }

    private static void onTarget(int target) {
        switch (target) {
            case 121:
                openMenu(7);
                break;
            case 122:
                openMenu(0);
                break;
            case 100:
            case 101:
                gameTarget = target;
                if (MenuController.currentMenu == 1 && MenuController.selectedIndex == 1) {
                    // menu 1's "New game"
                    GameState.resetStory();
                }
                if (target == 101) {
                    // a quick game starts with as many balls as a new story game, and no score
                    GameState.ballsLeft = 5;
                    GameState.levelScore = 0;
                    PlayerData.score = 0;
                }
                gameInProgress = true;
                inGame = true;
                gameScreen.resetState(0, 0);
                gameScreen.start();
                break;
            case 131:
                ((WB2Sexy) midlet).quitGame();
                break;
            case 133:
                inGame = true;
                GameScreen.resume();
                break;
            case 136:
                gameScreen.saveProgress();
                endGame();
                break;
            default:
                openMenu(0);
                break;
        }
    }

    private static void drawSoftKeys(Graphics g) {
        if (softkeyImage == null) {
            return;
        }
        GraphicsUtil.setClipRect(g, 0, 0, width, height);
        int y = height - font.softkeyHeight;
        if (leftSoftKey >= 0) {
            GraphicsUtil.drawImageRegion(g, softkeyImage, 0, y, font.softkeyWidth * leftSoftKey, 0, font.softkeyWidth, font.softkeyHeight);
        }
        if (rightSoftKey >= 0) {
            GraphicsUtil.drawImageRegion(g, softkeyImage, width - font.softkeyWidth, y, font.softkeyWidth * rightSoftKey, 0, font.softkeyWidth, font.softkeyHeight);
        }
    }

    public void paint(Graphics g) {
        g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onPause() {
        hide();
    }

    /** Resumes after a pause of the MIDlet. */
    public static void show() {
        GameApp.show(canvas);
        if (paused) {
            paused = false;
            if (inGame) {
                GameScreen.resume();
            } else if (!gameInProgress) {
                // a game waiting behind the pause menu keeps its clock stopped
                setSuspended(false);
            }
        }
    }

    /** Pauses: the game clock stops and the sound is switched off until show(). */
    public static void hide() {
        paused = true;
        setSuspended(true);
        Sounds.stopAll();
    }

    /** Saves and stops the frames. */
    public static void dispose() {
        PlayerData.saveSaveData();
        Sounds.stopAll();
        canvas.stop();
    }
}
