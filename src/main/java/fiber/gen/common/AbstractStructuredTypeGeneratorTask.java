package fiber.gen.common;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.StructuredTypeGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.utils.ASGenerationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *  Abstract base class for structured type generator tasks, which can be used to generate various
 *  type and model related code such as value objects and convenience metadata sources.
 */
public abstract class AbstractStructuredTypeGeneratorTask
implements StructuredTypeGeneratorTask, TemplateGenerator{

	/**
	 *  The model containing the type to generate.
	 */
	protected Model model;
	
	/**
	 *  Structured type instance to generate.
	 */
	protected StructuredType type;
	
	/**
	 *  Build context
	 */
	protected BuildContext buildContext;
	
	/**
	 *  Template path for this generator
	 */
	protected String templatePath;
	
	/**
	 *  The default output directory.
	 */
	protected String outputPath;

	/**
	 *  The output path of the last generation.
	 */
	protected String lastOutputPath;
	
	/**
	 *  A map of structured type names to package names, to be used during generation. 
	 */
	protected Map<String, String> packageMap;

	/**
	 *  An optional map of context variables that can be added to a template (along with
	 *  any other automatically inserted variables.
	 */
	protected Map<String, Object> contextVariables;

	/**
	 *  A map of structured type names to lists of potentials file paths, for generation
	 *  tasks that generate multiple files for a given structured type.
	 */
	protected Map<String, Set<String>> potentiallyGeneratedFilesMap;
	
	/**
	 *  A map of structured type names to lists of file paths, for generation
	 *  tasks that generate multiple files for a given structured type.
	 */
	protected Map<String, Set<String>> generatedFilesMap;
	
	/**
	 *  Flag indicating that generated value objects should implement their type interfaces.
	 *  This is false by default.
	 */
	protected boolean generateInterfaces = false;

	
	/**
	 *  Creates a task with no model set.
	 */
	public AbstractStructuredTypeGeneratorTask(){
		
		// Every instance starts with its own build context and an empty variable map, so
		// addContextVariable can be called before any other setup.
		this.buildContext = new BuildContextImpl();
		contextVariables = new HashMap<String, Object>();
	}
	
	/**
	 *  Creates a task with a specific model and structured type.
	 * 
	 *  @param model The model containing the type to generate.
	 *  @param type The type to generate.
	 */
	public AbstractStructuredTypeGeneratorTask(Model model, StructuredType type){

		// this() must run first so the context and variable map exist. The model must also be
		// assigned before setStructuredType, which throws when the model is null.
		this();
		this.model = model;
		if(type != null){
			setStructuredType(type);
		}
	}

    /**
     * Checks that model and type are set and builds packageMap from the model if none was
     * supplied. This version writes nothing and always returns false. A null outputFileSet is what
     * the one-argument overload passes.
     */
    public boolean generate(String path, Set<String> outputFileSet){

    	if(model == null){
			throw new IllegalStateException("model is not set");
		}
    	if(type == null){
			throw new IllegalStateException("type is not set");
		}
     	if(packageMap == null){
			packageMap = ASGenerationUtils.buildPackageMap(model);
     	}
    	
    	return false;
    }

    public boolean generate(String path){
    	return generate(path,null);
    }
    
	public BuildContext getBuildContext(){
		return this.buildContext;
	}
	
	public void setBuildContext(BuildContext buildContext){
		this.buildContext = buildContext;
	}
	
	public void setModel(Model model){
		this.model = model;
	}
	
	/**
	 * The type must be the same object the model returns for its name, compared with equals. So
	 * setModel has to come first, and a copy from another model is rejected.
	 */
	public void setStructuredType(StructuredType type){
		StructuredType modelType;
		if((model == null) || (type == null)){
			throw new IllegalStateException((model == null)? "model" : "type must be set");
		}
		modelType = model.getStructuredType(type.getName());
		if((modelType == null) || !modelType.equals(type)){
			throw new IllegalArgumentException("model does not contain type");
		}
		this.type = type;
	}
	
	/**
	 *  Gets the current package map, if any.
	 * 
	 * @return The package map.
	 */
	public Map<String, String> getPackageMap(){
		return packageMap;
	}
	
	/**
	 *  Sets the current package map, if any.
	 * 
	 * @param packageMap The package map.
	 */
	public void setPackageMap(Map<String, String> packageMap){
		// Passing null makes the next generate call rebuild the map from the model.
		this.packageMap = packageMap;
	}
	
	public void setTemplatePath(String templatedir){
		this.templatePath = templatedir;
	}
	
	public String getTemplatePath(){

		return this.templatePath;
	}
	
	public void setOutputPath(String path){
		this.outputPath = path;
	}
	
	public String getOutputPath(){
		return this.outputPath;
	}

	public Map<String, Set<String>> getGeneratedFilesMap(){
		
		// Created on first access, so callers always get a live, mutable map rather than null.
		if(generatedFilesMap == null){
			generatedFilesMap = new HashMap<String, Set<String>>();
		}
		return generatedFilesMap;
	}

	public Map<String, Set<String>> getPotentiallyGeneratedFilesMap(){
		
		// Created on first access, like getGeneratedFilesMap, so it is never returned as null.
		if(potentiallyGeneratedFilesMap == null){
			potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
		}
		return potentiallyGeneratedFilesMap;
	}
	
	public String getOutputPathForLastGeneration(){
		return this.lastOutputPath;
	}
	
	
    public void setGenerateInterfaces(boolean generateInterfaces){
    	this.generateInterfaces = generateInterfaces;
    }
    
    public void addContextVariable(String name, Object value){
    	contextVariables.put(name, value);
    }
}
