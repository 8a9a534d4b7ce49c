package game;

public final class Sounds {

    private static int[] soundIds = {
        1, 2, 3, 4, 
        5, 6, 7, 8
    };
    public static boolean soundOn = false;
    /** Slot of the jingle played when a level opens. */
    public static final int intro = 1;
    /** Slot of the game music, looped from the end of the level reveal. */
    public static final int start = 0;
    public static int queued = 0;

    private Sounds() {
    }

    /**
     * Allocates one slot per entry, then loads each id in soundIds order.
     */
    public static final synchronized void initSounds() {
        AudioManager.allocate(soundIds.length);
        for (int i = 0; i < soundIds.length; i++) {
            AudioManager.load(soundIds[i]);
        }
    }

    /**
     * A repeat of -1 loops, and any other value plays once. Nothing plays while sound is disabled,
     * and a token in state 1 is not restarted.
     */
    public static void playSound(int token, int repeat) {
        if (PlayerData.musicOn) {
            boolean loop = false;
            if (repeat == -1) {
                loop = true;
            }
            if (AudioManager.getState(token) != 1) {
                AudioManager.play(token, loop);
            }
        }
    }

    public static void play(int token, boolean loop) {
        playSound(token, loop ? -1 : 0);
    }

    public static void playLoop(int token, int repeat) {
        if (PlayerData.musicOn) {
            boolean loop = false;
            if (repeat == -1) {
                loop = true;
            }
            if (AudioManager.getState(token) != 1) {
                AudioManager.play(token, loop);
            }
        }
    }

    /**
     * Stops every index from 0 to soundIds.length - 1 whose state is 1.
     */
    public static void stopAll() {
        soundOn = false;
        for (int i = 0; i < soundIds.length; i++) {
            int state = AudioManager.getState(i);
            if (state == 1) {
                AudioManager.stop(i);
            }
        }
    }
}
