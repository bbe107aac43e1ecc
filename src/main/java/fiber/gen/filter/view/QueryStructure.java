package fiber.gen.filter.view;

import fiber.core.api.view.Source;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * JPQL query data structure used by the JPQL generator. 
 */
public class QueryStructure {

    private Set<Source> fromSources = new LinkedHashSet<>();
    private Set<JoinStructure> joins = new LinkedHashSet<>();
    private Set<Source> groupedSources = new LinkedHashSet<>();
    /**
     * Every source declared so far, either as a FROM entry or as a join target. A source may be a
     * join target only once.
     */
    private Set<Source> alreadyDeclaredSources = new HashSet<>();
    
    /**
     * Add a <code>Source</code> to the JPQL query. 
     * @param source <code>Source</code>
     */
    public void addFromSource(Source source) {
        // Sources already declared, including join targets, are skipped. This keeps a source from
        // being both a FROM entry and a join alias.
        if (!alreadyDeclaredSources.contains(source)) {
            fromSources.add(source);
            alreadyDeclaredSources.add(source);
        }
    }
    
    /**
     * @return from clauses.
     */
    public Set<Source> getFromSources() {
        return fromSources;
    }
    
    /**
     * Add join to the JPQL query.
     * @param join structure
     */
    public void addJoinStructure(JoinStructure join) {
        joins.add(join);
        
        Source targetSource = join.getTargetSource();
        // A target that is already a plain FROM entry is moved out of FROM to become the join
        // alias. A target already declared by another join cannot be expressed, so it throws.
        if (alreadyDeclaredSources.contains(targetSource)) {
            if (!fromSources.contains(targetSource)) {
                throw new RuntimeException("Unable to construct JPQL query. Source \"" + targetSource.getName() + "\" is declared in multiple joins.");
            } else {
                fromSources.remove(targetSource);
            }
        }
        alreadyDeclaredSources.add(targetSource); 
        // The base is added to FROM unless it is already declared, as a FROM entry or a join target.
        addFromSource(join.getBaseSource());
    }
    
    /**
     * @return all of the join structures
     */
    public Set<JoinStructure> getJoinStructures() {
        return joins;
    }
    
    /**
     * Add a <code>Source</code> to the group by clauses.
     * @param source <code>Source</code>
     */
    public void addGroupedSource(Source source) {
        groupedSources.add(source);
    }
    
    /**
     * @return a set of grouped sources
     */
    public Set<Source> getGroupedSources() {
        return groupedSources;
    }
}
