package fiber.tools.annotations;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.entity.Entity;
import fiber.core.impl.AbstractAnnotationValidator;

/**
 * Rejects models that contain LCDS backed entities.
 */
public class NoLCDSEntitiesValidator extends AbstractAnnotationValidator
    implements AnnotationValidator
{
    /** The id for this validator. */
    public static final String ID = "fiber.tools.annotations.NoLCDSEntitiesValidator";
    
    public String getId()
    {
        return ID;
    }
    
    /**
     * Verifies server type is not lcds for entities in the model being built
     */
    public boolean visitEntity(Entity entity) 
    {
        // Validity is judged by the error count returned by the matching pop below, not by a local
        // flag.
        buildContext.pushErrorCount();
        
        String serverType = entity.getAnnotationItem(ServerAnnotationConstants.ANNOT_SERVER_PROPS, 
            ServerAnnotationConstants.ANNOT_SERVER_TYPE);
        // Comparison is case sensitive and starts from the constants, so a missing ServerType
        // simply does not match.
        if(ServerAnnotationConstants.ANNOT_SERVER_LCDS.equals(serverType) || 
            ServerAnnotationConstants.ANNOT_SERVER_LCDS_INTROSPECTED.equals(serverType))
        {
            buildContext.error(entity.getLocation(), "The model may not contain any LCDS backed " +
                    "entities.");
        }
        return buildContext.popErrorCount() == 0;
    }

}
