/*
 * A named declaration, such as a service function or a method, with its signature.
 */
package fiber.core.api.service;

import fiber.core.api.Declaration;
import fiber.core.api.type.FunctionType;

public interface Function extends Declaration
{
    FunctionType getSignature();
}
