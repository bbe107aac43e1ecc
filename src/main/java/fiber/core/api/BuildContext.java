package fiber.core.api;

/**
 * Receives the errors, warnings and notices of a build.
 */
public interface BuildContext
{
    void error(String message, Object... args);

    void error(Location location, String message, Object... args);

    void warn(String message, Object... args);

    void warn(Location location, String message, Object... args);

    void info(String message);

    void setMessageLevel(int level);

    /** Starts a nested error count. */
    void pushErrorCount();

    /** Ends the innermost error count and returns the errors reported inside it. */
    int popErrorCount();

    /** The errors reported in the innermost error count so far. */
    int getCurrentErrorCount();

    /** All errors reported so far. */
    int getErrorCount();
}
