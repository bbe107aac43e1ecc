package fiber.gen.filter;

import fiber.core.api.entity.CriteriaFilter;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.PassthroughFilter;
import fiber.core.api.term.Term;
import fiber.core.api.term.function.Invocation;
import fiber.core.impl.BuildContextImpl;
import fiber.gen.freemarker.RuntimeTemplateException;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generates query text for filters on an entity.
 */
public class JpqlGenerator
    extends AbstractFilterQueryGenerator
{
    private static final String FROM = "from";
    private static final String SELECT = "select";
    private static final int SELECT_LENGTH = SELECT.length();

    /**
     * Filter query template for Freemarker.
     */
    public static final String GEN_STRING_FILTER_QUERY = "select ${entityAlias} from ${entityName} ${entityAlias}${whereClause}${orderClause}";

    /**
     * Filter count template for Freemarker.
     */
    public static final String GEN_STRING_FILTER_COUNT = "select count(${entityAlias}) from ${entityName} ${entityAlias}${whereClause}";

    // Template tokens for Freemarker.

    private static final String GEN_TOKEN_ENTITY_NAME = "entityName";
    private static final String GEN_TOKEN_ENTITY_ALIAS = "entityAlias";
    private static final String GEN_TOKEN_WHERE_CLAUSE = "whereClause";
    private static final String GEN_TOKEN_ORDER_CLAUSE = "orderClause";

    // Use these names for the query templates. Freemarker uses to cache the template.

    private static final String GEN_FILTER_QUERY = "filterQuery";
    private static final String GEN_FILTER_COUNT = "filterCount";

    private static final String ENTITY_ALIAS_SUFFIX = "_alias";

    private static final String JPQL_PREFIX = "jpql:";

    /**
     * Entity instance targeted by this generator.
     */
    protected final Entity entity;

    /**
     * Entity alias name, equivalent to the entity name with a "_alias" suffix.
     */
    protected final String entityAlias;

    /**
     * Freemarker templates for query and count query.
     */
    protected final Configuration templateConfiguration;

    /**
     * Creates a query generator for the specified entity.
     * @param entity Entity to be used by this query generator.
     */
    public JpqlGenerator(Entity entity)
    {
        this.entity = entity;
        // Sets the inherited type so verifyFilterExists looks up this entity's filters.
        type = entity;

        // For example, entity "Order" gets alias "Order_alias". The same alias is passed to the
        // formatter for this-references.
        entityAlias = entity.getName() + ENTITY_ALIAS_SUFFIX;

        // The formatter gets its own build context. Its error count is what
        // prepareTemplateVariables checks before filling the template.
        jpqlTermFormatter = new JpqlTermFormatter(entityAlias, new BuildContextImpl());

        StringTemplateLoader templateLoader = new StringTemplateLoader();
        // Templates are registered by name, and Freemarker caches a parsed template under that
        // name, so each string is parsed once per configuration.
        templateLoader.putTemplate(GEN_FILTER_QUERY, GEN_STRING_FILTER_QUERY);
        templateLoader.putTemplate(GEN_FILTER_COUNT, GEN_STRING_FILTER_COUNT);

        templateConfiguration = new Configuration();
        templateConfiguration.setTemplateLoader(templateLoader);
    }

    /*
     * (non-Javadoc)
     * @see fiber.gen.filter.AbstractFilterQueryGenerator#generateJpql(fiber.core.api.entity.CriteriaFilter, boolean)
     */
    protected String generateJpql(CriteriaFilter filter, boolean countQuery)
    {
        try {
            // Example output: "select Order_alias from Order Order_alias where Order_alias.status
            // = :s order by Order_alias.date desc". The count template omits the order clause.
            Template template = templateConfiguration.getTemplate(countQuery ? GEN_FILTER_COUNT :
                                                                               GEN_FILTER_QUERY);
            StringWriter templateOutput = new StringWriter();
            template.process(prepareTemplateVariables(filter, countQuery), templateOutput);

            return templateOutput.toString();
        } catch (IOException ioe) {
            // A template that cannot be loaded yields null instead of an exception.
            return null;
        } catch (TemplateException te) {
            // Template errors are rethrown unchecked, carrying only the message.
            throw new RuntimeTemplateException(te.getMessage());
        }
    }

    protected String verifyPassthroughJpql(PassthroughFilter filter, boolean countQuery)
    {
        boolean tryToConvert = countQuery;
        String filterQuery;

        // check if we're getting a count query and we have a count query to use
        if (countQuery && (filter.getAnnotationItem("DMS", "CountQuery") != null)) {
            filterQuery = filter.getAnnotationItem("DMS", "CountQuery");
            tryToConvert = false;
        } else {
            filterQuery = filter.getQuery();
        }

        // The prefix check is case-sensitive. For example, "jpql: select o from Order o" becomes
        // "select o from Order o" after the strip and trim.
        if (!filterQuery.startsWith(JPQL_PREFIX)) {
            throw new FilterServiceException(
                    "Passthrough filter query not compatible with JPQL. It must be prefixed with 'jpql:'.");
        }
        filterQuery = filterQuery.substring(JPQL_PREFIX.length());
        if (tryToConvert) {
            filterQuery = convertToCountQuery(filterQuery);
        }
        return filterQuery != null ? filterQuery.trim() : null;
    }


    /**
     * Prepares a map of Freemarker template variables for this query generator.
     * @param filter Criteria filter to generate the query for.
     * @param isCountQuery True if a count query is being generated.
     * @return Map of Freemarker template variables for this generator.
     */
    protected Map<String, Object> prepareTemplateVariables(CriteriaFilter filter,
                                                           boolean isCountQuery)
    {
        HashMap<String, Object> tokens = new HashMap<String, Object>();

        // First generate the where clause, since we'll know if it's empty or not.
        String whereClause = "";
        StringBuffer orderClause = new StringBuffer();

        Term criteriaTerm = filter.getCriteriaTerm();
        if (criteriaTerm != null) {
            // The leading space belongs to the clause, so an empty clause leaves no stray "where"
            // in the template.
            whereClause = " where " + jpqlTermFormatter.format(criteriaTerm);
        }

        // Don't bother with order for a count.
        if (!isCountQuery) {
            // The first term is preceded by " order by " and later ones by ", ". This gives "
            // order by a asc, b desc".
            for (Invocation orderTerm : filter.getOrderTerms()) {
                orderClause
                        .append(orderClause.length() == 0 ? " order by " : ", ")
                        .append(jpqlTermFormatter.format(orderTerm));
            }
        }

        // If any errors were encountered, throw an exception rather than returning something
        // that won't work.
        if (jpqlTermFormatter.getBuildContext().getErrorCount() > 0) {
            throw new FilterServiceException("");
        }

        // Set variables in the template.
        tokens.put(GEN_TOKEN_ENTITY_NAME, entity.getName());
        tokens.put(GEN_TOKEN_ENTITY_ALIAS, entityAlias);
        tokens.put(GEN_TOKEN_WHERE_CLAUSE, whereClause);
        tokens.put(GEN_TOKEN_ORDER_CLAUSE, orderClause.toString());

        return tokens;
    }

    private static String convertToCountQuery(String query)
    {
        final String lowerCaseQuery = query.toLowerCase();
        // Matches the first "select" as a plain substring and the first "from" as a whole word,
        // case-insensitively, but keeps the original casing in the result.
        final int selectIndex = lowerCaseQuery.indexOf(SELECT);
        final Matcher fromMatcher = Pattern.compile("\\b" + FROM + "\\b").matcher(lowerCaseQuery);
        final int fromIndex = fromMatcher.find() ? fromMatcher.start() : -1;
        final int afterSelectIndex = selectIndex + SELECT_LENGTH;

        // "select" must appear and must end before "from" starts. Otherwise the query cannot be
        // rewritten.
        if (selectIndex == -1 || fromIndex == -1 || afterSelectIndex >= fromIndex) {
            throw new FilterServiceException("Invalid SQL Query [" + query + "]");
        }

        final String selectClause = query.substring(afterSelectIndex, fromIndex);

        // For example, "select o from Order o" becomes "select count(o) from Order o".
        return query.substring(0, afterSelectIndex) + " count(" + selectClause.trim() + ") "
               + query.substring(fromIndex);
    }
}
