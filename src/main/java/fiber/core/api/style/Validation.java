/*
 * A validation of a style, naming the bundle it belongs to.
 */
package fiber.core.api.style;

public interface Validation
{
    String getBundle();
}
