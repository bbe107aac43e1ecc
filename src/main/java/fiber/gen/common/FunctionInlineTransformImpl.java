package fiber.gen.common;

import fiber.core.api.service.Function;

public class FunctionInlineTransformImpl implements FunctionInlineTransform
{
    private final String text;
    private final String[] imports;

    /**
     * @param function the function whose call is replaced (not kept: nothing asks for it)
     */
    public FunctionInlineTransformImpl(Function function, String text, String[] imports)
    {
        this.text = text;
        this.imports = imports;
    }

    public String[] getImports()
    {
        return imports;
    }

    public String getText()
    {
        return text;
    }
}
