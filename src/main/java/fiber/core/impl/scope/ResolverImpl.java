package fiber.core.impl.scope;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.scope.Resolver;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.base.BaseTypes;
import fiber.core.api.view.Source;

/**
 * The scopes in which the names of expressions are bound. (Stub: the expression issue fills it in.)
 */
public class ResolverImpl implements Resolver
{
    public ResolverImpl(Model model)
    {
        throw new UnsupportedOperationException();
    }

    public Model getModel()
    {
        throw new UnsupportedOperationException();
    }

    /** The innermost entity of the type scopes, or null. */
    public Entity getAmbientEntity()
    {
        throw new UnsupportedOperationException();
    }

    public BaseTypes getBaseTypes()
    {
        throw new UnsupportedOperationException();
    }

    public DefinitionFactory getDefinitionFactory()
    {
        throw new UnsupportedOperationException();
    }

    /** "this", and the properties, methods and view sources of the type. */
    public void pushTypeScope(StructuredType type)
    {
        throw new UnsupportedOperationException();
    }

    /** The parameters of a function, method or filter, bound as parameter references. */
    public void pushParameterScope(FunctionType signature)
    {
        throw new UnsupportedOperationException();
    }

    /** The filter functions (equals, like, ascending, ...), for filter criteria and order terms. */
    public void pushFilterScope()
    {
        throw new UnsupportedOperationException();
    }

    /** Inside the filter or index term of a view source: the source's own element. */
    public void pushSourceScope(Source source)
    {
        throw new UnsupportedOperationException();
    }

    public void popScope()
    {
        throw new UnsupportedOperationException();
    }
}
