package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.api.ModelGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.java.assembler.AssemblerGenerator;
import fiber.gen.java.bean.JavaBeanGenerator;
import fiber.gen.java.service.JavaServiceGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Java code generator for fiber models using templates to generate classes.
 */
public class JavaGenerator implements ModelGeneratorTask, TemplateGenerator {

    protected Model model;

    protected BuildContext buildContext;

    protected String templatePath;

    protected String outputPath;

    protected String lastOutputPath;

    protected boolean generateAssembler;

    protected Map<String, Object> contextVariables;

    protected boolean springIntegration;

    private Map<String, Set<String>> potentiallyGeneratedFilesMap;

    private Map<String, Set<String>> generatedFilesMap;

    public static final String SPRING_INTEGRATION = "springIntegration";

    public JavaGenerator() {
        this.buildContext = new BuildContextImpl();
        this.generateAssembler = false;
        this.templatePath = null;
        this.outputPath = null;
        this.lastOutputPath = null;
        this.generatedFilesMap = null;
        this.potentiallyGeneratedFilesMap = null;
        this.contextVariables = new HashMap<String, Object>();
        this.setSpringIntegration(false);
    }

    public JavaGenerator(Model model) {
        this();
        this.model = model;
    }

    public boolean generate(String path, Set<String> generationOutput) {
        if (this.model == null)
            throw new IllegalStateException("model is not set");

        /* use the override output path if it is set. */
        if (this.outputPath != null)
            path = this.outputPath;

        /* save the final output path */
        this.lastOutputPath = path;

        // Generation stops at the first failing entity or service. Files written before that stay
        // on disk, and their paths are already merged into the maps.
        for (Entity entity : this.model.getEntities()) {
            /* skip entities that are introspected */
            if (GenerationUtils.isIntrospectedEntity(entity))
                continue;

            JavaBeanGenerator beanGenerator = this.getJavaBeanGenerator(entity);
            /* abort as soon as an entity fails code generation */
            if (!beanGenerator.generate(path, generationOutput)) {
                return false;
            }

            GenerationUtils.insertSecondMapIntoPrimaryMap(this.getPotentiallyGeneratedFilesMap(), beanGenerator.getPotentiallyGeneratedFilesMap());
            GenerationUtils.insertSecondMapIntoPrimaryMap(this.getGeneratedFilesMap(), beanGenerator.getGeneratedFilesMap());

            String value = entity.getAnnotationItem("JavaGeneration", "GenerateAssembler");
            // Assemblers are made only for persistent entities. Either the global flag must be on,
            // or the entity's GenerateAssembler annotation must read "true", in any case. An
            // explicit "false" vetoes the global flag. Flag off with "true" generates, flag on
            // with "false" does not, and flag on with no annotation does.
            if (((this.generateAssembler == true || (Boolean.parseBoolean(value) == true)) && entity.isPersistentEntity()) && !(this.generateAssembler == true && value != null && value.equalsIgnoreCase("false"))) {
                AssemblerGenerator asmGen = this.getAssemblerGenerator(entity);
                if (!asmGen.generate(path, generationOutput))
                    return false;

                GenerationUtils.insertSecondMapIntoPrimaryMap(this.getPotentiallyGeneratedFilesMap(), asmGen.getPotentiallyGeneratedFilesMap());
                GenerationUtils.insertSecondMapIntoPrimaryMap(this.getGeneratedFilesMap(), asmGen.getGeneratedFilesMap());
            }
        }

        /* now generate the services of the model that need code generation. If the
         * model has no Service, nothing will be generated.
         */
        for (Service service : this.model.getServices()) {
            // The utility decides from the model and the service; services it rejects produce no
            // files.
            if (JavaGenerationUtils.isCodeGenNeededForService(this.model, service)) {
                JavaServiceGenerator serviceGenerator = this.getJavaServiceGenerator(service);
                if (!serviceGenerator.generate(path, generationOutput)) {
                    return false;
                }

                GenerationUtils.insertSecondMapIntoPrimaryMap(this.getPotentiallyGeneratedFilesMap(), serviceGenerator.getPotentiallyGeneratedFilesMap());
                GenerationUtils.insertSecondMapIntoPrimaryMap(this.getGeneratedFilesMap(), serviceGenerator.getGeneratedFilesMap());
            }
        }

        return true;
    }

    /**
     * Returns a {@link fiber.gen.java.bean.JavaBeanGenerator} instance that has been set up with the template
     * path and build context used by this generator.
     *
     * @param entity The entity instance to generate a JavaBean object for.
     * @return beanGenerator The JavaBean generator instance to use when generating the code for this entity.
     */
    public JavaBeanGenerator getJavaBeanGenerator(Entity entity) {
        JavaBeanGenerator beanGenerator = new JavaBeanGenerator(this.model, entity);
        /* set the build context and template path
         */
        beanGenerator.setBuildContext(this.buildContext);
        // Replacing the sub-generator's own build context sends all errors to this generator's
        // context. A null template path makes it load from the classpath relative to its own
        // class.
        beanGenerator.setTemplatePath(this.templatePath);
        /* pass along the additional context variables
         */
        for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
            // Copied after the generator's own variables. A name in the reserved set throws
            // IllegalArgumentException here, since this class stores names unchecked.
            beanGenerator.addContextVariable(me.getKey(), me.getValue());
        }
        return beanGenerator;
    }

    /**
     * Returns a {@link fiber.gen.java.service.JavaServiceGenerator} instance that has been set up with the template path
     * and build context used by this generator.
     *
     * @param service The Service instance to generate a JavaService for.
     * @return serviceGenerator The JavaService generator instance to use when generating the JavaService
     */
    public JavaServiceGenerator getJavaServiceGenerator(Service service) {
        JavaServiceGenerator serviceGenerator = new JavaServiceGenerator(this.model, service);
        /* set the build context and template path
         */
        serviceGenerator.setBuildContext(this.buildContext);
        serviceGenerator.setTemplatePath(this.templatePath);
        /* pass along the additional context variables
         */
        for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
            // Same copy as for beans, so a reserved name fails here as well.
            serviceGenerator.addContextVariable(me.getKey(), me.getValue());
        }
        return serviceGenerator;
    }

    /**
     * Returns a {@link fiber.gen.java.assembler.AssemblerGenerator} instance that has been set up with the template path
     * and build context used by this generator.
     *
     * @param entity The Entity instance used to generate the assembler code
     * @return asmGen The assembler generator instance used to generate the Java source code
     */
    public AssemblerGenerator getAssemblerGenerator(Entity entity) {
        /* generate a class for this assembler using an assembler generator with the same
         * template path as the bean generator
         */
        AssemblerGenerator asmGen = new AssemblerGenerator(this.model, entity);
        /* set the build context and template path
         */
        asmGen.setBuildContext(this.buildContext);
        asmGen.setTemplatePath(this.templatePath);
        /* pass along the additional context variables
         */
        for (Map.Entry<String, Object> me : this.contextVariables.entrySet()) {
            // Same copy as for beans, so a reserved name fails here as well.
            asmGen.addContextVariable(me.getKey(), me.getValue());
        }
        return asmGen;
    }

    public BuildContext getBuildContext() {
        return this.buildContext;
    }

    /**
     * Only generators created after this call use the new context.
     */
    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public boolean generate(String path) {
        // No generation output set is passed on.
        return this.generate(path, null);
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

    public void setGenerateAssembler(boolean generateAssembler) {
        this.generateAssembler = generateAssembler;
    }

    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        /* Collects the template names of the bean and assembler generators
         * into a single list.
         */
        ArrayList<String> result = new ArrayList<String>();
        // Generators built with no-argument constructors, used only to read their template names.
        result.addAll(Arrays.asList((new JavaBeanGenerator()).getTemplateNames(includeClassPackageInPath)));
        result.addAll(Arrays.asList((new AssemblerGenerator()).getTemplateNames(includeClassPackageInPath)));

        return result.toArray(new String[result.size()]);
    }

    /**
     * @return the generatedFilesMap
     */
    public Map<String, Set<String>> getGeneratedFilesMap() {
        // Created lazily, so callers never see null and merging in generate can start from the
        // first entity.
        if (this.generatedFilesMap==null) {
            this.generatedFilesMap = new HashMap<String, Set<String>>();
        }
        return this.generatedFilesMap;
    }

    /**
     * @return the potentiallyGeneratedFilesMap
     */
    public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
        // Created lazily for the same reason as the generated files map.
        if (this.potentiallyGeneratedFilesMap==null) {
            this.potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
        }
        return this.potentiallyGeneratedFilesMap;
    }

    public String getOutputPathForLastGeneration() {
        // The path actually used after any override; null until generate runs.
        return this.lastOutputPath;
    }

    public void addContextVariable(String name, Object value) {
        // Stored unchecked; names are validated only when copied into each sub-generator.
        this.contextVariables.put(name, value);
    }

    public void setSpringIntegration(boolean flag) {
        this.springIntegration = flag;
        // Exposed to templates as a Boolean. The constructor calls this with false, so the
        // variable is always present.
        this.contextVariables.put(JavaGenerator.SPRING_INTEGRATION, flag);

    }

    public boolean getSpringIntegration() {
        return this.springIntegration;
    }
}
