<#-- The service class its users edit. Written once: an existing file is kept. -->
<#assign className = service.name?cap_first>
<#assign pkg = packageMap[service.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign superName = typeHelper.addImport(packageMap["_Super_" + service.name] + "._Super_" + className)>
package<#if pkg != ""> ${pkg}</#if>
{
<#list typeHelper.imports?filter(name -> name?contains("."))>
<#items as name>
import ${name};
</#items>

</#list>
public class ${className} extends ${superName}
{
}
}
