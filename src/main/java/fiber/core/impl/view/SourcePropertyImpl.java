/*
 * A view property whose value comes from a source expression. It runs every inherited property
 * stage, and at the TYPE stage it also types that expression against the property's own type.
 */
package fiber.core.impl.view;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.view.SourceProperty;
import fiber.core.impl.Expression;
import fiber.core.impl.entity.PropertyImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A property of a view, defined by a term over the view's sources and typed against the
 * property's type.
 */
public class SourcePropertyImpl extends PropertyImpl implements SourceProperty
{
    private final Expression source;

    public SourcePropertyImpl(Location location, String name, String typeName, String source)
    {
        super(location, name, typeName);
        this.source = new Expression(source, location);
    }

    public boolean isSource()
    {
        return true;
    }

    public Term getSourceTerm()
    {
        return source.getTerm();
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        boolean ok = super.runStage(stage, resolver, buildContext);
        // The source is typed before ok is tested, so its errors are reported even when the
        // inherited stage failed.
        return stage == TYPE ? source.type(getType(), resolver, buildContext) && ok : ok;
    }

    public Collection<Expression> getExpressions()
    {
        List<Expression> expressions = new ArrayList<Expression>(super.getExpressions());
        // The source expression is added after the inherited ones.
        expressions.add(source);
        return expressions;
    }
}
