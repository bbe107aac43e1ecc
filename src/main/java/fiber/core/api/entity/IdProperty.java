/*
 * The data property kind that an entity lists through getIdProperties.
 */
package fiber.core.api.entity;

public interface IdProperty extends DataProperty
{
}
