/*
 * A binary term that visitors handle through visitDivTerm.
 */
package fiber.core.api.term.arithmetic;

import fiber.core.api.term.BinaryTerm;

public interface DivTerm extends BinaryTerm
{
}
