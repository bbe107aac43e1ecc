/*
 * Sets up a service class generator for the child service class: it uses the child template, names
 * the output file after the service, and turns overwriting off.
 */
package fiber.gen.java.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.gen.java.JavaServiceClassGenerator;

import java.util.Map;

/**
 * <p>
 * Handles generation of child service classes.
 * </p>
 * 
 */
public class ChildServiceGenerator extends JavaServiceClassGenerator {

    public static final String CHILD_SERVICE_CLASS_TEMPLATE = "JavaServiceChild.ftl";

    /**
     * With a null service no filename is set.
     */
    public ChildServiceGenerator(Model model, Service service, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, service, packageMap, buildContext);
        setTemplateName(CHILD_SERVICE_CLASS_TEMPLATE);
        if (service != null) {
            setFilename(service.getName() + ".java");
        }
        setOverwrite(false);
    }

}
