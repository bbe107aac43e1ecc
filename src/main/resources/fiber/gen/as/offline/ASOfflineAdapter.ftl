<#-- The offline adapter of an entity: the SQLite statements of its filters over the local table
     of the entity, with the fill arguments bound to their named parameters. Rewritten on every run. -->
<#assign className = type.name + "OfflineAdapter">
<#assign pkg = util.getOfflineAdapterPackageName(packageMap, model, type)>
<#assign home = typeHelper.setHomePackage(pkg)>
<#assign body>
/**
 * Generated from the model ${model.name}; do not edit.
 */
public class ${className}
{
    /** The statements of the filters, by filter name. */
    private static const QUERIES:Object = {
<#list offlineHelper.filterNames as filter>
        "${filter}": "${offlineHelper.getSQLiteQueryGenerator(filter).query?j_string}"<#sep>,</#sep>
</#list>
    };

    /** The statements counting the rows of the filters, by filter name. */
    private static const COUNT_QUERIES:Object = {
<#list offlineHelper.filterNames as filter>
        "${filter}": "${offlineHelper.getSQLiteQueryGenerator(filter).countQuery?j_string}"<#sep>,</#sep>
</#list>
    };

    /** For each filter, the parameters of its statements with the index of their fill argument. */
    private static const PARAMETERS:Object = {
<#list offlineHelper.filterNames as filter>
<#assign argumentNames = type.getFilter(filter).signature.parameterNames?map(name -> typeHelper.formatName(name))>
        "${filter}": {<#list offlineHelper.getSQLiteQueryGenerator(filter).parameterNames as name>":${name}": ${argumentNames?seq_index_of(name)}<#sep>, </#sep></#list>}<#sep>,</#sep>
</#list>
    };

    /**
     * Returns the statement of a filter, or of its count, with the fill arguments as its parameters.
     */
    public function getStatement(connection:${typeHelper.addImport("flash.data.SQLConnection")}, filterName:String, args:Array, count:Boolean = false):${typeHelper.addImport("flash.data.SQLStatement")}
    {
        var statement:SQLStatement = new SQLStatement();
        statement.sqlConnection = connection;
        statement.text = count ? COUNT_QUERIES[filterName] : QUERIES[filterName];
        var parameters:Object = PARAMETERS[filterName];
        for (var name:String in parameters)
            statement.parameters[name] = args[parameters[name]];
        return statement;
    }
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
