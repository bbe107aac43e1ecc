package fiber.core.api;

/**
 * A place in a model file; toString() shows it.
 */
public interface Location
{
}
