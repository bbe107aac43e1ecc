package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.NameUtil;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 * The type helper of the ActionScript templates. Types and services of the model are imported
 * from their packages in the package map, and function signatures are written by an
 * ASServiceGenTypeFormatter, which templates steer through the setters below before formatting a
 * signature.
 */
public class ASServiceGenTypeHelper extends ASTypeHelper
{
    protected final Map<String, String> packageMap;

    /**
     * @param contextType the type whose property names force fully qualified references, may be null
     */
    public ASServiceGenTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap,
            StructuredType contextType)
    {
        super(model, buildContext);
        this.packageMap = packageMap;
        typeFormatter = new ASServiceGenTypeFormatter(this, model, buildContext, contextType);
    }

    /**
     * An unqualified name of a type or service of the model is first qualified with its package,
     * e.g. "Order" with package "shop" is recorded as "shop.Order". A service name is also
     * capitalized, as its wrapper class is.
     */
    @Override
    public String addImport(String qualifiedName, boolean alwaysReturnQualified)
    {
        if (qualifiedName.indexOf('.') < 0)
            qualifiedName = GenerationUtils.formatImport(model, packageMap, qualifiedName);
        return super.addImport(qualifiedName, alwaysReturnQualified);
    }

    /**
     * The ActionScript name of a model name, as ASTermFormatter writes it: "first-name" becomes
     * "firstName".
     */
    public String formatName(String name)
    {
        return NameUtil.hyphensToCamelCase(name);
    }

    /**
     * Sets the clarifications of opaque parameters for the next signatures: parameter name to
     * "LCES-Document" (a DocumentReference) or "XML".
     */
    public void setOpaqueAnnotationGroup(Map<String, String> opaqueAnnotationGroup)
    {
        getServiceGenTypeFormatter().setOpaqueAnnotationGroup(opaqueAnnotationGroup);
    }

    /**
     * Sets the clarification ("LCES-Document" or "XML") of every opaque type formatted next.
     */
    public void setCurrentOpaqueClarification(String clarification)
    {
        getServiceGenTypeFormatter().setCurrentOpaqueClarification(clarification);
    }

    /**
     * Drops the clarifications set before, so opaque types are written as Object again.
     */
    public void clearOpaqueClarification()
    {
        getServiceGenTypeFormatter().clearOpaqueClarification();
    }

    /**
     * With true, the last parameter of the signatures formatted next is written as a rest
     * parameter, "... name".
     */
    public void setSignatureIsVariableLength(boolean variableLength)
    {
        getServiceGenTypeFormatter().setSignatureIsVariableLength(variableLength);
    }

    private ASServiceGenTypeFormatter getServiceGenTypeFormatter()
    {
        return (ASServiceGenTypeFormatter) typeFormatter;
    }
}
