package app.game;

public final class SoundPlayer {

    private static int[] soundIds = {
        1, 2, 3, 4, 
        5, 6, 7, 8
    };
    public static boolean soundOn = false;

    private SoundPlayer() {
    }

    /**
     * Allocates one slot per entry, then loads each id in soundIds order.
     */
    public static final synchronized void initSounds() {
        SoundBank.allocate(soundIds.length);
        for (int i = 0; i < soundIds.length; i++) {
            SoundBank.load(soundIds[i]);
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
            if (SoundBank.getState(token) != 1) {
                SoundBank.play(token, loop);
            }
        }
    }

    public static void playLoop(int token, int repeat) {
        if (PlayerData.musicOn) {
            boolean loop = false;
            if (repeat == -1) {
                loop = true;
            }
            if (SoundBank.getState(token) != 1) {
                SoundBank.play(token, loop);
            }
        }
    }

    /**
     * Stops every index from 0 to soundIds.length - 1 whose state is 1.
     */
    public static void stopAll() {
        soundOn = false;
        for (int i = 0; i < soundIds.length; i++) {
            int state = SoundBank.getState(i);
            if (state == 1) {
                SoundBank.stop(i);
            }
        }
    }
}
