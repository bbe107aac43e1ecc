/*
 * Checks how JavaTypeHelper and FullyQualifiedTypeHelper write model types as Java type names. The
 * model puts Customer in the model package app and Rate in app.ref, so imports can be compared
 * from either package. format returns the plain and boxed names of one base type.
 */
package fiber.gen.java;

import static org.junit.Assert.assertEquals;

import fiber.core.api.Model;
import fiber.core.api.type.Type;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.type.CollectionTypeImpl;
import fiber.core.impl.type.base.BaseTypesImpl;
import fiber.core.impl.xml.FmlModelLoader;

import java.io.StringReader;
import java.util.Set;

import org.junit.Test;

public class JavaTypeHelperTest {

    private final BaseTypesImpl base = BaseTypesImpl.getInstance();

    private final Model model = new FmlModelLoader().loadModel(new StringReader(
        "<model name='M'><annotation name='JavaGeneration'><item name='Package'>app</item></annotation>"
            + "<entity name='Customer'><id name='id' type='long'/></entity>"
            + "<entity name='Rate'><annotation name='JavaGeneration'><item name='Package'>app.ref</item></annotation>"
            + "<id name='code' type='string'/></entity></model>"),
        new LocationImpl("test.xml"), new BuildContextImpl());

    private String[] format(JavaTypeHelper helper, String baseType) {
        Type type = base.getType(baseType);
        // Index 0 holds the plain form and index 1 the boxed form, matching columns 1 and 2 of
        // each expected row.
        return new String[] {helper.format(type), helper.formatBoxed(type)};
    }

    @Test
    public void writesJavaNamesAndImportsOutsideTheHomePackage() {
        JavaTypeHelper helper = new JavaTypeHelper(model);
        // Each row lists a base type name, its Java type and its boxed type. blob stays byte[] and
        // opaque stays Object in both forms, since neither has a primitive form.
        String[][] expected = {{"boolean", "boolean", "Boolean"}, {"int", "int", "Integer"}, {"long", "long", "Long"},
            {"float", "float", "Float"}, {"double", "double", "Double"}, {"char", "char", "Character"},
            {"string", "String", "String"}, {"date", "Date", "Date"}, {"blob", "byte[]", "byte[]"},
            {"opaque", "Object", "Object"}};
        for (String[] names : expected) {
            String[] actual = format(helper, names[0]);
            assertEquals(names[0], names[1], actual[0]);
            assertEquals(names[0], names[2], actual[1]);
        }
        assertEquals("List<Integer>", helper.format(new CollectionTypeImpl(base.getType("int"))));
        assertEquals("List<Rate>", helper.format(new CollectionTypeImpl(model.getEntity("Rate"))));
        assertEquals("Customer", helper.format(model.getEntity("Customer")));
        // getImports takes the home package. The entity in that package is left out and the one in
        // the other package is included, alongside java.util.Date and java.util.List.
        assertEquals(Set.of("java.util.Date", "java.util.List", "app.ref.Rate"), helper.getImports("app"));
        assertEquals(Set.of("java.util.Date", "java.util.List", "app.Customer"), helper.getImports("app.ref"));
    }

    @Test
    public void fullyQualifiesEveryClass() {
        // Model classes and java.util types come out fully qualified, while Long stays short.
        FullyQualifiedTypeHelper helper = new FullyQualifiedTypeHelper(model);
        assertEquals("java.util.List<app.ref.Rate>", helper.format(new CollectionTypeImpl(model.getEntity("Rate"))));
        assertEquals("app.Customer", helper.formatBoxed(model.getEntity("Customer")));
        assertEquals("java.util.Date", helper.formatBoxed(base.getType("date")));
        assertEquals("Long", helper.formatBoxed(base.getType("long")));
    }
}
