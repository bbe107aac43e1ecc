/*
 * A property of a view that is defined by a source term.
 */
package fiber.core.api.view;

import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;

public interface SourceProperty extends Property
{
    Term getSourceTerm();
}
