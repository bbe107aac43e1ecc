package fiber.gen.api;

import fiber.core.api.entity.Entity;

/**
 * Writes one output for one entity.
 */
public interface EntityGenerator extends ModelGenerator
{
    void setEntity(Entity entity);
}
