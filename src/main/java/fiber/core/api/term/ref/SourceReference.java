/*
 * A reference to a named view source, read through a base term.
 */
package fiber.core.api.term.ref;

import fiber.core.api.term.Term;
import fiber.core.api.view.Source;

public interface SourceReference extends Reference
{
    Term getBaseTerm();

    String getSourceName();

    Source getSource();
}
