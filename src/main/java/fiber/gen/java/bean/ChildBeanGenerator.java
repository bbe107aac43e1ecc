package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

/**
 * Generates the child bean class, &lt;Entity&gt;.java. An existing file is never overwritten, so it can be edited.
 */
public class ChildBeanGenerator extends JavaClassGenerator {
    public static final String CHILD_BEAN_TEMPLATE = "JavaBeanChild.ftl";

    public ChildBeanGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, entity, packageMap, buildContext);
        setTemplateName(CHILD_BEAN_TEMPLATE);
        if (entity != null)
            setFilename(entity.getName() + ".java");
        setOverwrite(false);
    }
}
