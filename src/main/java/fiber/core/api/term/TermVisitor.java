/*
 * A visitor over terms, with one method for each concrete term interface. The abstract bases
 * BinaryTerm, UnaryTerm, Literal and Reference have no method of their own, so a term is handled
 * by its most specific kind. Each method returns Object, so one visitor can compute a value for
 * every node while another returns null and only collects.
 */
package fiber.core.api.term;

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

public interface TermVisitor
{
    /**
     * Literal visits: each scalar literal gives its constant through getValue, and a collection
     * literal gives its element terms through getSize and getElement.
     */
    Object visitBooleanLiteral(BooleanLiteral booleanLiteral);

    Object visitIntegerLiteral(IntegerLiteral integerLiteral);

    Object visitLongLiteral(LongLiteral longLiteral);

    Object visitDoubleLiteral(DoubleLiteral doubleLiteral);

    Object visitFloatLiteral(FloatLiteral floatLiteral);

    Object visitStringLiteral(StringLiteral stringLiteral);

    Object visitCharacterLiteral(CharacterLiteral characterLiteral);

    Object visitCollectionLiteral(CollectionLiteral collectionLiteral);

    /**
     * Reference visits; a late-bound dot reference can stand for another reference, which
     * getResolved gives once it is bound.
     */
    Object visitParamReference(ParamReference paramReference);

    Object visitIndexLookup(IndexLookup indexLookup);

    Object visitIsMissingTerm(IsMissingTerm isMissingTerm);

    Object visitSourceReference(SourceReference sourceReference);

    Object visitSourceTypeReference(SourceTypeReference sourceTypeReference);

    Object visitInvocation(Invocation invocation);

    Object visitLambda(Lambda lambda);

    Object visitMethodLambda(MethodLambda methodLambda);

    Object visitPropertyReference(PropertyReference propertyReference);

    Object visitCollectionBasedPropertyReference(CollectionBasedPropertyReference collectionBasedPropertyReference);

    /**
     * Operator visits: binary terms expose getLeft and getRight and unary terms expose getOperand,
     * so a visitor recurses by calling accept on those operands itself.
     */
    Object visitOrTerm(OrTerm orTerm);

    Object visitAndTerm(AndTerm andTerm);

    Object visitEqTerm(EqTerm eqTerm);

    Object visitNotEqTerm(NotEqTerm notEqTerm);

    Object visitLessTerm(LessTerm lessTerm);

    Object visitFunctionReference(FunctionReference functionReference);

    Object visitLateBoundDotReference(LateBoundDotReference lateBoundDotReference);

    Object visitMethodReference(MethodReference methodReference);

    Object visitLessEqTerm(LessEqTerm lessEqTerm);

    Object visitGreaterEqTerm(GreaterEqTerm greaterEqTerm);

    Object visitGreaterTerm(GreaterTerm greaterTerm);

    Object visitModTerm(ModTerm modTerm);

    Object visitDivTerm(DivTerm divTerm);

    Object visitPlusTerm(PlusTerm plusTerm);

    Object visitMinusTerm(MinusTerm minusTerm);

    Object visitMulTerm(MulTerm mulTerm);

    Object visitUnaryMinusTerm(UnaryMinusTerm unaryMinusTerm);

    /**
     * The condition, true and false terms are each reached through their own getter.
     */
    Object visitTernaryTerm(TernaryTerm ternaryTerm);

    Object visitNotTerm(NotTerm notTerm);

    /**
     * Case keys are literals mapped to cases; a default term is present when hasDefaultTerm says
     * so.
     */
    Object visitSwitchTerm(SwitchTerm switchTerm);

    Object visitThisReference(ThisReference thisReference);

    /**
     * The term being coerced is reached through getTerm.
     */
    Object visitCoercion(Coercion coercion);
}
