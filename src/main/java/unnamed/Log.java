package unnamed;

/**
 * The game's log: one line to standard output when logging is on.
 */
public class Log {
    /** Set from SpriteLoader.logEnabled at start. */
    public static boolean enabled = true;
    /** The game's version, set by BeginMidlet. */
    public static String version;

    /**
     * Does nothing while enabled is false. Each call prints one line with println.
     */
    public static void write(String text) {
        if (enabled) {
            System.out.println(text);
        }
    }
}
