/*
 * A literal whose constant getValue returns as a boolean.
 */
package fiber.core.api.term.literal;

public interface BooleanLiteral extends Literal
{
    boolean getValue();
}
