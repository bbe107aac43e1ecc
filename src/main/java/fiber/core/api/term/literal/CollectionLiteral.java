/*
 * A literal holding element terms, read one by one through getSize and getElement.
 */
package fiber.core.api.term.literal;

import fiber.core.api.term.Term;

public interface CollectionLiteral extends Literal
{
    int getSize();

    Term getElement(int index);
}
