<#-- The id class of an entity with a composite key. Its fields match the entity's id fields;
     an id that refers to an entity takes the type of that entity's key. -->
<#assign pkg = packageMap[entity.name]!model.name>
<#assign className = util.formatIdClassName(entity)>
<#assign body>
public class ${className} implements java.io.Serializable
{
<#list entity.idProperties as p>
<#assign name = typeHelper.formatName(p.name)>
<#if p.type.persistentEntity>
<#list p.type.idProperties as refId><#assign type = util.getIdClassName(p.type)!typeHelper.format(refId.type)><#break></#list>
<#else>
<#assign type = typeHelper.format(p.type)>
</#if>
    private ${type} ${util.formatMemberVariable(name)};

    public ${type} get${name?cap_first}()
    {
        return ${util.formatMemberVariable(name)};
    }

    public void set${name?cap_first}(${type} ${name})
    {
        this.${util.formatMemberVariable(name)} = ${name};
    }

</#list>
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof ${className}))
            return false;
        ${className} that = (${className}) other;
        return <#list entity.idProperties as p>Objects.equals(${util.formatMemberVariable(typeHelper.formatName(p.name))}, that.${util.formatMemberVariable(typeHelper.formatName(p.name))})<#sep>
            && </#sep></#list>;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(<#list entity.idProperties as p>${util.formatMemberVariable(typeHelper.formatName(p.name))}<#sep>, </#sep></#list>);
    }
}
</#assign>
package ${pkg};

import java.util.Objects;
<#list typeHelper.getImports(pkg) as name>
import ${name};
</#list>

${body}