/*
 * A reference built by TermFactory.newThisReference for a given structured type.
 */
package fiber.core.api.term.ref;

public interface ThisReference extends Reference
{
}
