/*
 * A data property of an entity: its declared type and length, flags for id, optional, version,
 * unique and guard, and its association cardinality and mapped-by property.
 */
package fiber.core.api.entity;

import fiber.core.api.type.Type;

public interface DataProperty extends Property
{
    enum AssociationCardinality
    {
        ONE_TO_ONE, ONE_TO_MANY, MANY_TO_ONE, MANY_TO_MANY
    }

    AssociationCardinality getAssociationCardinality();

    /** The declared length; -1 when unbounded, 0 when not given. */
    int getLength();

    boolean isId();

    boolean isOptional();

    boolean isVersion();

    boolean isUnique();

    boolean hasGuard();

    Property getMappedByProperty();

    Type getDeclaredType();
}
