/*
 * Renders an entity's assembler class from a template. Each call to generate or getTemplateNames
 * builds a fresh AssemblerClassGenerator from the current model, entity, build context, template
 * path and context variables, so setters only affect later calls. The model and entity must be
 * set, by the constructor or the setters, before generate runs. A successful generate records the
 * written and the potentially written file paths in two maps grouped by entity. These maps grow
 * across calls, and their getters return the fields themselves.
 */
package fiber.gen.java.assembler;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.impl.BuildContextImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.filter.FilterServiceFactory;
import fiber.gen.java.JavaClassGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generates the assembler class of an entity, &lt;Entity&gt;Assembler.java, in the package of
 * JavaGeneration.AssemblerPackage, else in the entity's package.
 */
public class AssemblerGenerator implements EntityGeneratorTask, TemplateGenerator {

    public static final String ASSEMBLER_TEMPLATE = "JavaAssembler.ftl";

    protected Model model;
    protected Entity entity;
    protected BuildContext buildContext = new BuildContextImpl();
    protected String templatePath;
    protected Map<String, Object> contextVariables = new HashMap<String, Object>();
    /**
     * Both maps hold sets of file paths grouped by entity through
     * GenerationUtils.getFileSetForKeyName; generate only adds to them and nothing here clears
     * them.
     */
    private Map<String, Set<String>> potentiallyGeneratedFilesMap = new HashMap<String, Set<String>>();
    private Map<String, Set<String>> generatedFilesMap = new HashMap<String, Set<String>>();

    public AssemblerGenerator() {
    }

    public AssemblerGenerator(Model model, Entity entity) {
        this.model = model;
        this.entity = entity;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
    }

    public void setTemplatePath(String path) {
        this.templatePath = path;
    }

    /**
     * Takes effect for the class generators created after this call.
     */
    public void addContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }

    public boolean generate(String path, Set<String> outputFileSet) {
        // The package map comes from the model's Java generation annotation group, and
        // AssemblerClassGenerator looks the assembler package up in it.
        JavaClassGenerator gen = getClassGenerator(JavaGenerationUtils.buildPackageMap(model, GenerationUtils.ANNOT_GROUP_JAVA_GEN));
        // When rendering fails, neither map nor outputFileSet is touched.
        if (!gen.generate(path))
            return false;

        if (gen.getPotentialGeneratedFilePath() != null)
            GenerationUtils.getFileSetForKeyName(potentiallyGeneratedFilesMap, entity).add(gen.getPotentialGeneratedFilePath());
        if (gen.getLastGeneratedFilePath() != null)
            GenerationUtils.getFileSetForKeyName(generatedFilesMap, entity).add(gen.getLastGeneratedFilePath());
        // The whole generated map is flattened, so outputFileSet also receives paths recorded by
        // earlier successful calls on this instance.
        if (outputFileSet != null)
            GenerationUtils.flattenOutputMapIntoSet(generatedFilesMap, outputFileSet);
        return true;
    }

    public Map<String, Set<String>> getPotentiallyGeneratedFilesMap() {
        return potentiallyGeneratedFilesMap;
    }

    public Map<String, Set<String>> getGeneratedFilesMap() {
        return generatedFilesMap;
    }

    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        // A generator is built only to ask for its template name, so no package map is passed.
        return new String[] {getClassGenerator(null).getTemplateName(includeClassPackageInPath)};
    }

    protected JavaClassGenerator getClassGenerator(Map<String, String> packageMap) {
        // A new generator per call copies the context variables as they are at this moment, which
        // is why addContextVariable only reaches generators created later.
        JavaClassGenerator gen = new AssemblerClassGenerator(model, entity, packageMap, buildContext);
        gen.setTemplatePath(templatePath);
        for (Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    /**
     * Renders the assembler template into the assembler package, with the entity's filter queries
     * as the variable filterService.
     */
    protected static class AssemblerClassGenerator extends JavaClassGenerator {

        public AssemblerClassGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
            super(model, entity, packageMap, buildContext);
            setTemplateName(ASSEMBLER_TEMPLATE);
            if (entity != null) {
                setFilename(javaGenerationUtils.formatAssemblerName(entity.getName()) + ".java");
                addContextVariable("filterService", new FilterServiceFactory().newFilterService(entity));
            }
        }

        @Override
        protected String getPackagePath() {
            // An entity named Order reads the key "Order__Assembler", and a value such as
            // "com.shop.asm" becomes the folder path "com/shop/asm"; without that key the
            // inherited package path is used.
            String assemblerPackage = packageMap.get(entity.getName() + "__Assembler");
            if (assemblerPackage == null)
                return super.getPackagePath();
            return StringUtils.replaceChars(assemblerPackage, '.', '/');
        }
    }
}
