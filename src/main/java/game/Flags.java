package game;

/**
 * Has a private constructor and only static switches; active starts false.
 */
public final class Flags {
    public static boolean active = false;

    private Flags() {
    }
}
