/*
 * A term with a condition term and a term for each outcome.
 */
package fiber.core.api.term.logic;

import fiber.core.api.term.Term;

public interface TernaryTerm extends Term
{
    Term getConditionTerm();

    Term getIfTrueTerm();

    Term getIfFalseTerm();
}
