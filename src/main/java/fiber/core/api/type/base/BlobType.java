/*
 * A marker interface for a base type that adds nothing to Type.
 */
package fiber.core.api.type.base;

import fiber.core.api.type.Type;

public interface BlobType extends Type
{
}
