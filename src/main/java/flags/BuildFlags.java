package flags;

/**
 * Switches fixed when the game is built.
 */
public final class BuildFlags {
    /**
     * Puts HouseCrashHandler in place of the default CrashHandler.
     */
    public static final boolean enableCrashHandler = true;

    private BuildFlags() {
    }
}
