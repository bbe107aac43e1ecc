/*
 * Loads model texts through the FML loader with a Recorder as build context, resolves them, and
 * checks the resolved expressions in several written forms. Entity properties and guards are
 * checked as ActionScript, criteria filters and view queries as JPQL, and faulty expressions by
 * their exact error lines. The shop model is the shared fixture, and the error test loads its own
 * models.
 */
package fiber.core.impl.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.Recorder;
import fiber.core.impl.entity.DataPropertyImpl;
import fiber.core.impl.view.SourcePropertyImpl;
import fiber.gen.as.ASTermFormatter;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.filter.FilterServiceFactory;
import fiber.gen.filter.view.ViewJpqlTermFormatter;
import fiber.gen.util.EntityHelper;
import fiber.gen.util.PrimitiveIdInfoBean;
import org.junit.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Expressions of a model file, resolved with the model and written by the generators' formatters.
 */
public class ExpressionsTest
{
    /**
     * Errors are collected here across loads, and the last test clears them between its two
     * models.
     */
    private final Recorder context = new Recorder();

    /**
     * Joins the given rows with newlines, so the n-th argument is what an error at m.xml:n points
     * to.
     */
    private Model load(String... lines)
    {
        return new FmlModelPersistenceFactory().newModelLoader().loadModel(new StringReader(String.join("\n", lines)),
            new LocationImpl("m.xml"), context);
    }

    /**
     * Customer exercises most expression forms: optional properties, collections, a local method,
     * a service call, a switch and a criteria filter. Order adds a date with a guard, Line has a
     * composite id with an entity part, and Totals is a view over Customer and its orders.
     */
    private final Model shop = load("<model name='Shop'>",
        "<entity name='Customer'>",
        "  <id name='id' type='long'/>",
        "  <property name='name' type='string'/>",
        "  <property name='first-name' type='string' optional='true'/>",
        "  <property name='initials' type='char[]'/>",
        "  <property name='orders' type='Order[]' mapped-by='customer'/>",
        "  <property name='best' type='Order' optional='true'/>",
        "  <property name='count' type='long' expression='size(orders)'/>",
        "  <property name='label' type='string' expression='initials'/>",
        "  <property name='greeting' type='string' expression='missing(first-name) ? name : \"Dear \" + first-name'/>",
        "  <property name='mix' type='double' expression='1 + 2 * -3 % 4 / 2L'/>",
        "  <property name='calls' type='double' expression='Billing.rate(this) + twice(count) + abs(-best.total)'/>",
        "  <property name='loyal' type='boolean' expression='contains(orders, best) &amp;&amp; best.customer == this'/>",
        "  <property name='kind' type='string' expression='switch (count) { case 0: \"none\"; case 1, 2: \"few\"; default: \"many\" }'/>",
        "  <method name='twice' returns='double' body='x * 2'><param name='x' type='double'/></method>",
        "  <criteria-filter name='byName' criteria='like(name, p) &amp;&amp; greaterThan(this.best.total, 5)'",
        "      order='ascending(name), descending(id)'><param name='p' type='string'/></criteria-filter>",
        "</entity>",
        "<entity name='Order'>",
        "  <id name='id' type='long'/>",
        "  <property name='customer' type='Customer'/>",
        "  <property name='total' type='double'/>",
        "  <property name='placed' type='date'/>",
        "  <property name='due' type='date' expression='placed + 30' guard='!missing(placed)'/>",
        "</entity>",
        "<entity name='Line'><id name='order' type='Order'/><id name='no' type='int'/></entity>",
        "<view name='Totals'>",
        "  <source name='c' type='Customer' root='true'/>",
        "  <source name='os' type='Order[]' filter='contains(c.orders, os)'/>",
        "  <property name='who' type='string' source='c.name + &apos; &apos; + this.c.name'/>",
        "  <property name='spent' type='double' source='sum(os.total) + 1'/>",
        "  <criteria-filter name='big' criteria='greaterThan(spent, least)' order='descending(spent)'>",
        "    <param name='least' type='double'/></criteria-filter>",
        "</view>",
        "<service name='Billing'><function name='rate' returns='double'><param name='c' type='Customer'/></function></service>",
        "</model>");

    @Test
    public void modelExpressionsAreBoundTypedAndWrittenAsActionScript()
    {
        // The error list is the failure message, so a failed resolve shows what went wrong.
        assertTrue(context.errors.toString(), shop.resolve(context));
        ASTermFormatter as = new ASTermFormatter(new ASTypeHelper(shop, context), shop, context);
        List<String> written = new ArrayList<String>();
        for (String type : new String[] { "Customer", "Order" })
        {
            for (DataProperty property : shop.getEntity(type).getDataProperties())
            {
                DataPropertyImpl p = (DataPropertyImpl) property;
                // Only computed properties have an expression term and only due has a guard, so
                // plain properties add nothing.
                if (p.getExpression().getTerm() != null)
                    written.add(p.getName() + " : " + p.getExpression().getTerm().getType() + " = " + as.format(p.getExpression().getTerm()));
                if (p.getGuard().getTerm() != null)
                    written.add(p.getName() + " if " + as.format(p.getGuard().getTerm()));
            }
        }
        // Each entry reads name : type = ActionScript. Hyphenated first-name becomes firstName,
        // missing() becomes a null test, and long values are wrapped in Number(). The switch
        // expands into chained conditionals, with case 1, 2 giving two tests. On a date, placed +
        // 30 adds 30 × 86400000 milliseconds, that is 30 days.
        assertEquals(Arrays.asList("count : long = Number(CollectionFunc.size(orders))",
            "label : string = ConversionFunc.ConvertCharCollectionToString(initials)",
            "greeting : string = (firstName == null) ? name : ('Dear ' + firstName)",
            "mix : double = Number(Number(1) + (Number((2 * (-3)) % 4) / 2))",
            "calls : double = (Billing.rate(this) + this.twice(Number(count))) + MathFunc.abs(-best.total)",
            "loyal : boolean = CollectionFunc.contains(orders, best) && (best.customer == this)",
            "kind : string = (count == 0) ? 'none' : (count == 1) ? 'few' : (count == 2) ? 'few' : 'many'",
            "due : date = new Date(placed.getTime() + (30 * 86400000))", "due if !(placed == null)"), written);
        // Formatting must not add errors of its own.
        assertEquals("[]", context.errors.toString());

        StructuredType totals = shop.getStructuredType("Totals");
        // The view's who source is written as nested CONCAT calls, and this.c.name is written the
        // same as c.name.
        assertEquals("CONCAT(CONCAT(c.name,' '),c.name)",
            new ViewJpqlTermFormatter(context).format(((SourcePropertyImpl) totals.getProperty("who")).getSourceTerm()));
        List<String> services = new ArrayList<String>();
        for (Service service : shop.getEntity("Customer").getDependentOnServices())
            services.add(service.getName());
        // Customer depends on Billing through the Billing.rate call in calls.
        assertEquals(Arrays.asList("Billing"), services);
    }

    @Test
    public void filtersAndViewsAreWrittenAsJpql()
    {
        assertTrue(context.errors.toString(), shop.resolve(context));
        Entity customer = shop.getEntity("Customer");
        // The entity is aliased as Customer_alias, like() becomes like with the parameter :p,
        // greaterThan becomes >, and this.best.total loses its this.
        assertEquals("select Customer_alias from Customer Customer_alias where Customer_alias.name like :p and "
            + "Customer_alias.best.total > 5 order by Customer_alias.name asc, Customer_alias.id desc",
            new FilterServiceFactory().newFilterService(customer).getQueryString("byName"));
        List<String> roots = new ArrayList<String>();
        for (DataProperty root : ((CriteriaFilter) customer.getFilter("byName")).getDataPropertyRoots())
            roots.add(root.getName());
        // The roots are the first data property of each path in the criteria, in order of
        // appearance: name, then best from best.total.
        assertEquals(Arrays.asList("name", "best"), roots);
        // In the view query the root source c becomes the FROM item and the collection source os a
        // left outer join on c.orders. The view property spent is replaced by its source
        // expression everywhere: in the constructor, the condition and the ordering.
        assertEquals("SELECT NEW Totals(CONCAT(CONCAT(c.name,' '),c.name), SUM(os.total) + 1) FROM Customer c "
            + "LEFT OUTER JOIN c.orders os WHERE SUM(os.total) + 1 > :least ORDER BY SUM(os.total) + 1 desc",
            new FilterServiceFactory().newFilterService(shop.getStructuredType("Totals")).getQueryString("big"));
    }

    @Test
    public void termsMadeInCodeAreTypedWithoutScopes()
    {
        assertTrue(shop.resolve(context));
        // Flattening Line's entity-valued id order down to Order's primitive id gives the key
        // "order_id".
        PrimitiveIdInfoBean id = EntityHelper.getPrimitiveIdentityPropertiesClosure(shop.getEntity("Line"), shop, true).get("order_id");
        ASTermFormatter as = new ASTermFormatter(new ASTypeHelper(shop, context), shop, context);
        // The reference is typed long from Order's id, and the null test checks the one step on
        // the path that can be missing, order.
        assertEquals("order.id : long if (order == null)", as.format(id.getExpressionTerm()) + " : " + id.getExpressionTerm().getType()
            + " if " + as.format(id.getNullTestTerm()));
    }

    @Test
    public void faultyExpressionsAreReportedAtTheirLine()
    {
        // Each row from the sixth to the fourteenth holds one faulty expression, in the order of
        // the expected errors below.
        Model model = load("<model name='M'>",
            "<entity name='A'>",
            "  <id name='id' type='long'/>",
            "  <property name='n' type='string'/>",
            "  <property name='d' type='date'/>",
            "  <property name='e1' type='int' expression='n'/>",
            "  <property name='e2' type='int' expression='nope + 1'/>",
            "  <property name='e3' type='date' expression='d - 1'/>",
            "  <property name='e4' type='int' expression='id.x'/>",
            "  <property name='e5' type='boolean' expression='equals(n, n)'/>",
            "  <property name='e6' type='int' expression='sum(n)'/>",
            "  <property name='e7' type='string' expression='n == 1 ? n : d'/>",
            "  <method name='e8' returns='boolean' body='S.f(1)'/>",
            "  <criteria-filter name='e9' criteria='like(n, 1)'/>",
            "</entity>",
            "<service name='S'><function name='f'/></service>",
            "</model>");
        assertFalse(model.resolve(context));
        // Resolution goes on after an error, so all nine are reported in model order rather than
        // stopping at the first.
        assertEquals(Arrays.asList("ERROR m.xml:6: Type mismatch: string cannot be converted to int",
            "ERROR m.xml:7: Unknown name \"nope\"",
            "ERROR m.xml:8: Operator - needs numbers, not date and int",
            "ERROR m.xml:9: Unknown property \"x\" of long",
            "ERROR m.xml:10: Unknown function or method \"equals\"",
            "ERROR m.xml:11: sum needs a collection, not string",
            "ERROR m.xml:12: Type mismatch: string and int have no common type",
            "ERROR m.xml:13: f takes 0 arguments, not 1",
            "ERROR m.xml:14: Type mismatch: int cannot be converted to string"), context.errors);

        // The errors are cleared so the second model's syntax error is compared alone.
        context.errors.clear();
        assertFalse(load("<model name='M'>", "<entity name='A'>", "  <property name='n' type='int' expression='1 +'/>",
            "</entity>", "</model>").resolve(context));
        // Column 4 is just past the end of "1 +", where a right operand was expected.
        assertEquals(Arrays.asList("ERROR m.xml:3: Syntax error in expression \"1 +\" at column 4: unexpected end of expression"),
            context.errors);
    }
}
