package fiber.core.impl.type.base;

import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;

/**
 * The opaque type: a value of any type, which the model does not look into.
 */
public class OpaqueTypeImpl extends BaseTypeImpl
{
    private static final OpaqueTypeImpl INSTANCE = new OpaqueTypeImpl();

    private OpaqueTypeImpl()
    {
        super("opaque", 0);
    }

    public static OpaqueTypeImpl getInstance()
    {
        return INSTANCE;
    }

    public boolean isSubtypeOf(Type other)
    {
        return other == this;
    }

    public Object accept(TypeVisitor visitor)
    {
        return visitor.visitOpaqueType(this);
    }
}
