<#-- The interface of a service: one function per service function, each answering with a token. -->
<#assign className = service.name?cap_first>
<#assign pkg = packageMap["I" + service.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign body>
public interface I${className}
{
<#list service.functions as function>
<#assign ignored = typeHelper.setSignatureIsVariableLength((function.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>
<#assign signature = typeHelper.format(function.signature)>
<#assign info = (functionMap.get(function.name))!"">
<#-- As in the base class: a paged fill without its paging parameters, an update without its original item and changes -->
<#if info?has_content && info.pagingEnabled>
<#assign signature = util.removePagingParamsFromSignature(function, typeHelper, buildContext, info.positionalPagingParams)>
<#elseif info?has_content && info.functionType == "update">
<#assign signature = util.removeUpdateParamsFromSignature(signature, signature?keep_after("origItem:")?keep_before(")")?keep_before(","))>
</#if>
    function ${function.name}${signature}:${typeHelper.addImport("mx.rpc.AsyncToken")};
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
