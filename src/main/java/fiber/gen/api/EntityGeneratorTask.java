package fiber.gen.api;

import fiber.core.api.entity.Entity;

/**
 * Writes the files of one entity under an output directory.
 */
public interface EntityGeneratorTask extends ModelGeneratorTask
{
    void setEntity(Entity entity);
}
