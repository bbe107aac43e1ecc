package fiber.gen.util;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.util.NameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers over the DMS annotations of properties that describe their JPA mapping: join
 * columns, join tables, fetch type and foreign key names.
 */
public class IdPropertyUtil {
    private static final String DMS = "DMS";

    /**
     * Splits a comma separated list, trimming each name and dropping empty ones.
     *
     * @return the names, empty (never null) for a null or blank string
     */
    public static List<String> getNamesFromString(String commaSeparated) {
        List<String> names = new ArrayList<String>();
        if (commaSeparated != null) {
            for (String name : commaSeparated.split(",")) {
                if (name.trim().length() > 0) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    /**
     * @return true when the DMS lazy item is "true" (in any case); associations are eager otherwise
     */
    public static boolean useLazyFetch(DataProperty property) {
        return Boolean.parseBoolean(property.getAnnotationItem(DMS, "lazy"));
    }

    /**
     * The join columns a property names for itself: its DMS JoinColumns list, else its DMS
     * ColumnName as the single join column.
     *
     * @param property the property, may be null
     * @return the column names, empty when there are none or the property is null
     */
    public static List<String> getJoinColumnsBasedOnAnnotations(Property property) {
        if (property == null) {
            return Collections.emptyList();
        }
        List<String> columns = getNamesFromString(property.getAnnotationItem(DMS, "JoinColumns"));
        if (columns.isEmpty()) {
            columns = getNamesFromString(property.getAnnotationItem(DMS, "ColumnName"));
        }
        return columns;
    }

    /**
     * @return the join columns of the owning side of an association, empty when none are given
     *         (the JPA defaults then apply)
     */
    public static List<String> prepareJoinColumns(DataProperty property, Entity entity) {
        return getJoinColumnsBasedOnAnnotations(property);
    }

    /**
     * @return the referenced column names (DMS JoinColumnReferencedNames), paired by position
     *         with the join columns
     */
    public static List<String> prepareJoinColumnReferences(DataProperty property) {
        return getNamesFromString(property.getAnnotationItem(DMS, "JoinColumnReferencedNames"));
    }

    /**
     * @return the inverse join columns of a join table (DMS InverseJoinColumns)
     */
    public static List<String> prepareInverseJoinColumns(DataProperty property) {
        return getNamesFromString(property.getAnnotationItem(DMS, "InverseJoinColumns"));
    }

    /**
     * @return the referenced names of the inverse join columns (DMS
     *         InverseJoinColumnReferencedNames)
     */
    public static List<String> prepareInverseJoinColumnReferences(DataProperty property) {
        return getNamesFromString(property.getAnnotationItem(DMS, "InverseJoinColumnReferencedNames"));
    }

    /**
     * @return the DMS JoinTable of the property, null when it has no join table
     */
    public static String getJoinTableName(DataProperty property, Entity entity) {
        return property.getAnnotationItem(DMS, "JoinTable");
    }

    /**
     * @return the DMS FKConstraintName of the property, else "FK_[entity]_[property]"
     */
    public static String generateForeignKeyName(Entity entity, DataProperty property) {
        String name = property.getAnnotationItem(DMS, "FKConstraintName");
        return name != null ? name : "FK_" + entity.getName() + "_" + NameUtil.hyphensToCamelCase(property.getName());
    }

    /**
     * @return the DMS InverseFKConstraintName of the property, else
     *         "FK_[entity]_[property]_INV"
     */
    public static String generateInverseForeignKeyName(Entity entity, DataProperty property) {
        String name = property.getAnnotationItem(DMS, "InverseFKConstraintName");
        return name != null ? name : "FK_" + entity.getName() + "_" + NameUtil.hyphensToCamelCase(property.getName()) + "_INV";
    }

    /**
     * The column name of a primitive id flattened out of structured ids: the id's name after the
     * names of the ids that hold it, joined with "_", so "id" inside id "order" gives "order_id".
     *
     * @param unused not read
     * @param idProperty the primitive id property
     * @param prefix the names of the enclosing ids joined with "_", or null for a top-level id
     */
    public static String formatIdNameForPersistentEntity(Object unused, Property idProperty, String prefix) {
        return prefix == null ? idProperty.getName() : prefix + "_" + idProperty.getName();
    }
}
