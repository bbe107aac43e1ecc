/*
 * A view source keeps its type name and two expression texts, filter and index, and resolves them
 * over the build stages. At the BUILD stage it looks up its type by name. At the TYPE stage it
 * types both expressions as booleans inside a scope pushed for this source and popped afterwards.
 * Every other stage does nothing and reports success.
 */
package fiber.core.impl.view;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.Expression;
import fiber.core.impl.ModelImpl;
import fiber.core.impl.Resolvable;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.Arrays;
import java.util.Collection;

/**
 * A source of a view. A collection-typed source is joined through its filter term, any other
 * through its index term; both are booleans typed in the source's scope.
 */
public class SourceImpl extends DeclarationImpl implements Source, StructuredTypeChild, Resolvable
{
    private final String typeName;
    private final boolean root;
    private final Expression filter;
    private final Expression index;
    private Type type;

    public SourceImpl(Location location, String name, String typeName, boolean root, String filter, String index)
    {
        super(location, name);
        this.typeName = typeName;
        this.root = root;
        this.filter = new Expression(filter, location);
        this.index = new Expression(index, location);
    }

    public Type getType()
    {
        return type;
    }

    public Term getFilterTerm()
    {
        return filter.getTerm();
    }

    public Term getIndexTerm()
    {
        return index.getTerm();
    }

    public boolean isRoot()
    {
        return root;
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        if (stage == BUILD)
        {
            // When the lookup fails the type stays null, so getType returns null and this stage
            // returns false.
            type = ModelImpl.findType(resolver.getModel(), typeName, getLocation(), buildContext);
            return type != null;
        }
        if (stage != TYPE)
            return true;
        ((ResolverImpl) resolver).pushSourceScope(this);
        Type booleanType = BaseTypesImpl.getInstance().getBooleanType();
        // The non-short-circuit & makes sure the index is still typed, and its errors reported,
        // even when the filter fails.
        boolean ok = filter.type(booleanType, resolver, buildContext) & index.type(booleanType, resolver, buildContext);
        // The scope is popped only after both expressions have been typed, since both must see the
        // names that the source's scope provides.
        resolver.popScope();
        return ok;
    }

    public Collection<Expression> getExpressions()
    {
        return Arrays.asList(filter, index);
    }
}
