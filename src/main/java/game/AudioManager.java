package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound bank: one MIDI player per loaded sound, addressed by its slot (the load order).
 * A sound that cannot be made leaves its slot empty, and an empty slot plays nothing.
 */
public final class AudioManager {
    private static Player[] players = new Player[0];
    /** The sound id that each slot was loaded from. */
    private static int[] ids = new int[0];
    private static int count;

    /** Loads the sounds of Sounds. */
    public AudioManager() {
        Sounds.initSounds();
    }

    public static void allocate(int size) {
        players = new Player[size];
        ids = new int[size];
        count = 0;
    }

    /** Loads /snd{id}.mid into the next slot. */
    public static void load(int id) {
        int slot = count++;
        ids[slot] = id;
        players[slot] = create(id);
    }

    private static Player create(int id) {
        try {
            Player player = Manager.createPlayer(AudioManager.class.getResourceAsStream("/snd" + id + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
            return player;
        } catch (Throwable t) {
            Screen.logError("AudioManager.load(): sound " + id + " " + t);
            return null;
        }
    }

    /** 1 while the slot's sound plays, else 0. */
    public static int getState(int slot) {
        Player player = players[slot];
        if (player != null && player.getState() == Player.STARTED) {
            return 1;
        }
        return 0;
    }

    public static void play(int slot, boolean loop) {
        Player player = players[slot];
        if (player != null && player.getState() == Player.CLOSED) {
            // MicroEmulator closes a player that has played to its end: make the slot's again
            player = players[slot] = create(ids[slot]);
        }
        if (player == null) {
            return;
        }
        try {
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Throwable t) {
            Screen.logError("AudioManager.play(): " + t);
        }
    }

    public static void stop(int slot) {
        Player player = players[slot];
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Throwable t) {
            Screen.logError("AudioManager.stop(): " + t);
        }
    }
}
