package fiber.gen.api;

import fiber.core.api.type.StructuredType;

/**
 * Writes one output for one entity or view.
 */
public interface StructuredTypeGenerator extends ModelGenerator
{
    void setStructuredType(StructuredType type);
}
