/*
 * Checks that each annotation validator reports exactly the expected errors. A model file is
 * loaded through FilterServiceTest.load with an error-collecting build context, the validators are
 * registered on the model, and resolve is called. The collected error texts are then matched
 * against parts of the expected messages. One faulty model file is shared by all the tests that
 * expect errors.
 */
package fiber.tools.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.filter.FilterServiceTest;
import org.junit.Test;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ValidatorsTest
{
    /**
     * Relative path, so it resolves against the working directory the tests run in.
     */
    private static final String FAULTS = "src/test/java/fiber/tools/annotations/faults.xml";

    /** Keeps the text of each error. */
    private static class Errors extends BuildContextImpl
    {
        final List<String> texts = new ArrayList<String>();

        @Override
        public void error(Location location, String message, Object... args)
        {
            // MessageFormat only runs when arguments exist, so a message with no arguments is kept
            // exactly as given and braces or quotes in it are not parsed; "Entity {0}" with args
            // ["Error"] becomes "Entity Error".
            texts.add(args.length > 0 ? MessageFormat.format(message, args) : message);
            // Recording comes first, and the base context still receives every error for its own
            // handling.
            super.error(location, message, args);
        }
    }

    /**
     * Resolves the model of the file with the validators registered, and checks that exactly the
     * expected errors (each given by a part of its text) were reported.
     */
    private static void assertErrors(String path, AnnotationValidator[] validators, String... expected) throws IOException
    {
        Errors errors = new Errors();
        Model model = FilterServiceTest.load(path, errors);
        for (AnnotationValidator validator : validators)
            model.registerAnnotationValidator(validator);
        model.resolve(errors);
        // Each expected part only has to occur as a substring of some collected text, and one text
        // may satisfy several parts.
        for (String part : expected)
        {
            boolean found = false;
            for (String text : errors.texts)
                found |= text.contains(part);
            assertTrue(part + " not in " + errors.texts, found);
        }
        // The size check catches unexpected extra errors; in the LCDS test, three identical
        // expected parts can all match one text, so this check is what requires three reports.
        assertEquals(errors.texts.toString(), expected.length, errors.texts.size());
    }

    @Test
    public void aCleanModelPasses() throws IOException
    {
        // With no expected parts, this passes only if resolving the clean model reports zero
        // errors.
        assertErrors(FilterServiceTest.SHOP, new AnnotationValidator[] {new ClientSideValidator(), new ServerAnnotationValidator(),
                     new LCESAnnotationValidator(), new NoLCDSEntitiesValidator()});
    }

    @Test
    public void clientSideValidatorReportsNamesActionScriptCannotTake() throws IOException
    {
        assertErrors(FAULTS, new AnnotationValidator[] {new ClientSideValidator()},
                     "Entity \"Error\" clashes with an AS top level class.",
                     "Entity \"Error\" contains illegal property \"function\".");
    }

    @Test
    public void serverValidatorReportsDataSourcesUnknownItemsAndNonJpqlFilters() throws IOException
    {
        assertErrors(FAULTS, new AnnotationValidator[] {new ServerAnnotationValidator()},
                     "The annotation \"datasource\" must be set either on the model or individual entity for deployment.",
                     "Unknown annotation \"colour\" on entity, \"Account\", included in the \"DMS\" annotation group.",
                     "The entity \"Account\" depends on the the following entities: Person, which do not have the exact same data source annotations.",
                     "The filter \"rich\" specified for entity \"Account\" must start with \"jpql:\".");
    }

    @Test
    public void lcesValidatorReportsBadValuesRepeatsAndUnknownItems() throws IOException
    {
        assertErrors(FAULTS, new AnnotationValidator[] {new LCESAnnotationValidator()},
                     "The annotation \"deploy_to_lcds\" must have a boolean value.",
                     "The annotation \"data_type_id\" must have a unique value across all entities.",
                     "The annotation \"db_update_mode\" must have a value which is one of",
                     "The annotation(s) [colour] are unrecognized.",
                     "The annotation \"generate_type\" must have a boolean value.");
    }

    @Test
    public void noLcdsValidatorReportsEachLcdsEntity() throws IOException
    {
        String message = "The model may not contain any LCDS backed entities.";
        assertErrors(FAULTS, new AnnotationValidator[] {new NoLCDSEntitiesValidator()}, message, message, message);
    }

    @Test
    public void viewValidatorReportsSourcesAnLcdsViewCannotHave() throws IOException
    {
        assertErrors(FAULTS, new AnnotationValidator[] {new ViewValidator()},
                     "Source \"n\" must be a persistent LCDS-managed entity",
                     "Source \"x\" cannot be of opaque type");
    }
}
