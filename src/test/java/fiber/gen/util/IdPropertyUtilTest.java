/*
 * Checks the id and association helpers of GenerationUtils and JavaGenerationUtils against the
 * resolved shop model loaded through FilterServiceTest. names reduces each flattened-id map to
 * key=id-property-name pairs in a TreeMap. The resulting strings are therefore sorted by key and
 * do not depend on the order of the returned map.
 */
package fiber.gen.util;

import static org.junit.Assert.assertEquals;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.filter.FilterServiceTest;
import fiber.gen.java.JavaTypeHelper;
import fiber.gen.java.utils.JavaGenerationUtils;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class IdPropertyUtilTest
{
    @Test
    public void flattenedIdsTakeTheJoinColumnsOfTheirTopIdOrPrefixedNames() throws IOException
    {
        Model model = FilterServiceTest.loadResolved(FilterServiceTest.SHOP);
        GenerationUtils util = new GenerationUtils();

        // With the third argument true, LineItem's own lineNo is included; with false, only the id
        // reached through its order remains. That id is keyed by the join column ORDER_ID.
        assertEquals("{ORDER_ID=id, lineNo=lineNo}", names(util.getPrimitiveIdPropsInfo(model, model.getEntity("LineItem"), true)));
        assertEquals("{ORDER_ID=id}", names(util.getPrimitiveIdPropsInfo(model, model.getEntity("LineItem"), false)));
        // Shipment's ids are keyed by prefixed path names such as item_order_id. Delivery's ids
        // are keyed by the join column names DEL_LINE and DEL_ORDER.
        assertEquals("{item_lineNo=lineNo, item_order_id=id}", names(util.getPrimitiveIdPropsInfo(model, model.getEntity("Shipment"), true)));
        assertEquals("{DEL_LINE=lineNo, DEL_ORDER=id}", names(util.getPrimitiveIdPropsInfo(model, model.getEntity("Delivery"), true)));
    }

    private static String names(Map<String, PrimitiveIdInfoBean> infos)
    {
        Map<String, String> names = new TreeMap<String, String>();
        for (Map.Entry<String, PrimitiveIdInfoBean> entry : infos.entrySet())
            names.put(entry.getKey(), entry.getValue().getIdProperty().getName());
        // The TreeMap prints in key order, so both sides compare as fixed strings.
        return names.toString();
    }

    @Test
    public void associationsGetTheirJoinColumnsJoinTableForeignKeysAndFetchFromDmsItems() throws IOException
    {
        Model model = FilterServiceTest.loadResolved(FilterServiceTest.SHOP);
        JavaGenerationUtils util = new JavaGenerationUtils();
        util.setTypeHelper(new JavaTypeHelper(model));
        Entity order = model.getEntity("Order");
        Entity customer = model.getEntity("Customer");

        // The order of the list is asserted: join column, foreign key, then the ManyToOne with
        // LAZY fetch and optional=false.
        assertEquals(Arrays.asList("@JoinColumn(name=\"CUST_ID\", nullable=false)",
                                   "@org.hibernate.annotations.ForeignKey(name=\"FK_ORDER_CUST\")",
                                   "@ManyToOne(fetch=FetchType.LAZY, optional=false)"),
                     new ArrayList<String>(util.getAnnotationForAssociations(order.getDataProperty("customer"), order)));
        // The many-to-many side yields a JoinTable with two inverse join columns, one with
        // referencedColumnName. It also yields a ForeignKey whose inverse name adds _INV, a
        // SUBSELECT fetch line and an EAGER ManyToMany naming targetEntity.
        assertEquals(Arrays.asList("@JoinTable(name=\"FAVS\", joinColumns = {\n\t    @JoinColumn(name=\"CUST_ID\")\n\t}, "
                                   + "inverseJoinColumns = {\n\t    @JoinColumn(name=\"ORDER_ID\", referencedColumnName=\"ID\"),"
                                   + "\n\t    @JoinColumn(name=\"ORDER_NO\")\n\t})",
                                   "@org.hibernate.annotations.ForeignKey(name=\"FK_Customer_favourites\", inverseName=\"FK_Customer_favourites_INV\")",
                                   "@org.hibernate.annotations.Fetch(value=org.hibernate.annotations.FetchMode.SUBSELECT)  // Hibernate bug HHH-1718",
                                   "@ManyToMany(fetch=FetchType.EAGER, targetEntity=Order.class)"),
                     new ArrayList<String>(util.getAnnotationForAssociations(customer.getDataProperty("favourites"), customer)));
    }
}
