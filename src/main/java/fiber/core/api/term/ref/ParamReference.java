/*
 * A reference to a parameter, given by its name.
 */
package fiber.core.api.term.ref;

public interface ParamReference extends Reference
{
    String getParamName();
}
