/*
 * A filter given by a criteria expression; it exposes its parsed criteria term, its order
 * invocations and the data properties that each group of terms uses.
 */
package fiber.core.api.entity;

import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import java.util.Collection;

public interface CriteriaFilter extends Filter
{
    Term getCriteriaTerm();

    Collection<Invocation> getOrderTerms();

    Collection<DataProperty> getDataPropertyRoots();

    Collection<DataProperty> getOrderDataPropertyRoots();

    String getCriteriaExpression();
}
