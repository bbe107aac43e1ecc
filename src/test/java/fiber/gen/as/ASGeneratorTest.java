/*
 * Every test works on one small model loaded once per test instance. In it, Customer takes the
 * model-wide package shop. Order takes shop.orders, has its own packages for the implicit service
 * and the interfaces, switches on the offline adapter and declares an LCDS server. Generators
 * write under a fresh temporary folder and add each written path, relative to that folder, to a
 * set the tests inspect. Errors go to the shared recorder, whose list doubles as the failure
 * message.
 */
package fiber.gen.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.Recorder;
import fiber.gen.as.offline.OfflineAdapterGenerator;
import fiber.gen.as.utils.ASGenerationUtils;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parts of an ActionScript run that live in their own packages: the offline adapter, the
 * implicit data management service, and types imported from another package.
 */
public class ASGeneratorTest
{
    /**
     * Only Order names an ImplicitServicePackage, an InterfacePackage and GenerateOfflineAdapter;
     * the Desk service returns both entities, one of them as a collection.
     */
    private static final String MODEL = "<model name='Shop'>"
            + "<annotation name='ActionScriptGeneration'><item name='Package'>shop</item></annotation>"
            + "<entity name='Customer'><id name='id' type='long'/><property name='name' type='string'/></entity>"
            + "<entity name='Order'><annotation name='ActionScriptGeneration'><item name='Package'>shop.orders</item>"
            + "<item name='ImplicitServicePackage'>shop.services</item><item name='InterfacePackage'>shop.api</item>"
            + "<item name='GenerateOfflineAdapter'>true</item>"
            + "</annotation><annotation name='ServerProperties'><item name='ServerType'>LCDS</item></annotation>"
            + "<id name='id' type='long'/><property name='customer' type='Customer'/></entity>"
            + "<service name='Desk'><function name='latest' returns='Order'/><function name='all' returns='Customer[]'/></service></model>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Recorder context = new Recorder();

    /**
     * Loaded but not resolved; the tests hand it to generators as loaded, and only one test calls
     * resolve itself.
     */
    private final Model model = new FmlModelPersistenceFactory().newModelLoader().loadModel(new StringReader(MODEL),
            new LocationImpl("m.xml"), context);

    @Test
    public void writesTheOfflineAdapterAndTheImplicitServiceInTheirPackages() throws Exception
    {
        File dir = tmp.newFolder();
        ASGenerator generator = new ASGenerator(model);
        generator.setBuildContext(context);
        Set<String> files = new TreeSet<String>();

        // generate returns false on failure. The expected paths follow Order's annotations: the
        // adapter goes to an offline subpackage of shop.orders and the service pair to
        // shop.services.
        assertTrue(context.errors.toString(), generator.generate(dir.getPath(), files));
        assertTrue(files.toString(), files.containsAll(Arrays.asList("shop/orders/offline/OrderOfflineAdapter.as",
                "shop/services/_Super_OrderService.as", "shop/services/OrderService.as", "shop/orders/_Super_Order.as")));
        // The map groups written paths by the type that produced them, so the adapter is listed
        // under Order.
        assertTrue(files.toString(), generator.getGeneratedFilesMap().get("Order").contains("shop/orders/offline/OrderOfflineAdapter.as"));
        String superOrder = new String(Files.readAllBytes(new File(dir, "shop/orders/_Super_Order.as").toPath()), "UTF-8");
        // Order's customer property has a type from package shop, so the base class in shop.orders
        // must import it.
        assertTrue(superOrder, superOrder.contains("import shop.Customer;"));
    }

    @Test
    public void interfacesOfTheTypeAndItsImplicitServiceGoToTheInterfacePackage() throws Exception
    {
        ASGenerator generator = new ASGenerator(model);
        generator.setBuildContext(context);
        generator.setGenerateInterfaces(true);
        Set<String> files = new TreeSet<String>();

        assertTrue(context.errors.toString(), generator.generate(tmp.newFolder().getPath(), files));
        // With interfaces switched on, both the entity interface and its service interface land in
        // shop.api, Order's InterfacePackage.
        assertTrue(files.toString(), files.containsAll(Arrays.asList("shop/api/IOrder.as", "shop/api/IOrderService.as")));
    }

    @Test
    public void serviceFunctionsReturningEntitiesOrTheirCollectionsNameThoseEntities()
    {
        // The helper reads return types, so the model is resolved first. latest returns Order and
        // all returns a Customer collection, which counts as its element entity.
        assertTrue(model.resolve(context));
        assertEquals(Arrays.asList("Order", "Customer"),
                new ASGenerationUtils().getUniqueEntityReturnTypesForFunctions(model.getService("Desk")));
    }

    /**
     * ASGenerator sets the package map, which builds the template helpers, before the build
     * context; the helpers must still report to that context.
     */
    @Test
    public void offlineAdapterHelpersUseTheBuildContextSetLast()
    {
        Entity order = model.getEntity("Order");
        OfflineAdapterGenerator generator = new OfflineAdapterGenerator(model, order, null, null);
        // The package map goes in before the build context, in the same order ASGenerator uses.
        generator.setPackageMap(ASGenerationUtils.buildPackageMap(new ASPackageNameResolver(), model));
        generator.setBuildContext(context);
        // The template prints, via FreeMarker's ?c, whether the term formatter holds the same
        // build context as the generator, then the count of filter names; Order declares no
        // filters, hence 0.
        generator.setTemplateSource("${termFormatter.buildContext.equals(buildContext)?c} ${offlineHelper.filterNames?size}");
        StringWriter out = new StringWriter();

        assertTrue(context.errors.toString(), generator.generate(out));
        assertEquals("true 0", out.toString());
        assertTrue(Arrays.asList(new ASGenerator(model).getTemplateNames(true))
                .contains("fiber/gen/as/offline/ASOfflineAdapter.ftl"));
    }
}
