package fiber.core.impl.service;

import fiber.core.api.service.Function;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.impl.type.CollectionTypeImpl;
import fiber.core.impl.type.FunctionTypeImpl;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in functions, the service "Builtin", callable by their bare names in every expression.
 * Each belongs to a category ("Collection", "Math"), which with "Func" appended names the runtime
 * class that implements it in ActionScript.
 */
public class StandardFunctionsService
{
    public static final ServiceImpl SERVICE = new ServiceImpl(null, "Builtin");

    public static final Function CONTAINS = BuiltinFunction.add(SERVICE, "contains", "Collection", false, "boolean",
        "collection", "opaque[]", "element", "opaque");
    public static final Function COLLECTIONMIN = BuiltinFunction.add(SERVICE, "min", "Collection", false, "opaque", "collection", "opaque[]");
    public static final Function COLLECTIONMAX = BuiltinFunction.add(SERVICE, "max", "Collection", false, "opaque", "collection", "opaque[]");
    public static final Function COLLECTIONSUM = BuiltinFunction.add(SERVICE, "sum", "Collection", true, "opaque", "collection", "opaque[]");
    public static final Function COLLECTIONAVG = BuiltinFunction.add(SERVICE, "avg", "Collection", true, "double", "collection", "opaque[]");
    public static final Function COUNT = BuiltinFunction.add(SERVICE, "count", "Collection", false, "int", "collection", "opaque[]");
    public static final Function SIZE = BuiltinFunction.add(SERVICE, "size", "Collection", false, "int", "collection", "opaque[]");

    static
    {
        BuiltinFunction.add(SERVICE, "abs", "Math", true, "opaque", "value", "opaque");
    }

    /**
     * @return the category of the built-in function of that name, or null
     */
    public static String lookupCategory(String functionName)
    {
        Function function = SERVICE.getFunction(functionName);
        return function == null ? null : ((BuiltinFunction) function).category;
    }

    /**
     * A function of a built-in service. In its signature opaque stands for the one type its
     * arguments agree on, and opaque[] for a collection of it.
     */
    public static class BuiltinFunction extends FunctionImpl
    {
        private final FunctionType signature;
        private final String category;
        private final boolean numeric;

        private BuiltinFunction(String name, String category, boolean numeric, FunctionType signature)
        {
            super(null, name, null);
            this.signature = signature;
            this.category = category;
            this.numeric = numeric;
        }

        /**
         * Adds a function to a built-in service.
         *
         * @param numeric whether the agreed type must be numeric
         * @param parameters the name and the type of each parameter
         */
        static BuiltinFunction add(ServiceImpl service, String name, String category, boolean numeric, String returns,
            String... parameters)
        {
            List<String> names = new ArrayList<String>();
            List<Type> types = new ArrayList<Type>();
            for (int i = 0; i < parameters.length; i += 2)
            {
                names.add(parameters[i]);
                types.add(type(parameters[i + 1]));
            }
            BuiltinFunction function = new BuiltinFunction(name, category, numeric, new FunctionTypeImpl(names, types, type(returns)));
            service.addFunction(function);
            return function;
        }

        private static Type type(String name)
        {
            BaseTypesImpl baseTypes = BaseTypesImpl.getInstance();
            return name.endsWith("[]") ? new CollectionTypeImpl(baseTypes.getType(name.substring(0, name.length() - 2)))
                : baseTypes.getType(name);
        }

        public FunctionType getSignature()
        {
            return signature;
        }

        public boolean isNumeric()
        {
            return numeric;
        }
    }
}
