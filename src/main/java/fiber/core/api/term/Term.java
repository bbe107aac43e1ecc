/*
 * An expression node that accepts a visitor, has a location, and gets its type through
 * calculateType within a resolver.
 */
package fiber.core.api.term;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.scope.Resolver;
import fiber.core.api.type.Type;

public interface Term
{
    Object accept(TermVisitor visitor);

    Type getType();

    Location getLocation();

    void calculateType(Resolver resolver, BuildContext buildContext);
}
