package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;

/**
 * Makes the term formatters for validation conditions. A condition is written over the type
 * ("this"), while the generated validator reaches the value it checks through some expression,
 * which each formatter writes in place of "this".
 */
public class ValidationTermFormatterFactory
{
    protected final ASTypeHelper typeHelper;
    protected final Model model;
    protected final BuildContext buildContext;

    public ValidationTermFormatterFactory(ASTypeHelper typeHelper, Model model, BuildContext buildContext)
    {
        this.typeHelper = typeHelper;
        this.model = model;
        this.buildContext = buildContext;
    }

    /**
     * @param instanceName the expression for the value object, e.g. "item" turns the condition
     *            "length(name) > 2" into a test on "item.name"
     */
    public ASTermFormatter getFormatter(String instanceName)
    {
        return new ModelInternalASTermFormatter(typeHelper, model, buildContext, instanceName);
    }
}
