package fiber.gen.as.offline;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.Map;

/**
 * Generates the offline adapter of an entity, {@code <Entity>OfflineAdapter.as}, in the entity's
 * offline adapter package. Besides the usual variables, the template gets an OfflineHelper for the
 * entity as "offlineHelper".
 */
public class OfflineAdapterGenerator extends ASClassGenerator
{
    public static final String OFFLINE_ADAPTER_TEMPLATE_FILE = "ASOfflineAdapter.ftl";

    protected static final String OFFLINE_ADAPTER_SUFFIX = "OfflineAdapter.as";

    /**
     * The entity, package map and build context may be null; a null entity gives a generator that
     * only names its templates.
     */
    public OfflineAdapterGenerator(Model model, Entity entity, Map<String, String> packageMap,
            BuildContext buildContext)
    {
        super(model, entity, packageMap, buildContext);
        setTemplateName(OFFLINE_ADAPTER_TEMPLATE_FILE);
        if (entity != null)
        {
            setFilename(entity.getName() + OFFLINE_ADAPTER_SUFFIX);
            addContextVariable("offlineHelper", new OfflineHelper(entity, model));
        }
    }

    /**
     * The helpers are rebuilt, since they hold the build context: ASGenerator sets the package map,
     * which builds them, before it sets the build context.
     */
    @Override
    public void setBuildContext(BuildContext buildContext)
    {
        super.setBuildContext(buildContext);
        setupHelpers();
    }

    @Override
    protected String getPackagePrefix(Map<String, String> packageMap)
    {
        return StringUtils.replaceChars(GenerationUtils.getOfflineAdapterPackageName(packageMap, model, type), '.', '/');
    }

    public String[] getTemplateNames(boolean includeClassPackageInPath)
    {
        return new String[] { getTemplateName(includeClassPackageInPath) };
    }
}
