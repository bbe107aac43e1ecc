<#-- The generated base class of a value object: its properties with getters and setters, its
     methods, and its metadata as _model. Rewritten on every run; changes go into the child class. -->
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

<#list type.properties?filter(p -> !(p.expression.term)??) as p>
    private var _${typeHelper.formatName(p.name)}:${typeHelper.format(p.type)};
</#list>

    public function _Super_${type.name}()
    {
        _model = new ${metadata}(this);
    }
<#list type.properties as p>
<#assign t = typeHelper.format(p.type)>
<#if (p.expression.term)??>

    /** Derived: ${p.expression.text} */
    public function get ${typeHelper.formatName(p.name)}():${t}
    {
        return ${termFormatter.format(p.expression.term)};
    }
<#else>

    public function get ${typeHelper.formatName(p.name)}():${t}
    {
        return _${typeHelper.formatName(p.name)};
    }

    public function set ${typeHelper.formatName(p.name)}(value:${t}):void
    {
        _${typeHelper.formatName(p.name)} = value;
    }
</#if>
</#list>
<#list type.methods as method>
<#assign ignored = typeHelper.setSignatureIsVariableLength((method.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>
<#assign returnType = typeHelper.format(method.signature.returnType)>

    public function ${typeHelper.formatName(method.name)}${typeHelper.format(method.signature)}:${returnType}
    {
<#if (method.body.term)??>
        <#if returnType != "void">return </#if>${termFormatter.format(method.body.term)};
</#if>
    }
</#list>
<#assign ignored = typeHelper.setSignatureIsVariableLength(false)>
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
