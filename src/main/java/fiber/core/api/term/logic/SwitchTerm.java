/*
 * A term that chooses among cases keyed by literal according to its selector term, with an
 * optional default term.
 */
package fiber.core.api.term.logic;

import fiber.core.api.term.Term;
import fiber.core.api.term.literal.Literal;
import java.util.Map;

public interface SwitchTerm extends Term
{
    Term getSelectorTerm();

    boolean hasDefaultTerm();

    Term getDefaultTerm();

    Map<Literal, SwitchCase> getCaseMap();
}
