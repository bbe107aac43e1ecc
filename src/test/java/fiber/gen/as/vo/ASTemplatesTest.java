/*
 * Generates ActionScript from one model with the plain generator, the Gravity variant and the form
 * generator. The tests then check declarations by searching the written files for exact snippets.
 * The model covers these annotation-driven cases: a service managing Customer with a paged fill
 * function and an update operation, a validated string property, derived properties and a method,
 * an LCDS entity with an implicit service, and a service with no service type. Each test writes to
 * its own temporary folder, kept in a field that the read helpers resolve paths against. Snippets
 * include newlines and indentation, so template whitespace changes fail these tests.
 */
package fiber.gen.as.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fiber.core.api.Model;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.Recorder;
import fiber.gen.as.ASGenerator;
import fiber.gen.as.GravityASGenerator;
import fiber.gen.as.form.FormComponentGenerator;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the ActionScript generators on a small model and reads the declarations the templates
 * wrote.
 */
public class ASTemplatesTest
{
    /**
     * DataManagement names billing as manager of Customer, with page as fill function and
     * save(item,origItem) as update operation. The annotation named page holds that function's
     * paging settings. Inside the attributes, &quot; and &gt; make the condition name != "" and
     * the expression id > 0.
     */
    private static final String MODEL = "<model name='Shop'>"
            + "<annotation name='ActionScriptGeneration'><item name='Package'>shop</item></annotation>"
            + "<entity name='Customer'><annotation name='DataManagement'><item name='managingService'>billing</item>"
            + "<item name='fillFunc'>page</item><item name='update'>save(item,origItem)</item></annotation>"
            + "<annotation name='page'><item name='pagingEnabled'>true</item><item name='pageSize'>10</item></annotation>"
            + "<id name='id' type='long'/><property name='name' type='string' length='40'><style>"
            + "<validation condition='name != &quot;&quot;' bundle='errors' key='name.empty'/></style></property>"
            + "<property name='orders' type='Order[]' mapped-by='customer'/>"
            + "<property name='known' type='boolean' expression='id &gt; 0'/><property name='title' type='string' expression='label(1)'/>"
            + "<method name='label' returns='string' body='name'><param name='n' type='int'/></method></entity>"
            + "<entity name='Order'><annotation name='ServerProperties'><item name='ServerType'>LCDS</item></annotation>"
            + "<id name='id' type='long'/><property name='customer' type='Customer'/>"
            + "<criteria-filter name='byTotal' criteria='greaterThan(id, least)'><param name='least' type='long'/></criteria-filter></entity>"
            + "<service name='billing'><annotation name='ActionScriptGeneration'><item name='ServiceType'>RemoteObject</item></annotation>"
            + "<function name='invoice' returns='string'><param name='order' type='Order'/></function>"
            + "<function name='page' returns='Customer[]'><param name='startIndex' type='int'/><param name='numItems' type='int'/></function>"
            + "<function name='save'><param name='item' type='Customer'/><param name='origItem' type='Customer'/></function></service>"
            + "<service name='local'><function name='ping' returns='int'/></service>"
            + "</model>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Recorder context = new Recorder();
    /**
     * Set at the start of each test, before any read.
     */
    private File dir;

    private Model load()
    {
        // Each call parses the model afresh and returns it unresolved.
        Model model = new FmlModelPersistenceFactory().newModelLoader().loadModel(new StringReader(MODEL),
                new LocationImpl("m.xml"), context);
        return model;
    }

    private String read(String path) throws Exception
    {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }

    /**
     * Fails at the first missing snippet, printing the whole file so the mismatch can be seen.
     */
    private void assertHas(String path, String... parts) throws Exception
    {
        String text = read(path);
        for (String part : parts)
            assertTrue(path + " lacks " + part + ":\n" + text, text.contains(part));
    }

    @Test
    public void valueObjectsAndServiceWrappersDeclareTheirClasses() throws Exception
    {
        dir = tmp.newFolder();
        ASGenerator generator = new ASGenerator(load());
        generator.setBuildContext(context);
        Set<String> files = new HashSet<String>();

        assertTrue(context.errors.toString(), generator.generate(dir.getPath(), files));
        assertEquals(context.errors.toString(), 0, context.errors.size());
        // Twelve distinct paths; a HashSet would count a path written twice only once.
        assertEquals(12, files.size());
        // Customer lands in package shop, and the derived known getter returns its translated
        // expression, with the literal written as Number(0).
        assertHas("shop/_Super_Customer.as", "package shop\n{\nimport mx.collections.ArrayCollection;\n",
                "public class _Super_Customer\n", "protected var _model:_CustomerEntityMetadata;",
                "public function get orders():ArrayCollection", "public function set name(value:String):void",
                "public function get known():Boolean\n    {\n        return id > Number(0);");
        // known is derived from an expression, so it gets a getter and no setter.
        assertTrue(!read("shop/_Super_Customer.as").contains("set known"));
        // The call label(1) in title's expression becomes a call on this, and the method's body
        // name is returned as written.
        assertHas("shop/_Super_Customer.as", "public function get title():String\n    {\n        return this.label(1);",
                "public function label(n:int):String\n    {\n        return name;");
        // The concrete class only extends the generated base and carries the RemoteClass alias.
        assertHas("shop/Customer.as", "package shop\n{\n[RemoteClass(alias=\">Customer\")]\npublic class Customer extends _Super_Customer\n");
        // The metadata lists required properties and the length limit 40 from name, and sets up a
        // validator for name. The style condition is negated, with "" written as '', and when it
        // fails it pushes the message looked up in bundle errors by key name.empty.
        assertHas("shop/_CustomerEntityMetadata.as", "public class _CustomerEntityMetadata\n",
                "REQUIRED_PROPERTY_NAMES:Array = [\"name\", \"orders\", \"title\"];", "MAX_LENGTHS:Object = {\"name\": 40};",
                "[ResourceBundle(\"errors\")]", "_nameValidator = new StringValidator();\n        _nameValidator.required = true;\n        _nameValidator.maxLength = 40;",
                "_nameValidator.validate(_instance.name, true).results",
                "if (!(_instance.name != ''))\n            messages.push(ResourceManager.getInstance().getString(\"errors\", \"name.empty\"));");
        // The RemoteObject destination joins model and service names with a dot. Because billing
        // manages Customer, page becomes a managed query using the page annotation's paging
        // settings and save a managed operation. Their wrappers send fewer arguments: page none,
        // save only item.
        assertHas("shop/_Super_Billing.as", "import mx.rpc.remoting.RemoteObject;",
                "new RemoteObject(\"Shop.billing\")",
                "public function invoice(order:Order):AsyncToken\n    {\n        return serviceControl.getOperation(\"invoice\").send(order);",
                "customerManager.service = serviceControl;", "managedQuery = new ManagedQuery(\"page\");\n        managedQuery.parameters = \"startIndex,numItems\";\n"
                + "        managedQuery.pagingEnabled = true;\n        managedQuery.positionalPagingParameters = false;\n        managedQuery.pageSize = 10;",
                "managedOperation = new ManagedOperation(\"save\", \"update\");\n        managedOperation.parameters = \"item,origItem\";",
                "serviceControl.managers = [customerManager];", "public function page():AsyncToken\n    {\n        return serviceControl.getOperation(\"page\").send();",
                "public function save(item:Customer):AsyncToken\n    {\n        return serviceControl.getOperation(\"save\").send(item);");
        assertHas("shop/Billing.as", "public class Billing extends _Super_Billing\n");
        // local names no ServiceType, and its ping function throws IllegalOperationError, while
        // billing's functions call the server.
        assertHas("shop/_Super_Local.as", "public function ping():AsyncToken", "throw new IllegalOperationError(");
        // The LCDS entity Order gets an implicit OrderService: its criteria filter byTotal becomes
        // a fill on the data service, and it offers deleteOrder.
        assertHas("shop/_Super_OrderService.as", "public class _Super_OrderService\n",
                "public function byTotal(least:Number):AsyncToken\n    {\n        return dataService.fill(new ArrayCollection(), \"byTotal\", least);",
                "public function deleteOrder(order:Order):AsyncToken");
        assertHas("shop/OrderService.as", "public class OrderService extends _Super_OrderService\n");
    }

    @Test
    public void gravityAddsTheInterfacesAndTheManifest() throws Exception
    {
        dir = tmp.newFolder();
        GravityASGenerator generator = new GravityASGenerator(load());
        generator.setBuildContext(context);

        // Null is passed instead of a path set; the test reads the written files from the folder
        // directly.
        assertTrue(context.errors.toString(), generator.generate(dir.getPath(), null));
        // Under Gravity, interfaces go to shop.api, entity classes to shop.domain and service
        // classes to shop.service, although the model names only shop.
        assertHas("shop/api/ICustomer.as", "package shop.api\n{\nimport mx.collections.ArrayCollection;\n",
                "public interface ICustomer\n", "function get orders():ArrayCollection;");
        assertHas("shop/domain/_Super_Customer.as", "import shop.api.ICustomer;", "public class _Super_Customer implements ICustomer\n");
        assertHas("shop/api/ICustomer.as", "function label(n:int):String;");
        // Interface signatures use interface types, so entity parameters become IOrder or
        // ICustomer.
        assertHas("shop/api/IBilling.as", "function invoice(order:IOrder):AsyncToken;", "function page():AsyncToken;",
                "function save(item:ICustomer):AsyncToken;");
        assertHas("shop/service/_Super_Billing.as", "public class _Super_Billing implements IBilling\n",
                "public function invoice(order:IOrder):AsyncToken");
        assertHas("shop/api/IOrderService.as", "function byTotal(least:Number):AsyncToken;",
                "function createOrder(order:IOrder):AsyncToken;");
        // The manifest is named after the model and maps each interface to its implementing class.
        assertHas("Shop.xml", "<bundle name=\"Shop\">",
                "<export interface=\"shop.api.ICustomer\" class=\"shop.domain.Customer\"/>",
                "<export interface=\"shop.api.IBilling\" class=\"shop.service.Billing\"/>",
                "<export interface=\"shop.api.IOrderService\" class=\"shop.service.OrderService\"/>");
    }

    @Test
    public void formSavesNoDerivedProperty() throws Exception
    {
        dir = tmp.newFolder();
        Model model = load();
        FormComponentGenerator generator = new FormComponentGenerator(model, model.getEntity("Customer"));
        generator.setBuildContext(context);

        assertTrue(context.errors.toString(), generator.generate(dir.getPath(), null));
        // The derived boolean known still gets a checkbox, but the form never assigns it back to
        // the item, while name is saved.
        assertHas("shop/forms/_SuperCustomerForm.mxml", "<mx:CheckBox id=\"knownInput\"", "item.name = nameInput.text;");
        assertTrue(!read("shop/forms/_SuperCustomerForm.mxml").contains("item.known ="));
    }
}
