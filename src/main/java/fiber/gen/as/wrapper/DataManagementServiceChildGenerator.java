package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;

import java.util.Map;

/**
 * Generates the data management service "default" implementation in ActionScript.
 * This generates the TypeNameService.as class, which is not overwritten
 * once it exists.
 *
 */
public class DataManagementServiceChildGenerator extends ASEntityServiceGenerator
{
	protected static final String WRAPPER_IMPLICIT_CHILD_TEMPLATE = "ASDataManagementServiceChild.ftl";
	private static final String WRAPPER_IMPLICIT_CHILD_SUFFIX = "Service.as";

	public DataManagementServiceChildGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, type, packageMap, buildContext);
		setTemplateName(WRAPPER_IMPLICIT_CHILD_TEMPLATE);
		// The type name is used without capitalizing, e.g. type "Order" gives OrderService.as.
		if (type != null)
			setFilename(type.getName() + WRAPPER_IMPLICIT_CHILD_SUFFIX);
		// An existing TypeNameService.as is kept, so edits made in the default class survive
		// regeneration.
		setOverwrite(false);
	}
}
