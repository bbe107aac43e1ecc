/*
 * A literal whose constant getValue returns as a String.
 */
package fiber.core.api.term.literal;

public interface StringLiteral extends Literal
{
    String getValue();
}
