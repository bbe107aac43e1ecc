<#-- The value object class its users edit. Written once: an existing file is kept. -->
<#assign pkg = packageMap[type.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign remoteClass = util.getRemoteClassTag(model, type)!"">
<#assign superName = typeHelper.addImport(packageMap["_Super_" + type.name] + "._Super_" + type.name)>
package<#if pkg != ""> ${pkg}</#if>
{
<#list typeHelper.imports?filter(name -> name?contains("."))>
<#items as name>
import ${name};
</#items>

</#list>
<#if remoteClass != "">
[RemoteClass(alias="${remoteClass?j_string}")]
</#if>
public class ${type.name} extends ${superName}
{
}
}
