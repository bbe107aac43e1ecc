/*
 * Builds, per structured type, a map from identity column names to PrimitiveIdInfoBean entries,
 * one for each primitive identity property reached by walking the type's id properties and
 * recursing into structured id properties. The public entry point caches each result in one of two
 * identity maps, chosen by includeOwn, and fills a cache entry through the protected helper only
 * when the entry is absent. The helper carries four pieces of state down the recursion: the
 * top-level base property, a name prefix, a null-test term and a property-reference expression. It
 * also carries a join-column counter, which it hands back to the caller.
 */
package fiber.gen.util;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Property;
import fiber.core.api.scope.Resolver;
import fiber.core.api.term.Term;
import fiber.core.api.term.TermFactory;
import fiber.core.api.term.ref.Reference;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityHelper {

    // Caches per type of the primitive id property info, keyed by id names.
    private static final IdentityHashMap<StructuredType, Map<String, PrimitiveIdInfoBean>> primitiveIdPropertiesFull = new IdentityHashMap<StructuredType, Map<String,PrimitiveIdInfoBean>>();
    /**
     * Caches results for includeOwn false. The key is the type object's identity, not equals, so
     * two distinct but equal type objects get separate entries.
     */
    private static final IdentityHashMap<StructuredType, Map<String, PrimitiveIdInfoBean>> primitiveIdPropertiesNoOwn = new IdentityHashMap<StructuredType, Map<String,PrimitiveIdInfoBean>>();
    
    /**
     * The returned map is the cached instance itself, so every caller for the same type and flag
     * shares it, and any change made to it shows in later results.
     */
    public static Map<String,PrimitiveIdInfoBean> getPrimitiveIdentityPropertiesClosure(StructuredType entity, Model model, boolean includeOwn) {
        // This precondition is needed because the helper computes term types with a resolver.
        if (!entity.guardsChecked()) {
            throw new IllegalStateException("resolution must be complete");
        }
        // A fresh resolver and build context are made on every call, even on a cache hit. They are
        // used only on a miss, so anything reported while typing terms goes to this local context
        // rather than to a caller's.
        Resolver resolver = new ResolverImpl(model);
        BuildContext buildContext = new BuildContextImpl();
        if (includeOwn) {
            Map<String,PrimitiveIdInfoBean> primitiveIdProps;
            // The lock is held for the whole computation, so each type is computed at most once
            // per flag. Concurrent callers for any type wait on the same map.
            synchronized (primitiveIdPropertiesFull) {
                primitiveIdProps = primitiveIdPropertiesFull.get(entity);
                if (primitiveIdProps == null) { 
                    primitiveIdProps = new HashMap<String, PrimitiveIdInfoBean>();
                    // The top-level call passes no base property, prefix, null test or expression,
                    // and it starts the join-column counter at 0.
                    primitiveIdentitiesHelper(entity,null,null,null,null,
                            primitiveIdProps,true,resolver,buildContext, 0);
                    primitiveIdPropertiesFull.put(entity, primitiveIdProps);
                }
            }
                
            return primitiveIdProps;
        } else {
            Map<String,PrimitiveIdInfoBean> primitiveIdProps;
            synchronized (primitiveIdPropertiesNoOwn) {
                primitiveIdProps = primitiveIdPropertiesNoOwn.get(entity);
                if (primitiveIdProps == null) { 
                    primitiveIdProps = new HashMap<String, PrimitiveIdInfoBean>();
                    primitiveIdentitiesHelper(entity,null,null,null,null,
                            primitiveIdProps,false,resolver,buildContext, 0);
                    primitiveIdPropertiesNoOwn.put(entity, primitiveIdProps);
                }
            } 
            
            return primitiveIdProps;
        }
    }
    
    /**
     * Used by getPrimitiveIdentityPropertiesClosure to do the work of looping through the structured type
     * identity properties and converting them into primitives set on the object.
     *
     * @return the join column counter after the primitives reached here
     */
    protected static int primitiveIdentitiesHelper(StructuredType entity,
            Property baseProperty,
            String prefix,
            Term nullTestTerm,
            Reference expressionTerm,
            Map<String,PrimitiveIdInfoBean> idPropertiesMap, 
            boolean includeOwn, Resolver resolver, BuildContext buildContext, int propertyCounter) {
        
        TermFactory termFactory = new EntityHelperTermFactory(BaseTypesImpl.getInstance());
        
        Iterator<Property> typeIdIterator = entity.getTypeIdProperties().iterator();
        
        while (typeIdIterator.hasNext()) {
            Property idProperty = typeIdIterator.next();
            // For a structured id named key that holds a property a, the nested call gets
            // newPrefix "key_a". At the top level, the prefix is just the property's name.
            String newPrefix = prefix==null ? idProperty.getName() : prefix + "_" + idProperty.getName();
            
            Reference newExpressionTerm = null;
            if (expressionTerm == null) {
                // At the top level the reference is this.p; nested calls chain onto the parent's
                // reference, for example this.key.a.
                newExpressionTerm = termFactory.newPropertyReference(null, termFactory.newThisReference(null, entity), idProperty);
            } else {
                newExpressionTerm = termFactory.newPropertyReference(null, expressionTerm, idProperty);
            }
            
            Term nullTest = null;
            if (nullTestTerm == null) {
                // At the top level the test is whether this.p is missing. Deeper down, the
                // parent's test is ORed with whether parent.p is missing, for example "this.key
                // missing OR this.key.a missing".
                nullTest = termFactory.newIsMissingTerm(null, termFactory.newPropertyReference(null, termFactory.newThisReference(null, entity), idProperty));
            } else {
                nullTest = termFactory.newOrTerm(null, nullTestTerm, termFactory.newIsMissingTerm(null,
                        termFactory.newPropertyReference(null, expressionTerm, idProperty)));
            }

            if (idProperty.getType().isStructuredType()) {
                // The recursion always passes includeOwn true. With includeOwn false, only
                // top-level primitive ids are skipped; primitives inside structured ids are still
                // added. baseProperty stays the top-level property, whose annotations supply the
                // join columns. The counter runs on through the nested ids of one top-level property.
                propertyCounter = primitiveIdentitiesHelper((StructuredType)idProperty.getType(), baseProperty==null ? idProperty : baseProperty, newPrefix, nullTest, 
                        newExpressionTerm, idPropertiesMap, true, resolver, buildContext, baseProperty==null ? 0 : propertyCounter);
            } else if (includeOwn) {
                PrimitiveIdInfoBean idPropInfo = new PrimitiveIdInfoBean();
                // The type is computed before the term is stored, which is why resolution must be
                // complete.
                newExpressionTerm.calculateType(resolver, buildContext);
                idPropInfo.setExpressionTerm(newExpressionTerm);
                
                // Without an enclosing null test the id can never be missing
                Term infoNullTestTerm = nullTestTerm == null ? termFactory.newBooleanConstant(null, false) : nullTestTerm;
                infoNullTestTerm.calculateType(resolver, buildContext);
                // This stores the enclosing test nullTestTerm, not the nullTest built above for
                // this property itself.
                idPropInfo.setNullTestTerm(infoNullTestTerm);
                idPropInfo.setIdProperty(idProperty);
                List<String> joinColumns = IdPropertyUtil.getJoinColumnsBasedOnAnnotations(baseProperty);
                String joinColumnAnnotation = null;
                // Join columns are consumed in order. With columns [A, B] and a structured id of
                // three primitives, the first two get A and B. The third finds the counter at 2,
                // takes no column and falls back to a formatted name.
                if (joinColumns.size() > 0 && propertyCounter < joinColumns.size()) {
                    joinColumnAnnotation = joinColumns.get(propertyCounter);
                    propertyCounter++;
                }
                
                String idPropertyName = joinColumnAnnotation;
                if (joinColumnAnnotation == null) {
                    // The formatted name uses prefix, the parent's prefix, not newPrefix.
                    idPropertyName = IdPropertyUtil.formatIdNameForPersistentEntity(null,
                            idProperty, prefix);  
                }
                // A later entry with the same name replaces an earlier one.
                idPropertiesMap.put(idPropertyName, idPropInfo);
            }
            
        } 
        // Returning the counter lets the caller go on numbering across sibling nested ids.
        return propertyCounter;
    }
}
