/*
 * A reference to a property by name, read through a base term.
 */
package fiber.core.api.term.ref;

import fiber.core.api.term.Term;

public interface CollectionBasedPropertyReference extends Reference
{
    Term getBaseTerm();

    String getPropertyName();
}
