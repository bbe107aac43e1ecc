/*
 * Holds what properties share: a type name that the BUILD stage resolves to a type through the
 * model's type lookup, and an optional style that takes part in every stage. DataPropertyImpl
 * builds its own runStage and getExpressions on these.
 */
package fiber.core.impl.entity;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.entity.Property;
import fiber.core.api.scope.Resolver;
import fiber.core.api.style.Style;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.impl.DeclarationImpl;
import fiber.core.impl.Expression;
import fiber.core.impl.ModelImpl;
import fiber.core.impl.Resolvable;
import fiber.core.impl.style.StyleImpl;

import java.util.Collection;
import java.util.Collections;

/**
 * A property of an entity or view: a name, a type (by name until the BUILD stage) and an optional
 * style.
 */
public abstract class PropertyImpl extends DeclarationImpl implements Property, StructuredTypeChild, Resolvable
{
    private final String typeName;
    private Type type;
    private StyleImpl style;

    protected PropertyImpl(Location location, String name, String typeName)
    {
        super(location, name);
        this.typeName = typeName;
    }

    public Type getType()
    {
        return type;
    }

    public boolean isData()
    {
        return false;
    }

    /**
     * @return true when the property's type, or its element type, is an entity
     */
    public boolean isAssociation()
    {
        // The type is null until the BUILD stage. For a type named "Order[]", where Order is an
        // entity, the leaf type is Order and the result is true.
        return type.getLeafType().isEntity();
    }

    public boolean isSource()
    {
        return false;
    }

    public Style getStyle()
    {
        return style;
    }

    public void setStyle(StyleImpl style)
    {
        this.style = style;
    }

    public boolean runStage(int stage, Resolver resolver, BuildContext buildContext)
    {
        boolean ok = true;
        if (stage == BUILD)
        {
            // A name such as "Customer[]" gives a collection of Customer. An unknown name is
            // reported at the property's location and gives null.
            type = ModelImpl.findType(resolver.getModel(), typeName, getLocation(), buildContext);
            ok = type != null;
        }
        // The style runs first, so its errors are reported even when the type lookup failed, and a
        // failed lookup still makes the result false.
        return (style == null || style.runStage(stage, resolver, buildContext)) && ok;
    }

    public Collection<Expression> getExpressions()
    {
        // Only the style contributes expressions here.
        return style == null ? Collections.<Expression>emptyList() : style.getExpressions();
    }
}
