package fiber.core.impl.term;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.type.Type;

import java.util.Collection;

/**
 * What the model needs from the expression language. (Stub: the expression issue fills it in.)
 */
public class TermSupport
{
    /**
     * Parses the text of an expression.
     *
     * @return the term, or null after reporting the fault at location
     */
    public static Term parse(String text, Location location, BuildContext buildContext)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Binds the references of a parsed term in the resolver's current scopes and computes its type;
     * where expected is given, checks the term against it, wrapping it in a coercion where needed.
     *
     * @return the typed term, or null after reporting an error
     */
    public static Term type(Term term, Type expected, Resolver resolver, BuildContext buildContext)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the first data property of each property path of a typed term that starts at "this"
     */
    public static Collection<DataProperty> getDataPropertyRoots(Term term)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the function references in a typed term
     */
    public static Collection<FunctionReference> getFunctionReferences(Term term)
    {
        throw new UnsupportedOperationException();
    }
}
