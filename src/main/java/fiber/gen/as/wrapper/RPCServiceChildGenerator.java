package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates the standard RPC service "default" implementation in ActionScript.
 * This generates the ServiceName.as class, which is not overwritten
 * once it exists.
 *
 */
public class RPCServiceChildGenerator extends ASServiceGenerator
{
	protected static final String RPC_SERVICE_CHILD_TEMPLATE = "ASRPCServiceChild.ftl";

	public RPCServiceChildGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, service, packageMap, buildContext);
		setTemplateName(RPC_SERVICE_CHILD_TEMPLATE);
		if (service != null)
			setFilename(StringUtils.capitalize(service.getName()) + ".as");
		// An existing ServiceName.as is kept, so edits made in the default class survive
		// regeneration.
		setOverwrite(false);
	}
}
