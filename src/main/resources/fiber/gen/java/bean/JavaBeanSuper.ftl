<#-- The generated base class of an entity: its properties as fields with getters and setters, its
     methods, and for a persistent entity the JPA mapping on the getters (property access, so the
     persistent attributes carry the property names). Rewritten on every run. -->
<#assign pkg = packageMap[entity.name]!model.name>
<#assign persistent = entity.persistentEntity>
<#assign idClass = util.getIdClassName(entity)!"">
<#assign body>
/**
 * Generated from the model ${model.name}; do not edit, changes go into ${entity.name}.
 */
<#if persistent>
@MappedSuperclass
<#if idClass != "">
@IdClass(${idClass}.class)
</#if>
<#if util.getGeneratorAnnotation(entity) != "">
${util.getGeneratorAnnotation(entity)}
</#if>
</#if>
public abstract class ${util.formatSuperName(entity.name)} implements java.io.Serializable
{
<#list entity.dataProperties?filter(p -> !(p.expression.term)??) as p>
    private ${typeHelper.format(p.type)} ${util.formatMemberVariable(typeHelper.formatName(p.name))};

</#list>
<#list entity.dataProperties as p>
<#assign type = typeHelper.format(p.type)>
<#assign name = typeHelper.formatName(p.name)>
<#if (p.expression.term)??>
    /** Derived: ${p.expression.text} */
<#if persistent>
    @Transient
</#if>
    public ${type} get${name?cap_first}()
    {
        return ${termFormatter.format(p.expression.term)};
    }
<#else>
<#if persistent>
<#if p.id>
    @Id
<#if p.getAnnotationItem("DMS", "strategy")?? || p.getAnnotationItem("DMS", "generator")??>
    ${util.getGeneratedAnnotation(p)}
</#if>
</#if>
<#if p.version>
    @Version
</#if>
<#if p.type.leafType.persistentEntity>
<#list util.getAnnotationForAssociations(p, entity) as annotation>
    ${annotation}
</#list>
<#elseif p.type.collectionType>
    ${util.getElementCollectionAnnotation(p)}
<#else>
    ${util.getColumnAnnotation(p)}
<#if util.isLobType(p)>
    @Lob
</#if>
</#if>
<#if util.isTemporalType(p)>
    @Temporal(TemporalType.TIMESTAMP)
</#if>
</#if>
    public ${type} get${name?cap_first}()
    {
        return ${util.formatMemberVariable(name)};
    }

    public void set${name?cap_first}(${type} ${name})
    {
        this.${util.formatMemberVariable(name)} = ${name};
    }
</#if>
<#sep>

</#sep>
</#list>
<#list entity.methods as method>
<#assign signature = method.signature>
<#assign returnType = typeHelper.format(signature.returnType)>

    public ${returnType} ${typeHelper.formatName(method.name)}(<#list 0..<signature.arity as i>${typeHelper.format(signature.getParameterType(i))} ${typeHelper.formatName(signature.getParameterName(i))}<#sep>, </#sep></#list>)
    {
<#if (method.body.term)??>
        <#if returnType != "void">return </#if>${termFormatter.format(method.body.term)};
</#if>
    }
</#list>
}
</#assign>
package ${pkg};

<#if persistent>
import javax.persistence.*;
</#if>
<#list typeHelper.getImports(pkg) as name>
import ${name};
</#list>

${body}