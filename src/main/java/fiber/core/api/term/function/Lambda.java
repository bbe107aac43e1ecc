/*
 * A term kind with no accessors beyond Term, handled by visitLambda.
 */
package fiber.core.api.term.function;

import fiber.core.api.term.Term;

public interface Lambda extends Term
{
}
