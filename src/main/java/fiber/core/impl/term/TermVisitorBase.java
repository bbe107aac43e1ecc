/*
 * Turns typed terms into JPQL text, returning a String as an Object from each visit. Composite
 * visits call accept(this) on their children, so a subclass's override of any visit also takes
 * effect inside additions, coercions and dot references. Visits that return null produce no text
 * here and are left for subclasses to override.
 */
package fiber.core.impl.term;

import fiber.core.api.term.Coercion;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.arithmetic.DivTerm;
import fiber.core.api.term.arithmetic.MinusTerm;
import fiber.core.api.term.arithmetic.ModTerm;
import fiber.core.api.term.arithmetic.MulTerm;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.arithmetic.UnaryMinusTerm;
import fiber.core.api.term.equality.EqTerm;
import fiber.core.api.term.equality.NotEqTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.function.Lambda;
import fiber.core.api.term.function.MethodLambda;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.CollectionLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.logic.SwitchTerm;
import fiber.core.api.term.logic.TernaryTerm;
import fiber.core.api.term.order.GreaterEqTerm;
import fiber.core.api.term.order.GreaterTerm;
import fiber.core.api.term.order.LessEqTerm;
import fiber.core.api.term.order.LessTerm;
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.LateBoundDotReference;
import fiber.core.api.term.ref.MethodReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.term.ref.ThisReference;

/**
 * A visitor that writes literals, additions, coercions and late-bound references as JPQL and
 * returns null for every other term; the JPQL formatters extend it.
 */
public class TermVisitorBase implements TermVisitor
{
    /**
     * JPQL writes booleans as the keywords TRUE and FALSE.
     */
    public Object visitBooleanLiteral(BooleanLiteral booleanLiteral)
    {
        return booleanLiteral.getValue() ? "TRUE" : "FALSE";
    }

    public Object visitIntegerLiteral(IntegerLiteral integerLiteral)
    {
        // Plain decimal text; a negative value keeps its leading sign, so -5 is written as "-5".
        return String.valueOf(integerLiteral.getValue());
    }

    public Object visitLongLiteral(LongLiteral longLiteral)
    {
        // String.valueOf writes no suffix, so 10L is written as "10".
        return String.valueOf(longLiteral.getValue());
    }

    public Object visitDoubleLiteral(DoubleLiteral doubleLiteral)
    {
        // Uses Java's double text, so 3.0 is written as "3.0" and 1e10 as "1.0E10" in exponent
        // form.
        return String.valueOf(doubleLiteral.getValue());
    }

    public Object visitFloatLiteral(FloatLiteral floatLiteral)
    {
        // Works as for doubles but with float precision, so 2.5f is written as "2.5".
        return String.valueOf(floatLiteral.getValue());
    }

    public Object visitStringLiteral(StringLiteral stringLiteral)
    {
        return quote(stringLiteral.getValue());
    }

    public Object visitCharacterLiteral(CharacterLiteral characterLiteral)
    {
        // A char becomes a one-character string literal, so the char ' is written as four single
        // quotes.
        return quote(String.valueOf(characterLiteral.getValue()));
    }

    public Object visitCollectionLiteral(CollectionLiteral collectionLiteral)
    {
        // Null means this visitor writes no text for the term; the same holds for each visit below
        // that returns null.
        return null;
    }

    public Object visitParamReference(ParamReference paramReference)
    {
        return null;
    }

    public Object visitIndexLookup(IndexLookup indexLookup)
    {
        return null;
    }

    public Object visitIsMissingTerm(IsMissingTerm isMissingTerm)
    {
        return null;
    }

    public Object visitSourceReference(SourceReference sourceReference)
    {
        return null;
    }

    public Object visitSourceTypeReference(SourceTypeReference sourceTypeReference)
    {
        return null;
    }

    public Object visitInvocation(Invocation invocation)
    {
        return null;
    }

    public Object visitLambda(Lambda lambda)
    {
        return null;
    }

    public Object visitMethodLambda(MethodLambda methodLambda)
    {
        return null;
    }

    /**
     * Property references write nothing here, and the dot-reference and coercion visits pass
     * through to them, so their text must come from a subclass.
     */
    public Object visitPropertyReference(PropertyReference propertyReference)
    {
        return null;
    }

    public Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference collectionBasedPropertyReference)
    {
        return null;
    }

    public Object visitOrTerm(OrTerm orTerm)
    {
        return null;
    }

    public Object visitAndTerm(AndTerm andTerm)
    {
        return null;
    }

    public Object visitEqTerm(EqTerm eqTerm)
    {
        return null;
    }

    public Object visitNotEqTerm(NotEqTerm notEqTerm)
    {
        return null;
    }

    public Object visitLessTerm(LessTerm lessTerm)
    {
        return null;
    }

    public Object visitFunctionReference(FunctionReference functionReference)
    {
        return null;
    }

    public Object visitLateBoundDotReference(LateBoundDotReference lateBoundDotReference)
    {
        // Needs a typed term: it formats the term the dot reference was bound to, so "a.b" is
        // written as that bound reference.
        return lateBoundDotReference.getResolved().accept(this);
    }

    public Object visitMethodReference(MethodReference methodReference)
    {
        return null;
    }

    public Object visitLessEqTerm(LessEqTerm lessEqTerm)
    {
        return null;
    }

    public Object visitGreaterEqTerm(GreaterEqTerm greaterEqTerm)
    {
        return null;
    }

    public Object visitGreaterTerm(GreaterTerm greaterTerm)
    {
        return null;
    }

    public Object visitModTerm(ModTerm modTerm)
    {
        return null;
    }

    public Object visitDivTerm(DivTerm divTerm)
    {
        return null;
    }

    public Object visitPlusTerm(PlusTerm plusTerm)
    {
        // Both operands are visited with this same visitor and joined by " + " without
        // parentheses, so the literals 1 and 2 give "1 + 2".
        return plusTerm.getLeft().accept(this) + " + " + plusTerm.getRight().accept(this);
    }

    public Object visitMinusTerm(MinusTerm minusTerm)
    {
        return null;
    }

    public Object visitMulTerm(MulTerm mulTerm)
    {
        return null;
    }

    public Object visitUnaryMinusTerm(UnaryMinusTerm unaryMinusTerm)
    {
        return null;
    }

    public Object visitTernaryTerm(TernaryTerm ternaryTerm)
    {
        return null;
    }

    public Object visitNotTerm(NotTerm notTerm)
    {
        return null;
    }

    public Object visitSwitchTerm(SwitchTerm switchTerm)
    {
        return null;
    }

    public Object visitThisReference(ThisReference thisReference)
    {
        return null;
    }

    public Object visitCoercion(Coercion coercion)
    {
        // A coercion adds no text; the inner term is written as it is, so an int literal 5 coerced
        // to another type still reads "5".
        return coercion.getTerm().accept(this);
    }

    /**
     * @return a JPQL string literal, its quotes doubled
     */
    protected static String quote(String value)
    {
        // Doubling is how JPQL escapes a quote inside a literal: it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }
}
