/*
 * Holds a variant's name and the text of its selector, which is wrapped once in an Expression at
 * the declaration's location. In the TYPE stage the selector is typed against the boolean base
 * type, and every other stage succeeds without doing anything. Callers can ask for the selector's
 * function calls, split into built-in calls and model-service calls by two flags.
 */
package fiber.core.impl.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.Variant;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.Expression;
import fiber.core.impl.Resolvable;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A variant of an entity or view, chosen by a boolean selector expression.
 */
public class VariantImpl extends DeclarationImpl implements Variant, StructuredTypeChild, Resolvable
{
    /**
     * Built once in the constructor and never replaced, so every stage and getter works on the
     * same expression.
     */
    private final Expression selector;

    public VariantImpl(Location location, String name, String selector)
    {
        super(location, name);
        this.selector = new Expression(selector, location);
    }

    public String getSelectorExpression()
    {
        return selector.getText();
    }

    /**
     * @param includeBuiltin include calls of the built-in functions
     * @param includeModelServices include calls of the model's services
     * @return the function references in the typed selector
     */
    public Collection<FunctionReference> getSelectorServiceReferences(boolean includeBuiltin, boolean includeModelServices)
    {
        List<FunctionReference> references = new ArrayList<FunctionReference>();
        for (FunctionReference reference : selector.getFunctionReferences())
        {
            // The ternary picks which flag applies: a built-in reference is kept only when
            // includeBuiltin is set, and any other reference only when includeModelServices is
            // set. With both false the result is empty; with both true it holds every reference in
            // the selector's order.
            if (Expression.isBuiltin(reference.getService()) ? includeBuiltin : includeModelServices)
                references.add(reference);
        }
        // A fresh list on each call, so callers may change it without affecting the variant.
        return references;
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        // Short-circuits: for any stage other than TYPE this returns true without touching the
        // selector. In TYPE it returns whatever typing against boolean reports.
        return stage != TYPE || selector.type(BaseTypesImpl.getInstance().getBooleanType(), resolver, buildContext);
    }

    public Collection<Expression> getExpressions()
    {
        return Collections.singletonList(selector);
    }
}
