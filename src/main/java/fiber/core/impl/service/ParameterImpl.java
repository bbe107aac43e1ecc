package fiber.core.impl.service;

import fiber.core.api.Location;
import fiber.core.api.service.Parameter;
import fiber.core.impl.DeclarationImpl;

/**
 * A parameter of a function, method or filter, with the name of its type.
 */
public class ParameterImpl extends DeclarationImpl implements Parameter
{
    final String typeName;

    public ParameterImpl(Location location, String name, String typeName)
    {
        super(location, name);
        this.typeName = typeName;
    }
}
