/*
 * Generates the I-prefixed ActionScript interface for a standard RPC service and maps its package
 * to a folder path; the wrapper's generate uses it only when interface generation is enabled.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates the standard RPC service interface in ActionScript.
 * This generates the IServiceName.as file.
 *
 */
public class RPCServiceInterfaceGenerator extends ASServiceGenerator
{
	protected static final String RPC_SERVICE_INTERFACE_TEMPLATE = "ASRPCServiceInterface.ftl";
	protected static final String RPC_SERVICE_INTERFACE_PREFIX = "I";
	

	public RPCServiceInterfaceGenerator(Model model, Service service, Map<String, String> packageMap,BuildContext buildContext)
	{
		super(model, service, packageMap,buildContext);
		setTemplateName(RPC_SERVICE_INTERFACE_TEMPLATE);
		// Service "orders" gives "IOrders.as"; a null service leaves the file name unset.
		if (service != null)
			setFilename(RPC_SERVICE_INTERFACE_PREFIX + StringUtils.capitalize(service.getName()) + ".as");

	}

	@Override
	protected String getPackagePrefix(Map<String,String> packageMap )
    {
		// The lookup uses the uncapitalized name, "Iorders", and package "app.rpc" becomes
		// "app/rpc".
		String packageName = packageMap.get( RPC_SERVICE_INTERFACE_PREFIX+service.getName() );
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
