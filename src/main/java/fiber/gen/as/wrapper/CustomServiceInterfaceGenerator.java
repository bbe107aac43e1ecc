/*
 * Generates the I-prefixed ActionScript interface for a service that the wrapper treats as custom
 * rather than standard RPC, and maps the interface's package to a folder path.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates the custom service interface in ActionScript.
 * This generates the IServiceName.as file.
 *
 */
public class CustomServiceInterfaceGenerator extends ASServiceGenerator
{
	protected static final String CUSTOM_SERVICE_INTERFACE_TEMPLATE = "ASCustomServiceInterface.ftl";
	protected static final String CUSTOM_SERVICE_INTERFACE_PREFIX = "I";	

	public CustomServiceInterfaceGenerator(Model model, Service service, Map<String, String> packageMap,BuildContext buildContext)
	{
		super(model, service, packageMap,buildContext);
		setTemplateName(CUSTOM_SERVICE_INTERFACE_TEMPLATE);
		// For service "orders" the file is "IOrders.as"; a null service leaves the file name
		// unset.
		if (service != null)
			setFilename(CUSTOM_SERVICE_INTERFACE_PREFIX + StringUtils.capitalize(service.getName()) + ".as");

	}

	@Override
	protected String getPackagePrefix(Map<String,String> packageMap )
    {
		// The key keeps the name's case, so "orders" looks up "Iorders", and package
		// "app.services" gives "app/services".
		String packageName = packageMap.get( CUSTOM_SERVICE_INTERFACE_PREFIX+service.getName() );
        return StringUtils.replaceChars(packageName, '.', '/');
    }
}
