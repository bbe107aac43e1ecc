/*
 * A reference that holds a view source and is handled by visitSourceTypeReference.
 */
package fiber.core.api.term.ref;

import fiber.core.api.view.Source;

public interface SourceTypeReference extends Reference
{
    Source getSource();
}
