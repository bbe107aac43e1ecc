package fiber.core.impl.view;

import fiber.core.api.Location;
import fiber.core.api.entity.Property;
import fiber.core.api.type.TypeVisitor;
import fiber.core.api.view.Source;
import fiber.core.api.view.SourceProperty;
import fiber.core.api.view.View;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.impl.entity.StructuredTypeImpl;

import java.util.Collection;
import java.util.Collections;

/**
 * A view: a type whose properties are computed from sources (entities, built-in types or
 * collections of them) joined by the sources' terms.
 */
public class ViewImpl extends StructuredTypeImpl implements View
{
    public ViewImpl(Location location, String name)
    {
        super(location, name);
    }

    public boolean isView()
    {
        return true;
    }

    public Collection<Source> getSources()
    {
        return getChildren(Source.class);
    }

    public Collection<SourceProperty> getSourceProperties()
    {
        return getChildren(SourceProperty.class);
    }

    /**
     * @return none: a view has no identity of its own
     */
    public Collection<Property> getTypeIdProperties()
    {
        return Collections.emptyList();
    }

    public Object accept(TypeVisitor visitor)
    {
        return visitor.visitView(this);
    }

    protected boolean visit(AbstractAnnotationValidator validator)
    {
        return validator.visitView(this);
    }
}
