package fiber.gen.api;

import fiber.core.api.term.Term;

/**
 * Writes a model expression in a target language.
 */
public interface TermFormatter
{
    String format(Term term);
}
