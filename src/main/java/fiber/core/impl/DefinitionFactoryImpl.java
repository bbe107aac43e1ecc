package fiber.core.impl;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.impl.entity.CriteriaFilterImpl;

/**
 * Creates declarations for a model after it was loaded. A filter made here belongs to the type it
 * is added to (Entity.addChild) and is resolved when the model is next resolved.
 */
public class DefinitionFactoryImpl implements DefinitionFactory
{
    public DefinitionFactoryImpl(Model model)
    {
    }

    /**
     * @param orderExpression the order terms, as in a model file ("ascending(name), ..."), or null
     */
    public CriteriaFilter newCriteriaFilter(Location location, String name, String criteriaExpression, String orderExpression)
    {
        return new CriteriaFilterImpl(location, name, criteriaExpression, orderExpression);
    }
}
