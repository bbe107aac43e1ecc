/*
 * Configures the generator for a type's metadata class, built from the metadata template. It uses
 * the inherited package prefix rather than overriding it.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;

import java.util.Map;

/**
 *	Generates the entity metadata class of a StructuredType.
 */
public class MetadataGenerator extends ASClassGenerator
{
	public static final String VO_METADATA_TEMPLATE_FILE = "ASValueObjectMetadata.ftl";
	
	protected final static String VO_METADATA_PREFIX = "_";
	protected final static String VO_METADATA_SUFFIX = "EntityMetadata.as";
	
	public MetadataGenerator(Model model, StructuredType type, Map<String, String> packageMap, BuildContext buildContext)
	{
		super(model, type, packageMap, buildContext);
		
		setTemplateName(VO_METADATA_TEMPLATE_FILE);
		
		if (type != null)
		{
			// Type Order gives _OrderEntityMetadata.as. The name goes through
			// StringUtils.capitalize before the prefix and suffix are added, and a null type
			// leaves the filename unset.
			setFilename(VO_METADATA_PREFIX + StringUtils.capitalize(type.getName()) + VO_METADATA_SUFFIX);
		}
	}
}
