package fiber.core.impl;

import fiber.core.api.AnnotationValidator;
import fiber.core.api.BuildContext;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.scope.Resolver;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.BaseTypes;
import fiber.core.impl.entity.StructuredTypeImpl;
import fiber.core.impl.scope.ResolverImpl;
import fiber.core.impl.type.CollectionTypeImpl;
import fiber.core.impl.type.base.BaseTypesImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A model: its entities and views (structured types) and services in the order of the model file,
 * and the annotation validators that run when it is resolved.
 */
public class ModelImpl extends DeclarationImpl implements Model
{
    private final Map<String, StructuredType> types = new LinkedHashMap<String, StructuredType>();
    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    private final Map<String, AnnotationValidator> validators = new LinkedHashMap<String, AnnotationValidator>();
    private boolean resolved;

    public ModelImpl(Location location, String name)
    {
        super(location, name);
    }

    public void addStructuredType(StructuredTypeImpl type)
    {
        types.put(type.getName(), type);
    }

    public void addService(Service service)
    {
        services.put(service.getName(), service);
    }

    public Entity getEntity(String name)
    {
        StructuredType type = types.get(name);
        return type instanceof Entity ? (Entity) type : null;
    }

    public Collection<Entity> getEntities()
    {
        List<Entity> entities = new ArrayList<Entity>();
        for (StructuredType type : types.values())
        {
            if (type instanceof Entity)
                entities.add((Entity) type);
        }
        return entities;
    }

    public Service getService(String name)
    {
        return services.get(name);
    }

    public Collection<Service> getServices()
    {
        return new ArrayList<Service>(services.values());
    }

    public StructuredType getStructuredType(String name)
    {
        return types.get(name);
    }

    public Collection<StructuredType> getStructuredTypes()
    {
        return new ArrayList<StructuredType>(types.values());
    }

    public AnnotationValidator getAnnotationValidator(String id)
    {
        return validators.get(id);
    }

    /**
     * Registers the validator under its id, in place of any registered under the same id. It runs
     * when the model is next resolved.
     */
    public void registerAnnotationValidator(AnnotationValidator validator)
    {
        validators.put(validator.getId(), validator);
    }

    public boolean isResolved()
    {
        return resolved;
    }

    public boolean resolve(BuildContext buildContext)
    {
        return resolve(buildContext, false);
    }

    /**
     * Runs the resolution stages over every structured type and service, stopping after a stage
     * that reported errors, and then the registered validators. A model resolved without errors is
     * not resolved again unless force is true.
     *
     * @return false when errors were reported or a stage failed
     */
    public boolean resolve(BuildContext buildContext, boolean force)
    {
        if (resolved && !force)
            return true;
        Resolver resolver = new ResolverImpl(this);
        List<Object> definitions = new ArrayList<Object>(types.values());
        definitions.addAll(services.values());
        buildContext.pushErrorCount();
        boolean ok = true;
        for (int stage = Resolvable.BUILD; ok && stage <= Resolvable.GUARDS; stage++)
        {
            for (Object definition : definitions)
                ok &= ((Resolvable) definition).runStage(stage, resolver, buildContext);
        }
        if (ok)
        {
            for (AnnotationValidator validator : new ArrayList<AnnotationValidator>(validators.values()))
                validate((AbstractAnnotationValidator) validator, resolver, buildContext);
        }
        resolved = buildContext.popErrorCount() == 0 && ok;
        return resolved;
    }

    private void validate(AbstractAnnotationValidator validator, Resolver resolver, BuildContext buildContext)
    {
        validator.buildContext = buildContext;
        validator.resolver = resolver;
        validator.preProcess();
        validator.visitModel(this);
        for (StructuredType type : types.values())
            ((StructuredTypeImpl) type).acceptAnnotationValidator(validator);
        for (Service service : services.values())
            service.acceptAnnotationValidator(validator);
        validator.postProcess();
    }

    public BaseTypes getBaseTypes()
    {
        return BaseTypesImpl.getInstance();
    }

    /**
     * Finds a type by the name a model file gives it: a base type, "X[]" for a collection of X, or
     * an entity or view of the model.
     *
     * @return the type, or null after reporting an unknown name at location
     */
    public static Type findType(Model model, String name, Location location, BuildContext buildContext)
    {
        if (name.endsWith("[]"))
        {
            Type element = findType(model, name.substring(0, name.length() - 2).trim(), location, buildContext);
            return element == null ? null : new CollectionTypeImpl(element);
        }
        Type type = BaseTypesImpl.getInstance().getType(name);
        if (type == null)
            type = model.getStructuredType(name);
        if (type == null)
            buildContext.error(location, "Unknown type \"{0}\"", name);
        return type;
    }
}
