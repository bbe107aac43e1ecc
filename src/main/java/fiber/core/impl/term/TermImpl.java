package fiber.core.impl.term;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.type.Type;

import java.util.Collections;
import java.util.List;

/**
 * The base of the terms: where the expression was written, and the type once it is typed.
 */
public abstract class TermImpl implements Term
{
    private final Location location;
    protected Type type;

    protected TermImpl(Location location, Type type)
    {
        this.location = location;
        this.type = type;
    }

    public Location getLocation()
    {
        return location;
    }

    /**
     * @return the type, or null before the term is typed
     */
    public Type getType()
    {
        return type;
    }

    public void calculateType(Resolver resolver, BuildContext buildContext)
    {
        resolve(new Typer(resolver, buildContext));
    }

    /**
     * Binds the names of this term and its subterms and computes their types.
     *
     * @return the term that stands for this one (itself, or what a name is bound to), or null after
     *         reporting an error
     */
    public abstract Term resolve(Typer typer);

    /**
     * Resolves the term as the target of a call, where names denote functions and methods.
     */
    public Term resolveCallee(Typer typer)
    {
        return resolve(typer);
    }

    /**
     * @return the direct subterms
     */
    public List<Term> getChildren()
    {
        return Collections.emptyList();
    }
}
