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
<#if managedEntities??>
<#list managedEntities as entity>
    protected var ${entity.name?uncap_first}Manager:${typeHelper.addImport("mx.data.RPCDataManager")};
</#list>

    /** Sets up a data manager for each managed entity; the child class gives each its service. */
    public function _Super_${className}()
    {
        var managedOperation:${typeHelper.addImport("mx.data.ManagedOperation")};
        var managedQuery:${typeHelper.addImport("mx.data.ManagedQuery")};
<#list managedEntities as entity>
<#assign manager = entity.name?uncap_first + "Manager">
        ${manager} = new RPCDataManager();
        ${manager}.itemClass = ${typeHelper.format(entity)};
        ${manager}.identities = "<#list entity.idProperties as id>${typeHelper.formatName(id.name)}<#sep>,</#sep></#list>";
<#list service.functions?filter(f -> ((functionMap.get(f.name).entity)!"") == entity.name) as function>
<#assign info = functionMap.get(function.name)>
<#-- The parameters of the annotation, as in update(item,origItem), else those of a fill or findItem -->
<#assign parameters = info.annotValue?contains("(")?then(info.annotValue?keep_after_last("(")?keep_before(")")?replace(" ", ""), info.parameters!"")>
<#if info.functionType == "fillFunc" || info.functionType == "findItem">
        managedQuery = new ManagedQuery("${function.name}"<#if info.functionType == "findItem">, "findItem"</#if>);
        managedQuery.parameters = "${parameters}";
<#if info.propertySpecifier??>
        managedQuery.propertySpecifier = "${info.propertySpecifier?split(",")?map(name -> typeHelper.formatName(name?trim))?join(",")}";
</#if>
<#if info.pagingEnabled>
        managedQuery.pagingEnabled = true;
        managedQuery.positionalPagingParameters = ${info.positionalPagingParams?c};
</#if>
<#if info.pageSize??>
        managedQuery.pageSize = ${info.pageSize?c};
</#if>
<#if info.countOperation??>
        managedQuery.countOperation = "${info.countOperation}";
</#if>
<#if info.addItemToCollectionOperation??>
        managedQuery.addItemToCollectionOperation = "${info.addItemToCollectionOperation}";
</#if>
<#if info.removeItemFromCollectionOperation??>
        managedQuery.removeItemFromCollectionOperation = "${info.removeItemFromCollectionOperation}";
</#if>
        ${manager}.addManagedOperation(managedQuery);
<#else>
        managedOperation = new ManagedOperation("${function.name}", "${info.functionType}");
<#if parameters?has_content>
        managedOperation.parameters = "${parameters}";
</#if>
        ${manager}.addManagedOperation(managedOperation);
</#if>
</#list>
</#list>
    }

</#if>
<#list service.functions as function>
<#assign ignored = typeHelper.setSignatureIsVariableLength((function.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>
<#assign signature = typeHelper.format(function.signature)>
<#assign info = (functionMap.get(function.name))!"">
<#-- The data manager gives a paged fill its paging parameters, and an update its original item and changes. -->
<#if info?has_content && info.pagingEnabled>
<#assign signature = util.removePagingParamsFromSignature(function, typeHelper, buildContext, info.positionalPagingParams)>
<#elseif info?has_content && info.functionType == "update">
<#assign signature = util.removeUpdateParamsFromSignature(signature, signature?keep_after("origItem:")?keep_before(")")?keep_before(","))>
</#if>
    public function ${function.name}${signature}:${typeHelper.addImport("mx.rpc.AsyncToken")}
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
