/*
 * A binary term that visitors handle through visitNotEqTerm.
 */
package fiber.core.api.term.equality;

import fiber.core.api.term.BinaryTerm;

public interface NotEqTerm extends BinaryTerm
{
}
