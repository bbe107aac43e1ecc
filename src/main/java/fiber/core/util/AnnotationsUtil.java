package fiber.core.util;

import fiber.core.api.Definition;
import fiber.core.api.Model;

/**
 * Reads annotations that a definition may set for itself or inherit from its model.
 */
public class AnnotationsUtil
{
    /**
     * @return the item on the definition, else on the model, else null
     */
    public static String getAnnotationFromDefinitionOrModel(Model model, Definition definition, String group, String item)
    {
        String value = definition.getAnnotationItem(group, item);
        return value != null ? value : model.getAnnotationItem(group, item);
    }
}
