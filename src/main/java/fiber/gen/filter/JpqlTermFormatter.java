package fiber.gen.filter;

import fiber.core.api.BuildContext;
import fiber.core.api.service.Function;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.impl.service.FilterFunctionsService;
import fiber.core.impl.term.TermVisitorBase;
import fiber.core.util.NameUtil;
import fiber.gen.api.TermFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of TermVisitor that produces JPQL text for a Term.
 */
public class JpqlTermFormatter
    extends TermVisitorBase implements TermFormatter
{
    /**
     * entity alias used in the filter.
     */
    private final String entityAlias;

    /**
     * Build context.
     */
    protected BuildContext buildContext;

    /**
     * Map of functions to corresponding JPQL symbols.
     */
    private static final Map<Function, String> functionSymbols = new HashMap<Function, String>();
    static {
        // Functions absent from this map are rejected in visitFunctionReference with an error.
        functionSymbols.put(FilterFunctionsService.EQUALS, "=");
        functionSymbols.put(FilterFunctionsService.NOT_EQUALS, "!=");
        functionSymbols.put(FilterFunctionsService.LIKE, "like");
        functionSymbols.put(FilterFunctionsService.NOT_LIKE, "not like");
        functionSymbols.put(FilterFunctionsService.CONTAINS, "member of");
        functionSymbols.put(FilterFunctionsService.NOT_CONTAINS, "not member of");
        functionSymbols.put(FilterFunctionsService.GREATER_THAN, ">");
        functionSymbols.put(FilterFunctionsService.GREATER_EQUALS, ">=");
        functionSymbols.put(FilterFunctionsService.LESS_THAN, "<");
        functionSymbols.put(FilterFunctionsService.LESS_EQUALS, "<=");
        functionSymbols.put(FilterFunctionsService.ASCENDING, "asc");
        functionSymbols.put(FilterFunctionsService.DESCENDING, "desc");
    }

    /**
     * Creates a new term formatter for the specified entity alias.
     *
     * @param entityAlias  Alias of the entity being formatted.
     * @param buildContext Current build context.
     */
	public JpqlTermFormatter(String entityAlias, BuildContext buildContext)
    {
		this.entityAlias = entityAlias;
        this.buildContext = buildContext;
	}

	public String format(Term term)
    {
		// Each format call is bracketed by pushErrorCount and popErrorCount on the build context.
		buildContext.pushErrorCount();

		String formatted = "";

		// Only an invocation or a conjunction may be the top-level term. Anything else records an
		// error and formats as "".
		if (!(term instanceof Invocation || term instanceof AndTerm)) {
			buildContext.error("Invalid JPQL term.");
        } else {
			formatted = (String) term.accept(this);
        }

		buildContext.popErrorCount();
		return formatted;
	}

	public BuildContext getBuildContext()
    {
		return buildContext;
	}

	public void setBuildContext(BuildContext buildContext)
    {
		this.buildContext = buildContext;
	}

	public Object visitAndTerm(AndTerm andTerm)
    {
		Term left = andTerm.getLeft(), right = andTerm.getRight();

		if (!(left instanceof Invocation || left instanceof AndTerm) ||
		    !(right instanceof Invocation || right instanceof AndTerm))
        {
			// Both sides must themselves be invocations or conjunctions. Bare references cannot be
			// joined with "and".
			buildContext.error("Invalid AndTerm.");
			return null;
		}

		return left.accept(this) + " and " + right.accept(this);
	}

	public Object visitInvocation(Invocation invocation)
    {
		Term target = invocation.getTarget();

		if (!(target instanceof FunctionReference)) {
			buildContext.error("Invalid Invocation.");
			return null;
		}

        Iterator<Term> iter = invocation.getArguments().iterator();
        // An invocation needs at least one argument; the iterator throws if there is none. The
        // second argument is optional, as with asc and desc.
        Term firstArg = iter.next();
        Term secondArg = iter.hasNext() ? iter.next() : null;

        // "member of" takes the element first and the collection second
        if (((FunctionReference) target).getFunctionName().equals(FilterFunctionsService.CONTAINS.getName())
                || ((FunctionReference) target).getFunctionName().equals(FilterFunctionsService.NOT_CONTAINS.getName()))
        {
            // For example, CONTAINS(this.tags, :t) becomes ":t member of Order_alias.tags".
            return secondArg.accept(this) + " " + target.accept(this) + " " + firstArg.accept(this);
        }
        else
        {
            // For example, EQUALS(this.status, :s) becomes "Order_alias.status = :s", and
            // ASCENDING(this.date) becomes "Order_alias.date asc".
            return firstArg.accept(this) + " " + target.accept(this)
                    + (secondArg != null ? " " + secondArg.accept(this) : "");
        }
	}

	public Object visitFunctionReference(FunctionReference funcRef)
    {
		String functionSymbol = functionSymbols.get(funcRef.getFunction());
		if (functionSymbol != null) {
			return functionSymbol;
        }

		buildContext.error("Invalid FunctionReference.");
		return null;
	}

	public Object visitPropertyReference(PropertyReference propRef)
    {
		Term base = propRef.getBaseTerm();
		if (base instanceof Reference) {
			// Reference bases are resolved before formatting. A chain such as this.customer.name
			// therefore becomes "Order_alias.customer.name"; a name is written as the JPA attribute
			// of the bean's getter, "first-name" as "firstName".
			base = ((Reference) base).getResolved();
        }

		return base.accept(this) + "." + NameUtil.propertyName(propRef.getPropertyName());
	}

	public Object visitThisReference(ThisReference thisRef)
    {
		return entityAlias;
	}

	public Object visitParamReference(ParamReference paramRef)
    {
		// Parameters are written as JPQL named parameters. For example, param "s" becomes ":s", and
		// "rate-in" becomes ":rateIn".
		return ":" + NameUtil.hyphensToCamelCase(paramRef.getParamName());
	}
}
