/*
 * Describes a collection by its element type and decides subtyping, coercion and equality from the
 * element type alone. Two separately built collection types with equal elements are equal and hash
 * alike, which the equality checks in the Typer depend on.
 */
package fiber.core.impl.type;

import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;
import fiber.core.impl.type.base.BaseTypesImpl;

/**
 * A collection of elements of one type, written "Element[]".
 */
public class CollectionTypeImpl extends AbstractTypeImpl implements CollectionType
{
    private final Type elementType;

    public CollectionTypeImpl(Type elementType)
    {
        this.elementType = elementType;
    }

    public Type getElementType()
    {
        return elementType;
    }

    public String getExpression()
    {
        return elementType.getExpression() + "[]";
    }

    public boolean isCollectionType()
    {
        return true;
    }

    /**
     * The leaf is found by recursing through the elements, so int[][] has the leaf int.
     */
    public Type getLeafType()
    {
        return elementType.getLeafType();
    }

    public boolean isSubtypeOf(Type other)
    {
        if (super.isSubtypeOf(other))
            return true;
        // Subtyping is covariant: X[] is a subtype of Y[] when X is a subtype of Y. Being a
        // subtype of opaque comes from the inherited check.
        return other instanceof CollectionType && elementType.isSubtypeOf(((CollectionType) other).getElementType());
    }

    /**
     * Besides its supertypes, a collection coerces to a collection of what its elements coerce to,
     * and a collection of characters to a string.
     */
    public boolean canCoerceTo(Type other)
    {
        if (isSubtypeOf(other))
            return true;
        BaseTypesImpl baseTypes = BaseTypesImpl.getInstance();
        // Only char[] converts to string; a collection of any other element type is refused here.
        if (other.equals(baseTypes.getStringType()))
            return elementType.equals(baseTypes.getCharType());
        // For example, int[] converts to long[] because int widens to long.
        return other instanceof CollectionType && elementType.canCoerceTo(((CollectionType) other).getElementType());
    }

    public Object accept(TypeVisitor visitor)
    {
        return visitor.visitCollectionType(this);
    }

    public boolean equals(Object o)
    {
        return o instanceof CollectionTypeImpl && elementType.equals(((CollectionTypeImpl) o).elementType);
    }

    public int hashCode()
    {
        // The hash comes from the element's hash alone, matching equals.
        return elementType.hashCode() * 31 + 1;
    }
}
