/*
 * A binary term that visitors handle through visitGreaterEqTerm.
 */
package fiber.core.api.term.order;

import fiber.core.api.term.BinaryTerm;

public interface GreaterEqTerm extends BinaryTerm
{
}
