<#-- Reads and writes the instances of a persistent entity through a JPA EntityManager, and fills
     by the entity's filters with their JPQL queries (see FilterService). -->
<#assign pkg = packageMap[entity.name + "__Assembler"]!packageMap[entity.name]!model.name>
<#assign entityClass = typeHelper.format(entity)>
<#assign className = util.formatAssemblerName(entity.name)>
<#assign body>
public class ${className}
{
    /** The JPQL query of each filter, by filter name. */
    protected static final Map<String, String> QUERIES = new HashMap<String, String>();

    /** The JPQL query counting the instances of each filter, by filter name. */
    protected static final Map<String, String> COUNT_QUERIES = new HashMap<String, String>();

    /** The names of each filter's parameters, in the order of its signature. */
    protected static final Map<String, List<String>> PARAMETERS = new HashMap<String, List<String>>();

    static
    {
<#list entity.filters as filter>
        QUERIES.put("${filter.name}", "${filterService.getQueryString(filter.name)?j_string}");
        COUNT_QUERIES.put("${filter.name}", "${filterService.getCountQueryString(filter.name)?j_string}");
        PARAMETERS.put("${filter.name}", Arrays.asList(<#list filter.signature.parameterNames as name>"${typeHelper.formatName(name)?j_string}"<#sep>, </#sep></#list>));
</#list>
    }

    protected final EntityManager entityManager;

    public ${className}(EntityManager entityManager)
    {
        this.entityManager = entityManager;
    }

    public List<${entityClass}> fill()
    {
        return entityManager.createQuery("select e from ${entity.name} e", ${entityClass}.class).getResultList();
    }

    /**
     * Runs the query of the named filter with the arguments in the order of its signature; without
     * a filter name, fills with all instances.
     */
    public List<${entityClass}> fill(String filterName, Object... args)
    {
        if (filterName == null)
            return fill();
        return bind(entityManager.createQuery(QUERIES.get(filterName), ${entityClass}.class), filterName, args).getResultList();
    }

    /**
     * Counts the instances of the named filter with the arguments in the order of its signature.
     */
    public long count(String filterName, Object... args)
    {
        return ((Number) bind(entityManager.createQuery(COUNT_QUERIES.get(filterName)), filterName, args).getSingleResult()).longValue();
    }

    /**
     * Binds each parameter of a filter's query by name to the argument at the place of that name
     * in the filter's signature.
     */
    protected <Q extends Query> Q bind(Q query, String filterName, Object... args)
    {
        for (Parameter<?> parameter : query.getParameters())
            query.setParameter(parameter.getName(), args[PARAMETERS.get(filterName).indexOf(parameter.getName())]);
        return query;
    }

    public ${entityClass} getItem(Object id)
    {
        return entityManager.find(${entityClass}.class, id);
    }

    public void createItem(${entityClass} item)
    {
        entityManager.persist(item);
    }

    public ${entityClass} updateItem(${entityClass} item)
    {
        return entityManager.merge(item);
    }

    public void deleteItem(${entityClass} item)
    {
        entityManager.remove(entityManager.merge(item));
    }
}
</#assign>
package ${pkg};

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.persistence.EntityManager;
import javax.persistence.Parameter;
import javax.persistence.Query;
<#list typeHelper.getImports(pkg) as name>
import ${name};
</#list>

${body}