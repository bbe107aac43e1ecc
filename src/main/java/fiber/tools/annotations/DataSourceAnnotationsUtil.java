package fiber.tools.annotations;

import fiber.core.api.Annotations;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the data source of an entity from the DMS items "datasource", "hibernate.*" and
 * "hibernate-config-file". An entity that sets any of them has exactly those; otherwise it has
 * the model's.
 */
public class DataSourceAnnotationsUtil {

    /**
     * @return the effective "datasource" value, else the other effective data-source items as
     *         text, or null when neither the entity nor the model sets a data source
     */
    public static String getDataSourceIdentifier(Model model, Entity entity) {
        Map<String, String> items = getDataSourceAnnotations(model, entity);
        if (items.isEmpty()) {
            return null;
        }
        String dataSource = items.get("datasource");
        return dataSource != null ? dataSource : items.toString();
    }

    /**
     * @return true when both entities have the same effective data-source items
     */
    public static boolean matchDataSourceAnnotations(Model model, Entity entity, Entity other) {
        return getDataSourceAnnotations(model, entity).equals(getDataSourceAnnotations(model, other));
    }

    private static Map<String, String> getDataSourceAnnotations(Model model, Entity entity) {
        Map<String, String> items = getDataSourceItems(entity);
        return items.isEmpty() ? getDataSourceItems(model) : items;
    }

    private static Map<String, String> getDataSourceItems(Annotations annotations) {
        Map<String, String> items = new TreeMap<String, String>();
        Map<String, String> group = annotations.getAnnotationGroup("DMS");
        if (group != null) {
            for (Map.Entry<String, String> entry : group.entrySet()) {
                if (entry.getKey().equals("datasource") || entry.getKey().startsWith("hibernate")) {
                    items.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return items;
    }
}
