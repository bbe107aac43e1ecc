/*
 * Writes errors and warnings to standard error, each with its location, and notices to standard
 * output, and counts the errors. A nested count works by remembering the total at each push, so
 * every scope's count is the difference from its starting total.
 */
package fiber.core.impl;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Prints the messages of a build with their location: errors and warnings always, notices from
 * message level 2 on. Counts the errors, also in nested scopes.
 */
public class BuildContextImpl implements BuildContext
{
    private int messageLevel;
    private int errorCount;
    /** The total error count at the start of each open scope, innermost first. */
    private final Deque<Integer> scopeStarts = new ArrayDeque<Integer>();

    public BuildContextImpl()
    {
        // The default level 1 hides notices, since they need level 2.
        this(1);
    }

    public BuildContextImpl(int messageLevel)
    {
        this.messageLevel = messageLevel;
    }

    public void error(String message, Object... args)
    {
        error(null, message, args);
    }

    public void error(Location location, String message, Object... args)
    {
        // Every error is counted here, including one without a location, because the shorter
        // overload delegates to this method.
        errorCount++;
        System.err.println(format("ERROR", location, message, args));
    }

    public void warn(String message, Object... args)
    {
        warn(null, message, args);
    }

    public void warn(Location location, String message, Object... args)
    {
        System.err.println(format("WARNING", location, message, args));
    }

    public void info(String message)
    {
        if (messageLevel >= 2)
            System.out.println(message);
    }

    public void setMessageLevel(int level)
    {
        messageLevel = level;
    }

    public void pushErrorCount()
    {
        scopeStarts.push(errorCount);
    }

    public int popErrorCount()
    {
        // Example: a push at 3 errors, then two more errors, and the pop returns 2. Popping with
        // no open scope throws NoSuchElementException from ArrayDeque.
        return errorCount - scopeStarts.pop();
    }

    public int getCurrentErrorCount()
    {
        // With no open scope, the whole error count is returned.
        return scopeStarts.isEmpty() ? errorCount : errorCount - scopeStarts.peek();
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    protected String format(String kind, Location location, String message, Object... args)
    {
        // MessageFormat runs only when arguments are given, so a message containing braces or
        // quotes but no arguments prints unchanged.
        String text = args != null && args.length > 0 ? MessageFormat.format(message, args) : message;
        // Without a location the line reads "ERROR : text", with a space before the colon.
        return kind + " " + (location != null ? location.toString() : "") + ": " + text;
    }
}
