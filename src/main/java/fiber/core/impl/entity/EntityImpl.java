/*
 * Models an entity as a structured type with a persistence flag. It answers its queries by picking
 * its children of a given kind. Associated and aggregated entities are both found by one
 * breadth-first walk over the element types of the properties, and differ only in the test that
 * admits an entity. Annotation validators and type visitors are dispatched to their
 * entity-specific visit methods.
 */
package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;
import fiber.core.impl.AbstractAnnotationValidator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * An entity, persistent or not, with id and data properties.
 */
public class EntityImpl extends StructuredTypeImpl implements Entity
{
    private final boolean persistent;

    public EntityImpl(Location location, String name, boolean persistent)
    {
        super(location, name);
        this.persistent = persistent;
    }

    public boolean isEntity()
    {
        return true;
    }

    public boolean isPersistentEntity()
    {
        return persistent;
    }

    public boolean isNonPersistentEntity()
    {
        return !persistent;
    }

    public Collection<IdProperty> getIdProperties()
    {
        return getChildren(IdProperty.class);
    }

    /**
     * @return the data properties, the id properties among them
     */
    public Collection<DataProperty> getDataProperties()
    {
        // Each IdPropertyImpl is a DataPropertyImpl, so id properties match this kind too.
        return getChildren(DataProperty.class);
    }

    public DataProperty getDataProperty(String name)
    {
        return getChild(name, DataProperty.class);
    }

    public Collection<Property> getAssociationProperties()
    {
        Collection<Property> associations = new ArrayList<Property>();
        // isAssociation reads the resolved type, so this needs the BUILD stage to have set every
        // property's type.
        for (Property property : getProperties())
        {
            if (property.isAssociation())
                associations.add(property);
        }
        return associations;
    }

    public Collection<Property> getTypeIdProperties()
    {
        return new ArrayList<Property>(getIdProperties());
    }

    /**
     * @param persistentOnly only persistent entities
     * @param transitive also the entities that those refer to, and so on
     */
    public Collection<Entity> getAssociatedEntities(boolean persistentOnly, boolean transitive)
    {
        // With persistentOnly false the test admits every entity reached.
        return reach(transitive, e -> !persistentOnly || e.isPersistentEntity());
    }

    public Collection<Entity> getAggregatedEntities(boolean transitive)
    {
        return reach(transitive, e -> !e.isPersistentEntity());
    }

    /**
     * @return the other entities that are element types of this one's properties and pass the
     *         test; transitively, also those reached the same way from each of them
     */
    private Collection<Entity> reach(boolean transitive, Predicate<Entity> test)
    {
        // Entities are taken from the front and added at the back, so the walk goes breadth-first.
        Set<Entity> found = new LinkedHashSet<Entity>();
        Deque<Entity> todo = new ArrayDeque<Entity>();
        todo.add(this);
        while (!todo.isEmpty())
        {
            for (Property property : todo.pop().getProperties())
            {
                Type leaf = property.getType().getLeafType();
                // found.add is false for an entity seen before, so each entity is queued at most
                // once and a cycle such as A to B to A ends. The check against this keeps the
                // entity out of its own result. An entity that fails the test is neither returned
                // nor walked through: if A refers to a persistent B that refers to a
                // non-persistent C, getAggregatedEntities(true) on A gives neither B nor C. When
                // transitive is false, only this entity's properties are read.
                if (leaf.isEntity() && leaf != this && test.test((Entity) leaf) && found.add((Entity) leaf) && transitive)
                    todo.add((Entity) leaf);
            }
        }
        return found;
    }

    public Object accept(TypeVisitor visitor)
    {
        return visitor.visitEntity(this);
    }

    protected boolean visit(AbstractAnnotationValidator validator)
    {
        return validator.visitEntity(this);
    }
}
