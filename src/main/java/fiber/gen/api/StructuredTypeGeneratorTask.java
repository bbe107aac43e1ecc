package fiber.gen.api;

import fiber.core.api.type.StructuredType;

/**
 * Writes the files of one entity or view under an output directory.
 */
public interface StructuredTypeGeneratorTask extends ModelGeneratorTask
{
    void setStructuredType(StructuredType type);
}
