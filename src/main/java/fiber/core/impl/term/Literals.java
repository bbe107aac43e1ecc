/*
 * Supplies the literal terms. Base-type literals receive their type at construction, and resolve
 * returns them unchanged. Each stores its value boxed in the shared value field, and its getter
 * unboxes to its own primitive type. The collection literal starts untyped. Its resolve resolves
 * every element, folds their types into one element type, coerces every element to it, and only
 * then sets the collection type.
 */
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.CollectionLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.Literal;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.type.Type;
import fiber.core.impl.type.CollectionTypeImpl;

import java.util.List;

/**
 * The literals: a value of a base type, or a collection of terms.
 */
public class Literals
{
    /** A literal of a base type, typed from the start. */
    public abstract static class LiteralImpl extends TermImpl implements Literal
    {
        /**
         * Boxed by autoboxing in each subclass constructor. The matching cast in each getter
         * cannot fail, because the constructor accepts only that primitive.
         */
        protected final Object value;

        protected LiteralImpl(Location location, Type type, Object value)
        {
            super(location, type);
            this.value = value;
        }

        /**
         * Already typed at construction, so there is nothing to resolve.
         */
        public Term resolve(Typer typer)
        {
            return this;
        }
    }

    public static class BooleanLiteralImpl extends LiteralImpl implements BooleanLiteral
    {
        public BooleanLiteralImpl(Location location, Type type, boolean value)
        {
            super(location, type, value);
        }

        public boolean getValue()
        {
            return (Boolean) value;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitBooleanLiteral(this);
        }
    }

    public static class IntegerLiteralImpl extends LiteralImpl implements IntegerLiteral
    {
        public IntegerLiteralImpl(Location location, Type type, int value)
        {
            super(location, type, value);
        }

        public int getValue()
        {
            return (Integer) value;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitIntegerLiteral(this);
        }
    }

    public static class LongLiteralImpl extends LiteralImpl implements LongLiteral
    {
        public LongLiteralImpl(Location location, Type type, long value)
        {
            super(location, type, value);
        }

        public long getValue()
        {
            return (Long) value;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitLongLiteral(this);
        }
    }

    public static class FloatLiteralImpl extends LiteralImpl implements FloatLiteral
    {
        public FloatLiteralImpl(Location location, Type type, float value)
        {
            super(location, type, value);
        }

        public float getValue()
        {
            return (Float) value;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitFloatLiteral(this);
        }
    }

    public static class DoubleLiteralImpl extends LiteralImpl implements DoubleLiteral
    {
        public DoubleLiteralImpl(Location location, Type type, double value)
        {
            super(location, type, value);
        }

        public double getValue()
        {
            return (Double) value;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitDoubleLiteral(this);
        }
    }

    public static class StringLiteralImpl extends LiteralImpl implements StringLiteral
    {
        public StringLiteralImpl(Location location, Type type, String value)
        {
            super(location, type, value);
        }

        public String getValue()
        {
            return (String) value;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitStringLiteral(this);
        }
    }

    public static class CharacterLiteralImpl extends LiteralImpl implements CharacterLiteral
    {
        public CharacterLiteralImpl(Location location, Type type, char value)
        {
            super(location, type, value);
        }

        public char getValue()
        {
            return (Character) value;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitCharacterLiteral(this);
        }
    }

    /**
     * "[a, b]": a collection of the elements' common type, whose elements are converted to it. An
     * empty one is a collection of opaque until it is used as another collection type.
     */
    public static class CollectionLiteralImpl extends TermImpl implements CollectionLiteral
    {
        private final List<Term> elements;

        public CollectionLiteralImpl(Location location, List<Term> elements)
        {
            // The type stays null until resolve succeeds.
            super(location, null);
            // The list is kept, not copied. resolve writes resolved and coerced terms back with
            // set, so it must be a list that supports set.
            this.elements = elements;
        }

        public int getSize()
        {
            return elements.size();
        }

        public Term getElement(int index)
        {
            return elements.get(index);
        }

        /**
         * The same list that resolve rewrites, so after resolution the children are the resolved
         * and coerced terms.
         */
        public List<Term> getChildren()
        {
            return elements;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitCollectionLiteral(this);
        }

        public Term resolve(Typer typer)
        {
            // The seed is used only when the list is empty. Both loops are then skipped, and the
            // literal becomes a collection of opaque.
            Type element = typer.getBaseTypes().getOpaqueType();
            for (int i = 0; i < elements.size(); i++)
            {
                Term term = typer.resolve(elements.get(i));
                // Any element that fails to resolve makes the whole literal fail. Elements before
                // it have already been replaced in the list.
                if (term == null)
                    return null;
                elements.set(i, term);
                // The first element's type seeds the fold, and each later type is combined with
                // typer.common. For element types A, B, C this computes common(common(A, B), C). A
                // null from common means there is no element type, and resolution fails.
                element = i == 0 ? term.getType() : typer.common(getLocation(), element, term.getType());
                if (element == null)
                    return null;
            }
            // A second pass is needed because the element type is known only after every element
            // has been seen. Coercing during the first pass would use an intermediate type.
            for (int i = 0; i < elements.size(); i++)
            {
                Term term = typer.coerce(elements.get(i), element);
                if (term == null)
                    return null;
                elements.set(i, term);
            }
            // Set last, so the literal gets a type only when every element has been resolved and
            // coerced.
            type = new CollectionTypeImpl(element);
            return this;
        }
    }
}
