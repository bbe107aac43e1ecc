package fiber.core.api;

/**
 * A top-level declaration of the model: a structured type or a service.
 */
public interface Definition extends Declaration
{
}
