/*
 * Queues and animates a message panel that slides in along the bottom of the screen. setText and
 * showMessage store one pending request, and updatePanel, called once per frame, slides any shown
 * panel out, slides the pending one in, then promotes it to shown. All of this state is held in
 * static fields shared between these calls. Once the panel rests fully in, updatePanel fetches the
 * text afresh, wraps it with the shared font and draws it through the scroller. It returns 0 when
 * no panel is shown or queued, and 1 while one is being drawn.
 */
package game;

/**
 * Sliding message panel. shownType is the panel on screen and pendingType the one queued. Types 1
 * to 3 pick a slot (type minus 1), and 4 asks to close.
 */
public final class MessagePanel {
    public static boolean enabled;
    public static String message;
    public static int shownType;
    public static int pendingType;
    public static boolean visible;
    /**
     * Runs from 0 to 19 and indexes Board.slideTable; steps of 2 reach 19 in ten calls (2, 4, ...,
     * 18, then capped).
     */
    public static int slideProgress;
    public static boolean showPrompt;
    public static int panelTop;
    public static int panelHeight;
    public static int[] slideStartX;
    public static int[] textOffsets;

    static {
        enabled = true;
        panelTop = 100;
        panelHeight = 100;
        slideStartX = new int[] {-77, 240, -74};
        textOffsets = new int[] {62, 22, 62};
    }

    public MessagePanel() {
    }

    /**
     * Drops both the shown and the queued panel at once, with no slide-out.
     */
    public static void clear() {
        message = null;
        shownType = 0;
        pendingType = 0;
        visible = false;
        slideProgress = 0;
    }

    public static void setText(String text) {
        BitmapFont.resetScroll();
        parseAndShow(text);
    }

    private static void parseAndShow(String text) {
        int msgType = 0;
        // A null text asks to close. A text of two or more characters loses its first letter,
        // which picks the type: 'P' gives slot 0, any other letter slot 2. A text of zero or one
        // character keeps type 0, so no panel is queued.
        if (text == null) {
            msgType = 4;
        } else if (text.length() > 1) {
            char letter = text.charAt(0);
            msgType = 3;
            if (letter == 'P') {
                msgType = 1;
            }
            text = text.substring(1);
        }
        showMessage(msgType, text);
    }

    public static void showMessage(int msgType, String text) {
        // Only one request waits at a time, and a close is ignored while no panel is shown.
        if (pendingType != 0 || msgType == 4 && shownType == 0) {
            return;
        }
        pendingType = msgType;
        if (text != null && text.startsWith("$")) {
            message = text.substring(1);
        } else {
            message = text;
        }
        visible = false;
    }

    public static int updatePanel() {
        panelHeight = ImageAssets.messagePanelImage.getHeight();
        panelTop = Screen.height - panelHeight;
        if (shownType == 0 && pendingType == 0) {
            return 0;
        } else {
            // slide the shown panel out before the pending one comes in
            if (shownType != 0 && pendingType != 0) {
                slideProgress -= 2;
                if (slideProgress <= 0) {
                    shownType = 0;
                    slideProgress = 0;
                    if (pendingType == 4) {
                        pendingType = 0;
                        return 0;
                    }
                }
            }

            // This is read before this call's slide-in step, so the text first appears on the call
            // after the slide reaches 19, which is also the call that promotes the pending type.
            visible = slideProgress == 19;
            if (shownType == 0 && pendingType != 0) {
                if (slideProgress < 19) {
                    slideProgress += 2;
                    if (slideProgress > 19) {
                        slideProgress = 19;
                    }
                } else {
                    shownType = pendingType;
                    pendingType = 0;
                }
            }

            int slot = (shownType != 0 ? shownType : pendingType) - 1;
            GraphicsUtil.setClipRect(Screen.graphics, 0, 0, Screen.width, Screen.height);
            // An image shorter than 93 pixels is bottom-aligned at panelTop instead.
            int panelY = Screen.height - 93;
            if (panelY < panelTop) {
                panelY = panelTop;
            }

            int srcWidth = slot == 0 ? Layout.messageSlotWidth[0] : (slot == 1 ? Layout.messageSlotWidth[1] : Layout.messageSlotWidth[2]);
            int srcX = slot == 0 ? Layout.messageSlotX[0] : (slot == 1 ? Layout.messageSlotX[1] : Layout.messageSlotX[2]);
            // The table entry works as a percentage of the way from slideStartX to 0: slot 0 with
            // an entry of 50 gives -77 + 50 * 77 / 100 = -39.
            int xPos = slideStartX[slot] + Board.slideTable[slideProgress] * (0 - slideStartX[slot]) / 100;

            GraphicsUtil.drawImageRegion(GameState.graphics, ImageAssets.messagePanelImage, xPos, panelY, srcX, 0, srcWidth, panelHeight);
            if (visible) {
                if (message == null || message.length() == 0) {
                    return 1;
                }
                // The stored message is replaced by fresh text, and its first character is
                // dropped.
                if (GameStateMachine.lastState == 1797) {
                    Bubbles.setStatusTexts(GameStateMachine.introLevel);
                    message = GameStateMachine.statusText;
                } else {
                    message = ImageAssets.currentText();
                }
                message = message.substring(1);
                if (message != null && message.charAt(0) == '$') {
                    message = message.substring(1);
                }

                int textW = 150;
                int textH = panelHeight - 10;
                int sx = textOffsets[slot] + 16;
                int sy = panelTop;
                // wrapLinesSimple returns at once while lines are held, so the old ones are
                // released first.
                BitmapFont.releaseLines();
                Screen.font.wrapLinesSimple(Screen.font.stringToIndices(message), textW);
                Screen.scroller.visible = true;
                Screen.scroller.setPosition(sx, sy);
                Screen.scroller.setSize(textW, textH);
                Screen.scroller.draw(Screen.graphics, false, showPrompt);
            }

            return 1;
        }
    }
}
