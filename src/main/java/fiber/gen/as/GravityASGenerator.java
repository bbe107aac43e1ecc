package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.gravity.GravityASPackageNameResolver;
import fiber.gen.as.gravity.GravityASServiceGenTypeHelper;
import fiber.gen.as.gravity.ManifestGenerator;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This generator extends the standard ActionScript generator. It also generates a package (bundle)
 * manifest file.
 *
 */
public class GravityASGenerator extends ASGenerator
{
    // constants
    private static final String CODE_GENERATION_SYSTEM = "codeGenerationSystem";

    /**
     * empty constructor
     */
    public GravityASGenerator() {
    	// The model may therefore be null until it is set elsewhere.
    	this(null);
    }
    
    /**
     * creates the generator
     * 
     * @param model represents the Model object for this generator
     */
    public GravityASGenerator(Model model)
    {
        super(model);
        setGenerateInterfaces(true);
        // This variable is also copied into the manifest generator's context.
        addContextVariable(CODE_GENERATION_SYSTEM, "gravity");
    }

    public boolean generate(String path, Set<String> outputFileSet)
    {
        // The && short-circuits, so no manifest is generated if the base generation fails. The
        // output set is filled in either way.
        boolean result = super.generate(path, null) && generateBundleManifest();
        
        GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        
        return result;
    }
    
    /**
     * Create the package name map using the Gravity package name resolver.
     */
    protected void createPackageMap()
    {
        packageMap = ASGenerationUtils.buildPackageMap(new GravityASPackageNameResolver(),model);
    }

    /**
     * generates the bundle manifest file
     * 
     * @return true if the files were generated without error
     */
    private boolean generateBundleManifest()
    {
        ManifestGenerator manifestGenerator = getBundleManifestGenerator();

        if (!manifestGenerator.generate(path))
            return false;

        // record the manifest file under the model name
        getGeneratedFilesMap().put(model.getName(),new HashSet<String>(
                Arrays.asList(new String[] { manifestGenerator.getLastGeneratedFilePath() })));
        return true;
    }

    /**
     * returns the generator for the bundle manifest file
     * 
     * @return the generator for the bundle manifest file
     */
    protected ManifestGenerator getBundleManifestGenerator()
    {
        // A fresh generator is built on each call. It copies the template path and every context
        // variable, including codeGenerationSystem.
        ManifestGenerator result = new ManifestGenerator(model, packageMap, buildContext);

        result.setTemplatePath(templatePath);
        for (Map.Entry<String, Object> me : contextVariables.entrySet())
        {
            result.addContextVariable(me.getKey(), me.getValue());
        }

        return result;
    }

    public String[] getTemplateNames(boolean includeClassPackageInPath)
    {
        ArrayList<String> result = new ArrayList<String>();
        
        result.addAll(Arrays.asList(super.getTemplateNames(includeClassPackageInPath)));
        // A manifest generator is built here only to ask for its template name.
        result.add(getBundleManifestGenerator().getTemplateName(includeClassPackageInPath));
        
        return result.toArray(new String[result.size()]);
    }

	protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, 
		Map<String, String> packageMap, StructuredType contextType)
	{
		// This overrides the base helper, so every type name is resolved through the Gravity
		// package map.
		return new GravityASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
	}	
}
