package fiber.gen.filter;

import java.util.Collection;
import java.util.Map;

/**
 * Service that works with a structured type instance to provide runtime query anlysis and
 * query text generation.
 */
public interface FilterService
{
	/**
	 * Because it is declared in an interface, this field is implicitly public, static and final,
	 * and it is visible through every implementing class.
	 */
	public static final String AdobePatentID_B1055 = "AdobePatentID=\"B1055\"";

    /**
     * Returns the FilterQueryGenerator for this FilterService.
     * @return FilterQueryGenerator.
     */
	FilterQueryGenerator getQueryGenerator();

	/**
	 * Returns the query from the generator for the named Filter.  Caches the query
	 * so that subsequent calls do not regenerate it.
	 *
     * @param filterName The name of the query of the named filter.
     *
     * @return String representing the query.
	 */
	String getQueryString(String filterName);

    /**
     * Returns the count query from the generator for the named Filter.  Caches the query
     * so that subsequent calls do not regenerate it.
     *
     * @param filterName The name of the query of the named filter.
     *
     * @return String representing the query.
     */
    String getCountQueryString(String filterName);

    /**
     * Returns all queries from the provider for this StructuredType, ordered as they
     * appear in in the structured type.
     *
     * @return Map from query name to query contents.
     */
	Map<String, String> getAllQueries();

    /**
     * Returns all count queries from the provider for this StructuredType, ordered as they
     * appear in in the structured type.
     *
     * @return Map from query name to query contents.
     */
    Map<String, String> getAllCountQueries();

    /**
     * Indicates whether the query depends on any of the values or if all the values
     * are null.
     * @param filterName Name of filter to check.
     * @param properties List of entity properties whose values are being checked (Strings).
     * @return True if this filter depends on as data property referenced in list of values.
     */
	boolean dependsOnProperties(String filterName, Collection<String> properties);

    /**
     * Indicates whether the query depends on the specified data property.
     *
     * @param filterName Name of filter to check.
     * @param property Name of the data property to check.
     *
     * @return True if this filter depends on the specified data property.
     */
	boolean dependsOnProperty(String filterName, String property);

    /**
	 * Indicates whether the order for a filter depends on any of the values or if all the values
	 * are null.
	 * @param filterName Name of filter to check.
	 * @param values List of values to check.
	 * @return True if this filter depends on as data property referenced in list of values.
	 */
	boolean orderDependsOnProperties(String filterName, Collection<String> values);
}
