package fiber.gen.filter.view;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.view.Source;

/**
 * One join of a view query. QueryStructureBuilder fills the public fields directly, and
 * ViewJpqlGenerator reads them through the getters.
 */
public class JoinStructure {

    public enum JoinType {
        INNER("JOIN"), LEFT("LEFT OUTER JOIN"), RIGHT("RIGHT OUTER JOIN");

        private String jpqlString;

        private JoinType(String jpql) {
            jpqlString = jpql;
        }

        /**
         * Returns the JPQL join keyword. ViewJpqlGenerator appends it straight into the FROM
         * clause, so changing these strings changes the generated query.
         */
        public String toString() {
            return jpqlString;
        }
    }

    /**
     * Type of join.
     */
    public JoinType type;

    /**
     * JPQL representing the join expression.
     */
    public String jpqlChain;
    
    /**
     * The base of the join. The first Source in dotted expression like
     * 
     *   "source1.prop1.prop2"
     */
    public Source baseSource;
    
    /**
     * The target of the join. The last source in the dotted expression like:
     * 
     *    "source1.prop1.prop2"
     */
    public Source targetSource;
    
    /**
     * Cardinality of the join.
     */
    public DataProperty.AssociationCardinality cardinality;

    /**
     * Get the join type
     * @return join type
     */
    public JoinType getType() {
        return type;
    }

    /**
     * Get the JPQL language representation of the join
     * @return JPQL join
     */
    public String getJpqlChain() {
        return jpqlChain;
    }
    
    /**
     * Get the base of the join.
     * @return base
     */
    public Source getBaseSource() {
        return baseSource;
    }
    
    /**
     * Get the target of the join.
     * @return target
     */
    public Source getTargetSource() {
        return targetSource;
    }
}
