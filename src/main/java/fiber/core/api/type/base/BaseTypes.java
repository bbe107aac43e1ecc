/*
 * Gives the model's shared boolean, date, string, char and opaque types.
 */
package fiber.core.api.type.base;

import fiber.core.api.type.Type;

public interface BaseTypes
{
    Type getBooleanType();

    Type getDateType();

    Type getStringType();

    Type getCharType();

    Type getOpaqueType();
}
