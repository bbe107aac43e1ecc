/*
 * Registers the filter functions as BuiltinFunctions in a single service named "Filter". Static
 * fields initialize in textual order, so SERVICE comes first and every later initializer adds into
 * it. No entry has a category, and none is numeric. The comparisons share one shape built by
 * compare: two opaque operands and a boolean result. like and notLike take strings, contains and
 * notContains take a collection and an element, and ascending and descending return void.
 */
package fiber.core.impl.service;

import fiber.core.api.service.Function;
import fiber.core.impl.service.StandardFunctionsService.BuiltinFunction;

/**
 * The filter functions, the service "Filter", callable by their bare names in the criteria and
 * order terms of filters, where they are written as JPQL operators.
 */
public class FilterFunctionsService
{
    public static final ServiceImpl SERVICE = new ServiceImpl(null, "Filter");

    /**
     * Each comparison goes through compare, so all six get the same left/right opaque signature.
     */
    public static final Function EQUALS = compare("equals");
    public static final Function NOT_EQUALS = compare("notEquals");
    public static final Function LIKE = BuiltinFunction.add(SERVICE, "like", null, false, "boolean", "value", "string", "pattern", "string");
    public static final Function NOT_LIKE = BuiltinFunction.add(SERVICE, "notLike", null, false, "boolean", "value", "string",
        "pattern", "string");
    public static final Function CONTAINS = BuiltinFunction.add(SERVICE, "contains", null, false, "boolean", "collection", "opaque[]",
        "element", "opaque");
    public static final Function NOT_CONTAINS = BuiltinFunction.add(SERVICE, "notContains", null, false, "boolean", "collection",
        "opaque[]", "element", "opaque");
    public static final Function GREATER_THAN = compare("greaterThan");
    public static final Function GREATER_EQUALS = compare("greaterEquals");
    public static final Function LESS_THAN = compare("lessThan");
    public static final Function LESS_EQUALS = compare("lessEquals");
    /**
     * These return void rather than boolean, unlike the condition functions above.
     */
    public static final Function ASCENDING = BuiltinFunction.add(SERVICE, "ascending", null, false, "void", "value", "opaque");
    public static final Function DESCENDING = BuiltinFunction.add(SERVICE, "descending", null, false, "void", "value", "opaque");

    /**
     * Adds the named function to SERVICE with parameters "left" and "right", both opaque, and
     * returns the registered function.
     */
    private static Function compare(String name)
    {
        return BuiltinFunction.add(SERVICE, name, null, false, "boolean", "left", "opaque", "right", "opaque");
    }
}
