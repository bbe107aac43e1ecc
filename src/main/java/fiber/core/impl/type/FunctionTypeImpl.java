/*
 * Holds a signature as two parallel lists, parameter names and parameter types, plus a return
 * type. Entry i of one list belongs with entry i of the other, and the getters by index and by
 * name read them on that basis. The lists are copied into unmodifiable lists, so later changes to
 * the caller's lists do not reach the signature.
 */
package fiber.core.impl.type;

import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signature of a function: named, typed parameters and a return type, written
 * "(name : Type, ...) : Return".
 */
public class FunctionTypeImpl extends AbstractTypeImpl implements FunctionType
{
    private final List<String> parameterNames;
    private final List<Type> parameterTypes;
    private final Type returnType;

    public FunctionTypeImpl(List<String> parameterNames, List<Type> parameterTypes, Type returnType)
    {
        this.parameterNames = Collections.unmodifiableList(new ArrayList<String>(parameterNames));
        this.parameterTypes = Collections.unmodifiableList(new ArrayList<Type>(parameterTypes));
        this.returnType = returnType;
    }

    public List<Type> getParameterTypes()
    {
        return parameterTypes;
    }

    public Type getParameterType(int index)
    {
        return parameterTypes.get(index);
    }

    public Type getParameterType(String name)
    {
        // A lookup by name takes the first parameter with that name and gives null for an unknown
        // name, whereas the index getters throw for an index out of range.
        int index = parameterNames.indexOf(name);
        return index < 0 ? null : parameterTypes.get(index);
    }

    public String getParameterName(int index)
    {
        return parameterNames.get(index);
    }

    public List<String> getParameterNames()
    {
        return parameterNames;
    }

    public int getArity()
    {
        return parameterTypes.size();
    }

    /**
     * @return the return type, or null for a function that returns nothing
     */
    public Type getReturnType()
    {
        return returnType;
    }

    public String getExpression()
    {
        StringBuilder sb = new StringBuilder("(");
        // The arity is the number of types. For names [a, b], types [int, string] and no return
        // type, the result is "(a : int, b : string) : void".
        for (int i = 0; i < getArity(); i++)
        {
            if (i > 0)
                sb.append(", ");
            sb.append(parameterNames.get(i)).append(" : ").append(parameterTypes.get(i).getExpression());
        }
        // A null return type is written as void.
        return sb.append(") : ").append(returnType == null ? "void" : returnType.getExpression()).toString();
    }

    public Object accept(TypeVisitor visitor)
    {
        return visitor.visitFunctionType(this);
    }
}
