/*
 * One case of a switch term; it holds its body term.
 */
package fiber.core.api.term.logic;

import fiber.core.api.term.Term;

public interface SwitchCase
{
    Term getBody();
}
