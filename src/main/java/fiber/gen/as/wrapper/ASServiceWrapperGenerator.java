package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ServiceGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class acts as the "main" service generator for generating interface, super and child (default)
 * implementations.  The generation for interface, super and child are delegated to other generator classes
 * depending on the type of service.  Subclasses can change the generator used for each part by overriding
 * the allocation methods.
 *
 * <p>Note about the build context : it is held by this service wrapper generator and passed to all the
 * generators it creates.</p>
 *
 */
public class ASServiceWrapperGenerator implements ServiceGeneratorTask, TemplateGenerator
{
    public static final String AdobePatentID_B1056="AdobePatentID=\"B1056\"";
    public static final String AdobePatentID_B1086="AdobePatentID=\"B1086\"";

	private Model model;
	private Service service;
	/**
	 * Each instance starts with its own build context. It is passed to every part generator
	 * created here, so replacing it only affects generators allocated after the change.
	 */
	private BuildContext buildContext = new BuildContextImpl();

	/**
     * This path is where templates are loaded from
     */
    protected String templatePath = null;

	/**
     * This path is where generated files should be written by a specific generator
	 * - this is typically the project / module root source folder, where the package structure
	 * for each class will provide the folder structure underneath this source folder
     */
    protected String outputPath = null;

    /**
     * Maps ModelObject names to a set of file paths that were created from a generation call
     * Multiple output files can be generated for a single object
     */
    private Map<String, Set<String>> generatedFilesMap = null;

    /**
     * Keeps track of the last generated output path so
     * we can easily determine the output path if it
     * is not easily determined from the typical
     * fiber package structure and location of the
     * source project.
     */
    protected String lastOutputPath = null;

	/**
	 * Passed to the interface and base class generators when they are created. It stays null until
	 * setManagedServicesInfo is called.
	 */
	private Map<String, ASGenServiceInfo> managingServiceInfo;
	/**
	 * Built on the first non-implicit generate call unless it was supplied through setPackageMap.
	 * After that it is reused as is on later calls.
	 */
	private Map<String,String> packageMap;
	private Map<String, Set<String>> potentiallyGeneratedFilesMap = null;

	/**
	 * Off by default. While false, no interface file is produced and getTemplateNames leaves out
	 * both interface templates.
	 */
	protected boolean generateInterfaces = false;

	/**
     * Extra variables passed on to every generator created by this class
     */
	protected final java.util.Map<String, Object> contextVariables ;

    public static enum Keyword
	{
		commit, getDataManager, channelSet, destination, operations,
		serviceControl, showBusyCursor, initialized, endpoint, source,
		rootURL, useProxy, wsdl, service, port
	}

	/**
     * Creates a generator and will use only the generator's defaults when generating.
     * You should call setModel and setService before generating.
     */
    public ASServiceWrapperGenerator()
    {
		// Every constructor runs this, so contextVariables is never null.
		this.contextVariables = new HashMap<String, Object>();
    }

	/**
     *  Creates a generator and sets the model and service to use when generating.
     */
    public ASServiceWrapperGenerator(Model model, Service service)
    {
		this();
        this.model = model;
        this.service = service;
        // An implicit service is accepted even if the model has no service under its name. An
        // explicit service must be registered in the model, and model must be non-null in that
        // case.
        if (service != null && !service.isImplicit())
        {
            if (model.getService(service.getName()) == null)
                throw new IllegalArgumentException("model does not contain service");
        }
    }

	/**
     * Sets the (explicit) service object.
     */
    public void setService(Service service)
    {
        // setModel must be called first. Unlike the constructor, this check also applies to
        // implicit services, so their names must be found in the model too.
        if (model.getService(service.getName()) == null)
            throw new IllegalArgumentException("model does not contain service");
        this.service = service;
    }

	/**
     * Generates the client side ActionScript classes for working with the Service.
     *
     * The generation will be performed on the model and service that was
     * previously set in this generator.
     * <p/>
     * If the model or the service is not set when this method is invoked, an IllegalStateException is thrown.
     * <p/>
     * If the service was successfully generated, then true is returned,
     * but false will be returned if there was an error.
     *
     * @param path  The output path, unless an output path was set on this generator.
     * @param outputFileSet  If not null, receives the files that were generated.
     *
     * @return True if everything went okay, false otherwise
     */
    public boolean generate(String path, Set<String> outputFileSet)
    {
        // Both checks must come before the annotation lookup below, which dereferences service.
        if (this.model == null)
            throw new IllegalStateException("model is not set");
        if (service == null)
            throw new IllegalStateException("service is not set");

		// If service generation is suppressed, we don't generate anything and return as successful
        if (Boolean.parseBoolean(service.getAnnotationItem("ActionScriptGeneration", "SuppressServiceGeneration")))
			return true;

		// If the service is an implicit generation case for entities and their data management services
        if (service.isImplicit())
        {
            // The implicit path ignores outputPath and packageMap and leaves lastOutputPath
            // unchanged. A fresh data management generator is created on each call.
            ASDataManagementServiceGenerator dataManagementGenerator = getASDataManagementServiceGenerator();
            boolean result = dataManagementGenerator.generate(path);
			// Merges the delegate's maps into this one, so callers read results through the same
			// getters whichever path ran.
			GenerationUtils.insertSecondMapIntoPrimaryMap(getPotentiallyGeneratedFilesMap(), dataManagementGenerator.getPotentiallyGeneratedFilesMap());
			GenerationUtils.insertSecondMapIntoPrimaryMap(getGeneratedFilesMap(), dataManagementGenerator.getGeneratedFilesMap());
            // Receives every file recorded in this instance's map so far, including files from
            // earlier generate calls.
            if (outputFileSet != null)
				GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
            return result;
        }

        if (packageMap == null)
			packageMap = ASGenerationUtils.buildPackageMap(model);

		// A configured outputPath overrides the argument.
		if (outputPath != null)
			path = outputPath;
        // Recorded before any part runs, so it is set even when a later step returns false.
        lastOutputPath = path;

		// One check picks either the RPC or the custom generator for all three parts.
		boolean isStandardRPCService = ASGenerationUtils.hasStandardRPCServiceType(service);

		Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(), service);
		Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), service);

		// If we need to generate interfaces ...
		if (generateInterfaces)
		{
			// Interfaces come first. A failure here returns false before the base and default
			// classes are attempted.
			ASServiceGenerator interfaceGenerator = isStandardRPCService ? getRPCInterfaceGenerator() : getCustomInterfaceGenerator();
	        if (!interfaceGenerator.generate(isStandardRPCService ? getRPCInterfaceOutputPath(path) : getCustomInterfaceOutputPath(path)))
				return false;

	        // The potential path is recorded separately from the last generated path. A part that
	        // declines to write, such as a default class that already exists, can still report
	        // where its file would go.
	        if (interfaceGenerator.getPotentialGeneratedFilePath() != null)
	            potentialFileSet.add(interfaceGenerator.getPotentialGeneratedFilePath());
	        if (interfaceGenerator.getLastGeneratedFilePath() != null)
				fileSet.add(interfaceGenerator.getLastGeneratedFilePath());
		}

		// Generate the service base class (the _Super_ class)
        ASServiceGenerator wrapperClassGenerator = isStandardRPCService ? getRPCBaseClassGenerator() : getCustomBaseClassGenerator();
        // The output path comes from an overridable hook. By default it is the path unchanged.
        if (!wrapperClassGenerator.generate(isStandardRPCService ? getRPCBaseClassOutputPath(path) : getCustomBaseClassOutputPath(path)))
            return false;

        if (wrapperClassGenerator.getPotentialGeneratedFilePath() != null)
            potentialFileSet.add(wrapperClassGenerator.getPotentialGeneratedFilePath());
        if (wrapperClassGenerator.getLastGeneratedFilePath() != null)
			fileSet.add(wrapperClassGenerator.getLastGeneratedFilePath());

		// Generate the default services class which is not overwritten once it exists
        ASServiceGenerator wrapperSubClassGenerator = isStandardRPCService ? getRPCSubClassGenerator() : getCustomSubClassGenerator();
        // A failure here returns false after the interface and base class files have already been
        // written and recorded.
        if (!wrapperSubClassGenerator.generate(isStandardRPCService ? getRPCSubClassOutputPath(path) : getCustomSubClassOutputPath(path)))
            return false;
        if (wrapperSubClassGenerator.getPotentialGeneratedFilePath() != null)
            potentialFileSet.add(wrapperSubClassGenerator.getPotentialGeneratedFilePath());
        if (wrapperSubClassGenerator.getLastGeneratedFilePath() != null)
			fileSet.add(wrapperSubClassGenerator.getLastGeneratedFilePath());

        // Includes files recorded by earlier calls on this instance, not only files from this
        // call.
        if (outputFileSet != null)
			GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        return true;
    }

	/**
	 * Each call allocates a new generator, and getTemplateNames calls these too. The anonymous
	 * override sends type helper creation back to this class, so overriding getTypeHelper changes
	 * every part.
	 */
	protected ASServiceGenerator getRPCInterfaceGenerator()
	{
		ASServiceGenerator gen = new RPCServiceInterfaceGenerator(model, service, packageMap, buildContext) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
				return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
			}
		};
		// Template path and context variables are copied when the generator is created. Variables
		// added afterwards do not reach it.
		gen.setTemplatePath(templatePath);
		gen.setManagedServicesInfo(managingServiceInfo);
		for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
		return gen;
	}

	/**
	 * Hook for subclasses. The default writes the interface under the same path as the other
	 * parts.
	 */
	protected String getRPCInterfaceOutputPath(String originalPath) {
		return originalPath;
	}

	protected ASServiceGenerator getRPCBaseClassGenerator()
	{
		ASServiceGenerator gen = new RPCServiceSuperGenerator(model, service, packageMap,buildContext) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
				return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
			}
		};
		gen.setTemplatePath(templatePath);
		gen.setManagedServicesInfo(managingServiceInfo);
		for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
		return gen;
	}

	protected String getRPCBaseClassOutputPath(String originalPath) {
        return originalPath;
    }

	protected ASServiceGenerator getRPCSubClassGenerator()
	{
		ASServiceGenerator gen = new RPCServiceChildGenerator(model, service,packageMap, buildContext) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
				return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
			}
		};
		gen.setTemplatePath(templatePath);

		for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
		return gen;
	}

	protected String getRPCSubClassOutputPath(String originalPath) {
		return originalPath;
	}

	protected ASServiceGenerator getCustomInterfaceGenerator()
	{
		ASServiceGenerator gen = new CustomServiceInterfaceGenerator(model, service, packageMap, buildContext) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
				return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
			}
		};
		gen.setTemplatePath(templatePath);
		gen.setManagedServicesInfo(managingServiceInfo);
		for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
		return gen;
	}

	protected String getCustomInterfaceOutputPath(String originalPath) {
		return originalPath;
	}

	protected ASServiceGenerator getCustomBaseClassGenerator()
	{
		ASServiceGenerator gen = new CustomServiceSuperGenerator(model, service, packageMap, buildContext) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
				return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
			}
		};
		gen.setTemplatePath(templatePath);
		gen.setManagedServicesInfo(managingServiceInfo);
		for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
		return gen;
	}


	protected String getCustomBaseClassOutputPath(String originalPath) {
		return originalPath;
	}

	protected ASServiceGenerator getCustomSubClassGenerator()
	{
		ASServiceGenerator gen = new CustomServiceChildGenerator(model, service,packageMap, buildContext){
			@Override
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType) {
				return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
			}
		};
		gen.setTemplatePath(templatePath);

		for (Map.Entry<String,Object> me : contextVariables.entrySet())
            gen.addContextVariable(me.getKey(), me.getValue());
		return gen;
	}

	protected String getCustomSubClassOutputPath(String originalPath) {
		return originalPath;
	}

	public BuildContext getBuildContext() {
		return buildContext;
	}

	/**
	 * Generators already allocated keep the previous context.
	 */
	public void setBuildContext(BuildContext buildContext) {
		this.buildContext = buildContext;
	}

	/**
	 * The current service is not rechecked against the new model.
	 */
	public void setModel( Model model)
	{
        this.model = model;
    }

	public void setManagedServicesInfo(Map<String, ASGenServiceInfo> managedServicesInfo)
	{
        this.managingServiceInfo = managedServicesInfo;
    }

	public Map<String,String> getPackageMap()
	{
        return packageMap;
    }

	public void setPackageMap(Map<String,String> packageMap)
	{
        this.packageMap = packageMap;
    }

	public boolean generate(String path)
    {
        return generate(path, null);
    }

	public void setTemplatePath(String path)
    {
        this.templatePath = path;
    }

	public String getTemplatePath()
    {
        return templatePath;
    }

	public void setOutputPath(String path)
    {
        this.outputPath = path;
    }

	public String getOutputPath()
    {
        return outputPath;
    }

	/**
	 * Lists both RPC and custom templates whatever the service type. The order is: interfaces (if
	 * enabled), RPC base, RPC child, custom base, custom child.
	 */
	public String[] getTemplateNames(boolean includeClassPackageInPath)
	{
		ArrayList<String> result = new ArrayList<String>();
		if (generateInterfaces)
		{
			result.add(getRPCInterfaceGenerator().getTemplateName(includeClassPackageInPath));
			result.add(getCustomInterfaceGenerator().getTemplateName(includeClassPackageInPath));
		}
		result.add(getRPCBaseClassGenerator().getTemplateName(includeClassPackageInPath));
		result.add(getRPCSubClassGenerator().getTemplateName(includeClassPackageInPath));
		result.add(getCustomBaseClassGenerator().getTemplateName(includeClassPackageInPath));
		result.add(getCustomSubClassGenerator().getTemplateName(includeClassPackageInPath));

		return result.toArray(new String[result.size()]);
	}

	public ASDataManagementServiceGenerator getASDataManagementServiceGenerator()
    {
        // Requires a non-null service, since its structured type is read here.
        ASDataManagementServiceGenerator dataManagementGenerator = new ASDataManagementServiceGenerator(model, service.getCorrespondingStructuredType())
		{
			@Override
			protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
			{
				return ASServiceWrapperGenerator.this.getTypeHelper(model, buildContext, packageMap, contextType);
			}
		};
        // This generator receives only the template path and context variables from the wrapper.
        dataManagementGenerator.setTemplatePath(templatePath);
		for (Map.Entry<String,Object> me : contextVariables.entrySet())
            dataManagementGenerator.addContextVariable(me.getKey(), me.getValue());

		return dataManagementGenerator;
    }

	public Map<String, Set<String>> getGeneratedFilesMap()
    {
        // Created on first access, so callers and the merge in generate never see null.
        if (generatedFilesMap == null)
            generatedFilesMap = new HashMap<String, Set<String>>();
        return generatedFilesMap;
    }

	public Map<String, Set<String>> getPotentiallyGeneratedFilesMap()
    {
        if (potentiallyGeneratedFilesMap == null)
            potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
		return potentiallyGeneratedFilesMap;
    }

	/**
	 * Null until the first non-implicit generate call.
	 */
	public String getOutputPathForLastGeneration()
    {
        return lastOutputPath;
    }

	public void setGenerateInterfaces(boolean generateInterfaces)
	{
		this.generateInterfaces = generateInterfaces;
	}

	public void addContextVariable(String name, Object value)
    {
        contextVariables.put(name, value);
    }

	/**
	 * Default helper factory. Every part generator, including the data management one, delegates
	 * here.
	 */
	protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext, Map<String, String> packageMap, StructuredType contextType)
	{
		return new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
	}

}
