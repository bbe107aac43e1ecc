package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.core.api.service.Service;
import fiber.gen.api.ServiceGenerator;

import java.io.Writer;

/**
 * A {@link fiber.gen.api.ServiceGenerator} implementation that renders a
 * {@link fiber.core.api.service.Service} in a model with a Freemarker template.
 */
public class FreemarkerServiceGenerator extends FreemarkerModelGenerator implements ServiceGenerator {

    /**
     * Reserved, so a caller cannot replace the rendered service through addContextVariable.
     */
    protected static final String SERVICE = "service";

    static {
        FreemarkerModelGenerator.reservedContextVariables.add(SERVICE);
    }

    protected Service service;

    /**
     * Returns a new generator instance that is using the specified {@link fiber.core.api.BuildContext}.
     */
    public FreemarkerServiceGenerator(BuildContext buildContext) {
        super(buildContext);
    }

    /**
     * Returns a new generator instance that is using a default {@link fiber.core.api.BuildContext} instance.
     */
    public FreemarkerServiceGenerator() {
        this(null);
    }

    /**
     * Sets the service to render.
     */
    public void setService(Service service) {
        this.service = service;
        super.contextVariables.put(SERVICE, service);
    }

    /**
     * {@inheritDoc}
     *
     * @throws java.lang.IllegalStateException  The service is not set.
     */
    public boolean generate(Writer writer) {
        validateService();
        return super.generate(writer);
    }

    /**
     * Ensures that the model and the service are set.
     *
     * @throws java.lang.IllegalStateException     The model or service instance is {@code null}.
     */
    public void validateService() {
        if (model == null)
            throw new IllegalStateException("model cannot be null");
        if (service == null)
            throw new IllegalStateException("service cannot be null");
    }
}
