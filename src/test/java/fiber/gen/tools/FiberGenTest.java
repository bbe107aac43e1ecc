/*
 * Runs FiberGen on examples/shop.xml with command-line style arguments and checks the written
 * files and the reported messages. run gives each call a new FiberGen whose build context records
 * error and info messages into lists that are cleared first, so each assertion sees only the
 * latest run. message formats a key from the error bundle, so expected texts come from the bundle
 * rather than being written out. The last test drives FiberGenTask and expects a BuildException
 * when generation fails.
 */
package fiber.gen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fiber.core.api.Location;
import fiber.core.impl.BuildContextImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs FiberGen on the example model as the command line does, and on faulty arguments.
 */
public class FiberGenTest {

    private static final String MODEL = "examples/shop.xml";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ResourceBundle bundle = ResourceBundle.getBundle("fiber/gen/tools/error");
    private final List<String> errors = new ArrayList<String>();
    private final List<String> infos = new ArrayList<String>();

    private boolean run(String... args) {
        errors.clear();
        infos.clear();
        FiberGen fiberGen = new FiberGen();
        fiberGen.setBuildContext(new BuildContextImpl() {
            public void error(Location location, String message, Object... args) {
                // The base behaviour is kept; the message is also recorded, formatted the way the
                // tool's arguments would fill it.
                super.error(location, message, args);
                // A message without arguments is stored as given and not passed through
                // MessageFormat, so its quotes and braces are compared verbatim.
                errors.add(args.length > 0 ? MessageFormat.format(message, args) : message);
            }

            public void info(String message) {
                // super.info is not called, so info output is captured only in the list.
                infos.add(message);
            }
        });
        return fiberGen.run(args);
    }

    private String message(String key, Object... args) {
        return MessageFormat.format(bundle.getString(key), args);
    }

    private String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Test
    public void loadsTheModelAndGeneratesNothingWithoutGen() throws Exception {
        File out = tmp.newFolder();
        // -v makes the loadingFrom message appear among the infos. Without -gen, nothing is
        // written to the output folder.
        assertTrue(run(MODEL, "-o", out.getPath(), "-v"));
        assertTrue(infos.contains(message("loadingFrom", MODEL)));
        assertEquals(0, out.list().length);
    }

    @Test
    public void generatesTheJavaBeansAndServicesOfTheExample() throws Exception {
        File out = tmp.newFolder();
        assertTrue(run(MODEL, "-gen", "java", "-o", out.getPath(), "-v"));
        File shop = new File(out, "shop");
        // The ten files are a super class and child class for each entity and for the Orders
        // service, plus OrderAssembler and OrderLinePK. The count check below rules out any extra
        // file.
        for (String name : new String[] {"_Super_Customer", "Customer", "_Super_Order", "Order", "OrderAssembler",
                "_Super_OrderLine", "OrderLine", "OrderLinePK", "_Super_Orders", "Orders"}) {
            assertTrue(name, new File(shop, name + ".java").isFile());
            assertTrue(name, infos.contains(message("generatedFile", "shop/" + name + ".java")));
        }
        assertEquals(10, shop.list().length);

        String superOrder = read(shop, "_Super_Order.java");
        assertTrue(superOrder, superOrder.contains("public abstract class _Super_Order implements java.io.Serializable"));
        assertTrue(superOrder, superOrder.contains("import java.util.Date;"));
        assertTrue(superOrder, superOrder.contains("private List<OrderLine> _lines;"));
        assertTrue(superOrder, superOrder.contains("@ManyToOne(fetch="));
        assertTrue(superOrder, superOrder.contains("public void setPlaced(Date placed)"));
        assertTrue(read(shop, "Order.java").contains("@Table(name=\"ORDERS\")"));
        assertTrue(read(shop, "_Super_OrderLine.java").contains("@IdClass(OrderLinePK.class)"));
        String orders = read(shop, "_Super_Orders.java");
        assertTrue(orders, orders.contains("public abstract Order placeOrder(Customer customer, List<OrderLine> lines);"));
        assertTrue(orders, orders.contains("public abstract void cancel(long orderId);"));
    }

    @Test
    public void keepsAnEditedChildClassAndRewritesItsSuperClass() throws Exception {
        File out = tmp.newFolder();
        assertTrue(run(MODEL, "-gen", "java", "-e", "Customer", "-o", out.getPath()));
        File child = new File(out, "shop/Customer.java");
        File superClass = new File(out, "shop/_Super_Customer.java");
        // Both files are overwritten. The second run must leave the child untouched but rewrite
        // the super class.
        Files.write(child.toPath(), "edited".getBytes("UTF-8"));
        Files.write(superClass.toPath(), "edited".getBytes("UTF-8"));

        assertTrue(run(MODEL, "-gen", "java", "-e", "Customer", "-o", out.getPath()));
        assertEquals("edited", read(out, "shop/Customer.java"));
        assertTrue(read(out, "shop/_Super_Customer.java").contains("class _Super_Customer"));
    }

    @Test
    public void reportsFaultyArgumentsWithTheBundleMessages() throws Exception {
        String out = tmp.newFolder().getPath();

        // Each faulty call must produce exactly its own error followed by the usage text.
        assertFalse(run("-o", out));
        assertEquals(List.of(bundle.getString("missingModel"), bundle.getString("usage")), errors);

        assertFalse(run(MODEL, "-x"));
        assertEquals(List.of("unknown switch: -x", bundle.getString("usage")), errors);

        assertFalse(run(MODEL, "-o"));
        assertEquals(List.of("missing value of switch: -o", bundle.getString("usage")), errors);

        String missing = new File(out, "missing.xml").getPath();
        String reason = null;
        try {
            // The reason comes from opening the same missing path, so the expected text matches
            // the platform's own exception message.
            new FileReader(missing).close();
        } catch (FileNotFoundException e) {
            reason = e.getLocalizedMessage();
        }
        assertFalse(run(missing, "-o", out));
        assertEquals(List.of(message("unableToFind", missing, reason)), errors);
        // For an empty model path only the failure is checked, not the messages.
        assertFalse(run("", "-o", out));

        assertFalse(run(MODEL, "-gen", "java", "-e", "Nobody", "-o", out));
        assertEquals(List.of(message("cantFindEntity", "Nobody", MODEL)), errors);

        assertFalse(run(MODEL, "-gen", "java", "-s", "Nothing", "-o", out));
        assertEquals(List.of(message("cantFindService", "Nothing", MODEL)), errors);

        // A -gen value other than java is taken as a generator class name, and loading that class
        // fails here.
        assertFalse(run(MODEL, "-gen", "no.such.Generator", "-o", out));
        assertEquals(List.of(message("cantLoadGenerator", "no.such.Generator")), errors);
    }

    @Test
    public void sapRunsTheStandInGeneratorsOnTheClassPath() throws Exception {
        File all = tmp.newFolder();
        // sap writes the same ten files. Adding -e and -s limits the output to the Customer entity
        // and the Orders service, giving four files.
        assertTrue(run(MODEL, "-gen", "sap", "-o", all.getPath()));
        assertEquals(10, new File(all, "shop").list().length);

        File some = tmp.newFolder();
        assertTrue(run(MODEL, "-gen", "sap", "-e", "Customer", "-s", "Orders", "-o", some.getPath()));
        assertEquals(Set.of("_Super_Customer.java", "Customer.java", "_Super_Orders.java", "Orders.java"),
                Set.of(new File(some, "shop").list()));
    }

    @Test
    public void theAntTaskFailsTheBuildOnAFailedRun() throws Exception {
        File out = tmp.newFolder();
        FiberGenTask task = new FiberGenTask();
        task.setGenerator("java");
        task.setOutputDir(out.getPath());
        task.setModel(MODEL);
        task.execute();
        assertTrue(new File(out, "shop/Order.java").isFile());

        File lcds = new File(out, "lcds.xml");
        Files.write(lcds.toPath(), ("<model name='Bad'><entity name='Thing'><annotation name='ServerProperties'>"
                + "<item name='ServerType'>LCDS</item></annotation><id name='id' type='long'/></entity></model>").getBytes("UTF-8"));
        // The same task is reused with a model declaring ServerType LCDS. That run must throw a
        // BuildException whose message names the model path.
        task.setModel(lcds.getPath());
        try {
            task.execute();
            fail("no datasource, yet the build went on");
        } catch (BuildException e) {
            assertEquals("Code generation from the model " + lcds.getPath() + " failed", e.getMessage());
        }
    }
}
