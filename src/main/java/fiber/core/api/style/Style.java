/*
 * The annotated style of a property, with message aspects keyed by name and its validations.
 */
package fiber.core.api.style;

import fiber.core.api.Annotations;
import java.util.Collection;
import java.util.Map;

public interface Style extends Annotations
{
    Map<String, LocalizeableStyleMessage> getMessageAspects();

    Collection<Validation> getValidations();
}
