/*
 * Checks a model before ActionScript and Java client code is generated from it, as an annotation
 * validator whose visit methods each bracket their checks with buildContext.pushErrorCount and
 * popErrorCount and return whether the popped count is zero. preProcess must run first: it creates
 * the identity maps that the visits fill with each function's owning service, each filter's owning
 * entity and each parsed property-specifier list, and later queries such as getBackingFilter and
 * getDataManagementInfo read those maps. For every LCDS-managed structured type the visits build
 * an implicit service whose functions mirror the type's filters, plus create, update and delete
 * functions for entities. postProcess then runs the build, parse, type and guard stages on those
 * implicit services and hands each one to this validator. As a ServiceCollectionProvider the class
 * exposes the explicit, implicit, annotated and unannotated services, and most of these queries
 * throw until the model is resolved.
 */
package fiber.tools.annotations;

import fiber.core.api.Annotations;
import fiber.core.api.Declaration;
import fiber.core.api.Definition;
import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.entity.Property;
import fiber.core.api.entity.Variant;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.type.Type;
import fiber.core.api.view.View;
import fiber.core.impl.AbstractAnnotationValidator;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.service.FunctionImpl;
import fiber.core.impl.service.ServiceImpl;
import fiber.core.util.StringUtils;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.as.wrapper.ServiceCollectionProvider;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performs client-side validation on the model.
 */
public class ClientSideValidator extends AbstractAnnotationValidator
        implements ServiceCollectionProvider
{
    /**
     * Prefix joined to the structured type's name to name a generated implicit-service function,
     * e.g. "delete" plus "Customer" gives "deleteCustomer"; the update and create prefixes below
     * work the same way.
     */
    private static final String DELETE_FUNCTION_NAME = "delete";
    
    private static final String UPDATE_FUNCTION_NAME = "update";
    
    /**
     * Return type expression given to the generated create, update and delete functions, which
     * take one argument and return nothing.
     */
    private static final String VOID_FUNCTION_RETURN_TYPE = "void";

    private static final String CREATE_FUNCTION_NAME = "create";
    
    /**
     * Compared with equals against the ActionScriptGeneration.DefaultFill value, so only the exact
     * lowercase string turns on the opaque varargs signature in generateImplicitService.
     */
    private static final String TRUE = "true";
    
    /**
     * Artifact identifier.
     */
    public static final String ID = "fiber.tools.annotations.ClientSideValidator";
    
    /**
     * Returns an instance for the given model.
     * @param model may be null.
     * @return the instance for <code>model</code>, or a new one.
     */
    public static ClientSideValidator getInstanceForModel(Model model)
    {
        // Looks up the validator registered on the model under ID; the cast assumes that whatever
        // is registered under this id is a ClientSideValidator.
        ClientSideValidator result = null;
        
        if (model != null) {
            result = (ClientSideValidator) 
                        model.getAnnotationValidator(ClientSideValidator.ID);
        }
        
        // When the model is null or has no validator registered, a fresh instance is returned;
        // preProcess has not run on it, so its maps stay null until it does.
        return result != null ?
            result :
            new ClientSideValidator();
    }

    /**
     * Returns the service which owns the given function, or <code>null</code>
     * if function does not have a parent service.
     * @param function not null.
     * @return the service of <code>function</code>, maybe null.
     */
    public Service getParentService(Function function)
    {
        // Filled only by visitFunction and keyed by object identity, so a function that was never
        // visited, or an equal but distinct object, yields null.
        return parentServicesMap.get(function);
    }

    /**
     * Returns the entity which owns the given filter, or <code>null</code>
     * if filter does not have a parent entity.
     * @param filter not null.
     * @return the entity of <code>filter</code>, maybe null.
     */
    public Entity getParentEntity(Filter filter)
    {
        // Filled by visitFilter with the resolver's ambient entity at visit time; identity-keyed
        // like the other maps.
        return parentEntitiesMap.get(filter);
    }    
    
    /**
     * Retrieves the backing filter for a given function.
     * @param function entity fill function, not null.
     * @return a backing filter instance if there is one.
     */
    public Filter getBackingFilter(Function function)
    {
        Filter result = null;
        
        // The function must have been visited so that its parent service is recorded, since
        // isImplicit is called on the result without a null check.
        Service parentService = getParentService(function);
        
        // Only functions of implicit services can have a backing filter, because
        // generateImplicitService gives each generated function the same name as the filter it
        // came from.
        if (parentService.isImplicit()) {
            StructuredType sType = parentService.getCorrespondingStructuredType();
            
            // Reverses that naming, e.g. filter "byCity" on type Customer becomes function
            // "byCity" in "CustomerService", and getFilter("byCity") on Customer finds the filter
            // again.
            result = sType.getFilter(function.getName());
        }
        
        return result;
    }
    
    /**
     * Determines if the entity is managed by LCDS.
     * @param structuredType model element
     * @return true is the entity is managed by LCDS.
     */
    public boolean isLCDSManaged(StructuredType structuredType)
    {
        boolean result = false;
        
        // The result depends only on ServerProperties.ServerType; a missing item reads as null,
        // and because equals is called on the literal, null simply gives false.
        String serverType = structuredType
            .getAnnotationItem("ServerProperties", "ServerType");

        // Exact, case-sensitive match against the two accepted values; "lcds" or any other
        // spelling is not treated as LCDS-managed.
        if ("LCDS".equals(serverType) || "LCDS-introspected".equals(serverType))
        {
            result = true;
        }

        return result;
    }
    
    /**
     * Determines if the structured type is backed by a SAP business object. 
     * Returns true if SAP.destinationId and SAP.bapiName annotations are set.
     * @param structuredType structured type to check.
     * @return true if the structured type is backed by a SAP object, else false
     */
    public boolean isSAPBacked(StructuredType structuredType)
    {
        boolean result = false;

        // A missing SAP group comes back as null and is treated as not SAP-backed.
        Map<String, String> sapGroup = structuredType
                .getAnnotationGroup("SAP");
        
        if (sapGroup != null)
        {
            // Only the presence of both keys is checked; their values are not read, so even empty
            // values count.
            if (sapGroup.containsKey("destinationId")
                    && sapGroup.containsKey("bapiName"))
            {
                result = true;
            }
        }

        return result;
    }    
    
    /**
     * Returns a list of properties specified in the given entity filter.
     * @param filter not null.
     * @return list of properties specified in the given entity filter.
     */
    public Collection<String> getPropertiesInSpecifier(Filter filter)
    {        
        // Returns the list stored by visitFilter for this exact filter object, or null if it had
        // no propertySpecifier or the specifier did not validate.
        return propertySpecifiersMap.get(filter);
    }
  
    /**
     * Returns a list of properties specified in the given entity fill method.
     * @param entityFill not null.
     * @return list of properties specified in the given entity fill method.
     */
    public Collection<String> getPropertiesInSpecifier(Function entityFill)
    {        
        Collection<String> result = null;
        
        // Specifier lists are stored under the backing filter for implicit-service functions (by
        // visitFilter) and under the function itself for explicit ones (by visitFunction), so the
        // key is chosen the same way here.
        Filter propFilter = getBackingFilter(entityFill);
        
        // A null backing filter, including every function of an explicit service, falls through to
        // the lookup keyed by the function.
        if (propFilter != null) {
            //may be null
            result = propertySpecifiersMap.get(propFilter);
        }
        else {
            //may be null
            result = propertySpecifiersMap.get(entityFill);
        }
        
        return result;
    }
    
    /**
     * Returns map of annotations to their values for an entity fill method or
     * for Filters associated with LCDS assembler.
     * @param function whose annotations to return
     * @return map of annotations to their values for given function
     */
    public Map<String, String> getDataManagementInfo(Function function)
    {   
        Map<String, String> result = null;
        
        // As with getBackingFilter, the function's parent service must already have been recorded
        // by visitFunction.
        Service parentService = getParentService(function);
        
        // The branch mirrors setDataManagementAnnotation, so a value written there can be read
        // back here through the same location.
        if (parentService.isImplicit()) {
            //if service is implicit, this function must correspond to an LCDS filter.
            //search for DMS annotations in filter
            Filter filter = getBackingFilter(function);
            // The filter is dereferenced directly, so this relies on every function of an implicit
            // service having a same-named filter on its structured type.
            result = filter.getAnnotationGroup("DMS");
        } 
        else {
            //DMS info is stored on the returned entity, in a group named after the function.
            Entity entity = getCorrespondingEntity(function);
            // A function whose return type is not a persistent entity has nowhere to hold DMS info
            // and gets a null map.
            if (entity != null) {
                // E.g. a function "findAll" returning Customer[] reads the annotation group named
                // "findAll" on the Customer entity.
                result = entity.getAnnotationGroup(function.getName());
            }
        }
        
        return result;    
    }
    
    /**
     * Returns the value of a specified data management annotation.
     * @param function function whose annotation to return
     * @param annotName annotation name
     * @return the annotation value if specified, otherwise null
     */
    public String getDataManagementAnnotation(Function function, 
                                              String annotName)
    {
        String result = null;
        // The map may be null for functions without DMS info; getAnnotationItem handles that and
        // returns null.
        Map<String, String> dMan =  getDataManagementInfo(function);
        // The value comes back trimmed, and a blank value such as "  " reads as null, so callers
        // need only a null check.
        result = getAnnotationItem(dMan, annotName);
        return result;    
    }
    
    /**
     * Sets the value of a specified data management annotation to a specified 
     * value in a specified function.
     * @param function function to set annotation in
     * @param annotName annotation name
     * @param annotValue annotation value
     */
    public void setDataManagementAnnotation(Function function, 
                                            String annotName,
                                            String annotValue)
    {        
        // The function's parent service must have been recorded by visitFunction before this call.
        Service parentService = getParentService(function);
        
        // Uses the same routing as getDataManagementInfo: backing filter for implicit services,
        // returned entity for explicit ones.
        if (parentService.isImplicit()) {
            Filter filter = getBackingFilter(function);
            // An implicit filter is not backed by a definition and cannot hold annotations;
            // makeFilterExplicit can replace it with an explicit one first.
            if (filter.isImplicit()) {
                throw new UnsupportedOperationException("Cannot set annotations on an implicit filter.");
            } else {            
                // Stored in the filter's DMS group, which is where getDataManagementInfo and
                // visitFilter look for it.
                filter.setAnnotationItem("DMS", annotName, annotValue);
            }
         }
        else {
            //DMS info is stored on the returned entity, in a group named after the function.
            Entity entity = getCorrespondingEntity(function);
            // Without a persistent return entity there is no group to write into, so the call is
            // rejected rather than silently dropped.
            if (entity == null) {
                throw new IllegalArgumentException("Function " + 
                    function.getName() + " does not return a persistent entity");
            }
            // The group is named after the function, matching the lookup in getDataManagementInfo.
            entity.setAnnotationItem(function.getName(), annotName, annotValue);
        }
    }
   
    /**
     * Given a Filter, returns an equivalent Filter backed by a Definition.
     * If the given Filter is backed by a Definition, it is returned as it is.
     * Otherwise (Filter is implicit), a new explicit Filter is created and 
     * added to the entity containing original filter. The new Filter takes 
     * its location, name and criteria from the original one.
     * Returns the input if it is null.
     * @param filter one or null
     * @return a filter backed by a definition, one, or null if input is null.
     */
    public Filter makeFilterExplicit(Filter filter)
    {
        // Explicit filters and null pass through unchanged; only an implicit filter is replaced.
        Filter result = filter;
        
        // Short-circuit evaluation keeps isImplicit from being called on null.
        if ((filter != null) && (filter.isImplicit())) {
            // The cast assumes implicit filters are CriteriaFilters; any other implicit kind would
            // throw ClassCastException here.
            CriteriaFilter implFilter = (CriteriaFilter) filter;
            // The new filter copies location, name and criteria expression from the implicit one;
            // the last argument is passed as null.
            Filter explFilter = resolver.getDefinitionFactory().newCriteriaFilter(
                implFilter.getLocation(), 
                implFilter.getName(), 
                implFilter.getCriteriaExpression(), 
                null);
            // The parent entity was recorded by visitFilter, so the filter must have been visited
            // before it can be made explicit.
            Entity parentEntity = getParentEntity(implFilter);
            // The explicit filter becomes a child of the same entity that owned the implicit one.
            parentEntity.addChild((StructuredTypeChild) explFilter);
            result = explFilter;
        }
        
        return result;
    }
    
    /**
     * Returns the trimmed value of the given annotation item.
     * @param annotations annotation group, may be null
     * @param name item name
     * @return the annotation item if it exists and is not blank, otherwise null
     */
    private String getAnnotationItem(Map<String, String> annotations, String name) 
    {
        // Null map, missing key and blank value all end as null; e.g. " name " comes back as
        // "name".
        String result = null;
        
        if (annotations != null) {
            result = annotations.get(name);
            if (result != null) {
                // Surrounding whitespace is trimmed before the blank check, so a value made only
                // of spaces becomes empty and is then treated as missing.
                result = result.trim();
                //annotation with value of "" should be treated as null
                result = result.length() > 0 ? result : null;
            }
        }
        
        return result;
    }

    /**
     * Given a function, returns the entity in its return type if exists.
     * If the return type is a collection type, its leaf type is used.
     * Returns null if function does not return a persistent entity.
     * @param function whose return entity to return
     * @return return entity of function if exists, otherwise null
     */
    private Entity getCorrespondingEntity(Function function) 
    {
        Entity result = null;
        // The return type is taken from the function's signature, so only what the function
        // returns, not its parameters, decides the entity.
        Type functionReturnType = function.getSignature().getReturnType();
        // Collection return types are unwrapped to their leaf type, e.g. Customer[] is checked as
        // Customer.
        if (functionReturnType.isCollectionType()) {
            functionReturnType = functionReturnType.getLeafType();
        }

        // Any non-persistent return type, such as a string or a non-persistent structured type,
        // gives null; the cast relies on persistent entity types being Entity instances.
        if (functionReturnType.isPersistentEntity()) {
            result = (Entity) functionReturnType;
         }
        
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getId()
    {
        return ID;
    }   
    
    /**
     * {@inheritDoc}
     */
    public boolean preProcess()
    {
        // Identity maps keep distinct definition objects as separate keys even when they compare
        // equal, and creating new maps here discards anything from an earlier run.
        parentServicesMap = new IdentityHashMap<Function, Service>();
        parentEntitiesMap = new IdentityHashMap<Filter, Entity>();
        propertySpecifiersMap = new IdentityHashMap<Declaration, Collection<String>>();
        
        // These two caches are built lazily by getAllServices and getUnAnnotatedServices, so
        // resetting them to null forces a rebuild for this run.
        allServicesCache = null;
        // Implicit services are added as LCDS-managed types are visited; the annotated list also
        // collects explicit services carrying ServiceType.
        implicitServicesCache = new HashMap<String, Service>();
        annotatedServicesCache = new ArrayList<Service>();
        unAnnotatedServicesCache = null;
        
        // One name set is shared by services and structured types, so a collision is detected
        // across both kinds of definition.
        seenDefintionNames = new HashSet<String>();
        
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean visitService(Service service)
    { 
        // Opens this service's error-count frame; the matching pop at the end makes the return
        // value reflect only errors reported during this visit.
        buildContext.pushErrorCount();
        
        // The service name goes into the same case-insensitive name set as structured types, so a
        // service "order" and an entity "Order" collide.
        verifyNoCaseInsensitiveNameCollisions(service);
        
        // visitFunction and validateASKeywordsInFunction read this field, so a service must be
        // visited before its functions.
        currentService = service;
        
        // Each name listed in ASServiceWrapperGenerator.Keyword is rejected as a function name in
        // any service, implicit or explicit.
        for (ASServiceWrapperGenerator.Keyword keyword : ASServiceWrapperGenerator.Keyword.values())
        {
            if (service.getFunction(keyword.toString()) != null)
            {
                buildContext.error("The ActionScript Service Wrapper Generator does not " +
                                   "support services containing a function named " +
                                   "\"{0}\".  Please modify the name of this function " +
                                   "in service \"{1}\"", keyword.toString(), service.getName());
            }
        }
        
        // The annotation checks below apply only to explicit services; implicit services are
        // generated here and already carry fixed annotations.
        if (!service.isImplicit()) {
            String serviceTypeAnnotVal = service
                    .getAnnotationItem("ActionScriptGeneration", "ServiceType");
            // Any explicit service with a ServiceType value is recorded as annotated, whatever
            // that value is, so it is excluded from getUnAnnotatedServices.
            if (serviceTypeAnnotVal != null) {
                // The AbstractServiceExtension service type is valid only together with a
                // ServiceControl item.
                if ("AbstractServiceExtension".equals(serviceTypeAnnotVal) &&
                    service.getAnnotationItem("ActionScriptGeneration", "ServiceControl") == null) 
                {
                    buildContext.error("\"ServiceControl\" annotation must be set when " +
                       "\"ServiceType\" is set to \"AbstractServiceExtension\"");
                }
                //In addition we keep track of service that have serviceType annotation
                annotatedServicesCache.add(service);
            }
            
            Collection<String> annotationGroups;
            // For a Service this yields the ActionScriptGeneration and JavaGeneration groups.
            annotationGroups = getAnnotationGroups(service);
            
            for (String annotationGroup: annotationGroups)
            {
                GenerationUtils.validateAnnotations(annotationGroup, service, buildContext);
            }
            
            // A comma-separated list of entity names, e.g. "Order, Customer" is split and trimmed
            // to "Order" and "Customer".
            String additionalEntitiesStr = service
            .getAnnotationItem("JavaGeneration", "additionalentities");
            // A missing or empty value skips the whole check.
            if (additionalEntitiesStr != null && !additionalEntitiesStr.equals("")) {
                String[] additionalEntities = additionalEntitiesStr.split(",");
                for (String additionalEntityName : additionalEntities) {
                    additionalEntityName = additionalEntityName.trim();
                    // Names are looked up in the resolver's model, so each one must name an entity
                    // defined there.
                    Entity entity = resolver.getModel().getEntity(additionalEntityName);
                    // An unknown name is reported at the service's location.
                    if (entity == null) {
                        buildContext.error(service.getLocation(),
                                "Service \"{0}\" references an entity \"{1}\", in the JavaGeneration.additionalentities annotation, not found in model",
                                service.getName(), additionalEntityName);
                    } else if (!entity.isPersistentEntity()) {
                        // A name that resolves to an entity which is not persistent is reported
                        // separately from an unknown name.
                        buildContext.error(service.getLocation(),
                                "Service \"{0}\" references an entity \"{1}\", in JavaGeneration.additionalentities annotation, is not a persistent entity",
                                service.getName(), additionalEntityName);
                    }
                }
            }
        }
        
        // True only when nothing in this service's visit added to the error count.
        return buildContext.popErrorCount() == 0;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean visitFunction(Function function)
    { 
        // Opens this function's error-count frame, closed by the pop at the end.
        buildContext.pushErrorCount();
        
        validateASKeywordsInFunction(function);
        // Records the owner from currentService, which visitService set; getParentService and
        // every lookup built on it depend on this entry.
        parentServicesMap.put(function, currentService);
        
        // Annotation and property-specifier checks are skipped for functions of implicit services,
        // whose specifiers are taken from their backing filters instead.
        if (!currentService.isImplicit()) {
            Collection<String> annotationGroups;
            // For a Function this yields only the ActionScriptGeneration group.
            annotationGroups = getAnnotationGroups(function);

            for (String annotationGroup: annotationGroups) 
            {
                GenerationUtils.validateAnnotations(annotationGroup, function, buildContext);
            }
            
            // For explicit services the DMS info is the group on the returned entity named after
            // this function; a blank or missing propertySpecifier reads as null.
            String propSpec = getAnnotationItem(getDataManagementInfo(function), "propertySpecifier");
            if (propSpec != null) {
                // Validated against the function's return entity; a null result means the
                // specifier was not accepted, and any problem is left to buildContext.
                Collection<String> properties = ASGenerationUtils.validatePropertySpecifier(
                        getCorrespondingEntity(function), propSpec, buildContext);

                if (properties != null) {
                    // Only a validated list is stored, under the function itself, which is the key
                    // getPropertiesInSpecifier uses when there is no backing filter.
                    propertySpecifiersMap.put(function, properties);
                }
            }
            
        }
        
        // Runs for every function, implicit ones included; DefaultFill functions generated with an
        // opaque[] parameter and variableArguments set pass this check.
        validateVarArgsSignature(function);
        
                
        return buildContext.popErrorCount() == 0;
    }
    
     /**
     * {@inheritDoc}
     */
    public boolean visitModel(Model model)
    { 
        buildContext.pushErrorCount();
        
        // For a Model this yields the ActionScriptGeneration and JavaGeneration groups.
        Collection<String> annotationGroups = getAnnotationGroups(model);
        for (String annotationGroup: annotationGroups)
        {
            GenerationUtils.validateAnnotations(annotationGroup, model, buildContext);
        }
        
        return buildContext.popErrorCount() == 0;
    } 
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitView(View view) {
        // Views get the same validation as other structured types
        return visitStructuredType(view);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean visitEntity(Entity entity)
    {   
        // Entity checks run only when the structured-type checks of the same entity raised no
        // errors; otherwise the entity visit stops and returns false.
        if (visitStructuredType(entity)) {
            // A second error-count frame, so the returned value covers only the entity-specific
            // checks that follow.
            buildContext.pushErrorCount();
                        
            // LCDS-managed entities skip the DataManagement checks, because their data management
            // comes from the LCDS side through the implicit service.
            if (!isLCDSManaged(entity)) {
                ASGenerationUtils.validateAnnotationValueUniqueness("DataManagement", entity,
                        buildContext);
                ASGenerationUtils.validateAnnotations("DataManagement", entity, buildContext);
                // Checks the per-fill-function annotation groups named by DataManagement.fillFunc.
                validateFillFuncAnnotations(entity);
            }
            
            return buildContext.popErrorCount() == 0;    
        } else {
            return false;
        }
    }
    
     /**
     * {@inheritDoc}
     */
    public boolean visitStructuredType(StructuredType structuredType)
    { 
        // Opens the frame for all structured-type checks, including the implicit service
        // generation and filter visits below.
        buildContext.pushErrorCount();
                 
        // Shares the name set with services, so e.g. entity "Customer" after service "customer" is
        // reported on the entity.
        verifyNoCaseInsensitiveNameCollisions(structuredType);
        
        validateNoUnderscoreModelProp(structuredType);    
        validateNoFunctionRefsInSelector(structuredType);

        {
            // For a StructuredType this yields the ActionScriptGeneration, ServerProperties and
            // JavaGeneration groups.
            Collection<String> annotationGroups = getAnnotationGroups(structuredType);
            for (String annotationGroup: annotationGroups)
            {
                GenerationUtils.validateAnnotations(annotationGroup, structuredType, buildContext);
            }
        }

        // LCDS managed types get an implicit service
        if (isLCDSManaged(structuredType)) {
            // Any present value counts as set, even "false", because only a null check is applied.
            boolean customDestinationFlag = structuredType.getAnnotationItem(
                "ServerProperties", "CustomDestinationFlag") != null;
            // A custom destination has to name its destination explicitly.
            if (customDestinationFlag && (structuredType.getAnnotationItem(
                    "ServerProperties", "Destination") == null)) {
             // The error is reported, but the implicit service is still generated on the next
             // line.
             buildContext.error(structuredType.getLocation(),
                "The ServerProperties.Destination annotation must be set for custom destinations.");
            }
            // Custom destinations expose only declared filters as service functions; otherwise all
            // filters do.
            generateImplicitService(structuredType, customDestinationFlag);
        }
        
        // Type name, property and method names are checked against the ActionScript keyword and
        // top-level class sets.
        validateASKeywordsInType(structuredType);        
        // The filter visits below run inside this type scope, where visitFilter asks the resolver
        // for the ambient entity; popScope must follow to restore the scope.
        resolver.pushTypeScope(structuredType);
        
        // Only implicit filters are walked here; visitCriteriaFilter and visitPassthroughFilter
        // send other filters through the same visitFilter checks.
        Collection<Filter> filters = structuredType
                .getFilters(Filter.Kind.IMPLICIT);
        for (Filter filter : filters)
        {
            // The result of each filter visit is not used here; the filter's errors still count
            // toward this structured type's frame.
            visitFilter(filter);
        }
        
        // Balances the pushTypeScope above; leaving it out would keep this type as the scope for
        // later visits.
        resolver.popScope();
        
        // True only when no error was reported anywhere during this structured type's visit.
        return buildContext.popErrorCount() == 0;
    }
    

    /**
     * {@inheritDoc}
     */
    public boolean visitCriteriaFilter(CriteriaFilter filter)
    {
        // Criteria and passthrough filters get identical checks.
        return visitFilter(filter);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean visitPassthroughFilter(PassthroughFilter filter)
    {
        // Same shared check as for criteria filters.
        return visitFilter(filter);
    }

    /**
     * Validates that the given definition has a case-insensitive name that
     * is unique among the definitions visited so far. If not, an error is reported.
     */
    private void verifyNoCaseInsensitiveNameCollisions(Definition definition)
    {
        // Compares lower-cased names, so "Customer" and "customer" collide while the first one
        // seen is never reported.
        if (seenDefintionNames.contains(definition.getName().toLowerCase()))
        {
            // Reported at the location of the later definition; any two definitions passed to this
            // check can collide, whatever their kinds.
            buildContext.error(definition.getLocation(),
                               "The ActionScript Generator does not support " +
                               "models where an entity and service have " +
                               "case-insensitive identical names.  The model " +
                               "contains a service and an entity called " +
                               "\"{0}\"",
                               definition.getName());
        }
        
        // Adding after the check is what lets the first occurrence pass and every later one with
        // the same lower-cased name fail.
        seenDefintionNames.add(definition.getName().toLowerCase());      
    }
    
    
    /**
     * Records the filter's owner and its property-specifier list, then validates its annotation
     * groups, all inside its own error-count frame.
     */
    protected boolean visitFilter(Filter filter)
    {
        buildContext.pushErrorCount();

        // The owner is whatever entity is ambient in the resolver when the filter is visited.
        Entity parentEntity = getResolver().getAmbientEntity();
        // This entry is what getParentEntity and makeFilterExplicit read later.
        parentEntitiesMap.put(filter, parentEntity);

        //validate property specifier if exists
        String propSpec =  filter.getAnnotationItem("DMS", "propertySpecifier");
        
        // A missing propertySpecifier skips validation entirely.
        if (propSpec != null) {
            // Validated against the owning entity; a null result means it was rejected.
            Collection<String> properties = ASGenerationUtils.validatePropertySpecifier(parentEntity,
                    propSpec, buildContext);

            // Stored through a raw Map view so a Filter key fits the Declaration-keyed map.
            if (properties != null) {
                ((Map) propertySpecifiersMap).put(filter, properties);
            }
        }
        
        // The groups come from getAnnotationGroups, which returns an empty list for objects
        // matching none of its type tests.
        Collection<String> groups = getAnnotationGroups(filter);
        for (String group: groups) 
        {
            GenerationUtils.validateAnnotations(group, filter, buildContext);
        }
        
        return buildContext.popErrorCount() == 0;
    }

    /**
     * Methods get the same variable-arguments check as functions, then the annotation-group
     * checks, in one error-count frame.
     */
    public boolean visitMethod(Method method) 
    {
        // Opens this method's frame, closed by the pop at the end.
        buildContext.pushErrorCount();
        
        validateVarArgsSignature(method);
        
        // The groups depend on which of getAnnotationGroups' type tests the method object matches
        // first.
        Collection<String> groups = getAnnotationGroups(method);
        for (String group: groups) 
        {
            GenerationUtils.validateAnnotations(group, method, buildContext);
        }
        
        return buildContext.popErrorCount() == 0;
    }
    
    /**
     * Resolves and validates the generated implicit services.
     */
    public boolean postProcess()
    {
        // Stays true only if every implicit service passes every stage.
        boolean resolutionSuccess = true;
                
        // Runs over every implicit service built during the visits, so postProcess must come after
        // all structured types have been visited.
        for (Service service : implicitServicesCache.values())
        {
            // && stops a service at its first failing stage so later stages never see a
            // half-resolved service, while &= keeps the result false once any service fails and
            // the loop continues with the rest.
            resolutionSuccess &= service.buildStructure(resolver, buildContext) &&
                      service.parseTerms(resolver, buildContext) &&
                      service.typeTerms(resolver, buildContext) &&
                      service.checkGuards(resolver, buildContext) &&
                      service.acceptAnnotationValidator(this);
        }
        
        // Clears the service context left by the visits.
        currentService = null;
                 
        return resolutionSuccess;
    }
    
    /**
     * Validates that property or method names in a type do not clash with actionscript keywords..
     * @param sType the type to check
     */
    private void validateASKeywordsInType(StructuredType sType) 
    {
        
        // "Error" is rejected outright; because it is also in the warning set, such a type gets
        // both an error and a warning.
        if (forbiddenTopLevelClassNames.contains(sType.getName())) {
            buildContext.error(sType.getLocation(),
                "ActionScript generation is not supported for entities whose names clash " +
                "with this top level (no package) ActionScript classes.  Entity \"{0}\" clashes " +  
                "with an AS top level class.",               
                sType.getName());
        }
        
        // A type named after one of these top-level classes, e.g. "Date", only gets a warning.
        if (warningTopLevelClassNames.contains(sType.getName())) {
            buildContext.warn(sType.getLocation(),
                "Entity \"{0}\" clashes with an ActionScript top level (no package) " +
                "class. You may encounter problems referencing the actual ActionScript " +
                "class {0} from code in the same package.",               
                sType.getName());
        }
        
        // The check is exact and case-sensitive, e.g. a property "class" is rejected while "Class"
        // is not.
        for (Property property : sType.getProperties()) { 
            if (isActionScriptKeyword(property.getName())) {
                buildContext.error(property.getLocation(),
                    "ActionScript generation is not supported for entities containing properties " +
                    "or methods that clash with ActionScript keywords.  Entity \"{0}\" contains" +  
                    " illegal property \"{1}\".",               
                    sType.getName(),
                    property.getName());
            }
        }
        
        // Methods are checked against the same keyword set as properties.
        for (Method method : sType.getMethods()) { 
            if (isActionScriptKeyword(method.getName())) {    
                buildContext.error(method.getLocation(),
                    "ActionScript generation is not supported for entities containing properties " +
                    "or methods that clash with ActionScript keywords.  Entity \"{0}\" contains" +  
                    " illegal method \"{1}\".",               
                    sType.getName(),
                    method.getName());
           }
        }
    }
    
    /**
     * Runs validation rules to make sure that functions do not contain ActionScript keywords.
     * @param function the function to validate
     */
    private void validateASKeywordsInFunction(Function function) 
    {    
        // Function names are checked for every service, implicit or explicit, and the message
        // names currentService.
        if (isActionScriptKeyword(function.getName())) {
            buildContext.error(function.getLocation(),
                "ActionScript generation is not supported for services containing functions or function arguments that " + 
                "clash with ActionScript keywords.  Service \"{0}\" contains illegal function \"{1}\".",
                currentService.getName(), 
                function.getName());
        }
                            
        // Argument names are checked only for explicit services; generated create, update and
        // delete functions already replace a keyword argument name with "item".
        if (!currentService.isImplicit()) {                            
            for (String argName : function.getSignature().getParameterNames()) {
                if (isActionScriptKeyword(argName)) {
                    buildContext.error(function.getLocation(),
                        "ActionScript generation is not supported for services containing functions or function arguments that " + 
                        "clash with ActionScript keywords.  Service \"{0}\" contains function \"{1}\" with " +
                        "illegal argument \"{2}\".",
                        currentService.getName(), 
                        function.getName(), 
                        argName);
                }
            }
        }
        
    }
    
    /**
     * Validates if VariableArguments is true, the last parameter of function is a collection type
     * @param function
     */
    private void validateVarArgsSignature(Function function) {
        // Same group and item that generateImplicitService writes for DefaultFill functions.
        final String groupName = "FunctionSignature";
        final String itemName = "variableArguments";
        // parseBoolean is true only for "true" in any letter case; a missing annotation is null
        // and gives false.
        boolean isVarArgs = Boolean.parseBoolean(function.getAnnotationItem(groupName, itemName));
        if (isVarArgs) {
            FunctionType signature = function.getSignature();
            // The last parameter is at index arity - 1, e.g. f(a : string, rest : string[]) has
            // arity 2 and checks index 1.
            Type lastParamType = signature.getParameterType(signature.getArity() - 1);
            // A missing type is treated like a non-collection type and reported.
            if (lastParamType == null || !lastParamType.isCollectionType()) {  
                buildContext.error(function.getLocation(),
                    "The last parameter of a function or method must be a collection in order to support variable length arguments.");
            }
        }
    }

    /**
     * Reports an error if the type has a child named "_model", which is reserved.
     */
    private void validateNoUnderscoreModelProp(StructuredType structuredType){
        // Any child with this name is rejected, whether a property or another kind of child.
        if (structuredType.getChildByName("_model") != null) {
            buildContext.error(
                "The name \"_model\" is a reserved word in Value Object Generation.  " +
                "Please modify this name in your entity or view definition.");
        }
    }
    
    /**
     * Ensures there are no variants with references to functions in their selectors.
     * @param structuredType to search.
     */
    private void validateNoFunctionRefsInSelector(StructuredType structuredType){
        // Every variant of the type is inspected.
        Collection<Variant> variants = structuredType.getVariants();
        
        for (Variant variant : variants) {
            // A non-empty result means the selector contains at least one function reference, and
            // that is reported as an error.
            Collection<?> paths = variant.getSelectorServiceReferences(false, true);
            if (paths.size() > 0) {
                buildContext.error(
                        "ActionScript value object generation not supported for entities or " +
                        "views containing variants with references to function calls.  " + 
                        "Variant with the following selector expression \"{0}\" contains at least " +
                        "one function reference",
                        variant.getSelectorExpression()
                        );
            }
        }
    }
    
    /**
     * Validates fill function annotations. Will issue an error if a fill function
     * contains a group which in turn contains items which are not valid annotations.
     * @param entity object containing fill functions.
     */
    private void validateFillFuncAnnotations(Entity entity)
    {
        // Entities without a fillFunc item have nothing to check.
        String fillFuncs = entity.getAnnotationItem("DataManagement", "fillFunc");
        
        if (fillFuncs == null) {
            return;
        }
        
        // Splits on commas, e.g. "byCity, all" gives "byCity" and " all", each trimmed before use.
        String[] fillFuncsArr = StringUtils.split(fillFuncs, ',');
        
        for (String fillFunc : fillFuncsArr)
        {
            // Each name is the name of an annotation group on the entity; a name without such a
            // group is not an error.
            Map<String, String> fillAnnotGroup = entity.getAnnotationGroup(fillFunc.trim());
            
            if (fillAnnotGroup != null) {
                // The valid names come from the "fillFuncAnnotGroup" set of ASGenerationUtils.
                Set<String> validAnnots = ASGenerationUtils.getSetOfAllValidEntityAnnotations("fillFuncAnnotGroup");
                
                Set<String> annots = fillAnnotGroup.keySet();
                
                // Every key in the group must be a valid fill annotation; each unknown one is
                // reported separately.
                for (String anAnnot : annots)
                {
                    if (!validAnnots.contains(anAnnot)) {
                        buildContext.error(
                            "Unknown annotation \"{0}\" included in the fill annotation group \"{1}\"",
                             anAnnot,
                             fillFunc.trim());
                    }
                }
            }
        }
            
    }
    
    public Collection<Service> getAllServices ()
    { 
        // Throws IllegalStateException until the model is resolved.
        throwIfModelUnresolved("getAllServices");
        
        // Built once per run: explicit services first, then implicit ones; preProcess resets it to
        // null.
        if (allServicesCache == null) {
            allServicesCache = new ArrayList<Service>();
            allServicesCache.addAll(getExplicitServices());
            allServicesCache.addAll(getImplicitServices());
        }
        
        return allServicesCache;
    }

    public Collection<Service> getAnnotatedServices ()
    {
        // The list holds explicit services with a ServiceType value and every implicit service.
        throwIfModelUnresolved("getAnnotatedServices");
        
        return annotatedServicesCache;
    }

    /**
     * Read straight from the model, without the resolution check the other queries perform.
     */
    public Collection<Service> getExplicitServices ()
    {
        return resolver.getModel().getServices();
    }

    public Collection<Service> getImplicitServices ()
    { 
        throwIfModelUnresolved("getImplicitServices");
        
        // HashMap.values() is a view backed by the map, so it reflects later additions to the
        // implicit cache.
        return implicitServicesCache.values();
    }

    public Service getService (String serviceName)
    { 
        throwIfModelUnresolved("getService");
        
        Service result;
        
        // An explicit service wins over an implicit one with the same name.
        result = resolver.getModel().getService(serviceName);
        
        if (result == null) {
            // Falls back to implicit services, keyed by their generated name, e.g.
            // "CustomerService".
            result = implicitServicesCache.get(serviceName);
        }
        
        return result;
    }

    public Collection<Service> getUnAnnotatedServices ()
    {
        throwIfModelUnresolved("getUnAnnotatedServices");
        
        // Built once per run as every service minus the annotated ones, so implicit services never
        // appear in it.
        if (unAnnotatedServicesCache == null) {
            unAnnotatedServicesCache = new ArrayList<Service>();
            unAnnotatedServicesCache.addAll(getAllServices());
            // removeAll matches with equals, so an annotated service is removed whenever an equal
            // service is present.
            unAnnotatedServicesCache.removeAll(getAnnotatedServices());
        }
        
        return unAnnotatedServicesCache;
    }
    
    private void throwIfModelUnresolved(String attemptedCall)
    {
        // Every guarded query depends on the model's resolved flag.
        if (!resolver.getModel().isResolved()) {
            throw new IllegalStateException(attemptedCall +
                " cannot be completed before model is fully resolved.");
        }
    }

    /**
     * Generates a service instance based on information from the LCDS 
     * assembler, if used.
     * @param structuredType type that backs the (existing) LCDS assembler.
     * @param customDestinationFlag whether only declared filters become functions.
     */
    private void generateImplicitService(StructuredType structuredType, 
                boolean customDestinationFlag)
    {
        // Named after the type plus "Service", e.g. Customer gives "CustomerService", with a null
        // location.
        ServiceImpl service = new ServiceImpl(null, structuredType.getName() +
                "Service");
        
        // The implicit flag routes this service's functions to filter-based lookups in
        // getBackingFilter and getDataManagementInfo, and skips explicit-only checks in the
        // visits.
        service.setImplicit(true);
        // This link is what lets getBackingFilter find a function's filter on the type.
        service.setCorrespondingStructuredType(structuredType);
        // Marks the backend so the service can be recognised as LCDS-backed.
        service.setAnnotationItem("ServiceTypeGroup", "ServiceBackendType", "LCDS");
        
        // A custom destination exposes only declared filters; otherwise all filters become
        // functions.
        Filter.Kind filterKind = customDestinationFlag ? Filter.Kind.DECLARED : Filter.Kind.ALL;
        
        // Copies the type's package so the generated service goes into the same ActionScript
        // package.
        if (structuredType.getAnnotationItem("ActionScriptGeneration", "Package") != null) {
            // Transfer over entity package annotation to the corresponding Service
            service.setAnnotationItem("ActionScriptGeneration", "Package", structuredType.getAnnotationItem("ActionScriptGeneration", "Package"));
        }
        
        Collection<Filter> filters = structuredType.getFilters(filterKind);
        // Each selected filter becomes one function with the filter's name, which getBackingFilter
        // relies on.
        for (Filter filter : filters) { 
            
                FunctionType filterFuncType = filter.getSignature();
                StringBuilder argExpr = new StringBuilder();
                boolean varArgs = false;
                // A DefaultFill filter gets a single opaque[] parameter instead of its own
                // signature.
                if (TRUE.equals(filter.getAnnotationItem(
                        "ActionScriptGeneration",
                        "DefaultFill"))) {
                    argExpr.append("args : opaque[]");
                    // Remembered so the variableArguments annotation is set below, which lets
                    // validateVarArgsSignature accept the opaque[] parameter.
                    varArgs = true;
                } else {
                    // Copies the parameters as "name : type" joined by ", ", e.g. "city : string,
                    // limit : int"; a filter with arity 0 gives an empty argument list.
                    for (int i = 0; i < filterFuncType.getArity(); i++) {
                        if (i != 0) {
                            argExpr.append(", ");
                        }
                        argExpr.append(filterFuncType.getParameterName(i)).append(
                            " : ").append(filterFuncType.getParameterType(i).getExpression());
                    }
                }
                // Built from expressions with an empty location; the return type expression is
                // copied from the filter's signature.
                FunctionImpl function = FunctionImpl.newPrototype(
                        new LocationImpl(""),
                        filter.getName(), argExpr.toString(),
                        filter.getSignature().getReturnType().getExpression());
                
                // Every generated filter function is marked with "analyze group"."analyzed" =
                // "true".
                function.setAnnotationItem("analyze group", "analyzed", 
                        "true");
                
                if (varArgs) {
                    function.setAnnotationItem("FunctionSignature",
                            "variableArguments", "true");
                }
                
                service.addFunction(function);
            
        }
        
        // Only entities get create, update and delete functions; other structured types get only
        // the filter functions.
        if (structuredType.isEntity()) {
            String argName = StringUtils.uncapitalize(structuredType.getName());
            
            // A keyword argument name would be rejected by the keyword checks, so "item" is used
            // instead.
            if (isActionScriptKeyword(argName)) {
                argName = "item";
            } 
            
            // E.g. "createCustomer" taking one Customer argument and returning void.
            String createName = CREATE_FUNCTION_NAME + structuredType.getName();
            String createArgExpr = argName + " : " + structuredType.getName(); 
            FunctionImpl createFunction = FunctionImpl.newPrototype(
                    new LocationImpl(""), createName, createArgExpr, VOID_FUNCTION_RETURN_TYPE);
            
            service.addFunction(createFunction);
                    
            String updateName = UPDATE_FUNCTION_NAME + structuredType.getName();
            // Uses the same single-argument expression as create.
            FunctionImpl updateFunction = FunctionImpl.newPrototype(
                    new LocationImpl(""), updateName, createArgExpr, VOID_FUNCTION_RETURN_TYPE);
            
            service.addFunction(updateFunction);
            
            String deleteName = DELETE_FUNCTION_NAME + structuredType.getName();
            // Also shares the create argument expression.
            FunctionImpl deleteFunction = FunctionImpl.newPrototype(
                    new LocationImpl(""), deleteName, createArgExpr, VOID_FUNCTION_RETURN_TYPE);
            
            service.addFunction(deleteFunction);
            
        }
        
        // Registered by name for getService and getImplicitServices, and in the annotated list so
        // it never appears among the unannotated services.
        implicitServicesCache.put(service.getName(), service);
        annotatedServicesCache.add(service);
    }
        
    /**
     * Filled once by the static initializer below and only read afterwards.
     */
    private static Set<String> actionScriptKeywords;
    private static Set<String> forbiddenTopLevelClassNames;
    private static Set<String> warningTopLevelClassNames;
    
    static {
        // Exact, case-sensitive names; besides the reserved words this includes int, uint,
        // toString and valueOf.
        actionScriptKeywords = new HashSet<String>();    
        actionScriptKeywords.add("as");
        actionScriptKeywords.add("break");    
        actionScriptKeywords.add("case");
        actionScriptKeywords.add("catch");    
        actionScriptKeywords.add("class");
        actionScriptKeywords.add("const");    
        actionScriptKeywords.add("continue");
        actionScriptKeywords.add("default");
        actionScriptKeywords.add("delete");
        actionScriptKeywords.add("do");
        actionScriptKeywords.add("else");
        actionScriptKeywords.add("extends");
        actionScriptKeywords.add("false");    
        actionScriptKeywords.add("finally");    
        actionScriptKeywords.add("for"); 
        actionScriptKeywords.add("function"); 
        actionScriptKeywords.add("if");
        actionScriptKeywords.add("implements");
        actionScriptKeywords.add("import");    
        actionScriptKeywords.add("in");    
        actionScriptKeywords.add("instanceof");
        actionScriptKeywords.add("interface");
        actionScriptKeywords.add("internal");
        actionScriptKeywords.add("is");
        actionScriptKeywords.add("native");
        actionScriptKeywords.add("new");    
        actionScriptKeywords.add("null");
        actionScriptKeywords.add("package");    
        actionScriptKeywords.add("private");
        actionScriptKeywords.add("protected");
        actionScriptKeywords.add("public");
        actionScriptKeywords.add("return");    
        actionScriptKeywords.add("super");    
        actionScriptKeywords.add("switch"); 
        actionScriptKeywords.add("this"); 
        actionScriptKeywords.add("throw");    
        actionScriptKeywords.add("to");    
        actionScriptKeywords.add("true"); 
        actionScriptKeywords.add("try");    
        actionScriptKeywords.add("typeof");    
        actionScriptKeywords.add("var"); 
        actionScriptKeywords.add("void");
        actionScriptKeywords.add("while");    
        actionScriptKeywords.add("with");
        actionScriptKeywords.add("int");
        actionScriptKeywords.add("uint");
        actionScriptKeywords.add("toString");
        actionScriptKeywords.add("valueOf");
        
        
        // Only "Error" is forbidden; it also appears in the warning set.
        forbiddenTopLevelClassNames = new HashSet<String>();
        forbiddenTopLevelClassNames.add("Error");    
        
        // Names that draw a warning rather than an error in validateASKeywordsInType.
        warningTopLevelClassNames = new HashSet<String>();
        warningTopLevelClassNames.add("ArgumentError");    
        warningTopLevelClassNames.add("arguments");
        warningTopLevelClassNames.add("Array");    
        warningTopLevelClassNames.add("Boolean");
        warningTopLevelClassNames.add("Class");    
        warningTopLevelClassNames.add("Date");    
        warningTopLevelClassNames.add("DefinitionError"); 
        warningTopLevelClassNames.add("Error");    
        warningTopLevelClassNames.add("EvalError"); 
        warningTopLevelClassNames.add("Function"); 
        warningTopLevelClassNames.add("Math"); 
        warningTopLevelClassNames.add("Namespace");    
        warningTopLevelClassNames.add("Number");
        warningTopLevelClassNames.add("Object");    
        warningTopLevelClassNames.add("QName"); 
        warningTopLevelClassNames.add("RangeError");    
        warningTopLevelClassNames.add("ReferenceError");
        warningTopLevelClassNames.add("RegExp");    
        warningTopLevelClassNames.add("SecurityError");    
        warningTopLevelClassNames.add("String");    
        warningTopLevelClassNames.add("SyntaxError"); 
        warningTopLevelClassNames.add("TypeError"); 
        warningTopLevelClassNames.add("URIError"); 
        warningTopLevelClassNames.add("VerifyError"); 
        warningTopLevelClassNames.add("XML"); 
        warningTopLevelClassNames.add("XMLList");         
    }
    
    /**
     * Case-sensitive membership, e.g. "Class" is not a keyword while "class" is.
     */
    public static boolean isActionScriptKeyword(String word) {
        return actionScriptKeywords.contains(word);
    }
    
    /**
     * Consults only the forbidden set, so names such as "Date" that only draw a warning return
     * false.
     */
    public static boolean isTopLevelClass(String word) {
        return forbiddenTopLevelClassNames.contains(word);
    }
   
    /** 
     * Returns a list of annotation groups as Strings for the specified 
     * Annotations object.
     * @param obj Annotations
     * @return List&lt;String&gt;
     */
    public Collection<String> getAnnotationGroups(Annotations obj)
    {
        // The type tests run in order and the first match wins; entities, being structured types,
        // get the structured-type groups.
        List<String> result;

        if (obj instanceof Model)
        {
            result = getModelAnnotationGroups();
        }
        else if (obj instanceof StructuredType)
        {
            result = getStrucutredTypeAnnotationGroups();
        }
        else if (obj instanceof Property)
        {
            result = getPropertyAnnotationGroups();
        }
        else if (obj instanceof Service)
        {
            result = getServiceAnnotationGroups();
        }
        else if (obj instanceof Function)
        {
            result = getFunctionAnnotationGroups();
        }
        else if (obj instanceof Parameter)
        {
            result = getParameterAnnotationGroups();
        }
        else if (obj instanceof Style)
        {
            result = getStyleAnnotationGroups();
        }
        else
        {
            // Objects matching none of the tests get an immutable empty list, so callers validate
            // no group for them.
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * @return List&lt;String&gt;
     */
    protected List<String> getModelAnnotationGroups()
    {
        // Each group method returns a new mutable list on every call, so a caller may change it
        // without affecting later calls.
        List<String> result = new ArrayList<String>();

        result.add("ActionScriptGeneration");
        result.add("JavaGeneration");

        return result;
    }

    /**
     * @return List&lt;String&gt;
     */
    protected List<String> getStrucutredTypeAnnotationGroups()
    {
        // Groups checked on every structured type, including entities and views.
        List<String> result = new ArrayList<String>();

        result.add("ActionScriptGeneration");
        result.add("ServerProperties");
        result.add("JavaGeneration");

        return result;
    }

    /**
     * @return List&lt;String&gt;
     */
    protected List<String> getPropertyAnnotationGroups()
    {
        // Properties are checked only in ActionScriptGeneration.
        List<String> result = new ArrayList<String>();

        result.add("ActionScriptGeneration");

        return result;
    }

    /**
     * @return List&lt;String&gt;
     */
    protected List<String> getServiceAnnotationGroups()
    {
        // Same groups as the model, applied to explicit services.
        List<String> result = new ArrayList<String>();

        result.add("ActionScriptGeneration");
        result.add("JavaGeneration");

        return result;
    }

    /**
     * @return List&lt;String&gt;
     */
    protected List<String> getFunctionAnnotationGroups()
    {
        // Functions are checked only in ActionScriptGeneration.
        List<String> result = new ArrayList<String>();

        result.add("ActionScriptGeneration");

        return result;
    }

    /**
     * @return List&lt;String&gt;
     */
    protected List<String> getParameterAnnotationGroups()
    {
        // Parameters are checked only in ActionScriptGeneration.
        List<String > result = new ArrayList<String>();

        result.add("ActionScriptGeneration");

        return result;   
    }

    /**
     * @return List&lt;String&gt;
     */
    protected List<String> getStyleAnnotationGroups()
    {
        // Styles use their own ActionScriptValidator group.
        List<String > result = new ArrayList<String>();
        
        result.add("ActionScriptValidator");

        return result;   
    }
    
    /** 
     * Returns a list of valid annotation items for an Annotations object.
     * @param annotations Annotations
     * @param group String
     * @return List&lt;String&gt;
     */
    public Collection<String> getItemNames(Annotations annotations, String group)
    {
        // Unlike getAnnotationGroups, this tests for Entity rather than StructuredType, so
        // structured types that are not entities fall to the empty list.
        List<String> result;

        if (annotations instanceof Model)
        {
            result = getModelAnnotationItems(group);
        }
        else if (annotations instanceof Entity)
        {
            result = getEntityAnnotationItems(group);
        }
        else if (annotations instanceof Property)
        {
            result = getPropertyAnnotationItems(group);
        }
        else if (annotations instanceof Service)
        {
            result = getServiceAnnotationItems(group);
        }
        else if (annotations instanceof Function)
        {
            result = getFunctionAnnotationItems(group);
        }
        else if (annotations instanceof Parameter)
        {
            result = getParameterAnnotationItems(group);
        }
        else if (annotations instanceof Style)
        {
            result = getStyleAnnotationItems(group);
        }
        else
        {
            // No item is valid for objects matching none of the tests.
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * @param group String
     * @return List&lt;String&gt;
     */
    protected List<String> getModelAnnotationItems(String group)
    {
        // A group not named here yields an empty list, so none of its items is valid.
        List<String> result = new ArrayList<String>();

        if ("ActionScriptGeneration".equals(group))
        {
            result.add("FullyQualifyReferences");
            result.add("InterfacePackage");
            result.add("ImplicitServicePackage");
            result.add("ServicePackage");
            result.add("EntityPackage");
            result.add("Package");
            result.add("MDFPackage");
            result.add("SuppressServiceGeneration");
            result.add("SuppressTypeGeneration");
        }
        else if ("JavaGeneration".equals(group)) 
        {
            result.add("AssemblerPackage");
            result.add("GenerateAssembler");
            result.add("Package");
            result.add("generateserviceclasses");
            result.add("additionalentities");
        }

        return result;
    }

    /**
     * @param group String
     * @return List&lt;String&gt;
     */
    protected List<String> getEntityAnnotationItems(String group)
    {
        // Items valid on entities; each group has its own list and unknown groups get none.
        List<String> result = new ArrayList<String>();

        if ("ActionScriptGeneration".equals(group))
        {
            result.add("DisplayColumn");
            result.add("Dynamic");
            result.add("InterfacePackage");
            result.add("ImplicitServicePackage");
            result.add("ServicePackage");
            result.add("EntityPackage");
            result.add("Package");
            result.add("MDFPackage");
            result.add("Superclass");
            result.add("UniqueDataStore");
            result.add("SuppressTypeGeneration");
        } else if ("ServerProperties".equals(group)) 
        {
            result.add("ServerType");   
            result.add("Destination");    
            result.add("RemoteClass");
        } else if ("JavaGeneration".equals(group)) 
        {
            result.add("AssemblerPackage");
            result.add("GenerateAssembler");
            result.add("Package");
        }
    
        return result;
    }

    /**
     * @param group String
     * @return List&lt;String&gt;
     */
    protected List<String> getPropertyAnnotationItems(String group)
    {
        // DisableAutoReCalc is the only property item listed here.
        List<String> result = new ArrayList<String>();

        if ("ActionScriptGeneration".equals(group))
        {
            result.add("DisableAutoReCalc");        
        }

        return result;
    }

    /**
     * @param group String
     * @return List&lt;String&gt;
     */
    protected List<String> getServiceAnnotationItems(String group)
    {
        // Service items; the JavaGeneration list includes additionalentities, which visitService
        // also checks against the model.
        List<String> result = new ArrayList<String>();

        if ("ActionScriptGeneration".equals(group))
        {
            result.add("ChannelSet");
            result.add("InterfacePackage");
            result.add("Package");
            result.add("BasePackage");
            result.add("remoteFunction");
            result.add("SuppressServiceGeneration");    
        } else if ("JavaGeneration".equals(group)) 
        {
            result.add("AssemblerPackage");
            result.add("GenerateAssembler");
            result.add("Package");
            result.add("generateserviceclasses");
            result.add("additionalentities");
        }        

        return result;
    }

    /**
     * @param group String
     * @return List&lt;String&gt;
     */
    protected List<String> getFunctionAnnotationItems(String group)
    {
        // remoteFunction is the only function item listed here.
        List<String> result = new ArrayList<String>();

        if ("ActionScriptGeneration".equals(group))
        {
            result.add("remoteFunction");    
        }

        return result;
    }
    
    /**
     * @param group String
     * @return List&lt;String&gt;
     */
    protected List<String> getParameterAnnotationItems(String group)
    {
        // remoteParameter is the only parameter item listed here.
        List<String> result = new ArrayList<String>();

        if ("ActionScriptGeneration".equals(group))
        {
            result.add("remoteParameter");    
        }

        return result;
    }
    
    /**
     * @param group String
     * @return List&lt;String&gt;
     */
    protected List<String> getStyleAnnotationItems(String group)
    {
        // ValidatorClass is the only style item listed here.
        List<String> result = new ArrayList<String>();

        if ("ActionScriptValidator".equals(group))
        {
            result.add("ValidatorClass");    
        }

        return result;
    }
    
    // Maps functions to the services that own them.
    private Map<Function, Service> parentServicesMap;
    /**
     * Filled by visitFilter with the ambient entity; read by getParentEntity and
     * makeFilterExplicit.
     */
    private Map<Filter, Entity> parentEntitiesMap;
    /**
     * Keyed by functions (from visitFunction) and filters (from visitFilter); holds only specifier
     * lists that validated.
     */
    private Map<Declaration, Collection<String>> propertySpecifiersMap;
    /**
     * Null until the first getAllServices call of a run.
     */
    private Collection<Service> allServicesCache;
    /**
     * Implicit services keyed by their generated name, filled by generateImplicitService.
     */
    private Map<String, Service> implicitServicesCache;
    /**
     * Explicit services with a ServiceType value plus every implicit service.
     */
    private Collection<Service> annotatedServicesCache;
    /**
     * Null until the first getUnAnnotatedServices call of a run.
     */
    private Collection<Service> unAnnotatedServicesCache;

    
    /**
     * Set by visitService, read by visitFunction and validateASKeywordsInFunction, and cleared at
     * the end of postProcess.
     */
    private Service currentService = null;
    /**
     * Contains the lower-cased names of all definitions we've seen so far.
     */
    private Set<String> seenDefintionNames;
}
