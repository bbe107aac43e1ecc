<#-- The bundle manifest of the model: each interface generated for it with the class that
     implements it, left out where generation is suppressed. -->
<#function suppressed annotations item>
<#return (annotations.getAnnotationItem("ActionScriptGeneration", item)!"")?lower_case == "true">
</#function>
<?xml version="1.0" encoding="UTF-8"?>
<bundle name="${model.name?xml}">
<#if !suppressed(model, "SuppressTypeGeneration")>
<#list model.structuredTypes as type>
<#if !suppressed(type, "SuppressTypeGeneration")>
    <export interface="${packageMap["I" + type.name]}.I${type.name}" class="${packageMap[type.name]}.${type.name}"/>
</#if>
</#list>
</#if>
<#if !suppressed(model, "SuppressServiceGeneration")>
<#list model.services as service>
<#if !suppressed(service, "SuppressServiceGeneration")>
    <export interface="${packageMap["I" + service.name]}.I${service.name?cap_first}" class="${packageMap[service.name]}.${service.name?cap_first}"/>
</#if>
</#list>
<#list model.structuredTypes as type>
<#if packageMap[type.name + "Service"]?? && !suppressed(type, "SuppressServiceGeneration")>
    <export interface="${packageMap["I" + type.name + "Service"]}.I${type.name}Service" class="${packageMap[type.name + "Service"]}.${type.name}Service"/>
</#if>
</#list>
</#if>
</bundle>
