/*
 * A function that a structured type lists through getMethods.
 */
package fiber.core.api.entity;

import fiber.core.api.service.Function;

public interface Method extends Function
{
}
