<#-- Reads and writes the instances of a persistent entity through a JPA EntityManager. -->
<#assign pkg = packageMap[entity.name + "__Assembler"]!packageMap[entity.name]!model.name>
<#assign entityClass = typeHelper.format(entity)>
<#assign className = util.formatAssemblerName(entity.name)>
<#assign body>
public class ${className}
{
    protected final EntityManager entityManager;

    public ${className}(EntityManager entityManager)
    {
        this.entityManager = entityManager;
    }

    public List<${entityClass}> fill()
    {
        return entityManager.createQuery("select e from ${entity.name} e", ${entityClass}.class).getResultList();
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

import java.util.List;
import javax.persistence.EntityManager;
<#list typeHelper.getImports(pkg) as name>
import ${name};
</#list>

${body}