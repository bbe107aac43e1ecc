/*
 * Creates already-bound terms from code rather than from parsed text: property and this
 * references, is-missing terms, or terms and boolean literals. Property references and or terms
 * start untyped until calculateType runs; the boolean literal gets its boolean type from the base
 * types held here.
 */
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.entity.Property;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermFactory;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.base.BaseTypes;

/**
 * Makes bound terms in code; Term.calculateType types them.
 */
public class TermFactoryImpl implements TermFactory
{
    private final BaseTypes baseTypes;

    public TermFactoryImpl(BaseTypes baseTypes)
    {
        this.baseTypes = baseTypes;
    }

    public PropertyReference newPropertyReference(Location location, Term base, Property property)
    {
        return new References.PropertyReferenceImpl(location, base, property);
    }

    public ThisReference newThisReference(Location location, StructuredType type)
    {
        // A null type leaves the this reference to take the ambient type when it is typed.
        return new References.ThisReferenceImpl(location, type);
    }

    public IsMissingTerm newIsMissingTerm(Location location, Term reference)
    {
        return new Terms.IsMissingTermImpl(location, reference);
    }

    public OrTerm newOrTerm(Location location, Term left, Term right)
    {
        return new Operators.OrTermImpl(location, left, right);
    }

    public BooleanLiteral newBooleanConstant(Location location, boolean value)
    {
        return new Literals.BooleanLiteralImpl(location, baseTypes.getBooleanType(), value);
    }
}
