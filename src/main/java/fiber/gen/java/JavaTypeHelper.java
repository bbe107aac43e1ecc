package fiber.gen.java;

import fiber.core.api.Model;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.util.NameUtil;
import fiber.gen.api.TypeHelper;
import fiber.gen.util.GenerationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes model types as Java type names: base types by their Java names, collections as
 * {@code List<...>}, entities and views by name. Library classes, entities and views are
 * recorded as imports and written unqualified.
 */
public class JavaTypeHelper implements TypeHelper {
    /** Base type name to Java name, and to the boxed name where that differs. */
    private static final Map<String, String> NAMES = new HashMap<String, String>();
    private static final Map<String, String> BOXED = new HashMap<String, String>();

    static {
        put("boolean", "boolean", "Boolean");
        put("int", "int", "Integer");
        put("long", "long", "Long");
        put("float", "float", "Float");
        put("double", "double", "Double");
        put("char", "char", "Character");
        put("string", "String", null);
        put("date", "java.util.Date", null);
        put("blob", "byte[]", null);
        put("opaque", "Object", null);
        put("void", "void", "Void");
    }

    private static void put(String baseType, String name, String boxed) {
        NAMES.put(baseType, name);
        if (boxed != null)
            BOXED.put(baseType, boxed);
    }

    protected final Model model;
    protected final Map<String, String> packageMap;
    protected final Set<String> imports = new TreeSet<String>();

    public JavaTypeHelper(Model model) {
        this.model = model;
        this.packageMap = GenerationUtils.buildPackageMap(model, GenerationUtils.ANNOT_GROUP_JAVA_GEN);
    }

    public String format(Type type) {
        return format(type, false);
    }

    /**
     * @return the Java name of the type, with primitives boxed
     */
    public String formatBoxed(Type type) {
        return format(type, true);
    }

    /**
     * @return true if the type is written as a Java primitive
     */
    public boolean isPrimitive(Type type) {
        return BOXED.containsKey(type.getExpression());
    }

    protected String format(Type type, boolean boxed) {
        if (type instanceof CollectionType)
            return addImport("java.util.List", false) + '<' + formatBoxed(((CollectionType) type).getElementType()) + '>';
        if (type.isStructuredType())
            return addImport(GenerationUtils.getQualifiedName(((StructuredType) type).getName(), packageMap, model), false);
        String name = boxed && BOXED.containsKey(type.getExpression()) ? BOXED.get(type.getExpression()) : NAMES.get(type.getExpression());
        if (name == null)
            return "Object";
        return name.indexOf('.') > 0 ? addImport(name, false) : name;
    }

    /**
     * The Java name of a model name, as the ActionScript side writes it: "first-name" becomes
     * "firstName".
     */
    public String formatName(String name) {
        return NameUtil.hyphensToCamelCase(name);
    }

    public String addImport(String qualifiedName, boolean alwaysReturnQualified) {
        imports.add(qualifiedName);
        return alwaysReturnQualified ? qualifiedName : NameUtil.unqualify(qualifiedName);
    }

    /**
     * @return the names recorded so far, sorted, leaving out those of java.lang and of the given
     *         package, which need no import
     */
    public Set<String> getImports(String homePackage) {
        Set<String> result = new TreeSet<String>();
        for (String name : imports) {
            String qualifier = NameUtil.qualifier(name);
            if (!qualifier.equals("") && !qualifier.equals("java.lang") && !qualifier.equals(homePackage))
                result.add(name);
        }
        return result;
    }
}
