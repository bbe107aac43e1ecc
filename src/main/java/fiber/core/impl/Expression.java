package fiber.core.impl;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.service.Service;
import fiber.core.api.term.Term;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.type.Type;
import fiber.core.impl.term.TermSupport;

import java.util.Collection;
import java.util.Collections;

/**
 * An expression of the model file: its text, where it was written, and its term once parsed and
 * typed. Without text there is nothing to parse or type, and the term stays null.
 */
public class Expression
{
    private final String text;
    private final Location location;
    private Term term;

    public Expression(String text, Location location)
    {
        this.text = text;
        this.location = location;
    }

    public String getText()
    {
        return text;
    }

    /**
     * @return the typed term after resolution, else the parsed term, or null
     */
    public Term getTerm()
    {
        return term;
    }

    public boolean parse(BuildContext buildContext)
    {
        term = text == null ? null : TermSupport.parse(text, location, buildContext);
        return text == null || term != null;
    }

    /**
     * Binds and types the parsed term in the resolver's current scopes.
     *
     * @param expected the type the term must have, or null for any
     */
    public boolean type(Type expected, Resolver resolver, BuildContext buildContext)
    {
        if (term == null)
            return true;
        term = TermSupport.type(term, expected, resolver, buildContext);
        return term != null;
    }

    public Collection<FunctionReference> getFunctionReferences()
    {
        return term == null ? Collections.<FunctionReference>emptyList() : TermSupport.getFunctionReferences(term);
    }

    /**
     * @return true for the built-in function services ("Builtin" and "Filter"), which are no
     *         services of the model
     */
    public static boolean isBuiltin(Service service)
    {
        return "Builtin".equals(service.getName()) || "Filter".equals(service.getName());
    }
}
