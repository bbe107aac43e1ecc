<#-- The generated base class of a service of a standard RPC kind (serviceType): it sets up the
     service control from the service's annotations, and each function sends the remote operation
     of its name, or of its remoteFunction. Rewritten on every run; changes go into the child class. -->
<#assign className = service.name?cap_first>
<#assign pkg = packageMap["_Super_" + service.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#-- An ActionScriptGeneration item of the service or a function, or the default if it is not set. -->
<#function item annotations name default="">
<#local value = annotations.getAnnotationItem("ActionScriptGeneration", name)!"">
<#return value?has_content?then(value, default)>
</#function>
<#assign body>
/**
 * Generated from the model ${model.name}; do not edit, changes go into ${className}.
 */
public class _Super_${className}<#if (codeGenerationSystem!"") == "gravity"> implements ${typeHelper.addImport(packageMap["I" + service.name] + ".I" + className)}</#if>
{
<#list serializerMap.keySet() as filter>
    protected var ${serializerMap[filter]}:${typeHelper.addImport(filter)} = new ${typeHelper.addImport(filter)}();
</#list>
    protected var serviceControl:${typeHelper.addImport("mx.rpc.AbstractService")};
<#list managedEntities![] as entity>
    protected var ${entity.name?uncap_first}Manager:${typeHelper.addImport("mx.data.RPCDataManager")};
</#list>

    public function _Super_${className}()
    {
<#if serviceType == "RemoteObject">
        var remoteObject:${typeHelper.addImport("mx.rpc.remoting.RemoteObject")} = new RemoteObject("${item(service, "Destination", model.name + "." + service.name)?j_string}");
<#if item(service, "Source")?has_content>
        remoteObject.source = "${item(service, "Source")?j_string}";
</#if>
<#if item(service, "Endpoint")?has_content>
        remoteObject.endpoint = "${item(service, "Endpoint")?j_string}";
</#if>
        serviceControl = remoteObject;
<#elseif serviceType == "WebService">
        var webService:${typeHelper.addImport("mx.rpc.soap.WebService")} = new WebService();
        webService.wsdl = "${item(service, "WSDL")?j_string}";
<#if item(service, "WSDL-service")?has_content>
        webService.service = "${item(service, "WSDL-service")?j_string}";
</#if>
<#if item(service, "WSDL-port")?has_content>
        webService.port = "${item(service, "WSDL-port")?j_string}";
</#if>
        webService.loadWSDL();
        serviceControl = webService;
<#elseif serviceType == "HTTPMultiService">
        var httpService:${typeHelper.addImport("mx.rpc.http.HTTPMultiService")} = new HTTPMultiService("${item(service, "rootURL")?j_string}");
        var operations:Array = [];
        var operation:${typeHelper.addImport("mx.rpc.http.Operation")};
<#list service.functions as function>
        operation = new Operation(httpService, "${item(function, "remoteFunction", function.name)}");
<#if item(function, "url")?has_content>
        operation.url = "${item(function, "url")?j_string}";
</#if>
        operation.method = "${item(function, "method", "GET")}";
<#if item(function, "contentType")?has_content>
        operation.contentType = "${item(function, "contentType")?j_string}";
</#if>
<#assign filter = item(function, "SerializationFilter", item(service, "SerializationFilter"))>
<#if filter?has_content>
        operation.serializationFilter = ${serializerMap[filter]};
</#if>
        operations.push(operation);
</#list>
        httpService.operationList = operations;
        serviceControl = httpService;
<#else>
        serviceControl = new ${typeHelper.addImport(item(service, "ServiceControl"))}();
</#if>
<#if managedEntities??>
        var managedOperation:${typeHelper.addImport("mx.data.ManagedOperation")};
        var managedQuery:${typeHelper.addImport("mx.data.ManagedQuery")};
<#list managedEntities as entity>
<#assign manager = entity.name?uncap_first + "Manager">
        ${manager} = new RPCDataManager();
        ${manager}.service = serviceControl;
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
        serviceControl.managers = [<#list managedEntities as entity>${entity.name?uncap_first}Manager<#sep>, </#sep></#list>];
</#if>
    }
<#list service.functions as function>
<#assign ignored = typeHelper.setSignatureIsVariableLength((function.getAnnotationItem("FunctionSignature", "variableArguments")!"")?lower_case == "true")>
<#assign signature = typeHelper.format(function.signature)>
<#assign arguments = util.getServiceArgs(function.signature, false, item(function, "ParamsType"))>
<#assign info = (functionMap.get(function.name))!"">
<#-- The data manager gives a paged fill its paging parameters, and an update its original item and changes. -->
<#if info?has_content && info.pagingEnabled>
<#assign signature = util.removePagingParamsFromSignature(function, typeHelper, buildContext, info.positionalPagingParams)>
<#assign arguments = util.removePagingParamsFromParamList(arguments, info.positionalPagingParams)>
<#elseif info?has_content && info.functionType == "update">
<#assign signature = util.removeUpdateParamsFromSignature(signature, signature?keep_after("origItem:")?keep_before(")")?keep_before(","))>
<#assign arguments = util.removeUpdateParamsFromParamList(arguments)>
</#if>

    public function ${function.name}${signature}:${typeHelper.addImport("mx.rpc.AsyncToken")}
    {
        return serviceControl.getOperation("${item(function, "remoteFunction", function.name)}").send(${arguments});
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
