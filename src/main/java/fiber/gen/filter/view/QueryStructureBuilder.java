/*
 * Turns the join conditions on a view's sources into a QueryStructure, filled in place. Each
 * source's filter term (collection-typed sources) or index term (other sources) is visited. Every
 * equality or CONTAINS invocation in it, including those nested in AND terms, becomes one
 * JoinStructure. The join runs from the side that ends in an association to the side that does
 * not. Sources with no such term go straight into the FROM set, and the join type, JPQL path and
 * GROUP BY sources are decided here.
 */
package fiber.gen.filter.view;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.term.Term;
import fiber.core.api.term.equality.EqTerm;
import fiber.core.api.term.function.Invocation;
import fiber.core.api.term.logic.AndTerm;
import fiber.core.api.term.ref.FunctionReference;
import fiber.core.api.term.ref.LateBoundDotReference;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.term.ref.SourceReference;
import fiber.core.api.term.ref.SourceTypeReference;
import fiber.core.api.view.Source;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.service.StandardFunctionsService;
import fiber.core.impl.term.TermVisitorBase;

import java.util.Collection;
import java.util.Iterator;

/**
 * Builds JPQL query data structure. The JPQL data structure is an input to the core JPQL query generation.
 * 
 * This class extends the <code>TermVisitorBase</code>.
 */
public class QueryStructureBuilder extends TermVisitorBase {

    /**
     * One side of a join condition taken apart: baseSource is the source at the left end of the
     * path, associationReference is the rightmost association on it (null for a bare source or id
     * reference), and idProperty is a trailing id property peeled off first.
     */
    public class AssociationChain {
        Source baseSource;
        PropertyReference associationReference;
        IdProperty idProperty;
    }

    protected QueryStructure queryStructure;
    /**
     * Returned by getBaseSource for a SourceTypeReference.
     */
    protected Source ambientSource;
    
    /**
     * Constructor.
     * @param queryStructure <code>QueryStructure</code>
     */
    public QueryStructureBuilder(QueryStructure queryStructure) {
        this.queryStructure = queryStructure; 
    }

    /**
     * Generate the the JPQL query structure from the given list of sources. 
     * @param sources list of <code>Source</code>s
     * 
     */
    public void build(Collection<Source> sources) {
        Term joinTerm;
        for (Source source : sources) {
            // Visiting the chosen term dispatches to visitAndTerm, visitEqTerm or visitInvocation
            // below.
            joinTerm = source.getType().isCollectionType() ? source.getFilterTerm() : source.getIndexTerm();
            if (joinTerm != null) {
                joinTerm.accept(this);
            } else {
                // If a later join targets this source, QueryStructure.addJoinStructure moves it
                // out of FROM, and if a join targeted it first, addFromSource skips it, so source
                // order does not matter here.
                queryStructure.addFromSource(source);
            }
        }
    }
    
    public Object visitInvocation(Invocation invocation) {
        Term target = invocation.getTarget();
        
        if (target instanceof FunctionReference) {
            FunctionReference reference = (FunctionReference) target;
            // Only CONTAINS is accepted: its first argument must reach an association and gives
            // the join's base, and the second gives the target source; any other invocation
            // throws.
            if (StandardFunctionsService.CONTAINS.equals(reference.getFunction())) {
                Iterator<Term> iter = invocation.getArguments().iterator();
                Term firstArg = iter.next();
                Term secondArg = iter.hasNext() ? iter.next() : null;
                
                AssociationChain sourceChain = deconstructChain(firstArg);
                AssociationChain targetChain = deconstructChain(secondArg);
                createJoinStructure(sourceChain, targetChain);
                
                return null;
            }    
        }
        
        throw new RuntimeException("Invalid Invocation.");
    }
    
    /**
     * Walks PropertyReference bases leftward, resolving late-bound dot references, to a
     * SourceReference (its source) or SourceTypeReference (ambientSource); any other term yields
     * null.
     */
    private Source getBaseSource(Term term) {
        if (term instanceof Reference){
            Reference refTerm = (term instanceof LateBoundDotReference) ? (Reference) ((LateBoundDotReference) term).getResolved() : 
                (Reference) term;
            
            if (refTerm instanceof PropertyReference) {
                return getBaseSource(((PropertyReference) refTerm).getBaseTerm());
            } else if (refTerm instanceof SourceReference) {
                return ((SourceReference) refTerm).getSource();
            } else if (refTerm instanceof SourceTypeReference) {
                return ambientSource;
            }
        }
        return null;
    }

    public Object visitEqTerm(EqTerm eqTerm) {  
        Term left = eqTerm.getLeft();
        Term right = eqTerm.getRight();
        
        AssociationChain leftChain = deconstructChain(left);
        AssociationChain rightChain = deconstructChain(right);
        
        // Exactly one side may end in an association: for o.customer = c the left chain has base o
        // and association customer, and the right has base c and none, so customer is joined as c.
        if (leftChain.associationReference == null && rightChain.associationReference == null) {
            throw new RuntimeException("At least one side of an equality expression must traverse an existing association at " +
                eqTerm.getLocation());
        } else if (leftChain.associationReference != null && rightChain.associationReference != null) {
            throw new RuntimeException("At most one side of an equality expression must traverse an existing association at " +
                    eqTerm.getLocation());
        } else {
            AssociationChain sourceChain = (leftChain.associationReference != null) ? leftChain : rightChain;
            AssociationChain targetChain = (leftChain.associationReference == null) ? leftChain : rightChain;
            createJoinStructure(sourceChain, targetChain);
        }
        
        return null;
    }
    
    private void createJoinStructure(AssociationChain sourceChain, AssociationChain targetChain) {
        JoinStructure join = new JoinStructure();
        join.baseSource = sourceChain.baseSource;
        join.targetSource = targetChain.baseSource;
        // A root target gets RIGHT OUTER JOIN, any other gets LEFT OUTER JOIN, printed through
        // JoinType.toString.
        join.type = join.targetSource.isRoot() ? JoinStructure.JoinType.RIGHT : JoinStructure.JoinType.LEFT;
        // The join path is the association reference rendered as JPQL, e.g. o.customer.
        join.jpqlChain = new ViewJpqlTermFormatter(new BuildContextImpl()).format(sourceChain.associationReference);
        join.cardinality = ((DataProperty) sourceChain.associationReference.getProperty()).getAssociationCardinality();
        // Throws if this target source is already the target of another join.
        queryStructure.addJoinStructure(join);
        
        setGroupedSourcesForJoin(join);
    }
    
    private void setGroupedSourcesForJoin(JoinStructure join) {
        // The root side is the base if it is root, else the target. MANY_TO_MANY groups by that
        // side, while MANY_TO_ONE groups by the target only when the target is root, and other
        // cardinalities add nothing. So o.customer c with c root adds c.
        Source rootSource = join.baseSource.isRoot() ? join.baseSource : join.targetSource;
        
        if (DataProperty.AssociationCardinality.MANY_TO_MANY.equals(join.cardinality)) {
            queryStructure.addGroupedSource(rootSource);
        } else if (DataProperty.AssociationCardinality.MANY_TO_ONE.equals(join.cardinality) &&
                join.targetSource.isRoot()) {
            queryStructure.addGroupedSource(join.targetSource);
        }
    }

    public Object visitAndTerm(AndTerm andTerm) {
        // Conjuncts are visited left then right, so the joins of the left part come first in the
        // ordered join set.
        andTerm.getLeft().accept(this);
        andTerm.getRight().accept(this);
        
        return null;
    }

    private AssociationChain deconstructChain(Term term) {
        AssociationChain assocChain = new AssociationChain();
        
        Term ref = (term instanceof LateBoundDotReference) ? ((LateBoundDotReference) term).getResolved() : term;
        
        if (ref instanceof PropertyReference) {
            Property prop = ((PropertyReference) ref).getProperty();
            // A trailing non-association id is peeled off, so o.customer.id = c.id still joins
            // customer: the left side becomes base o with association customer, and the right side
            // base c with none.
            if (prop instanceof DataProperty && ((DataProperty) prop).isId() && !prop.isAssociation()) {
                assocChain.idProperty = (IdProperty) prop;
                return deconstructChain(((PropertyReference) ref).getBaseTerm(), assocChain);
            }
        }
        return deconstructChain(term, assocChain);
    }
    
    private AssociationChain deconstructChain(Term term, AssociationChain chain) {
        
        Term resolvedTerm = (term instanceof LateBoundDotReference) ? ((LateBoundDotReference) term).getResolved() : term;
        
        if (resolvedTerm instanceof PropertyReference) {
            PropertyReference propRef = (PropertyReference) resolvedTerm;
            Term base = propRef.getBaseTerm();
            
            // we have an association that has been confirmed
            if (chain.associationReference != null) {
                // Once the rightmost association is fixed, properties further left are skipped, so
                // o.order.customer keeps customer with base o; a non-association in that rightmost
                // place throws below.
                return deconstructChain(base, chain);
            }  else if (propRef.getProperty().isAssociation()) {
                 chain.associationReference = propRef;
                 return deconstructChain(base, chain);
            } else {
                throw new RuntimeException("The rightmost property reference is not an association. Invalid join at " + term.getLocation());
            }
        } else if (resolvedTerm instanceof SourceReference) {
            // A SourceReference or SourceTypeReference ends the walk and names the base source;
            // any other term throws.
            chain.baseSource = ((SourceReference) resolvedTerm).getSource();
            return chain;
        } else if (resolvedTerm instanceof SourceTypeReference) {
            chain.baseSource = ((SourceTypeReference) resolvedTerm).getSource();
            return chain;
        } else {
            throw new RuntimeException("Invalid reference term at " + term.getLocation());
        }
    }
}
