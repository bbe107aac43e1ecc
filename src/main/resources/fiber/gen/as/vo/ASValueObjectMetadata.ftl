<#-- The metadata of a value object, held by it as _model: the names of its properties and ids,
     which of them are required, the longest allowed strings, and whether the current value of
     each checked property is valid. -->
<#assign pkg = packageMap[type.name]>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign className = "_" + type.name?cap_first + "EntityMetadata">
<#assign superName = typeHelper.addImport(packageMap["_Super_" + type.name] + "._Super_" + type.name)>
<#assign checked = type.properties?filter(p -> util.needsValidityCalculation(p, typeHelper))>
<#-- The validator of a property: its style's ActionScriptValidator.ValidatorClass, else one for its required and length checks -->
<#function validatorClass p>
<#local name = (p.style.getAnnotationItem("ActionScriptValidator", "ValidatorClass"))!"">
<#return typeHelper.addImport(name?has_content?then(name, util.needsLengthCalculation(p)?then("mx.validators.StringValidator", "mx.validators.Validator")))>
</#function>
<#assign body>
<#if type.entity>
<#list util.getAllResourceBundles(type, modelInternalTermFormatter) as bundle>
[ResourceBundle("${bundle?j_string}")]
</#list>
</#if>
public class ${className}
{
    public static const ENTITY_NAME:String = "${type.name}";
    public static const PROPERTY_NAMES:Array = [<#list type.properties as p>"${typeHelper.formatName(p.name)}"<#sep>, </#sep></#list>];
    public static const ID_PROPERTY_NAMES:Array = [<#list type.typeIdProperties as p>"${typeHelper.formatName(p.name)}"<#sep>, </#sep></#list>];
    public static const REQUIRED_PROPERTY_NAMES:Array = [<#list type.properties?filter(p -> util.needsRequiredCalculation(p, typeHelper)) as p>"${typeHelper.formatName(p.name)}"<#sep>, </#sep></#list>];
    public static const MAX_LENGTHS:Object = {<#list type.properties?filter(p -> util.needsLengthCalculation(p)) as p>"${typeHelper.formatName(p.name)}": ${p.length?c}<#sep>, </#sep></#list>};

    private var _instance:${superName};
<#list checked as p>
    private var _${typeHelper.formatName(p.name)}Validator:${validatorClass(p)};
</#list>

    public function ${className}(value:${superName})
    {
        _instance = value;
<#list checked as p>
<#assign validator = "_" + typeHelper.formatName(p.name) + "Validator">
        ${validator} = new ${validatorClass(p)}();
        ${validator}.required = ${util.needsRequiredCalculation(p, typeHelper)?c};
<#if util.needsLengthCalculation(p)>
        ${validator}.maxLength = ${p.length?c};
</#if>
</#list>
    }
<#list checked as p>
<#assign name = typeHelper.formatName(p.name)>

    /**
     * The messages of the checks that the current ${name} fails: those of its validator, then
     * the message of each style validation whose condition is false.
     */
    public function get ${name}ValidationFailureMessages():Array
    {
        var messages:Array = [];
        for each (var result:${typeHelper.addImport("mx.validators.ValidationResult")} in _${name}Validator.validate(_instance.${name}, true).results)
            messages.push(result.errorMessage);
<#list (p.style.validations)![] as validation>
        if (!(${modelInternalTermFormatter.format(validation.condition.term)}))
            messages.push(${typeHelper.addImport("mx.resources.ResourceManager")}.getInstance().getString("${(validation.bundle!"")?j_string}", "${(validation.key!"")?j_string}"));
</#list>
        return messages;
    }

    public function get is${name?cap_first}Valid():Boolean
    {
        return ${name}ValidationFailureMessages.length == 0;
    }
</#list>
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
