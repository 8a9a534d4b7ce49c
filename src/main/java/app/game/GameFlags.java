package app.game;

/**
 * Shared game flag.
 */
public final class GameFlags {
	
	/**
	 * Static, so one value is shared by all users and starts false.
	 */
	public static boolean resumePending = false;

}
