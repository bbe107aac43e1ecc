package fiber.gen.freemarker;

import fiber.core.api.BuildContext;

import freemarker.template.Template;

/**
 * A generator that renders a part of a model with a Freemarker template.
 */
public interface FreemarkerGenerator {

    void setTemplateName(String templateName);

    void setTemplateSource(String templateSource);

    void setTemplatePath(String templatePath);

    void addContextVariable(String name, Object value);

    void setBuildContext(BuildContext buildContext);

    Template loadTemplate();
}
