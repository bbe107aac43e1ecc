/*
 * Turns model terms into Java source text by double dispatch: format hands a term to its accept
 * method, which calls back the matching visit method, and each visit method formats its subterms
 * through format or formatWithParens, so an expression is built bottom-up as one string. The type
 * helper is shared state: every class name written through addImport is recorded in it, so its
 * imports match what was formatted. A term that cannot be written reports an error on the build
 * context and yields an empty string. Dates are reckoned as millisecond times converted to whole
 * days with a fixed day length.
 */
package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.term.BinaryTerm;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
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
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.function.Lambda;
import fiber.core.api.term.function.MethodLambda;
import fiber.core.api.term.literal.BooleanLiteral;
import fiber.core.api.term.literal.CharacterLiteral;
import fiber.core.api.term.literal.CollectionLiteral;
import fiber.core.api.term.literal.DoubleLiteral;
import fiber.core.api.term.literal.FloatLiteral;
import fiber.core.api.term.literal.IntegerLiteral;
import fiber.core.api.term.literal.Literal;
import fiber.core.api.term.literal.LongLiteral;
import fiber.core.api.term.literal.StringLiteral;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.logic.NotTerm;
import fiber.core.api.term.logic.OrTerm;
import fiber.core.api.term.logic.SwitchCase;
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
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.impl.BuildContextImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.TermFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Formats terms as Java expressions over the generated beans: a property is read through its
 * getter, objects are compared with equals and compareTo, and dates count in days, as in the
 * ActionScript formatter.
 */
public class JavaTermFormatter implements TermFormatter, TermVisitor {
    /**
     * One day in milliseconds, written with the L suffix so products such as days * MILLIS_PER_DAY
     * use long arithmetic; 30 days gives 2592000000, which is above Integer.MAX_VALUE.
     */
    private static final String MILLIS_PER_DAY = "86400000L";

    /**
     * Shared with whoever built this formatter; the addImport calls made here add to its imports.
     */
    protected final JavaTypeHelper typeHelper;
    protected final Model model;
    protected BuildContext buildContext;

    public JavaTermFormatter(JavaTypeHelper typeHelper, Model model, BuildContext buildContext) {
        this.typeHelper = typeHelper;
        this.model = model;
        // A null build context is replaced by a default one, so notAvailable always has somewhere
        // to report.
        this.buildContext = buildContext == null ? new BuildContextImpl() : buildContext;
    }

    public String format(Term term) {
        // The cast holds because every visit method of this class returns a String.
        return (String) term.accept(this);
    }

    // literals

    public String visitBooleanLiteral(BooleanLiteral term) {
        return Boolean.toString(term.getValue());
    }

    public String visitIntegerLiteral(IntegerLiteral term) {
        return Integer.toString(term.getValue());
    }

    public String visitLongLiteral(LongLiteral term) {
        // The suffix makes Java read the literal as a long; without it a value beyond the int
        // range would not compile.
        return term.getValue() + "L";
    }

    public String visitDoubleLiteral(DoubleLiteral term) {
        // Double.toString always writes a decimal point or an exponent, such as 1.0, so Java reads
        // a double with no suffix.
        return Double.toString(term.getValue());
    }

    public String visitFloatLiteral(FloatLiteral term) {
        return term.getValue() + "f";
    }

    public String visitStringLiteral(StringLiteral term) {
        // The quote character is passed in so only that quote is escaped: a single quote inside a
        // string literal stays as it is.
        return '"' + escape(term.getValue(), '"') + '"';
    }

    public String visitCharacterLiteral(CharacterLiteral term) {
        return '\'' + escape(Character.toString(term.getValue()), '\'') + '\'';
    }

    /** A list of the elements, for example {@code Arrays.<Integer>asList(1, 2)}. */
    public String visitCollectionLiteral(CollectionLiteral term) {
        List<String> elements = new ArrayList<String>();
        for (int i = 0; i < term.getSize(); i++)
            elements.add(format(term.getElement(i)));
        // Boxed because a type argument cannot be primitive; the explicit type argument also gives
        // an empty literal its element type, as in Arrays.<Integer>asList().
        String elementType = typeHelper.formatBoxed(((CollectionType) term.getType()).getElementType());
        return typeHelper.addImport("java.util.Arrays", false) + ".<" + elementType + ">asList("
            + StringUtils.join(elements.iterator(), ", ") + ')';
    }

    // references

    public String visitParamReference(ParamReference term) {
        return typeHelper.formatName(term.getParamName());
    }

    public String visitThisReference(ThisReference term) {
        return "this";
    }

    /** A property of this is read through its getter alone, as in {@code getName()}. */
    public String visitPropertyReference(PropertyReference term) {
        // The property "first-name" on another term b becomes (b).getFirstName() when b is
        // compound, and plain getFirstName() on this.
        String getter = "get" + StringUtils.capitalize(typeHelper.formatName(term.getPropertyName())) + "()";
        return term.getBaseTerm() instanceof ThisReference ? getter : formatWithParens(term.getBaseTerm()) + '.' + getter;
    }

    public String visitLateBoundDotReference(LateBoundDotReference term) {
        // A late-bound reference is written as whatever term it resolved to.
        return format(term.getResolved());
    }

    public String visitFunctionReference(FunctionReference term) {
        // Service and function names are written as they stand, without passing through
        // formatName.
        return term.getService().getName() + '.' + term.getFunctionName();
    }

    public String visitMethodReference(MethodReference term) {
        return formatWithParens(term.getBaseTerm()) + '.' + typeHelper.formatName(term.getMethodName());
    }

    public String visitIndexLookup(IndexLookup term) {
        // Indexing is written as a List.get call, matching the List type that JavaTypeHelper gives
        // collections.
        return formatWithParens(term.getBase()) + ".get(" + format(term.getIndex()) + ')';
    }

    /** A primitive is never missing; a collection is also missing when it is empty. */
    public String visitIsMissingTerm(IsMissingTerm term) {
        Type type = term.getReference().getType();
        if (typeHelper.isPrimitive(type))
            return "false";
        String ref = format(term.getReference());
        // For a collection named items this gives (items == null || items.isEmpty()); the
        // reference text appears twice, so it is evaluated twice.
        return type.isCollectionType() ? "(" + ref + " == null || " + ref + ".isEmpty())" : "(" + ref + " == null)";
    }

    public String visitSourceReference(SourceReference term) {
        // Each notAvailable case reports an error and contributes empty text.
        return notAvailable("Source data not available at runtime");
    }

    public String visitSourceTypeReference(SourceTypeReference term) {
        return notAvailable("Source data not available at runtime");
    }

    public String visitCollectionBasedPropertyReference(CollectionBasedPropertyReference term) {
        return notAvailable("collection based property reference term formatting not implemented in Java");
    }

    // functions

    public String visitInvocation(Invocation term) {
        // Only calls to a function of the service named "Builtin" are mapped to library code;
        // every other target is written as target(arg, ...).
        if (term.getTarget() instanceof FunctionReference && "Builtin".equals(((FunctionReference) term.getTarget()).getService().getName()))
            return formatBuiltin(((FunctionReference) term.getTarget()).getFunctionName(), term);
        List<String> args = new ArrayList<String>();
        for (Term argument : term.getArguments())
            args.add(format(argument));
        return format(term.getTarget()) + '(' + StringUtils.join(args.iterator(), ", ") + ')';
    }

    public String visitLambda(Lambda term) {
        return notAvailable("lambda term formatting not implemented");
    }

    public String visitMethodLambda(MethodLambda term) {
        return notAvailable("method lambda term formatting not implemented");
    }

    // logic

    public String visitOrTerm(OrTerm term) {
        return formatInfix(term, " || ");
    }

    public String visitAndTerm(AndTerm term) {
        return formatInfix(term, " && ");
    }

    public String visitNotTerm(NotTerm term) {
        return formatUnary(term, "!");
    }

    public String visitTernaryTerm(TernaryTerm term) {
        // Each of the three parts is parenthesized when it is compound, so nested conditionals
        // keep their grouping.
        return formatWithParens(term.getConditionTerm()) + " ? " + formatWithParens(term.getIfTrueTerm()) + " : "
            + formatWithParens(term.getIfFalseTerm());
    }

    /**
     * A chain of conditionals in the order of the case map. Without a default the last case's body
     * is the final alternative.
     */
    public String visitSwitchTerm(SwitchTerm term) {
        StringBuilder sb = new StringBuilder();
        Type selectorType = term.getSelectorTerm().getType();
        String selector = formatWithParens(term.getSelectorTerm());
        // The cases are visited in the map's iteration order, which sets the order of the tests.
        // With cases a to x and b to y and default d this gives (s == a) ? x : (s == b) ? y : d.
        for (Iterator<Map.Entry<Literal, SwitchCase>> it = term.getCaseMap().entrySet().iterator(); it.hasNext();) {
            Map.Entry<Literal, SwitchCase> entry = it.next();
            String body = formatWithParens(entry.getValue().getBody());
            // Without a default the last case becomes the final alternative, so its key is never
            // tested: the same cases give (s == a) ? x : y, and one case alone gives just x.
            if (!term.hasDefaultTerm() && !it.hasNext())
                sb.append(body);
            else
                sb.append('(').append(formatEquals(selectorType, selector, format(entry.getKey()), true)).append(") ? ")
                    .append(body).append(" : ");
        }
        // With no cases and no default the result is an empty string.
        if (term.hasDefaultTerm())
            sb.append(formatWithParens(term.getDefaultTerm()));
        return sb.toString();
    }

    // equality and order

    public String visitEqTerm(EqTerm term) {
        // The left side's type alone decides between the operator and Objects.equals.
        return formatEquals(term.getLeft().getType(), formatWithParens(term.getLeft()), formatWithParens(term.getRight()), true);
    }

    public String visitNotEqTerm(NotEqTerm term) {
        return formatEquals(term.getLeft().getType(), formatWithParens(term.getLeft()), formatWithParens(term.getRight()), false);
    }

    public String visitLessTerm(LessTerm term) {
        return formatOrder(term, " < ");
    }

    public String visitLessEqTerm(LessEqTerm term) {
        return formatOrder(term, " <= ");
    }

    public String visitGreaterTerm(GreaterTerm term) {
        return formatOrder(term, " > ");
    }

    public String visitGreaterEqTerm(GreaterEqTerm term) {
        return formatOrder(term, " >= ");
    }

    // arithmetic

    /** A date plus a number of days gives a new date. */
    public String visitPlusTerm(PlusTerm term) {
        Term left = term.getLeft();
        Term right = term.getRight();
        // The date may be on either side; d plus n becomes new Date(d.getTime() + n * 86400000L).
        if (isDate(left) || isDate(right)) {
            Term date = isDate(left) ? left : right;
            Term days = date == left ? right : left;
            return "new " + typeHelper.addImport("java.util.Date", false) + '(' + formatWithParens(date) + ".getTime() + "
                + formatWithParens(days) + " * " + MILLIS_PER_DAY + ')';
        }
        return formatInfix(term, " + ");
    }

    /** A date minus a date gives the whole days between them. */
    public String visitMinusTerm(MinusTerm term) {
        // Only the left operand is checked; when it is a date, both operands are read through
        // getTime.
        if (isDate(term.getLeft()))
            return "(int) ((" + formatWithParens(term.getLeft()) + ".getTime() - " + formatWithParens(term.getRight())
                + ".getTime()) / " + MILLIS_PER_DAY + ')';
        return formatInfix(term, " - ");
    }

    public String visitMulTerm(MulTerm term) {
        return formatInfix(term, " * ");
    }

    public String visitDivTerm(DivTerm term) {
        return formatInfix(term, " / ");
    }

    public String visitModTerm(ModTerm term) {
        return formatInfix(term, " % ");
    }

    public String visitUnaryMinusTerm(UnaryMinusTerm term) {
        return formatUnary(term, "-");
    }

    /**
     * To a string through String.valueOf, a collection of characters by joining them; to a
     * primitive by a cast; anything else is left to Java's own widening.
     */
    public String visitCoercion(Coercion term) {
        Type target = term.getType();
        Term source = term.getTerm();
        // Coercion to the model's string type: a collection is joined element by element with no
        // separator, so the characters a and b give "ab". Collectors is written qualified, so no
        // import is recorded for it.
        if (target.equals(model.getBaseTypes().getStringType())) {
            if (source.getType().isCollectionType())
                return formatWithParens(source)
                    + ".stream().map(String::valueOf).collect(java.util.stream.Collectors.joining())";
            return "String.valueOf(" + format(source) + ')';
        }
        if (typeHelper.isPrimitive(target))
            return "((" + typeHelper.format(target) + ") " + formatWithParens(source) + ')';
        return format(source);
    }

    // helpers

    /**
     * A built-in function over the standard library: the collection's own contains and size (for
     * count too), Collections.min and max, a stream's sum and average (NaN for no elements), and
     * Math.abs.
     */
    protected String formatBuiltin(String name, Invocation term) {
        // Every built-in takes its first argument as the collection, so a call without arguments
        // fails with an index error.
        String collection = formatWithParens(term.getArguments().get(0));
        switch (name) {
            case "contains":
                return collection + ".contains(" + format(term.getArguments().get(1)) + ')';
            case "count":
            case "size":
                return collection + ".size()";
            case "min":
            case "max":
                return typeHelper.addImport("java.util.Collections", false) + '.' + name + '(' + collection + ')';
            case "avg":
                // average() is empty for an empty collection, which orElse turns into NaN.
                return collection + ".stream().mapToDouble(Number::doubleValue).average().orElse(Double.NaN)";
            case "sum":
                // The sum follows the invocation's formatted result type: int gives
                // mapToInt(Number::intValue).sum(), long likewise, float casts the double sum, and
                // any other type keeps the double sum.
                String type = typeHelper.format(term.getType());
                if (type.equals("int") || type.equals("long"))
                    return collection + ".stream().mapTo" + StringUtils.capitalize(type) + "(Number::" + type + "Value).sum()";
                String sum = collection + ".stream().mapToDouble(Number::doubleValue).sum()";
                return type.equals("float") ? "((float) " + sum + ')' : sum;
            default:
                // Any name not matched above is written as Math.abs of the first argument.
                return "Math.abs(" + format(term.getArguments().get(0)) + ')';
        }
    }

    /** Primitives compare with the operator, objects through Objects.equals. */
    protected String formatEquals(Type type, String left, String right, boolean eq) {
        if (typeHelper.isPrimitive(type))
            return left + (eq ? " == " : " != ") + right;
        // Objects.equals accepts null on either side; a not-equal test negates the whole call with
        // a leading "!".
        return (eq ? "" : "!") + typeHelper.addImport("java.util.Objects", false) + ".equals(" + left + ", " + right + ')';
    }

    /** Primitives compare with the operator, objects through compareTo. */
    protected String formatOrder(BinaryTerm term, String op) {
        if (typeHelper.isPrimitive(term.getLeft().getType()))
            return formatInfix(term, op);
        // An object order test compares compareTo's result against zero, as in (a).compareTo(b) <
        // 0 when a is compound; the right side needs no parentheses because it sits inside the
        // argument list.
        return formatWithParens(term.getLeft()) + ".compareTo(" + format(term.getRight()) + ')' + op + '0';
    }

    protected String formatInfix(BinaryTerm term, String op) {
        return formatWithParens(term.getLeft()) + op + formatWithParens(term.getRight());
    }

    protected String formatUnary(UnaryTerm term, String op) {
        return op + formatWithParens(term.getOperand());
    }

    /** Compound terms are parenthesized, so Java precedence never decides the grouping. */
    protected String formatWithParens(Term term) {
        String text = format(term);
        // Literals and references stay bare; compound terms are wrapped, so a + b times c gives (a
        // + b) * c.
        boolean compound = term instanceof BinaryTerm || term instanceof UnaryTerm || term instanceof TernaryTerm
            || term instanceof SwitchTerm;
        return compound ? '(' + text + ')' : text;
    }

    protected boolean isDate(Term term) {
        // Subtypes of the model's date type count as dates too.
        return term.getType().isSubtypeOf(model.getBaseTypes().getDateType());
    }

    protected String escape(String s, char quote) {
        // Backslashes are doubled first, so the backslashes added before quotes and newlines are
        // not doubled again.
        return s.replace("\\", "\\\\").replace(Character.toString(quote), "\\" + quote).replace("\n", "\\n");
    }

    private String notAvailable(String message) {
        // The error goes to the build context, and the empty string leaves a gap in the expression
        // around it.
        buildContext.error(message, new Object[0]);
        return "";
    }
}
