/*
 * Tests how the type helpers write model types as ActionScript type names and collect the imports
 * those names need. A package map built from the model's annotations gives each type its package.
 * A helper made for a context type, with home package shop, decides whether a name stays short or
 * must be qualified. The second test shows that signature settings persist on the helper and shape
 * every function type formatted afterwards until reset.
 */
package fiber.gen.as.wrapper;

import static org.junit.Assert.assertEquals;

import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.type.CollectionTypeImpl;
import fiber.core.impl.type.FunctionTypeImpl;
import fiber.core.impl.type.base.BaseTypesImpl;
import fiber.core.impl.xml.FmlModelLoader;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.utils.ASGenerationUtils;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class ASServiceGenTypeHelperTest
{
    private final BaseTypesImpl base = BaseTypesImpl.getInstance();

    /**
     * Loaded with a fresh build context whose errors go unchecked. Customer has a property named
     * Order of type Order, the clash the qualified-name case relies on.
     */
    private final Model model = new FmlModelLoader().loadModel(new StringReader(
            "<model name='Shop'><annotation name='ActionScriptGeneration'><item name='Package'>shop</item></annotation>"
                + "<entity name='Customer'><id name='id' type='long'/><property name='Order' type='Order'/></entity>"
                + "<entity name='Order'><annotation name='ActionScriptGeneration'><item name='Package'>shop.orders</item>"
                + "</annotation><id name='id' type='long'/></entity>"
                + "<service name='billing'><function name='ping' returns='int'/></service></model>"),
            new LocationImpl("m.xml"), new BuildContextImpl());

    /**
     * Built from the Package annotations, so Order's package is shop.orders while Customer stays
     * in shop.
     */
    private final Map<String, String> packageMap = ASGenerationUtils.buildPackageMap(new ASPackageNameResolver(), model);

    private final StructuredType customer = model.getStructuredType("Customer");
    private final StructuredType order = model.getStructuredType("Order");

    private ASServiceGenTypeHelper helper(StructuredType contextType)
    {
        // The home package is set right after construction, before any type is formatted.
        ASServiceGenTypeHelper helper = new ASServiceGenTypeHelper(model, new BuildContextImpl(), packageMap, contextType);
        helper.setHomePackage("shop");
        return helper;
    }

    @Test
    public void namesTypesInActionScriptAndImportsThemFromTheirPackages()
    {
        ASServiceGenTypeHelper helper = helper(null);
        // long, float and double all become Number, char becomes String, and the opaque type
        // becomes Object.
        String[][] expected = {{"boolean", "Boolean"}, {"int", "int"}, {"long", "Number"}, {"float", "Number"},
            {"double", "Number"}, {"string", "String"}, {"char", "String"}, {"date", "Date"},
            {"blob", "ByteArray"}, {"opaque", "Object"}};
        for (String[] names : expected)
            assertEquals(names[0], names[1], helper.format(base.getType(names[0])));
        // A collection becomes ArrayCollection, whatever its element type.
        assertEquals("ArrayCollection", helper.format(new CollectionTypeImpl(order)));
        assertEquals("Order", helper.format(order));
        assertEquals("Customer", helper.format(customer));
        // A service is imported as its wrapper class, whose name is capitalized.
        assertEquals("Billing", helper.addImport("billing", false));
        // The imports hold what the calls above needed: ByteArray for blob, ArrayCollection for
        // collections, the qualified Order from shop.orders, and Customer and Billing by their
        // short names.
        assertEquals("[Billing, Customer, flash.utils.ByteArray, mx.collections.ArrayCollection, shop.orders.Order]",
                helper.getImports().toString());

        // In a type with a property of the same name, the type name is written qualified.
        assertEquals("shop.orders.Order", helper(customer).format(order));

        // Without a package map, a plain helper finds the package from the annotations.
        ASTypeHelper plain = new ASTypeHelper(model, new BuildContextImpl());
        assertEquals("Order", plain.format(order));
        assertEquals("[shop.orders.Order]", plain.getImports().toString());
    }

    @Test
    public void signatureSettingsApplyToTheSignaturesFormattedNext()
    {
        ASServiceGenTypeHelper helper = helper(null);
        // Parameter names pair with parameter types by position: doc is opaque and items a
        // collection of Order.
        Type signature = new FunctionTypeImpl(Arrays.asList("doc", "items"),
                Arrays.<Type>asList(base.getOpaqueType(), new CollectionTypeImpl(order)), null);
        assertEquals("(doc:Object, items:ArrayCollection)", helper.format(signature));

        // The opaque group for doc turns it into DocumentReference, imported from
        // mx.rpc.livecycle, and the variable-length flag writes the last parameter as ... items
        // with no type.
        helper.setOpaqueAnnotationGroup(Collections.singletonMap("doc", "LCES-Document"));
        helper.setSignatureIsVariableLength(true);
        assertEquals("(doc:DocumentReference, ... items)", helper.format(signature));
        assertEquals(true, helper.getImports().contains("mx.rpc.livecycle.DocumentReference"));

        // Both settings held over the previous call; resetting them brings back the first form.
        helper.clearOpaqueClarification();
        helper.setSignatureIsVariableLength(false);
        assertEquals("(doc:Object, items:ArrayCollection)", helper.format(signature));

        // A current clarification writes the given type name in place of Object for the opaque
        // parameter.
        helper.setCurrentOpaqueClarification("XML");
        assertEquals("(doc:XML, items:ArrayCollection)", helper.format(signature));
    }
}
