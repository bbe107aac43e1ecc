package fiber.core.api.entity;

import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import java.util.Collection;

public interface Entity extends StructuredType
{
    Collection<IdProperty> getIdProperties();

    Collection<DataProperty> getDataProperties();

    DataProperty getDataProperty(String name);

    Collection<Property> getAssociationProperties();

    boolean isNonPersistentEntity();

    /** The entities that this one refers to through its properties. */
    Collection<Entity> getAssociatedEntities(boolean persistentOnly, boolean transitive);

    /** The non-persistent entities that this one holds by value through its properties. */
    Collection<Entity> getAggregatedEntities(boolean transitive);

    void addChild(StructuredTypeChild child);
}
