package fiber.core.impl.type;

import fiber.core.api.type.Type;
import fiber.core.impl.type.base.OpaqueTypeImpl;

/**
 * Defaults shared by the model's types: nothing is an entity, structured, a collection or numeric;
 * a type is a subtype of itself and of opaque, and coerces to its supertypes.
 */
public abstract class AbstractTypeImpl implements Type
{
    public boolean isEntity()
    {
        return false;
    }

    public boolean isStructuredType()
    {
        return false;
    }

    public boolean isCollectionType()
    {
        return false;
    }

    public boolean isPersistentEntity()
    {
        return false;
    }

    public boolean isNumericType()
    {
        return false;
    }

    public boolean isSubtypeOf(Type other)
    {
        return equals(other) || other == OpaqueTypeImpl.getInstance();
    }

    public boolean canCoerceTo(Type other)
    {
        return isSubtypeOf(other);
    }

    public Type getLeafType()
    {
        return this;
    }

    public String toString()
    {
        return getExpression();
    }
}
