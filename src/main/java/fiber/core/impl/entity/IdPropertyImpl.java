package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.IdProperty;

/**
 * An id property of an entity: a data property that is part of its identity.
 */
public class IdPropertyImpl extends DataPropertyImpl implements IdProperty
{
    public IdPropertyImpl(Location location, String name, String typeName, int length, boolean optional, boolean unique,
        boolean version, AssociationCardinality cardinality, String mappedByName, String expression, String guard)
    {
        super(location, name, typeName, length, optional, unique, version, cardinality, mappedByName, expression, guard);
    }

    public boolean isId()
    {
        return true;
    }
}
