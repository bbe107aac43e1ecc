/*
 * A literal whose constant getValue returns as a float.
 */
package fiber.core.api.term.literal;

public interface FloatLiteral extends Literal
{
    float getValue();
}
