/*
 * A function type that visitors handle separately, through visitMethodType.
 */
package fiber.core.api.type;

public interface MethodType extends FunctionType
{
}
