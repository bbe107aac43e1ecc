package fiber.core.impl.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.service.Function;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.ModelImpl;
import fiber.core.impl.Resolvable;
import fiber.core.impl.type.FunctionTypeImpl;
import fiber.core.impl.type.base.BaseTypesImpl;
import fiber.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A function of a service: its parameters and return type, by name until the BUILD stage links
 * them into its signature.
 */
public class FunctionImpl extends DeclarationImpl implements Function, Resolvable
{
    private final List<ParameterImpl> parameters = new ArrayList<ParameterImpl>();
    private String returnTypeName;
    private FunctionType signature;

    /**
     * @param returnTypeName the return type's name; null or "void" when it returns nothing
     */
    public FunctionImpl(Location location, String name, String returnTypeName)
    {
        super(location, name);
        this.returnTypeName = returnTypeName;
    }

    /**
     * Makes a function from the text of its signature.
     *
     * @param argumentsExpression the parameters, as in "a : Type, b : Other[]"
     * @param returnTypeExpression the return type's name, or "void"
     */
    public static FunctionImpl newPrototype(Location location, String name, String argumentsExpression, String returnTypeExpression)
    {
        FunctionImpl function = new FunctionImpl(location, name, returnTypeExpression);
        for (String argument : StringUtils.split(argumentsExpression, ','))
        {
            int colon = argument.indexOf(':');
            function.addParameter(new ParameterImpl(location, argument.substring(0, colon).trim(), argument.substring(colon + 1).trim()));
        }
        return function;
    }

    public void addParameter(ParameterImpl parameter)
    {
        parameters.add(parameter);
    }

    public void setReturnTypeName(String returnTypeName)
    {
        this.returnTypeName = returnTypeName;
    }

    /**
     * @return the signature, or null before the BUILD stage
     */
    public FunctionType getSignature()
    {
        return signature;
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        if (stage != BUILD)
            return true;
        boolean ok = true;
        List<String> names = new ArrayList<String>();
        List<Type> types = new ArrayList<Type>();
        for (ParameterImpl parameter : parameters)
        {
            Type type = ModelImpl.findType(resolver.getModel(), parameter.typeName, parameter.getLocation(), buildContext);
            ok &= type != null;
            names.add(parameter.getName());
            types.add(type);
        }
        Type returnType = BaseTypesImpl.getInstance().getVoidType();
        if (returnTypeName != null)
        {
            returnType = ModelImpl.findType(resolver.getModel(), returnTypeName, getLocation(), buildContext);
            ok &= returnType != null;
        }
        signature = newSignature(names, types, returnType);
        return ok;
    }

    protected FunctionType newSignature(List<String> names, List<Type> types, Type returnType)
    {
        return new FunctionTypeImpl(names, types, returnType);
    }
}
