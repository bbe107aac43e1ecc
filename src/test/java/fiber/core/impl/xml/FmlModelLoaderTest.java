/*
 * Tests loading the XML model format on four inputs: a well-formed model taken from the project
 * README, a model with structural faults, malformed XML, and type names that fail only once the
 * model is resolved. Every test loads through the persistence factory's loader with a shared
 * recorder. The tests then check the recorder's error list, where each entry carries the given
 * file name and the line of the fault. Loading and resolving are separate steps: loading builds
 * entities, views and services from the elements, and resolve links type names, mapped-by partners
 * and signatures, reporting what it cannot find.
 */
package fiber.core.impl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Function;
import fiber.core.api.view.View;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.Recorder;
import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class FmlModelLoaderTest
{
    private final Recorder context = new Recorder();

    /**
     * Every load names its source m.xml, so errors begin with that name, and their line numbers
     * count lines of the given string.
     */
    private Model load(String xml)
    {
        return new FmlModelPersistenceFactory().newModelLoader().loadModel(new StringReader(xml), new LocationImpl("m.xml"), context);
    }

    @Test
    public void theReadmeModelLoadsAndResolves() throws IOException
    {
        // Paths.get resolves README.md against the working directory, so the test must run from
        // the project root.
        String readme = new String(Files.readAllBytes(Paths.get("README.md")), "UTF-8");
        // Takes the text between the first ```xml fence and the next fence; 6 is the length of
        // ```xml, which skips the opening marker.
        Model model = load(readme.substring(readme.indexOf("```xml") + 6, readme.indexOf("```", readme.indexOf("```xml") + 6)));

        // Loading alone must report nothing; unknown type names would only show up when resolving.
        assertEquals("[]", context.errors.toString());
        assertEquals("shop", model.getAnnotationItem("ActionScriptGeneration", "Package"));
        Entity customer = model.getEntity("Customer");
        assertTrue(customer.isPersistentEntity());
        assertEquals("id", customer.getIdProperties().iterator().next().getName());
        assertEquals(3, customer.getDataProperties().size());
        assertEquals(40, customer.getDataProperty("name").getLength());
        assertTrue(customer.getFilter("byName").isCriteriaBased());
        assertEquals("like(name, pattern)", ((CriteriaFilter) customer.getFilter("byName")).getCriteriaExpression());
        Entity order = model.getEntity("Order");
        assertEquals("ORDERS", order.getAnnotationItem("ServerProperties", "Table"));
        assertTrue(order.getDataProperty("total").isOptional());
        assertEquals(DataProperty.AssociationCardinality.MANY_TO_ONE, order.getDataProperty("customer").getAssociationCardinality());
        View summary = (View) model.getStructuredType("OrderSummary");
        assertTrue(summary.getSources().iterator().next().isRoot());
        assertTrue(summary.getProperty("customerName").isSource());
        Function invoice = model.getService("Billing").getFunction("invoice");
        assertEquals("invoiceFilter", invoice.getAnnotationItem("ActionScriptGeneration", "SerializationFilter"));
        // Entities and services are compared by name, and the first entity and first service
        // returned are expected to be Customer and Billing.
        assertEquals(Arrays.asList("Customer", "Order", "OrderSummary", "Billing"),
            Arrays.asList(model.getEntities().iterator().next().getName(), order.getName(), summary.getName(),
                model.getServices().iterator().next().getName()));

        // The error list is the failure message, showing what did not resolve; the checks after
        // this one read links that resolving makes.
        assertTrue(context.errors.toString(), model.resolve(context));
        // The orders property now has a resolved collection type, its mapped-by partner is Order's
        // customer property, and it reports itself one-to-many.
        assertEquals("Order[]", customer.getProperty("orders").getType().getExpression());
        assertSame(order.getProperty("customer"), customer.getDataProperty("orders").getMappedByProperty());
        assertEquals(DataProperty.AssociationCardinality.ONE_TO_MANY, customer.getDataProperty("orders").getAssociationCardinality());
        assertEquals("(pattern : string) : Customer[]", customer.getFilter("byName").getSignature().getExpression());
        assertEquals(1, ((CriteriaFilter) customer.getFilter("byName")).getOrderTerms().size());
        assertSame(order, invoice.getSignature().getParameterType("order"));
        // The view's second source is typed Customer and carries an index term.
        assertSame(customer, summary.getSources().toArray(new fiber.core.api.view.Source[0])[1].getType());
        assertTrue(summary.getSources().toArray(new fiber.core.api.view.Source[0])[1].getIndexTerm() != null);
        assertTrue(customer.guardsChecked());
    }

    @Test
    public void faultsOfFormAreReportedAtTheirLineAndNoModelIsReturned()
    {
        // Each fault sits on its own line so every expected message can be tied to a line from 3
        // to 9; the model as a whole is rejected and load returns null.
        assertNull(load("<model name='M'>\n"
            + "<entity name='A'>\n"
            + "  <property type='int'/>\n"
            + "  <id name='x' type='int' length='ten'/>\n"
            + "  <colour name='c'/>\n"
            + "  <annotation name='G'><item>v</item><annotation name='H'/></annotation>\n"
            + "</entity>\n"
            + "<view name='A'/>\n"
            + "<service name='S'><function name='f'><param name='p'/></function></service>\n"
            + "</model>"));
        assertEquals(Arrays.asList(
            "ERROR m.xml:3: The element <property> has no name",
            "ERROR m.xml:4: Bad length \"ten\" or cardinality \"null\" of \"x\": the length is a number, the cardinality one of "
                + "one-to-one, one-to-many, many-to-one, many-to-many",
            "ERROR m.xml:5: Unknown element <colour> in <entity>",
            "ERROR m.xml:6: The element <item> has no name",
            "ERROR m.xml:6: Unknown element <annotation> in <annotation>",
            "ERROR m.xml:8: Duplicate name \"A\" in <model>",
            "ERROR m.xml:9: The element <param> has no type"), context.errors);
    }

    @Test
    public void malformedXmlIsReportedAtItsLine()
    {
        assertNull(load("<model name='M'>\n<entity name='A'>\n</model>"));
        assertEquals(1, context.errors.size());
        assertTrue(context.errors.get(0), context.errors.get(0).startsWith("ERROR m.xml:3: Malformed model file: "));
    }

    @Test
    public void unknownTypeNamesAreReportedAtTheirLineWhenResolving()
    {
        // Unknown type names pass loading untouched; Bee[] will be reported as its element type
        // Bee.
        Model model = load("<model name='M'>\n"
            + "<entity name='A'>\n"
            + "  <property name='b' type='Bee[]'/>\n"
            + "  <method name='m' returns='A'><param name='p' type='Sea'/></method>\n"
            + "</entity>\n"
            + "<service name='S'><function name='f' returns='Dee'/></service>\n"
            + "</model>");
        assertEquals("[]", context.errors.toString());

        assertFalse(model.resolve(context));
        assertFalse(model.isResolved());
        assertEquals(Arrays.asList("ERROR m.xml:3: Unknown type \"Bee\"", "ERROR m.xml:4: Unknown type \"Sea\"",
            "ERROR m.xml:6: Unknown type \"Dee\""), context.errors);
    }
}
