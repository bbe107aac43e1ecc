/*
 * Static string helpers for names and text. capitalize, uncapitalize and replaceChars hand back a
 * null string as is, while split gives an empty array for it.
 */
package fiber.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers; each accepts null where a string is expected.
 */
public class StringUtils
{
    public static String capitalize(String s)
    {
        // An empty string is returned unchanged, so charAt(0) is only reached on a non-empty
        // string, e.g. "name" becomes "Name".
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String uncapitalize(String s)
    {
        return s == null || s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    public static boolean containsIgnoreCase(String s, String search)
    {
        return s != null && search != null && s.toLowerCase().contains(search.toLowerCase());
    }

    public static boolean isBlank(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    public static String join(Iterator<String> iterator, String separator)
    {
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext())
        {
            sb.append(iterator.next());
            // The separator goes only between items: "a" and "b" with ", " give "a, b", and an
            // empty iterator gives "".
            if (iterator.hasNext())
                sb.append(separator);
        }
        return sb.toString();
    }

    public static String replaceChars(String s, char from, char to)
    {
        return s == null ? null : s.replace(from, to);
    }

    /**
     * Splits at each separator, leaving out empty pieces.
     */
    public static String[] split(String s, char separator)
    {
        List<String> pieces = new ArrayList<String>();
        if (s != null)
        {
            // Pattern.quote makes the separator literal, so '.' splits at dots instead of matching
            // any character.
            for (String piece : s.split(java.util.regex.Pattern.quote(String.valueOf(separator))))
            {
                // "a..b" split at '.' yields "a", "", "b"; the empty piece is dropped here.
                if (!piece.isEmpty())
                    pieces.add(piece);
            }
        }
        return pieces.toArray(new String[pieces.size()]);
    }
}
