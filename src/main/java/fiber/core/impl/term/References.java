/*
 * Binds names written in terms to what they denote and types the resulting references. member is
 * the shared lookup: given a typed base term and a name, it picks a method, property, element
 * property or view source, or null. Names and dotted names from the parser stay unbound until
 * resolve: NameTerm asks the typer's resolver, while LateBoundDotReferenceImpl first tries its
 * base as a model service name and otherwise resolves the base and calls member. Bound references
 * extend ReferenceImpl, which resolves to itself; those with a base type it first and then take
 * their type from the member they denote.
 */
package fiber.core.impl.term;

import fiber.core.api.Location;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermVisitor;
import fiber.core.api.term.ref.CollectionBasedPropertyReference;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.LateBoundDotReference;
import fiber.core.api.term.ref.MethodReference;
import fiber.core.api.term.ref.ParamReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.term.ref.ThisReference;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.view.Source;
import fiber.core.api.view.View;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.type.CollectionTypeImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The references: names bound to what they denote, and the names and dotted names that the parser
 * leaves to be bound.
 */
public class References
{
    /**
     * Binds a member of a typed term: in a call, a method of a structured type; otherwise a
     * property of a structured type, a property of the elements of a collection, or a source of a
     * view through "this".
     *
     * @return the unresolved reference, or null when there is no such member
     */
    public static Term member(Term base, String name, Location location, boolean call)
    {
        // In a call only methods are searched; the first method in getMethods with the name wins,
        // and no property or source is tried if none matches.
        Type type = base.getType();
        if (type instanceof StructuredType)
        {
            StructuredType structured = (StructuredType) type;
            if (call)
            {
                for (Method method : structured.getMethods())
                {
                    if (method.getName().equals(name))
                        return new MethodReferenceImpl(location, base, method);
                }
                return null;
            }
            // Outside a call a property is preferred over a source with the same name.
            Property property = structured.getProperty(name);
            if (property != null)
                return new PropertyReferenceImpl(location, base, property);
            // Sources are reachable only when the base is itself a ThisReference on a view; a
            // source name used on any other base term of a view type returns null.
            if (structured instanceof View && base instanceof ThisReference)
            {
                for (Source source : ((View) structured).getSources())
                {
                    if (source.getName().equals(name))
                        return new SourceReferenceImpl(location, base, source);
                }
            }
        }
        else if (!call && type.isCollectionType() && type.getLeafType() instanceof StructuredType)
        {
            Property property = ((StructuredType) type.getLeafType()).getProperty(name);
            if (property != null)
                return new CollectionBasedPropertyReferenceImpl(location, base, property);
        }
        return null;
    }

    /** A term bound already, which stands for itself. */
    public abstract static class ReferenceImpl extends TermImpl implements Reference
    {
        /**
         * Most references know their type at construction; the member references pass null and set
         * it in resolve.
         */
        protected ReferenceImpl(Location location, Type type)
        {
            super(location, type);
        }

        public Term getResolved()
        {
            return this;
        }

        /**
         * A bound reference needs no binding, so resolving returns it unchanged with the type it
         * was built with.
         */
        public Term resolve(Typer typer)
        {
            return this;
        }
    }

    /** A reference with a base term, which is typed first when it is not yet. */
    public abstract static class MemberReferenceImpl extends ReferenceImpl
    {
        private Term base;

        protected MemberReferenceImpl(Location location, Term base)
        {
            super(location, null);
            this.base = base;
        }

        public Term getBaseTerm()
        {
            return base;
        }

        public List<Term> getChildren()
        {
            return Arrays.asList(base);
        }

        public Term resolve(Typer typer)
        {
            // A base that is already typed is kept as is, so a base typed before member built this
            // reference is not resolved a second time.
            Term term = base.getType() == null ? typer.resolve(base) : base;
            if (term == null)
                return null;
            base = term;
            // memberType is read only after the base is bound; the subclasses take it from the
            // property, source or method they were built with.
            type = memberType();
            return this;
        }

        protected abstract Type memberType();
    }

    /** A name as written, bound when the term is typed. */
    static class NameTerm extends TermImpl
    {
        final String name;

        NameTerm(Location location, String name)
        {
            super(location, null);
            this.name = name;
        }

        public Object accept(TermVisitor visitor)
        {
            // A NameTerm is replaced by what it resolves to, so a visitor must never reach one;
            // visiting an unbound name throws.
            throw new IllegalStateException("unbound name " + name);
        }

        public Term resolve(Typer typer)
        {
            // Looks the name up as a value rather than a callee; the bound term is resolved in
            // turn, so the result comes back typed.
            Term term = typer.getResolver().lookup(name, getLocation(), false);
            return term == null ? typer.error(getLocation(), "Unknown name \"{0}\"", name) : typer.resolve(term);
        }

        public Term resolveCallee(Typer typer)
        {
            // Same lookup in call mode, so function and method names are found, with its own error
            // message.
            Term term = typer.getResolver().lookup(name, getLocation(), true);
            return term == null ? typer.error(getLocation(), "Unknown function or method \"{0}\"", name) : typer.resolve(term);
        }
    }

    /**
     * "a.b": a property, method or source of a, or a function of the model service a; bound when
     * the term is typed.
     */
    public static class LateBoundDotReferenceImpl extends TermImpl implements LateBoundDotReference
    {
        private Term base;
        private final String name;
        /**
         * Null until bind succeeds; after that getChildren and visitors see the bound reference
         * instead of the base.
         */
        private Term resolved;

        public LateBoundDotReferenceImpl(Location location, Term base, String name)
        {
            super(location, null);
            this.base = base;
            this.name = name;
        }

        /**
         * @return the bound reference, or null before the term is typed
         */
        public Term getResolved()
        {
            return resolved;
        }

        public List<Term> getChildren()
        {
            return Collections.singletonList(resolved == null ? base : resolved);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitLateBoundDotReference(this);
        }

        public Term resolve(Typer typer)
        {
            return bind(typer, false);
        }

        public Term resolveCallee(Typer typer)
        {
            return bind(typer, true);
        }

        private Term bind(Typer typer, boolean call)
        {
            ResolverImpl resolver = typer.getResolver();
            Service service = null;
            // A base that is a plain name is tried as a service name only when the resolver finds
            // nothing under that name, so a name in scope hides a service of the same name and a.b
            // then binds to a member of that name's term.
            if (base instanceof NameTerm && resolver.lookup(((NameTerm) base).name, getLocation(), false) == null)
                service = resolver.getModel().getService(((NameTerm) base).name);
            Term bound;
            if (service != null)
            {
                Function function = service.getFunction(name);
                if (function == null)
                    return typer.error(getLocation(), "Unknown function \"{0}\" of service {1}", name, service.getName());
                // The service path never resolves the base, so base stays the NameTerm and the
                // bound function reference has no base.
                bound = new FunctionReferenceImpl(getLocation(), service, function);
            }
            else
            {
                Term term = typer.resolve(base);
                if (term == null)
                    return null;
                base = term;
                // The call flag chooses between methods and properties in member; the error names
                // which kind was sought and the base's type expression.
                bound = member(term, name, getLocation(), call);
                if (bound == null)
                    return typer.error(getLocation(), "Unknown {0} \"{1}\" of {2}", call ? "method" : "property", name,
                        term.getType().getExpression());
            }
            // The bound reference is typed through the typer and this term takes its type; resolve
            // returns this wrapper, not the bound term, so callers keep the dotted reference and
            // reach the target through getResolved.
            resolved = typer.resolve(bound);
            type = resolved.getType();
            return this;
        }
    }

    /** "this": the type in whose scope the term is typed. */
    public static class ThisReferenceImpl extends ReferenceImpl implements ThisReference
    {
        /**
         * @param type the type, or null for the ambient type of the resolver
         */
        public ThisReferenceImpl(Location location, StructuredType type)
        {
            super(location, type);
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitThisReference(this);
        }

        public Term resolve(Typer typer)
        {
            // A reference built without a type takes the resolver's ambient type the first time it
            // is typed; a type given at construction is never replaced.
            if (type == null)
                type = typer.getResolver().getAmbientType();
            return type == null ? typer.error(getLocation(), "\"this\" is not defined here") : this;
        }
    }

    public static class PropertyReferenceImpl extends MemberReferenceImpl implements PropertyReference
    {
        private final Property property;

        public PropertyReferenceImpl(Location location, Term base, Property property)
        {
            super(location, base);
            this.property = property;
        }

        public String getPropertyName()
        {
            return property.getName();
        }

        public Property getProperty()
        {
            return property;
        }

        protected Type memberType()
        {
            return property.getType();
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitPropertyReference(this);
        }
    }

    /** A property of the elements of a collection: a collection of the property's values. */
    public static class CollectionBasedPropertyReferenceImpl extends MemberReferenceImpl implements CollectionBasedPropertyReference
    {
        private final Property property;

        public CollectionBasedPropertyReferenceImpl(Location location, Term base, Property property)
        {
            super(location, base);
            this.property = property;
        }

        public String getPropertyName()
        {
            return property.getName();
        }

        protected Type memberType()
        {
            // For elements with a property p of type T, the term is typed as a new collection over
            // T's leaf type.
            return new CollectionTypeImpl(property.getType().getLeafType());
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitCollectionBasedPropertyReference(this);
        }
    }

    /** A source of a view, through "this". */
    public static class SourceReferenceImpl extends MemberReferenceImpl implements SourceReference
    {
        private final Source source;

        public SourceReferenceImpl(Location location, Term base, Source source)
        {
            super(location, base);
            this.source = source;
        }

        public String getSourceName()
        {
            return source.getName();
        }

        public Source getSource()
        {
            return source;
        }

        protected Type memberType()
        {
            return source.getType();
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitSourceReference(this);
        }
    }

    public static class MethodReferenceImpl extends MemberReferenceImpl implements MethodReference
    {
        private final Method method;

        public MethodReferenceImpl(Location location, Term base, Method method)
        {
            super(location, base);
            this.method = method;
        }

        public Method getMethod()
        {
            return method;
        }

        public String getMethodName()
        {
            return method.getName();
        }

        protected Type memberType()
        {
            // Typed by the method's signature rather than by its result type.
            return method.getSignature();
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitMethodReference(this);
        }
    }

    public static class ParamReferenceImpl extends ReferenceImpl implements ParamReference
    {
        private final String name;

        public ParamReferenceImpl(Location location, String name, Type type)
        {
            super(location, type);
            this.name = name;
        }

        public String getParamName()
        {
            return name;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitParamReference(this);
        }
    }

    /** Inside the filter or index term of a view source, the source's own element. */
    public static class SourceTypeReferenceImpl extends ReferenceImpl implements SourceTypeReference
    {
        private final Source source;

        public SourceTypeReferenceImpl(Location location, Source source)
        {
            // The type is the source's element type when the source is a collection, otherwise the
            // source's own type, so filter and index terms see one element.
            super(location, source.getType() instanceof CollectionType ? ((CollectionType) source.getType()).getElementType()
                : source.getType());
            this.source = source;
        }

        public Source getSource()
        {
            return source;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitSourceTypeReference(this);
        }
    }

    /** A function of a service: of the model, "Builtin" or "Filter". */
    public static class FunctionReferenceImpl extends ReferenceImpl implements FunctionReference
    {
        private final Service service;
        private final Function function;

        public FunctionReferenceImpl(Location location, Service service, Function function)
        {
            // The type is the function's signature, set at construction, so the reference needs no
            // typer to be typed.
            super(location, function.getSignature());
            this.service = service;
            this.function = function;
        }

        public Function getFunction()
        {
            return function;
        }

        public String getFunctionName()
        {
            return function.getName();
        }

        public Service getService()
        {
            return service;
        }

        public Object accept(TermVisitor visitor)
        {
            return visitor.visitFunctionReference(this);
        }
    }
}
