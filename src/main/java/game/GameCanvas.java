package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas: a thread runs one frame of the app every 40 ms, then repaints. Keys
 * reach the app as game codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 the soft
 * keys.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * A scratch layer of its own; it is never shown, so clearing it leaves the frame alone.
     */
    public static Graphics scratchGraphics;

    private final GameApp app;
    private Thread thread;

    public GameCanvas(GameApp _app) {
        app = _app;
        setFullScreenMode(true);
        scratchGraphics = Image.createImage(getWidth(), getHeight()).getGraphics();
    }

    public final void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void stop() {
        thread = null;
    }

    public final void run() {
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            app.onUpdate();
            repaint();
            serviceRepaints();
            long rest = 40L - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1L ? rest : 1L);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        app.paint(g);
    }

    private int toGameKey(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return -1;
            case DOWN:
                return -2;
            case LEFT:
                return -3;
            case RIGHT:
                return -4;
            case FIRE:
                return -5;
            default:
                return 0;
        }
    }

    protected final void keyPressed(int keyCode) {
        int key = toGameKey(keyCode);
        if (key != 0) {
            app.onKeyPressed(key);
        }
    }

    protected final void keyReleased(int keyCode) {
        Screen.heldKey = 0;
    }

    protected final void showNotify() {
        app.onShow();
    }

    protected final void hideNotify() {
        app.onHide();
    }
}
