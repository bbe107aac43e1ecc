package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;

import java.util.Map;

public class RPCServiceSuperGenerator extends ASServiceGenerator{

	protected static final String RPC_SERVICE_SUPER_TEMPLATE = "ASRPCServiceSuper.ftl";
	protected static final String RPC_SERVICE_SUPER_PREFIX = "_Super_";
	
	/**
	 * Creates a new RPC service super class generator.
	 * 
	 * @param model The target model.
	 * @param service The service to generate a super class for.
	 * @param packageMap A map of service names to packages.
	 * @param buildContext The build context.
	 */
	public RPCServiceSuperGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext){
		super(model, service, packageMap, buildContext);
		setTemplateName(RPC_SERVICE_SUPER_TEMPLATE);
		// The output file name is "_Super_" plus the capitalized service name. For example,
		// service "orders" gives "_Super_Orders.as". With a null service the file name is left as
		// the superclass set it.
		if(service != null)
			setFilename(RPC_SERVICE_SUPER_PREFIX + StringUtils.capitalize(service.getName()) + ".as");
	}
	
	protected String getPackagePrefix(Map<String, String> packageMap){
		// The map key uses the same "_Super_" prefix, so packageMap must hold "_Super_<service
		// name>". Dots become slashes, so "a.b.c" gives "a/b/c".
		String packageName = packageMap.get(RPC_SERVICE_SUPER_PREFIX + service.getName());
		return StringUtils.replaceChars(packageName, '.', '/');
	}
}
