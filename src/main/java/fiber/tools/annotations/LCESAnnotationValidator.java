package fiber.tools.annotations;

import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.impl.AbstractAnnotationValidator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Validates the LCESAnnotations in the model
 */
public class LCESAnnotationValidator extends AbstractAnnotationValidator
{
    /** The name of this annotation validator. */
    public static final String ID = "LIVECYCLE_ES_ANNOTATION_VALIDATOR";
    
    /** The Set of valid annotations that can be declared on the model. */
    protected static Set<String> validModelLCESAnnotations;
    /** The Set of valid annotations that can be declared on the entity. */
    protected static Set<String> validEntityLCESAnnotations;
    /** The Set of database update modes that can be declared. */
    protected static Set<String> validDbUpdateModes;
    
    /**
     * Returns the id of this annotation validator.
     * 
     * @return The name of this annotation validator.
     */
    public String getId()
    {
        return ID;
    }

    /**
     * Validates the annotations in LiveCycleES group on an entity.
     */
    public boolean visitEntity(final Entity entity) 
    {
        // A model or entity without the LiveCycleES group passes without any check.
        Map<String, String> lcesGroup = entity.getAnnotationGroup("LiveCycleES");
        if (lcesGroup == null)
        {
            return true;
        }
        
        // "&=" does not short-circuit, so every check runs and reports its own error even after an
        // earlier one fails.
        boolean valid = true;
        // The generate_service annotation must be a boolean value
        valid &= validateValueIsBoolean(lcesGroup, "generate_service", entity.getLocation());
        // The generate_type annotation must be a boolean value
        valid &= validateValueIsBoolean(lcesGroup, "generate_type", entity.getLocation());
        // All of the annotations must be valid
        Set<String> invalidKeys = new HashSet<String>(lcesGroup.keySet());
        // Removing from a copy keeps the keySet of the annotation group untouched; removing from
        // the keySet directly would delete map entries.
        invalidKeys.removeAll(getValidEntityAnnotations());
        if (invalidKeys.size() != 0)
        {
            buildContext.error(entity.getLocation(), "The annotation(s) {0} are " + 
                "unrecognized. Allowed annotations are: {1}", invalidKeys,
                getValidEntityAnnotations());
            valid = false;
        }
        
        return valid;
    }
    
    /**
     * Validates the annotation in LiveCycleES group on a model.
     */
    public boolean visitModel(final Model model)
    {
        Map<String, String> lcesGroup = model.getAnnotationGroup("LiveCycleES");
        if (lcesGroup == null)
        {
            return true;
        }
        
        boolean valid = true;
        
        // Deploy to LCDS value must be a boolean value
        valid &= validateValueIsBoolean(lcesGroup, "deploy_to_lcds", model.getLocation());
        // Generate LiveCycle Component value must be a boolean value
        valid &= validateValueIsBoolean(lcesGroup, "generate_lc_component", model.getLocation());
        // Hibernate force eager fetch value must be a boolean value
        valid &= validateValueIsBoolean(lcesGroup, "hibernate_force_eager_fetch", model.getLocation());
        
        // The data_type_id must be a unique value
        valid &= validateValueIsUnique(model, "LiveCycleES", "data_type_id", false);
        // The data type title must be unique
        valid &= validateValueIsUnique(model, "LiveCycleES", "data_type_title", false);
        // The service names must be unique, but case doesn't matter
        valid &= validateValueIsUnique(model, "LiveCycleES", "service_name", true);
        
        // If the db update mode is specified, then it must be one of the valid modes.
        String dbUpdateMode = lcesGroup.get("db_update_mode");
        if (dbUpdateMode != null)
        {
            // Whitespace and case are ignored, so " update " is accepted as UPDATE.
            dbUpdateMode = dbUpdateMode.trim().toUpperCase();
            if (!getValidDbUpdateModes().contains(dbUpdateMode))
            {
                buildContext.error(model.getLocation(), "The annotation \"{0}\" must " + 
                    "have a value which is one of {1}.", "db_update_mode", 
                    getValidDbUpdateModes());
                valid = false;
            }
        }
        
        // Get a copy of the declared annotation keys
        Set<String> invalidKeys = new HashSet<String>(lcesGroup.keySet());
        // Discard the valid ones in the invalid keys list, so that when it's empty, all the 
        // declared annotation keys are valid
        invalidKeys.removeAll(getValidModelAnnotations());
        if (invalidKeys.size() != 0)
        {
            buildContext.error(model.getLocation(), 
                "The annotation(s) {0} are unrecognized. Allowed annotations are: {1}",
                invalidKeys, getValidModelAnnotations());
            valid = false;
        }
        
        return valid;
    }


    /**
     * Ensures that the value for the specified annotation is unique for all entities in the model.
     * 
     * @param model The model.
     * @param annotationGroupName The name of the annotation group to check.
     * @param annotation The code of the annotation to check
     * @param caseInsensitive Whether it's case insensitive for unique names or not.
     * 
     */
    protected boolean validateValueIsUnique(Model model, String annotationGroupName,
        String annotation, boolean caseInsensitive)
    {
        // Scans every entity's group; entities lacking the group or the key are skipped. A value
        // is reported on its second and each later occurrence.
        boolean valid = true;
        
        Set<String> usedValues = new HashSet<String>();
        for (Entity entity : model.getEntities()) 
        {
            Map<String, String> annotationGroup = entity.getAnnotationGroup(annotationGroupName);
            
            if (annotationGroup == null) 
            {
                continue;
            }
            String annotationValue = annotationGroup.get(annotation);
    
            if (annotationValue == null) 
            {
                continue;
            }

            if (caseInsensitive)
            {
                // With case ignored, "Orders" and "orders" collide.
                annotationValue = annotationValue.toLowerCase(); 
            }

            // Is the value unique
            if (usedValues.contains(annotationValue)) 
            {
                buildContext.error(entity.getLocation(), "The annotation \"{0}\" must have a " + 
                    "unique value across all entities.", annotation);
                valid = false;
            }
            usedValues.add(annotationValue);
            
        }
        return valid;
    }
    
    /**
     * Ensures the value for the specified annotation in the group has a boolean value.
     * 
     * @param annotationGroup The annotation group to check.
     * @param annotation The name of the annotation.
     * @param location The location to print the error message for.
     */
    protected boolean validateValueIsBoolean(Map<String, String> annotationGroup, 
        String annotation, Location location)
    {
        // Get the annotation value
        String value = annotationGroup.get(annotation);
        // Is it boolean (true or false, ignoring case)
        boolean valid = value == null || Boolean.TRUE.toString().equalsIgnoreCase(value) ||
            Boolean.FALSE.toString().equalsIgnoreCase(value);
        if (!valid)
        {
            // Generate the error
            buildContext.error(location, "The annotation \"{0}\" must " + 
                "have a boolean value.", annotation);
        }
        return valid;
    }
    
    /**
     * Returns a Set with the valid list of valid annotations that can be declared on a model
     * 
     * @return The Set of valid annotations for a model
     */
    protected static Set<String> getValidModelAnnotations()
    {
        // Built once on first use and then shared; the unmodifiable wrapper stops callers from
        // changing the allowed set.
        if (validModelLCESAnnotations == null)
        {
            // Create, and prevent changes
            validModelLCESAnnotations = Collections.unmodifiableSet(new HashSet<String>(
                Arrays.asList("deploy_to_lcds", "db_update_mode", "generate_lc_component",
                    "component_id", "bean_transformer", "hibernate_force_eager_fetch")));
        }
        return validModelLCESAnnotations;
    }

    /**
     * Returns a Set with the valid list of valid annotations that can be declared on an entity
     * 
     * @return The Set of valid annotations for an entity
     */
    protected static Set<String> getValidEntityAnnotations()
    {
        if (validEntityLCESAnnotations == null)
        {
            // Create, and prevent changes
            validEntityLCESAnnotations = Collections.unmodifiableSet(new HashSet<String>(
                Arrays.asList("generate_type", "generate_service", "data_type_id", "data_type_title",
                    "service_name")));
        }
        return validEntityLCESAnnotations;
    }
    
    /**
     * Returns the Set of values that are valid for the db_update_mode.
     * 
     * @return The Set of valid values for the db_update_mode
     */
    protected static Set<String> getValidDbUpdateModes()
    {
        // Values are stored in upper case to match the upper-cased annotation value.
        if (validDbUpdateModes == null)
        {
            // Create, and prevent changes
            validDbUpdateModes = Collections.unmodifiableSet(new HashSet<String>(
                Arrays.asList("NONE", "RECREATE", "UPDATE")));
        }
        return validDbUpdateModes;
    }
}
