<#-- The service class its users complete. Written once: an existing file is kept. -->
<#assign pkg = packageMap[service.name]!model.name>
<#assign body>
<#if springIntegration?? && springIntegration>
@org.springframework.stereotype.Service("${util.getServiceDestinationId(model, service)}")
</#if>
public class ${service.name} extends ${util.formatSuperName(service.name)}
{
<#list service.functions as function>
<#assign signature = function.signature>
    @Override
    public ${typeHelper.format(signature.returnType)} ${function.name}(<#list 0..<signature.arity as i>${typeHelper.format(signature.getParameterType(i))} ${signature.getParameterName(i)}<#sep>, </#sep></#list>)
    {
        throw new UnsupportedOperationException("${function.name} is not implemented yet");
    }
<#sep>

</#sep>
</#list>
}
</#assign>
package ${pkg};

<#list typeHelper.getImports(pkg) as name>
import ${name};
</#list>

${body}