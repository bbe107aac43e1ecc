package fiber.core.api;

/**
 * A named declaration of the model, with the place in the model file that declares it.
 */
public interface Declaration extends Annotations
{
    String getName();

    Location getLocation();
}
