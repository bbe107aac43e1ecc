package fiber.core.impl.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.Filter;
import fiber.core.api.scope.Resolver;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.Resolvable;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.service.ParameterImpl;

/**
 * A filter of an entity or view. Its signature takes the filter's parameters and returns a
 * collection of the type it belongs to.
 */
public abstract class FilterImpl extends DeclarationImpl implements Filter, StructuredTypeChild, Resolvable
{
    /** Holds the parameters and builds the signature. */
    private final FunctionImpl prototype;

    protected FilterImpl(Location location, String name)
    {
        super(location, name);
        prototype = new FunctionImpl(location, name, null);
    }

    void setOwner(StructuredType owner)
    {
        prototype.setReturnTypeName(owner.getName() + "[]");
    }

    public void addParameter(ParameterImpl parameter)
    {
        prototype.addParameter(parameter);
    }

    public boolean isCriteriaBased()
    {
        return false;
    }

    public boolean isPassthrough()
    {
        return false;
    }

    public boolean isImplicit()
    {
        return false;
    }

    /**
     * @return the signature, or null before the BUILD stage
     */
    public FunctionType getSignature()
    {
        return prototype.getSignature();
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        return prototype.runStage(stage, resolver, buildContext);
    }
}
