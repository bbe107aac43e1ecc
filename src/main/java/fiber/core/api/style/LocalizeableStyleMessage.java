/*
 * A style message that names the bundle it belongs to.
 */
package fiber.core.api.style;

public interface LocalizeableStyleMessage
{
    String getBundle();
}
