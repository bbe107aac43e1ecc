/*
 * Generates the _Super_ base class for a type's data management service, adds extra template
 * variables on top of the base helpers, and maps the class's package to a folder path.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Filter;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates the data management service "base" implementation in ActionScript.
 * This generates the _Super_TypeNameService.as class.
 *
 */
public class DataManagementServiceSuperGenerator extends ASEntityServiceGenerator
{
	protected static final String WRAPPER_IMPLICIT_SUPER_TEMPLATE = "ASDataManagementServiceSuper.ftl";
	protected static final String WRAPPER_IMPLICIT_SUPER_PREFIX = "_Super_";
	protected static final String WRAPPER_IMPLICIT_SUPER_SUFFIX = "Service.as";

	public DataManagementServiceSuperGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, type, packageMap,buildContext);
		setTemplateName(WRAPPER_IMPLICIT_SUPER_TEMPLATE);
		// Type "Order" gives "_Super_OrderService.as"; the type name is used as is, and a null
		// type leaves the file name unset.
		if (type != null)
			setFilename(WRAPPER_IMPLICIT_SUPER_PREFIX + type.getName() + WRAPPER_IMPLICIT_SUPER_SUFFIX);
	}

	@Override
	protected void setupHelpers()
	{
		// After the base setup, adds the ServerProperties CustomDestinationFlag item when a type
		// exists, the DECLARED filter kind in every case, and the client-side validator when a
		// model exists.
		super.setupHelpers();
		if (type != null)
			addContextVariable("customDestinationFlag",type.getAnnotationItem("ServerProperties","CustomDestinationFlag"));
		addContextVariable("declaredFilterKind", Filter.Kind.DECLARED);

		if (model != null)
			addContextVariable("clientValidator", model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator"));
	}

	@Override
	protected String getPackagePrefix(Map<String,String> packageMap)
    {
		// For "Order" the key is "_Super_OrderService", the file name without ".as", and dots in
		// the package become slashes.
		String packageName = packageMap.get( WRAPPER_IMPLICIT_SUPER_PREFIX+type.getName()+"Service" );
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
