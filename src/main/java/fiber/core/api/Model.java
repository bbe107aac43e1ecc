/*
 * Gives the model's entities, services and structured types, each looked up by name or listed as a
 * whole. It also holds annotation validators, which getAnnotationValidator finds by id. Resolution
 * reports to a build context, and isResolved tells whether it has already run.
 */
package fiber.core.api;

import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.base.BaseTypes;
import java.util.Collection;

/**
 * A model: its entities, views and services, read from a model file.
 */
public interface Model extends Annotations
{
    String getName();

    Location getLocation();

    Entity getEntity(String name);

    Collection<Entity> getEntities();

    Service getService(String name);

    Collection<Service> getServices();

    StructuredType getStructuredType(String name);

    Collection<StructuredType> getStructuredTypes();

    AnnotationValidator getAnnotationValidator(String id);

    void registerAnnotationValidator(AnnotationValidator validator);

    boolean isResolved();

    boolean resolve(BuildContext buildContext);

    boolean resolve(BuildContext buildContext, boolean force);

    BaseTypes getBaseTypes();
}
