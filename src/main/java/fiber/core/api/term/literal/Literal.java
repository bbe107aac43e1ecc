/*
 * The base of constant terms; SwitchTerm uses literals as its case keys.
 */
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface Literal extends Term
{
}
