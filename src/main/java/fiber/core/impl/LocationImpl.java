package fiber.core.impl;

import fiber.core.api.Location;

/**
 * A place in a model file: the file's path and, where known, a line.
 */
public class LocationImpl implements Location
{
    private final String path;
    private final int line;

    public LocationImpl(String path)
    {
        this(path, 0);
    }

    public LocationImpl(String path, int line)
    {
        this.path = path;
        this.line = line;
    }

    public String getPath()
    {
        return path;
    }

    public String toString()
    {
        return line > 0 ? path + ":" + line : path;
    }
}
