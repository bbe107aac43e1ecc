/*
 * A named, annotated filter of a structured type; it is either criteria based or passthrough,
 * declared or implicit, and has a function signature.
 */
package fiber.core.api.entity;

import fiber.core.api.Annotations;
import fiber.core.api.Location;
import fiber.core.api.type.FunctionType;

public interface Filter extends Annotations
{
    enum Kind
    {
        DECLARED, IMPLICIT, ALL
    }

    String getName();

    Location getLocation();

    boolean isCriteriaBased();

    boolean isPassthrough();

    boolean isImplicit();

    FunctionType getSignature();
}
