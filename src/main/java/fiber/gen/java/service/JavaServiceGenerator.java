/*
 * Combines a super and a child service class generator into one task for a model service. Each
 * generate call checks the service against the model, rebuilds the package map, then runs the
 * super generator and the child generator in that order, stopping with false at the first failure.
 * Both receive the model, service, package map, build context, template path and the context
 * variables held here, including the springIntegration flag. Reported paths go into two maps
 * created on first use, one for files that could be produced and one for files written.
 */
package fiber.gen.java.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ServiceGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.java.JavaServiceClassGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Integrates super and child services generation tasks into one service generation task. The child class is generated with overwriting turned off.
 * </p>
 * 
 * <p>
 * The "springIntegration" flag is passed to the templates as a context variable.
 * </p>
 * 
 * @see SuperServiceGenerator
 * @see ChildServiceGenerator
 */
public class JavaServiceGenerator implements ServiceGeneratorTask, TemplateGenerator {

    protected Model model;
    protected Service service;
    protected BuildContext buildContext;
    protected String templatePath;
    protected String outputPath;
    /**
     * Rebuilt by each generate call; null until then, so generators built before that receive a
     * null map.
     */
    protected Map<String, String> packageMap;
    protected String lastOutputPath;
    /**
     * Copied into each sub-generator when it is created; setSpringIntegration also writes the flag
     * here.
     */
    protected Map<String, Object> contextVariables;
    /**
     * Kept in step with the SPRING_INTEGRATION entry of contextVariables only through
     * setSpringIntegration; assigning the field directly would not reach the templates.
     */
    protected boolean springIntegration = false;

    private Map<String, Set<String>> potentiallyGeneratedFilesMap;

    private Map<String, Set<String>> generatedFilesMap;
    
    public static final String SPRING_INTEGRATION = "springIntegration";

    /**
     * Constructor.
     */
    public JavaServiceGenerator() {
        buildContext = new BuildContextImpl();
        generatedFilesMap = null;
        potentiallyGeneratedFilesMap = null;
        lastOutputPath = null;
        contextVariables = new HashMap<String, Object>();
        // Seeds contextVariables with false, so the templates always receive the flag even if
        // setSpringIntegration is never called again.
        setSpringIntegration(false);
    }

    /**
     * No validation here, unlike setService; a service the model does not hold fails only when
     * generate runs.
     */
    public JavaServiceGenerator(Model model, Service service) {
        this();
        this.model = model;
        this.service = service;
    }

    public boolean generate(String path) {
        return generate(path, null);
    }

    /**
     * Runs the super then the child generator, returning false at the first failure; paths from a
     * generator that already ran stay recorded.
     */
    public boolean generate(String path, Set<String> outputFileSet) {
        // Throws before any output if model or service is null, or the model's service with this
        // name is missing or not equal.
        validateService();

        packageMap = JavaGenerationUtils.buildPackageMap(model, "JavaGeneration");

        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(),
            service);
        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), service);   

        // A configured output path overrides the argument, and the overriding path is what
        // getOutputPathForLastGeneration later returns.
        if (outputPath != null) {
            path = this.outputPath;
        }
        lastOutputPath = path;

        JavaServiceClassGenerator superServiceGenerator = getSuperServiceGenerator();
        if (!superServiceGenerator.generate(path)) {
            return false;
        }

        // A null path means nothing was reported for that category, so null never enters either
        // set.
        if (superServiceGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(superServiceGenerator.getPotentialGeneratedFilePath());
        }

        if (superServiceGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(superServiceGenerator.getLastGeneratedFilePath());
        }

        JavaServiceClassGenerator childServiceGenerator = getChildServiceGenerator();
        if (!childServiceGenerator.generate(path)) {
            return false;
        }

        if (childServiceGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(childServiceGenerator.getPotentialGeneratedFilePath());
        }

        if (childServiceGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(childServiceGenerator.getLastGeneratedFilePath());
        }

        // The whole generated-files map is flattened, which can include paths from earlier runs on
        // this instance.
        if (outputFileSet != null) {
            GenerationUtils.flattenOutputMapIntoSet(getGeneratedFilesMap(), outputFileSet);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public BuildContext getBuildContext() {
        return buildContext;
    }

    /**
     * {@inheritDoc}
     */
    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Validates at once, so setModel must come first or an IllegalStateException is thrown.
     */
    public void setService(Service service) {
        this.service = service;
        validateService();
    }

    public void setTemplatePath(String templatedir) {
        this.templatePath = templatedir;
    }

    public String getTemplatePath() {
        return this.templatePath;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    /**
     * Builds two throwaway generators and always returns the super template name followed by the
     * child one.
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(getSuperServiceGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getChildServiceGenerator().getTemplateName(includeClassPackageInPath));

        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns a new generator on every call, with the template path and context variables taken at
     * this moment.
     */
    protected JavaServiceClassGenerator getSuperServiceGenerator() {
        SuperServiceGenerator gen = new SuperServiceGenerator(this.model, this.service,
                                                              this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    protected JavaServiceClassGenerator getChildServiceGenerator() {
        ChildServiceGenerator gen = new ChildServiceGenerator(this.model, this.service,
                                                              this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    protected void validateService() {
        if (model == null) {
            throw new IllegalStateException("model cannot be null");
        }

        if (service == null) {
            throw new IllegalStateException("service cannot be null");
        }

        Service modelService = model.getService(service.getName());

        if (modelService == null || !modelService.equals(service)) {
            throw new IllegalArgumentException("model does not contain service");
        }
    }

    /**
     * Created on first access and kept, so paths accumulate across generate calls.
     */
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
        return this.lastOutputPath;
    }

    /**
     * Putting SPRING_INTEGRATION here changes the template value without changing the
     * springIntegration field.
     */
    public void addContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }
    
    /**
     * Updates the field and the context variable together so getSpringIntegration and the
     * templates agree.
     */
    public void setSpringIntegration(boolean flag) {
        springIntegration = flag;
        contextVariables.put(SPRING_INTEGRATION, flag);
    }
    public boolean getSpringIntegration() {
        return springIntegration;
    }
}
