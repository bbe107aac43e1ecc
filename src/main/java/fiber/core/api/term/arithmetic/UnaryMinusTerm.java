/*
 * A unary term that visitors handle through visitUnaryMinusTerm.
 */
package fiber.core.api.term.arithmetic;

import fiber.core.api.term.UnaryTerm;

public interface UnaryMinusTerm extends UnaryTerm
{
}
