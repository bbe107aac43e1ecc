<#-- The metadata of a value object, held by it as _model: the names of its properties and ids,
     which of them are required and the longest allowed strings. -->
<#assign pkg = packageMap[type.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign className = "_" + type.name?cap_first + "EntityMetadata">
<#assign superName = typeHelper.addImport(packageMap["_Super_" + type.name] + "._Super_" + type.name)>
<#assign body>
public class ${className}
{
    public static const ENTITY_NAME:String = "${type.name}";
    public static const PROPERTY_NAMES:Array = [<#list type.properties as p>"${typeHelper.formatName(p.name)}"<#sep>, </#sep></#list>];
    public static const ID_PROPERTY_NAMES:Array = [<#list type.typeIdProperties as p>"${typeHelper.formatName(p.name)}"<#sep>, </#sep></#list>];
    public static const REQUIRED_PROPERTY_NAMES:Array = [<#list type.properties?filter(p -> util.needsRequiredCalculation(p, typeHelper)) as p>"${typeHelper.formatName(p.name)}"<#sep>, </#sep></#list>];
    public static const MAX_LENGTHS:Object = {<#list type.properties?filter(p -> util.needsLengthCalculation(p)) as p>"${typeHelper.formatName(p.name)}": ${p.length?c}<#sep>, </#sep></#list>};

    private var _instance:${superName};

    public function ${className}(value:${superName})
    {
        _instance = value;
    }
}
</#assign>
package<#if pkg != ""> ${pkg}</#if>
{
<#list typeHelper.imports?filter(name -> name?contains("."))>
<#items as name>
import ${name};
</#items>

</#list>
${body}}
