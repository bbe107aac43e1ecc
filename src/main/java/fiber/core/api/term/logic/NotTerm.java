/*
 * A unary term that visitors handle through visitNotTerm.
 */
package fiber.core.api.term.logic;

import fiber.core.api.term.UnaryTerm;

public interface NotTerm extends UnaryTerm
{
}
