/*
 * A binary term that visitors handle through visitAndTerm.
 */
package fiber.core.api.term.logic;

import fiber.core.api.term.BinaryTerm;

public interface AndTerm extends BinaryTerm
{
}
