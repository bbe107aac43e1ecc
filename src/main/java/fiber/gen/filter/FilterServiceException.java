package fiber.gen.filter;

/**
 * Thrown when a filter query cannot be made.
 */
public class FilterServiceException extends RuntimeException {

    public FilterServiceException(String message) {
        super(message);
    }
}
