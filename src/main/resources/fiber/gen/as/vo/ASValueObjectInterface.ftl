<#-- The interface of a value object: the getters and setters of its properties, and its methods. -->
<#assign pkg = packageMap["I" + type.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign body>
public interface I${type.name}
{
<#list type.properties as p>
<#assign t = typeHelper.format(p.type)>
    function get ${typeHelper.formatName(p.name)}():${t};
<#if !(p.expression.term)??>
    function set ${typeHelper.formatName(p.name)}(value:${t}):void;
</#if>
<#sep>

</#sep>
</#list>
<#list type.methods as method>
<#assign ignored = typeHelper.setSignatureIsVariableLength((method.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>

    function ${typeHelper.formatName(method.name)}${typeHelper.format(method.signature)}:${typeHelper.format(method.signature.returnType)};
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
