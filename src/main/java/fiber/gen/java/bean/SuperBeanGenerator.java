/*
 * Configures the shared Java class generator with the super-bean template and a file name formed
 * from the entity name by javaGenerationUtils.formatSuperName; with a null entity only the
 * template is set.
 */
package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

/**
 * Generates the super bean class, _Super_&lt;Entity&gt;.java, rewritten on every run.
 */
public class SuperBeanGenerator extends JavaClassGenerator {
    public static final String SUPER_BEAN_TEMPLATE = "JavaBeanSuper.ftl";

    public SuperBeanGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, entity, packageMap, buildContext);
        setTemplateName(SUPER_BEAN_TEMPLATE);
        if (entity != null)
            setFilename(javaGenerationUtils.formatSuperName(entity.getName()) + ".java");
    }
}
