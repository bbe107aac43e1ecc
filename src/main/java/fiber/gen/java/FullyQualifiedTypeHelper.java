package fiber.gen.java;

import fiber.core.api.Model;

/**
 * A {@link JavaTypeHelper} that writes every class name fully qualified, for places where an
 * import cannot be relied on.
 */
public class FullyQualifiedTypeHelper extends JavaTypeHelper {
    public FullyQualifiedTypeHelper(Model model) {
        super(model);
    }

    @Override
    public String addImport(String qualifiedName, boolean alwaysReturnQualified) {
        return super.addImport(qualifiedName, true);
    }
}
