<#-- The generated base class of the data management service of an LCDS type: a function per
     function of the type's implicit service, that is a fill per filter (the DefaultFill one taking
     any arguments) and for an entity its create, update and delete. Rewritten on every run;
     changes go into the child class. -->
<#assign className = type.name + "Service">
<#assign pkg = packageMap["_Super_" + className]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign token = typeHelper.addImport("mx.rpc.AsyncToken")>
<#assign collection = typeHelper.addImport("mx.collections.ArrayCollection")>
<#assign body>
/**
 * Generated from the model ${model.name}; do not edit, changes go into ${className}.
 */
public class _Super_${className}<#if (codeGenerationSystem!"") == "gravity"> implements ${typeHelper.addImport(packageMap["I" + className] + ".I" + className)}</#if>
{
    protected var dataService:${typeHelper.addImport("mx.data.DataService")};

    public function _Super_${className}()
    {
        dataService = new DataService("${util.getDataManagementDestinationName(model, type)?j_string}");
    }

    public function getDataManager():DataService
    {
        return dataService;
    }

    public function commit():${token}
    {
        return dataService.commit();
    }
<#list clientValidator.getService(className).functions as function>
<#assign signature = function.signature>
<#assign varargs = (function.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true">
<#assign ignored = typeHelper.setSignatureIsVariableLength(varargs)>

    public function ${function.name}${typeHelper.format(signature)}:${token}
    {
<#if function.name == "create" + type.name>
        return dataService.createItem(${signature.getParameterName(0)});
<#elseif function.name == "update" + type.name>
        return dataService.commit([${signature.getParameterName(0)}]);
<#elseif function.name == "delete" + type.name>
        return dataService.deleteItem(${signature.getParameterName(0)});
<#elseif varargs>
        return dataService.fill.apply(dataService, [new ${collection}()].concat(${signature.getParameterName(0)}));
<#else>
        return dataService.fill(new ${collection}(), "${function.name}"<#list signature.parameterNames as name>, ${name}</#list>);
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
