/*
 * Generates the _Super_-prefixed base class for a custom service, the part the wrapper builds
 * before the default subclass, and maps that class's package to a folder path.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

/**
 * Generates the custom service "base" implementation in ActionScript. This generates
 * the _Super_ServiceName.as class.
 * 
 */
public class CustomServiceSuperGenerator extends ASServiceGenerator {
	protected static final String CUSTOM_SERVICE_SUPER_TEMPLATE = "ASCustomServiceSuper.ftl";

	protected static final String CUSTOM_SERVICE_SUPER_PREFIX = "_Super_";

	public CustomServiceSuperGenerator(Model model, Service service,
			Map<String, String> packageMap, BuildContext buildContext) {
		super(model, service, packageMap, buildContext);
		setTemplateName(CUSTOM_SERVICE_SUPER_TEMPLATE);
		// For service "orders" the file is "_Super_Orders.as"; a null service leaves the file name
		// unset.
		if (service != null)
			setFilename(CUSTOM_SERVICE_SUPER_PREFIX
					+ StringUtils.capitalize(service.getName()) + ".as");

	}

	@Override
	protected String getPackagePrefix(Map<String, String> packageMap) {
		// Uses the name uncapitalized, so "orders" looks up "_Super_orders", and dots in the
		// package become slashes.
		String packageName = packageMap.get(CUSTOM_SERVICE_SUPER_PREFIX
				+ service.getName());
		return StringUtils.replaceChars(packageName, '.', '/');
	}

}
