package fiber.core.impl;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Method;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.scope.Resolver;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.view.Source;
import fiber.core.api.view.View;

/**
 * Base of the annotation validators. When a model is resolved it sets buildContext and resolver,
 * then calls preProcess, visitModel, for each structured type visitEntity or visitView followed by
 * its id properties, data properties, methods and, of an entity, filters (inside the type's scope, so that
 * getResolver().getAmbientEntity() is the entity), for each service visitService followed by its
 * functions, and last postProcess. Each visit returns false when it found the visited part
 * invalid; all accept by default.
 */
public abstract class AbstractAnnotationValidator implements AnnotationValidator
{
    protected BuildContext buildContext;
    protected Resolver resolver;

    public Resolver getResolver()
    {
        return resolver;
    }

    public boolean preProcess()
    {
        return true;
    }

    public boolean postProcess()
    {
        return true;
    }

    public boolean visitModel(Model model)
    {
        return true;
    }

    public boolean visitEntity(Entity entity)
    {
        return true;
    }

    /**
     * Visits the view's sources.
     */
    public boolean visitView(View view)
    {
        boolean valid = true;
        for (Source source : view.getSources())
            valid &= visitSource(source);
        return valid;
    }

    /**
     * Not called by the model; validators call it for entities and views as they need.
     */
    public boolean visitStructuredType(StructuredType structuredType)
    {
        return true;
    }

    public boolean visitSource(Source source)
    {
        return true;
    }

    public boolean visitService(Service service)
    {
        return true;
    }

    public boolean visitFunction(Function function)
    {
        return true;
    }

    public boolean visitMethod(Method method)
    {
        return true;
    }

    public boolean visitDataProperty(DataProperty dataProperty)
    {
        return true;
    }

    public boolean visitIdProperty(IdProperty idProperty)
    {
        return true;
    }

    public boolean visitCriteriaFilter(CriteriaFilter filter)
    {
        return true;
    }

    public boolean visitPassthroughFilter(PassthroughFilter filter)
    {
        return true;
    }
}
