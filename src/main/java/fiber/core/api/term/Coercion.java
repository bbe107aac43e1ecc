/*
 * A term that wraps the single term being coerced.
 */
package fiber.core.api.term;

public interface Coercion extends Term
{
    Term getTerm();
}
