package fiber.core.impl.entity;

import fiber.core.api.Location;
import fiber.core.api.entity.PassthroughFilter;

/**
 * A filter given by a query text that is passed on as it is (e.g. "jpql:select ...").
 */
public class PassthroughFilterImpl extends FilterImpl implements PassthroughFilter
{
    private final String query;

    public PassthroughFilterImpl(Location location, String name, String query)
    {
        super(location, name);
        this.query = query;
    }

    public boolean isPassthrough()
    {
        return true;
    }

    /**
     * @return the query, or null
     */
    public String getQuery()
    {
        return query;
    }
}
