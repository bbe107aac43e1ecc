package fiber.core.api.term.ref;

import fiber.core.api.term.Term;

public interface Reference extends Term
{
    /** The reference this one stands for once bound: itself, except for a late-bound dot reference. */
    Term getResolved();
}
