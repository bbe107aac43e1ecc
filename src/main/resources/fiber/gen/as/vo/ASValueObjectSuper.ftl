<#-- The generated base class of a value object: its properties with getters and setters, and its
     metadata as _model. Rewritten on every run; changes go into the child class. -->
<#assign pkg = packageMap["_Super_" + type.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign superclass = type.getAnnotationItem("ActionScriptGeneration", "Superclass")!"">
<#assign dynamic = (type.getAnnotationItem("ActionScriptGeneration", "Dynamic")!"")?lower_case == "true">
<#assign metadata = typeHelper.addImport(packageMap[type.name] + "._" + type.name?cap_first + "EntityMetadata")>
<#assign body>
/**
 * Generated from the model ${model.name}; do not edit, changes go into ${type.name}.
 */
[Bindable]
public<#if dynamic> dynamic</#if> class _Super_${type.name}<#if superclass != ""> extends ${typeHelper.addImport(superclass)}</#if><#if (codeGenerationSystem!"") == "gravity"> implements ${typeHelper.addImport(packageMap["I" + type.name] + ".I" + type.name)}</#if>
{
    protected var _model:${metadata};

<#list type.properties as p>
    private var _${p.name}:${typeHelper.format(p.type)};
</#list>

    public function _Super_${type.name}()
    {
        _model = new ${metadata}(this);
    }
<#list type.properties as p>
<#assign t = typeHelper.format(p.type)>

    public function get ${p.name}():${t}
    {
        return _${p.name};
    }

    public function set ${p.name}(value:${t}):void
    {
        _${p.name} = value;
    }
</#list>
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
