package fiber.gen.tools;

import fiber.core.api.Location;
import fiber.core.impl.BuildContextImpl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This is an Ant task that generates code using FiberGen.
 */
public class FiberGenTask extends Task
{

    /**
     * Every setter forwards straight to this generator, so attribute values take effect only
     * through it.
     */
    private FiberGen fiberGen;

    /**
     * Initialized before the constructor body runs, so the generator never receives a null build
     * context.
     */
    FiberGenAntTaskBuildContext context = new FiberGenAntTaskBuildContext();
    
    /**
     * Outputs an error message and stops the build.
     */
    public class FiberGenAntTaskBuildContext extends BuildContextImpl
    {

        /**
         * Any reported error ends the build at once, because each call throws a BuildException.
         */
        public void error(final Location location, final String msg,
                final Object... args)
        {
            // A null location leaves the position empty, giving "ERROR : message".
            String error = new StringBuffer("ERROR ").append(
                location != null ? location.toString() : "").append(": ")
                .append(args != null ? MessageFormat.format(msg, args) : msg).toString();
            
            throw new BuildException(error);
        }
        
    }
    
    /**
     * Creates a new task.
     */
    public FiberGenTask() 
    {
        fiberGen = new FiberGen();
        fiberGen.setBuildContext(context);
    }
    
    /**
     * Executes the task. 
     * 
     * @throws BuildException
     *             When there is an error in the build.
     */
    public void execute() throws BuildException
    {
        // The null argument passes no extra arguments to the generator run. The generators report
        // to build contexts of their own, so a failed run is known only from its result.
        if (!fiberGen.run(null))
            throw new BuildException("Code generation from the model " + fiberGen.getModel() + " failed");
    }
    
    /**
     * Sets the model file to use.
     * 
     * @param modelFile The model to load.
     */
    public void setModel(final String modelFile)
    {
        fiberGen.setModel(modelFile);
    }

    /**
     * Sets the directory to write the generated code to.
     * @param outputDir
     */
    public void setOutputDir(String outputDir)
    {
        fiberGen.setOutputDir(outputDir);
    }
    
    /**
     * Sets which entities to generate code for.
     * 
     * @param entityNames A comma separated string with the entities to load.
     */
    public void setEntities(String entityNames) 
    {
        // "A, B" becomes ["A", "B"]; consecutive commas yield no empty entry.
        List<String> entityList = convertToList(entityNames);
        
        fiberGen.setEntityNames(entityList);
    }
    
    /**
     * Sets which views to generate code for.
     * 
     * @param viewNames A comma separated string with the views to load.
     */
    public void setViews(String viewNames) 
    {
        List<String> viewList = convertToList(viewNames);
        
        fiberGen.setTypeNames(viewList);
    }    

    /**
     * Sets which services to generate code for.
     * 
     * @param serviceNames A comma separated string with the service to load.
     */
    public void setServices(String serviceNames) 
    {
        List<String> serviceList = convertToList(serviceNames);
        
        fiberGen.setServiceNames(serviceList);
    }    

    /**
     * Sets the directory to load the code generator templates from.
     * 
     * @param templateDir The path to the directory with the templates.
     */
    public void setTemplateDir(String templateDir)
    {
        fiberGen.setTemplateDir(templateDir);
    }
    
    /**
     * Sets whether the fibergen task is verbose or not.
     * 
     * @param verbose
     */
    public void setVerbose(boolean verbose)
    {
        fiberGen.setVerbose(verbose);
    }

    /**
     * Sets the generator to use.
     */
    public void setGenerator(String generator)
    {
        fiberGen.setGenerator(generator);
    }    
    
    /**
     * StringTokenizer skips empty tokens, so "a,,b" gives ["a", "b"]. A token made only of spaces
     * still becomes an empty string after trimming.
     */
    private List<String> convertToList(String names) 
    {
        List<String> list = new ArrayList<String>();
        StringTokenizer tok = new StringTokenizer(names, ",");
        while (tok.hasMoreTokens()) 
        {
            list.add(tok.nextToken().trim());
        }
        return list;
    }
}
