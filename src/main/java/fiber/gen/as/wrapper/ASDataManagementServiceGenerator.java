/*
 * Generates the ActionScript service classes for one structured type by driving up to three
 * ASClassGenerator instances in a fixed order: an interface generator when generateInterfaces is
 * set, then a parent class generator, then a child class generator. Each sub-generator is built
 * fresh, given this task's template path and context variables, and routed back to this object's
 * getTypeHelper, so an override there applies to all three. After each one succeeds, its non-null
 * potential and actual file paths go into per-type sets from the inherited file maps, and the
 * first failure stops the run. Only a type whose ServerProperties ServerType annotation holds one
 * of two accepted values can be set.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.common.AbstractStructuredTypeGeneratorTask;
import fiber.gen.util.GenerationUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The ASDataManagementServiceGenerator is used to generate the ActionScript service classes for an LCDS backed
 * structured type: an optional interface, a parent class and the concrete child class.
 */
public class ASDataManagementServiceGenerator extends AbstractStructuredTypeGeneratorTask
{
    public static final String AdobePatentID_B1086 = "AdobePatentID=\"B1086\"";

    
    /**
     * Constructs an empty instance of ASDataManagementServiceGenerator.
     */
    public ASDataManagementServiceGenerator()
    {
        super();
    }

    /**
     * Constructs an instance of ASDataManagementServiceGenerator.
     * 
     * @param model
     *            the namespace model
     * @param type
     *            the structured type to be generated
     */
    public ASDataManagementServiceGenerator(final Model model, final StructuredType type)
    {
        super(model, type);
    }

    /**
     * The superclass sets the type first. On rejection the type field is put back to its previous
     * value before the exception is thrown, so a refused type does not stay in place.
     */
    @Override
    public void setStructuredType(final StructuredType type)
    {
        final StructuredType oldValue = this.type;
        super.setStructuredType(type);
        // Null and any value other than the two exact, case-sensitive strings below both lead to
        // the rejection.
        final String serverType = type.getAnnotationItem("ServerProperties", "ServerType");
        if (serverType != null && (serverType.equals("LCDS") || serverType.equals("LCDS-introspected")))
        {
            return;
        }
        this.type = oldValue; // don't accept the input
        throw new IllegalArgumentException("only an LCDS backed type may be the source for an implicit service");
    }

    /**
     * Returns true on success and also when generation is suppressed. Returns false on the first
     * failed validation or sub-generator; paths recorded by earlier sub-generators stay in the
     * file maps.
     */
    @Override
    public boolean generate(String path, final Set<String> outputFileSet)
    {
        super.generate(path, outputFileSet);
        // Boolean.parseBoolean is true only for "true" in any letter case, so an absent annotation
        // or any other text lets generation go ahead. Suppression counts as success.
        final String suppress = type.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration");
        if (Boolean.parseBoolean(suppress))
        {
            return true;
        }

        // Resolves the model and fails if resolution reported errors.
        if (!validateModel())
        {
            return false;
        }

        final ASClassGenerator interfaceGenerator;
        final ASClassGenerator baseClassGenerator;
        final ASClassGenerator subClassGenerator;

        // A configured outputPath replaces the caller's path for all three generators.
        if (outputPath != null)
        {
            path = outputPath;
        }

        // global
        lastOutputPath = path;

        // local
        final Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), type);
        final Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), type);

        if (generateInterfaces)
        {
            interfaceGenerator = getInterfaceGenerator();
            // Each sub-generator receives its path through an overridable hook that here returns
            // the root unchanged.
            if (!interfaceGenerator.generate(getInterfaceOutputPath(path)))
            {
                return false;
            }

            if (interfaceGenerator.getPotentialGeneratedFilePath() != null)
            {
                potentialFileSet.add(interfaceGenerator.getPotentialGeneratedFilePath());
            }
            if (interfaceGenerator.getLastGeneratedFilePath() != null)
            {
                fileSet.add(interfaceGenerator.getLastGeneratedFilePath());
            }

        }
        baseClassGenerator = getBaseClassGenerator();
        if (!baseClassGenerator.generate(getBaseClassOutputPath(path)))
        {
            return false;
        }
        if (baseClassGenerator.getPotentialGeneratedFilePath() != null)
        {
            potentialFileSet.add(baseClassGenerator.getPotentialGeneratedFilePath());
        }
        if (baseClassGenerator.getLastGeneratedFilePath() != null)
        {
            fileSet.add(baseClassGenerator.getLastGeneratedFilePath());
        }

        // now generate the sub-class

        subClassGenerator = getSubClassGenerator();
        if (!subClassGenerator.generate(getSubClassOutputPath(path)))
        {
            return false;
        }

        if (subClassGenerator.getPotentialGeneratedFilePath() != null)
        {
            potentialFileSet.add(subClassGenerator.getPotentialGeneratedFilePath());
        }
        if (subClassGenerator.getLastGeneratedFilePath() != null)
        {
            fileSet.add(subClassGenerator.getLastGeneratedFilePath());
        }

        // add all of the "global" files generated by this object to the output set
        if (outputFileSet != null)
        {
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }

        return true;
    }

    /**
     * Builds a new generator on every call. The anonymous subclass forwards getTypeHelper to the
     * enclosing task, so a subclass overriding getTypeHelper also changes the types written into
     * the interface. The template path and every context variable are copied onto it.
     */
    protected ASClassGenerator getInterfaceGenerator()
    {
        final ASClassGenerator gen = new DataManagementServiceInterfaceGenerator(model, type, packageMap, buildContext)
        {
            @Override
            public ASTypeHelper getTypeHelper(final Model model, final BuildContext buildContext,
                    final Map<String, String> packageMap, final StructuredType contextType)
            {
                return ASDataManagementServiceGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        for (final Map.Entry<String, Object> me : contextVariables.entrySet())
        {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

    /**
     * Hook that lets subclasses place the interface elsewhere; it returns the root path unchanged
     * here.
     */
    protected String getInterfaceOutputPath(final String originalPath)
    {
        return originalPath;
    }

    /**
     * Built the same way as the interface generator, but for the parent class: a new instance, the
     * type helper forwarded to this task, and the template path and context variables copied.
     */
    protected ASClassGenerator getBaseClassGenerator()
    {
        final ASClassGenerator gen = new DataManagementServiceSuperGenerator(model, type, packageMap, buildContext)
        {
            @Override
            public ASTypeHelper getTypeHelper(final Model model, final BuildContext buildContext,
                    final Map<String, String> packageMap, final StructuredType contextType)
            {
                return ASDataManagementServiceGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        for (final Map.Entry<String, Object> me : contextVariables.entrySet())
        {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

	/**
	 * Returns the root path unchanged; subclasses may override this to redirect the parent class.
	 */
	protected String getBaseClassOutputPath(String originalPath)
	{
		return originalPath;
	}

    /**
     * Built the same way for the child class, with its type helper also forwarded to this task.
     */
    protected ASClassGenerator getSubClassGenerator()
    {
        final ASClassGenerator gen = new DataManagementServiceChildGenerator(model, type, packageMap, buildContext)
        {
            @Override
            public ASTypeHelper getTypeHelper(final Model model, final BuildContext buildContext,
                    final Map<String, String> packageMap, final StructuredType contextType)
            {
                return ASDataManagementServiceGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
            }
        };
        gen.setTemplatePath(templatePath);
        for (final Map.Entry<String, Object> me : contextVariables.entrySet())
        {
            gen.addContextVariable(me.getKey(), me.getValue());
        }
        return gen;
    }

	/**
	 * Returns the root path unchanged; subclasses may override this to redirect the child class.
	 */
	protected String getSubClassOutputPath(String originalPath)
	{
		return originalPath;
	}

    /**
     * Registers the client-side annotation validator once per model, then resolves the model if
     * needed. The push/pop pair brackets this step, so only errors reported here decide the
     * result; an already resolved model with no new errors passes.
     */
    private boolean validateModel()
    {
        if (model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator") == null)
        {
            model.registerAnnotationValidator(new ClientSideValidator());
        }
        buildContext.pushErrorCount();        
        if (!model.isResolved())
        {
		    model.resolve(buildContext, false);
        }
        return(buildContext.popErrorCount() == 0);
    }

    /**
     * Builds throwaway generators only to read their template names, in the order generate uses:
     * interface (only when generateInterfaces is set), parent, then child. The result therefore
     * has two or three entries.
     */
    public String[] getTemplateNames(final boolean includeClassPackageInPath)
    {
        final ArrayList<String> result = new ArrayList<String>();
        if (generateInterfaces)
        {
            result.add(getInterfaceGenerator().getTemplateName(includeClassPackageInPath));
        }
        result.add(getBaseClassGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getSubClassGenerator().getTemplateName(includeClassPackageInPath));
        return result.toArray(new String[result.size()]);
    }
    
    /**
     * Default helper that all three sub-generators reach through their forwarding overrides.
     */
    protected ASTypeHelper getTypeHelper(final Model model, final BuildContext buildContext,
            final Map<String, String> packageMap, final StructuredType contextType)
    {
        return new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
    }
}
