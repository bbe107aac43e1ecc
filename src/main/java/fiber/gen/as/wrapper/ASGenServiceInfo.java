package fiber.gen.as.wrapper;

import fiber.core.api.entity.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * What a managing service's wrapper needs to know: the entities it manages and its managed
 * functions by name.
 */
public class ASGenServiceInfo
{
    private final Collection<Entity> managedEntities = new ArrayList<Entity>();
    private Map<String, ASGenFunctionInformation> functionInfoMap;

    /** @return the managed entities; callers add to it */
    public Collection<Entity> getManagedEntities()
    {
        return managedEntities;
    }

    /** @return the managed functions by name, or null before any was recorded */
    public Map<String, ASGenFunctionInformation> getFunctionInfoMap()
    {
        return functionInfoMap;
    }

    public void setFunctionInfoMap(Map<String, ASGenFunctionInformation> functionInfoMap)
    {
        this.functionInfoMap = functionInfoMap;
    }
}
