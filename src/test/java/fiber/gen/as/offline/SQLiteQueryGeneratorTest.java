/*
 * Tests the SQLite statements an offline helper derives from an entity's filters, using a shop
 * model that another test class loads and resolves. The helper lists the filter names and hands
 * out a query generator per filter name. Each generator yields a select, a count and the parameter
 * names. Filters that one table per entity cannot answer only fail with a FilterServiceException
 * when a query is requested, not when the generator is handed out.
 */
package fiber.gen.as.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fiber.core.api.Model;
import fiber.gen.filter.FilterServiceException;
import fiber.gen.filter.FilterServiceTest;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

public class SQLiteQueryGeneratorTest
{
    @Test
    public void offlineHelperHandsOutTheStatementsOfTheEntitysFilters() throws IOException
    {
        Model model = FilterServiceTest.loadResolved(FilterServiceTest.SHOP);
        OfflineHelper helper = new OfflineHelper(model.getEntity("Customer"), model);

        // All four Customer filters are listed, including one a generator refuses below.
        assertEquals(Arrays.asList("byName", "tagged", "named", "recent"), helper.getFilterNames());
        SQLiteQueryGenerator generator = helper.getSQLiteQueryGenerator("byName");
        // A second request for the same name returns the same instance, so generators are kept per
        // filter name.
        assertSame(generator, helper.getSQLiteQueryGenerator("byName"));
        // Table and column names are quoted, the entity gets the alias Customer_alias, and
        // parameters stay named :pattern and :town.
        String where = " from \"CUSTOMERS\" Customer_alias where Customer_alias.\"name\" like :pattern and Customer_alias.\"city\" = :town";
        assertEquals("select Customer_alias.*" + where + " order by Customer_alias.\"name\" asc, Customer_alias.\"id\" desc",
                     generator.getQuery());
        // The count shares the from and where parts but drops the ordering.
        assertEquals("select count(*)" + where, generator.getCountQuery());
        // Parameter names follow their order in the where clause.
        assertEquals(Arrays.asList("pattern", "town"), generator.getParameterNames());
    }

    @Test
    public void passthroughQueriesAreMappedOntoTheTables() throws IOException
    {
        Model model = FilterServiceTest.loadResolved(FilterServiceTest.SHOP);
        OfflineHelper helper = new OfflineHelper(model.getEntity("Customer"), model);

        SQLiteQueryGenerator named = helper.getSQLiteQueryGenerator("named");
        // The query's own alias c is kept, while the entity and its property are replaced by the
        // quoted table and column.
        assertEquals("select c.* from \"CUSTOMERS\" c where c.\"name\" = :n", named.getQuery());
        // For the count, the selected c.* becomes a count of the id column.
        assertEquals("select count(c.\"id\") from \"CUSTOMERS\" c where c.\"name\" = :n", named.getCountQuery());
        // This count keeps the query's upper-case keywords and its ORDER BY; only the select list
        // becomes count(*).
        assertEquals("SELECT count(*) FROM \"CUSTOMERS\" c ORDER BY c.\"id\"", helper.getSQLiteQueryGenerator("recent").getCountQuery());
    }

    @Test
    public void filtersThatOneTablePerEntityCannotAnswerAreRefused() throws IOException
    {
        Model model = FilterServiceTest.loadResolved(FilterServiceTest.SHOP);
        // The refusal message quotes what cannot be answered: a member-of test, and a path through
        // the customer association.
        assertRefused(new OfflineHelper(model.getEntity("Customer"), model).getSQLiteQueryGenerator("tagged"), "\"member of\"");
        assertRefused(new OfflineHelper(model.getEntity("Order"), model).getSQLiteQueryGenerator("byCustomerName"), "\"o.customer.name\"");
    }

    /**
     * Passes only when getQuery throws FilterServiceException with a message containing what; a
     * normal return fails, and any other exception propagates.
     */
    private static void assertRefused(SQLiteQueryGenerator generator, String what)
    {
        try
        {
            generator.getQuery();
            fail();
        }
        catch (FilterServiceException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(what));
        }
    }
}
