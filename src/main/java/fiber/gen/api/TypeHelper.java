package fiber.gen.api;

import fiber.core.api.type.Type;

/**
 * Writes the names of model types in a target language.
 */
public interface TypeHelper extends ImportManager
{
    String format(Type type);
}
