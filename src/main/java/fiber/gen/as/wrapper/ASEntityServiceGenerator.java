package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

/**
 * Generates one class of the implicit data management service of an LCDS type. Unless a subclass
 * says otherwise, the class goes in the service's package, keyed {@code <Type>Service}.
 */
public class ASEntityServiceGenerator extends ASClassGenerator
{
    public ASEntityServiceGenerator(Model model, StructuredType type, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, type, packageMap, buildContext);
    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        return StringUtils.replaceChars(packageMap.get(type.getName() + "Service"), '.', '/');
    }
}
