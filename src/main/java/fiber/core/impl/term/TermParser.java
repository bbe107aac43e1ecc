/*
 * Turns the text of one expression into a tree of unbound terms by recursive descent with one
 * token of lookahead. next() scans a token into the shared fields kind, start, token and literal
 * and advances pos. Each parsing method reads those fields and consumes a token only through
 * next(), accept(), expect() or name(). Precedence comes from the chain of calls: conditional,
 * binary over the LEVELS rows, unary, postfix, then primary. A fault throws SyntaxError with a
 * column counted from 1, taken from where the offending token starts.
 */
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.term.Term;
import fiber.core.api.term.literal.Literal;
import fiber.core.api.term.logic.SwitchCase;
import fiber.core.impl.term.Literals.LiteralImpl;
import fiber.core.impl.term.Terms.SwitchCaseImpl;
import fiber.core.impl.term.logic.TernaryTermImpl;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the text of an expression into unbound terms, all at the expression's location. The
 * operators, from the loosest: "?:", "||", "&&", "== !=", "< <= > >=" (not chained), "+ -",
 * "* / %", unary "! -", and ".name", "(args)", "[index]".
 */
class TermParser
{
    /** Thrown at a syntax error, with its column (from 1). */
    static class SyntaxError extends RuntimeException
    {
        /**
         * Set from start + 1 at most throws, but from pos + 1 for a bad escape, so there it points
         * at the character after the backslash.
         */
        final int column;

        SyntaxError(int column, String message)
        {
            super(message);
            this.column = column;
        }
    }

    /**
     * Rows run from the loosest operator to the tightest; binary(level) handles row level and
     * hands tighter rows to binary(level + 1).
     */
    private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" }, { "<", "<=", ">", ">=" }, { "+", "-" },
        { "*", "/", "%" } };
    /**
     * The index of the comparison row in LEVELS, and it must change with that table. binary stops
     * after one operator on this row, so in "a < b < c" the second "<" is left over and parse()
     * reports it as unexpected.
     */
    private static final int RELATIONAL = 3;
    /**
     * name() rejects these, so none can be used as a name; "case" and "default" only have a
     * meaning inside switchTerm().
     */
    private static final List<String> KEYWORDS = Arrays.asList("this", "true", "false", "missing", "switch", "case", "default");

    private enum Kind
    {
        NAME, LITERAL, OPERATOR, END
    }

    private final String text;
    private final Location location;
    private final BaseTypesImpl baseTypes = BaseTypesImpl.getInstance();
    /** The current token: its kind, start, text and, of a literal, its term. */
    private Kind kind;
    /**
     * Offset of the current token, counted from 0; error columns add 1 to it.
     */
    private int start;
    private String token;
    /**
     * Null unless the current token is a literal; next() clears it before scanning.
     */
    private LiteralImpl literal;
    /** Where the next token starts. */
    private int pos;

    TermParser(String text, Location location)
    {
        this.text = text;
        this.location = location;
    }

    Term parse()
    {
        // Without this first next(), token is still null and the first accept() would throw
        // NullPointerException.
        next();
        Term term = conditional();
        // Catches trailing input that no rule consumed, as in "a b", which is reported at "b".
        if (kind != Kind.END)
            throw unexpected();
        return term;
    }

    /**
     * Right-associative, because both branches recurse into conditional(): "a ? b : c ? d : e"
     * groups as "a ? b : (c ? d : e)". The condition is binary(0), so a ternary used as a
     * condition needs parentheses.
     */
    private Term conditional()
    {
        Term condition = binary(0);
        if (!accept("?"))
            return condition;
        Term ifTrue = conditional();
        expect(":");
        return new TernaryTermImpl(location, condition, ifTrue, conditional());
    }

    /**
     * Each row parses operands one row tighter and loops while the current operator is on its row,
     * folding to the left. "a - b - c" becomes "(a - b) - c", and in "a + b * c" the "*" is taken
     * by the deeper call first.
     */
    private Term binary(int level)
    {
        if (level == LEVELS.length)
            return unary();
        Term left = binary(level + 1);
        // The kind test keeps names and literals out; a string literal's token keeps its quotes,
        // so it never equals an operator.
        while (kind == Kind.OPERATOR && Arrays.asList(LEVELS[level]).contains(token))
        {
            String operator = token;
            next();
            left = Operators.newBinaryTerm(operator, location, left, binary(level + 1));
            if (level == RELATIONAL)
                break;
        }
        return left;
    }

    /**
     * Prefix operators nest by recursion, so "!!a" gives two NotTerms. They bind looser than
     * postfix, so "-a.b" negates "a.b". "--" is not a token, so it reads as two minus signs.
     */
    private Term unary()
    {
        if (accept("!"))
            return new Operators.NotTermImpl(location, unary());
        if (accept("-"))
            return new Operators.UnaryMinusTermImpl(location, unary());
        return postfix();
    }

    /**
     * Suffixes apply left to right as they are found, so "f(x).y[0]" indexes the dot reference on
     * the call's result.
     */
    private Term postfix()
    {
        Term term = primary();
        while (true)
        {
            if (accept("."))
                term = new References.LateBoundDotReferenceImpl(location, term, name());
            else if (accept("("))
                term = new Terms.InvocationImpl(location, term, list(")"));
            else if (accept("["))
            {
                // The brackets delimit the index, so it may be any expression, a ternary included.
                Term index = conditional();
                expect("]");
                term = new Terms.IndexLookupImpl(location, term, index);
            }
            else
                return term;
        }
    }

    /**
     * Here "(" means grouping and "[" starts a collection literal, because a call's "(" and an
     * index's "[" after a primary are taken in postfix(). Keywords are matched by their text,
     * since next() scans them as NAME tokens.
     */
    private Term primary()
    {
        if (kind == Kind.LITERAL)
        {
            Term term = literal;
            next();
            return term;
        }
        if (accept("("))
        {
            Term term = conditional();
            expect(")");
            return term;
        }
        if (accept("["))
            return new Literals.CollectionLiteralImpl(location, list("]"));
        if (accept("this"))
            return new References.ThisReferenceImpl(location, null);
        if (accept("missing"))
        {
            expect("(");
            // The operand is a postfix expression such as "a.b" or "x[0]"; whether it is a
            // reference is checked only when the term is typed.
            Term reference = postfix();
            expect(")");
            return new Terms.IsMissingTermImpl(location, reference);
        }
        if (accept("switch"))
            return switchTerm();
        return new References.NameTerm(location, name());
    }

    /**
     * @return the terms up to the closing token, separated by commas
     */
    private List<Term> list(String close)
    {
        // "f()" returns an empty list without reading a term; "f(a,)" fails because a term is
        // required after each comma.
        List<Term> terms = new ArrayList<Term>();
        if (accept(close))
            return terms;
        do
            terms.add(conditional());
        while (accept(","));
        expect(close);
        return terms;
    }

    /**
     * Reads "(" selector ")" "{", then cases of the form "case" labels ":" body ";", where the ";"
     * is required. Then comes an optional "default" ":" body, whose ";" is optional, and finally
     * "}". Every case must come before the default.
     */
    private Term switchTerm()
    {
        expect("(");
        Term selector = conditional();
        expect(")");
        expect("{");
        Map<Literal, SwitchCase> cases = new LinkedHashMap<Literal, SwitchCase>();
        // Holds label values across all cases, so "case 1: a; case 1: b;" fails at the second 1,
        // and not only repeats within one case.
        Set<Object> labels = new HashSet<Object>();
        while (accept("case"))
        {
            List<LiteralImpl> caseLabels = new ArrayList<LiteralImpl>();
            do
            {
                // Taken before label() consumes anything, so for "-1" the column points at the
                // "-".
                int column = start + 1;
                LiteralImpl label = label();
                if (!labels.add(label.value))
                    throw new SyntaxError(column, "duplicate case label " + label.value);
                caseLabels.add(label);
            }
            while (accept(","));
            expect(":");
            // One SwitchCaseImpl for all labels of this case; SwitchTermImpl later uses that
            // shared instance to visit the body once.
            SwitchCaseImpl body = new SwitchCaseImpl(conditional());
            expect(";");
            for (LiteralImpl label : caseLabels)
                cases.put(label, body);
        }
        SwitchCaseImpl defaultCase = null;
        if (accept("default"))
        {
            expect(":");
            defaultCase = new SwitchCaseImpl(conditional());
            accept(";");
        }
        expect("}");
        return new Terms.SwitchTermImpl(location, selector, cases, defaultCase);
    }

    /** A literal, or "-" and a number. */
    private LiteralImpl label()
    {
        // A "-" followed by a number folds into one negative literal, as in "case -3:". The digit
        // test rejects a "-" before a string, character or boolean, whose tokens start with a
        // quote or a letter.
        boolean negative = kind == Kind.OPERATOR && token.equals("-");
        if (negative)
            next();
        if (kind != Kind.LITERAL || negative && !Character.isDigit(token.charAt(0)))
            throw new SyntaxError(start + 1, "a case label must be a literal");
        // The sign is part of the parsed text, so "-2147483648" is a valid int even though
        // 2147483648 alone is out of range.
        LiteralImpl label = negative ? number("-" + token) : literal;
        next();
        return label;
    }

    private String name()
    {
        if (kind != Kind.NAME || KEYWORDS.contains(token))
            throw unexpected();
        String name = token;
        next();
        return name;
    }

    /**
     * Compares text only, so it serves keywords and punctuation alike; at the end the token is "",
     * which matches no expected token used here.
     */
    private boolean accept(String expected)
    {
        if (!token.equals(expected))
            return false;
        next();
        return true;
    }

    private void expect(String expected)
    {
        if (!accept(expected))
            throw new SyntaxError(start + 1, "\"" + expected + "\" expected instead of " + describe());
    }

    private SyntaxError unexpected()
    {
        return new SyntaxError(start + 1, "unexpected " + describe());
    }

    private String describe()
    {
        return kind == Kind.END ? "end of expression" : "\"" + token + "\"";
    }

    /**
     * Reads the next token.
     */
    private void next()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        // Recorded after the whitespace, so error columns point at the token itself.
        start = pos;
        literal = null;
        // The empty token keeps accept() from calling equals on null at the end.
        if (pos == text.length())
        {
            kind = Kind.END;
            token = "";
            return;
        }
        char c = text.charAt(pos);
        if (isNameStart(c))
        {
            do
            {
                // A name starts with an ASCII letter or "_" and goes on with letters, digits and
                // "_". Through the hyphen rule "a-b" is one name, while "a - b" and "a-1" are
                // subtractions.
                while (++pos < text.length() && (isNameStart(text.charAt(pos)) || Character.isDigit(text.charAt(pos))))
                    ;
            }
            // A hyphen between letters joins a name, as in "first-name".
            while (pos + 1 < text.length() && text.charAt(pos) == '-' && isNameStart(text.charAt(pos + 1)));
            token = text.substring(start, pos);
            kind = Kind.NAME;
            // Scanned as names but marked LITERAL, so primary() takes them as literals and name()
            // rejects them.
            if (token.equals("true") || token.equals("false"))
                setLiteral(new Literals.BooleanLiteralImpl(location, baseTypes.getBooleanType(), token.equals("true")));
        }
        else if (Character.isDigit(c))
        {
            skipDigits();
            // A point joins the number only when a digit follows it, so in "1.x" the point stays a
            // separate "." token.
            if (pos + 1 < text.length() && text.charAt(pos) == '.' && Character.isDigit(text.charAt(pos + 1)))
            {
                pos++;
                skipDigits();
            }
            // The exponent digits may be absent; "1e" is scanned here and then rejected by
            // number() as a bad number.
            if (pos < text.length() && Character.toLowerCase(text.charAt(pos)) == 'e')
            {
                pos++;
                if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
                    pos++;
                skipDigits();
            }
            if (pos < text.length() && "lLfFdD".indexOf(text.charAt(pos)) >= 0)
                pos++;
            // A letter right after the number, as in "12ab" or "0x1F", makes it malformed instead
            // of being read as a number followed by a name.
            if (pos < text.length() && isNameStart(text.charAt(pos)))
                throw new SyntaxError(start + 1, "malformed number");
            token = text.substring(start, pos);
            setLiteral(number(token));
        }
        else if (c == '"' || c == '\'')
        {
            // A backslash is dropped and only the escaped character is kept, so "\"" yields one
            // quote. A line break ends the scan, which leaves the literal unterminated.
            StringBuilder value = new StringBuilder();
            pos++;
            while (pos < text.length() && text.charAt(pos) != c && text.charAt(pos) != '\n' && text.charAt(pos) != '\r')
            {
                if (text.charAt(pos) == '\\')
                {
                    if (++pos == text.length() || "\\'\"".indexOf(text.charAt(pos)) < 0)
                        throw new SyntaxError(pos + 1, "unknown escape: only \\\\, \\' and \\\" are allowed");
                }
                value.append(text.charAt(pos++));
            }
            if (pos == text.length() || text.charAt(pos++) != c)
                throw new SyntaxError(start + 1, "unterminated " + (c == '"' ? "string" : "character"));
            // The token keeps its quotes, so a string such as "?" never equals an operator in
            // accept().
            token = text.substring(start, pos);
            // Double quotes make a string. Single quotes make a char that must hold exactly one
            // character after escapes, so '\'' is valid but '' and 'ab' are not.
            if (c == '"')
                setLiteral(new Literals.StringLiteralImpl(location, baseTypes.getStringType(), value.toString()));
            else if (value.length() == 1)
                setLiteral(new Literals.CharacterLiteralImpl(location, baseTypes.getCharType(), value.charAt(0)));
            else
                throw new SyntaxError(start + 1, "a character literal holds one character");
        }
        else
        {
            // The two-character operators are tried first, so "<=" is not split into "<" and "=".
            // A lone "=", "|" or "&" is not in the single-character list and is rejected.
            String two = text.substring(pos, Math.min(pos + 2, text.length()));
            token = Arrays.asList("||", "&&", "==", "!=", "<=", ">=").contains(two) ? two : String.valueOf(c);
            if ("+-*/%!<>?:.()[]{},;".indexOf(token) < 0 && token.length() == 1)
                throw new SyntaxError(start + 1, "unexpected character \"" + c + "\"");
            pos += token.length();
            kind = Kind.OPERATOR;
        }
    }

    private void setLiteral(LiteralImpl term)
    {
        kind = Kind.LITERAL;
        literal = term;
    }

    private void skipDigits()
    {
        while (pos < text.length() && Character.isDigit(text.charAt(pos)))
            pos++;
    }

    /**
     * ASCII only, so a non-ASCII letter at the start of a token falls through to the operator
     * branch and is reported as an unexpected character.
     */
    private static boolean isNameStart(char c)
    {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_';
    }

    /**
     * @return the literal of a number: int, long with "L", float with "F", double with a point, an
     *         exponent or "D"
     */
    private LiteralImpl number(String number)
    {
        // The last character picks the type: "10L" is long, "2.5f" float, "1e3" or "1d" double,
        // and "7" int. An int out of range, such as "3000000000", raises NumberFormatException and
        // is reported as a bad number.
        char suffix = Character.toLowerCase(number.charAt(number.length() - 1));
        try
        {
            if (suffix == 'l')
                return new Literals.LongLiteralImpl(location, baseTypes.getLongType(), Long.parseLong(number.substring(0, number.length() - 1)));
            if (suffix == 'f')
                return new Literals.FloatLiteralImpl(location, baseTypes.getFloatType(), Float.parseFloat(number));
            if (suffix == 'd' || number.indexOf('.') >= 0 || number.indexOf('e') >= 0 || number.indexOf('E') >= 0)
                return new Literals.DoubleLiteralImpl(location, baseTypes.getDoubleType(), Double.parseDouble(number));
            return new Literals.IntegerLiteralImpl(location, baseTypes.getIntegerType(), Integer.parseInt(number));
        }
        catch (NumberFormatException e)
        {
            throw new SyntaxError(start + 1, "bad number " + number);
        }
    }
}
