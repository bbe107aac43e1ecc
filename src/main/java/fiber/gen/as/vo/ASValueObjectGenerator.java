/*
 * Generates every ActionScript file for one structured type: an optional interface, a base class,
 * a subclass and a metadata class, then wrappers for each service the type depends on. Each file
 * comes from a small class generator that is built fresh on each call, seeded with this task's
 * template path and context variables, and wired to this task's type helper. Generated and
 * potentially generated paths are collected per type into the inherited file maps, which are
 * finally flattened into the caller's set. Generation stops at the first generator that fails.
 */
package fiber.gen.as.vo;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.gen.as.ASClassGenerator;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.common.AbstractStructuredTypeGeneratorTask;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 *	<p>ASValueObjectGenerator is responsible for generating all ActionScript code
 *	units associated with a StructuredType.</p>
 * 
 */

public class ASValueObjectGenerator extends AbstractStructuredTypeGeneratorTask
{
	public static final String AdobePatentID_B1056 = "AdobePatentID=\"B1056\"";
	
	/**
	 * When true, generate also produces a wrapper for each service the type depends on and merges
	 * that wrapper's file maps into this task's maps.
	 */
	protected boolean generateReferencedServices = true;
	
	public ASValueObjectGenerator()
	{
		super();
	}
	
	public ASValueObjectGenerator(Model model, StructuredType type)
	{
		super(model, type);
	}
	
	/**
	 * Returns false as soon as any class or wrapper generator fails, and files recorded before
	 * that point stay in the maps. Returns true when the type is suppressed or when every step
	 * succeeded.
	 */
	public boolean generate(String path, Set<String> outputFileSet)
	{
		// Runs before the suppression check, so the inherited work happens even for suppressed
		// types. Its result is not used here.
		super.generate(path, outputFileSet);
		
		// Boolean.parseBoolean yields true only for a case-insensitive "true", so a missing
		// annotation (null) or any other text lets generation go on.
		String suppress = type.getAnnotationItem("ActionScriptGeneration", "SuppressTypeGeneration");
		if( Boolean.parseBoolean(suppress))
			return true;
		
		// A configured outputPath overrides the path argument for every generator below, including
		// the service wrappers.
		if (outputPath != null)
		{
			path = outputPath;
		}
		
		lastOutputPath = path;
		
		/*
		 *	Note: The source path is the output folder for the VO generation.
		 */
		
		Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), type);
		// Per-type sets taken from the two inherited maps. Each successful class generator adds
		// its potential path to the first set and its actual path to the second.
		Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), type);
		
		/* Generate the value object interface. */
		if (generateInterfaces)
		{
			ASClassGenerator interfaceGenerator = getInterfaceGenerator();
			
			if ( !interfaceGenerator.generate(getInterfaceOutputPath(path)) )
				return false;
			else
			{
				// Either path may be null, and a null path is skipped. The same pattern repeats
				// for each class generator below.
				if (interfaceGenerator.getPotentialGeneratedFilePath() != null)
					potentialFileSet.add(interfaceGenerator.getPotentialGeneratedFilePath());
				if (interfaceGenerator.getLastGeneratedFilePath() != null)
					fileSet.add(interfaceGenerator.getLastGeneratedFilePath());
			}
		}
		
		/* Generate the value object base class. */
		ASClassGenerator baseClassGenerator = getBaseClassGenerator();
		
		if ( !baseClassGenerator.generate(getBaseClassOutputPath(path)) )
			return false;
		else
		{
			if (baseClassGenerator.getPotentialGeneratedFilePath() != null)
				potentialFileSet.add(baseClassGenerator.getPotentialGeneratedFilePath());
			if (baseClassGenerator.getLastGeneratedFilePath() != null)
				fileSet.add(baseClassGenerator.getLastGeneratedFilePath());
		}

		/* Generate the value object sub class. */
		ASClassGenerator subClassGenerator = getSubClassGenerator();
		
		if ( !subClassGenerator.generate(getSubClassOutputPath(path)) )
			return false;
		else
		{
			if (subClassGenerator.getPotentialGeneratedFilePath() != null)
				potentialFileSet.add(subClassGenerator.getPotentialGeneratedFilePath());
			if (subClassGenerator.getLastGeneratedFilePath() != null)
				fileSet.add(subClassGenerator.getLastGeneratedFilePath());
		}
		
		/* Generate the value object metadata class. */
		ASClassGenerator modelTypeGenerator = getModelTypeGenerator();
		
		if ( !modelTypeGenerator.generate(getModelTypeClassOutputPath(path)) )
			return false;
		else
		{
			if (modelTypeGenerator.getPotentialGeneratedFilePath() != null)
				potentialFileSet.add(modelTypeGenerator.getPotentialGeneratedFilePath());
			if (modelTypeGenerator.getLastGeneratedFilePath() != null)
				fileSet.add(modelTypeGenerator.getLastGeneratedFilePath());
		} 
		
		/* Generate all referenced wrapped service classes. */
		if (generateReferencedServices)
		{
			// Every wrapper writes under the same path as the value object classes.
			for ( Service service : type.getDependentOnServices() )
			{
				ASServiceWrapperGenerator wrapperGenerator = getServiceWrapperGenerator(service);
				
				if ( !wrapperGenerator.generate(path) )
					return false;
				
				/* Add any newly generated files. */
				GenerationUtils.insertSecondMapIntoPrimaryMap(getPotentiallyGeneratedFilesMap(), 
					wrapperGenerator.getPotentiallyGeneratedFilesMap());
				
				// Merges the wrapper's generated files, as the call just above did for its
				// potential files, so the flatten below also covers wrapper output.
				GenerationUtils.insertSecondMapIntoPrimaryMap(getGeneratedFilesMap(), 
					wrapperGenerator.getGeneratedFilesMap());
			}
		}
		
		// outputFileSet may be null, in which case the results stay only in the maps. Otherwise
		// the generated-files map is flattened into it.
		if (outputFileSet != null)
			GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
		
		return true;
	}
	
	/**
	 * Builds a new interface generator on each call. The anonymous subclass forwards getTypeHelper
	 * to this task, so overriding getTypeHelper here changes the helper used by all four class
	 * generators and by the service wrappers alike.
	 */
	protected ASClassGenerator getInterfaceGenerator()
	{
		ASClassGenerator gen = new InterfaceGenerator(model, type, packageMap, buildContext)
		{
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, 
				Map<String, String> packageMap, StructuredType contextType)
			{
				return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, 
					packageMap, contextType);
			}
		};
		
		// The same seeding of template path and context variables is repeated in every generator
		// factory method below.
		gen.setTemplatePath(templatePath);
		
		for ( Map.Entry<String, Object> me : contextVariables.entrySet() )
		{
			gen.addContextVariable(me.getKey(), me.getValue());
		}
		
		return gen;
	}
	
	/**
	 * Returns the path unchanged. Subclasses can override this hook and its three siblings to
	 * place each class somewhere else.
	 */
	protected String getInterfaceOutputPath(String originalPath)
	{
		return originalPath;
	}
	
	protected ASClassGenerator getBaseClassGenerator()
	{
		ASClassGenerator gen = new SuperGenerator(model, type, packageMap, buildContext)
		{
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, 
				Map<String, String> packageMap, StructuredType contextType)
			{
				return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, 
					packageMap, contextType);
			}
		};
		
		gen.setTemplatePath(templatePath);
		
		for ( Map.Entry<String, Object> me : contextVariables.entrySet() )
		{
			gen.addContextVariable(me.getKey(), me.getValue());
		}
		
		return gen;
	}

	protected String getBaseClassOutputPath(String originalPath)
	{
		return originalPath;
	}
	
	protected ASClassGenerator getSubClassGenerator()
	{
		ASClassGenerator gen = new ChildGenerator(model, type, packageMap, buildContext)
		{
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, 
				Map<String, String> packageMap, StructuredType contextType)
			{
				return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, 
					packageMap, contextType);
			}
		};
		
		gen.setTemplatePath(templatePath);
		
		for ( Map.Entry<String, Object> me : contextVariables.entrySet() )
		{
			gen.addContextVariable(me.getKey(), me.getValue());
		}
		
		return gen;
	}

	protected String getSubClassOutputPath(String originalPath)
	{
		return originalPath;
	}
	
	protected ASClassGenerator getModelTypeGenerator()
	{
		ASClassGenerator gen = new MetadataGenerator(model, type, packageMap, buildContext)
		{
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, 
				Map<String, String> packageMap, StructuredType contextType)
			{
				return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, 
					packageMap, contextType);
			}
		};
		
		gen.setTemplatePath(templatePath);
		
		for ( Map.Entry<String, Object> me : contextVariables.entrySet() )
		{
			gen.addContextVariable(me.getKey(), me.getValue());
		}
		
		return gen;
	}
	
	protected String getModelTypeClassOutputPath(String originalPath)
	{
		return originalPath;
	}
	
	protected ASServiceWrapperGenerator getServiceWrapperGenerator(Service service)
	{
		// The wrapper constructor takes only the model and the service, unlike the class
		// generators, so the build context and package map are set afterwards.
		ASServiceWrapperGenerator gen = new ASServiceWrapperGenerator(model, service)
		{
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, 
				Map<String, String> packageMap, StructuredType contextType)
			{
				return ASValueObjectGenerator.this.getTypeHelper(model, buildContext, 
					packageMap, contextType);
			}
		};
		
		gen.setTemplatePath(templatePath);
		gen.setBuildContext(buildContext);
		gen.setPackageMap(packageMap);
		
		for ( Map.Entry<String, Object> me : contextVariables.entrySet() )
		{
			gen.addContextVariable(me.getKey(), me.getValue());
		}
		
		return gen;
	}
	
	public boolean isGenerateReferencedServices()
	{
		return generateReferencedServices;
	}

	public void setGenerateReferencedServices(boolean generateReferencedServices)
	{
		this.generateReferencedServices = generateReferencedServices;
	}

	/**
	 * Lists template names in the order that generate uses them. The interface template comes
	 * first, and only when interfaces are generated; the service wrapper's templates come last.
	 */
	public String[] getTemplateNames(boolean includeClassPackageInPath)
	{
		ArrayList<String> result = new ArrayList<String>();
		
		if (generateInterfaces)
			result.add(getInterfaceGenerator().getTemplateName(includeClassPackageInPath));
			
		result.add(getBaseClassGenerator().getTemplateName(includeClassPackageInPath));
		result.add(getSubClassGenerator().getTemplateName(includeClassPackageInPath));
		result.add(getModelTypeGenerator().getTemplateName(includeClassPackageInPath));		
		
		// A wrapper built with a null service is used only to read its template names.
		String[] serviceTemplates = getServiceWrapperGenerator(null).getTemplateNames(includeClassPackageInPath);
		result.addAll(Arrays.asList(serviceTemplates));
		
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Supplies the default helper for every generator made here, and subclasses may return their
	 * own.
	 */
	protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, 
		Map<String, String> packageMap, StructuredType contextType)
	{
		return new ASServiceGenTypeHelper(model, buildContext,
			packageMap, contextType);
	}
}
