/*
 * A reference whose getResolved gives the reference it stands for once it is bound.
 */
package fiber.core.api.term.ref;

public interface LateBoundDotReference extends Reference
{
}
