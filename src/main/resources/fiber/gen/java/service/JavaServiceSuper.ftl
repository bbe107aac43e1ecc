<#-- The generated base class of a service: one abstract method per function. Rewritten on every
     run; the methods are implemented in the child class. -->
<#assign pkg = packageMap[service.name]!model.name>
<#assign body>
/**
 * Generated from the model ${model.name}; do not edit, the functions are implemented in ${service.name}.
 */
public abstract class ${util.formatSuperName(service.name)}
{
<#list service.functions as function>
<#assign signature = function.signature>
    public abstract ${typeHelper.format(signature.returnType)} ${function.name}(<#list 0..<signature.arity as i>${typeHelper.format(signature.getParameterType(i))} ${signature.getParameterName(i)}<#sep>, </#sep></#list>);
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