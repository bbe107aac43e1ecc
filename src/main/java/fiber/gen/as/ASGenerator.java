package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ModelGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.offline.OfflineAdapterGenerator;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.as.vo.ASValueObjectGenerator;
import fiber.gen.as.wrapper.ASDataManagementServiceGenerator;
import fiber.gen.as.wrapper.ASGenServiceInfo;
import fiber.gen.as.wrapper.ASServiceGenTypeHelper;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A generator for generating ActionScript code for a given Fiber Model. This
 * generator will in turn use other generators to produce the ActionScript code
 * for various aspects of the Model including the value objects for the
 * StructuredTypes defined in the Model, and the proxy objects for each Service
 * defined in the Model.
 * 
 * 
 */
public class ASGenerator implements ModelGeneratorTask, TemplateGenerator {

	/**
	 * The Model for this generator.
	 */
	protected Model model;
	protected BuildContext buildContext;
	protected String templatePath;
	protected String outputPath;
	protected Map<String, String> packageMap;
	protected String path;

	/**
	 * Created lazily by their getters and filled from each sub-generator after it succeeds.
	 */
	protected Map<String, Set<String>> generatedFilesMap;
	protected Map<String, Set<String>> potentiallyGeneratedFilesMap;
	protected boolean generateInterfaces = false;

	/**
	 * Copied into every sub-generator the factory methods create, so variables must be added
	 * before generate is called.
	 */
	protected final Map<String, Object> contextVariables;

	public ASGenerator() {
		buildContext = new BuildContextImpl();
		templatePath = null;
		outputPath = null;
		contextVariables = new HashMap<String, Object>();
	}

	/**
	 * The constructor that allows the Model to be set during instantiation.
	 * 
	 * @param model
	 *            the Model to use.
	 */
	public ASGenerator(Model model) {
		this();
		this.model = model;
	}

	/**
	 * This method will generate the ActionScript code for this Fiber Model to
	 * the specified output directory. The code generated will include the value
	 * objects for the StructuredTypes defined in the Model, and the proxy
	 * objects for each Service defined in the Model. For more specific
	 * generation information see <code>generateEntityObjects</code> and
	 * <code>generateServiceObjects</code>. If the outputFileSet Set is
	 * non-null then the paths to all of the generated files will be added to
	 * that set.
	 * 
	 * @param path
	 *            The top of the output directory. The path location to place the
	 *            directories and files to define the model
	 * @param outputFileSet
	 *            the Set in which to place the output paths, or null not to
	 *            generate a list of generated files.
	 * @return true if generation was successful, false otherwise.
	 * @throws IllegalStateException
	 *             if the model is not set
	 */
	public boolean generate(String path, Set<String> outputFileSet) {
		// Order matters: the path and the package map are set before any sub-generator runs, and
		// the single package map is shared by all of them. Service generation runs only if entity
		// generation succeeded.
		verifyModelIsSet();
		this.path = replacePathWithOutputPathIfSet(path);
		createPackageMap();
		boolean result = generateEntityObjects() && generateServiceObjects();
		// Runs even after a failure, so the set still receives the files written before generation
		// stopped. Only actually generated files are listed, not potential ones.
		GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(),
				outputFileSet);
		return result;
	}

	private void verifyModelIsSet() {
		if (model == null) {
			throw new IllegalStateException("model is not set");
		}
	}

	/**
	 * A configured output path always takes precedence over the path argument.
	 */
	private String replacePathWithOutputPathIfSet(String path) {
		return (outputPath != null) ? outputPath : path;
	}

	public ActionScriptPackageNameResolver getPackageNameResolver() {
		return new ASPackageNameResolver();
	}

	protected void createPackageMap() {
		packageMap = ASGenerationUtils.buildPackageMap(
				getPackageNameResolver(), model);
	}

	/**
	 * This method will generate the ActionScript value objects and offline
	 * adapters for the Model for this generator, unless type generation is
	 * suppressed on the Model.
	 * 
	 * @return true if generation was successful or suppressed, false
	 *         otherwise.
	 */
	protected boolean generateEntityObjects() {
		// Suppression counts as success. Offline adapters are generated only after every value
		// object has succeeded.
		return entityGenerationSuppressed()
				|| (generateValueObjects() && generateOfflineAdapters());
	}

	private boolean entityGenerationSuppressed() {
		// parseBoolean yields false for a missing annotation, so generation runs unless the
		// annotation says "true".
		return Boolean.parseBoolean(model.getAnnotationItem(
				"ActionScriptGeneration",
				"SuppressTypeGeneration"));
	}

	/**
	 * This method will generate all of the ActionScript service code for the
	 * Services defined in this Model. This includes the implicit service proxy
	 * that is generated from ServerType values of "LCDS" on the
	 * StructuredTypes, as well as the explicitly defined services in the Model.
	 * 
	 * @return true if generation was successful, false otherwise.
	 */
	protected boolean generateServiceObjects() {
		// Explicit services are generated before the implicit data-management wrappers, and the
		// implicit ones are skipped if any explicit one fails.
		return serviceGenerationSuppressed()
				|| (generateExplicitServiceWrappers() && generateImplicitServiceWrappers());
	}

	private boolean serviceGenerationSuppressed() {
		return Boolean.parseBoolean(model.getAnnotationItem(
				"ActionScriptGeneration",
				"SuppressServiceGeneration"));
	}

	protected boolean generateExplicitServiceWrappers() {
		// Built once and shared by every service wrapper. Any error count in the build context
		// stops generation, including errors recorded earlier in the same context.
		Map<String, ASGenServiceInfo> managingServiceInfo = ASGenerationUtils
				.buildManagingServiceInfo(model, buildContext);

		if (buildContext.getErrorCount() > 0) {
			return false;
		}

		for (Service service : model.getServices()) {
			ASServiceWrapperGenerator asServiceWrapperGenerator = getASServiceWrapperGenerator(service);
			asServiceWrapperGenerator
					.setManagedServicesInfo(managingServiceInfo);
			asServiceWrapperGenerator.setPackageMap(packageMap);
			asServiceWrapperGenerator.setBuildContext(buildContext);
			// Stops at the first failing service. Output maps are merged only from wrappers that
			// succeeded.
			if (!asServiceWrapperGenerator.generate(path)) {
				return false;
			}
			GenerationUtils.insertSecondMapIntoPrimaryMap(
					getPotentiallyGeneratedFilesMap(),
					asServiceWrapperGenerator
							.getPotentiallyGeneratedFilesMap());
			GenerationUtils.insertSecondMapIntoPrimaryMap(
					getGeneratedFilesMap(),
					asServiceWrapperGenerator.getGeneratedFilesMap());

		}
		return true;
	}

	protected boolean generateImplicitServiceWrappers() {
		for (StructuredType type : model.getStructuredTypes()) {
			// Only types whose server type is LCDS get an implicit service wrapper.
			if (ASGenerationUtils.serverTypeIsLCDS(type)) {
				ASDataManagementServiceGenerator dataManagementServiceGenerator = getASImplicitServiceGenerator(type);
				dataManagementServiceGenerator.setBuildContext(buildContext);
				dataManagementServiceGenerator.setPackageMap(packageMap);
				if (!dataManagementServiceGenerator.generate(path)) {
					return false;
				}
				GenerationUtils
						.insertSecondMapIntoPrimaryMap(
								getPotentiallyGeneratedFilesMap(),
								dataManagementServiceGenerator
										.getPotentiallyGeneratedFilesMap());
				GenerationUtils.insertSecondMapIntoPrimaryMap(
						getGeneratedFilesMap(),
						dataManagementServiceGenerator.getGeneratedFilesMap());
			}
		}
		return true;
	}

	/**
	 * This method will generate the ActionScript value objects for the
	 * StructuredTypes defined in the Model for this generator. Each value
	 * object will be located in a directory based on its package, e.g., if the
	 * Source package is "com.foo.bar" then the source code for that type will
	 * be placed in the com/foo/bar directory relative to the location of the
	 * path specified.
	 * 
	 * @return true if generation was successful, false otherwise.
	 */
	protected boolean generateValueObjects() {
		for (StructuredType type : model.getStructuredTypes()) {
			ASValueObjectGenerator asvoGenerator = getASValueObjectGenerator(type);
			asvoGenerator.setBuildContext(buildContext);
			asvoGenerator.setPackageMap(packageMap);
			// Services are produced by generateServiceObjects, so value-object generation leaves
			// them out.
			asvoGenerator.setGenerateReferencedServices(false);
			if (!asvoGenerator.generate(path)) {
				return false;
			}
			GenerationUtils.insertSecondMapIntoPrimaryMap(
					getPotentiallyGeneratedFilesMap(),
					asvoGenerator.getPotentiallyGeneratedFilesMap());
			GenerationUtils.insertSecondMapIntoPrimaryMap(
					getGeneratedFilesMap(),
					asvoGenerator.getGeneratedFilesMap());
		}
		return true;
	}

	/**
	 * This method will generate the ActionScript offline adapters for the
	 * Entities defined in the Model for this generator. Each offline adatper
	 * will be located in a '<package>.offline' sub-directory, e.g., if the
	 * Entity package is "com.foo.bar" then the source code for that type will
	 * be placed in the com/foo/bar/offline directory relative to the location
	 * of the path specified.
	 * 
	 * @return true if generation was successful, false otherwise.
	 */
	protected boolean generateOfflineAdapters() {
		for (Entity entity : model.getEntities()) {
			// Offline adapters are opt-in per entity. A missing annotation means no adapter is
			// generated.
			if (Boolean.parseBoolean(entity.getAnnotationItem(
					"ActionScriptGeneration",
					"GenerateOfflineAdapter"))) {
				OfflineAdapterGenerator offlineGen = getOfflineAdapterGenerator(entity);
				offlineGen.setPackageMap(packageMap);
				offlineGen.setBuildContext(buildContext);
				if (!offlineGen.generate(path)) {
					return false;
				}
				// Paths are added directly rather than by merging maps. Null paths are skipped so
				// that no null entries reach the sets.
				Set<String> potentialFileSet = GenerationUtils
						.getFileSetForKeyName(
								getPotentiallyGeneratedFilesMap(), entity);
				Set<String> fileSet = GenerationUtils.getFileSetForKeyName(
						getGeneratedFilesMap(), entity);
				if (offlineGen.getPotentialGeneratedFilePath() != null) {
					potentialFileSet.add(offlineGen
							.getPotentialGeneratedFilePath());
				}
				if (offlineGen.getLastGeneratedFilePath() != null) {
					fileSet.add(offlineGen.getLastGeneratedFilePath());
				}
			}
		}
		return true;
	}

	public ASValueObjectGenerator getASValueObjectGenerator(
			StructuredType type) {
		// The anonymous subclass routes type-helper creation back to this generator, so overriding
		// getTypeHelper here changes the helper for every sub-generator built this way.
		ASValueObjectGenerator result = new ASValueObjectGenerator(model, type) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model,
					BuildContext buildContext,
					Map<String, String> packageMap, StructuredType contextType) {
				return ASGenerator.this.getTypeHelper(model, buildContext,
						packageMap, contextType);
			}
		};

		result.setTemplatePath(this.templatePath);
		result.setGenerateInterfaces(this.generateInterfaces);
		for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
			result.addContextVariable(me.getKey(), me.getValue());
		}
		return result;
	}

	public ASServiceWrapperGenerator getASServiceWrapperGenerator(
			Service service) {
		// Same routing of getTypeHelper as for value objects.
		ASServiceWrapperGenerator result = new ASServiceWrapperGenerator(model,
				service) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model,
					BuildContext buildContext,
					Map<String, String> packageMap, StructuredType contextType) {
				return ASGenerator.this.getTypeHelper(model, buildContext,
						packageMap, contextType);
			}
		};
		result.setTemplatePath(this.templatePath);
		result.setGenerateInterfaces(this.generateInterfaces);
		for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
			result.addContextVariable(me.getKey(), me.getValue());
		}
		return result;
	}

	public ASDataManagementServiceGenerator getASImplicitServiceGenerator(
			StructuredType type) {
		// Same routing of getTypeHelper as for value objects.
		ASDataManagementServiceGenerator result = new ASDataManagementServiceGenerator(
				model, type) {
			@Override
			protected ASTypeHelper getTypeHelper(Model model,
					BuildContext buildContext,
					Map<String, String> packageMap, StructuredType contextType) {
				return ASGenerator.this.getTypeHelper(model, buildContext,
						packageMap, contextType);
			}
		};
		result.setTemplatePath(this.templatePath);
		result.setGenerateInterfaces(this.generateInterfaces);
		for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
			result.addContextVariable(me.getKey(), me.getValue());
		}
		return result;
	}

	public OfflineAdapterGenerator getOfflineAdapterGenerator(Entity entity) {
		// Unlike the other factories, this one applies neither the getTypeHelper override nor the
		// generateInterfaces setting.
		OfflineAdapterGenerator result = new OfflineAdapterGenerator(model,
				entity, null, null);
		result.setTemplatePath(this.templatePath);
		for (Map.Entry<String, Object> me : contextVariables.entrySet()) {
			result.addContextVariable(me.getKey(), me.getValue());
		}
		return result;
	}

	public BuildContext getBuildContext() {
		return buildContext;
	}

	public void setBuildContext(BuildContext buildContext) {
		this.buildContext = buildContext;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public boolean generate(String path) {
		return generate(path, null);
	}

	public void setOutputPath(String path) {
		this.outputPath = path;
	}

	public String getOutputPath() {
		return this.outputPath;
	}

	public void setTemplatePath(String path) {
		this.templatePath = path;
	}

	public String getTemplatePath() {
		return this.templatePath;
	}

	public String[] getTemplateNames(boolean includeClassPackageInPath) {
		ArrayList<String> result = new ArrayList<String>();
		// Each generator is built with no type, service or entity only to list its template names;
		// nothing is generated.
		result.addAll(Arrays.asList(getASValueObjectGenerator(null)
				.getTemplateNames(includeClassPackageInPath)));
		result.addAll(Arrays.asList(getASServiceWrapperGenerator(null)
				.getTemplateNames(includeClassPackageInPath)));
		result.addAll(Arrays.asList(getASImplicitServiceGenerator(null)
				.getTemplateNames(includeClassPackageInPath)));
		result.addAll(Arrays.asList(getOfflineAdapterGenerator(null)
				.getTemplateNames(includeClassPackageInPath)));
		return result.toArray(new String[result.size()]);
	}

	public Map<String, Set<String>> getGeneratedFilesMap() {
		if (generatedFilesMap == null) {
			generatedFilesMap = new HashMap<String, Set<String>>();
		}
		return generatedFilesMap;
	}

	public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
		if (potentiallyGeneratedFilesMap == null) {
			potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
		}
		return potentiallyGeneratedFilesMap;
	}

	public String getOutputPathForLastGeneration() {
		// This is the path used by the most recent generate call, or null if generate has not been
		// called.
		return path;
	}

	protected void setGenerateInterfaces(boolean generateInterfaces) {
		this.generateInterfaces = generateInterfaces;
	}

	/**
	 * 
	 * @param name
	 *            the name of the variable to add to the current context
	 * @param value
	 *            the value of the variable to add to the current context
	 */
	public void addContextVariable(String name, Object value) {
		this.contextVariables.put(name, value);
	}

	/**
	 * Default helper for all sub-generators created by the factory methods. Override it to change
	 * the helper everywhere at once.
	 */
	protected ASTypeHelper getTypeHelper(Model model, BuildContext buildContext,
			Map<String, String> packageMap, StructuredType contextType) {
		return new ASServiceGenTypeHelper(model,
				buildContext, packageMap, contextType);
	}
}
