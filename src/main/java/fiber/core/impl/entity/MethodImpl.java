/*
 * Represents a method as a function whose signature is a method type and whose body is one
 * expression. Stages other than TYPE go to the function's own handling. In TYPE the body is typed
 * against the signature's return type inside a parameter scope, which the structured type has
 * nested inside its own type scope. The body is the only expression given to the PARSE stage.
 */
package fiber.core.impl.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.Method;
import fiber.core.api.scope.Resolver;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.impl.Expression;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.type.MethodTypeImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A method of an entity or view: a function whose body is an expression over the type and the
 * method's parameters, typed against its return type.
 */
public class MethodImpl extends FunctionImpl implements Method, StructuredTypeChild
{
    private final Expression body;

    public MethodImpl(Location location, String name, String returnTypeName, String body)
    {
        super(location, name, returnTypeName);
        this.body = new Expression(body, location);
    }

    public Expression getBody()
    {
        return body;
    }

    /**
     * Overrides the signature factory so the signature built from the parameter names, types and
     * return type is a method type.
     */
    protected FunctionType newSignature(List<String> names, List<Type> types, Type returnType)
    {
        return new MethodTypeImpl(names, types, returnType);
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        if (stage != TYPE)
            return super.runStage(stage, resolver, buildContext);
        ((ResolverImpl) resolver).pushParameterScope(getSignature());
        // The signature exists here because the model only reaches TYPE after a BUILD stage
        // without errors.
        boolean ok = body.type(getSignature().getReturnType(), resolver, buildContext);
        // Pops the parameter scope pushed above, after errors too, so the type's scope is back on
        // top for the next child.
        resolver.popScope();
        return ok;
    }

    public Collection<Expression> getExpressions()
    {
        return Collections.singletonList(body);
    }
}
