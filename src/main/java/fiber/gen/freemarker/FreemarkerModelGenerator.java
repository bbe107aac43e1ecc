package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;
import fiber.gen.api.ModelGenerator;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.ParseException;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A {@link fiber.gen.api.ModelGenerator} implementation that renders a {@link fiber.core.api.Model} instance with a
 * Freemarker template.
 */
public class FreemarkerModelGenerator implements FreemarkerGenerator, ModelGenerator {

    protected static final String BUILD_CONTEXT = "buildContext";

    protected static final String MODEL = "model";

    /**
     * These are names the generator keeps in sync with its own fields, and addContextVariable
     * refuses them. Subclasses add to this set in their static initializers.
     */
    protected final static Set<String> reservedContextVariables = new HashSet<String>();

    static {
        FreemarkerModelGenerator.reservedContextVariables.add(FreemarkerModelGenerator.BUILD_CONTEXT);
        FreemarkerModelGenerator.reservedContextVariables.add(FreemarkerModelGenerator.MODEL);
    }

    /**
     * Variables made available to the Freemarker template
     */
    protected final Map<String, Object> contextVariables;

    /**
     * Build Context instance
     */
    protected BuildContext buildContext;

    /**
     * Model to render
     */
    protected Model model;

    /**
     * Freemarker template name to use,
     * or {@code "inline"} if set via {@link #setTemplateSource(String)}
     */
    protected String templateName;

    /**
     * Freemarker template String to use
     */
    protected String templateSource;

    /**
     * Location of external template files for use with Freemarker
     */
    protected String templatePath;

    protected Configuration freemarkerConfig;

    protected String lastGeneratedFilePath;

    protected String potentialGeneratedFilePath;

    /**
     * Returns a new generator instance that is using a default {@link fiber.core.api.BuildContext} instance.
     */
    public FreemarkerModelGenerator() {
        this(null);
    }

    /**
     * Returns a new generator instance that is using the specified {@link fiber.core.api.BuildContext}.
     *
     * @param buildContext The {@code BuildContext} instance to notify of build errors, warnings, etc. while
     *                     the code is generated
     */
    public FreemarkerModelGenerator(BuildContext buildContext) {
        // Order matters here. The configuration must exist before setTemplatePath uses it, the
        // variable map before setBuildContext writes into it, and the build context before
        // setTemplatePath may report an error. An overriding buildFreemarkerConfiguration runs
        // before subclass fields are initialized.
        this.freemarkerConfig = this.buildFreemarkerConfiguration();
        this.contextVariables = new HashMap<String, Object>();
        this.setBuildContext((buildContext == null) ? new BuildContextImpl() : buildContext);
        // A null path selects class-relative loading from the classpath.
        this.setTemplatePath(null);
        this.lastGeneratedFilePath = null;
        this.potentialGeneratedFilePath = null;
    }

    /**
     * Sets the name of the Freemarker template file to use when generating the model.
     *
     * @param templateName    The name of the Freemarker template file to use when generating the model.
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * Sets the location of the templates.  If the location specified does not
     * exist, then the assumption is that the template can be found
     * on the runtime classpath, relative to the package of this generator's class.
     *
     * @param templatePath    The location of the templates.  Defaults to null.
     */
    public void setTemplatePath(String templatePath) {
        // Each setter installs its own template loader, so whichever of setTemplatePath and
        // setTemplateSource runs last decides where templates come from.
        this.templatePath = templatePath;
        File templateDir = null;
        try {
            // new File(null) throws NullPointerException. It is swallowed so that a null path
            // falls through to classpath loading.
            templateDir = new File(templatePath);
        } catch (Exception e) {
        }

        // A path that does not exist is not reported; it silently selects classpath loading.
        if (templatePath != null && templateDir != null && templateDir.exists()) {
            try {
                this.freemarkerConfig.setDirectoryForTemplateLoading(templateDir);
            } catch (IOException e) {
                this.buildContext.error("error using path \"{0}\" for template loading: {1}", new Object[]{templatePath, e.getLocalizedMessage()});
            }
        } else {
            // assume it is a classpath
            this.freemarkerConfig.setClassForTemplateLoading(this.getClass(), "");
        }
    }

    /**
     * Sets the Freemarker template source code directly to be processed during model generation.  When this
     * method is used instead of {@link #setTemplateName(String)} any call to that method will
     * overwrite any previous call to this method.
     *
     * @param templateSource The template String to generate code with.
     */
    public void setTemplateSource(String templateSource) {
        this.templateName = "inline";
        this.templateSource = templateSource;
        StringTemplateLoader stringTemplateLoader = new StringTemplateLoader();
        // Registered under "inline", the same name that loadTemplate asks the configuration for.
        stringTemplateLoader.putTemplate(this.templateName, templateSource);
        this.freemarkerConfig.setTemplateLoader(stringTemplateLoader);
    }

    public void addContextVariable(String name, Object value) {
        // Reserved names throw instead of silently replacing a value the generator maintains.
        if (FreemarkerModelGenerator.reservedContextVariables.contains(name))
            throw new IllegalArgumentException("context variable name '" + name + "' is reserved");
        this.contextVariables.put(name, value);
    }

    /**
     * Returns the {@link fiber.core.api.BuildContext} instance that has been set up for this generator.
     *
     * @return buildContext   The {@code BuildContext} instance to notify of build errors, warnings, etc. while
     * the code is generated
     */
    public BuildContext getBuildContext() {
        return this.buildContext;
    }

    /**
     * Sets the {@link fiber.core.api.BuildContext} instance that should be used to notify of build errors, warnings, etc.
     * while the model is rendered.
     *
     * @param buildContext The {@code BuildContext} instance to notify of build errors, warnings, etc. while
     *                     the model is rendered.
     */
    public void setBuildContext(BuildContext buildContext) {
        this.buildContext = buildContext;
        // Also exposed to templates, so errors they report reach the same context whose counts
        // runTemplate checks.
        this.contextVariables.put(FreemarkerModelGenerator.BUILD_CONTEXT, buildContext);
    }

    /**
     * {@inheritDoc}
     */
    public void setModel(Model model) {
        this.model = model;
        // Null is accepted here; generate rejects it through validate.
        this.contextVariables.put(FreemarkerModelGenerator.MODEL, model);
    }

    /**
     * {@inheritDoc}
     */
    public boolean generate(Writer writer) {
        /*
         * validate the state before running Freemarker
         */
        this.validate();
        /*
         * load up the template
         */
        Template template = this.loadTemplate();

        /*
         * abort if the template failed to load
         */
        if (template == null)
            return false;

        /*
         * template is loaded and we are valid with respect to the model.
         */
        return this.runTemplate(template, writer);
    }

    /**
     * Ensures that the current configuration is valid.  Passing this check does not
     * guarantee that the current configuration will result in a successful model generation,
     * only that there is enough structure to at least attempt generation.
     *
     * @throws java.lang.IllegalStateException the model is not set.
     */
    public void validate() {
        if (this.model == null)
            throw new IllegalStateException("model not set");
    }

    /**
     * Load the Freemarker template using either template name and source string which was provided
     * by calls to {@link #setTemplateName(String)} or {@link #setTemplateSource(String)}.
     * If loading from the template path fails, the classpath is tried instead.
     *
     * @return The Freemarker template that was loaded from the template path or
     * classpath, or {@code null} if the template was not loaded.
     */
    public Template loadTemplate() {
        try {
            // FreeMarker's ParseException is an IOException, so template syntax errors also land
            // in this catch.
            return this.freemarkerConfig.getTemplate(this.templateName);
        } catch (IOException e) {
            /*
             * a ParseException from a template on the template path is reported
             * as a warning at the template's location
             */
            if (e instanceof ParseException) {
                // The warning needs a file location, which exists only for templates on the
                // template path. For example, path "templates" and name "Bean.ftl" give the
                // absolute form of templates/Bean.ftl.
                if (this.templatePath != null) {
                    Location loc = new LocationImpl(new File(this.templatePath, this.templateName).getAbsolutePath());
                    this.buildContext.warn(loc, e.getLocalizedMessage());
                }
            }

            /*
             * we were unable to open the resource, so we will report an error
             */
            if (this.templatePath == null)
                this.buildContext.error("error loading template \"{0}\": {1}", new Object[]{this.templateName, e.getLocalizedMessage()});
            else {
                /*
                 * fall back to the classpath, then restore the template path.
                 */
                String savedTemplatePath = this.templatePath;
                try {
                    // A null path switches the configuration to class-relative classpath loading
                    // for the retry.
                    this.setTemplatePath(null);
                    return this.freemarkerConfig.getTemplate(this.templateName);
                } catch (IOException newE) {
                    this.buildContext.error("error loading template \"{0}\": {1}", new Object[]{this.templateName, e.getLocalizedMessage()});
                } finally {
                    // Runs whether or not the retry succeeds, so later loads use the template
                    // directory again.
                    this.setTemplatePath(savedTemplatePath);
                }
            }
        }
		// Reached only after an error has been reported; generate turns the null into false.
		return null;
	}
    /**
     * Runs the template against the context variables and flushes the output.
     *
     * @param template the template to run
     * @param writer   the destination of the generated output
     *
     * @return {@code true} if no errors were reported while running the template
     */
	protected boolean runTemplate(Template template, Writer writer) {
        /*
         * run the freemarker template and flush the output.
         */
        try {
            // The push/pop pair scopes the error count to this run, so errors reported earlier do
            // not fail it. The pop in finally keeps the pair balanced on every exit, including
            // runtime exceptions.
            this.buildContext.pushErrorCount();
            template.process(this.contextVariables, writer);
            // Flushed so buffered output reaches the destination before success is reported.
            // Closing the writer stays with the caller.
            writer.flush();
            // Errors the template reported through the buildContext variable fail the run even
            // though processing completed.
            return (this.buildContext.getCurrentErrorCount() == 0);
        } catch (TemplateException e) {
            this.buildContext.error("template error in \"{0}\": {1}", new Object[]{template.getName(), e.getLocalizedMessage()});
            return false;
        } catch (IOException e) {
            this.buildContext.error("I/O exception generating from \"{0}\": {1}", new Object[]{template.getName(), e.getLocalizedMessage()});
            return false;
        } finally {
            this.buildContext.popErrorCount();
        }
    }

    /**
     * Returns a Freemarker Configuration instance to be used for generating the model.
     * Extending implementations can override this method in order to preconfigure
     * the Configuration settings.
     *
     * @return freemarkerConfig    The Freemarker configuration to use.
     */
    protected Configuration buildFreemarkerConfiguration() {
        Configuration config = new Configuration();
        // The bean wrapper exposes the public getters and methods of the model, entity and helper
        // objects to templates.
        config.setObjectWrapper(ObjectWrapper.BEANS_WRAPPER);
        return config;
    }

    /**
     * Returns the name of the template used to generate the model.
     *
     * @param includeClassPackageInPath if true return the template name with the class package path prepended
     * @return templateName The name of the template.
     */
    public String getTemplateName(boolean includeClassPackageInPath) {
        if (includeClassPackageInPath) {
            // Uses the runtime class. For example, a JavaClassGenerator with template "Bean.ftl"
            // yields "fiber/gen/java/Bean.ftl", the same place class-relative loading looks.
            String classString = this.getClass().getPackage().getName().replace('.', '/');
            return classString + '/' + templateName;
        } else {
            return templateName;
        }
    }

    /**
     * Null until a subclass generation has written a file.
     */
    public String getLastGeneratedFilePath() {
        return this.lastGeneratedFilePath;
    }

    /**
     * The path a generation would write, relative to the output directory. It is set even when an
     * existing file is kept.
     */
    public String getPotentialGeneratedFilePath() {
        return this.potentialGeneratedFilePath;
    }
}
