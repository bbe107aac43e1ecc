/*
 * A structured type built from sources, exposing properties taken from those sources.
 */
package fiber.core.api.view;

import fiber.core.api.type.StructuredType;
import java.util.Collection;

public interface View extends StructuredType
{
    Collection<Source> getSources();

    Collection<SourceProperty> getSourceProperties();
}
