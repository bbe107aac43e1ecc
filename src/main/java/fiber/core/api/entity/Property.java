/*
 * A declared member of a structured type, with its type and style, and flags for data, association
 * or source.
 */
package fiber.core.api.entity;

import fiber.core.api.Declaration;
import fiber.core.api.style.Style;
import fiber.core.api.type.Type;

public interface Property extends Declaration
{
    Type getType();

    boolean isData();

    boolean isAssociation();

    boolean isSource();

    Style getStyle();
}
