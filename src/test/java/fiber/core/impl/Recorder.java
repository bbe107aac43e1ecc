package fiber.core.impl;

import fiber.core.api.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A build context that keeps the errors it prints, for the model tests.
 */
public class Recorder extends BuildContextImpl
{
    public final List<String> errors = new ArrayList<String>();

    protected String format(String kind, Location location, String message, Object... args)
    {
        String line = super.format(kind, location, message, args);
        if (kind.equals("ERROR"))
            errors.add(line);
        return line;
    }
}
