/*
 * A literal whose constant getValue returns as a long.
 */
package fiber.core.api.term.literal;

public interface LongLiteral extends Literal
{
    long getValue();
}
