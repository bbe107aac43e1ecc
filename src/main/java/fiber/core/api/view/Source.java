/*
 * A named source of a view, with its type, its filter and index terms, and a root flag.
 */
package fiber.core.api.view;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.type.Type;

public interface Source
{
    String getName();

    Location getLocation();

    Type getType();

    Term getFilterTerm();

    Term getIndexTerm();

    boolean isRoot();
}
