package game;

/**
 * Has a private constructor and only static switches; debugMode starts false.
 */
public final class Flags {
    public static boolean debugMode = false;

    private Flags() {
    }
}
