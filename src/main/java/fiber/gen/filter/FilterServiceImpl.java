/*
 * Answers filter queries and dependency checks for one structured type, getting query text from
 * the supplied generator and caching results by filter name. Plain and count query strings sit in
 * separate caches filled on first request, and getAllQueries and getAllCountQueries walk the
 * type's filters and reuse those caches. Dependency checks look the filter up by name, treat
 * passthrough filters as depending on everything, and check criteria filters against cached sets
 * of root data property names.
 */
package fiber.gen.filter;

import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Filter;
import fiber.core.api.type.StructuredType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation of the FilterService interface.
 */
public class FilterServiceImpl
    implements FilterService
{
    /**
     * StructuredType instance targeted by this FilterService.
     */
	private final StructuredType type;

    /**
     * FilterQueryGenerator used to generate queries for this service.
     */
	private final FilterQueryGenerator queryGenerator;

    /**
     * Map from filter name to generated queries.
     */
	private final Map<String, String> queryCache = new HashMap<String, String>();

	/**
	 * Map from filter name to generated count queries, kept apart from queryCache so a filter's
	 * plain and count queries never overwrite each other.
	 */
	private final Map<String, String> countQueryCache = new HashMap<String, String>();

    /**
     * Map from filter name to a list of properties that the filter depends on.
     */
    private final Map<String, Collection<String>> propertiesCache = new HashMap<String, Collection<String>>();
	/**
	 * Map from filter name to the names of root data properties used in the filter's ordering,
	 * filled by getOrderDependentOnProperties.
	 */
	private final Map<String, Collection<String>> orderPropertiesCache = new HashMap<String, Collection<String>>();

    /**
     * Creates a new FilterServiceImpl for the specified StructuredType instance and
     * generates queries using the specified query generator.
     *
     * @param type StructuredType to be used by this service.
     * @param generator Query generator to be used by this service.
     */
    public FilterServiceImpl(StructuredType type, FilterQueryGenerator generator)
	{
		this.type = type;
		this.queryGenerator = generator;
	}

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.FilterService#getQueryGenerator()
     */
    public FilterQueryGenerator getQueryGenerator()
    {
        return queryGenerator;
    }

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.FilterService#getQueryString(java.lang.String)
     */
	public String getQueryString(String filterName)
	{
		String query = queryCache.get(filterName);
		// A null from the generator is stored but still reads as a miss here, so the generator is
		// asked again on the next call for that name.
		if (query == null) {
			query = queryGenerator.generateQuery(filterName);
			queryCache.put(filterName, query);
		}
		return query;
	}

	public String getCountQueryString(String filterName)
	{
		String query = countQueryCache.get(filterName);
		if (query == null) {
			query = queryGenerator.generateCountQuery(filterName);
			countQueryCache.put(filterName, query);
		}
		return query;
	}

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.FilterService#getAllQueries()
     */
	public Map<String, String> getAllQueries()
    {
        Map<String, String> queries = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the order in which the type returns its filters, which the interface
		// promises to callers.
		for (Filter filter : type.getFilters()) {
			queries.put(filter.getName(), getQueryString(filter.getName()));
		}

		return queries;
	}

	public Map<String, String> getAllCountQueries()
    {
        Map<String, String> queries = new LinkedHashMap<String, String>();
		for (Filter filter : type.getFilters()) {
			queries.put(filter.getName(), getCountQueryString(filter.getName()));
		}

		return queries;
	}

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.FilterService#dependsOnProperties(java.lang.String, java.util.Collection)
     */
	public boolean dependsOnProperties(String filterName, Collection<String> propertyList)
	{
		Filter filter = getFilterForName(filterName);

        // Passthrough query text is not analysed, so it is taken to depend on every property: true
        // for a null or non-empty list, false only for an empty list.
        if (filter.isPassthrough()) {
            return propertyList == null || !propertyList.isEmpty();
        }

        Collection<String> dependentOn = getDependentOnProperties((CriteriaFilter) filter);

        // A null list stands for any property, so the answer is whether the filter has at least
        // one data property root; for example roots {name, age} give true for null, true for
        // [age], and false for [].
        if (propertyList == null) {
            return !dependentOn.isEmpty();
        }

        for (String property : propertyList) {
            if (dependentOn.contains(property)) {
                return true;
            }
        }

		return false;
	}

	public boolean orderDependsOnProperties(String filterName, Collection<String> propertyList)
	{
		Filter filter = getFilterForName(filterName);

        // Same rule as dependsOnProperties, but applied to the properties referenced by the
        // filter's order terms.
        if (filter.isPassthrough()) {
            return propertyList == null || !propertyList.isEmpty();
        }

        Collection<String> dependentOn = getOrderDependentOnProperties((CriteriaFilter) filter);

        if (propertyList == null) {
            return !dependentOn.isEmpty();
        }

        for (String property : propertyList) {
            if (dependentOn.contains(property)) {
                return true;
            }
        }

        return false;
	}

	protected Filter getFilterForName(String filterName)
	{
		// Unknown names raise FilterServiceException instead of returning null, so callers can
		// cast the result without a null check.
		Filter filter = type.getFilter(filterName);
		if (filter == null) {
			throw new FilterServiceException("Filter \"" + filterName + "\" does not exist.");
		}

		return filter;
	}

	protected Collection<String> getDependentOnProperties(CriteriaFilter filter)
	{
        Collection<String> propertySet = propertiesCache.get(filter.getName());
        // The set is keyed by filter name and built once from the filter's data property roots, so
        // later calls for the same name return the same set.
        if (propertySet == null) {
            propertySet = new HashSet<String>();

            for (DataProperty property : filter.getDataPropertyRoots()) {
                propertySet.add(property.getName());
            }

            propertiesCache.put(filter.getName(), propertySet);
        }

        return propertySet;
	}

	protected Collection<String> getOrderDependentOnProperties(CriteriaFilter filter)
	{
        Collection<String> propertySet = orderPropertiesCache.get(filter.getName());
        if (propertySet == null)
        {
            propertySet = new HashSet<String>();

            for (DataProperty property : filter.getOrderDataPropertyRoots())
            {
                propertySet.add(property.getName());
            }

            orderPropertiesCache.put(filter.getName(), propertySet);
        }

		return propertySet;
	}

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.FilterService#dependsOnProperty(java.lang.String, java.lang.String)
     */
	public boolean dependsOnProperty(String filterName, String propertyName)
	{
        Filter filter = getFilterForName(filterName);

        // Passthrough filters count as dependent on every property; criteria filters use a
        // membership test on the cached root names.
        return filter.isPassthrough() || getDependentOnProperties((CriteriaFilter) filter).contains(propertyName);
    }
}
