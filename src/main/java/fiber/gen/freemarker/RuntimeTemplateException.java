package fiber.gen.freemarker;

/**
 * Thrown when a template cannot be run.
 */
public class RuntimeTemplateException extends RuntimeException {

    public RuntimeTemplateException(String message) {
        super(message);
    }
}
