/*
 * A function signature that visitors receive through visitMethodType, so that a structured type's
 * methods can be told apart from other functions. Everything else is inherited unchanged.
 */
package fiber.core.impl.type;

import fiber.core.api.type.MethodType;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;

import java.util.List;

/**
 * The signature of a method of a structured type.
 */
public class MethodTypeImpl extends FunctionTypeImpl implements MethodType
{
    public MethodTypeImpl(List<String> parameterNames, List<Type> parameterTypes, Type returnType)
    {
        super(parameterNames, parameterTypes, returnType);
    }

    public Object accept(TypeVisitor visitor)
    {
        return visitor.visitMethodType(this);
    }
}
