<#-- The generated base class of an entity: its properties as fields with getters and setters,
     and for a persistent entity the JPA mapping. Rewritten on every run. -->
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
    private ${typeHelper.format(p.type)} ${util.formatMemberVariable(p.name)};

</#list>
<#list entity.dataProperties as p>
<#assign type = typeHelper.format(p.type)>
<#if (p.expression.term)??>
    /** Derived: ${p.expression.text} */
    public ${type} get${p.name?cap_first}()
    {
        return ${termFormatter.format(p.expression.term)};
    }
<#else>
    public ${type} get${p.name?cap_first}()
    {
        return ${util.formatMemberVariable(p.name)};
    }

    public void set${p.name?cap_first}(${type} ${p.name})
    {
        this.${util.formatMemberVariable(p.name)} = ${p.name};
    }
</#if>
<#sep>

</#sep>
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