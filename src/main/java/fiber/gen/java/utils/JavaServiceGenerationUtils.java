package fiber.gen.java.utils;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * JavaServiceGenerationUtils contains utility methods for Java service generation.
 * 
 */
public class JavaServiceGenerationUtils extends JavaGenerationUtils
{

    /**
     * Returns which entities are used in the given service.
     * 
     * @param model
     *            The model with the given service.
     * @param service
     *            The service to consider.
     * @param persistentOrNot
     *            true to return persistent entities, and false to return transient entities.
     * @return Set that contains the entities which occur in any of the functions in the service,
     *         plus the additional entities selected for the service.
     */
    public static Set<Entity> getReferencedEntitiesForService(Model model,
            Service service, boolean persistentOrNot)
    {
        // A HashSet keeps one copy of an entity used by several functions or also listed as
        // additional.
        Set<Entity> referencedEntities = new HashSet<Entity>();
        
        // Go through every function in the service, and get a list of entities that it uses
        for (Function function : service.getFunctions())
        {
            // Only entities whose persistence matches persistentOrNot are returned here.
            Set<Entity> referencedEntitiesForFunction = 
                getReferencedEntitiesForFunction(function, persistentOrNot);
            referencedEntities.addAll(referencedEntitiesForFunction);
        }
        
        // Add the selected additional entities to the set.
        String additionalEntitiesStr = 
            service.getAnnotationItem("JavaGeneration", "additionalentities");
        // Additional entities are added whatever persistentOrNot is, so the persistence filter
        // does not apply to them. An absent or empty annotation adds nothing.
        if (additionalEntitiesStr != null && !additionalEntitiesStr.equals(""))
        {
            // Split them
            String[] additionalEntities = additionalEntitiesStr.split(",");
            // The annotation is a comma separated list of entity names, for example "Customer,
            // Order".
            for (String additionalEntityName : additionalEntities)
            {
                // Trim whitespace
                additionalEntityName = additionalEntityName.trim();
                
                // Names with no matching entity in the model are dropped without an error.
                Entity entity = model.getEntity(additionalEntityName);
                if (entity != null)
                {
                    referencedEntities.add(entity);
                }
            }
        }
        return referencedEntities;
    }
    
    /**
     * Collects the entities named in a function's signature whose persistence matches
     * persistentOrNot. A function without a signature yields an empty set.
     */
    public static Set<Entity> getReferencedEntitiesForFunction(Function function, 
            boolean persistentOrNot)
    {
        Set<Entity> referencedEntities = new HashSet<Entity>();
        
        // Add every matching entity which occurs in the signature to the list.
        // An entity occurs in the signature if...
        // The entity is the return type
        // The entity is a parameter type
        // The entity is in a collection which is either the return type or a parameter type
        FunctionType signature = function.getSignature();
        if (signature != null)
        {
            // The return type is matched the same way as each parameter type.
            Type returnType = signature.getReturnType();
            Entity entity = matchTypeToEntity(returnType, persistentOrNot);
            if (entity != null)
            {
                referencedEntities.add(entity);
            }
            // Go through the parameter types and deal with them the same way
            for (Type parameterType : signature.getParameterTypes()) 
            {
                entity = matchTypeToEntity(parameterType, persistentOrNot);
                if (entity != null)
                {
                    referencedEntities.add(entity);
                }
            }
            
        }
        
        return referencedEntities;
    }
    
    /**
     * Returns the entity for an entity type or for a collection of entities, or null if none
     * matches. A collection of collections is not unwrapped. The type must not be null.
     */
    private static Entity matchTypeToEntity(Type type, boolean persistentOrNot)
    {
        Entity entity = null;
        if(type.isEntity() )
        {
            entity = (Entity) type;
        }
        else if(type.isCollectionType() && ((CollectionType)type).getElementType().isEntity())
        {
            // Get the entity, which is the element type of the collection (note, we've
            // already guaranteed that it's an entity right above)
            entity = (Entity) ((CollectionType)type).getElementType();
        }

        //return the entity if the correct one
        if(entity != null && ((persistentOrNot && entity.isPersistentEntity()) ||
            (!persistentOrNot && !entity.isPersistentEntity())))
        {
            return entity;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Get the Destination id for the destination for the service instance.
     * 
     * @param model
     *            The model that contains the service.
     * @param service
     *            The service.
     * @return The destination id.
     */
    public static String getServiceDestinationId(Model model, Service service) 
    {
        String destinationId = service.getAnnotationItem("DestinationInfo",
            "id");
        // An empty id counts as absent and falls back to the derived id.
        if (destinationId != null && !destinationId.equals(""))
        {
            return destinationId;
        }
        else
        {
            // Model "Shop" and service "Orders" give "Shop.Orders".
            return model.getName() + '.' + service.getName();
        }
    }
    
    /**
     * Get the entity names that are selected as additional entities in a service.
     * 
     * @param model
     *            The model that contains the service.
     * @param service
     *            The service to check.
     * @return A List of the selected entities, or null if none are annotated.
     */
    public static List<String> getSelectedAdditionalEntities(Model model, Service service) 
    {
        // Read the selected additional entities.
        String additionalEntitiesString = 
            service.getAnnotationItem("JavaGeneration", "additionalentities");
        // Unlike getReferencedEntitiesForService, an empty annotation is not skipped here; only an
        // absent one returns null.
        if (additionalEntitiesString != null)
        {
            List<String> entityNames = new ArrayList<String>();
            
            String[] additionalEntities = additionalEntitiesString.split(",");
            for (String entityName : additionalEntities)
            {
                entityNames.add(entityName.trim());
            }
            return entityNames;
        }
        return null;
    }
    
    /**
     * Get the entities names that are available represent an entity in a service that is generated
     * as a Java class.
     * 
     * @param model
     *            The model containing the service.
     * @param service
     *            The service to check.
     * @param selectedEntities
     *            The currently selected entities that represent an entity as a Java class in a 
     *            service.
     * @return A List of the available entities.
     */
    public static List<String> getAvailableEntities(Model model, Service service, 
        List<String> selectedEntities) 
    {
        // Collect the persistent entities that are not already referenced by the service
        List<String> availableEntities = new ArrayList<String>();
        Collection<Entity> allEntities = model.getEntities();
        // Only persistent referenced entities are excluded. This set includes any annotated
        // additional entities, so they are not offered either.
        Set<Entity> referencedEntities = getReferencedEntitiesForService(model, service, true);
        for (Entity entity : allEntities)
        {
            // Entities are listed in the order model.getEntities() returns them.
            if (entity.isPersistentEntity() && !referencedEntities.contains(entity))
            {
                availableEntities.add(entity.getExpression());
            }
        }
        // Remove the additional entities from the list of available entities
        if (selectedEntities != null)
        {
            // Removal compares strings, so selected names must equal getExpression() exactly to be
            // removed.
            availableEntities.removeAll(selectedEntities);
        }
        return availableEntities;
    }
   
}
