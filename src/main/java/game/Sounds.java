package game;

public final class Sounds {

    private static int[] soundIds = {
        1, 2, 3, 4, 
        5, 6, 7, 8
    };
    public static boolean musicPlaying = false;
    /** Slot of the jingle played when a level opens. */
    public static final int intro = 1;
    /** Slot of the music, looped in the menus and in the game from the end of the level reveal. */
    public static final int music = 0;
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
     * and a slot in state 1 is not restarted.
     */
    public static void playSound(int slot, int repeat) {
        if (PlayerData.musicOn) {
            boolean loop = false;
            if (repeat == -1) {
                loop = true;
            }
            if (AudioManager.getState(slot) != 1) {
                AudioManager.play(slot, loop);
            }
        }
    }

    public static void play(int slot, boolean loop) {
        playSound(slot, loop ? -1 : 0);
    }

    public static void playLoop(int slot, int repeat) {
        if (PlayerData.musicOn) {
            boolean loop = false;
            if (repeat == -1) {
                loop = true;
            }
            if (AudioManager.getState(slot) != 1) {
                AudioManager.play(slot, loop);
            }
        }
    }

    /**
     * Stops every index from 0 to soundIds.length - 1 whose state is 1.
     */
    public static void stopAll() {
        musicPlaying = false;
        for (int i = 0; i < soundIds.length; i++) {
            if (AudioManager.getState(i) == 1) {
                AudioManager.stop(i);
            }
        }
    }
}
