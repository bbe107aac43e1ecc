/*
 * Tests the filter service that FilterServiceFactory builds for an entity or structured type of
 * the shop model, comparing the query strings it returns for criteria, passthrough and view
 * filters. The static helpers load reads the model file and asserts a model came back, and
 * loadResolved also resolves it and requires zero recorded errors. Other test classes reuse
 * loadResolved with SHOP. Each test builds its service from a freshly loaded model, so no state
 * passes between tests.
 */
package fiber.gen.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import org.junit.Test;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;

public class FilterServiceTest
{
    /** The model the filter, offline and util tests share. */
    public static final String SHOP = "src/test/java/fiber/gen/filter/shop.xml";

    /**
     * @return the model of the file, loaded without faults and not resolved
     */
    public static Model load(String path, BuildContext context) throws IOException
    {
        // Try-with-resources closes the reader whether loading returns or throws; load does not
        // resolve the model or check the context for errors.
        try (Reader reader = new FileReader(path))
        {
            Model model = new FmlModelPersistenceFactory().newModelLoader().loadModel(reader, new LocationImpl(path), context);
            assertNotNull(model);
            return model;
        }
    }

    /**
     * @return the model of the file, loaded and resolved without faults
     */
    public static Model loadResolved(String path) throws IOException
    {
        BuildContext context = new BuildContextImpl();
        Model model = load(path, context);
        // Both the result of resolve and the context's error count are asserted, so any fault
        // recorded during loading or resolving fails the calling test.
        assertTrue(model.resolve(context));
        assertEquals(0, context.getErrorCount());
        return model;
    }

    @Test
    public void criteriaFilterGivesItsQueryWithOrderAndItsCountWithout() throws IOException
    {
        FilterService service = new FilterServiceFactory().newFilterService(loadResolved(SHOP).getEntity("Customer"));

        // The alias is the entity name plus "_alias", and criteria parameters become named
        // parameters such as :pattern. The count query reuses this clause but drops the order by
        // part.
        String where = " from Customer Customer_alias where Customer_alias.name like :pattern and Customer_alias.city = :town";
        assertEquals("select Customer_alias" + where + " order by Customer_alias.name asc, Customer_alias.id desc",
                     service.getQueryString("byName"));
        assertEquals("select count(Customer_alias)" + where, service.getCountQueryString("byName"));
        assertEquals("select Customer_alias from Customer Customer_alias where :tag member of Customer_alias.tags",
                     service.getQueryString("tagged"));
        // city appears in the criteria, while id appears only in the order, so dependsOnProperties
        // is false for id and orderDependsOnProperties is true.
        assertTrue(service.dependsOnProperty("byName", "city"));
        assertFalse(service.dependsOnProperties("byName", Collections.singleton("id")));
        assertTrue(service.orderDependsOnProperties("byName", Collections.singleton("id")));
    }

    @Test
    public void passthroughFilterTakesItsCountQueryOrDerivesOne() throws IOException
    {
        Model model = loadResolved(SHOP);
        FilterService service = new FilterServiceFactory().newFilterService(model.getEntity("Customer"));

        assertEquals("select c from Customer c where c.name = :n", service.getQueryString("named"));
        // In both passthrough cases the count query differs from the select query only in its
        // select list.
        assertEquals("select count(c.id) from Customer c where c.name = :n", service.getCountQueryString("named"));
        assertEquals("SELECT count(c) FROM Customer c ORDER BY c.id", service.getCountQueryString("recent"));
        // The assertion compares lists rather than sets, so it fixes the order of the keys and not
        // only which keys are present.
        assertEquals(Arrays.asList("byName", "tagged", "named", "recent"),
                     Arrays.asList(service.getAllCountQueries().keySet().toArray()));
        try
        {
            // The Order filter "native" must make getQueryString throw FilterServiceException with
            // a message quoting 'jpql:'; reaching fail() means nothing was thrown.
            new FilterServiceFactory().newFilterService(model.getEntity("Order")).getQueryString("native");
            fail();
        }
        catch (FilterServiceException e)
        {
            assertTrue(e.getMessage().contains("'jpql:'"));
        }
    }

    @Test
    public void viewFilterSelectsItsPropertiesOverJoinedSources() throws IOException
    {
        Model model = loadResolved(SHOP);
        FilterService service = new FilterServiceFactory().newFilterService(model.getStructuredType("CustomerTotals"));

        // A view filter selects a NEW constructor expression over the view's properties and chains
        // its sources with LEFT OUTER JOIN. The second case shows a two-step chain from LineItem
        // through order to customer.
        assertEquals("SELECT NEW CustomerTotals(c.name, o.total) FROM Order o LEFT OUTER JOIN o.customer c WHERE o.total > :min ORDER BY o.total desc",
                     service.getQueryString("big"));
        assertEquals("SELECT NEW LineCustomers(l.lineNo, c.name) FROM LineItem l LEFT OUTER JOIN l.order o LEFT OUTER JOIN o.customer c WHERE c.name = :n",
                     new FilterServiceFactory().newFilterService(model.getStructuredType("LineCustomers")).getQueryString("named"));
    }
}
