package fiber.gen.api;

import fiber.core.api.service.Service;

/**
 * Writes one output for one service.
 */
public interface ServiceGenerator extends ModelGenerator
{
    void setService(Service service);
}
