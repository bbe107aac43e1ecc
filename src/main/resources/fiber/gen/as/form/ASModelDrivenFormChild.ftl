<#-- The form of a structured type that its users edit. Written once: an existing file is kept. -->
<#assign pkg = util.getMDFPackageName(packageMap, model, type)>
<?xml version="1.0" encoding="utf-8"?>
<!-- The form of ${type.name}; its fields and buttons come from _Super${type.name}Form. -->
<forms:_Super${type.name}Form xmlns:forms="<#if pkg != "">${pkg}.</#if>*" xmlns:mx="http://www.adobe.com/2006/mxml">
</forms:_Super${type.name}Form>
