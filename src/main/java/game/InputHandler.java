package game;

/**
 * The state of the keys as the game screen reads it.
 */
public final class InputHandler {

    /**
     * Returns 1 while a key is held down, else 0.
     */
    public static int getState() {
        return Screen.heldKey != 0 ? 1 : 0;
    }
}
