/*
 * Builds and types the operator terms of the expression language. newBinaryTerm picks one concrete
 * class per operator spelling. Each class only fixes its spelling and its visitor call, while the
 * shared BinaryTermImpl does the typing by switching on that spelling. Typing runs through
 * resolve: the operands are resolved left then right, check picks the rule for the operator, and
 * the helpers coerce the operands in place and return the result type, or null once an error has
 * been reported. The two unary terms, logical not and numeric negation, type themselves directly.
 */
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.term.BinaryTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.UnaryTerm;
import fiber.core.api.term.arithmetic.DivTerm;
import fiber.core.api.term.arithmetic.MinusTerm;
import fiber.core.api.term.arithmetic.ModTerm;
import fiber.core.api.term.arithmetic.MulTerm;
import fiber.core.api.term.arithmetic.PlusTerm;
import fiber.core.api.term.arithmetic.UnaryMinusTerm;
import fiber.core.api.term.equality.EqTerm;
import fiber.core.api.term.equality.NotEqTerm;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.order.GreaterEqTerm;
import fiber.core.api.term.order.GreaterTerm;
import fiber.core.api.term.order.LessEqTerm;
import fiber.core.api.term.order.LessTerm;
import fiber.core.api.type.Type;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The terms of the unary and binary operators, and their typing rules.
 */
public class Operators
{
    /**
     * @return the term of a binary operator
     */
    public static BinaryTermImpl newBinaryTerm(String operator, Location location, Term left, Term right)
    {
        // Each listed spelling maps to its own class; every other string, "%" included, reaches
        // the default and yields a ModTermImpl.
        switch (operator)
        {
            case "||": return new OrTermImpl(location, left, right);
            case "&&": return new AndTermImpl(location, left, right);
            case "==": return new EqTermImpl(location, left, right);
            case "!=": return new NotEqTermImpl(location, left, right);
            case "<": return new LessTermImpl(location, left, right);
            case "<=": return new LessEqTermImpl(location, left, right);
            case ">": return new GreaterTermImpl(location, left, right);
            case ">=": return new GreaterEqTermImpl(location, left, right);
            case "+": return new PlusTermImpl(location, left, right);
            case "-": return new MinusTermImpl(location, left, right);
            case "*": return new MulTermImpl(location, left, right);
            case "/": return new DivTermImpl(location, left, right);
            default: return new ModTermImpl(location, left, right);
        }
    }

    /**
     * Holds the operator spelling and both operands; the operands are replaced by their resolved
     * or coerced forms during typing, which is why they are not final.
     */
    public abstract static class BinaryTermImpl extends TermImpl implements BinaryTerm
    {
        private final String operator;
        private Term left;
        private Term right;

        protected BinaryTermImpl(String operator, Location location, Term left, Term right)
        {
            // The type starts as null and is only set by resolve, so getType stays null until the
            // term is typed.
            super(location, null);
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        public Term getLeft()
        {
            return left;
        }

        public Term getRight()
        {
            return right;
        }

        public List<Term> getChildren()
        {
            // Lists left before right; Arrays.asList gives a fixed-size list, so callers cannot
            // add or remove operands through it.
            return Arrays.asList(left, right);
        }

        public Term resolve(Typer typer)
        {
            // The right operand is resolved only when the left one succeeded, so a failing left
            // side stops typing before any error on the right side is reported.
            Term l = typer.resolve(left);
            Term r = l == null ? null : typer.resolve(right);
            if (r == null)
                return null;
            // The fields are replaced only after both operands resolved, so a failure leaves the
            // original operands in place.
            left = l;
            right = r;
            // The type field is assigned even when check fails, so a failed term keeps a null type
            // and resolve returns null.
            type = check(typer, l.getType(), r.getType());
            return type == null ? null : this;
        }

        /**
         * Checks the types of the operands, converting them where the operator asks for it. "+" adds
         * numbers, joins strings (and characters) or adds a number of days to a date; "-" subtracts
         * numbers or gives the days between two dates as an int.
         *
         * @return the type of the term, or null after an error
         */
        private Type check(Typer typer, Type l, Type r)
        {
            Type date = typer.getBaseTypes().getDateType();
            switch (operator)
            {
                // Logical operators coerce both operands to boolean, and the result type is
                // boolean as well.
                case "||":
                case "&&":
                    return operands(typer, typer.getBaseTypes().getBooleanType());
                case "==":
                case "!=":
                    return equality(typer, l, r);
                case "<":
                case "<=":
                case ">":
                case ">=":
                    return order(typer, l, r);
                case "+":
                    Type string = typer.getBaseTypes().getStringType();
                    // The date rule is tried before the string rule: a date plus a number, on
                    // either side, gives the date type without coercing the operands, e.g. a date
                    // + 3 is typed as a date.
                    if (l.isSubtypeOf(date) && r.isNumericType() || r.isSubtypeOf(date) && l.isNumericType())
                        return date;
                    // Joining needs both operands to coerce to string; only then are they
                    // converted, otherwise the operands go on to the numeric rule, which reports
                    // the error if either is not a number.
                    if (l.canCoerceTo(string) && r.canCoerceTo(string))
                        return operands(typer, string);
                    return arithmetic(typer, l, r);
                case "-":
                    // Two dates subtract to the integer type and the operands stay as they are;
                    // any other pair falls through to the numeric rule.
                    if (l.isSubtypeOf(date) && r.isSubtypeOf(date))
                        return typer.getBaseTypes().getIntegerType();
                    return arithmetic(typer, l, r);
                // "*", "/", "%" and any spelling not matched above use the numeric rule.
                default:
                    return arithmetic(typer, l, r);
            }
        }

        /**
         * Converts both operands to the type.
         *
         * @return the type, or null after an error
         */
        private Type operands(Typer typer, Type type)
        {
            // Coerces left first and right only if that worked; both fields change together or not
            // at all, and the result is the given type itself.
            Term l = typer.coerce(left, type);
            Term r = l == null ? null : typer.coerce(right, type);
            if (r == null)
                return null;
            left = l;
            right = r;
            return type;
        }

        private Type equality(Typer typer, Type l, Type r)
        {
            // Equality accepts any pair that has a common type from the typer, converts both
            // operands to it and types the result as boolean; a null common type or a failed
            // coercion gives null.
            Type common = typer.common(getLocation(), l, r);
            return common == null || operands(typer, common) == null ? null : typer.getBaseTypes().getBooleanType();
        }

        /** Numbers, strings, characters and dates are ordered. */
        private Type order(Typer typer, Type l, Type r)
        {
            BaseTypesImpl baseTypes = typer.getBaseTypes();
            Type common = typer.common(getLocation(), l, r);
            if (common == null)
                return null;
            // The common type must be numeric, the string or char type, or a subtype of date; any
            // other common type, boolean for instance, is reported with the operator and the
            // type's expression.
            if (!common.isNumericType() && !common.equals(baseTypes.getStringType()) && !common.equals(baseTypes.getCharType())
                && !common.isSubtypeOf(baseTypes.getDateType()))
            {
                typer.error(getLocation(), "Operator {0} cannot compare values of type {1}", operator, common.getExpression());
                return null;
            }
            return operands(typer, common) == null ? null : baseTypes.getBooleanType();
        }

        /** Numbers of different types are converted to the wider one. */
        private Type arithmetic(Typer typer, Type l, Type r)
        {
            // Both operand types must be numeric before a common type is sought; the message names
            // the operator and both type expressions.
            if (!l.isNumericType() || !r.isNumericType())
            {
                typer.error(getLocation(), "Operator {0} needs numbers, not {1} and {2}", operator, l.getExpression(), r.getExpression());
                return null;
            }
            Type common = typer.common(getLocation(), l, r);
            // The common type is also the result type, after both operands are coerced to it.
            return common == null ? null : operands(typer, common);
        }
    }

    public static class OrTermImpl extends BinaryTermImpl implements OrTerm
    {
        public OrTermImpl(Location location, Term left, Term right)
        {
            // The spelling passed here must match a case label in check; an unmatched spelling
            // would be typed by the numeric rule.
            super("||", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitOrTerm(this);
        }
    }

    public static class AndTermImpl extends BinaryTermImpl implements AndTerm
    {
        public AndTermImpl(Location location, Term left, Term right)
        {
            super("&&", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitAndTerm(this);
        }
    }

    public static class EqTermImpl extends BinaryTermImpl implements EqTerm
    {
        public EqTermImpl(Location location, Term left, Term right)
        {
            super("==", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitEqTerm(this);
        }
    }

    public static class NotEqTermImpl extends BinaryTermImpl implements NotEqTerm
    {
        public NotEqTermImpl(Location location, Term left, Term right)
        {
            super("!=", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitNotEqTerm(this);
        }
    }

    public static class LessTermImpl extends BinaryTermImpl implements LessTerm
    {
        public LessTermImpl(Location location, Term left, Term right)
        {
            super("<", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitLessTerm(this);
        }
    }

    public static class LessEqTermImpl extends BinaryTermImpl implements LessEqTerm
    {
        public LessEqTermImpl(Location location, Term left, Term right)
        {
            super("<=", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitLessEqTerm(this);
        }
    }

    public static class GreaterTermImpl extends BinaryTermImpl implements GreaterTerm
    {
        public GreaterTermImpl(Location location, Term left, Term right)
        {
            super(">", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitGreaterTerm(this);
        }
    }

    public static class GreaterEqTermImpl extends BinaryTermImpl implements GreaterEqTerm
    {
        public GreaterEqTermImpl(Location location, Term left, Term right)
        {
            super(">=", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitGreaterEqTerm(this);
        }
    }

    public static class PlusTermImpl extends BinaryTermImpl implements PlusTerm
    {
        public PlusTermImpl(Location location, Term left, Term right)
        {
            super("+", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitPlusTerm(this);
        }
    }

    public static class MinusTermImpl extends BinaryTermImpl implements MinusTerm
    {
        public MinusTermImpl(Location location, Term left, Term right)
        {
            super("-", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitMinusTerm(this);
        }
    }

    public static class MulTermImpl extends BinaryTermImpl implements MulTerm
    {
        public MulTermImpl(Location location, Term left, Term right)
        {
            super("*", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitMulTerm(this);
        }
    }

    public static class DivTermImpl extends BinaryTermImpl implements DivTerm
    {
        public DivTermImpl(Location location, Term left, Term right)
        {
            super("/", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitDivTerm(this);
        }
    }

    public static class ModTermImpl extends BinaryTermImpl implements ModTerm
    {
        public ModTermImpl(Location location, Term left, Term right)
        {
            // "%" has no case label in check and is typed by its default branch, the numeric rule.
            super("%", location, left, right);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitModTerm(this);
        }
    }

    public abstract static class UnaryTermImpl extends TermImpl implements UnaryTerm
    {
        /**
         * Protected so that subclasses can swap in the resolved or coerced operand during resolve.
         */
        protected Term operand;

        protected UnaryTermImpl(Location location, Term operand)
        {
            // Like the binary terms, starts untyped; each subclass sets the type in its own
            // resolve.
            super(location, null);
            this.operand = operand;
        }

        public Term getOperand()
        {
            return operand;
        }

        public List<Term> getChildren()
        {
            return Arrays.asList(operand);
        }
    }

    /** "!a", of a boolean. */
    public static class NotTermImpl extends UnaryTermImpl implements NotTerm
    {
        public NotTermImpl(Location location, Term operand)
        {
            super(location, operand);
        }

        public Term resolve(Typer typer)
        {
            // Resolves the operand, then coerces it to boolean; a failure at either step returns
            // null and leaves the operand and the null type unchanged.
            Term term = typer.resolve(operand);
            term = term == null ? null : typer.coerce(term, typer.getBaseTypes().getBooleanType());
            if (term == null)
                return null;
            operand = term;
            // The result is boolean whatever the operand's type was before coercion.
            type = typer.getBaseTypes().getBooleanType();
            return this;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitNotTerm(this);
        }
    }

    /** "-a", of a number. */
    public static class UnaryMinusTermImpl extends UnaryTermImpl implements UnaryMinusTerm
    {
        public UnaryMinusTermImpl(Location location, Term operand)
        {
            super(location, operand);
        }

        public Term resolve(Typer typer)
        {
            Term term = typer.resolve(operand);
            if (term == null)
                return null;
            // The operand is checked, not coerced: a non-numeric operand reports the error and
            // resolve returns the typer's error result without touching the operand.
            if (!term.getType().isNumericType())
                return typer.error(getLocation(), "Operator - needs a number, not {0}", term.getType().getExpression());
            operand = term;
            // Negation keeps the operand's own numeric type, with no widening.
            type = term.getType();
            return this;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitUnaryMinusTerm(this);
        }
    }
}
