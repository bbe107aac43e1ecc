/*
 * Loads a small model text with one entity, one view and one service, then resolves it with
 * annotation validators registered. The tests check both where validators report errors and in
 * which order and scope they visit each part. Trace records every callback, tagging it with the
 * resolver's ambient entity, and the tests compare that record with the expected visiting order.
 * The last test drives an implicit service through the resolution phases by hand.
 */
package fiber.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.view.Source;
import fiber.core.api.view.View;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.service.ServiceImpl;
import fiber.tools.annotations.NoLCDSEntitiesValidator;
import fiber.tools.annotations.ViewValidator;
import org.junit.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModelImplTest
{
    /**
     * Recorder keeps each printed ERROR line, so the tests can compare exact messages together
     * with their file positions.
     */
    private final Recorder context = new Recorder();
    /**
     * As an instance field the model is rebuilt for each test; entity A and view V are both marked
     * as LCDS servers, and view V's source x is opaque, which the first test's validators reject.
     */
    private final Model model = new FmlModelPersistenceFactory().newModelLoader().loadModel(new StringReader("<model name='M'>\n"
        + "<entity name='A'>\n"
        + "  <annotation name='ServerProperties'><item name='ServerType'>LCDS</item></annotation>\n"
        + "  <id name='id' type='int'/>\n"
        + "  <property name='n' type='string'/>\n"
        + "  <method name='m'/>\n"
        + "  <passthrough-filter name='all' query='jpql:select a from A a'/>\n"
        + "</entity>\n"
        + "<view name='V'>\n"
        + "  <annotation name='ServerProperties'><item name='ServerType'>LCDS</item></annotation>\n"
        + "  <source name='x' type='opaque'/>\n"
        + "</view>\n"
        + "<service name='S'><function name='f'/></service>\n"
        + "</model>"), new LocationImpl("m.xml"), context);

    /** Notes each visit, with the ambient entity. */
    private static class Trace extends AbstractAnnotationValidator
    {
        final List<String> seen = new ArrayList<String>();

        public String getId()
        {
            return "trace";
        }

        private boolean see(String what)
        {
            // Only parts inside an entity see an ambient entity, which is why the expected trace
            // tags A's members with "@A" and leaves the view and service untagged.
            Entity ambient = getResolver().getAmbientEntity();
            seen.add(ambient == null ? what : what + "@" + ambient.getName());
            return true;
        }

        public boolean preProcess()
        {
            return see("pre");
        }

        public boolean visitModel(Model model)
        {
            return see("model");
        }

        public boolean visitEntity(Entity entity)
        {
            return see("entity " + entity.getName());
        }

        public boolean visitView(View view)
        {
            // Besides recording the view, this defers to the base visitView, and the expected
            // trace has "source x" right after "view V".
            return see("view " + view.getName()) && super.visitView(view);
        }

        public boolean visitSource(Source source)
        {
            return see("source " + source.getName());
        }

        public boolean visitIdProperty(IdProperty property)
        {
            return see("id " + property.getName());
        }

        public boolean visitDataProperty(DataProperty property)
        {
            return see("data " + property.getName());
        }

        public boolean visitMethod(Method method)
        {
            return see("method " + method.getName());
        }

        public boolean visitPassthroughFilter(PassthroughFilter filter)
        {
            return see("filter " + filter.getName());
        }

        public boolean visitService(Service service)
        {
            return see("service " + service.getName());
        }

        public boolean visitFunction(Function function)
        {
            return see("function " + function.getName());
        }

        public boolean postProcess()
        {
            return see("post");
        }
    }

    @Test
    public void firstCommitValidatorsReportAtTheLinesOfTheModel()
    {
        model.registerAnnotationValidator(new NoLCDSEntitiesValidator());
        model.registerAnnotationValidator(new ViewValidator());

        // The validators make resolve return false, and each error lands at the position of the
        // tag it concerns: the entity A and the source x declarations.
        assertFalse(model.resolve(context, false));
        assertEquals(Arrays.asList("ERROR m.xml:2: The model may not contain any LCDS backed entities.",
            "ERROR m.xml:11: Source \"x\" cannot be of opaque type"), context.errors);
    }

    @Test
    public void validatorsVisitEveryPartOnceInsideItsTypesScope()
    {
        Trace trace = new Trace();
        model.registerAnnotationValidator(trace);

        // Two resolve calls still give a single pass in the trace, so the validators run only once
        // across them.
        assertTrue(model.resolve(context, false));
        assertTrue(model.resolve(context));
        // The order is preProcess, the model, the entity with its id, data property, method and
        // filter, then the view and its source, the service and its function, and postProcess
        // last.
        assertEquals(Arrays.asList("pre", "model", "entity A@A", "id id@A", "data n@A", "method m@A", "filter all@A",
            "view V", "source x", "service S", "function f", "post"), trace.seen);
        assertTrue(model.getStructuredType("V").guardsChecked());
    }

    @Test
    public void implicitServicesResolveAsTheClientSideValidatorBuildsThem()
    {
        ServiceImpl service = new ServiceImpl(null, "AService");
        service.setImplicit(true);
        service.addFunction(FunctionImpl.newPrototype(new LocationImpl(""), "fill", "args : opaque[], n : A", "A[]"));
        service.addFunction(FunctionImpl.newPrototype(new LocationImpl(""), "createA", "a : A", "void"));
        Trace trace = new Trace();
        // The validator is never registered with the model here, so its resolver is assigned
        // directly; see() reads the ambient entity from it.
        trace.resolver = new ResolverImpl(model);

        // The phases run in this order, and && stops at the first that fails: structure, term
        // parsing, typing, guard checks, then the validator visit.
        assertTrue(service.buildStructure(trace.resolver, context) && service.parseTerms(trace.resolver, context)
            && service.typeTerms(trace.resolver, context) && service.checkGuards(trace.resolver, context)
            && service.acceptAnnotationValidator(trace));
        // Each signature reads back as "(params) : return type", exactly as the prototype text
        // gave it.
        assertEquals("(args : opaque[], n : A) : A[]", service.getFunction("fill").getSignature().getExpression());
        assertEquals("(a : A) : void", service.getFunction("createA").getSignature().getExpression());
        // Outside an entity there is no ambient entity, so no entry carries an "@" tag.
        assertEquals(Arrays.asList("service AService", "function fill", "function createA"), trace.seen);
    }
}
