package fiber.gen.as;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.MethodType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.api.type.TypeVisitor;
import fiber.core.api.view.View;
import fiber.core.impl.type.base.OpaqueTypeImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.ImportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the ActionScript name of a type. Names outside the top-level package are registered with
 * the import manager, which also decides whether they are written qualified.
 */
public class ASTypeFormatter implements TypeVisitor
{
    /** ActionScript names of the base types, by model name; qualified ones are imported. */
    private static final Map<String, String> BASE_TYPE_NAMES = new HashMap<String, String>();

    static
    {
        BASE_TYPE_NAMES.put("boolean", "Boolean");
        BASE_TYPE_NAMES.put("int", "int");
        BASE_TYPE_NAMES.put("long", "Number");
        BASE_TYPE_NAMES.put("float", "Number");
        BASE_TYPE_NAMES.put("double", "Number");
        BASE_TYPE_NAMES.put("string", "String");
        BASE_TYPE_NAMES.put("char", "String");
        BASE_TYPE_NAMES.put("date", "Date");
        BASE_TYPE_NAMES.put("blob", "flash.utils.ByteArray");
        BASE_TYPE_NAMES.put("void", "void");
    }

    protected static final String COLLECTION_CLASS = "mx.collections.ArrayCollection";

    protected final ImportManager importManager;
    protected final Model model;

    public ASTypeFormatter(ImportManager importManager, Model model, BuildContext buildContext)
    {
        this.importManager = importManager;
        this.model = model;
    }

    public Object visitBaseType(Type type)
    {
        String name = BASE_TYPE_NAMES.get(type.getExpression());
        if (name == null)
            return "Object";
        return name.indexOf('.') > 0 ? importManager.addImport(name, false) : name;
    }

    public Object visitOpaqueType(OpaqueTypeImpl opaqueType)
    {
        return "Object";
    }

    /**
     * Every collection is an ArrayCollection, whatever its element type.
     */
    public Object visitCollectionType(CollectionType collectionType)
    {
        return importManager.addImport(COLLECTION_CLASS, false);
    }

    /**
     * @return the parameter list in ActionScript form, e.g. "(name:String, count:int)"
     */
    public Object visitFunctionType(FunctionType functionType)
    {
        List<String> params = new ArrayList<String>();
        for (int i = 0; i < functionType.getArity(); i++)
            params.add(functionType.getParameterName(i) + ":" + functionType.getParameterType(i).accept(this));
        return "(" + StringUtils.join(params.iterator(), ", ") + ")";
    }

    public Object visitMethodType(MethodType methodType)
    {
        return visitFunctionType(methodType);
    }

    public Object visitEntity(Entity entity)
    {
        return visitStructuredType(entity);
    }

    public Object visitView(View view)
    {
        return visitStructuredType(view);
    }

    /**
     * A type of the model is imported from the package its annotations give it.
     */
    private Object visitStructuredType(StructuredType type)
    {
        String packageName = new ASPackageNameResolver().getPackage(model, type);
        return importManager.addImport(packageName + "." + type.getName(), false);
    }
}
