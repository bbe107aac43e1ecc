<#-- The interface of a service: one function per service function, each answering with a token. -->
<#assign className = service.name?cap_first>
<#assign pkg = packageMap["I" + service.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign body>
public interface I${className}
{
<#list service.functions as function>
<#assign ignored = typeHelper.setSignatureIsVariableLength((function.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>
    function ${function.name}${typeHelper.format(function.signature)}:${typeHelper.addImport("mx.rpc.AsyncToken")};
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
