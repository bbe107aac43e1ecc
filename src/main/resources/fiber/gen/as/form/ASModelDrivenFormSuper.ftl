<#-- The generated form of a structured type: an input per property of a plain type, and buttons
     to add, delete, reset and save the item. Rewritten on every run; changes go into the child form. -->
<#assign pkg = util.getMDFPackageName(packageMap, model, type)>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign itemType = typeHelper.format(type)>
<#assign fields = type.properties?filter(p -> ["boolean", "int", "long", "float", "double", "string", "char", "date"]?seq_contains(p.type.expression))>
<#assign form>
    <mx:Form>
<#list fields as p>
<#assign t = typeHelper.format(p.type)>
        <mx:FormItem label="${util.toTitleCase(p.name)?xml}"<#if util.needsRequiredCalculation(p, typeHelper)> required="true"</#if>>
<#if t == "Boolean">
            <mx:CheckBox id="${typeHelper.formatName(p.name)}Input" selected="{item.${typeHelper.formatName(p.name)}}"/>
<#elseif t == "Date">
            <mx:DateField id="${typeHelper.formatName(p.name)}Input" selectedDate="{item.${typeHelper.formatName(p.name)}}"/>
<#else>
            <mx:TextInput id="${typeHelper.formatName(p.name)}Input" text="{item.${typeHelper.formatName(p.name)}}"<#if util.needsLengthCalculation(p)> maxChars="${p.length?c}"</#if>/>
</#if>
        </mx:FormItem>
</#list>
    </mx:Form>
</#assign>
<?xml version="1.0" encoding="utf-8"?>
<!-- Generated from the model ${model.name}; do not edit, changes go into ${type.name}Form. -->
<mx:VBox xmlns:mx="http://www.adobe.com/2006/mxml">
    <mx:Metadata>
        [Event(name="add", type="flash.events.Event")]
        [Event(name="delete", type="flash.events.Event")]
        [Event(name="save", type="flash.events.Event")]
    </mx:Metadata>
    <mx:Script>
        <![CDATA[
<#list typeHelper.imports?filter(name -> name?contains("."))>
<#items as name>
            import ${name};
</#items>

</#list>
            [Bindable]
            public var item:${itemType};

            /** Shows the values of the item again. */
            public function reset():void
            {
                var current:${itemType} = item;
                item = null;
                item = current;
            }

            /** Copies the inputs into the item; derived properties are only shown. */
            public function save():void
            {
<#list fields?filter(p -> !(p.expression.term)??) as p>
<#assign t = typeHelper.format(p.type)>
                item.${typeHelper.formatName(p.name)} = <#if t == "Boolean">${typeHelper.formatName(p.name)}Input.selected<#elseif t == "Date">${typeHelper.formatName(p.name)}Input.selectedDate<#elseif t == "String">${typeHelper.formatName(p.name)}Input.text<#else>${t}(${typeHelper.formatName(p.name)}Input.text)</#if>;
</#list>
                dispatchEvent(new Event("save"));
            }
        ]]>
    </mx:Script>
${form}    <mx:HBox>
        <mx:Button id="addButton" label="Add" icon="@Embed('icons/LC_Form_Add.png')" disabledIcon="@Embed('icons/LC_Form_Add_Disabled.png')" click="dispatchEvent(new Event('add'))"/>
        <mx:Button id="deleteButton" label="Delete" icon="@Embed('icons/LC_Form_Delete.png')" disabledIcon="@Embed('icons/LC_Form_Delete_Disabled.png')" enabled="{item != null}" click="dispatchEvent(new Event('delete'))"/>
        <mx:Button id="resetButton" label="Reset" icon="@Embed('icons/LC_Form_Reset.gif')" disabledIcon="@Embed('icons/LC_Form_Reset_Disabled.gif')" enabled="{item != null}" click="reset()"/>
        <mx:Button id="saveButton" label="Save" icon="@Embed('icons/LC_Form_Save.png')" disabledIcon="@Embed('icons/LC_Form_Save_Disabled.png')" enabled="{item != null}" click="save()"/>
    </mx:HBox>
</mx:VBox>
