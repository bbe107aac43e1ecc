package fiber.gen.filter;

import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.type.StructuredType;

/**
 * Base class for FilterQueryGenerator implementations.
 */
public class AbstractFilterQueryGenerator
    implements FilterQueryGenerator
{
    /**
     * StructuredType instance used by this query generator.
     */
    protected StructuredType type;

    /**
     * JPQL Term formatter.
     */
    protected JpqlTermFormatter jpqlTermFormatter;

    /**
     * Creates a query generator with no StructuredType set.
     */
    public AbstractFilterQueryGenerator()
    {
        this(null);
    }

    /**
     * Creates a query generator that works off of the specified StructuredType.
     * @param type StructuredType to be used by this query generator.
     */
    public AbstractFilterQueryGenerator(StructuredType type)
    {
        this.type = type;
    }

    /**
     * Sets the StructuredType used by this query generator.  This method can
     * be used to reuse a generator after setting its StructuredType.
     * @param type StructuredType to be used by this query generator.
     */
    public void setStructuredType(StructuredType type)
    {
        this.type = type;
    }

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.FilterQueryGenerator#generateQuery(java.lang.String)
     */
    public String generateQuery(String filterName)
    {
        // The plain and count entry points differ only in this flag. Both go through the same
        // lookup and dispatch.
        return generateQuery(filterName, false);
    }

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.FilterQueryGenerator#generateCountQuery(java.lang.String)
     */
    public String generateCountQuery(String filterName)
    {
        return generateQuery(filterName, true);
    }

    /**
     * Generates the text of a query for the named filter.  If countQuery is true, a count()
     * query will be generated.
     * @param filterName Name of filter to generate query for.
     * @param countQuery True if a count query is to be generated.
     * @return Query string for this filter.
     */
    protected String generateQuery(String filterName, boolean countQuery)
    {
        // Throws for a missing type or filter name, so the branches below never see a null filter.
        Filter filter = verifyFilterExists(filterName);
        // Any filter that is not criteria-based is cast to PassthroughFilter. Another Filter kind
        // would fail the cast.
        if (filter.isCriteriaBased()) {
            return generateJpql((CriteriaFilter) filter, countQuery);
        } else {
            return verifyPassthroughJpql((PassthroughFilter) filter, countQuery);
        }
    }

    /**
     * Verifies a filter with the specified name exists, and returns it.  Throw
     * a FilterServiceException if one does not exist.
     * @param filterName Name of filter to be verified.
     * @return Filter instance.
     */
    protected Filter verifyFilterExists(String filterName)
    {
        // A generator built with the no-argument constructor cannot produce queries until
        // setStructuredType is called. The type is read again on every request.
        if (type == null) {
            throw new FilterServiceException("Structured type instance not set on query generator "
                                             + getClass().getCanonicalName());
        }
        // Filter names are resolved against the current type on each call. Changing the type with
        // setStructuredType therefore changes which filters exist.
        Filter filter = type.getFilter(filterName);
        if (filter == null) {
            throw new FilterServiceException("Filter \"" + filterName + "\" does not exist.");
        }
        return filter;
    }

    /**
     * Generates the text of a jpql query for a criteria-based filter.
     *
     * @param filter      Filter to generate query for.
     * @param countQuery  True if a count query is to be generated.
     *
     * @return JPQL query string for this filter, or null in this base implementation.
     */
    protected String generateJpql(CriteriaFilter filter, boolean countQuery)
    {
        // Derived classes must override to implement jpql query generation.
        return null;
    }

    /**
     * Verifies that the filter's JPQL is valid and, if required, transforms it to its count query.
     *
     * @param filter     Filter to return query for.
     * @param countQuery True if a count query is to be returned.
     *
     * @return JPQL query string for this filter, or null in this base implementation.
     */
    protected String verifyPassthroughJpql(PassthroughFilter filter, boolean countQuery)
    {
        // Derived classes must override to implement verification as applicable by the persistent
        // implementation.
        return null;
    }

}
