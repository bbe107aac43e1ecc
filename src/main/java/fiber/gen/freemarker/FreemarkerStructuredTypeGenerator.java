package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.core.api.type.StructuredType;
import fiber.gen.api.StructuredTypeGenerator;

import java.io.Writer;

/**
 * A {@link fiber.gen.api.StructuredTypeGenerator} implementation that renders a
 * {@link fiber.core.api.type.StructuredType} (an entity or a view) in a model with a Freemarker template.
 */
public class FreemarkerStructuredTypeGenerator extends FreemarkerModelGenerator implements StructuredTypeGenerator {

    /**
     * Reserved, so a caller cannot replace the rendered type through addContextVariable.
     */
    protected static final String TYPE = "type";

    static {
        FreemarkerModelGenerator.reservedContextVariables.add(TYPE);
    }

    protected StructuredType type;

    /**
     * Returns a new generator instance that is using the specified {@link fiber.core.api.BuildContext}.
     */
    public FreemarkerStructuredTypeGenerator(BuildContext buildContext) {
        super(buildContext);
    }

    /**
     * Returns a new generator instance that is using a default {@link fiber.core.api.BuildContext} instance.
     */
    public FreemarkerStructuredTypeGenerator() {
        this(null);
    }

    /**
     * Sets the type to render; the model must be set first.
     *
     * @throws java.lang.IllegalArgumentException   The type is not a component of the current model.
     * @throws java.lang.IllegalStateException      The type or the model is {@code null}.
     */
    public void setStructuredType(StructuredType type) {
        this.type = type;
        validateStructuredType();
        super.contextVariables.put(TYPE, type);
    }

    /**
     * {@inheritDoc}
     *
     * @throws java.lang.IllegalStateException  The type is not set.
     */
    public boolean generate(Writer writer) {
        if (type == null) throw new IllegalStateException("type not set");
        return super.generate(writer);
    }

    /**
     * Ensures that the model holds the type.
     *
     * @throws java.lang.IllegalStateException     The model or type instance is {@code null}.
     * @throws java.lang.IllegalArgumentException  The model does not contain the type.
     */
    protected void validateStructuredType() {
        if (model == null)
            throw new IllegalStateException("model cannot be null");
        if (type == null)
            throw new IllegalStateException("type cannot be null");
        if (model.getStructuredType(type.getName()) == null)
            throw new IllegalArgumentException("model does not contain type");
    }
}
