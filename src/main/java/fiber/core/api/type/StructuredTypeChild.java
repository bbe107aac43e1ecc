package fiber.core.api.type;

/**
 * A member of a structured type: a property, method, filter or variant.
 */
public interface StructuredTypeChild
{
}
