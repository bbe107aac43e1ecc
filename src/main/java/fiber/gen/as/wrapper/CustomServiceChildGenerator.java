package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates the custom service "default" implementation in ActionScript.
 * This generates the ServiceName.as class, which is not overwritten
 * once it exists.
 *
 */
public class CustomServiceChildGenerator extends ASServiceGenerator
{
	protected static final String CUSTOM_SERVICE_CHILD_TEMPLATE = "ASCustomServiceChild.ftl";

	public CustomServiceChildGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, service, packageMap, buildContext);
		// For a service named "orders" the file is Orders.as. With a null service no filename is
		// set.
		setTemplateName(CUSTOM_SERVICE_CHILD_TEMPLATE);
		if (service != null)
			setFilename(StringUtils.capitalize(service.getName()) + ".as");
		// An existing ServiceName.as is kept, so edits made in the default class survive
		// regeneration.
		setOverwrite(false);
	}
}
