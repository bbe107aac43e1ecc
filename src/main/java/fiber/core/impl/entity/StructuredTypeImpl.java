/*
 * Models an entity or view as a type with a separate declaration for its name, location and
 * annotations, and an ordered list of children that every typed query filters by kind. In
 * resolution, PARSE is done here by parsing each child's expressions, while other stages call each
 * child's runStage. From TYPE on, the walk is wrapped in the type's own scope so member
 * expressions can see the type. Annotation validation walks the same children inside that scope
 * with one kind-specific visit each. A filter is given its owner when added, which sets its return
 * type name.
 */
package fiber.core.impl.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Declaration;
import fiber.core.api.Location;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.entity.Property;
import fiber.core.api.entity.Variant;
import fiber.core.api.scope.Resolver;
import fiber.core.api.service.Service;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.Expression;
import fiber.core.impl.Resolvable;
import fiber.core.impl.type.AbstractTypeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An entity or view: a type whose members (properties, methods, filters, variants and, for views,
 * sources) are its children, in the order of the model file. Its expression is its name.
 */
public abstract class StructuredTypeImpl extends AbstractTypeImpl implements StructuredType, Resolvable
{
    /**
     * The class extends AbstractTypeImpl rather than DeclarationImpl, so the name, location and
     * annotations are held by this separate declaration and forwarded.
     */
    private final DeclarationImpl declaration;
    /**
     * Nothing stops two children sharing a name; lookups by name return the first in order.
     */
    private final List<StructuredTypeChild> children = new ArrayList<StructuredTypeChild>();
    /**
     * Set after the GUARDS stage has run, whether or not the guards typed without errors, and
     * never cleared.
     */
    private boolean guardsChecked;

    protected StructuredTypeImpl(Location location, String name)
    {
        declaration = new DeclarationImpl(location, name);
    }

    public String getName()
    {
        return declaration.getName();
    }

    public Location getLocation()
    {
        return declaration.getLocation();
    }

    public Map<String, String> getAnnotationGroup(String group)
    {
        return declaration.getAnnotationGroup(group);
    }

    public String getAnnotationItem(String group, String item)
    {
        return declaration.getAnnotationItem(group, item);
    }

    public void setAnnotationItem(String group, String item, String value)
    {
        declaration.setAnnotationItem(group, item, value);
    }

    public String getExpression()
    {
        return getName();
    }

    public boolean isStructuredType()
    {
        return true;
    }

    public boolean isView()
    {
        return false;
    }

    /**
     * Adds a property, method, filter, variant or source.
     */
    public void addChild(StructuredTypeChild child)
    {
        // The owner gives the filter the return type name "Order[]" for an entity Order, which
        // BUILD resolves to a collection type. Because of this, a filter must come in through this
        // method before BUILD.
        if (child instanceof FilterImpl)
            ((FilterImpl) child).setOwner(this);
        children.add(child);
    }

    /**
     * @return the children of that kind, in order
     */
    protected <T> List<T> getChildren(Class<T> kind)
    {
        // A new list each call, so callers can change it without touching the children.
        List<T> result = new ArrayList<T>();
        for (StructuredTypeChild child : children)
        {
            // isInstance lets a child that matches several kinds, such as an id property that is
            // also a data property, show up under each of them.
            if (kind.isInstance(child))
                result.add(kind.cast(child));
        }
        return result;
    }

    /**
     * @return the named child of that kind, or null
     */
    protected <T> T getChild(String name, Class<T> kind)
    {
        for (T child : getChildren(kind))
        {
            // A child that is not a Declaration never matches a name.
            if (child instanceof Declaration && name.equals(((Declaration) child).getName()))
                return child;
        }
        return null;
    }

    public StructuredTypeChild getChildByName(String name)
    {
        return getChild(name, StructuredTypeChild.class);
    }

    public Property getProperty(String name)
    {
        return getChild(name, Property.class);
    }

    public Collection<Property> getProperties()
    {
        return getChildren(Property.class);
    }

    public Collection<Method> getMethods()
    {
        return getChildren(Method.class);
    }

    public Collection<Variant> getVariants()
    {
        return getChildren(Variant.class);
    }

    public Filter getFilter(String name)
    {
        return getChild(name, Filter.class);
    }

    public Collection<Filter> getFilters()
    {
        return getChildren(Filter.class);
    }

    /**
     * The model makes no filters of its own: all filters are declared ones.
     */
    public Collection<Filter> getFilters(Filter.Kind kind)
    {
        // Any kind other than IMPLICIT returns every declared filter.
        return kind == Filter.Kind.IMPLICIT ? Collections.<Filter>emptyList() : getFilters();
    }

    /**
     * @return the model services (not the built-in ones) that the type's expressions call
     */
    public Collection<Service> getDependentOnServices()
    {
        Set<Service> services = new LinkedHashSet<Service>();
        for (StructuredTypeChild child : children)
        {
            // Every child must be Resolvable; this cast and the one in runStage fail on any other
            // child.
            for (Expression expression : ((Resolvable) child).getExpressions())
            {
                for (FunctionReference reference : expression.getFunctionReferences())
                {
                    // The set keeps each service once, in the order it is first called.
                    if (!Expression.isBuiltin(reference.getService()))
                        services.add(reference.getService());
                }
            }
        }
        return services;
    }

    public boolean guardsChecked()
    {
        return guardsChecked;
    }

    /**
     * Runs the stage over the children; typing happens inside the type's scope.
     */
    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        boolean ok = true;
        // GUARDS is also past TYPE, so guards are typed inside the type's scope as well.
        if (stage >= TYPE)
            resolver.pushTypeScope(this);
        for (StructuredTypeChild child : children)
        {
            Resolvable member = (Resolvable) child;
            // PARSE is handled here and never passed on, so a child's runStage is not called for
            // PARSE from this walk.
            if (stage == PARSE)
            {
                for (Expression expression : member.getExpressions())
                    ok &= expression.parse(buildContext);
            }
            else
                ok &= member.runStage(stage, resolver, buildContext);
        }
        // Matches the push above, so the resolver's scope stack is balanced before the next
        // definition runs.
        if (stage >= TYPE)
            resolver.popScope();
        if (stage == GUARDS)
            guardsChecked = true;
        return ok;
    }

    /**
     * Visits the type and then its id properties, data properties, methods and, of an entity, its
     * filters (validators take a filter's entity from the ambient entity), inside the type's scope.
     */
    public boolean acceptAnnotationValidator(AbstractAnnotationValidator validator)
    {
        validator.getResolver().pushTypeScope(this);
        // Results are combined with &=, so every child is visited even after a visit returns
        // false.
        boolean valid = visit(validator);
        // The walk iterates a copy, so children added while visiting do not disturb it and are not
        // visited.
        for (StructuredTypeChild child : new ArrayList<StructuredTypeChild>(children))
        {
            // Id properties are tested before data properties, since an id property is also a data
            // property, and the first matching branch wins, so each child gets one visit.
            // Variants, sources and the filters of views get none.
            if (child instanceof IdProperty)
                valid &= validator.visitIdProperty((IdProperty) child);
            else if (child instanceof DataProperty)
                valid &= validator.visitDataProperty((DataProperty) child);
            else if (child instanceof Method)
                valid &= validator.visitMethod((Method) child);
            else if (child instanceof CriteriaFilter && isEntity())
                valid &= validator.visitCriteriaFilter((CriteriaFilter) child);
            else if (child instanceof PassthroughFilter && isEntity())
                valid &= validator.visitPassthroughFilter((PassthroughFilter) child);
        }
        // Pops the type scope pushed at the start, keeping the scope stack balanced for the next
        // type the model validates.
        validator.getResolver().popScope();
        return valid;
    }

    /**
     * Calls the validator's visit method for this kind of type.
     */
    protected abstract boolean visit(AbstractAnnotationValidator validator);
}
