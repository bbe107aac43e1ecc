/*
 * Implements the call, index, missing-test, coercion and switch nodes of the term tree. The parser
 * builds each node with a null type, and resolve(Typer) types it in place. It resolves the
 * children through the typer, stores the resolved or coerced terms back into its own fields, sets
 * the inherited type field and returns itself. On a failure it returns null, often the result of
 * typer.error. getChildren() gives the tree walk in TermSupport each node's subterms, which are
 * the typed ones only after resolve has succeeded.
 */
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.service.Function;
import fiber.core.api.term.Coercion;
import fiber.core.api.term.IndexLookup;
import fiber.core.api.term.IsMissingTerm;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.literal.Literal;
import fiber.core.api.term.logic.SwitchCase;
import fiber.core.api.term.logic.SwitchTerm;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.LateBoundDotReference;
import fiber.core.api.term.ref.MethodReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.impl.service.StandardFunctionsService.BuiltinFunction;
import fiber.core.impl.type.CollectionTypeImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The other terms: calls, index lookups, missing tests, coercions and switches.
 */
public class Terms
{
    /**
     * "f(a, b)": a call of a function or method, whose arguments are converted to the parameter
     * types. In the signature of a built-in function, opaque stands for the one type that the
     * arguments agree on, and opaque[] for a collection of it.
     */
    public static class InvocationImpl extends TermImpl implements Invocation
    {
        /**
         * Not final, because resolve() replaces the parsed target with the bound function or
         * method reference.
         */
        private Term target;
        /**
         * The resolved and then coerced arguments are written back into this same list.
         */
        private final List<Term> arguments;

        public InvocationImpl(Location location, Term target, List<Term> arguments)
        {
            super(location, null);
            this.target = target;
            this.arguments = arguments;
        }

        /**
         * @return the function or method reference called, once typed
         */
        public Term getTarget()
        {
            return target;
        }

        public List<Term> getArguments()
        {
            return arguments;
        }

        public List<Term> getChildren()
        {
            List<Term> children = new ArrayList<Term>(arguments);
            children.add(0, target);
            return children;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitInvocation(this);
        }

        public Term resolve(Typer typer)
        {
            // The target is bound through resolveCallee rather than typer.resolve. A bound dot
            // reference is then replaced by what it resolved to, so the checks below see the
            // function or method reference itself.
            Term callee = ((TermImpl) target).resolveCallee(typer);
            if (callee == null)
                return null;
            if (callee instanceof LateBoundDotReference)
                callee = ((Reference) callee).getResolved();
            // Checked before any argument is typed, so calling a value of int type fails with only
            // this error.
            if (!(callee.getType() instanceof FunctionType))
                return typer.error(getLocation(), "A value of type {0} cannot be called", callee.getType().getExpression());
            target = callee;
            FunctionType signature = (FunctionType) callee.getType();
            // Arguments are typed first because agreedType needs their types; they are coerced
            // only in the second loop.
            for (int i = 0; i < arguments.size(); i++)
            {
                Term argument = typer.resolve(arguments.get(i));
                if (argument == null)
                    return null;
                arguments.set(i, argument);
            }
            // Any callee that is not a FunctionReference is taken as a MethodReference.
            Function function = callee instanceof FunctionReference ? ((FunctionReference) callee).getFunction()
                : ((MethodReference) callee).getMethod();
            // Counted after the arguments are typed, so an error inside an argument is reported
            // first. "f(a, b)" against arity 1 gives "f takes 1 arguments, not 2".
            if (arguments.size() != signature.getArity())
                return typer.error(getLocation(), "{0} takes {1} arguments, not {2}", function.getName(), String.valueOf(signature.getArity()),
                    String.valueOf(arguments.size()));
            // Stays null for functions that are not built-in, so substitute() leaves their
            // parameter and return types as declared.
            Type element = null;
            if (function instanceof BuiltinFunction)
            {
                element = agreedType(typer, (BuiltinFunction) function);
                if (element == null)
                    return null;
            }
            for (int i = 0; i < arguments.size(); i++)
            {
                Term argument = typer.coerce(arguments.get(i), substitute(typer, signature.getParameterType(i), element));
                if (argument == null)
                    return null;
                arguments.set(i, argument);
            }
            Type returnType = signature.getReturnType();
            // A null return type is treated as void.
            type = returnType == null ? typer.getBaseTypes().getVoidType() : substitute(typer, returnType, element);
            return this;
        }

        /**
         * @return the type that the arguments in the opaque places agree on (opaque when there are
         *         none), or null after an error
         */
        private Type agreedType(Typer typer, BuiltinFunction function)
        {
            // Only parameters typed opaque or opaque[] count. For opaque[] the argument must be a
            // collection, and its element type is used. The types are folded through typer.common,
            // so parameters (opaque[], opaque) with a collection of int and an int agree on int.
            // With no such parameter, the result is opaque itself.
            Type opaque = typer.getBaseTypes().getOpaqueType();
            Type element = null;
            for (int i = 0; i < arguments.size(); i++)
            {
                // Indexing by argument position is valid because resolve() has already matched the
                // argument count to the arity.
                Type parameter = function.getSignature().getParameterType(i);
                Type argument = arguments.get(i).getType();
                if (parameter.equals(new CollectionTypeImpl(opaque)))
                {
                    if (!argument.isCollectionType())
                    {
                        typer.error(getLocation(), "{0} needs a collection, not {1}", function.getName(), argument.getExpression());
                        return null;
                    }
                    argument = ((CollectionType) argument).getElementType();
                }
                else if (!parameter.equals(opaque))
                    continue;
                element = element == null ? argument : typer.common(getLocation(), element, argument);
                if (element == null)
                    return null;
            }
            if (element == null)
                return opaque;
            // Checked on the agreed type only, so a numeric built-in whose opaque arguments are
            // all strings fails here.
            if (function.isNumeric() && !element.isNumericType())
            {
                typer.error(getLocation(), "{0} needs numbers, not {1}", function.getName(), element.getExpression());
                return null;
            }
            return element;
        }

        /**
         * Replaces opaque with the element type and opaque[] with a collection of it, leaving
         * other types alone: with element int, opaque[] becomes a collection of int. When there
         * were no opaque places, element is opaque and nothing changes.
         */
        private static Type substitute(Typer typer, Type type, Type element)
        {
            Type opaque = typer.getBaseTypes().getOpaqueType();
            if (element == null)
                return type;
            if (type.equals(opaque))
                return element;
            return type.equals(new CollectionTypeImpl(opaque)) ? new CollectionTypeImpl(element) : type;
        }
    }

    /** "c[i]": an element of a collection, by an int index. */
    public static class IndexLookupImpl extends TermImpl implements IndexLookup
    {
        private Term base;
        private Term index;

        public IndexLookupImpl(Location location, Term base, Term index)
        {
            super(location, null);
            this.base = base;
            this.index = index;
        }

        public Term getBase()
        {
            return base;
        }

        public Term getIndex()
        {
            return index;
        }

        public List<Term> getChildren()
        {
            return Arrays.asList(base, index);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitIndexLookup(this);
        }

        /**
         * The base must be a collection before the index is typed, and the index is coerced to
         * int. The fields change only after both steps succeed, so a failed resolve leaves the
         * parsed children in place.
         */
        public Term resolve(Typer typer)
        {
            Term b = typer.resolve(base);
            if (b == null)
                return null;
            if (!b.getType().isCollectionType())
                return typer.error(getLocation(), "Only a collection can be indexed, not {0}", b.getType().getExpression());
            Term i = typer.resolve(index);
            i = i == null ? null : typer.coerce(i, typer.getBaseTypes().getIntegerType());
            if (i == null)
                return null;
            base = b;
            index = i;
            // The lookup's type is the collection's element type.
            type = ((CollectionType) b.getType()).getElementType();
            return this;
        }
    }

    /** "missing(r)": whether a reference has no value. */
    public static class IsMissingTermImpl extends TermImpl implements IsMissingTerm
    {
        private Term reference;

        public IsMissingTermImpl(Location location, Term reference)
        {
            super(location, null);
            this.reference = reference;
        }

        public Reference getReference()
        {
            // The cast holds after a successful resolve(); before that the field may hold any
            // parsed postfix term.
            return (Reference) reference;
        }

        public List<Term> getChildren()
        {
            return Arrays.asList(reference);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitIsMissingTerm(this);
        }

        public Term resolve(Typer typer)
        {
            Term term = typer.resolve(reference);
            if (term == null)
                return null;
            if (!(term instanceof Reference))
                return typer.error(getLocation(), "missing() needs a reference such as a property or parameter");
            reference = term;
            // The test is boolean whatever the reference's own type is.
            type = typer.getBaseTypes().getBooleanType();
            return this;
        }
    }

    /** A value converted to another type; inserted where a term is typed. */
    public static class CoercionImpl extends TermImpl implements Coercion
    {
        private Term term;

        public CoercionImpl(Location location, Term term, Type type)
        {
            // The target type is fixed here; resolve() never changes it.
            super(location, type);
            this.term = term;
        }

        public Term getTerm()
        {
            return term;
        }

        public List<Term> getChildren()
        {
            return Arrays.asList(term);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitCoercion(this);
        }

        public Term resolve(Typer typer)
        {
            // Resolves the inner term only when it has no type yet; an already typed term is kept
            // as it is.
            Term inner = term.getType() == null ? typer.resolve(term) : term;
            if (inner == null)
                return null;
            term = inner;
            return this;
        }
    }

    /**
     * A mutable holder for one case body; every label of a case maps to the same instance, and
     * resolve() replaces its body in place.
     */
    public static class SwitchCaseImpl implements SwitchCase
    {
        private Term body;

        public SwitchCaseImpl(Term body)
        {
            this.body = body;
        }

        public Term getBody()
        {
            return body;
        }
    }

    /**
     * "switch (s) { case 1, 2: a; default: b }": the body of the first case whose label equals the
     * selector, else the default. Labels convert to the selector's type, and the bodies to their
     * common type.
     */
    public static class SwitchTermImpl extends TermImpl implements SwitchTerm
    {
        private Term selector;
        private final Map<Literal, SwitchCase> cases;
        /**
         * Null when the switch has no default.
         */
        private final SwitchCaseImpl defaultCase;

        /**
         * @param cases the cases by label, in order; labels of one case share it
         * @param defaultCase the default, or null
         */
        public SwitchTermImpl(Location location, Term selector, Map<Literal, SwitchCase> cases, SwitchCaseImpl defaultCase)
        {
            super(location, null);
            this.selector = selector;
            this.cases = cases;
            this.defaultCase = defaultCase;
        }

        public Term getSelectorTerm()
        {
            return selector;
        }

        public Map<Literal, SwitchCase> getCaseMap()
        {
            return cases;
        }

        public boolean hasDefaultTerm()
        {
            return defaultCase != null;
        }

        public Term getDefaultTerm()
        {
            return defaultCase == null ? null : defaultCase.body;
        }

        /**
         * @return the distinct cases, then the default
         */
        private List<SwitchCaseImpl> bodies()
        {
            // The LinkedHashSet drops repeats of a shared case while keeping first-seen order;
            // SwitchCaseImpl defines no equals, so repeats are the same instance. "case 1, 2: a;
            // case 3: b; default: c" gives three bodies from three map entries plus the default.
            List<SwitchCaseImpl> bodies = new ArrayList<SwitchCaseImpl>();
            for (SwitchCase c : new LinkedHashSet<SwitchCase>(cases.values()))
                bodies.add((SwitchCaseImpl) c);
            if (defaultCase != null)
                bodies.add(defaultCase);
            return bodies;
        }

        public List<Term> getChildren()
        {
            // Labels are not children; the children are only the selector and each distinct body,
            // once.
            List<Term> children = new ArrayList<Term>();
            children.add(selector);
            for (SwitchCaseImpl c : bodies())
                children.add(c.body);
            return children;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitSwitchTerm(this);
        }

        public Term resolve(Typer typer)
        {
            Term s = typer.resolve(selector);
            if (s == null)
                return null;
            selector = s;
            // Each label must share a common type with the selector; the common type serves only
            // as this check, and the labels stay as parsed.
            for (Literal label : cases.keySet())
            {
                if (typer.common(getLocation(), s.getType(), label.getType()) == null)
                    return null;
            }
            // Works in two passes. The first resolves every body and folds their common type, and
            // the second coerces each body to it, since the final type is known only after the
            // last body. If common(int, double) gives double, an int body is wrapped for double.
            Type common = null;
            for (SwitchCaseImpl c : bodies())
            {
                Term body = typer.resolve(c.body);
                if (body == null)
                    return null;
                c.body = body;
                common = common == null ? body.getType() : typer.common(getLocation(), common, body.getType());
                if (common == null)
                    return null;
            }
            // Reached only when there is neither a case nor a default, as in "switch (x) { }".
            if (common == null)
                return typer.error(getLocation(), "A switch needs a case or a default");
            for (SwitchCaseImpl c : bodies())
            {
                Term body = typer.coerce(c.body, common);
                if (body == null)
                    return null;
                c.body = body;
            }
            type = common;
            return this;
        }
    }
}
