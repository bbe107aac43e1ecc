package fiber.gen.api;

import fiber.core.api.service.Service;

/**
 * Writes the files of one service under an output directory.
 */
public interface ServiceGeneratorTask extends ModelGeneratorTask
{
    void setService(Service service);
}
