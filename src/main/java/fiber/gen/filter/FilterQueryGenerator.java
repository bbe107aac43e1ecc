package fiber.gen.filter;

/**
 * Interface used by FilterService to generate queries.
 */
public interface FilterQueryGenerator
{
	/**
	 * Generates query string for the filter of the given name.
	 *
     * @param filterName The name of the filter whose query string to return.
     *
	 * @return String representing the query for the named filter.
	 */
	String generateQuery(String filterName);

    /**
     * Generates count query string for the filter of the given name.
     *
     * @param filterName The name of the filter whose query string to return.
     *
     * @return String representing the query for the named filter.
     */
    String generateCountQuery(String filterName);
}
