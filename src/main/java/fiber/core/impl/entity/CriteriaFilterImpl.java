/*
 * Holds a filter defined by a boolean criteria and an order list. The constructor wraps the
 * criteria text and each top-level item of the order list as expressions. In resolution, every
 * stage but TYPE goes to the filter's prototype function, which builds the signature. In TYPE, the
 * criteria is typed as a boolean and each order item with no expected type, all inside a parameter
 * scope for the signature and a filter scope, and any order item that is not a call is reported.
 * The accessors then read the typed terms and the data property roots they use.
 */
package fiber.core.impl.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.impl.Expression;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.term.TermSupport;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A filter given by a criteria expression (a boolean) and an order list such as
 * "ascending(name), descending(total)", both over the type, the filter's parameters and the filter
 * functions.
 */
public class CriteriaFilterImpl extends FilterImpl implements CriteriaFilter
{
    private final Expression criteria;
    private final List<Expression> order = new ArrayList<Expression>();

    /**
     * @param criteria the criteria expression, or null
     * @param order the order list, or null
     */
    public CriteriaFilterImpl(Location location, String name, String criteria, String order)
    {
        super(location, name);
        // The expression is made even for a null criteria, so the field is never null and later
        // calls need no null check of their own.
        this.criteria = new Expression(criteria, location);
        if (order != null)
        {
            // For "ascending(name), descending(total)" this gives two items, "ascending(name)" and
            // "descending(total)", each made into its own expression.
            for (String item : splitList(order))
                this.order.add(new Expression(item, location));
        }
    }

    /**
     * Splits a list at the commas that are not inside parentheses or brackets.
     */
    private static List<String> splitList(String list)
    {
        List<String> items = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        // The loop runs one step past the end and reads a comma there, so the last item is flushed
        // by the same branch. For "a, f(b, c)" the first comma gives "a", the comma inside f( is
        // skipped at depth 1, and the end gives "f(b, c)".
        for (int i = 0; i <= list.length(); i++)
        {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '(' || c == '[')
                depth++;
            else if (c == ')' || c == ']')
                depth--;
            else if (c == ',' && depth == 0)
            {
                // Blank items are dropped, so "a,,b" or a trailing comma still gives two items,
                // and a blank list gives none.
                if (!list.substring(start, i).trim().isEmpty())
                    items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        return items;
    }

    public boolean isCriteriaBased()
    {
        return true;
    }

    public String getCriteriaExpression()
    {
        return criteria.getText();
    }

    /**
     * @return the typed criteria, or null when the filter has none
     */
    public Term getCriteriaTerm()
    {
        return criteria.getTerm();
    }

    public Collection<Invocation> getOrderTerms()
    {
        List<Invocation> terms = new ArrayList<Invocation>();
        for (Expression expression : order)
        {
            // Order items that failed to type, or did not type to a call, are left out, so this
            // list can be shorter than the order list.
            if (expression.getTerm() instanceof Invocation)
                terms.add((Invocation) expression.getTerm());
        }
        return terms;
    }

    public Collection<DataProperty> getDataPropertyRoots()
    {
        // The set drops duplicate roots and keeps them in the order first found; the term is null
        // when there is no criteria or typing did not set one.
        Collection<DataProperty> roots = new LinkedHashSet<DataProperty>();
        if (criteria.getTerm() != null)
            roots.addAll(TermSupport.getDataPropertyRoots(criteria.getTerm()));
        return roots;
    }

    public Collection<DataProperty> getOrderDataPropertyRoots()
    {
        Collection<DataProperty> roots = new LinkedHashSet<DataProperty>();
        for (Invocation term : getOrderTerms())
            roots.addAll(TermSupport.getDataPropertyRoots(term));
        return roots;
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        // Other stages go to the prototype through FilterImpl. The signature that TYPE pushes as a
        // parameter scope is built there in BUILD, so TYPE must run after BUILD.
        if (stage != TYPE)
            return super.runStage(stage, resolver, buildContext);
        ResolverImpl scopes = (ResolverImpl) resolver;
        scopes.pushParameterScope(getSignature());
        scopes.pushFilterScope();
        boolean ok = criteria.type(BaseTypesImpl.getInstance().getBooleanType(), resolver, buildContext);
        for (Expression expression : order)
        {
            ok &= expression.type(null, resolver, buildContext);
            // A null term has already failed typing and reported its own error, so only a typed
            // term that is no call is reported here.
            if (expression.getTerm() != null && !(expression.getTerm() instanceof Invocation))
            {
                buildContext.error(getLocation(), "The order term \"{0}\" of filter \"{1}\" must be a call such as ascending(name)",
                    expression.getText(), getName());
                ok = false;
            }
        }
        // Both scopes are popped even after errors, in reverse order of the pushes, so the
        // resolver's scope stack stays balanced for the next child.
        scopes.popScope();
        scopes.popScope();
        return ok;
    }

    public Collection<Expression> getExpressions()
    {
        List<Expression> expressions = new ArrayList<Expression>(order);
        // The criteria goes first, ahead of the order items, in the list that the PARSE stage
        // parses.
        expressions.add(0, criteria);
        return expressions;
    }
}
