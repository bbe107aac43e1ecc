/*
 * Tests the expression parser in two ways. One test flattens each parsed tree into a compact
 * string, so one assertion checks both the grouping by operator precedence and the kind of each
 * term. The other collects the error messages the parser reports to a shared recorder. The string
 * helper writes names and literal values as they are and builds every other term from its class
 * name and its children, recursively. Every parse uses the same file and line, so every expected
 * error carries the same location prefix.
 */
package fiber.core.impl.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fiber.core.api.term.Term;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.Recorder;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TermSupportTest
{
    /**
     * Collects the messages the parser reports. JUnit makes a new instance for each test, so each
     * test starts with an empty error list.
     */
    private final Recorder context = new Recorder();

    /** The parsed tree: a name or literal as it is, else the term's kind and its subterms. */
    private String shape(String text)
    {
        return shape(TermSupport.parse(text, new LocationImpl("m.xml", 4), context));
    }

    /**
     * Any term that is neither a name nor a literal must be a TermImpl, or the cast throws.
     */
    private static String shape(Term term)
    {
        if (term instanceof References.NameTerm)
            return ((References.NameTerm) term).name;
        if (term instanceof Literals.LiteralImpl)
            return String.valueOf(((Literals.LiteralImpl) term).value);
        List<String> children = new ArrayList<String>();
        for (Term child : ((TermImpl) term).getChildren())
            children.add(shape(child));
        // The class name loses a TermImpl or Impl suffix and the children print through
        // List.toString, so a term reducing to UnaryMinus with child f prints UnaryMinus[f], and
        // one with no children prints with [].
        return term.getClass().getSimpleName().replace("TermImpl", "").replace("Impl", "") + children;
    }

    @Test
    public void operatorsGroupByPrecedence()
    {
        // From loosest to tightest binding: || holds &&, which holds ==, then +, then *, with
        // unary minus tightest.
        assertEquals("Or[a, And[b, Eq[c, Plus[d, Mul[e, UnaryMinus[f]]]]]]", shape("a || b && c == d + e * -f"));
        // The conditional operator nests to the right: the else branch of the first ?: is the
        // whole second one.
        assertEquals("Ternary[Less[a, b], x, Ternary[c, y, NotEq[z, 1]]]", shape("a < b ? x : c ? y : z != 1"));
        // Minus groups to the left, and first-name stays one name rather than a subtraction, since
        // no spaces surround its hyphen.
        assertEquals("Minus[Minus[a, b], first-name]", shape("a - b - first-name"));
        assertEquals("Mod[Div[Plus[a, b], 2], 3]", shape("(a + b) / 2 % 3"));
        // Member access, call and indexing bind before the prefix !, and 1.5 stays one literal.
        assertEquals("Not[IndexLookup[Invocation[LateBoundDotReference[ThisReference[]], 1.5], 0]]", shape("!this.m(1.5)[0]"));
        assertEquals("[]", context.errors.toString());
    }

    @Test
    public void syntaxErrorsNameTheFileLineAndColumn()
    {
        // Each input is malformed in a different way; parse must return null for every one rather
        // than a partial tree.
        for (String text : new String[] { "(1 + 2", "1 < 2 < 3", "a | b", "12abc", "'ab'", "\"a\\n\"", "missing(a + b)", "2147483648",
            "switch (s) { case 1: a; case 1: b; }" })
            assertNull(text, TermSupport.parse(text, new LocationImpl("m.xml", 4), context));
        // Columns count from 1. In "(1 + 2" the missing ")" is at column 7, one past the six
        // characters. In "1 < 2 < 3" the second "<" at column 7 is refused, so comparisons do not
        // chain. 2147483648 is one above the largest int.
        String at = "ERROR m.xml:4: Syntax error in expression ";
        assertEquals(Arrays.asList(at + "\"(1 + 2\" at column 7: \")\" expected instead of end of expression",
            at + "\"1 < 2 < 3\" at column 7: unexpected \"<\"",
            at + "\"a | b\" at column 3: unexpected character \"|\"",
            at + "\"12abc\" at column 1: malformed number",
            at + "\"'ab'\" at column 1: a character literal holds one character",
            at + "\"\"a\\n\"\" at column 4: unknown escape: only \\\\, \\' and \\\" are allowed",
            at + "\"missing(a + b)\" at column 11: \")\" expected instead of \"+\"",
            at + "\"2147483648\" at column 1: bad number 2147483648",
            at + "\"switch (s) { case 1: a; case 1: b; }\" at column 30: duplicate case label 1"), context.errors);
    }
}
