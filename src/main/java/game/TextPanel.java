package game;

import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text panel: the area where BitmapFont draws its wrapped lines, with scroll
 * arrows.
 */
public final class TextPanel {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public final void setPosition(int _x, int _y) {
        x = _x;
        y = _y;
    }

    /**
     * Draws the wrapped lines; showPrompt adds a blinking mark that fire goes on.
     */
    public final void draw(Graphics g, boolean framed, boolean showPrompt) {
        if (!visible) {
            return;
        }
        Screen.font.drawScrollList(g, x, y, width, height);
        if (showPrompt && (Screen.frameCounter & 8) == 0) {
            GraphicsUtil.setColor(g, 0xffffff);
            GraphicsHelper.fillTriangle(g, x + width - 10, y + height - 8, x + width - 2, y + height - 8, x + width - 6, y + height - 3);
        }
    }

    /** The scroll arrows: up above the panel, down below it. */
    public final void paintTrack(Graphics g, boolean up, boolean down) {
        int cx = x + width / 2;
        GraphicsUtil.setColor(g, 0xffffff);
        if (up) {
            GraphicsHelper.fillTriangle(g, cx - 5, y - 2, cx + 5, y - 2, cx, y - 7);
        }
        if (down) {
            GraphicsHelper.fillTriangle(g, cx - 5, y + height + 2, cx + 5, y + height + 2, cx, y + height + 7);
        }
    }
}
