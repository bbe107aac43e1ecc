/*
 * A term with a left and a right operand; it is the base of the binary operators.
 */
package fiber.core.api.term;

public interface BinaryTerm extends Term
{
    Term getLeft();

    Term getRight();
}
