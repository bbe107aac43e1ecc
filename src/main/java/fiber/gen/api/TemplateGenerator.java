package fiber.gen.api;

/**
 * A generator driven by templates.
 */
public interface TemplateGenerator
{
    /** Templates found in this directory take the place of the built-in ones. */
    void setTemplatePath(String path);
}
