/*
 * A filter whose selection is given directly as a query string.
 */
package fiber.core.api.entity;

public interface PassthroughFilter extends Filter
{
    String getQuery();
}
