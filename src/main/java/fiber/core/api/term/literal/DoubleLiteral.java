/*
 * A literal whose constant getValue returns as a double.
 */
package fiber.core.api.term.literal;

public interface DoubleLiteral extends Literal
{
    double getValue();
}
