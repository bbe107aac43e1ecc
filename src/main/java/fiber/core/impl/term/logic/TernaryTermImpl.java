/*
 * Types a conditional term: it resolves the condition and converts it to boolean, resolves both
 * branches, asks the Typer for their common type and coerces each branch to it. Each step runs
 * only when the one before gave a non-null result, so the first reported error ends the chain. The
 * term's own fields and type change only once every step has succeeded.
 */
package fiber.core.impl.term.logic;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.logic.TernaryTerm;
import fiber.core.api.type.Type;
import fiber.core.impl.term.TermImpl;
import fiber.core.impl.term.Typer;

import java.util.Arrays;
import java.util.List;

/**
 * "c ? a : b": a boolean condition, and two values converted to their common type.
 */
public class TernaryTermImpl extends TermImpl implements TernaryTerm
{
    private Term condition;
    private Term ifTrue;
    private Term ifFalse;

    public TernaryTermImpl(Location location, Term condition, Term ifTrue, Term ifFalse)
    {
        // The type starts as null and is set only by a successful resolve.
        super(location, null);
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    public Term getConditionTerm()
    {
        return condition;
    }

    public Term getIfTrueTerm()
    {
        return ifTrue;
    }

    public Term getIfFalseTerm()
    {
        return ifFalse;
    }

    public List<Term> getChildren()
    {
        return Arrays.asList(condition, ifTrue, ifFalse);
    }

    public Object accept(TermVisitor visitor)
    {
        return visitor.visitTernaryTerm(this);
    }

    public Term resolve(Typer typer)
    {
        Term c = typer.resolve(condition);
        c = c == null ? null : typer.coerce(c, typer.getBaseTypes().getBooleanType());
        Term t = c == null ? null : typer.resolve(ifTrue);
        Term f = t == null ? null : typer.resolve(ifFalse);
        // For an int branch and a long branch, int coerces to long (rank 1 below rank 2), so the
        // common type is long and only the true branch is wrapped in a coercion.
        Type common = f == null ? null : typer.common(getLocation(), t.getType(), f.getType());
        t = common == null ? null : typer.coerce(t, common);
        f = t == null ? null : typer.coerce(f, common);
        if (f == null)
            return null;
        // The children are swapped for their resolved forms only here, so a failed resolve leaves
        // the term as it was built.
        condition = c;
        ifTrue = t;
        ifFalse = f;
        type = common;
        return this;
    }
}
