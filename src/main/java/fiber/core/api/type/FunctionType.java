/*
 * A signature type: parameter types by index or by name, parameter names, arity and return type.
 */
package fiber.core.api.type;

import java.util.List;

public interface FunctionType extends Type
{
    List<Type> getParameterTypes();

    Type getParameterType(int index);

    Type getParameterType(String name);

    String getParameterName(int index);

    List<String> getParameterNames();

    int getArity();

    Type getReturnType();
}
