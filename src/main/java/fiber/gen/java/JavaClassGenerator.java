/*
 * Writes one Java source file for a single entity by rendering the inherited Freemarker template
 * into a file under a package directory. The constructor and setModel register helper objects as
 * template variables ("util", "typeHelper", "termFormatter", "packageMap"). generate(String) then
 * checks the entity, resolves the model, builds the directory from the package map or the model
 * name, and streams the template output into the file. setFilename must be called before
 * generate(String), because the output file is built from it.
 */
package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.util.StringUtils;
import fiber.gen.freemarker.FreemarkerEntityGenerator;
import fiber.gen.java.utils.JavaGenerationUtils;
import fiber.tools.annotations.ServerAnnotationValidator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class JavaClassGenerator extends FreemarkerEntityGenerator {

    /**
     * Maps entity names to dotted package names. A null map is replaced by an empty one, and
     * templates see this same instance as "packageMap".
     */
    protected Map<String, String> packageMap;

    protected String filename;

    /**
     * When false, an existing output file is left untouched and generate(String) still reports
     * success.
     */
    protected boolean overwrite;

    protected JavaGenerationUtils javaGenerationUtils;

    /**
     * Uses a default build context and an empty package map; the model and entity are set later.
     * As in the full constructor, overwrite defaults to true.
     */
    public JavaClassGenerator()
    {
        this(null, null, null, null);
    }

    public JavaClassGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
        super(buildContext);
        this.javaGenerationUtils = new JavaGenerationUtils();
        // setModel later hands its type helpers to this same utils object, so templates reach them
        // through "util".
        this.addContextVariable("util", this.javaGenerationUtils);
        this.setPackageMap(packageMap);
        // The model must be set before the entity, because setEntity validates against the current
        // model and throws if none is set.
        if (model != null) this.setModel(model);
        if (entity != null) this.setEntity(entity);
        this.overwrite = true;

    }

    /* Besides setting the model, this registers the type helpers and the term
     * formatter built for the new model.
     */
    @Override
    public void setModel(Model model) {
        super.setModel(model);
        JavaTypeHelper typeHelper = new JavaTypeHelper(model);
        this.addContextVariable("typeHelper", typeHelper);
        this.javaGenerationUtils.setTypeHelper(typeHelper);
        FullyQualifiedTypeHelper fqHelper = new FullyQualifiedTypeHelper(model);
        this.javaGenerationUtils.setFullyQualifiedTypeHelper(fqHelper);
        JavaTermFormatter termFormatter = new JavaTermFormatter(typeHelper, model, this.buildContext);
        this.addContextVariable("termFormatter", termFormatter);
    }
    
    public Map<String,String> getPackageMap() {
    	return this.packageMap;
    }

    public void setPackageMap(Map<String, String> packageMap) {
        if (packageMap == null) packageMap = new HashMap<String, String>();
        this.packageMap = packageMap;
        this.addContextVariable("packageMap", this.packageMap);
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    protected boolean validateModel() {
        /* Make sure we are resolved before code generation since
         * we do attribute propagation that is used to do code
         * generation.
         */
        if (this.model.getAnnotationValidator("SERVER_SIDE_ANNOTATION_VALIDATOR") == null)
            this.model.registerAnnotationValidator(new ServerAnnotationValidator());

        // Success means no errors were counted between this push and the pop. A model that is
        // already resolved skips resolution.
        this.buildContext.pushErrorCount();
        if (!this.model.isResolved())
            this.model.resolve(this.buildContext, false);
        return this.buildContext.popErrorCount() == 0;
    }

    public boolean generate(String path) {
        this.validateEntity();
        if (!this.validateModel())
            return false;

        try {
            String packagePrefix = this.getPackagePath();

            // Example: with path "out" and a map entry "org.example.beans", the directory becomes
            // "out/org/example/beans". With filename "Foo.java", the potential path is
            // "org/example/beans/Foo.java".
            path += '/' + packagePrefix;

            File outputPath = new File(path);

            if (!outputPath.exists()) {
              if(!outputPath.mkdirs()) {
                  buildContext.warn("Unable to create directory {0}", outputPath.getPath());
              }
            }

            File classfile = new File(path, this.filename);

            // Reset so that a failed or skipped run never leaves a stale success path behind.
            this.lastGeneratedFilePath = null;
            this.potentialGeneratedFilePath = packagePrefix + "/" + this.filename;

            // On this early return the potential path stays set, while lastGeneratedFilePath stays
            // null.
            if (!this.overwrite && classfile.exists()) {
                return true;
            }

            Writer baseWriter = new FileWriter(classfile);

            try {
                boolean success = this.generate(baseWriter);

                // delete the file to enforce "atomic" write
                if (success == false) {
                    // Without overwrite an existing file returned early; with it, the writer
                    // truncated the file. So the partial file is removed once the writer is closed.
                    baseWriter.close();
                    // The file is removed only after the writer is closed, so no partially
                    // rendered output remains.
                    if (classfile.exists()) {
                        if(!classfile.delete()) {
                            buildContext.warn("Unable to delete failed file {0}", classfile.getPath());
                        }
                    }

                    return false;
                } else {
                    this.lastGeneratedFilePath = this.potentialGeneratedFilePath;
                }
            } finally {
                // Runs on every path. After the failure branch this is a second close, which has
                // no further effect on a Writer.
                baseWriter.close();
            }
        } catch (IOException e) {
            // The entity is non-null here, because validateEntity ran before the try block.
            this.buildContext.error("An I/O exception occurred during Java class generation for entity \"{0}\".  Error: \"{1}\"", new Object[]{this.entity.getName(), e.toString()});
            return false;
        }

        return true;
    }

    protected String getPackagePath() {
        String entitySpecificPackage = this.packageMap.get(this.entity.getName());

        String packagePrefix;

        if (entitySpecificPackage != null)
            packagePrefix = StringUtils.replaceChars(entitySpecificPackage, '.', '/');
        else
            packagePrefix = this.model.getName();
        return packagePrefix;
    }
}
