package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class InterfaceGenerator extends ASClassGenerator
{
	public static final String VO_INTERFACE_TEMPLATE_FILE = "ASValueObjectInterface.ftl";
	
	protected final static String VO_INTERFACE_PREFIX = "I";
	
	public InterfaceGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, type, packageMap, buildContext);
		
		setTemplateName(VO_INTERFACE_TEMPLATE_FILE);

		if (type != null)
		{
			// Type Customer gives ICustomer.as. When type is null, no filename is set.
			setFilename(VO_INTERFACE_PREFIX + type.getName() + ".as");
		}
	}
	
	/* override */
	protected String getPackagePrefix(Map<String, String> packageMap)
	{
		// The key is the interface name, for example ICustomer, and a value of app.model.vo
		// becomes the path app/model/vo.
		String packageName = packageMap.get(VO_INTERFACE_PREFIX + type.getName());
		return StringUtils.replaceChars(packageName, '.', '/');
	}
}
