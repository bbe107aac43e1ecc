package fiber.gen.tools;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.xml.FmlModelLoader;
import fiber.gen.api.EntityGenerator;
import fiber.gen.api.EntityGeneratorTask;
import fiber.gen.api.ModelGenerator;
import fiber.gen.api.ModelGeneratorTask;
import fiber.gen.api.ServiceGenerator;
import fiber.gen.api.ServiceGeneratorTask;
import fiber.gen.api.StructuredTypeGenerator;
import fiber.gen.api.StructuredTypeGeneratorTask;
import fiber.gen.api.TemplateGenerator;
import fiber.gen.as.ASGenerator;
import fiber.gen.as.GravityASGenerator;
import fiber.gen.as.vo.ASValueObjectGenerator;
import fiber.gen.as.wrapper.ASServiceWrapperGenerator;
import fiber.gen.java.JavaGenerator;
import fiber.gen.java.bean.JavaBeanGenerator;
import fiber.gen.java.service.JavaServiceGenerator;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Command line program for code generation.
 * <p>
 * The code is generated based on the provided model. Optionally, an entity name and an entity service name can be
 * provided to generate code for one or more specific entities and/or service. Here are some examples:
 * <ul>
 * <li>
 * java fiber.gen.tools.FiberGen model.xml</li>
 * <li>
 * java fiber.gen.tools.FiberGen model.xml -e entityName1 -e entityName2</li>
 * <li>
 * java fiber.gen.tools.FiberGen model.xml -s serviceName1 -s serviceName1</li>
 * </ul>
 */
public class FiberGen {
    // -- constants ---------------------------------------------------------------------------

    /** the resource bundle that contains the error messages. */
    private ResourceBundle resourceBundle;

    /**
     * Bundle key, also reused when a service generator is given entity names only.
     */
    private static final String DOES_NOT_SUPP_ENT = "doesNotSupportEntities";

    private static final String GEN_CODE_4_ENT = "generatingCodeForEntity";

    private static final String GEN_CODE_4_TYPE = "generatingCodeForType";

    private static final String CREATED_OUTPUT_FILE = "createdOutputFile";

    // used if this is being invoked as a program
    public static void main(String[] args) {
        FiberGen fb = new FiberGen();

        boolean ok = fb.run(args);

        // Exit status 0 means every selected target succeeded. 1 means argument, load or
        // generation failure.
        System.exit(ok ? 0 : 1);
    }

    public FiberGen() {
        // Every key used below, including the constant names above, must exist in this bundle.
        // getString throws MissingResourceException for a missing key.
        resourceBundle = ResourceBundle.getBundle("fiber/gen/tools/error");

        buildContext = new BuildContextImpl(1);
    }

    public boolean run(String[] args) {

        if (!processArgs(args)) {
            return false;
        }

        setLogLevel();

        // load the model
        Model model = loadModel(modelFile);

        // The && chain short-circuits, so targets run in this order and the first failing one
        // stops all later ones. A null model fails the run before any generator is built.
        return model != null && generateActionScript(model) && generateGravityActionScript(model)
                && generateJava(model) && generateSAP(model) && generateCustomize(model);
    }

    /**
     * Runs only when setGenerator received a name other than the four built-in keywords. A class
     * that cannot be loaded or created fails the run.
     */
    private boolean generateCustomize(Model model) {
        if (customizeGeneratorClassName != null) {
            Object generator = getGenerator(customizeGeneratorClassName);

            if (generator == null)
                return false;

            // generate the code
            if (!generateCode(model, generator))
                return false;
        }
        return true;
    }

    private boolean generateSAP(Model model) {
        if (generateSAP) {

            // Generate Value Objects
            if (typeNames != null) {
                Object generator = getGenerator("com.adobe.livecycle.sap.gen.java.bean.SapJavaBeanGenerator");
                if (!generateCode(model, generator))
                    return false;
            }

            // Generate Service Wrappers
            if (serviceNames != null) {
                Object generator = getGenerator("com.adobe.livecycle.sap.gen.java.service.SapServiceWrapperGenerator");
                if (!generateCode(model, generator))
                    return false;
            }

            if (typeNames == null && serviceNames == null) {
                // Generate wholesale java
                Object generator = getGenerator("com.adobe.livecycle.sap.gen.java.SapGenerator");
                if (!generateCode(model, generator))
                    return false;
            }
        }
        return true;
    }

    private boolean generateActionScript(Model model) {
        // The built-in generators are created directly, so they skip the interface check that
        // getGenerator applies to classes loaded by name.
        if (generateActionScript) {

            // Generate Value Objects
            if (typeNames != null) {
                Object generator = new ASValueObjectGenerator();
                if (!generateCode(model, generator))
                    return false;
            }

            // Generate Service Wrappers
            if (serviceNames != null) {
                Object generator = new ASServiceWrapperGenerator();
                if (!generateCode(model, generator))
                    return false;
            }

            if (typeNames == null && serviceNames == null) {
                // Generate wholesale Actionscript
                Object generator = new ASGenerator();
                if (!generateCode(model, generator))
                    return false;
            }
        }
        return true;
    }

    private boolean generateGravityActionScript(Model model) {
        // This target ignores typeNames and serviceNames and always runs its single generator.
        if (isGenerateGravityActionScript()) {

            // Generate wholesale Actionscript
            Object generator = new GravityASGenerator();
            if (!generateCode(model, generator))
                return false;
        }
        return true;
    }

    private boolean generateJava(Model model) {
        if (generateJava) {

            // Generate Java Beans
            if (typeNames != null) {
                Object generator = new JavaBeanGenerator();
                if (!generateCode(model, generator))
                    return false;
            }

            // Generate Service Wrappers
            if (serviceNames != null) {
                JavaServiceGenerator javaServiceGenerator = new JavaServiceGenerator();
                // The flag is passed only when true. Otherwise the generator keeps its own
                // default.
                if (springIntegration) {
                    javaServiceGenerator.setSpringIntegration(springIntegration);
                }
                if (!generateCode(model, javaServiceGenerator))
                    return false;
            }

            if (typeNames == null && serviceNames == null) {
                // Generate wholesale java
                JavaGenerator javaGenerator = null;
                if (springIntegration) {
                    javaGenerator = new JavaGenerator();
                    javaGenerator.setSpringIntegration(true);
                } else {
                    javaGenerator = new JavaGenerator();
                }

                if (!generateCode(model, javaGenerator))
                    return false;
            }
        }
        return true;
    }

    /**
     * Set the build context's message level.
     */
    private void setLogLevel() {
        // Verbose raises the build context's level from 1 to 2. This applies to whatever context
        // is set when run is called, including one passed to setBuildContext.
        if (verbose)
            buildContext.setMessageLevel(2);
        else
            buildContext.setMessageLevel(1);
    }

    /**
     * Name of the model file.
     */
    private String modelFile = null;

    /**
     * Name of the output directory.
     */
    private String outputDir = null;

    /**
     * Display verbose messages.
     */
    private boolean verbose = false;

    /**
     * names of the entity to generate.
     */
    private List<String> typeNames = null;

    /**
     * names of the services to generate.
     */
    private List<String> serviceNames = null;

    /**
     * The classname of a customize generator.
     */
    private String customizeGeneratorClassName = null;

    /**
     * Flag indicating whether generate SAP-style code from Fiber models.
     */
    private boolean generateSAP = false;

    private BuildContext buildContext;

    private String templateDir = null;

    /**
     * flag for generating actionscript code
     */
    private boolean generateActionScript = false;

    /**
     * flag for generating actionscript code that can be used for Gravity integration
     */
    private boolean generateGravityActionScript = false;

    /**
     * flag for generating Java code
     */
    private boolean generateJava = false;

    /**
     * flag for adding Spring specific code, such as annotations in generated code
     */
    private boolean springIntegration = false;

    public void setGenerator(String generator) {
        // Matching is exact and case-sensitive. Any other word, such as "Java", is taken as a
        // generator class name, and a later one replaces an earlier one. Flags are only ever set
        // here, never cleared.
        if (generator.equals("as")) {
            setGenerateActionScript(true);
        } else if (generator.equals("gravity")) {
            setGenerateGravityActionScript(true);
        } else if (generator.equals("java")) {
            setGenerateJava(true);
        } else if (generator.equals("sap")) {
            setGenerateSAP(true);
        } else
            setCustomizeGeneratorClassName(generator);
    }

    /**
     * Return the flag indicating whether SAP-specific code is to be generated.
     * 
     * @return
     *         The flag.
     */
    public boolean isGenerateSAP() {
        return generateSAP;
    }

    /**
     * Set the flag indicating whether SAP-specific code is to be generated.
     * 
     * @param generateSAP
     *            The flag.
     */
    public void setGenerateSAP(boolean generateSAP) {
        this.generateSAP = generateSAP;
    }

    /**
     * Set the actual build context, which is an utility in indicating error messages (instead of throwing exceptions).
     * 
     * @param buildContext
     */
    public void setBuildContext(BuildContext buildContext) {
        // This replaces the context created in the constructor. setLogLevel in run then sets the
        // level on this one.
        this.buildContext = buildContext;
    }

    /**
     * Get the build context being used
     * 
     * @return
     */
    public BuildContext getBuildContext() {
        return buildContext;
    }

    private boolean processArgs(String[] args) {
        // A null array returns true at once, skipping the model-file check and the
        // output-directory default below.
        if (args == null)
            return true;

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Every value-taking switch consumes the next argument with ++i. So a value that
            // starts with '-' is read as a value, not as a switch.
            if (i == args.length - 1 && Arrays.asList("-gen", "-e", "-o", "-s", "-t", "-view").contains(arg)) {
                printUsage("missing value of switch: " + arg);
                return false;
            } else if ("-gen".equals(arg)) {
                ++i;
                String generator = args[i];
                setGenerator(generator);
            } else if ("-spring".equals(arg)) {
                // -spring means to generate some Spring specific code, such as annotations
                this.springIntegration = true;
            } else if ("-e".equals(arg)) {
                if (typeNames == null)
                    typeNames = new ArrayList<String>();
                typeNames.add(args[++i]);
            } else if ("-o".equals(arg)) {
                outputDir = args[++i];
            } else if ("-s".equals(arg)) {
                if (serviceNames == null)
                    serviceNames = new ArrayList<String>();
                serviceNames.add(args[++i]);
            } else if ("-t".equals(arg)) {
                templateDir = args[++i];
            } else if ("-v".equals(arg)) {
                this.verbose = true;
            } else if ("-view".equals(arg)) {
                // -view and -e both append to the same typeNames list, so their names are mixed
                // together.
                if (typeNames == null)
                    typeNames = new ArrayList<String>();
                typeNames.add(args[++i]);
            }
            // any other argument is either an unknown switch or the model file
            else if (arg.startsWith("-")) {
                printUsage("unknown switch: " + arg);
                return false;
            } else {
                // Any non-switch argument overwrites modelFile, so the last bare argument is the
                // one loaded. The -o and -t switches also keep only their last value.
                modelFile = arg;
            }
        }

        if (modelFile == null) {
            printUsage(resourceBundle.getString("missingModel"));
            return false;
        }

        // The message is printed even though a default is then applied. Output goes to the working
        // directory.
        if (outputDir == null) {
            System.out.println(resourceBundle.getString("badDirectory"));
            // if a directory wasn't specified, generate to the current directory
            outputDir = ".";
        }

        return true;
    }

    /**
     * Creates and returns a generator instance.
     * 
     * @param inputGeneratorClassName
     *            The class name of the generator.
     * @return
     *         The generator instance or <code>null</code> if the generator could not be created.
     */
    private Object getGenerator(String inputGeneratorClassName) {
        if (inputGeneratorClassName == null)
            return null;

        Class<?> generatorClass;

        try {
            // try on the classpath...
            generatorClass = Class.forName(inputGeneratorClassName);
        } catch (ClassNotFoundException e) {
            buildContext.error(MessageFormat
                    .format(resourceBundle.getString("cantLoadGenerator"), inputGeneratorClassName));
            return null;
        }

        // Only classes implementing ModelGenerator or ModelGeneratorTask are accepted. Other
        // generator interfaces are not accepted by themselves through this path.
        if (!(ModelGenerator.class.isAssignableFrom(generatorClass) || ModelGeneratorTask.class
                .isAssignableFrom(generatorClass))) {
            buildContext.error(MessageFormat.format(resourceBundle.getString("doesNotImplementGenerator"),
                    inputGeneratorClassName));
            return null;
        }

        return createGeneratorInstance(generatorClass);
    }

    /**
     * Creating a instance of the input class.
     * 
     * @param generatorClass
     *            The class to instantiate.
     * @return
     *         The generator instance or <code>null</code> if the generator could not be created.
     */
    private Object createGeneratorInstance(Class<?> generatorClass) {
        if (generatorClass == null)
            return null;

        Object gen;

        try {
            // newInstance needs an accessible no-argument constructor. Any exception, including
            // one thrown by that constructor, is reported and turns into a null return.
            gen = generatorClass.newInstance();
        } catch (Exception e) {
            buildContext.error(MessageFormat.format(resourceBundle.getString("unableToCreate"),
                    generatorClass.getName(), e.toString()));
            return null;
        }

        buildContext.info(MessageFormat.format(resourceBundle.getString("usingClass"), generatorClass.getName()));

        return gen;
    }

    /**
     * Print the usage text.
     * 
     * @param message
     *            An optional message that should be displayed to the user. May be <code>null</code>.
     */
    private void printUsage(String message) {
        if (message != null)
            buildContext.error(message);

        buildContext.error(resourceBundle.getString("usage"));
    }

    /**
     * Load the model.
     * 
     * @param file
     *            The model file.
     * @return
     *         The model object
     */
    private Model loadModel(String file) {
        FileReader reader = null;

        try {
            buildContext.info(MessageFormat.format(resourceBundle.getString("loadingFrom"), file));

            reader = new FileReader(file);

            FmlModelLoader modelLoader = new FmlModelPersistenceFactory().newModelLoader();

            // Messages from the loader go to a fresh BuildContextImpl, not to the context held by
            // this object, so they bypass the level set in setLogLevel.
            return modelLoader.loadModel(reader, new LocationImpl(file), new BuildContextImpl());

        } catch (FileNotFoundException e) {
            // A missing file is reported and falls through to the null return, which makes run
            // fail. Other runtime exceptions from the loader propagate to the caller.
            buildContext.error(MessageFormat.format(resourceBundle.getString("unableToFind"), file, e
                    .getLocalizedMessage()));
        } finally {
            if (reader != null) {
                try {
                    // Closing happens in finally so the reader is released whether loading
                    // succeeded, returned, or threw. A failure to close does not change the
                    // outcome.
                    reader.close();
                } catch (IOException ioe) {
                    // eat the exception
                }
            }

        }

        return null;
    }

    /**
     * Generate the code for the required entities and/or services.
     * 
     * @param model
     *            The model for which the code is to be generated.
     */
    private boolean generateCode(Model model, Object generator) {
        boolean result = true;

        // This is logged for every generator run, including task generators that choose their own
        // output paths.
        buildContext.info(MessageFormat.format(resourceBundle.getString("generatingToDir"), outputDir));

        // set template directory if one was given
        if (templateDir != null && generator instanceof TemplateGenerator)
            ((TemplateGenerator) generator).setTemplatePath(templateDir);

        // Dispatch is by the first matching interface. Task variants are checked before the
        // writer-based ones, and entity before service before structured type before model. A
        // generator implementing several of them is driven only through the first match. If
        // nothing matches, result stays true.
        if (generator instanceof EntityGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.entitygeneratortask"), generator
                    .getClass().getName()));
            result = generateEntitiesTask(model, (EntityGeneratorTask) generator);
        } else if (generator instanceof ServiceGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.servicegeneratortask"),
                    generator.getClass().getName()));
            result = generateServicesTask(model, (ServiceGeneratorTask) generator);
        } else if (generator instanceof StructuredTypeGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.structuredtypegeneratortask"),
                    generator.getClass().getName()));
            result = generateStructuredTypesTask(model, (StructuredTypeGeneratorTask) generator);
        } else if (generator instanceof EntityGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.entitygenerator"), generator
                    .getClass().getName()));
            result = generateEntities(model, (EntityGenerator) generator);
        } else if (generator instanceof ServiceGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.servicegenerator"), generator
                    .getClass().getName()));
            result = generateServices(model, (ServiceGenerator) generator);
        } else if (generator instanceof StructuredTypeGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.structuredtypegenerator"),
                    generator.getClass().getName()));
            result = generateStructuredTypes(model, (StructuredTypeGenerator) generator);
        } else if (generator instanceof ModelGenerator) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.modelgenerator"), generator
                    .getClass().getName()));
            result = generateModel(model, (ModelGenerator) generator);
        } else if (generator instanceof ModelGeneratorTask) {
            buildContext.info(MessageFormat.format(resourceBundle.getString("implements.modelgeneratortask"), generator
                    .getClass().getName()));
            result = generateModelTask(model, (ModelGeneratorTask) generator);
        }

        // The summary is logged even for a generator that matched no interface. That case reports
        // SUCCESS.
        String message = MessageFormat.format(resourceBundle.getString("generationReturned"),
                (result ? "SUCCESS" : "FAILURE"));

        buildContext.info(message);

        return result;
    }

    /**
     * Generate the model
     * 
     * @param model
     *            The model
     * @param generator
     *            The generator to use.
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateModel(Model model, ModelGenerator generator) {
        boolean result;

        // A model generator writes one file for the whole model, so any -e or -s selection is
        // rejected rather than silently ignored.
        if (typeNames != null || serviceNames != null) {
            buildContext.error(MessageFormat.format(resourceBundle.getString("doesNotSupportIndividualItems"),
                    generator.getClass().getName()));
            return false;
        }

        FileWriter out;

        generator.setModel(model);

        // create the output file
        try {
            // The single output file is named after the model, under outputDir.
            out = this.getOutputFile(model.getName());
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle.getString("problemCreatingModelFile"), e.toString()));
            return false;
        }

        // generate the model and close the file
        result = generator.generate(out);

        try {
            // A close failure is ignored. The result reflects only what generate reported.
            out.close();
        } catch (IOException e) {
            // ignore exceptions
        }

        return result;
    }

    /**
     * Generate the model using the new Task.
     * 
     * @param model
     *            The model
     * @param generator
     *            The generator to use.
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateModelTask(Model model, ModelGeneratorTask generator) {
        boolean result;

        // Task-based model generators also cover the whole model only, so item selections are
        // refused here too.
        if (typeNames != null || serviceNames != null) {
            buildContext.error(MessageFormat.format(resourceBundle.getString("doesNotSupportIndividualItems"),
                    generator.getClass().getName()));
            return false;
        }

        generator.setModel(model);

        Set<String> outputFiles = new HashSet<String>();

        // generate the model
        result = generator.generate(this.outputDir, outputFiles);

        showOutputFiles(outputFiles, resourceBundle.getString("generatedFile"));

        return result;
    }

    /**
     * Generate code for the given services.
     * 
     * @param model
     *            The model.
     * @param generator
     *            The service generator.
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateServices(Model model, ServiceGenerator generator) {
        boolean result = true;
        generator.setModel(model);

        try {
            // do all services?
            if (serviceNames == null) {
                // make sure they didn't specify an entity name and no
                // service names
                if (typeNames != null) {
                    buildContext.error(MessageFormat.format(resourceBundle.getString(DOES_NOT_SUPP_ENT), generator
                            .getClass().getName()));
                    return false;
                }

                Collection<Service> serviceCollection = model.getServices();
                for (Service service : serviceCollection) {
                    buildContext.info(MessageFormat.format(resourceBundle.getString("generatingServiceCode"), service
                            .getName()));
                    generator.setService(service);
                    FileWriter out = getOutputFile(service.getName());
                    // Using &= rather than && means generate still runs for every remaining
                    // service after a failure. Any single failure leaves the overall result false.
                    result &= generator.generate(out);
                    out.close();
                }
            }
            // do the requested services
            else {
                for (String name : serviceNames) {
                    Service service = model.getService(name);
                    // An unknown service name is logged and marks the result false, but the
                    // remaining names are still processed.
                    if (service == null) {
                        buildContext.error(MessageFormat.format(resourceBundle.getString("cantFindService"), name,
                                modelFile));
                        result = false;
                    } else {
                        buildContext.info(MessageFormat.format(resourceBundle.getString("generatingServiceCode"),
                                service.getName()));
                        generator.setService(service);
                        FileWriter out = getOutputFile(service.getName());
                        result &= generator.generate(out);
                        out.close();
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from any file aborts the whole loop. Services after it are not
            // generated.
            buildContext.error(MessageFormat
                    .format(resourceBundle.getString("problemCreatingServiceFile"), e.toString()));
            return false;
        }

        return result;
    }

    /**
     * Generate code for the given services using the new Task.
     * 
     * @param model
     *            The model.
     * @param generator
     *            The service generator.
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateServicesTask(Model model, ServiceGeneratorTask generator) {
        boolean result = true;

        generator.setModel(model);

        // do all services?
        if (serviceNames == null) {
            // make sure they didn't specify an entity name and no
            // service names
            if (typeNames != null) {
                buildContext.error(MessageFormat.format(resourceBundle.getString(DOES_NOT_SUPP_ENT), generator.getClass()
                        .getName()));
                return false;
            }

            Collection<Service> serviceCollection = model.getServices();
            for (Service service : serviceCollection) {
                buildContext.info(MessageFormat.format(resourceBundle.getString("generatingServiceCode"), service
                        .getName()));
                generator.setService(service);

                Set<String> outputFiles = new HashSet<String>();

                // generate the service
                result &= generator.generate(this.outputDir, outputFiles);

                showOutputFiles(outputFiles, resourceBundle.getString(CREATED_OUTPUT_FILE));
            }
        }
        // do the requested services
        else {
            for (String name : serviceNames) {
                Service service = model.getService(name);
                if (service == null) {
                    buildContext.error(MessageFormat.format(resourceBundle.getString("cantFindService"), name,
                            modelFile));
                    result = false;
                } else {
                    buildContext.info(MessageFormat.format(resourceBundle.getString("generatingServiceForEntity"),
                            service.getName()));
                    generator.setService(service);

                    Set<String> outputFiles = new HashSet<String>();

                    // generate the service
                    result &= generator.generate(this.outputDir, outputFiles);

                    showOutputFiles(outputFiles, resourceBundle.getString(CREATED_OUTPUT_FILE));
                }
            }
        }

        return result;
    }

    /**
     * Generate the code.
     * 
     * @param model
     * @param generator
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateEntitiesTask(Model model, EntityGeneratorTask generator) {
        boolean result = true;

        String message;

        generator.setModel(model);

        // generate all entities?
        if (typeNames == null) {
            // make sure they didn't specify an entity name and no
            // service names
            if (serviceNames != null) {
                buildContext.error(MessageFormat.format(resourceBundle.getString(DOES_NOT_SUPP_ENT), generator
                        .getClass().getName()));
                return false;
            }

            Collection<Entity> entityCollection = model.getEntities();
            for (Entity entity : entityCollection) {
                message = MessageFormat.format(resourceBundle.getString(GEN_CODE_4_ENT), entity.getName());
                buildContext.info(message);

                generator.setEntity(entity);

                Set<String> outputFiles = new HashSet<String>();

                // generate the entity
                result &= generator.generate(this.outputDir, outputFiles);

                showOutputFiles(outputFiles, resourceBundle.getString(CREATED_OUTPUT_FILE));
            }
        }
        // generate the requested entities
        else {
            for (String name : typeNames) {
                Entity entity = model.getEntity(name);
                // An unknown entity name is logged and marks the result false, and the loop
                // continues with the next name.
                if (entity == null) {
                    buildContext.error(MessageFormat.format(resourceBundle.getString("cantFindEntity"), name, modelFile));
                    result = false;
                } else {
                    message = MessageFormat.format(resourceBundle.getString(GEN_CODE_4_ENT), entity.getName());
                    buildContext.info(message);

                    generator.setEntity(entity);

                    Set<String> outputFiles = new HashSet<String>();

                    // generate the entity
                    result &= generator.generate(this.outputDir, outputFiles);

                    showOutputFiles(outputFiles, resourceBundle.getString(CREATED_OUTPUT_FILE));
                }
            }

        }

        return result;
    }

    /**
     * Generate the code for entities.
     * 
     * @param model
     *            The model
     * @param generator
     *            The generator.
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateEntities(Model model, EntityGenerator generator) {
        boolean result = true;

        String message;

        generator.setModel(model);

        try {
            // generate all entities?
            if (typeNames == null) {
                // make sure they didn't specify an entity name and no
                // service names
                if (serviceNames != null) {
                    buildContext.error(MessageFormat.format(resourceBundle.getString(DOES_NOT_SUPP_ENT), generator
                            .getClass().getName()));
                    return false;
                }

                Collection<Entity> entityCollection = model.getEntities();
                for (Entity entity : entityCollection) {
                    message = MessageFormat.format(resourceBundle.getString(GEN_CODE_4_ENT), entity.getName());
                    buildContext.info(message);
                    // Each entity gets its own file named after the entity. Two entities with the
                    // same name would write to the same path, and the later one wins.
                    FileWriter out = getOutputFile(entity.getName());
                    generator.setEntity(entity);
                    result &= generator.generate(out);
                    out.close();
                }
            }

            // generate the requested entities
            else {
                for (String name : typeNames) {
                    Entity entity = model.getEntity(name);
                    if (entity == null) {
                        buildContext.error(MessageFormat.format(resourceBundle.getString("cantFindEntity"), name,
                                modelFile));
                        result = false;
                    } else {
                        message = MessageFormat.format(resourceBundle.getString(GEN_CODE_4_ENT), entity.getName());
                        buildContext.info(message);

                        FileWriter out = getOutputFile(entity.getName());
                        generator.setEntity(entity);
                        result &= generator.generate(out);
                        out.close();
                    }
                }
            }
        } catch (IOException e) {
            buildContext.error(MessageFormat
                    .format(resourceBundle.getString("problemCreatingEntityFile"), e.toString()));
            return false;
        }

        return result;
    }

    /**
     * Generate the code.
     * 
     * @param model
     * @param generator
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateStructuredTypesTask(Model model, StructuredTypeGeneratorTask generator) {
        boolean result = true;

        generator.setModel(model);

        // generate all StructuredTypes?
        if (typeNames == null) {
            // make sure they didn't specify an entity name and no
            // service names
            if (serviceNames != null) {
                buildContext.error(MessageFormat.format(resourceBundle.getString(DOES_NOT_SUPP_ENT), generator
                        .getClass().getName()));
                return false;
            }

            Collection<StructuredType> typeCollection = model.getStructuredTypes();

            for (StructuredType sType : typeCollection) {
                // The running result is passed in and handed back ANDed with this type's outcome.
                // Once it is false it stays false, but later types are still generated.
                result = generateStructuredTypeFromTask(generator, result, sType);
            }
        }
        // generate the requested StructuredTypes
        else {
            for (String name : typeNames) {
                StructuredType sType = model.getStructuredType(name);
                // Names are looked up as structured types, so a name given with -e or -view that
                // is not in the model's structured types is reported as missing.
                if (sType == null) {
                    buildContext.error(MessageFormat.format(resourceBundle.getString("cantFindType"), name, modelFile));

                    result = false;
                } else {
                    result = generateStructuredTypeFromTask(generator, result, sType);
                }
            }

        }

        return result;
    }

    private boolean generateStructuredTypeFromTask(StructuredTypeGeneratorTask generator, boolean result,
            StructuredType sType) {
        buildContext.info(MessageFormat.format(resourceBundle.getString(GEN_CODE_4_TYPE), sType.getName()));

        generator.setStructuredType(sType);

        // Each type gets a fresh set, so only that type's files are listed after it.
        Set<String> outputFiles = new HashSet<String>();

        // generate the type
        result &= generator.generate(this.outputDir, outputFiles);

        showOutputFiles(outputFiles, resourceBundle.getString(CREATED_OUTPUT_FILE));
        return result;
    }

    /**
     * Generate the code.
     * 
     * @param model
     *            The model.
     * @param generator
     *            The generator.
     * @return
     *         <code>true</code> if the code was successfully generated.
     */
    private boolean generateStructuredTypes(Model model, StructuredTypeGenerator generator) {
        boolean result = true;

        generator.setModel(model);

        try {
            // generate all types?
            if (typeNames == null) {
                // make sure they didn't specify an entity name and no
                // service names
                if (serviceNames != null) {
                    buildContext.error(MessageFormat.format(resourceBundle.getString(DOES_NOT_SUPP_ENT), generator
                            .getClass().getName()));
                    return false;
                }

                Collection<StructuredType> typeCollection = model.getStructuredTypes();

                for (StructuredType sType : typeCollection) {
                    result = generateSingleStructuredType(generator, result, sType);
                }
            }
            // generate the requested types
            else {
                for (String name : typeNames) {
                    StructuredType sType = model.getStructuredType(name);
                    if (sType == null) {
                        buildContext
                                .error(MessageFormat.format(resourceBundle.getString("cantFindType"), name, modelFile));
                        result = false;
                    } else {
                        result = generateSingleStructuredType(generator, result, sType);
                    }
                }

            }
        } catch (IOException e) {
            // The same message key as for entity files is reused for structured-type file errors.
            buildContext.error(MessageFormat
                    .format(resourceBundle.getString("problemCreatingEntityFile"), e.toString()));

            return false;
        }

        return result;
    }

    private boolean generateSingleStructuredType(StructuredTypeGenerator generator, boolean result, StructuredType sType)
            throws IOException {
        buildContext.info(MessageFormat.format(resourceBundle.getString(GEN_CODE_4_TYPE), sType.getName()));

        // create the output file
        FileWriter out;

        // The file is opened before the generator is given the type. If opening fails, nothing is
        // generated for this type and the IOException reaches the caller.
        out = getOutputFile(sType.getName());

        generator.setStructuredType(sType);

        // generate the type and close the file
        result &= generator.generate(out);

        out.close();
        return result;
    }

    private FileWriter getOutputFile(String name) throws IOException {
        // The path is outputDir, a slash, then the bare item name, with no extension added. For
        // example, outputDir "." and name "Order" give "./Order". FileWriter replaces any existing
        // file at that path.
        String path = outputDir + "/" + name;

        try {
            // create the output file
            FileWriter out = new FileWriter(path);

            buildContext.info(MessageFormat.format(resourceBundle.getString("creatingFile"), path));

            return out;
        } catch (IOException e) {
            buildContext.error(MessageFormat.format(resourceBundle.getString("cantCreate"), path, e.toString()));
            // The failure is logged here and then rethrown. The caller's catch also reports it and
            // abandons the remaining items.
            throw e;
        }
    }

    private void showOutputFiles(Set<String> outputFiles, String message) {
        // display the file names if in verbose mode
        if (verbose) {
            // The message must be a MessageFormat pattern whose {0} takes the file name. Names
            // come from a HashSet, so their display order is not defined.
            for (String file : outputFiles) {
                buildContext.info(MessageFormat.format(message, file));
            }
        }
    }

    /**
     * @return the customizeGeneratorClassName
     */
    public String getCustomizeGeneratorClassName() {
        return customizeGeneratorClassName;
    }

    /**
     * @param className
     *            the customizeGeneratorClassName to set
     */
    public void setCustomizeGeneratorClassName(String className) {
        this.customizeGeneratorClassName = className;
    }

    /**
     * @return the modelFile
     */
    public String getModel() {
        return modelFile;
    }

    /**
     * @param modelFile
     *            the modelFile to set
     */
    public void setModel(String modelFile) {
        this.modelFile = modelFile;
    }

    /**
     * @return the outputDir
     */
    public String getOutputDir() {
        return outputDir;
    }

    /**
     * @param outputDir
     *            the outputDir to set
     */
    public void setOutputDir(String outputDir) {
        // A value set here survives processArgs only if no -o switch follows. When it is null,
        // processArgs replaces it with ".".
        this.outputDir = outputDir;
    }

    /**
     * @return the generateActionScript
     */
    public boolean isGenerateActionScript() {
        return generateActionScript;
    }

    /**
     * @param generateActionScript
     *            the generateActionScript to set
     */
    public void setGenerateActionScript(boolean generateActionScript) {
        this.generateActionScript = generateActionScript;
    }

    /**
     * @return the generateGravityActionScript
     */
    public boolean isGenerateGravityActionScript() {
        return generateGravityActionScript;
    }

    /**
     * @param generateGravityActionScript
     *            the generateGravityActionScript to set
     */
    public void setGenerateGravityActionScript(boolean generateGravityActionScript) {
        this.generateGravityActionScript = generateGravityActionScript;
    }

    /**
     * @return the springIntegration
     */
    public boolean isSpringIntegration() {
        return springIntegration;
    }

    /**
     * @param springIntegration
     *            the springIntegration to set
     */
    public void setSpringIntegration(boolean springIntegration) {
        this.springIntegration = springIntegration;
    }

    /**
     * @return the generateJava
     */
    public boolean isGenerateJava() {
        return generateJava;
    }

    /**
     * @param generateJava
     *            the generateJava to set
     */
    public void setGenerateJava(boolean generateJava) {
        this.generateJava = generateJava;
    }

    /**
     * @return the entityNames
     */
    public List<String> getEntityNames() {
        // Returns the held list itself, not a copy. Changes made through it affect later runs.
        return typeNames;
    }

    /**
     * @param entityNames
     *            the entityNames to set
     */
    public void setEntityNames(List<String> entityNames) {
        // This writes the same field as setTypeNames. The list is copied, so later changes to the
        // caller's list have no effect. A null argument throws NullPointerException, so it cannot
        // be used to clear the selection.
        this.typeNames = new ArrayList<String>(entityNames);
    }

    /**
     * @return the typeNames
     */
    public List<String> getTypeNames() {
        return typeNames;
    }

    /**
     * @param typeNames
     *            the typeNames to set
     */
    public void setTypeNames(List<String> typeNames) {
        // The list is copied, and a null argument throws NullPointerException. An empty list still
        // counts as a selection and disables the wholesale generators.
        this.typeNames = new ArrayList<String>(typeNames);
    }

    /**
     * @return the serviceNames
     */
    public List<String> getServiceNames() {
        return serviceNames;
    }

    /**
     * @param serviceNames
     *            the serviceNames to set
     */
    public void setServiceNames(List<String> serviceNames) {
        // The list is copied, and a null argument throws NullPointerException. An empty list still
        // counts as a selection and switches targets to their per-service generators.
        this.serviceNames = new ArrayList<String>(serviceNames);
    }

    /**
     * @return the templateDir
     */
    public String getTemplateDir() {
        return templateDir;
    }

    /**
     * @param templateDir
     *            the templateDir to set
     */
    public void setTemplateDir(String templateDir) {
        // Used only by generators implementing TemplateGenerator.
        this.templateDir = templateDir;
    }

    /**
     * @return the verbose
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * @param verbose
     *            the verbose to set
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

}
