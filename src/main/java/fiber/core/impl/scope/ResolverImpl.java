package fiber.core.impl.scope;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.scope.Resolver;
import fiber.core.api.service.Service;
import fiber.core.api.term.Term;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.base.BaseTypes;
import fiber.core.api.view.Source;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.service.FilterFunctionsService;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.term.References;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The scopes in which the names of expressions are bound, innermost first. A name in a call is
 * looked up among the functions and methods in scope and then the built-in functions; any other
 * name among the parameters, source elements, properties and view sources in scope.
 */
public class ResolverImpl implements Resolver
{
    private final Model model;
    private final Deque<Scope> scopes = new ArrayDeque<Scope>();

    /** One scope: a type, a signature, a function service or a view source. */
    private static class Scope
    {
        StructuredType type;
        FunctionType signature;
        Service functions;
        Source source;
    }

    public ResolverImpl(Model model)
    {
        this.model = model;
    }

    public Model getModel()
    {
        return model;
    }

    /** The innermost entity of the type scopes, or null. */
    public Entity getAmbientEntity()
    {
        for (Scope scope : scopes)
        {
            if (scope.type instanceof Entity)
                return (Entity) scope.type;
        }
        return null;
    }

    /** The innermost type of the type scopes ("this"), or null. */
    public StructuredType getAmbientType()
    {
        for (Scope scope : scopes)
        {
            if (scope.type != null)
                return scope.type;
        }
        return null;
    }

    public BaseTypes getBaseTypes()
    {
        return BaseTypesImpl.getInstance();
    }

    public DefinitionFactory getDefinitionFactory()
    {
        return new DefinitionFactoryImpl(model);
    }

    /** "this", and the properties, methods and view sources of the type. */
    public void pushTypeScope(StructuredType type)
    {
        push(new Scope()).type = type;
    }

    /** The parameters of a function, method or filter, bound as parameter references. */
    public void pushParameterScope(FunctionType signature)
    {
        push(new Scope()).signature = signature;
    }

    /** The filter functions (equals, like, ascending, ...), for filter criteria and order terms. */
    public void pushFilterScope()
    {
        push(new Scope()).functions = FilterFunctionsService.SERVICE;
    }

    /** Inside the filter or index term of a view source: the source's own element. */
    public void pushSourceScope(Source source)
    {
        push(new Scope()).source = source;
    }

    private Scope push(Scope scope)
    {
        scopes.push(scope);
        return scope;
    }

    public void popScope()
    {
        scopes.pop();
    }

    /**
     * Binds a name.
     *
     * @param call whether the name is called, as in "f(x)"
     * @return the unresolved reference, or null when the name is unknown
     */
    public Term lookup(String name, Location location, boolean call)
    {
        for (Scope scope : scopes)
        {
            Term term = null;
            if (scope.type != null)
                term = References.member(new References.ThisReferenceImpl(location, scope.type), name, location, call);
            else if (call && scope.functions != null && scope.functions.getFunction(name) != null)
                term = new References.FunctionReferenceImpl(location, scope.functions, scope.functions.getFunction(name));
            else if (!call && scope.signature != null && scope.signature.getParameterNames().contains(name))
                term = new References.ParamReferenceImpl(location, name, scope.signature.getParameterType(name));
            else if (!call && scope.source != null && scope.source.getName().equals(name))
                term = new References.SourceTypeReferenceImpl(location, scope.source);
            if (term != null)
                return term;
        }
        Service builtin = StandardFunctionsService.SERVICE;
        return call && builtin.getFunction(name) != null ? new References.FunctionReferenceImpl(location, builtin, builtin.getFunction(name))
            : null;
    }
}
