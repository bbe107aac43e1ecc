/*
 * A term that applies a target term to an ordered list of argument terms.
 */
package fiber.core.api.term.function;

import fiber.core.api.term.Term;
import java.util.List;

public interface Invocation extends Term
{
    Term getTarget();

    List<Term> getArguments();
}
