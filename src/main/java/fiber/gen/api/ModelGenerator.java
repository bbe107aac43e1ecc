package fiber.gen.api;

import fiber.core.api.Model;
import java.io.Writer;

/**
 * Writes one output for a whole model.
 */
public interface ModelGenerator
{
    void setModel(Model model);

    boolean generate(Writer writer);
}
