/*
 * Lists an entity's filter names and hands out one SQLite query generator per filter name,
 * building each one on first request and caching it. Every generator from one helper shares a
 * single filter service, which is created lazily from the entity the first time any generator is
 * needed.
 */
package fiber.gen.as.offline;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.gen.filter.FilterService;
import fiber.gen.filter.FilterServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the filter names of an entity and caches one SQLite query generator per filter.
 */
public class OfflineHelper
{
    private Entity entity;
    private Model model;
    private FilterService filterService;
    /**
     * Keyed by filter name. A name is not checked against the entity's filters, so any string,
     * including null since HashMap accepts it, gets its own cached generator.
     */
    private Map<String, SQLiteQueryGenerator> sqliteQueryGeneratorByFilterName = new HashMap<String, SQLiteQueryGenerator>();

    public OfflineHelper(Entity entity, Model model)
    {
        this.entity = entity;
        this.model = model;
    }

    public Collection<String> getFilterNames()
    {
    	// Builds a fresh list on each call, in the order the entity returns its filters, so
    	// callers may change it without touching the entity.
    	ArrayList<String> result = new ArrayList<String>();
    	for(Filter filter : entity.getFilters())
    		result.add(filter.getName());

    	return result;
    }

    public SQLiteQueryGenerator getSQLiteQueryGenerator(String filterName)
    {
    	SQLiteQueryGenerator generator = sqliteQueryGeneratorByFilterName.get(filterName);

		if(generator == null)
		{
			if(filterService == null)
			{
				FilterServiceFactory filterFactory = new FilterServiceFactory();
				filterService = filterFactory.newFilterService(entity);
			}

			generator = new SQLiteQueryGenerator(filterName, filterService, entity, model);
			sqliteQueryGeneratorByFilterName.put(filterName, generator);
		}

		return generator;
    }
}
