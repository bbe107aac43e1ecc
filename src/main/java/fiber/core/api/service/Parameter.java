/*
 * A named, annotated declaration with a location, used for function parameters.
 */
package fiber.core.api.service;

import fiber.core.api.Declaration;

public interface Parameter extends Declaration
{
}
