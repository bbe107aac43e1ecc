package fiber.gen.common;

/**
 * The text that replaces a call of a function when it is written inline, with the names it
 * needs imported.
 */
public interface FunctionInlineTransform
{
    /** @return the qualified names the text needs imported */
    String[] getImports();

    String getText();
}
