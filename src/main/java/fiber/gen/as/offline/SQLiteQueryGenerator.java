package fiber.gen.as.offline;

import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.gen.filter.FilterService;
import fiber.gen.filter.FilterServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQLite statements of one filter of an entity, for an offline adapter that keeps the
 * entity's objects in a local table. They are rewritten from the filter's JPQL (see
 * FilterService): each entity gets its table (its DMS Table item, else its name), a property the
 * column of its name, "select alias" selects "alias.*" and "count(alias)" becomes "count(*)".
 * The filter's parameters stay named placeholders (":name"), never values.
 */
public class SQLiteQueryGenerator
{
    /** String literals, identifiers with their dotted paths, named parameters, and any other character. */
    private static final Pattern TOKEN = Pattern.compile(
            "'(?:[^']|'')*'|[A-Za-z_$][\\w$]*(?:\\.[A-Za-z_$][\\w$]*)*|:[A-Za-z_$][\\w$]*|\\s+|.", Pattern.DOTALL);

    private final String filterName;
    private final FilterService filterService;
    private final Entity entity;
    private final Model model;

    public SQLiteQueryGenerator(String filterName, FilterService filterService, Entity entity, Model model)
    {
        this.filterName = filterName;
        this.filterService = filterService;
        this.entity = entity;
        this.model = model;
    }

    /**
     * @return the statement selecting the filter's rows, with its order
     * @throws FilterServiceException if the filter does not exist or its query cannot be run on
     *         one table per entity
     */
    public String getQuery()
    {
        return toSQLite(filterService.getQueryString(filterName), null);
    }

    /**
     * @return the statement counting the filter's rows
     */
    public String getCountQuery()
    {
        return toSQLite(filterService.getCountQueryString(filterName), null);
    }

    /**
     * @return the names of the placeholders in the query, without ":", each once, in order of
     *         first use
     */
    public List<String> getParameterNames()
    {
        List<String> names = new ArrayList<String>();
        toSQLite(filterService.getQueryString(filterName), names);
        return names;
    }

    /**
     * @return the table of the entity: its DMS Table item, else its name
     */
    private static String getTableName(Entity entity)
    {
        String table = entity.getAnnotationItem("DMS", "Table");
        return table != null ? table : entity.getName();
    }

    private String toSQLite(String jpql, List<String> parameterNames)
    {
        if (jpql == null) {
            return null;
        }
        List<String> tokens = new ArrayList<String>();
        Matcher matcher = TOKEN.matcher(jpql);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }

        // An entity name followed by an identifier (after an optional "as") declares an alias.
        Map<String, Integer> declarations = new HashMap<String, Integer>();
        for (int i = 0; i < tokens.size(); i++) {
            if (isIdentifier(tokens.get(i)) && model.getEntity(tokens.get(i)) != null) {
                int next = nextToken(tokens, i);
                if (next < tokens.size() && tokens.get(next).equalsIgnoreCase("as")) {
                    next = nextToken(tokens, next);
                }
                if (next < tokens.size() && isIdentifier(tokens.get(next))) {
                    declarations.put(tokens.get(next), next);
                }
            }
        }

        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            if (token.startsWith(":")) {
                if (parameterNames != null && !parameterNames.contains(token.substring(1))) {
                    parameterNames.add(token.substring(1));
                }
                sql.append(token);
            } else if (token.equalsIgnoreCase("member")) {
                throw unsupported("\"member of\"");
            } else if (!isIdentifier(token) || declarations.containsValue(i)) {
                sql.append(token);
            } else if (model.getEntity(token) != null) {
                sql.append(quote(getTableName(model.getEntity(token))));
            } else if (declarations.containsKey(token)) {
                int previous = previousToken(tokens, i);
                boolean counted = previous > 0 && tokens.get(previous).equals("(")
                        && tokens.get(previousToken(tokens, previous)).equalsIgnoreCase("count");
                sql.append(counted ? "*" : token + ".*");
            } else if (token.indexOf('.') > 0 && declarations.containsKey(token.substring(0, token.indexOf('.')))) {
                String property = token.substring(token.indexOf('.') + 1);
                if (property.indexOf('.') >= 0) {
                    throw unsupported("the path \"" + token + "\"");
                }
                sql.append(token.substring(0, token.indexOf('.') + 1)).append(quote(property));
            } else {
                sql.append(token);
            }
        }
        return sql.toString();
    }

    private FilterServiceException unsupported(String what)
    {
        return new FilterServiceException("Filter \"" + filterName + "\" of entity \"" + entity.getName()
                                          + "\" uses " + what + ", which an offline query cannot express.");
    }

    private static boolean isIdentifier(String token)
    {
        return Character.isJavaIdentifierStart(token.charAt(0));
    }

    private static String quote(String name)
    {
        return '"' + name + '"';
    }

    private static int nextToken(List<String> tokens, int i)
    {
        do {
            i++;
        } while (i < tokens.size() && tokens.get(i).trim().isEmpty());
        return i;
    }

    private static int previousToken(List<String> tokens, int i)
    {
        do {
            i--;
        } while (i > 0 && tokens.get(i).trim().isEmpty());
        return i;
    }
}
