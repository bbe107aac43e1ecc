/*
 * Configures the generator for a type's subclass file, which is named after the type plus .as (for
 * example Customer.as) and built from the child template with overwrite turned off.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

public class ChildGenerator extends ASClassGenerator
{
	public static final String VO_SUB_TEMPLATE_FILE = "ASValueObjectChild.ftl";
	
	public ChildGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, type, packageMap, buildContext);
		
		setTemplateName(VO_SUB_TEMPLATE_FILE);
		
		if (type != null)
		{
			setFilename(type.getName() + ".as");
		}
		
		setOverwrite(false);
	}
}
