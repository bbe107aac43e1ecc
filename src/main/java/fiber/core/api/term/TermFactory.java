/*
 * Builds terms in code instead of parsing text: property and this references, is-missing and or
 * terms, and boolean constants, each placed at a given location so that errors about them can
 * point into the model file.
 */
package fiber.core.api.term;

import fiber.core.api.Location;
import fiber.core.api.entity.Property;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.StructuredType;

public interface TermFactory
{
    PropertyReference newPropertyReference(Location location, Term base, Property property);

    ThisReference newThisReference(Location location, StructuredType type);

    IsMissingTerm newIsMissingTerm(Location location, Term reference);

    OrTerm newOrTerm(Location location, Term left, Term right);

    BooleanLiteral newBooleanConstant(Location location, boolean value);
}
