package fiber.gen.filter;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.View;
import fiber.gen.filter.view.ViewJpqlGenerator;

/**
 * Factory for FilterService instances.  Filter services include a query generator that is targeted
 * to the persistent layer using the structed type (which is given to the service factory).
 */
public class FilterServiceFactory
{
    public static final String NULL_STRUCTURED_TYPE_ERROR = "FilterService cannot be created with null StructuredType.";

    /**
     * Creates a FilterService instance for the specified StructuredType instance.  A query
     * generator compatible with the structured type entity is included in the service.
     *
     * @param model Model instance that is being used.
     * @param type StructuredType instance to be targeted by FilterService.
     * @return FilterService targeted to StructuredType.
     */
    public FilterService newFilterService(Model model, StructuredType type)
    {
        // The model argument is not used. A null type throws from newFilterQueryGenerator before
        // any service is built.
        FilterQueryGenerator generator = newFilterQueryGenerator(type);
        return newFilterService(type, generator);
    }

    /**
     * Creates a FilterService instance for the specified StructuredType instance.  A query
     * generator compatible with the structured type entity is included in the service.
     *
     * @param type StructuredType instance to be targeted by FilterService.
     * @return FilterService targeted to StructuredType.
     */
	public FilterService newFilterService(StructuredType type)
	{
		if (type == null) {
			throw new FilterServiceException(NULL_STRUCTURED_TYPE_ERROR);
        }
		return newFilterService(type, newFilterQueryGenerator(type));
	}

    /**
     * Creates a FilterService instance using a custom query generator.
     *
     * @param type           StructuredType instance to be targeted by FilterService.
     * @param queryGenerator Query generator to be used by the service.
     *
     * @return FilterService targeted to StructuredType.
     */
	public FilterService newFilterService(StructuredType type, FilterQueryGenerator queryGenerator)
	{
		if (type == null) {
			throw new FilterServiceException(NULL_STRUCTURED_TYPE_ERROR);
        }
		// Only the type is checked here. The generator is stored as given and is first used when a
		// query string is requested.
		return new FilterServiceImpl(type, queryGenerator);
	}

    /**
     * Creates the appropriate query generator for the structured type.
     *
     * @param type StructuredType instance to be targeted by query generator.
     *
     * @return Query generator for this type.
     */
	public FilterQueryGenerator newFilterQueryGenerator(StructuredType type)
	{
		if (type == null) {
			throw new FilterServiceException(NULL_STRUCTURED_TYPE_ERROR);
        }
		// Any structured type that is not an entity is cast to View. Entities get JpqlGenerator
		// and views get ViewJpqlGenerator; other kinds fail the cast.
		return type.isEntity() ? new JpqlGenerator((Entity) type) : new ViewJpqlGenerator((View) type);
	}
}
