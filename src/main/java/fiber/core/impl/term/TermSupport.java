package fiber.core.impl.term;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.LateBoundDotReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * What the model needs from the expression language: parsing, typing, and the references that a
 * typed term holds.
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
        try
        {
            return new TermParser(text, location).parse();
        }
        catch (TermParser.SyntaxError e)
        {
            buildContext.error(location, "Syntax error in expression \"{0}\" at column {1}: {2}", text, String.valueOf(e.column),
                e.getMessage());
            return null;
        }
    }

    /**
     * Binds the references of a parsed term in the resolver's current scopes and computes its type;
     * where expected is given, checks the term against it, wrapping it in a coercion where needed.
     *
     * @return the typed term, or null after reporting an error
     */
    public static Term type(Term term, Type expected, Resolver resolver, BuildContext buildContext)
    {
        Typer typer = new Typer(resolver, buildContext);
        Term typed = typer.resolve(term);
        return typed == null || expected == null ? typed : typer.coerce(typed, expected);
    }

    /**
     * @return the first data property of each property path of a typed term that starts at "this"
     */
    public static Collection<DataProperty> getDataPropertyRoots(Term term)
    {
        Collection<DataProperty> roots = new LinkedHashSet<DataProperty>();
        for (Term t : getTerms(term))
        {
            if (t instanceof PropertyReference && ((PropertyReference) t).getProperty() instanceof DataProperty)
            {
                Term base = ((PropertyReference) t).getBaseTerm();
                if (base instanceof LateBoundDotReference)
                    base = ((Reference) base).getResolved();
                if (base instanceof ThisReference)
                    roots.add((DataProperty) ((PropertyReference) t).getProperty());
            }
        }
        return roots;
    }

    /**
     * @return the function references in a typed term
     */
    public static Collection<FunctionReference> getFunctionReferences(Term term)
    {
        Collection<FunctionReference> references = new ArrayList<FunctionReference>();
        for (Term t : getTerms(term))
        {
            if (t instanceof FunctionReference)
                references.add((FunctionReference) t);
        }
        return references;
    }

    /**
     * @return the term and all its subterms
     */
    private static List<Term> getTerms(Term term)
    {
        List<Term> terms = new ArrayList<Term>();
        terms.add(term);
        for (int i = 0; i < terms.size(); i++)
            terms.addAll(((TermImpl) terms.get(i)).getChildren());
        return terms;
    }
}
