/*
 * A literal whose constant getValue returns as a char.
 */
package fiber.core.api.term.literal;

public interface CharacterLiteral extends Literal
{
    char getValue();
}
