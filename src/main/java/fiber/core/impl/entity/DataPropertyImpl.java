package fiber.core.impl.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.scope.Resolver;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.impl.Expression;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A data property of an entity, with an optional value expression (typed against the property's
 * type) and guard (a boolean).
 */
public class DataPropertyImpl extends PropertyImpl implements DataProperty
{
    private final int length;
    private final boolean optional;
    private final boolean unique;
    private final boolean version;
    private final AssociationCardinality cardinality;
    private final String mappedByName;
    private final Expression expression;
    private final Expression guard;
    private Property mappedBy;

    /**
     * @param length the length; -1 for unbounded, 0 when not given
     * @param cardinality of an association; null for the default
     * @param mappedByName the property of the associated entity that owns the association, or null
     * @param expression the value expression, or null
     * @param guard the guard expression, or null
     */
    public DataPropertyImpl(Location location, String name, String typeName, int length, boolean optional, boolean unique,
        boolean version, AssociationCardinality cardinality, String mappedByName, String expression, String guard)
    {
        super(location, name, typeName);
        this.length = length;
        this.optional = optional;
        this.unique = unique;
        this.version = version;
        this.cardinality = cardinality;
        this.mappedByName = mappedByName;
        this.expression = new Expression(expression, location);
        this.guard = new Expression(guard, location);
    }

    public boolean isData()
    {
        return true;
    }

    /**
     * @return the declared cardinality; by default ONE_TO_MANY for a collection of entities and
     *         MANY_TO_ONE for an entity; null when the property is no association
     */
    public AssociationCardinality getAssociationCardinality()
    {
        if (cardinality != null || !isAssociation())
            return cardinality;
        return getType().isCollectionType() ? AssociationCardinality.ONE_TO_MANY : AssociationCardinality.MANY_TO_ONE;
    }

    public int getLength()
    {
        return length;
    }

    public boolean isId()
    {
        return false;
    }

    public boolean isOptional()
    {
        return optional;
    }

    public boolean isVersion()
    {
        return version;
    }

    public boolean isUnique()
    {
        return unique;
    }

    public boolean hasGuard()
    {
        return guard.getText() != null;
    }

    public Property getMappedByProperty()
    {
        return mappedBy;
    }

    public Type getDeclaredType()
    {
        return getType();
    }

    public Expression getExpression()
    {
        return expression;
    }

    public Expression getGuard()
    {
        return guard;
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        boolean ok = super.runStage(stage, resolver, buildContext);
        if (stage == BUILD && ok && mappedByName != null)
        {
            Type leaf = getType().getLeafType();
            mappedBy = leaf instanceof StructuredType ? ((StructuredType) leaf).getProperty(mappedByName) : null;
            if (mappedBy == null)
            {
                buildContext.error(getLocation(), "Unknown property \"{0}\" in mapped-by of \"{1}\"", mappedByName, getName());
                ok = false;
            }
        }
        else if (stage == TYPE)
            ok &= expression.type(getType(), resolver, buildContext);
        else if (stage == GUARDS)
            ok &= guard.type(BaseTypesImpl.getInstance().getBooleanType(), resolver, buildContext);
        return ok;
    }

    public Collection<Expression> getExpressions()
    {
        List<Expression> expressions = new ArrayList<Expression>(super.getExpressions());
        expressions.add(expression);
        expressions.add(guard);
        return expressions;
    }
}
