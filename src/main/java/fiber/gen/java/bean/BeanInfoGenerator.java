/*
 * Configures the shared Java class generator to render the bean-info template for one entity into
 * a file named after the entity plus "BeanInfo.java"; with a null entity only the template is set.
 */
package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

/**
 * Generates the java.beans BeanInfo, &lt;Entity&gt;BeanInfo.java, which names the properties whose getters Introspector would misread.
 */
public class BeanInfoGenerator extends JavaClassGenerator {
    public static final String BEAN_INFO_TEMPLATE = "JavaBeanInfo.ftl";

    public BeanInfoGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, entity, packageMap, buildContext);
        setTemplateName(BEAN_INFO_TEMPLATE);
        if (entity != null)
            setFilename(entity.getName() + "BeanInfo.java");
    }
}
