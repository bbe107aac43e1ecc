package fiber.core.api;

/**
 * Checks the annotations of a model while it is resolved; registered on the model under its id.
 */
public interface AnnotationValidator
{
    String getId();
}
