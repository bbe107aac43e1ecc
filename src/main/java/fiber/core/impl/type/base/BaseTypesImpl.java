/*
 * Builds the registry of built-in types once, as a static singleton, and maps each type's
 * expression to its single instance. The named getters look up fixed keys in that map. Since each
 * built-in type exists only once, comparing them by equals amounts to comparing instances.
 */
package fiber.core.impl.type.base;

import fiber.core.api.type.Type;
import fiber.core.api.type.base.BaseTypes;
import fiber.core.api.type.base.BlobType;
import fiber.core.api.type.base.CharType;
import fiber.core.api.type.base.DateType;
import fiber.core.api.type.base.StringType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The built-in types, one shared instance of each, found by the name a model file gives them:
 * boolean, int, long, float, double, string, char, date, blob, opaque, and void for a function
 * that returns nothing.
 */
public class BaseTypesImpl implements BaseTypes
{
    private static final BaseTypesImpl INSTANCE = new BaseTypesImpl();

    /**
     * Keys are the types' expressions, so the name given to a constructor is the lookup name. The
     * map keeps insertion order, and a second type with the same name would replace the first.
     */
    private final Map<String, Type> types = new LinkedHashMap<String, Type>();

    private BaseTypesImpl()
    {
        // Rank 0 marks a non-numeric type. Ranks 1 to 4 set the widening order for coercion: long
        // (2) converts to float (3), but double (4) does not convert to int (1).
        add(new BaseTypeImpl("boolean", 0));
        add(new BaseTypeImpl("int", 1));
        add(new BaseTypeImpl("long", 2));
        add(new BaseTypeImpl("float", 3));
        add(new BaseTypeImpl("double", 4));
        add(new StringTypeImpl());
        add(new CharTypeImpl());
        add(new DateTypeImpl());
        add(new BlobTypeImpl());
        // Opaque is registered as its own singleton, so getType("opaque") returns the same
        // instance that the subtype checks compare against with ==.
        add(OpaqueTypeImpl.getInstance());
        // Void has rank 0, so it is neither numeric nor coercible to the numeric types.
        add(new BaseTypeImpl("void", 0));
    }

    private void add(Type type)
    {
        types.put(type.getExpression(), type);
    }

    public static BaseTypesImpl getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the built-in type of that name, or null
     */
    public Type getType(String name)
    {
        // The match is exact and case-sensitive. Any name not registered above gives null.
        return types.get(name);
    }

    public Type getBooleanType()
    {
        return types.get("boolean");
    }

    public Type getIntegerType()
    {
        return types.get("int");
    }

    public Type getLongType()
    {
        return types.get("long");
    }

    public Type getFloatType()
    {
        return types.get("float");
    }

    public Type getDoubleType()
    {
        return types.get("double");
    }

    public Type getDateType()
    {
        return types.get("date");
    }

    public Type getStringType()
    {
        return types.get("string");
    }

    public Type getCharType()
    {
        return types.get("char");
    }

    public Type getVoidType()
    {
        return types.get("void");
    }

    public Type getOpaqueType()
    {
        return OpaqueTypeImpl.getInstance();
    }

    /**
     * These private subclasses let the instances carry the API's string, char, date and blob
     * interfaces. Each has rank 0, so none of them is numeric.
     */
    private static class StringTypeImpl extends BaseTypeImpl implements StringType
    {
        StringTypeImpl()
        {
            super("string", 0);
        }
    }

    private static class CharTypeImpl extends BaseTypeImpl implements CharType
    {
        CharTypeImpl()
        {
            super("char", 0);
        }
    }

    private static class DateTypeImpl extends BaseTypeImpl implements DateType
    {
        DateTypeImpl()
        {
            super("date", 0);
        }
    }

    private static class BlobTypeImpl extends BaseTypeImpl implements BlobType
    {
        BlobTypeImpl()
        {
            super("blob", 0);
        }
    }
}
