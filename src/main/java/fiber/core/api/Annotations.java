package fiber.core.api;

import java.util.Map;

/**
 * Annotation groups (group -> item -> value) carried by a model declaration.
 */
public interface Annotations
{
    Map<String, String> getAnnotationGroup(String group);

    String getAnnotationItem(String group, String item);

    void setAnnotationItem(String group, String item, String value);
}
