<#-- Names every property of the bean with its getter and setter, since Introspector would read
     getXCoord() as a property "XCoord" rather than "xCoord". -->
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
                new PropertyDescriptor("${p.name}", ${entity.name}.class, "get${p.name?cap_first}", "set${p.name?cap_first}")<#sep>,</#sep>
</#list>
            };
        }
        catch (IntrospectionException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
