/*
 * A literal whose constant getValue returns as an int.
 */
package fiber.core.api.term.literal;

public interface IntegerLiteral extends Literal
{
    int getValue();
}
