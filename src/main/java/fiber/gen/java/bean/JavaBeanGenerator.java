/*
 * Generates the Java classes for one model entity: a super bean and a child bean on every
 * successful run, plus an ID class and a BeanInfo class when the entity needs them. Each run
 * checks that the entity belongs to the model and rebuilds the package map. It then creates a
 * fresh generator for each class, sharing the model, entity, package map, build context, template
 * path and context variables held here. Paths reported by those generators are added to two maps,
 * one for files that could be produced and one for files written, and the first failing generator
 * ends the run with false.
 */
package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.Type;
import fiber.core.impl.BuildContextImpl;
import fiber.core.util.NameUtil;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.java.JavaClassGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.gen.util.GenerationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Generates super and child bean classes. Also generates ID classes and BeanInfo classes during generation if required. ID classes are required for persistent entities
 * with more than one ID property, or whose single ID refers to an entity with more than one ID property.
 * BeanInfos are required if any data property name requires one.
 * </p>
 * 
 */
public class JavaBeanGenerator implements EntityGeneratorTask, TemplateGenerator {

    protected Model model;
    protected Entity entity;
    protected BuildContext buildContext;
    protected String templatePath;
    protected String outputPath;
    /**
     * Rebuilt by each generate call and handed to every sub-generator; it is null until the first
     * generate call.
     */
    protected Map<String, String> packageMap;
    /**
     * Path used by the most recent generate call, returned by getOutputPathForLastGeneration; null
     * before any run.
     */
    protected String lastOutputPath;
    /**
     * Copied into each sub-generator when it is created, so a later addContextVariable affects
     * only generators built afterwards.
     */
    protected Map<String, Object> contextVariables;
    private Map<String, Set<String>> potentiallyGeneratedFilesMap;
    /**
     * Created on first use by its getter and kept for the life of this object, so paths build up
     * across generate calls.
     */
    private Map<String, Set<String>> generatedFilesMap = null;

    /**
     * Constructor.
     */
    public JavaBeanGenerator() {

        // A default context lets the generator run without setBuildContext; a replacement reaches
        // only sub-generators created after it is set.
        buildContext = new BuildContextImpl();

        potentiallyGeneratedFilesMap = null;

        lastOutputPath = null;

        contextVariables = new HashMap<String, Object>();
    }

    /**
     * Unlike setEntity, this constructor does not validate, so a model and entity that do not
     * match fail only when generate runs.
     */
    public JavaBeanGenerator(Model model, Entity entity) {
        this();
        this.model = model;
        this.entity = entity;
    }

    public boolean generate(String path) {
        return generate(path, null);
    }

    /**
     * Runs the super, child, ID and BeanInfo generators in that order, returning false at the
     * first failure; paths reported by generators that already ran stay in the sets.
     */
    public boolean generate(String path, Set<String> outputFileSet) {
        // Throws before any output is produced if model or entity is null, or if the model's
        // entity with this name is missing or not equal to it.
        validateEntity();

        // Must come before the sub-generators are built, because their constructors receive this
        // map.
        packageMap = JavaGenerationUtils.buildPackageMap(model, "JavaGeneration");

        Set<String> potentialFileSet = GenerationUtils.getFileSetForKeyName(getPotentiallyGeneratedFilesMap(),
            entity);
        Set<String> fileSet = GenerationUtils.getFileSetForKeyName(getGeneratedFilesMap(), entity);

        // A configured output path overrides the argument: generate("a") after setOutputPath("b")
        // writes under "b" and records "b" as the last path.
        if (outputPath != null) {
            path = this.outputPath;
        }

        lastOutputPath = path;

        // generate super bean:
        JavaClassGenerator superBeanGenerator = getSuperBeanGenerator();

        if (!superBeanGenerator.generate(path)) {
            return false;
        }

        // A null path means that generator reported nothing for this category, so null is never
        // added to either set.
        if (superBeanGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(superBeanGenerator.getPotentialGeneratedFilePath());
        }

        if (superBeanGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(superBeanGenerator.getLastGeneratedFilePath());
        }

        // generate child bean:
        JavaClassGenerator childBeanGenerator = getChildBeanGenerator();

        if (!childBeanGenerator.generate(path)) {
            return false;
        }

        if (childBeanGenerator.getPotentialGeneratedFilePath() != null) {
            potentialFileSet.add(childBeanGenerator.getPotentialGeneratedFilePath());
        }

        if (childBeanGenerator.getLastGeneratedFilePath() != null) {
            fileSet.add(childBeanGenerator.getLastGeneratedFilePath());
        }

        // Decided per call from the entity's ID properties, so the ID class may be skipped on one
        // run and generated on another after the model changes.
        if (generateIdClass(entity)) {
            // Generate Id Java class as well:
            JavaClassGenerator idBeanGenerator = getIdBeanGenerator();
            if (!idBeanGenerator.generate(path)) {
                return false;
            }
            if (idBeanGenerator.getPotentialGeneratedFilePath() != null) {
                potentialFileSet.add(idBeanGenerator.getPotentialGeneratedFilePath());
            }
            if (idBeanGenerator.getLastGeneratedFilePath() != null) {
                fileSet.add(idBeanGenerator.getLastGeneratedFilePath());
            }
        }

        if (generateBeanInfoClass(entity)) {
            // Generate BeanInfo Java class as well:
            JavaClassGenerator beanInfoGenerator = getBeanInfoGenerator();
            if (!beanInfoGenerator.generate(path)) {
                return false;
            }
            if (beanInfoGenerator.getPotentialGeneratedFilePath() != null) {
                potentialFileSet.add(beanInfoGenerator.getPotentialGeneratedFilePath());
            }
            if (beanInfoGenerator.getLastGeneratedFilePath() != null) {
                fileSet.add(beanInfoGenerator.getLastGeneratedFilePath());
            }
        }

        // Flattens the whole generated-files map, which may include paths from earlier runs on
        // this instance, not only this run's files.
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
     * Validates at once, so setModel must be called first or an IllegalStateException is thrown.
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
        validateEntity();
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
     * Builds one throwaway generator of each kind, including ID and BeanInfo even when this entity
     * needs neither, so the array always holds four names in this order.
     */
    public String[] getTemplateNames(boolean includeClassPackageInPath) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(getSuperBeanGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getChildBeanGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getIdBeanGenerator().getTemplateName(includeClassPackageInPath));
        result.add(getBeanInfoGenerator().getTemplateName(includeClassPackageInPath));

        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns a new generator on every call, taking the template path and context variables as
     * they are at that moment.
     */
    protected JavaClassGenerator getSuperBeanGenerator() {
        JavaClassGenerator gen = new SuperBeanGenerator(this.model, this.entity,
            this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);

        for (Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    protected JavaClassGenerator getChildBeanGenerator() {
        JavaClassGenerator gen = new ChildBeanGenerator(this.model, this.entity,
            this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    protected JavaClassGenerator getBeanInfoGenerator() {
        JavaClassGenerator gen = new BeanInfoGenerator(this.model, this.entity,
            this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    protected JavaClassGenerator getIdBeanGenerator() {
        JavaClassGenerator gen = new IdBeanGenerator(this.model, this.entity,
            this.packageMap, this.buildContext);
        gen.setTemplatePath(this.templatePath);
        for (Map.Entry<String, Object> entry : contextVariables.entrySet()) {
            gen.addContextVariable(entry.getKey(), entry.getValue());
        }
        return gen;
    }

    /**
     * Missing collaborators give IllegalStateException; an entity the model does not hold, or
     * holds as an unequal object under the same name, gives IllegalArgumentException.
     */
    protected void validateEntity() {
        if (model == null) {
            throw new IllegalStateException("model cannot be null");
        }

        if (entity == null) {
            throw new IllegalStateException("entity cannot be null");
        }

        Entity modelEntity = model.getEntity(entity.getName());

        if (modelEntity == null || !modelEntity.equals(entity)) {
            throw new IllegalArgumentException("model does not contain entity");
        }
    }

    /**
     * The persistence check reads the entity field while the ID checks read item. Two or more ID
     * properties always need an ID class; with exactly one, its leaf type decides. For example, an
     * ID referring to a persistent entity with two ID properties gives true, while a single
     * plain-typed ID gives false. If the single-ID path is reached with no ID properties, next()
     * throws NoSuchElementException.
     */
    protected boolean generateIdClass(Entity item) {
        if (!entity.isPersistentEntity()) {
            return false;
        }
        if (item.getIdProperties().size() > 1) {
            return true;
        }
        Type idType = item.getIdProperties().iterator().next().getType().getLeafType();
        return idType.isPersistentEntity() && ((Entity) idType).getIdProperties().size() > 1;
    }

    /**
     * Each data property name is converted from hyphenated to camel case before the check, and the
     * loop stops at the first name that needs a BeanInfo; an entity with no data properties gives
     * false.
     */
    protected boolean generateBeanInfoClass(Entity item) {
        Collection<DataProperty> propertyCollection = item.getDataProperties();
        for (DataProperty dataProperty : propertyCollection) {
            if (JavaGenerationUtils.requiresBeanInfo(NameUtil.hyphensToCamelCase(dataProperty.getName()))) {
                return true;
            }
        }
        return false;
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
        return this.lastOutputPath;
    }

    /**
     * A repeated name replaces the earlier value.
     */
    public void addContextVariable(String name, Object value) {
        contextVariables.put(name, value);
    }
}
