package fiber.gen.as.wrapper;

import fiber.core.api.service.Function;

/**
 * A function of a managing service that a DataManagement annotation of an entity names, and how
 * the wrapper is to use it.
 */
public class ASGenFunctionInformation
{
    private Function function;
    private String entity;
    private String functionType;
    private String annotValue;
    private String parameters;
    private String propertySpecifier;
    private boolean pagingEnabled;
    private boolean positionalPagingParams;
    private String countOperation;
    private String addItemToCollectionOperation;
    private String removeItemFromCollectionOperation;
    private Integer pageSize;

    public Function getFunction()
    {
        return function;
    }

    public void setFunction(Function function)
    {
        this.function = function;
    }

    /** @return the name of the managed entity */
    public String getEntity()
    {
        return entity;
    }

    public void setEntity(String entity)
    {
        this.entity = entity;
    }

    /** @return "fillFunc", "findItem" or the name of the annotation (create, update, delete, get...) */
    public String getFunctionType()
    {
        return functionType;
    }

    public void setFunctionType(String functionType)
    {
        this.functionType = functionType;
    }

    /** @return the annotation value, e.g. the function name, perhaps with an argument list */
    public String getAnnotValue()
    {
        return annotValue;
    }

    public void setAnnotValue(String annotValue)
    {
        this.annotValue = annotValue;
    }

    /** @return the parameter names, joined by "," without spaces */
    public String getParameters()
    {
        return parameters;
    }

    public void setParameters(String parameters)
    {
        this.parameters = parameters;
    }

    public String getPropertySpecifier()
    {
        return propertySpecifier;
    }

    public void setPropertySpecifier(String propertySpecifier)
    {
        this.propertySpecifier = propertySpecifier;
    }

    public boolean isPagingEnabled()
    {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled)
    {
        this.pagingEnabled = pagingEnabled;
    }

    /** @return true if the paging parameters are the last two, false if named startIndex and numItems */
    public boolean isPositionalPagingParams()
    {
        return positionalPagingParams;
    }

    public void setPositionalPagingParams(boolean positionalPagingParams)
    {
        this.positionalPagingParams = positionalPagingParams;
    }

    public String getCountOperation()
    {
        return countOperation;
    }

    public void setCountOperation(String countOperation)
    {
        this.countOperation = countOperation;
    }

    public String getAddItemToCollectionOperation()
    {
        return addItemToCollectionOperation;
    }

    public void setAddItemToCollectionOperation(String addItemToCollectionOperation)
    {
        this.addItemToCollectionOperation = addItemToCollectionOperation;
    }

    public String getRemoveItemFromCollectionOperation()
    {
        return removeItemFromCollectionOperation;
    }

    public void setRemoveItemFromCollectionOperation(String removeItemFromCollectionOperation)
    {
        this.removeItemFromCollectionOperation = removeItemFromCollectionOperation;
    }

    /** @return the page size, or null if none was given */
    public Integer getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(Integer pageSize)
    {
        this.pageSize = pageSize;
    }
}
