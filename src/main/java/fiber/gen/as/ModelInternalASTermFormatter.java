package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.term.ref.PropertyReference;
import fiber.core.api.term.ref.ThisReference;

/**
 * Formats terms for code that sits beside the value object rather than in it, such as the type's
 * metadata class: "this" is written as the member that holds the value object, "_instance" by
 * default, so the property "name" of "this" becomes "_instance.name".
 */
public class ModelInternalASTermFormatter extends ASTermFormatter
{
    public static final String DEFAULT_INSTANCE_NAME = "_instance";

    protected final String instanceName;

    public ModelInternalASTermFormatter(ASTypeHelper typeHelper, Model model, BuildContext buildContext)
    {
        this(typeHelper, model, buildContext, DEFAULT_INSTANCE_NAME);
    }

    /**
     * @param instanceName the expression written for "this"
     */
    public ModelInternalASTermFormatter(ASTypeHelper typeHelper, Model model, BuildContext buildContext,
            String instanceName)
    {
        super(typeHelper, model, buildContext);
        this.instanceName = instanceName;
    }

    @Override
    public String visitThisReference(ThisReference thisReference)
    {
        return instanceName;
    }

    @Override
    public String visitPropertyReference(PropertyReference term)
    {
        // The base class writes a property of "this" as a bare name.
        if (term.getBaseTerm() instanceof ThisReference)
            return instanceName + "." + formatName(term.getPropertyName());
        return super.visitPropertyReference(term);
    }
}
