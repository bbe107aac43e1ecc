/*
 * Builds a JPQL constructor query for a view. QueryStructureBuilder turns the join terms of the
 * view's sources into a fresh QueryStructure, which supplies the FROM entries, joins and GROUP BY
 * sources. The select list, WHERE and ORDER BY parts are rendered by the view term formatter.
 * generateJpql recomputes every clause field on each call and joins them as SELECT, FROM, WHERE,
 * GROUP BY, ORDER BY.
 */
package fiber.gen.filter.view;

import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.Source;
import fiber.core.api.view.SourceProperty;
import fiber.core.api.view.View;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.filter.AbstractFilterQueryGenerator;

import java.util.Iterator;
import java.util.Set;

/**
 * JPQL generator for a view. Produces JPQL select statement for the given View.
 */
public class ViewJpqlGenerator extends AbstractFilterQueryGenerator {

    private View view;
    private String selectClause;
    private String fromClause;
    private String whereClause;
    private String groupByClause;
    private String orderByClause;
    private QueryStructure queryStructure;
    private String fullyQualifiedName;

    /**
     * Constructor.
     */
    public ViewJpqlGenerator() {
        this(null);
    }

    /**
     * Constructor.
     * 
     * @param view <code>View</code>
     */
    public ViewJpqlGenerator(View view) {
        super(view);
        setView(view);
        this.jpqlTermFormatter = new ViewJpqlTermFormatter(new BuildContextImpl());
    }
    
    /**
     * Sets the view of this generator
     * @param view <code>View</code>
     */
    public void setView(View view) {
        super.setStructuredType(view);
        this.view = view;
    }


    @Override
    public void setStructuredType(StructuredType s) {
        super.setStructuredType(s);
        // A non-view structured type reaches the superclass but leaves the current view in place.
        if (s.isView()) {
            this.view = (View) s;
        }
    }

    /**
     * Sets the fully qualified class name used in the select clause.
     * @param fullyQualifiedName 
     */
    public void setFullyQualifiedClassName(String fullyQualifiedName) {
        // When unset, the view's own name follows SELECT NEW.
        this.fullyQualifiedName = fullyQualifiedName;
    }

    /**
     * Generate the JPA Filter Term into JPQL query for the <code>View</code> type.
     * @param filter <code>Filter</code> applied on the <code>View</code> type.
     * @param count if <em>true</em> generate <em>count</em> query.
     */
    @Override
    protected String generateJpql(CriteriaFilter filter, boolean count) {
        
        // Structure, select, FROM and GROUP BY are rebuilt first, so each call reflects the view's
        // current sources.
        prepareCommonQueryStructure();

        Term criteriaTerm = filter.getCriteriaTerm();
        // Without a criteria term the WHERE part is empty.
        whereClause = (criteriaTerm != null) ? " WHERE " + jpqlTermFormatter.format(criteriaTerm) : "";

        orderByClause = getOrderByClause(filter, count);
        return selectClause + fromClause + whereClause + groupByClause + orderByClause;
    }
    
    protected String getOrderByClause(CriteriaFilter filter, boolean count) {
        StringBuilder orderClause = new StringBuilder();

        // A count query gets no ORDER BY but keeps the same select list.
        if (!count) {
            for (Iterator orderTermIterator = filter.getOrderTerms().iterator(); orderTermIterator.hasNext();) {
                // Each order term is cast to Invocation; two terms give " ORDER BY x, y".
                Term orderTerm = (Invocation) orderTermIterator.next();
                orderClause.append((orderClause.length() == 0) ? " ORDER BY " : ", ")
                           .append(jpqlTermFormatter.format(orderTerm));
            }
        }

        return orderClause.toString();
    }
    
    private void prepareCommonQueryStructure() {
        // The structure must exist before the FROM and GROUP BY parts, which read it.
        computeQueryStructure();
        prepareSelectClause();
        prepareFromClause();
        prepareGroupByClause();
    }
    
    private void computeQueryStructure() {
        queryStructure = new QueryStructure();
        QueryStructureBuilder builder = new QueryStructureBuilder(queryStructure);
        builder.build(view.getSources());
    }

    private void prepareSelectClause() {
        StringBuilder select = new StringBuilder();
        select.append("SELECT NEW ");
        
        select.append((fullyQualifiedName != null) ? fullyQualifiedName : view.getName());
        select.append("(");
        boolean first = true;
        // Collection-typed properties are left out, so properties name, items (a collection) and
        // total give SELECT NEW V(o.name, o.total).
        for (SourceProperty sp : view.getSourceProperties()) {
            if (!sp.getType().isCollectionType()) {
                if (!first) {
                    select.append(", ");
                } else {
                    first = false;
                }

                select.append(jpqlTermFormatter.format(sp.getSourceTerm()));
            }
        }
        select.append(")");
        selectClause = select.toString();
    }

    private void prepareFromClause() {
        StringBuilder from = new StringBuilder();
        from.append(" FROM ");
        String separ = "";
        
        for (Source src : queryStructure.getFromSources()) {
            // Each FROM source prints as its leaf type's expression and its name, comma separated,
            // e.g. " FROM Order o, Customer c".
            from.append(separ).append(src.getType().getLeafType().getExpression()).append(" ").append(src.getName());
            if (separ.length() == 0) separ = ", ";
        }
        
        separ = " ";
        // Joins follow, separated by spaces only, each as type, path and target name, e.g. " LEFT
        // OUTER JOIN o.customer c".
        for (JoinStructure join : queryStructure.getJoinStructures()) {
            from.append(separ);
            from.append(join.getType()).append(separ);
            from.append(join.getJpqlChain()).append(separ);
            from.append(join.getTargetSource().getName());
        }
       
        fromClause = from.toString();
    }
    
    /**
     * Prepares the group by clause from the grouped sources of the query structure.
     */
    protected void prepareGroupByClause() {
        StringBuilder group = new StringBuilder();
        
        Set<Source> sources = queryStructure.getGroupedSources();

        // With no grouped sources the clause is empty; otherwise the names are comma separated,
        // e.g. " GROUP BY o, c".
        if (!sources.isEmpty()) {
            group.append(" GROUP BY ");
            String separ = "";
            for (Source source : sources) {
                group.append(separ).append(source.getName());
                if (separ.length() == 0) separ = ", ";
            }
        }
        groupByClause = group.toString();
    }
}
