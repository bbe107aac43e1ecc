package fiber.core.impl;

import fiber.core.api.Declaration;
import fiber.core.api.Location;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A declaration of the model file: its name, where it is declared and its annotation groups
 * (group -> item -> value).
 */
public class DeclarationImpl implements Declaration
{
    private final Location location;
    private final String name;
    private final Map<String, Map<String, String>> annotations = new LinkedHashMap<String, Map<String, String>>();

    public DeclarationImpl(Location location, String name)
    {
        this.location = location;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Location getLocation()
    {
        return location;
    }

    /**
     * @return the items of the group, or null when the declaration has none
     */
    public Map<String, String> getAnnotationGroup(String group)
    {
        return annotations.get(group);
    }

    public String getAnnotationItem(String group, String item)
    {
        Map<String, String> items = annotations.get(group);
        return items == null ? null : items.get(item);
    }

    public void setAnnotationItem(String group, String item, String value)
    {
        annotations.computeIfAbsent(group, g -> new LinkedHashMap<String, String>()).put(item, value);
    }
}
