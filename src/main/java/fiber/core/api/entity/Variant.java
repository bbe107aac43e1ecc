/*
 * A structured-type member given by a selector expression and the service references it uses.
 */
package fiber.core.api.entity;

import java.util.Collection;

public interface Variant
{
    Collection<?> getSelectorServiceReferences(boolean includeBuiltin, boolean includeModelServices);

    String getSelectorExpression();
}
