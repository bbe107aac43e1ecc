package fiber.gen.java.utils;

/**
 *
 * This class contains string constants representing error messages for Java Generation failures
 *
 */

public class JavaGenerationErrorMessage 
{

    /**
     * The message text referred to by this key advises that the service referred
     * to by the parameter references an entity that should be generated
     * (in a JavaGeneration annotation) but is not defined in the model
     */
    public static final String ADDITIONAL_ENTITY_NOTEXIST = "Service \"{0}\" references an entity \"{1}\", in the JavaGeneration.additionalentities annotation, not found in model";

    /**
     * The message text referred to by this key advises that the service referred
     * to by the parameter references an entity that should be generated
     * (in a JavaGeneration annotation) but is not a persistent entity
     */
    public static final String ADDITIONAL_ENTITY_NOTPERSISTENT = "Service \"{0}\" references an entity \"{1}\", in JavaGeneration.additionalentities annotation, is not a persistent entity";

}
