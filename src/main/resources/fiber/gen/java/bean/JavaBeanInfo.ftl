<#-- Names every property of the bean with its getter and setter (a derived property has no
     setter), since Introspector would read getXCoord() as a property "XCoord" rather than "xCoord". -->
<#assign pkg = packageMap[entity.name]!model.name>
package ${pkg};

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ${entity.name}BeanInfo extends SimpleBeanInfo
{
    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            return new PropertyDescriptor[] {
<#list entity.dataProperties as p>
<#assign name = typeHelper.formatName(p.name)>
                new PropertyDescriptor("${name}", ${entity.name}.class, "get${name?cap_first}", <#if (p.expression.term)??>null<#else>"set${name?cap_first}"</#if>)<#sep>,</#sep>
</#list>
            };
        }
        catch (IntrospectionException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
