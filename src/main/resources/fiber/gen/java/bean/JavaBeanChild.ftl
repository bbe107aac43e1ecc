<#-- The class of an entity that its users edit. Written once: an existing file is kept. -->
<#assign pkg = packageMap[entity.name]!model.name>
package ${pkg};

<#if entity.persistentEntity>
import javax.persistence.Entity;
<#if entity.getAnnotationItem("DMS", "Table")??>
import javax.persistence.Table;
</#if>

@Entity
<#if entity.getAnnotationItem("DMS", "Table")??>
@Table(name="${entity.getAnnotationItem("DMS", "Table")}")
</#if>
</#if>
public class ${entity.name} extends ${util.formatSuperName(entity.name)}
{
}
