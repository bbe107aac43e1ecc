/*
 * A term with one operand; it is the base of unary minus and not.
 */
package fiber.core.api.term;

public interface UnaryTerm extends Term
{
    Term getOperand();
}
