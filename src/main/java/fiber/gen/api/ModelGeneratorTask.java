package fiber.gen.api;

import fiber.core.api.Model;
import java.util.Set;

/**
 * Writes the files for a whole model under an output directory.
 */
public interface ModelGeneratorTask
{
    void setModel(Model model);

    /** Writes the outputs under path and adds the paths written to outputFileSet. */
    boolean generate(String path, Set<String> outputFileSet);
}
