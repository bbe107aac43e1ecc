package fiber.gen.freemarker;

import fiber.core.api.BuildContext;
import fiber.core.api.entity.Entity;
import fiber.gen.api.EntityGenerator;

import java.io.Writer;

/**
 * A {@link fiber.gen.api.EntityGenerator} implementation that renders an {@link fiber.core.api.entity.Entity} instance in a model with
 * a Freemarker template.
 */
public class FreemarkerEntityGenerator extends FreemarkerModelGenerator implements EntityGenerator {

    /**
     * Added to the reserved set below, so a caller cannot replace the rendered entity through
     * addContextVariable.
     */
    protected static final String ENTITY = "entity";

    static {
        // The set is static and shared, so once this class is initialized, "entity" is rejected by
        // addContextVariable on every generator, not only on entity generators.
        FreemarkerModelGenerator.reservedContextVariables.add(ENTITY);
    }

    protected Entity entity;

    /**
     * Returns a new generator instance that is using the specified {@link fiber.core.api.BuildContext}.
     * @param buildContext  The {@code BuildContext} instance to notify of build errors, warnings, etc. while
     *                      the code is generated
     */
    public FreemarkerEntityGenerator(BuildContext buildContext) {
        super(buildContext);
    }

    /**
     * Returns a new generator instance that is using a default {@link fiber.core.api.BuildContext} instance.
     */
    public FreemarkerEntityGenerator() {
        this(null);
    }

    /**
     * Sets the {@link fiber.core.api.entity.Entity} to render.
     *
     * @param entity    The entity to render.
     *
     * @throws java.lang.IllegalArgumentException   The entity object is not a component of the current {@link #setModel(fiber.core.api.Model)}.
     * @throws java.lang.IllegalStateException      The entity object or the model is {@code null}.
     */
    public void setEntity(Entity entity) {
        // Stored before validating so that validateEntity checks the new entity against the
        // current model. The model must therefore be set first.
        this.entity = entity;
        validateEntity();
        // Put into the map directly, because addContextVariable rejects reserved names such as
        // this one.
        super.contextVariables.put(ENTITY, entity);
    }

    /**
     * {@inheritDoc}
     *
     * @throws java.lang.IllegalStateException  The entity instance is {@code null} and therefore not set in this
     *                                          {@code FreemarkerEntityGenerator} instance.
     */
    public boolean generate(Writer writer) {
        // Checked before the model, so a missing entity is reported ahead of a missing model.
        if (entity == null) throw new IllegalStateException("entity not set");
        return super.generate(writer);
    }

    /**
     * Ensures that the current combination of model and entity are valid.
     *
     * @throws java.lang.IllegalStateException     The model or entity instance is {@code null}.
     * @throws java.lang.IllegalArgumentException  The model does not contain the entity.
     */
    protected void validateEntity() {
        if (model == null)
            throw new IllegalStateException("model cannot be null");
        if (entity == null)
            throw new IllegalStateException("entity cannot be null");
        // The lookup is by name only, so any entity whose name the model knows passes, even a
        // different object.
        if (model.getEntity(entity.getName()) == null)
            throw new IllegalArgumentException("model does not contain entity");
    }
}
