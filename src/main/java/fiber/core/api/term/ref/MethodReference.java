/*
 * A reference to a named method, read through a base term.
 */
package fiber.core.api.term.ref;

import fiber.core.api.entity.Method;
import fiber.core.api.term.Term;

public interface MethodReference extends Reference
{
    Method getMethod();

    Term getBaseTerm();

    String getMethodName();
}
