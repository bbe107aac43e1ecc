/*
 * A term that pairs a base term with an index term.
 */
package fiber.core.api.term;

public interface IndexLookup extends Term
{
    Term getBase();

    Term getIndex();
}
