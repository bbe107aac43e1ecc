/*
 * A type of collections, which exposes the type of its elements.
 */
package fiber.core.api.type;

public interface CollectionType extends Type
{
    Type getElementType();
}
