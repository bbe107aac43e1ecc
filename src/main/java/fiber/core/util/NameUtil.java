package fiber.core.util;

import java.beans.Introspector;

/**
 * Helpers for model names and qualified names.
 */
public class NameUtil
{
    /**
     * "first-name" becomes "firstName".
     */
    public static String hyphensToCamelCase(String name)
    {
        StringBuilder sb = new StringBuilder(name.length());
        boolean upper = false;
        for (char c : name.toCharArray())
        {
            if (c == '-')
                upper = true;
            else
            {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /**
     * The name under which JavaBeans and JPA know the property of a model name, read from its
     * getter, "get" and the capitalized camel-case name: "first-name" becomes "firstName", while
     * "xCoord", read from getXCoord(), becomes "XCoord".
     */
    public static String propertyName(String name)
    {
        return Introspector.decapitalize(StringUtils.capitalize(hyphensToCamelCase(name)));
    }

    /**
     * "a.b.C" becomes "a.b"; an unqualified name gives "".
     */
    public static String qualifier(String qualifiedName)
    {
        int dot = qualifiedName.lastIndexOf('.');
        return dot < 0 ? "" : qualifiedName.substring(0, dot);
    }

    /**
     * "a.b.C" becomes "C".
     */
    public static String unqualify(String qualifiedName)
    {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }
}
