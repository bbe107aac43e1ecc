/*
 * Checks that JavaTermFormatter writes typed model terms as Java source. The first test formats
 * the id terms that JavaGenerationUtils flattens for OrderLine in the example shop model. The
 * second parses and types each expression against entity E through a resolver scoped to E, then
 * compares the formatted text. Both tests first resolve the model with the shared build context.
 */
package fiber.gen.java;

import static org.junit.Assert.assertEquals;

import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.term.TermSupport;
import fiber.core.impl.xml.FmlModelLoader;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.PrimitiveIdInfoBean;

import java.io.FileReader;
import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

public class JavaTermFormatterTest {

    private final BuildContextImpl buildContext = new BuildContextImpl();

    private Model resolve(Model model) {
        // The result of resolve and any recorded errors go unchecked here; the tests rely only on
        // the formatted output.
        model.resolve(buildContext, false);
        return model;
    }

    @Test
    public void writesTheFlattenedIdsOfAnEntity() throws Exception {
        Model model = resolve(new FmlModelLoader().loadModel(new FileReader("examples/shop.xml"),
            new LocationImpl("shop.xml"), buildContext));
        JavaTermFormatter formatter = new JavaTermFormatter(new JavaTypeHelper(model), model, buildContext);
        Map<String, PrimitiveIdInfoBean> ids =
            new JavaGenerationUtils().getPrimitiveIdPropsInfo(model, model.getEntity("OrderLine"), true);

        // order_id is reached through the association, and its null test checks the associated
        // object rather than the id value.
        assertEquals("getOrder().getId()", formatter.format(ids.get("order_id").getExpressionTerm()));
        assertEquals("(getOrder() == null)", formatter.format(ids.get("order_id").getNullTestTerm()));
        assertEquals("getLineNumber()", formatter.format(ids.get("lineNumber").getExpressionTerm()));
        // The null test for lineNumber formats as the plain literal false, so generated code gets
        // no real null check for it.
        assertEquals("false", formatter.format(ids.get("lineNumber").getNullTestTerm()));
    }

    @Test
    public void writesExpressionsWithJavaSemantics() {
        Model model = resolve(new FmlModelLoader().loadModel(new StringReader("<model name='M'><entity name='E'>"
            + "<id name='id' type='long'/><property name='name' type='string'/><property name='n' type='int'/>"
            + "<property name='d' type='date'/><property name='tags' type='string[]'/>"
            + "<property name='other' type='E' optional='true'/></entity></model>"), new LocationImpl("m.xml"), buildContext));
        ResolverImpl resolver = new ResolverImpl(model);
        // With E pushed as the type scope, bare names such as n and name resolve to E's properties
        // and are written as getter calls.
        resolver.pushTypeScope(model.getEntity("E"));
        JavaTermFormatter formatter = new JavaTermFormatter(new JavaTypeHelper(model), model, buildContext);
        // Object equality uses Objects.equals, and string or date ordering uses compareTo. An int
        // mixed with a double literal is cast to double. Date plus int adds days as 7 * 86400000L
        // milliseconds, and date minus date gives whole days. missing is false for an int and also
        // tests isEmpty for a list. List literals box their element type.
        String[][] cases = {
            {"name == \"a\\\"b\"", "Objects.equals(getName(), \"a\\\"b\")"},
            {"other != this", "!Objects.equals(getOther(), this)"},
            {"n != 2 ? name : \"x\"", "(getN() != 2) ? getName() : \"x\""},
            {"name < \"m\"", "getName().compareTo(\"m\") < 0"},
            {"d >= d", "getD().compareTo(getD()) >= 0"},
            {"n * 2 + 1 > 3", "((getN() * 2) + 1) > 3"},
            {"!(n > 1) && -n < 0", "(!(getN() > 1)) && ((-getN()) < 0)"},
            {"n + 1.5", "((double) getN()) + 1.5"},
            {"d + 7", "new Date(getD().getTime() + 7 * 86400000L)"},
            {"d - d", "(int) ((getD().getTime() - getD().getTime()) / 86400000L)"},
            {"missing(other.name)", "(getOther().getName() == null)"},
            {"missing(n)", "false"},
            {"missing(tags)", "(getTags() == null || getTags().isEmpty())"},
            {"tags[n]", "getTags().get(getN())"},
            {"[1, 2]", "Arrays.<Integer>asList(1, 2)"},
            {"['a']", "Arrays.<Character>asList('a')"},
        };
        for (String[] c : cases)
            assertEquals(c[0], c[1], formatter.format(TermSupport.type(TermSupport.parse(c[0], null, buildContext), null, resolver, buildContext)));
    }
}
