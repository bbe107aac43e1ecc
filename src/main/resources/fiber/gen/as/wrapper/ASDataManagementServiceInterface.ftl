<#-- The interface of the data management service of an LCDS type; see ASDataManagementServiceSuper. -->
<#assign className = type.name + "Service">
<#assign pkg = packageMap["I" + className]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign token = typeHelper.addImport("mx.rpc.AsyncToken")>
<#assign body>
public interface I${className}
{
    function getDataManager():${typeHelper.addImport("mx.data.DataService")};
    function commit():${token};
<#list clientValidator.getService(className).functions as function>
<#assign ignored = typeHelper.setSignatureIsVariableLength((function.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>
    function ${function.name}${typeHelper.format(function.signature)}:${token};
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
