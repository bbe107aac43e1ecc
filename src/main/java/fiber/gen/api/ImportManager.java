package fiber.gen.api;

public interface ImportManager
{
    /** Registers the import of a qualified name and returns the name to write. */
    String addImport(String qualifiedName, boolean alwaysReturnQualified);
}
