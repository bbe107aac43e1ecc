/*
 * Configures the shared Java class generator to render the id-bean template, naming the output
 * file after the entity's id class as formatted by javaGenerationUtils; a null entity leaves the
 * file name unset.
 */
package fiber.gen.java.bean;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.java.JavaClassGenerator;

import java.util.Map;

/**
 * Generates the id class of an entity with a composite key, &lt;Entity&gt;PK.java.
 */
public class IdBeanGenerator extends JavaClassGenerator {
    public static final String ID_BEAN_TEMPLATE = "JavaBeanId.ftl";

    public IdBeanGenerator(Model model, Entity entity, Map<String, String> packageMap, BuildContext buildContext) {
        super(model, entity, packageMap, buildContext);
        setTemplateName(ID_BEAN_TEMPLATE);
        if (entity != null)
            setFilename(javaGenerationUtils.formatIdClassName(entity) + ".java");
    }
}
