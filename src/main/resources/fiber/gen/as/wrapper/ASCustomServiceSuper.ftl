<#-- The generated base class of a service of no standard RPC kind: one function per service
     function, which the child class implements. Rewritten on every run. -->
<#assign className = service.name?cap_first>
<#assign pkg = packageMap["_Super_" + service.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign body>
/**
 * Generated from the model ${model.name}; do not edit, the functions are implemented in ${className}.
 */
public class _Super_${className}<#if (codeGenerationSystem!"") == "gravity"> implements ${typeHelper.addImport(packageMap["I" + service.name] + ".I" + className)}</#if>
{
<#list service.functions as function>
<#assign ignored = typeHelper.setSignatureIsVariableLength((function.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>
    public function ${function.name}${typeHelper.format(function.signature)}:${typeHelper.addImport("mx.rpc.AsyncToken")}
    {
        throw new ${typeHelper.addImport("flash.errors.IllegalOperationError")}("${className}.${function.name} is not implemented");
    }
<#sep>

</#sep>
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
