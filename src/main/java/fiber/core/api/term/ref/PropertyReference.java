/*
 * A reference to a property through a base term; TermFactory.newPropertyReference also builds one.
 */
package fiber.core.api.term.ref;

import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;

public interface PropertyReference extends Reference
{
    Term getBaseTerm();

    String getPropertyName();

    Property getProperty();
}
