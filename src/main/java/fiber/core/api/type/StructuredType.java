/*
 * A definition that is also a type, and the base of entities and views. It holds properties,
 * methods, variants and filters, each looked up by name or listed. It also reports the services it
 * depends on, whether its guards were checked, and whether it is a view.
 */
package fiber.core.api.type;

import fiber.core.api.Definition;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.Property;
import fiber.core.api.entity.Variant;
import fiber.core.api.service.Service;
import java.util.Collection;

public interface StructuredType extends Type, Definition
{
    Property getProperty(String name);

    Collection<Property> getProperties();

    Collection<Method> getMethods();

    Collection<Variant> getVariants();

    Collection<Property> getTypeIdProperties();

    StructuredTypeChild getChildByName(String name);

    Filter getFilter(String name);

    Collection<Filter> getFilters();

    Collection<Filter> getFilters(Filter.Kind kind);

    Collection<Service> getDependentOnServices();

    boolean guardsChecked();

    boolean isView();
}
