/*
 * Sets up a service class generator for the super service class: it uses the super template and,
 * when a service is given, names the output file from the service name passed through
 * formatSuperName with a ".java" suffix; overwriting keeps whatever the parent class sets.
 */
package fiber.gen.java.service;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.gen.java.JavaServiceClassGenerator;

import java.util.Map;

/**
 * <p>
 * Handles generation of super service classes.
 * </p>
 * 
 */
public class SuperServiceGenerator extends JavaServiceClassGenerator {

    public static final String SUPER_SERVICE_CLASS_TEMPLATE = "JavaServiceSuper.ftl";

    public SuperServiceGenerator(Model model, Service service, Map<String, String> packageMap,
                                 BuildContext buildContext) {
        super(model, service, packageMap, buildContext);
        setTemplateName(SUPER_SERVICE_CLASS_TEMPLATE);
        if (service != null) {
            setFilename(javaGenerationUtils.formatSuperName(service.getName()) + ".java");
        }
    }

}
