package fiber.core.impl;

import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.term.TermSupport;
import org.junit.Assume;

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

    /**
     * Skips the calling test while the expression language (resolver and terms) is not in yet.
     */
    public static void assumeExpressionLanguage(Model model)
    {
        try
        {
            new ResolverImpl(model);
            TermSupport.parse("true", null, new BuildContextImpl());
        }
        catch (UnsupportedOperationException e)
        {
            Assume.assumeNoException("the expression language is not in yet", e);
        }
    }
}
