package fiber.gen.java;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.util.StringUtils;
import fiber.gen.freemarker.FreemarkerServiceGenerator;
import fiber.gen.java.utils.JavaServiceGenerationUtils;
import fiber.tools.annotations.ServerAnnotationValidator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link fiber.core.api.service.Service} based class generator for Java.  It must be set up by
 * the user to provide all of the preconfigured information needed during generation.
 * <p>
 * In order to generate a Java class for a {@link fiber.core.api.service.Service} instance, a {@link fiber.core.api.Model} instance
 * must be supplied which contains the service.  In addition, the package map and
 * file name must be set.
 * <p>
 * The {@link fiber.gen.java.JavaGenerator} class provides a convenience top level interface
 * for Java code generation.
 */
public class JavaServiceClassGenerator extends FreemarkerServiceGenerator {

    /**
     * Maps service names to package names.  In order to generate unique type names in Java,
     * they must be defined within a namespace.  The package name holds the type name definitions
     */
    protected Map<String, String> packageMap;

    /**
     * The name for the generated Java class output file
     */
    protected String filename;

    /**
     * whether an existing Java class file should be overwritten
     */
    protected boolean overwrite;

    /**
     * helper utility object for the templates, available as the "util" freemarker context variable.
     */
    protected JavaServiceGenerationUtils javaGenerationUtils;

    /**
     * Creates a new instance using a default {@link fiber.core.api.BuildContext} and an empty
     * package map. {@link #overwrite} is set to {@code true}.
     */
    public JavaServiceClassGenerator() {
        this(null, null, null, null);
    }

    /**
     * Creates a new instance with the model, service, package map, and build context.
     * <p>
     * The java class file will be overwritten on a generation.
     *
     * @param model the model with the service
     * @param service the service located in the model
     * @param packageMap the Map of service names to Java package names.
     * If null an empty <em>HashMap</em> instance will be created and assigned.
     * @param buildContext the context which should be notified of build concerns.
     */
    public JavaServiceClassGenerator(Model model, Service service, Map<String, String> packageMap,
            BuildContext buildContext) {
        super(buildContext);
        // Created before setModel, which passes the new type helper to it.
        this.javaGenerationUtils = new JavaServiceGenerationUtils();
        this.addContextVariable("util", this.javaGenerationUtils);
        this.setPackageMap(packageMap);
        // The model is set before the service, so it is in place when the service is assigned.
        if (model != null)
            this.setModel(model);
        if (service != null)
            this.setService(service);
        this.overwrite = true;

    }

    /**
     * Sets the model and registers the type helper and term formatter built for it.
     */
    @Override
    public void setModel(Model model) {
        super.setModel(model);
        // Each new model replaces the previous type helper and term formatter in the template
        // variables.
        JavaTypeHelper typeHelper = new JavaTypeHelper(model);
        this.addContextVariable("typeHelper", typeHelper);
        this.javaGenerationUtils.setTypeHelper(typeHelper);
        JavaTermFormatter termFormatter = new JavaTermFormatter(typeHelper, model, this.buildContext);
        this.addContextVariable("termFormatter", termFormatter);
    }

    /**
     * Returns the package name map set by the user
     *
     * @return Map containing the relation between service name and java package name
     */
    public Map<String,String> getPackageMap() {
    	return this.packageMap;
    }

    /**
     * Set the package map that contains the location info for where in a
     * package hierarchy the service class can be found.  If a null packageMap
     * is passed in an empty HashMap will be assigned so clients should always
     * get the non null packageMap back from {@link #getPackageMap()}.
     * @param packageMap Map which maps service names to package names
     */
    public void setPackageMap(Map<String, String> packageMap) {
        if (packageMap == null) packageMap = new HashMap<String,String>();
        this.packageMap = packageMap;
        this.addContextVariable("packageMap", this.packageMap);
    }

    /**
     * Sets the filename for the generated Java class.
     *
     * @param filename the name of the file to store the contents after code generation
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Set whether an existing Java class file is overwritten.
     * The default value is true.
     *
     * @param overwrite whether to overwrite an existing file
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /**
     * This code generator needs code attribute information from the Model that is gathered
     * at resolve time.  This method ensures that the model is in a resolved state before
     * code is generated.  No resolution is done if the model is already resolved.
     *
     * @return true if the model is valid and resolved for code generation, false otherwise
     */
    protected boolean validateModel() {
        /* Make sure we are resolved before code generation since
         * we do attribute propagation that is used to do code
         * generation.
         */
        if (this.model.getAnnotationValidator("SERVER_SIDE_ANNOTATION_VALIDATOR") == null)
            this.model.registerAnnotationValidator(new ServerAnnotationValidator());

        // Only errors reported while resolving count. An already resolved model is skipped and
        // passes. The validator is registered only when the model has none under
        // SERVER_SIDE_ANNOTATION_VALIDATOR.
        this.buildContext.pushErrorCount();
        if (!this.model.isResolved())
            this.model.resolve(this.buildContext, false);
        return this.buildContext.popErrorCount() == 0;
    }

    /**
     * Generates the Java class file for the service below the given path.
     *
     * @param path the base output directory
     * @return true if generation succeeded or the file was kept, false otherwise
     */
    public boolean generate(String path) {
        this.validateService();
        if (!this.validateModel())
            return false;

        try {
            String packagePrefix = this.getPackagePath();

            // For example, path "out" with package "org.example.services" becomes
            // "out/org/example/services".
            path = path + '/' + packagePrefix;

            File outputPath = new File(path);

            if (!outputPath.exists()) {
              if(!outputPath.mkdirs()) {
                  // A failed mkdirs only warns. The FileWriter below then fails, and that is
                  // reported as an I/O error.
                  buildContext.warn("Unable to create directory {0}", outputPath.getPath());
              }
            }

            File classfile = new File(path, this.filename);

            // Cleared first so it names a file only after a successful write in this call. It
            // stays null when an existing file is kept.
            this.lastGeneratedFilePath = null;


            // Keeping an existing file counts as success.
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
                    if (classfile.exists()) {
                        if(!classfile.delete()) {
                            buildContext.warn("Unable to delete failed file {0}", classfile.getPath());
                        }
                    }

                    return false;
                } else {
                    // Relative to the output directory, for example
                    // "org/example/services/Foo.java".
                    this.lastGeneratedFilePath = packagePrefix + "/" + this.filename;
                }
            } finally {
                // Runs on every path, including after the failed-write branch has returned.
                baseWriter.close();
            }
        } catch (IOException e) {
            // Failures creating or writing the file land here, reported against the service name.
            this.buildContext.error("An I/O exception occurred during Java class generation for service \"{0}\".  Error: \"{1}\"", new Object[]{this.service.getName(), e.toString()});
            return false;
        }

        return true;
    }

    /**
     * Generate a package prefix for generated service file
     * @return The package prefix for generated src files
     */
    protected String getPackagePath() {
        // Keyed by service name. Without an entry, the model name is used unchanged as the
        // directory, with no dot-to-slash conversion.
        String serviceSpecificPackage = this.packageMap.get(this.service.getName());

        String packagePrefix;

        if (serviceSpecificPackage != null)
            packagePrefix = StringUtils.replaceChars(serviceSpecificPackage, '.', '/');
        else
            packagePrefix = this.model.getName();
        return packagePrefix;
    }
}
