package fiber.core.impl.type.base;

import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;
import fiber.core.impl.type.AbstractTypeImpl;

/**
 * A built-in type, known by its name. Numeric types widen in the order int, long, float, double;
 * a char coerces to a string.
 */
public class BaseTypeImpl extends AbstractTypeImpl
{
    private final String name;
    /** 0 for a non-numeric type, else the position in the widening order. */
    private final int numericRank;

    BaseTypeImpl(String name, int numericRank)
    {
        this.name = name;
        this.numericRank = numericRank;
    }

    public String getExpression()
    {
        return name;
    }

    public boolean isNumericType()
    {
        return numericRank > 0;
    }

    public boolean canCoerceTo(Type other)
    {
        if (isSubtypeOf(other))
            return true;
        if (other instanceof BaseTypeImpl && isNumericType() && other.isNumericType())
            return numericRank < ((BaseTypeImpl) other).numericRank;
        BaseTypesImpl baseTypes = BaseTypesImpl.getInstance();
        return equals(baseTypes.getCharType()) && other.equals(baseTypes.getStringType());
    }

    public Object accept(TypeVisitor visitor)
    {
        return visitor.visitBaseType(this);
    }
}
