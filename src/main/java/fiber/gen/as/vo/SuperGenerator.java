/*
 * Configures the generator for a type's base class, whose file name and package-map key both carry
 * the _Super_ prefix.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class SuperGenerator extends ASClassGenerator
{
	public static final String VO_SUPER_TEMPLATE_FILE = "ASValueObjectSuper.ftl";
	
	protected final static String VO_SUPER_PREFIX = "_Super_";
	
	public SuperGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, type, packageMap, buildContext);
		
		setTemplateName(VO_SUPER_TEMPLATE_FILE);
		
		if (type != null)
		{
			// Type Customer gives _Super_Customer.as.
			setFilename(VO_SUPER_PREFIX + type.getName() + ".as");
		}
	}
	
	/* override */
	protected String getPackagePrefix(Map<String, String> packageMap)
	{
		// Looks up _Super_Customer for type Customer and turns dots into slashes, so app.model.vo
		// becomes app/model/vo.
		String packageName = packageMap.get(VO_SUPER_PREFIX + type.getName());
		return StringUtils.replaceChars(packageName, '.', '/');
	}
}
