/*
 * Validates a model's server-side annotations during a build. It visits the model, each entity,
 * data property, id property and passthrough filter, reports each problem through the inherited
 * buildContext, and returns false when any check fails. Most checks apply only when the entity's
 * ServerProperties ServerType marks it as LCDS managed. Property and filter visits get their
 * owning entity from the resolver's ambient entity. Allowed item names and allowed values come
 * from two static caches that are filled lazily and keyed by a kind prefix plus a group name, and
 * getItemNames also reads from these caches.
 */
package fiber.tools.annotations;

import fiber.core.api.Annotations;
import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Service;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.util.StringUtils;
import fiber.gen.util.GenerationUtils;
import fiber.gen.util.IdPropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This validator checks for the following constraints
 * <ul>
 * <li>LCDS managed entities can not reference entities that are not managed by LCDS</li>
 * <li>LCDS managed entities can not reference non-persistent entities</li>
 * <li>LCDS managaged entities must specify the datasource annotation either on the model or on each
 * entity</li>
 * <li>LCDS managed enitites can not have any properties of type opaque</li>
 * <li>Introspected entities must be LCDS managed</li>
 * <li>Introspected entities must have their destination match their remote class</li>
 * <li>Introspected entities can not be introspected from the same model that defines the
 * entities</li>
 * <li>Introspected entities can not reference non introspected entities</li>
 * </ul>
 */
public class ServerAnnotationValidator extends AbstractAnnotationValidator {
    
    /**
     * Each prefix is joined to a group name to form a cache key; for example, ENTITY_UNDRSCR plus
     * "DMS" gives "ENTITY_DMS". The filter prefix "FILTER_" is written inline where it is used
     * rather than held in a constant.
     */
    private static final String ENTITY_UNDRSCR = "ENTITY_";
    private static final String SERVICE_UNDRSCR = "SERVICE_";
    private static final String PROP_UNDRSCR = "PROPERTY_";
    private static final String ID_UNDRSCR = "ID_";
    private static final String MODEL_UNDRSCR = "MODEL_";
    
    public static final String ID = "SERVER_SIDE_ANNOTATION_VALIDATOR";
    
    /**
     * Maps a prefixed group key to its allowed item names and is filled on first lookup by
     * getSetOfAllValidAnnotations. Because it is static, all instances share it. Returned sets are
     * the cached HashSet instances, so changing one changes every later lookup for that key.
     */
    private static Map<String, Set<String>> annotationsMap = new HashMap<String, Set<String>>();
    /**
     * Maps a "group_item" key, such as "ENTITY_DMS_paging-enabled", to its allowed lowercase
     * values. Items with no restricted range get no entry and resolve to an empty set, which the
     * validators treat as meaning any value is accepted.
     */
    private static Map<String, Set<String>> annotationsRangeMap = new HashMap<String, Set<String>>();
    
    public String getId() {
        return ID;
    }
    
    /**
     * Each LCDS managed entity that is not a custom destination needs a datasource identifier,
     * which DataSourceAnnotationsUtil resolves from the model or the entity. The first entity
     * without one produces a single error at the model's location. Unknown DMS item names on the
     * model are checked afterwards in every case.
     */
    public boolean visitModel(Model model) {
        boolean valid = true;
        for (Entity entity : model.getEntities()) {
            // Custom destinations are exempt from the datasource requirement, so they never
            // trigger the model-level error.
            if (isLCDSManaged(entity) && !isCustomDestination(entity)) {
                // datasource annotation must be on either the model or the entity
                String dataSourceIdentifier = DataSourceAnnotationsUtil.getDataSourceIdentifier(model, entity);
                if (dataSourceIdentifier == null) {
                    valid = false;
                    buildContext.error(model.getLocation(), "The annotation \"datasource\" must be set either on the model or individual entity for deployment.", new Object[0]);
                    // only need to report this error once
                    break;
                }
            }
        }
        
        // This check runs even after the datasource loop has failed, so both kinds of model error
        // appear in one pass.
        if (!validateModelAnnotations(model, buildContext)) {
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * A persistent, LCDS managed entity goes through six checks, and each one runs even if an
     * earlier one failed, so all of their errors are reported together. The introspection check
     * depends only on the Destination annotation. A non-persistent entity fails only when it also
     * claims LCDS management.
     */
    public boolean visitEntity(Entity entity) {
        boolean valid = true;
        
        if (entity.isPersistentEntity()) {
            if (isLCDSManaged(entity)) {
                if (!checkNonPersistent(entity))
                    valid = false;
                if (!checkNonLCDS(entity))
                    valid = false;
                if (!checkNoOpaqueTypes(entity))
                    valid = false;
                if (!validateEntityAnnotations(entity, buildContext))
                    valid = false;
                if (!checkDataSourceAnnotationForAssociation(entity))
                    valid = false;
                if (!checkAssociationToCustomIntrospectedEntity(entity))
                    valid = false;
            } 
            
            // This test is not nested inside the LCDS test. A persistent introspected entity that
            // is not LCDS managed therefore still reaches checkIntrospectedEntity, whose first
            // test reports exactly that case.
            if (isIntrospectedEntity(entity)) {
                if (!checkIntrospectedEntity(entity))
                    valid = false;
            }
        } else if (entity.isNonPersistentEntity() && isLCDSManaged(entity)) {
            buildContext.error(entity.getLocation(), "The entity \"{0}\" can not be managed by Data Services as it is not a persistent entity", new Object[]{entity.getName()});
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * Checks DMS item names and values and the paging placement rules, but only for properties of
     * LCDS managed entities.
     */
    public boolean visitDataProperty(DataProperty dataProperty) {
        boolean valid = true;
        
        // The resolver supplies the entity currently being walked. This method relies on it being
        // the property's owner when visitDataProperty is called.
        Entity entity = getResolver().getAmbientEntity();
        
        if (isLCDSManaged(entity)) {
            if (!validatePropertyAnnotations(entity, dataProperty, buildContext))
                valid = false;
            if (!checkDMSPagingAnnotationsForAssociations(entity, dataProperty))
                valid = false;
        }
        return valid;
    }
    
    /**
     * Applies the id-specific DMS checks, including the join column name conflict, only when the
     * ambient entity is LCDS managed.
     */
    public boolean visitIdProperty(IdProperty idProperty) {
        boolean valid = true;
        
        Entity entity = getResolver().getAmbientEntity();
        
        if (isLCDSManaged(entity)) {
            if (!validateIdPropertyAnnotations(entity, idProperty, buildContext))
                valid = false;
        }
        
        return valid;
    }
    
    /**
     * Applies only to LCDS entities with neither a custom assembler nor a custom destination. The
     * query must be present and start with "jpql:". An optional CountQuery must also start with
     * "jpql:". When paging is on, dynamic sizing is off and there is no count query, an ordered
     * query is rejected. For example, "jpql:select e from E e order by e.name" fails when
     * paging-enabled is "true" and dynamic-sizing is unset.
     */
    public boolean visitPassthroughFilter(PassthroughFilter filter) {
        boolean valid = true;
        
        Entity entity = getResolver().getAmbientEntity();
        
        if (isLCDSManaged(entity) && !isCustomAssembler(entity) && !isCustomDestination(entity)) {
            String query = filter.getQuery();
            if (query == null) {
                // must have query attribute
                buildContext.error(filter.getLocation(), "The filter \"{0}\" specified for entity \"{1}\" must include a query attribute.", new Object[]{filter.getName(), entity.getName()});
                valid = false;
            } else if (!query.startsWith("jpql:")) {
                // must start with jpql:
                buildContext.error(filter.getLocation(), "The filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".", new Object[]{filter.getName(), entity.getName()});
                valid = false;
            }
            
            // CountQuery is read from the filter's own DMS group, while the paging settings below
            // come from the entity.
            String countQuery = filter.getAnnotationItem(
                    "DMS", "CountQuery");
            if (countQuery != null && !countQuery.trim().startsWith("jpql:")) {
                // must start with jpql:
                buildContext.error("The count query for filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".", new Object[]{filter.getName(), entity.getName()});
                valid = false;
            } else if (countQuery == null) {
                // Count query is optional, but an ordered query cannot be paged without one.
                
                String pagingEnabled = entity.getAnnotationItem("DMS", "paging-enabled");
                
                // In the case of custom assemblers, only people writing the custom assembler know whether or not they support paging.
                // This validator is not considering custom assemblers.
                if (pagingEnabled != null && Boolean.TRUE.toString().equalsIgnoreCase(pagingEnabled.trim())) {
                    String dynamicSizing = entity.getAnnotationItem("DMS", "dynamic-sizing");
                        
                    // Dynamic sizing defaults to false if not set.
                    if ((dynamicSizing == null || !Boolean.TRUE.toString().equalsIgnoreCase(dynamicSizing.trim()))) {
                        // The null guard is needed because a missing query was already reported
                        // above without leaving the method.
                        if (query != null && StringUtils.containsIgnoreCase(query, "order by")) {
                            // In this case, a separate count query is needed.
                            buildContext.error("The query for filter \"{0}\" specified for entity \"{1}\" uses an order by clause. A separate count query must be specified in the \"CountQuery\" annotation in order to support paging with dynamic-sizing turned off.",
                                    new Object[]{filter.getName(), entity.getName()});
                            valid = false;
                        }
                    }
                }
            }
        }
        
        return valid;
    }
    
    /**
     * The comparison is exact and case-sensitive against two ServerType values. A missing
     * annotation gives false, which excludes the entity from nearly every check in this class.
     */
    protected boolean isLCDSManaged(Entity entity) {
        // consider an LCDS entity or introspected entity to be LCDS entity
        String serverType = entity.getAnnotationItem("ServerProperties", "ServerType");
        return ("LCDS".equals(serverType)) || ("LCDS-introspected".equals(serverType));
    }
    
    /**
     * Gathers the associated entities whose datasource annotations DataSourceAnnotationsUtil finds
     * do not match this entity's under the current model. Their names are joined with spaces into
     * one error; for example, associations A, B and C with B and C mismatched give "B C". No
     * associations means true.
     */
    protected boolean checkDataSourceAnnotationForAssociation(Entity entity) {
        boolean valid = true;
        
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, true);
        if (associatedEntities.size() > 0) {
            StringBuffer badEntityNames = new StringBuffer();
            for (Entity e : associatedEntities) {
                if (!DataSourceAnnotationsUtil.matchDataSourceAnnotations(getResolver().getModel(), entity, e)) {
                    if (badEntityNames.length() > 0)
                        badEntityNames.append(' ');
                    badEntityNames.append(e.getName());
                }
            }
            
            if (badEntityNames.length() > 0) {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the the following entities: {1}, which do not have the exact same data source annotations.", new Object[]{entity.getName(), badEntityNames.toString()});
                valid = false;
            }
        }
        
        return valid;
    }
    
    /*
     * Annotations dms.page-size and dms.paged-updates added to the entity definition are only allowed if the property is a collection of persistent entities and not mapped by a property.
     */
    protected boolean checkDMSPagingAnnotationsForAssociations(Entity entity, DataProperty property) {
        // page-size and paged-updates are allowed only on an association whose declared type is a
        // collection and which has no mapped-by property. Each annotation present on a disallowed
        // property adds its own error, so setting both on a scalar property gives two errors.
        boolean valid = true;
        
        boolean isNotMappedByProperty = property.getMappedByProperty() == null;
        boolean isCollection = property.isAssociation() && property.getDeclaredType().isCollectionType();
        
        // The set is rebuilt on every call, and HashSet iteration order decides which of the two
        // errors is reported first.
        Set<String> pagingAnnotations = new HashSet<String>();
        pagingAnnotations.add("page-size");
        pagingAnnotations.add("paged-updates");
        
        for (String annot : pagingAnnotations) {
            String annotValue = property.getAnnotationItem("DMS", annot);
            if (annotValue != null && (!isCollection || !isNotMappedByProperty)) {
                buildContext.error(property.getLocation(), 
                        "Annotation \"{0}\" for property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\" is only allowed for properties that are collections of persistent entities and not mapped by another property", 
                        new Object[]{annot, property.getName(), entity.getName(), "DMS"});
                valid = false;
            }
        }
        
        return valid;
    }
    
    // entities that are not custom destinations must not reference custom destination entities
    protected boolean checkAssociationToCustomIntrospectedEntity(Entity entity) {
        // The entity's own status is read through GenerationUtils rather than this class's
        // isCustomDestination. A custom-destination entity may reference other custom
        // destinations.
        if (GenerationUtils.isCustomDestination(entity)) {
            return true;
        }
        
        boolean valid = true;
        
        // Every associated entity that GenerationUtils marks as a custom destination is listed,
        // space-separated, in a single error.
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, true);
        if (associatedEntities.size() > 0) {
            StringBuffer badEntityNames = new StringBuffer();
            for (Entity e : associatedEntities) {
                if (GenerationUtils.isCustomDestination(e)) {
                    if (badEntityNames.length() > 0)
                        badEntityNames.append(' ');
                    badEntityNames.append(e.getName());
                }
            }
            
            if (badEntityNames.length() > 0) {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the the following entities: {1}, which are introspected entities from custom assemblers.", new Object[]{entity.getName(), badEntityNames.toString()});
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * The associated entities are fetched with the second flag set to false, unlike the other
     * association checks. Any entity among them that is not LCDS managed is named in one
     * space-separated error.
     */
    protected boolean checkNonLCDS(Entity entity) {
        boolean valid = true;
        
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, false);
        if (associatedEntities.size() > 0) {
            StringBuffer badEntityNames = new StringBuffer();
            for (Entity e : associatedEntities) {
                if (!isLCDSManaged(e)) {
                    if (badEntityNames.length() > 0)
                        badEntityNames.append(' ');
                    badEntityNames.append(e.getName());
                }
            }
            
            if (badEntityNames.length() > 0) {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the following non-LCDS entities: {1}", new Object[]{entity.getName(), badEntityNames.toString()});
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * Every entity returned by getAggregatedEntities(true) is treated as a non-persistent
     * dependency and listed without any further test. A single error names all of them.
     */
    protected boolean checkNonPersistent(Entity entity) {
        boolean valid = true;
        
        // determine if we depend on any non-persistent entities
        Collection<Entity> aggregatedEntities = entity.getAggregatedEntities(true);
        if (aggregatedEntities.size() > 0) {
            StringBuffer nameBuffer = new StringBuffer();
            for (Entity e : aggregatedEntities) {
                if (nameBuffer.length() > 0)
                    nameBuffer.append(' ');
                nameBuffer.append(e.getName());
            }
            buildContext.error(entity.getLocation(), "The entity \"{0}\" depends on the following non-persistent entities: {1}", new Object[]{entity.getName(), nameBuffer.toString()});
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * Every data property whose leaf type expression equals "opaque" gets its own error. The error
     * is reported at the entity's location rather than the property's, and the loop goes on
     * through all properties.
     */
    protected boolean checkNoOpaqueTypes(Entity entity) {
        boolean valid = true;
        
        // determine if there are any opaque types at all and report an error for each one of them
        Collection<DataProperty> dataProps = entity.getDataProperties();
        for (DataProperty prop : dataProps) {
            String s = prop.getType().getLeafType().getExpression();
            if ("opaque".equals(s)) {
                buildContext.error(entity.getLocation(), "The entity \"{0}\" has a property ({1}) of type opaque, which is not supported", new Object[]{entity.getName(), prop.getName()});
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * Runs four independent checks: LCDS management, Destination equal to RemoteClass, origin in a
     * different model, and association only with introspected entities. Because equals is called
     * on the Destination value, callers must ensure it is set, as visitEntity does through
     * isIntrospectedEntity. Custom destinations skip the Destination and RemoteClass comparison.
     */
    protected boolean checkIntrospectedEntity(Entity entity) {
        boolean valid = true;
        
        if (!isLCDSManaged(entity)) {
            buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" must be a LCDS managed entity", new Object[]{entity.getName()});
            valid = false;
        }
        
        if (!isCustomDestination(entity)) {
            String introspectedEntityName = entity.getAnnotationItem("ServerProperties", "Destination");
            String remoteClass = entity.getAnnotationItem("ServerProperties", "RemoteClass");
            // The comparison is exact and case-sensitive; a missing RemoteClass never matches, so
            // it produces the error.
            if (!introspectedEntityName.equals(remoteClass)) {
                buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" destination annotation value \"{1}\" does not match remote class annotation value \"{2}\"", new Object[]{entity.getName(), introspectedEntityName, remoteClass});
                valid = false;
            }
        }
        Model currentModel = getResolver().getModel();
        // The model name is the part of Destination before its first dot. For example, Destination
        // "Sales.Order" in a model named "Sales" is an error. A Destination without a dot yields
        // null, which never equals the model name, so it passes this check.
        if (currentModel.getName().equals(getModelNameForIntrospectedEntity(entity))) {
            buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" was introspected from the same model \"{1}\"", new Object[]{entity.getName(), currentModel.getName()});
            valid = false;
        }
        
        Collection<Entity> associatedEntities = entity.getAssociatedEntities(true, true);
        // Unlike the checks that join names into one message, this one reports a separate error
        // for each non-introspected associated entity.
        for (Entity associatedEntity : associatedEntities) {
            if (!isIntrospectedEntity(associatedEntity)) {
                buildContext.error(entity.getLocation(), "The introspected entity \"{0}\" depends on the following non-introspected entities: \"{1}\"", new Object[]{entity.getName(), associatedEntity.getName()});
                valid = false;
            }
        }
        
        return valid;
    }
    
    /**
     * Either an entity-level or a model-level DMS AssemblerClass counts. The model is the
     * resolver's current model, so the same entity can be judged differently under different
     * models.
     */
    public boolean isCustomAssembler(Entity entity) {
        boolean isCustom = false;
        
        if (entity.getAnnotationItem("DMS", "AssemblerClass") != null) {
            isCustom = true;
        } else if (getResolver().getModel().getAnnotationItem("DMS", "AssemblerClass") != null) {
            isCustom = true;
        }
        
        return isCustom;
    }
    
    public boolean isCustomDestination(Entity entity) {
        String customFlag = entity.getAnnotationItem("ServerProperties", "CustomDestinationFlag");
        // parseBoolean returns true only for "true" in any letter case. A null or any other text
        // gives false.
        return Boolean.parseBoolean(customFlag);
    }

    /**
     * Static, and takes the build context explicitly, so it can run outside a visitor pass. A
     * model without a DMS group passes. Only item names are checked here, never their values.
     */
    public static boolean validateModelAnnotations(Model model, BuildContext buildContext) {
        boolean valid = true;
        
        if (model.getAnnotationGroup("DMS") == null) {
            return valid;
        }
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(MODEL_UNDRSCR + "DMS");
        
        for (Map.Entry<String, String> entry : model.getAnnotationGroup("DMS").entrySet()) {
            // Any key starting with "hibernate." is accepted even if it is not listed; for
            // example, "hibernate.show_sql" passes, while an unlisted "Hibernate.x" does not.
            if (!validAnnots.contains(entry.getKey()) && !entry.getKey().startsWith("hibernate.")) {
                buildContext.error(model.getLocation(), "Unknown annotation \"{0}\" included in the \"{1}\" annotation group for the model.",
                        new Object[]{entry.getKey(), "DMS"});
                valid = false;    
            }
        }
     
        return valid;
    }
    
    /**
     * Checks each DMS entry's name against the ENTITY_DMS table and its value against that item's
     * range. It also requires cluster-ref whenever shared-backend is present. Every entry is
     * examined, so one entity can collect several errors.
     */
    public static boolean validateEntityAnnotations(Entity entity, BuildContext buildContext) {
        boolean valid = true;

        if (entity.getAnnotationGroup("DMS") == null) 
            return valid;
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(ENTITY_UNDRSCR + "DMS");        
        for (Map.Entry<String, String> entry : entity.getAnnotationGroup("DMS").entrySet()) {
            if (!validAnnots.contains(entry.getKey()) && !entry.getKey().startsWith("hibernate.")) {
                buildContext.error(entity.getLocation(), "Unknown annotation \"{0}\" on entity, \"{1}\", included in the \"{2}\" annotation group.",
                        new Object[]{entry.getKey(), entity.getName(), "DMS"});
                valid = false;    
            }
            
            Set<String> validValues = getAllValidValuesForAnnotation(ENTITY_UNDRSCR + "DMS", entry.getKey());
            // The value is lowercased before lookup, so "TRUE" passes for paging-enabled. Because
            // of short-circuit evaluation, toLowerCase runs only for items that have a range.
            // Unknown keys have no range and get only the name error.
            if ( (validValues.size() > 0) && (!validValues.contains(entry.getValue().toLowerCase()))) {
                buildContext.error(entity.getLocation(), "Unknown annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\".",
                        new Object[]{entry.getValue(), entry.getKey(), entity.getName(), "DMS"});
                valid = false;  
            }
            
            // validate shared-backend is used only if cluster-ref is specified
            if (entry.getKey().equals("shared-backend")) {
                if (entity.getAnnotationItem("DMS", "cluster-ref") == null) {
                    buildContext.error(entity.getLocation(), "The entity \"{0}\" requires \"cluster-ref\" when specifying \"shared-backend\".", new Object[]{entity.getName()});
                    valid = false;    
                }
            }
        }

        return valid;
    }

    // Check that there are no invalid annotations
    public static boolean validatePropertyAnnotations(Entity entity, DataProperty property, BuildContext buildContext) {
        boolean valid = true;
        
        if (property.getAnnotationGroup("DMS") == null) 
            return valid;
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(PROP_UNDRSCR + "DMS");        
        
        for (Map.Entry<String, String> entry : property.getAnnotationGroup("DMS").entrySet()) {
            if (!validAnnots.contains(entry.getKey())) {
                buildContext.error(property.getLocation(), "Unknown annotation \"{0}\" for the property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\".",
                        new Object[]{entry.getKey(), property.getName(), entity.getName(), "DMS"});
                valid = false;    
            }
            
            Set<String> validValues = getAllValidValuesForAnnotation(PROP_UNDRSCR + "DMS", entry.getKey());
            if ( (validValues.size() > 0) && (!validValues.contains(entry.getValue().toLowerCase()))) {
                buildContext.error(property.getLocation(), "Unknown annotation value \"{0}\" specified for annotation \"{1}\" for the property \"{2}\" on the \"{3}\" entity included in the annotation group \"{4}\".",
                        new Object[]{entry.getValue(), entry.getKey(), property.getName(), entity.getName(), "DMS"});
                valid = false;  
            }
        }
        return valid;
    }
    
    /**
     * Performs the same name and value checks as for properties, using the ID_DMS tables. It also
     * rejects, for an entity-typed id, any join column computed by IdPropertyUtil that matches the
     * id property's name ignoring case.
     */
    public static boolean validateIdPropertyAnnotations(Entity entity, IdProperty idProperty, BuildContext buildContext) {
        boolean valid = true;
        
        if (idProperty.getAnnotationGroup("DMS") == null) 
            return valid;
        
        Set<String> validAnnots = getSetOfAllValidAnnotations(ID_UNDRSCR + "DMS");        
        
        for (Map.Entry<String, String> entry : idProperty.getAnnotationGroup("DMS").entrySet()) {
            String annotationEntryName = entry.getKey();
            
            if (!validAnnots.contains(annotationEntryName)) {
                buildContext.error(idProperty.getLocation(), "Unknown annotation \"{0}\" for the property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\".",
                        new Object[]{annotationEntryName, idProperty.getName(), entity.getName(), "DMS"});
                valid = false;    
            }
            
            Set<String> validValues = getAllValidValuesForAnnotation(ID_UNDRSCR + "DMS", entry.getKey());
            if ( (validValues.size() > 0) && (!validValues.contains(entry.getValue().toLowerCase()))) {
                buildContext.error(idProperty.getLocation(), "Unknown annotation value \"{0}\" specified for annotation \"{1}\" for the property \"{2}\" on the \"{3}\" entity included in the annotation group \"{4}\".",
                        new Object[]{entry.getValue(), annotationEntryName, idProperty.getName(), entity.getName(), "DMS"});
                valid = false;  
            }
            
            // for an entity-typed id, no join column may share the id property's name
            if (idProperty.getType().isEntity() && (annotationEntryName.equals("ColumnName") || annotationEntryName.equals("JoinColumns")) ) {
                List<String> annotationValues = IdPropertyUtil.getJoinColumnsBasedOnAnnotations(idProperty);
                for (String annotationValue : annotationValues) {
                    if (annotationValue.equalsIgnoreCase(idProperty.getName())) {
                        buildContext.error(idProperty.getLocation(), "Annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\". conflicts with IdProperty name: \"{4}\".",
                                new Object[]{annotationValue, annotationEntryName, entity.getName(), "DMS", idProperty.getName()});
                        valid = false; 
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Looks up the cache first. On a miss with a non-null key, the set for a recognised key is
     * built and cached. An unrecognised or null key returns an immutable empty set, which is not
     * cached, so it is recomputed on each call. For example, "ENTITY_DMS" yields about thirty
     * names, including paging-enabled.
     */
    public static Set<String> getSetOfAllValidAnnotations(String annotationGroup){
        
        Set<String> requestedSet = annotationsMap.get(annotationGroup);        
        
        if ( (requestedSet == null) && (annotationGroup != null) ) {
        
            // This table lists a few hibernate items, but validateModelAnnotations also accepts
            // any "hibernate."-prefixed key, so the list matters mostly to getItemNames.
            if (annotationGroup.equals(MODEL_UNDRSCR + "DMS")) {
                requestedSet = new HashSet<String>();
                requestedSet.add("datasource");
                requestedSet.add("hibernate.dialect");
                requestedSet.add("hibernate.connection.datasource");
                requestedSet.add("hibernate.connection.url");
                requestedSet.add("hibernate.connection.driver_class");
                requestedSet.add("hibernate-config-file");
                requestedSet.add("JavaClassDirectory");
                requestedSet.add("AssemblerClass");
                requestedSet.add("DelegateAssemblerClass");
                requestedSet.add("LikeOperatorCaseSensitive");
                requestedSet.add("ServerGeneratedEntities");
                requestedSet.add("managedRemoteService");
                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(MODEL_UNDRSCR + "ServerProperties")) {
                requestedSet = new HashSet<String>();

                requestedSet.add("Implementation");

                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(MODEL_UNDRSCR + "JavaGeneration")) {
                requestedSet = new HashSet<String>();
                
                requestedSet.add("AssemblerPackage");
                requestedSet.add("Package");
                requestedSet.add("generateserviceclasses");
                requestedSet.add("additionalentities");
                
                annotationsMap.put(annotationGroup, requestedSet);
           } else if (annotationGroup.equals(ENTITY_UNDRSCR + "DMS")) {
                requestedSet = new HashSet<String>();
                requestedSet.add("datasource");
                requestedSet.add("hibernate.dialect");
                requestedSet.add("hibernate.connection.datasource");
                requestedSet.add("hibernate.connection.url");
                requestedSet.add("hibernate.connection.driver_class");
                requestedSet.add("hibernate-config-file");
                requestedSet.add("managedRemoteService");
                requestedSet.add("paging-enabled");
                requestedSet.add("page-size");
                requestedSet.add("paged-updates");
                requestedSet.add("dynamic-sizing");
                requestedSet.add("use-transactions");
                requestedSet.add("auto-sync-enabled");
                requestedSet.add("cache-items");
                requestedSet.add("reconnect-fetch");
                requestedSet.add("cluster-ref");
                requestedSet.add("shared-backend");
                requestedSet.add("read-security-constraint-ref");
                requestedSet.add("create-security-constraint-ref");
                requestedSet.add("update-security-constraint-ref");
                requestedSet.add("delete-security-constraint-ref");
                requestedSet.add("count-security-constraint-ref");
                requestedSet.add("update-conflict-mode");
                requestedSet.add("delete-conflict-mode");
                requestedSet.add("Table");
                requestedSet.add("use-query-cache");
                requestedSet.add("AssemblerClass");
                requestedSet.add("DelegateAssemblerClass");
                
                requestedSet.add("ServerGeneratedEntities");

                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(ENTITY_UNDRSCR + "ServerProperties")) {
                requestedSet = new HashSet<String>();
                
                requestedSet.add("Implementation");
                requestedSet.add("ServerType");
                requestedSet.add("CustomDestinationFlag");
                
                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(ENTITY_UNDRSCR + "JavaGeneration")) {
                requestedSet = new HashSet<String>();
                
                requestedSet.add("AssemblerPackage");
                requestedSet.add("GenerateAssembler");
                
                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(ENTITY_UNDRSCR + "IdGenerator")) {
                requestedSet = new HashSet<String>();
                requestedSet.add("type");
                requestedSet.add("name");
                requestedSet.add("allocationSize");
                requestedSet.add("initialValue");
                requestedSet.add("pkColumnName");
                requestedSet.add("pkColumnValue");
                requestedSet.add("schema");
                requestedSet.add("table");                
                requestedSet.add("uniqueConstraints");
                requestedSet.add("valueColumnName");
                requestedSet.add("sequenceName");
                requestedSet.add("columnNames");
                
                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(SERVICE_UNDRSCR + "JavaGeneration")) {
                requestedSet = new HashSet<String>();
                requestedSet.add("Package");
                requestedSet.add("generateserviceclasses");
                requestedSet.add("additionalentities");
                
                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(SERVICE_UNDRSCR + "DestinationInfo")) {
            	 requestedSet = new HashSet<String>();
                 requestedSet.add("id");
                 requestedSet.add("scope");
                 requestedSet.add("security-constraint-ref");

                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(PROP_UNDRSCR + "DMS")) {
                requestedSet = new HashSet<String>();

                requestedSet.add("ColumnName");
                requestedSet.add("JoinColumns");
                requestedSet.add("InverseJoinColumns");
                requestedSet.add("JoinTable");
                requestedSet.add("JoinColumnReferencedNames");
                requestedSet.add("InverseJoinColumnReferencedNames");
                requestedSet.add("load-on-demand");
                requestedSet.add("paged-updates");
                requestedSet.add("page-size");
                requestedSet.add("lazy");
                requestedSet.add("CollectionTable");
                requestedSet.add("catalog");
                requestedSet.add("schema");
                requestedSet.add("FKConstraintName");
                requestedSet.add("InverseFKConstraintName");

                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals(ID_UNDRSCR + "DMS")) {
                requestedSet = new HashSet<String>();

                requestedSet.add("ColumnName");
                requestedSet.add("JoinColumns");
                requestedSet.add("InverseJoinColumns");
                requestedSet.add("JoinTable");
                requestedSet.add("JoinColumnReferencedNames");
                requestedSet.add("InverseJoinColumnReferencedNames");
                requestedSet.add("load-on-demand");
                requestedSet.add("paged-updates");
                requestedSet.add("lazy");
                
                requestedSet.add("strategy");
                requestedSet.add("generator");
                
                annotationsMap.put(annotationGroup, requestedSet);
            } else if (annotationGroup.equals("FILTER_DMS")) {
                requestedSet = new HashSet<String>();
                
                requestedSet.add("auto-refresh-fill");
                requestedSet.add("propertySpecifier");
                requestedSet.add("page-queries-from-database");
                
                annotationsMap.put(annotationGroup, requestedSet);
            } 
        }
        // Collections.emptySet is immutable, so a caller cannot add to the result for an unknown
        // group.
        if (requestedSet == null) {
            requestedSet = Collections.emptySet();
        }
        return requestedSet;
    }

    /**
     * The key joins the group and item with "_"; for example, "ENTITY_DMS" and
     * "update-conflict-mode" give {none, property, object}. The group must be non-null because
     * equals is called on it. Only the listed items are cached, and all others return an immutable
     * empty set, meaning any value is allowed.
     */
    public static Set<String> getAllValidValuesForAnnotation(String annotationGroup, String annotationItem){
        String mapKey = annotationGroup + "_" + annotationItem;
        
        Set<String> requestedSet = annotationsRangeMap.get(mapKey);        
        
        if ( requestedSet == null ) {
        
            if (annotationGroup.equals(ENTITY_UNDRSCR + "DMS")) {
                
                if ("paging-enabled".equals(annotationItem) 
                      || "cache-items".equals(annotationItem)
                      || "dynamic-sizing".equals(annotationItem)
                      || "use-transactions".equals(annotationItem)
                      || "auto-sync-enabled".equals(annotationItem)
                      || "use-query-cache".equals(annotationItem)) {
                    
                    requestedSet = new HashSet<String>();
                    requestedSet.add("true");
                    requestedSet.add("false");
                    annotationsRangeMap.put(mapKey, requestedSet);
                } else if ("reconnect-fetch".equals(annotationItem)) {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("identity");
                    requestedSet.add("instance");
                    annotationsRangeMap.put(mapKey, requestedSet);
                } else if ("update-conflict-mode".equals(annotationItem)) {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("none");
                    requestedSet.add("property");
                    requestedSet.add("object");
                    annotationsRangeMap.put(mapKey, requestedSet);
                } else if ("delete-conflict-mode".equals(annotationItem)) {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("none");
                    requestedSet.add("object");
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
            } else if (annotationGroup.equals(PROP_UNDRSCR + "DMS")) {
                
                // paged-updates is restricted to true and false for properties, while page-size
                // has no range and takes any value.
                if ("load-on-demand".equals(annotationItem) || "paged-updates".equals(annotationItem) || "lazy".equals(annotationItem)) { 
                    requestedSet = new HashSet<String>();
                    requestedSet.add("true");
                    requestedSet.add("false");
                    annotationsRangeMap.put(mapKey, requestedSet);
                    
                }
            } else if (annotationGroup.equals(ID_UNDRSCR + "DMS")) {
                
                // The allowed id strategies are stored in lowercase, so "SEQUENCE" passes once the
                // validator lowercases it.
                if ("strategy".equals(annotationItem)) { 
                    requestedSet = new HashSet<String>();
                    requestedSet.add("auto");
                    requestedSet.add("sequence");
                    requestedSet.add("table");
                    requestedSet.add("identity");
                    annotationsRangeMap.put(mapKey, requestedSet);                    
                }
            } else if (annotationGroup.equals(ENTITY_UNDRSCR + "IdGenerator")) {
                
                if ("type".equals(annotationItem)) {
                    requestedSet = new HashSet<String>();
                    requestedSet.add("sequence");
                    requestedSet.add("table");
                    
                    annotationsRangeMap.put(mapKey, requestedSet);
                }
            } 
        }
        if (requestedSet == null) {
            requestedSet = Collections.emptySet();
        }
        return requestedSet;
    }

    /**
     * Determine if the specified entity is an introspected entity. 
     * 
     * @param entity
     * @return true if entity is an introspected entity 
     */
    public static boolean isIntrospectedEntity(Entity entity) {
        // Any non-empty Destination counts, including whitespace alone. Only null and "" mean the
        // entity is not introspected.
        String introspectedEntityName = entity.getAnnotationItem("ServerProperties", "Destination");
        return introspectedEntityName != null && !introspectedEntityName.equals("");
    }
    
    /**
     * Retrieve the model name from which this introspected entity was introspected.
     * @param entity
     * @return name of the model; optional will be null if this is not an introspected entity.
     */
    public static String getModelNameForIntrospectedEntity(Entity entity) {
        // Returns the text before the first dot of Destination. For example, "a.b.c" gives "a",
        // ".x" gives "", and a value with no dot, or no Destination at all, gives null.
        String introspectedEntityName = entity.getAnnotationItem("ServerProperties", "Destination");
        if (introspectedEntityName != null) {
            int indexOfDot = introspectedEntityName.indexOf('.');
            if (indexOfDot != -1) {
                return introspectedEntityName.substring(0, indexOfDot);
            } else {
                // string was malformed i.e. it had no dot in it
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * IdProperty and Filter are tested before Property, so an object matching several of these
     * types gets the more specific list. Any other Annotations object gets an immutable empty
     * list.
     */
    public Collection<String> getAnnotationGroups(Annotations annotationObject) {
        List<String> result;
        if (annotationObject instanceof Model) {
            result = getModelAnnotationGroupNames();
        }
        else if (annotationObject instanceof Entity) {
            result = getEntityAnnotationGroupNames();
        }
        else if (annotationObject instanceof Service) {
            result = getServiceAnnotationGroupNames();
        }
        else if (annotationObject instanceof IdProperty) {
            result = getIdPropertyAnnotationGroupNames();            
        }else if (annotationObject instanceof Filter) {
            result = getFilterAnnotationGroupNames();            
        }
        else if (annotationObject instanceof Property) {
            result = getPropertyAnnotationGroupNames();
        }
        else {
            result = Collections.emptyList();
        }
        
        return result;
    }

    /**
     * Each group-name helper builds a new list on every call, so callers may change the returned
     * list without affecting later calls.
     */
    protected List<String> getModelAnnotationGroupNames() {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        result.add("ServerProperties");
        result.add("JavaGeneration");
        return result;
    }
    
    protected List<String> getEntityAnnotationGroupNames() {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        result.add("ServerProperties");
        result.add("JavaGeneration");
        result.add("IdGenerator");
        return result;
    }
    
    protected List<String> getServiceAnnotationGroupNames() {
        List<String> result = new ArrayList<String>();
        result.add("JavaGeneration");
        result.add("DestinationInfo");
        return result;
    }
    
    protected List<String> getPropertyAnnotationGroupNames() {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        return result;
    }

    protected List<String> getIdPropertyAnnotationGroupNames() {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        return result;
    }
    
    protected List<String> getFilterAnnotationGroupNames() {
        List<String> result = new ArrayList<String>();
        result.add("DMS");
        return result;
    }

    /**
     * Chooses the key prefix from the object's type and returns the cached name set for that
     * group. A group with no table, such as "IdGenerator" for a model, gives an empty set. The
     * type tests follow the same order as getAnnotationGroups.
     */
    public Collection<String> getItemNames(Annotations annotationsObject, String annotationGroup) {
        Set<String> result = null;
        
        if (annotationsObject instanceof Model) {
            result = getSetOfAllValidAnnotations(MODEL_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof Entity) {
            result = getSetOfAllValidAnnotations(ENTITY_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof Service) {
            result = getSetOfAllValidAnnotations(SERVICE_UNDRSCR + annotationGroup);
        }
        else if (annotationsObject instanceof IdProperty) {
            result = getSetOfAllValidAnnotations(ID_UNDRSCR + annotationGroup);            
        }
        else if (annotationsObject instanceof Filter) {
            result = getSetOfAllValidAnnotations("FILTER_" + annotationGroup);            
        }
        else if (annotationsObject instanceof Property) {
            result = getSetOfAllValidAnnotations(PROP_UNDRSCR + annotationGroup);
        } else {
            // Unlike the empty results elsewhere, an unrecognised object type gets a new mutable
            // set here.
            result = new HashSet<String>();  
        }
        
        return result;
    }

}
