/*
 * A reference to a named function and the service, possibly a built-in one, that declares it.
 */
package fiber.core.api.term.ref;

import fiber.core.api.service.Function;
import fiber.core.api.service.Service;

public interface FunctionReference extends Reference
{
    Function getFunction();

    String getFunctionName();

    Service getService();
}
