package fiber.core.impl.term;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.type.Type;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.term.Literals.CollectionLiteralImpl;
import fiber.core.impl.term.Terms.CoercionImpl;
import fiber.core.impl.type.base.BaseTypesImpl;

/**
 * Binds and types terms in the scopes of a resolver, reporting errors to a build context: the
 * rules that the term classes share.
 */
public class Typer
{
    private final Resolver resolver;
    private final BuildContext buildContext;

    public Typer(Resolver resolver, BuildContext buildContext)
    {
        this.resolver = resolver;
        this.buildContext = buildContext;
    }

    public ResolverImpl getResolver()
    {
        return (ResolverImpl) resolver;
    }

    public BaseTypesImpl getBaseTypes()
    {
        return BaseTypesImpl.getInstance();
    }

    /**
     * @return the bound, typed term, or null after an error
     */
    public Term resolve(Term term)
    {
        return ((TermImpl) term).resolve(this);
    }

    /**
     * Reports an error.
     *
     * @return null
     */
    public Term error(Location location, String message, Object... args)
    {
        buildContext.error(location, message, args);
        return null;
    }

    /**
     * @return the term unchanged when its type is the target or a subtype of it, wrapped in a
     *         coercion when its type converts to the target, else null after an error
     */
    public Term coerce(Term term, Type target)
    {
        Type from = term.getType();
        if (from.equals(target) || from.isSubtypeOf(target))
            return term;
        // An empty collection literal takes the collection type it is used as.
        if (term instanceof CollectionLiteralImpl && ((CollectionLiteralImpl) term).getSize() == 0 && target.isCollectionType())
        {
            ((CollectionLiteralImpl) term).type = target;
            return term;
        }
        if (from.canCoerceTo(target))
            return new CoercionImpl(term.getLocation(), term, target);
        return error(term.getLocation(), "Type mismatch: {0} cannot be converted to {1}", from.getExpression(), target.getExpression());
    }

    /**
     * @return the type that both types convert to, or null after an error
     */
    public Type common(Location location, Type a, Type b)
    {
        if (a.isSubtypeOf(b) || !b.isSubtypeOf(a) && a.canCoerceTo(b))
            return b;
        if (b.isSubtypeOf(a) || b.canCoerceTo(a))
            return a;
        error(location, "Type mismatch: {0} and {1} have no common type", a.getExpression(), b.getExpression());
        return null;
    }
}
