/*
 * Writes one ActionScript wrapper file for a service by rendering Freemarker templates into a file
 * named by setFilename, in a directory derived from the service's package. Setters feed the
 * template context: model plus package map produce typeHelper and termFormatter, the service
 * produces serviceType and serializerMap, and managed-service info adds managedEntities and
 * functionMap for this service. generate(path) validates and resolves the model, builds the
 * package map and managed info when none were given, writes the file, and removes it if rendering
 * fails. The relative path goes into potentialGeneratedFilePath, and also into
 * lastGeneratedFilePath on success.
 */
package fiber.gen.as.wrapper;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASTermFormatter;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.utils.ASGenerationUtils;
import fiber.gen.freemarker.FreemarkerServiceGenerator;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Create the ActionScript wrapper files for a service
 */
public class ASServiceGenerator extends FreemarkerServiceGenerator
{
    public static final String AdobePatentID_B1086 = "AdobePatentID=\"B1086\"";
    
    /** A map of the package names */
    protected Map<String, String> packageMap;
    
    /** The name to use for the generated file */
    protected String filename;
    
    /** If false the generator will not overwrite existing code */
    protected boolean overwrite = true;
    
    /**
     * Exposed to templates as the util context variable.
     */
    protected ASGenerationUtils asGenerationUtils;
    /**
     * Per-service info keyed by service name; validateModel fills it when none was supplied.
     */
    protected Map<String, ASGenServiceInfo> managingServiceInfo;
    
    /**
     * Constructs an ASServiceGenerator instance for generation of an ActionScript service wrapper class
     * (or classes).
     * 
     *  @param model the namespace model
     *  @param service the service
     *  @param packageMap a map of package names
     *  @param buildContext the build context
     */
    public ASServiceGenerator(final Model model, final Service service, final Map<String, String> packageMap,
            final BuildContext buildContext)
    {
        super(buildContext);
        
        // A null model or service is skipped, but setPackageMap always runs, so packageMap exists
        // as a context entry even when null. Helpers are created once model and package map are
        // both set, whichever setter comes last.
        if (model != null)
        {
            setModel(model);
        }
        if (service != null)
        {
            setService(service);
        }
        
        setPackageMap(packageMap);
        asGenerationUtils = new ASGenerationUtils();
        addContextVariable("util", asGenerationUtils);
    }
    
    @Override
    public void setModel(final Model model)
    {
        super.setModel(model);
        setupHelpers();
    }
    
    @Override
    public void setService(final Service service)
    {
        // Recomputed for each service set, so replacing the service refreshes serviceType and
        // serializerMap.
        super.setService(service);
        addContextVariable("serviceType", ASGenerationUtils.getServiceType(service));
        addContextVariable("serializerMap", buildSerializerMap(service));
    }
    
    /**
     * Adds managedEntities and functionMap only when a service is already set and has an entry in
     * the map. Otherwise the map is stored and the context is left as it was.
     */
    public void setManagedServicesInfo(final Map<String, ASGenServiceInfo> managedServicesInfo)
    {
        this.managingServiceInfo = managedServicesInfo;
        if (managingServiceInfo != null && service != null)
        {
            final ASGenServiceInfo serviceInfo = managingServiceInfo.get(service.getName());
            if (serviceInfo != null)
            {
                addContextVariable("managedEntities", serviceInfo.getManagedEntities());
                addContextVariable("functionMap", serviceInfo.getFunctionInfoMap());
            }
        }
    }
    
    /**
     * Rebuilds the type helper and term formatter, since both depend on the package map.
     */
    public void setPackageMap(final Map<String, String> packageMap)
    {
        this.packageMap = packageMap;
        addContextVariable("packageMap", packageMap);
        setupHelpers();
    }
    
    public Map<String, String> getPackageMap()
    {
        return packageMap;
    }
    
    public void setFilename(final String filename)
    {
        this.filename = filename;
    }
    
    public void setOverwrite(final boolean overwrite)
    {
        this.overwrite = overwrite;
    }
    
    /**
     * Gives each distinct SerializationFilter value a variable name numbered from zero in order of
     * first appearance: the service annotation first, then the functions in service order. Service
     * filter F1 with functions using F2, F1 and F3 gives F1 to serializer0, F2 to serializer1 and
     * F3 to serializer2; the repeated F1 keeps serializer0.
     */
    private static Map<String, String> buildSerializerMap(final Service service)
    {
    	int serialVarCount = 0;
    	final HashMap<String,String> serializerMap = new HashMap<String,String>();
    	String serialFilter = service.getAnnotationItem("ActionScriptGeneration", "SerializationFilter");
		if(serialFilter != null)
		{
			serializerMap.put(serialFilter, "serializer" + serialVarCount++);
		}
		for(final Function function : service.getFunctions())
		{
			serialFilter = function.getAnnotationItem("ActionScriptGeneration", "SerializationFilter");
			if(serialFilter != null && serializerMap.get(serialFilter) == null)
			{
				serializerMap.put(serialFilter, "serializer" + serialVarCount++);
			}
		}
		
		return serializerMap;
    }

    /**
     * Bracketed by push/pop, so only errors raised here count. This includes errors from building
     * managed-service info, which happens only when none was supplied.
     */
    protected boolean validateModel()
    {
        if (model.getAnnotationValidator("fiber.tools.annotations.ClientSideValidator") == null)
        {
            model.registerAnnotationValidator(new ClientSideValidator());
        }
        buildContext.pushErrorCount();        
        if (!model.isResolved())
        {
            model.resolve(buildContext, false);
        }
        if (managingServiceInfo == null)
        {
            setManagedServicesInfo(ASGenerationUtils.buildManagingServiceInfo(model, buildContext));
        }
        return(buildContext.popErrorCount() == 0);
    }
    
    /**
     * Turns the service's dotted package name into a relative directory, so a.b.c becomes a/b/c.
     */
    protected String getPackagePrefix(final Map<String,String> packageMap)
    {
        final String packageName = packageMap.get(service.getName());
        return(StringUtils.replaceChars(packageName, '.', '/'));
    }
    
    /**
     * Generate the ActionScript wrapper template for a service.
     *  
     * @param path the root output path where the generated files will be placed.
     * @return true if the generation was successful
     */
    public boolean generate(String path)
    {
        if (!validateModel())
        {
            return false;
        }

        // A missing package map is derived from the model's ActionScriptGeneration annotations,
        // which also rebuilds the helpers.
        if (packageMap == null)
        {
            setPackageMap(ASGenerationUtils.buildPackageMap(model, "ActionScriptGeneration"));
        }
        
        try
        {
            final String packagePrefix = getPackagePrefix(packageMap);
            path = path + "/" + packagePrefix;
            
            final File outputPath = new File(path);
    
            // A directory that cannot be created only triggers a warning. If it is still missing,
            // opening the file below throws FileNotFoundException, which is handled as an I/O
            // error.
            if (!outputPath.exists() && !outputPath.mkdirs())
            {
                buildContext.warn("Unable to create directory {0}", new Object[]{outputPath.getPath()});
            }
            
            final File classfile = new File(path, filename);
            
            // Cleared first, so any early return or failure leaves no recorded output. The
            // potential path is relative to the root, for example a/b/c/Name.as.
            lastGeneratedFilePath = null;
            potentialGeneratedFilePath = packagePrefix + "/" + filename;
            
            // An existing file with overwrite disabled counts as success without writing; only the
            // potential path is recorded.
            if (!overwrite && classfile.exists())
            {
                return true;
            }
            
            final Writer baseWriter = new FileWriter(classfile);
            try
            {
                final boolean success = generate(baseWriter);
                if (!success)
                {
                    // The partial output is removed once the writer is closed.
                    baseWriter.close();
                    // The writer is already closed at this point; the second close in finally has
                    // no effect on a closed writer.
                    if (classfile.exists())
                    {
                        if (!classfile.delete())
                        {
                            buildContext.warn("Unable to delete failed file {0}", new Object[] { classfile.getPath()});
                        }
                    }
                    
                    return false;
                }
            }
            finally
            {
                baseWriter.close();
            }
            
            // Set only after rendering succeeded and the writer closed without error.
            lastGeneratedFilePath = potentialGeneratedFilePath;
            
            return true;
        }
        catch (final IOException e)
        {
            // Any I/O failure, including opening or closing the file, is reported as a build error
            // and returns false.
            buildContext.error(
                    "An I/O exception occurred during value object generation for entity \"{0}\".  " + "Error: \"{1}\"",
                    new Object[] { service.getName(), e.toString() });

            return false;
        }
    }

    /**
     * Does nothing until both model and package map are set, and passes no context type to the
     * helper.
     */
    protected void setupHelpers()
    {
        if (model != null && packageMap != null)
        {
            final ASTypeHelper typeHelper = getTypeHelper(model, buildContext, packageMap, null);
            addContextVariable("typeHelper", typeHelper);
            addContextVariable("termFormatter", new ASTermFormatter(typeHelper, model, buildContext));
        }
    }

    /**
     * Override to change how types are formatted for the templates.
     */
    protected ASTypeHelper getTypeHelper(final Model model, final BuildContext buildContext,
            final Map<String, String> packageMap, final StructuredType contextType)
    {
        return new ASServiceGenTypeHelper(model, buildContext, packageMap, contextType);
    }
}
