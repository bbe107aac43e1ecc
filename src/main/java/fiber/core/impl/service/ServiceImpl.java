/*
 * Keeps a service's functions by name in insertion order. The implicit flag and corresponding type
 * are plain settable properties. The four stage methods each pass one stage constant to runStage,
 * which runs that stage on every function in order. Annotation validation visits the service first
 * and then each function in the same order. Because results are combined with &=, one failure
 * never stops the remaining functions from running.
 */
package fiber.core.impl.service;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.Resolvable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A service: a named set of functions. An implicit service is not declared in the model file but
 * made for a structured type (the data-management service of an LCDS type).
 */
public class ServiceImpl extends DeclarationImpl implements Service, Resolvable
{
    /**
     * A LinkedHashMap keeps the functions in the order they were first added, which sets the order
     * of getFunctions, runStage and validation.
     */
    private final Map<String, FunctionImpl> functions = new LinkedHashMap<String, FunctionImpl>();
    /**
     * Defaults to false until setImplicit is called.
     */
    private boolean implicit;
    private StructuredType correspondingStructuredType;

    public ServiceImpl(Location location, String name)
    {
        super(location, name);
    }

    public void addFunction(FunctionImpl function)
    {
        // Adding a second function with an existing name replaces the earlier one, but the entry
        // keeps its original position in the order.
        functions.put(function.getName(), function);
    }

    public Collection<Function> getFunctions()
    {
        // A copy, so callers cannot add to or remove from the service through it.
        return new ArrayList<Function>(functions.values());
    }

    public Function getFunction(String name)
    {
        // Returns null for an unknown name; ResolverImpl.lookup checks for null before building a
        // function reference.
        return functions.get(name);
    }

    public boolean isImplicit()
    {
        return implicit;
    }

    public void setImplicit(boolean implicit)
    {
        this.implicit = implicit;
    }

    public StructuredType getCorrespondingStructuredType()
    {
        return correspondingStructuredType;
    }

    public void setCorrespondingStructuredType(StructuredType type)
    {
        correspondingStructuredType = type;
    }

    public boolean buildStructure(Resolver resolver, BuildContext buildContext)
    {
        return runStage(BUILD, resolver, buildContext);
    }

    public boolean parseTerms(Resolver resolver, BuildContext buildContext)
    {
        return runStage(PARSE, resolver, buildContext);
    }

    public boolean typeTerms(Resolver resolver, BuildContext buildContext)
    {
        return runStage(TYPE, resolver, buildContext);
    }

    public boolean checkGuards(Resolver resolver, BuildContext buildContext)
    {
        return runStage(GUARDS, resolver, buildContext);
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        boolean ok = true;
        // The &= does not short-circuit. If the first of three functions fails, the other two
        // still run and report their own problems, and the result is false.
        for (FunctionImpl function : functions.values())
            ok &= function.runStage(stage, resolver, buildContext);
        return ok;
    }

    /**
     * Visits the service and then its functions.
     */
    public boolean acceptAnnotationValidator(AnnotationValidator validator)
    {
        // The cast throws ClassCastException for any validator that is not an
        // AbstractAnnotationValidator.
        AbstractAnnotationValidator visitor = (AbstractAnnotationValidator) validator;
        boolean valid = visitor.visitService(this);
        for (FunctionImpl function : functions.values())
            valid &= visitor.visitFunction(function);
        return valid;
    }
}
