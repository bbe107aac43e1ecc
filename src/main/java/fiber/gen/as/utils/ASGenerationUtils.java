/*
 * Supports generation of ActionScript client code by turning function signatures and parameter
 * names into argument lists, array literals and signature text, and by removing paging and update
 * parameters from that text again. It also answers per-entity and per-service questions during
 * generation: resource bundles, entity associations, remote class tags, validity checks and
 * service types. The largest path, buildManagingServiceInfo, reads each entity's DataManagement
 * annotations and checks each referenced function of the managing service through the private
 * validate helpers. It then gathers the results into one ASGenServiceInfo per service name, with
 * function information keyed by function name. The validators report problems through BuildContext
 * and return false instead of throwing, and the delete check may append "(id)" to the stored
 * annotation value. The class holds no fields; the parameter-list helpers expect the comma-joined,
 * space-free lists that buildManagingServiceInfo stores.
 */
package fiber.gen.as.utils;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Service;
import fiber.core.api.style.LocalizeableStyleMessage;
import fiber.core.api.style.Style;
import fiber.core.api.style.Validation;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.core.impl.type.base.OpaqueTypeImpl;
import fiber.core.util.StringUtils;
import fiber.gen.api.TermFormatter;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.as.ASTypeHelper;
import fiber.gen.as.ActionScriptPackageNameResolver;
import fiber.gen.as.wrapper.ASGenFunctionInformation;
import fiber.gen.as.wrapper.ASGenServiceInfo;
import fiber.gen.util.GenerationUtils;
import fiber.tools.annotations.ClientSideValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Extends GenerationUtils and calls its inherited helpers (buildASPackageMap, validateAnnotations,
 * validateDeclarationExists and others) directly; with no fields, every instance method depends
 * only on its arguments.
 */
@SuppressWarnings({"ToArrayCallWithZeroLengthArrayArgument", "OverlyComplexMethod"})
public class ASGenerationUtils extends GenerationUtils
{
    // Uses an ASPackageNameResolver as the default resolver and delegates to the two-argument
    // overload, so both entry points produce the map the same way.
    public static Map<String, String> buildPackageMap(Model model)
    {
        return buildPackageMap(new ASPackageNameResolver(), model);
    }

    // Lets callers pass any ActionScriptPackageNameResolver; the map itself comes from the
    // inherited buildASPackageMap.
    public static Map<String, String> buildPackageMap(ActionScriptPackageNameResolver packageNameResolver, Model model)
    {
        return buildASPackageMap(packageNameResolver, model);
    }

    // Joins the function's parameter names into call-argument text. For parameters a and b:
    // positional without quotes gives a,b; with quotes gives "a","b"; with "Named" and no quotes
    // gives {"a":a,"b":b}. With zero parameters the result is empty, or {} when named.
    public String getServiceArgs(FunctionType function, boolean surroundByQuotes, String paramHandling)
    {
        // Only the exact string "Named" turns on object-literal wrapping; null or any other value,
        // including a different letter case, gives positional output.
        boolean namedParamWrap = "Named".equals(paramHandling);
        StringBuffer commaSepServiceArgs = new StringBuffer();
        if(namedParamWrap)
        {
            commaSepServiceArgs.append('{');
        }
        // The count comes from the parameter type list, while names are fetched by the same index,
        // so both lists are assumed to have equal length.
        for(int i = 0; i < function.getParameterTypes().size(); ++i)
        {
            if(i != 0)
            {
                commaSepServiceArgs.append(',');
            }
            if(namedParamWrap)
            {
                commaSepServiceArgs.append('"').append(function.getParameterName(i)).append("\":");
            }
            if(surroundByQuotes)
            {
                commaSepServiceArgs.append('"');
            }
            commaSepServiceArgs.append(function.getParameterName(i));
            if(surroundByQuotes)
            {
                commaSepServiceArgs.append('"');
            }

        }
        if(namedParamWrap)
        {
            commaSepServiceArgs.append('}');
        }
        return commaSepServiceArgs.toString();
    }

    // The separator goes before an item only once the builder already holds text. For ["a","b"]
    // with ", " and quotes the result is "a", "b". An empty collection gives an empty string.
    public String formatStringList(Collection<String> list, String separator, boolean surroundByQuotes)
    {
        StringBuilder formatted = new StringBuilder("");
        for(String item : list)
        {
            // Without quotes, an empty first item leaves the builder empty, so the item after it
            // gets no separator in front.
            if(formatted.length() > 0)
            {
                formatted.append(separator);
            }
            if(surroundByQuotes)
            {
                formatted.append("\"");
            }
            formatted.append(item);
            if(surroundByQuotes)
            {
                formatted.append("\"");
            }
        }
        return formatted.toString();
    }

    // Builds the literal for one HTTP operation property: a null value becomes the bare word null,
    // urlParamNames becomes an array literal, and any other value is placed between double quotes
    // unchanged.
    public String formatHttpOperationProperties(String propertyKey, String propertyValue)
    {
        if(propertyValue == null)
        {
            return "null";
        }

        //The URL Parameter Names, if present, is a comma separated list,
        //convert it into a list literal
        if("urlParamNames".equals(propertyKey))
        {
            return formatStringListAsArray(propertyValue, ", ");
        }

        return "\"" + propertyValue + "\"";
    }

    // Turns a comma-separated string into an array literal of quoted items. For "a , b" with
    // separator ", " the split gives a and b and the result is ["a", "b"]. A null, empty or blank
    // string gives [].
    public String formatStringListAsArray(String listString, String separator)
    {
        if(StringUtils.isBlank(listString))
        {
            return "[]";
        }

        StringBuilder formatted = new StringBuilder("[");
        // The regex removes whitespace only around commas, so spaces before the first item or
        // after the last one stay inside the quotes.
        for(String item : listString.split("\\s*,\\s*"))
        {
            // The builder starts as "[" (length 1), so length above 1 means at least one item has
            // already been written.
            if(formatted.length() > 1)
            {
                formatted.append(separator);
            }
            formatted.append("\"").append(item).append("\"");
        }
        formatted.append("]");
        return formatted.toString();
    }

    // Splits identifiers into capitalized words. For "firstName": f follows the initial space and
    // becomes F, and N follows the lowercase t, so a space goes before it, giving "First Name".
    // For "MY_VALUE": Y follows uppercase M and is lowercased, _ becomes a space and V is
    // uppercased, giving "My Value". Null and empty input come back unchanged.
    public static String toTitleCase(String str)
    {
        if(str == null || str.length() == 0)
        {
            return str;
        }

        StringBuffer result = new StringBuffer();
        // Starting with a space makes the first character take the uppercase branch.
        char prevChar = ' ';

        for(int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);

            // The underscore test comes first, so each underscore yields its own space; "a__b"
            // becomes "A  B" with two spaces, and trim only strips spaces at the ends.
            if(c == '_')
            {
                result.append(' ');
            }
            else if(prevChar == ' ' || prevChar == '_')
            {
                result.append(Character.toUpperCase(c));
            }
            else if(Character.isUpperCase(c) && !Character.isUpperCase(prevChar))
            {
                // An uppercase letter after a non-uppercase character starts a new word and keeps
                // its case; a run of capitals is lowercased after its first letter, because the
                // final branch handles it.
                result.append(' ');
                result.append(c);
            }
            else
            {
                result.append(Character.toLowerCase(c));
            }

            prevChar = c;
        }

        // Removes spaces produced by leading or trailing underscores, for example "_id_" gives
        // "Id".
        return result.toString().trim();
    }

    // Chooses how paging parameters are found: positional mode treats the last two parameters as
    // paging, named mode looks for startIndex and numItems.
    public String removePagingParamsFromSignature(Function function, ASTypeHelper typeHelper, BuildContext buildContext,
                                                  boolean positionalPaging)
    {
        if(positionalPaging)
        {
            return removePositionalPagingParamsFromSignature(function, typeHelper, buildContext);
        }

        return removeNamedPagingParamsFromSignature(function, typeHelper, buildContext);
    }

    // Cuts the formatted signature just before the second-to-last parameter. If the formatter gave
    // (a:String, s:int, n:int):X, cutting at s:int leaves "(a:String, ", dropping the last comma
    // leaves "(a:String", and the appended ")" gives "(a:String)". Any text after the parameters,
    // such as a return type, is dropped.
    private String removePositionalPagingParamsFromSignature(Function function, ASTypeHelper typeHelper,
                                                             BuildContext buildContext)
    {
        FunctionType functionType = function.getSignature();
        String signature = typeHelper.format(functionType);

        // With fewer than two parameters there is no paging pair, so the context only gets a
        // warning and the full signature is returned.
        if(functionType.getArity() < 2)
        {
            buildContext.warn("Fill function \"{0}\" with paging enabled and positional paging parameters contains " +
                    "less than two arguments.  Signature not modified.", function.getName());
            return signature;
        }

        // Rebuilds the name:Type text of the first paging parameter in the same form the type
        // helper uses, so it can be found in the formatted signature.
        String firstPagingParam = functionType.getParameterName(functionType.getArity() - 2) + ":" +
                typeHelper.format(functionType.getParameterType(functionType.getArity() - 2));

        // indexOf finds the first occurrence, so an earlier parameter with identical name:type
        // text would move the cut point forward.
        signature = signature.substring(0, signature.indexOf(firstPagingParam));
        // With exactly two parameters nothing precedes the paging pair, so there is no separating
        // comma to remove and the result is just the opening text plus ")".
        if(functionType.getArity() > 2)
        {
            int lastCommaIndex = signature.lastIndexOf(',');
            signature = signature.substring(0, lastCommaIndex);
        }
        // The closing parenthesis is appended unconditionally because everything from the first
        // paging parameter on was cut away.
        signature = signature + ")";
        return signature;
    }

    // Removes the startIndex and numItems parameters by name wherever they appear. Both must
    // exist; if either is missing, a warning names it and the signature is returned unchanged.
    private String removeNamedPagingParamsFromSignature(Function function, ASTypeHelper typeHelper,
                                                        BuildContext buildContext)
    {
        String signature = typeHelper.format(function.getSignature());

        Type startIndexType = function.getSignature().getParameterType("startIndex");
        Type numItemsType = function.getSignature().getParameterType("numItems");

        // startIndex is checked first, so when both are missing only the startIndex warning is
        // issued.
        if(startIndexType == null)
        {
            buildContext.warn("Fill function \"{0}\" with paging enabled does not contain a \"{1}\" parameter.  " +
                    "Signature not modified.", function.getName(), "startIndex");
            return signature;
        }

        if(numItemsType == null)
        {
            buildContext.warn("Fill function \"{0}\" with paging enabled does not contain a \"{1}\" parameter.  " +
                    "Signature not modified.", function.getName(), "numItems");
            return signature;
        }

        // Each parameter is matched as name:Type text, so a parameter named startIndex with a
        // different formatted type would not be found.
        String startIndexToRemove = "startIndex:" + typeHelper.format(startIndexType);
        String numItemsToRemove = "numItems:" + typeHelper.format(numItemsType);

        // startIndex goes first. For (startIndex:int, numItems:int), the first replace leaves
        // (numItems:int), neither comma form matches, and the bare replace below leaves (). Each
        // replace removes every occurrence of its text.
        signature = signature.replace(startIndexToRemove + ", ", "");
        signature = signature.replace(", " + startIndexToRemove, "");
        signature = signature.replace(numItemsToRemove + ", ", "");
        signature = signature.replace(", " + numItemsToRemove, "");

        //Handle case where numItems is the only remaining parameter
        signature = signature.replace(numItemsToRemove, "");

        return signature;
    }

    // Removes origItem:<baseType> and changes:ArrayCollection together with their neighbouring ",
    // ". For (item:Foo, origItem:Foo, changes:ArrayCollection) and base type Foo, the first
    // replace leaves (item:Foo, changes:ArrayCollection) and the fourth leaves (item:Foo). There
    // is no bare-name pass, so one of these left as the only parameter is kept.
    public String removeUpdateParamsFromSignature(String signature, String baseType)
    {
        String origItemString = "origItem:" + baseType;

        signature = signature.replace(origItemString + ", ", "");
        signature = signature.replace(", " + origItemString, "");
        // The changes parameter is matched only with the literal type ArrayCollection, independent
        // of baseType.
        signature = signature.replace("changes:ArrayCollection, ", "");
        signature = signature.replace(", changes:ArrayCollection", "");
        return signature;
    }

    // Works on the comma-joined, space-free name lists stored by buildManagingServiceInfo.
    // Positional mode drops the last two names: "a,b,s,n" loses ",n" and then ",s" to become
    // "a,b". Named mode removes startIndex and numItems wherever they occur.
    public String removePagingParamsFromParamList(String paramList, boolean positionalParams)
    {
        if(positionalParams)
        {
            // No comma means zero or one name, so no paging pair can be removed and the list is
            // returned as is.
            int firstComma = paramList.indexOf(',');
            int lastComma = paramList.lastIndexOf(',');

            if(firstComma != -1)
            {
                //This is the easy case
                if(lastComma == firstComma)
                {
                    paramList = "";
                }
                else
                {
                    // Two passes with lastIndexOf remove the final name and then the one before
                    // it; for "a,s,n" the first cut gives "a,s" and the second gives "a".
                    paramList = paramList.substring(0, lastComma);
                    lastComma = paramList.lastIndexOf(',');
                    paramList = paramList.substring(0, lastComma);
                }
            }
        }
        else
        {
            // The patterns carry no spaces, matching lists joined with a bare comma; a list
            // written as "a, startIndex" would only lose the startIndex text and keep "a, ".
            paramList = paramList.replace("startIndex,", "");
            paramList = paramList.replace(",startIndex", "");
            paramList = paramList.replace("numItems,", "");
            paramList = paramList.replace(",numItems", "");

            //Handle case where numItems is the only remaining parameter
            paramList = paramList.replace("numItems", "");
        }
        return paramList;
    }

    // Removes origItem and changes from a space-free name list; a name left as the only entry
    // stays, since there is no bare-name pass.
    public String removeUpdateParamsFromParamList(String paramList)
    {
        paramList = paramList.replace("origItem,", "");
        paramList = paramList.replace(",origItem", "");
        paramList = paramList.replace("changes,", "");
        paramList = paramList.replace(",changes", "");

        return paramList;
    }

    // Reports whether a name appears exactly as an entry of the comma-separated list; a null list
    // gives false.
    public boolean isParameterNameInParamList(String paramToCheck, String paramList)
    {
        if(paramList != null)
        {
            // Entries are not trimmed, so this matches only space-free lists such as "a,b"; in "a,
            // b" the second entry is " b" and does not equal "b".
            String[] paramListArray = paramList.split(",");
            for(String s : paramListArray)
            {
                if(s.equals(paramToCheck))
                {
                    return true;
                }
            }
        }
        return false;
    }

    // Checks a delete annotation against its function. funcArgs is the text inside the
    // annotation's parentheses, or null without them. It may be item, id, or exactly the entity's
    // identity property names. Then the signature must be one entity-typed or opaque parameter, or
    // one parameter per identity property with matching types. Errors go to the build context and
    // yield false. When no argument list was given and the identity-property form matched,
    // funcInfo's annotation value gets "(id)" appended.
    private static boolean validateDeleteAnnotation(Entity entity, Function function, ASGenFunctionInformation funcInfo,
                                                    BuildContext buildContext, Service managingService, String funcArgs)
    {
        // Only an explicit list other than item or id is checked by name; for identity properties
        // a and b, "b, a" passes while "a" alone fails on count.
        if(funcArgs != null && !funcArgs.equals("item") && !funcArgs.equals("id"))
        {
            List<String> argsList = Arrays.asList(funcArgs.trim().split("\\s*,\\s*"));
            boolean illegalDeleteAnnot = !validateArgListMatchEntityIdProperties(entity, argsList);
            if(illegalDeleteAnnot)
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service" +
                        " \"{1}\" of entity \"{2}\".  Delete function argument may either be left out or be \"id\", \"item\" or the list of identity properties",
                        funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                return false;
            }
        }
        // A single parameter of the entity's own type, or of opaque type, is accepted at once,
        // before identity properties are considered and before any "(id)" suffix is added.
        if(function.getSignature().getArity() == 1)
        {
            Type paramType = function.getSignature().getParameterType(0);
            // The entity itself is compared as a Type, since Entity values are passed where
            // parameter types are expected.
            if(paramType.equals(entity))
            {
                return true;
            }
            else if(paramType.getExpression().equals("opaque"))
            {
                return true;
            }
            // A single parameter that is not the entity type must then be the one identity
            // property of matching type; entities with more identity properties fail here.
            if(!validateFunctionSignatureMatchEntityIdProps(entity, function))
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service" +
                        " \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument " +
                        "matching the type of the managed entity or as many arguments as the number of identity " +
                        "properties of the managed entities, again with matching types.",
                        funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                return false;
            }
            else if(funcArgs == null)
            {
                // A single parameter matching the one identity property marks an annotation value
                // without an argument list with "(id)".
                funcInfo.setAnnotValue(funcInfo.getAnnotValue() + "(id)");
            }
        }
        else
        {
            // Zero or several parameters can only be the identity-property form; item is rejected
            // afterwards because it needs a single entity parameter.
            if(!validateFunctionSignatureMatchEntityIdProps(entity, function))
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service" +
                        " \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument " +
                        "matching the type of the managed entity or as many arguments as the number of identity " +
                        "properties of the managed entities, again with matching types.",
                        funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                return false;
            }
            if(funcArgs == null)
            {
                funcInfo.setAnnotValue(funcInfo.getAnnotValue() + "(id)");
            }
            else if(funcArgs.equals("item"))
            {
                // Reached when the types matched the identity properties but the annotation named
                // item; the identity-property signature and the item form contradict each other.
                buildContext.error("Illegal annotation, \"{0}\", specified for delete function of managing service" +
                        " \"{1}\" of entity \"{2}\".  The matching function must either have exactly one argument " +
                        "matching the type of the managed entity or as many arguments as the number of identity " +
                        "properties of the managed entities, again with matching types.",
                        funcInfo.getAnnotValue(), managingService.getName(), entity.getName());
                return false;
            }
        }
        return true;
    }

    // Checks that the names match the identity property names as a set: the sizes must be equal
    // and each identity property name must appear. For identity properties a and b, "b,a" passes
    // and "a,a" fails because b is missing.
    private static boolean validateArgListMatchEntityIdProperties(Entity entity, List<String> argsList)
    {
        Collection<IdProperty> idProps = entity.getIdProperties();

        // The size test comes first, so an extra or missing name is rejected before any name is
        // compared.
        if(idProps.size() != argsList.size())
        {
            return false;
        }

        // Order is ignored here; only type checks elsewhere compare by position.
        for(IdProperty idProp : idProps)
        {
            if(!argsList.contains(idProp.getName()))
            {
                return false;
            }
        }
        return true;
    }

    // Checks the parameters positionally: the arity must equal the identity property count, and
    // parameter i must have the type of the i-th identity property in iteration order. An entity
    // with no identity properties matches only a function with no parameters.
    private static boolean validateFunctionSignatureMatchEntityIdProps(Entity entity, Function function)
    {

        if(entity.getIdProperties().size() != function.getSignature().getArity())
        {
            return false;
        }
        else
        {
            // paramPos walks the signature in step with the identity property iteration, since a
            // collection cannot be indexed.
            int paramPos = 0;
            for(IdProperty idprop : entity.getIdProperties())
            {
                if(!function.getSignature().getParameterType(paramPos).equals(idprop.getType()))
                {
                    return false;
                }
                paramPos++;
            }
        }
        return true;
    }

    // Accepts a create function only when the annotation has no argument list or the list is item,
    // and the function takes exactly one parameter whose type is the entity or opaque. The checks
    // run in that order and the first failure is reported alone.
    private static boolean validateCreateAnnotation(Entity entity, Function function, String annotValue,
                                                    BuildContext buildContext, Service managingService, String funcArgs)
    {
        // The list is compared untrimmed, so "( item )" fails here while "(item)" passes.
        if(funcArgs != null && !funcArgs.equals("item"))
        {
            buildContext.error("Illegal annotation, \"{0}\", specified for create function of managing service" +
                    " \"{1}\" of entity \"{2}\".  Create function argument may either be left out or be set to \"item\"",
                    annotValue, managingService.getName(), entity.getName()
            );
            return false;
        }
        if(function.getSignature().getArity() != 1)
        {
            buildContext.error(" Illegal annotation, \"{0}\", specified for create function of managing service" +
                    " \"{1}\" of entity \"{2}\".  The matching function must have exactly one argument",
                    annotValue, managingService.getName(), entity.getName()
            );
            return false;
        }
        else
        {
            // opaque works as a wildcard, so a function declared with an opaque parameter counts
            // as taking the entity.
            if(!function.getSignature().getParameterType(0).equals(entity) && !function.getSignature().getParameterType(0).getExpression().equals("opaque"))
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for create function of managing" +
                        " service \"{1}\" of entity \"{2}\".  Create function argument must match the entity type being managed",
                        annotValue, managingService.getName(), entity.getName()
                );
                return false;
            }
        }
        return true;
    }

    // Checks an update annotation. Without a list, the function needs one entity-typed or opaque
    // parameter. A one-name list must be item with arity one. Two or three names must be distinct
    // choices from item, origItem and changes, include item, and equal the arity. More than three
    // are illegal. With a list, parameter types are not checked. An arity mismatch is reported and
    // returns at once; a bad name is reported only at the end.
    private static boolean validateUpdateAnnotation(Entity entity, Function function, String annotValue,
                                                    BuildContext buildContext, Service managingService, String funcArgs)
    {
        boolean illegalUpdateAnnot = false;
        if(funcArgs != null)
        {
            // A present but empty list "()" splits into one empty string, which fails the item
            // check below.
            String[] argsArr = funcArgs.trim().split("\\s*,\\s*");
            // Sorting puts duplicates next to each other for the adjacent-value check and is
            // needed for the binarySearch lookup of item.
            Arrays.sort(argsArr);
            // One name: "item" is the only legal value, and the arity check below still runs and
            // can return its own error first.
            if(argsArr.length == 1)
            {
                if(!argsArr[0].equals("item"))
                {
                    illegalUpdateAnnot = true;
                }
                // The arity error returns before the flagged name is reported, so a call like
                // "(origItem)" on a two-parameter function reports only the arity.
                if(function.getSignature().getArity() != 1)
                {
                    buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service" +
                            " \"{1}\" of entity \"{2}\".  The matching function must have exactly {3} arguments",
                            annotValue, managingService.getName(), entity.getName(), "one"
                    );
                    return false;
                }
            }
            else if(argsArr.length > 3)
            {
                // More than three names cannot be distinct picks from three allowed names, so the
                // list is illegal without further checks and the arity is not compared.
                illegalUpdateAnnot = true;
            }
            else
            {
                // Two or three names. For "changes, item" the sorted array is [changes, item]:
                // both are allowed, they differ, item is found, and the function must then have
                // exactly two parameters.
                String lastVal = null;
                for(int i = 0; i < argsArr.length; ++i)
                {
                    String thisVal = argsArr[i];
                    if(!thisVal.equals("item") && !thisVal.equals("origItem") && !thisVal.equals("changes"))
                    {
                        illegalUpdateAnnot = true;
                    }
                    // Equal neighbours in the sorted array mean a repeated name, such as "item,
                    // item".
                    if(lastVal != null && lastVal.equals(thisVal))
                    {
                        illegalUpdateAnnot = true;
                    }
                    lastVal = thisVal;
                }
                // A negative binarySearch result means item is absent, as in "origItem, changes".
                if(Arrays.binarySearch(argsArr, "item") < 0)
                {
                    illegalUpdateAnnot = true;
                }
                // The arity check runs even when a name was already flagged, and its error takes
                // precedence by returning first.
                if(function.getSignature().getArity() != argsArr.length)
                {
                    buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service" +
                            " \"{1}\" of entity \"{2}\".  The matching function must have exactly {3} arguments",
                            annotValue, managingService.getName(), entity.getName(), argsArr.length);
                    return false;
                }
            }
        }
        else
        {
            // Without a list, update follows the create rule: exactly one parameter of the entity
            // type or opaque.
            if(function.getSignature().getArity() != 1)
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service" +
                        " \"{1}\" of entity \"{2}\".  The matching function must have exactly {3} arguments",
                        annotValue, managingService.getName(), entity.getName(), "one"
                );
                return false;
            }
            else
            {
                if(!function.getSignature().getParameterType(0).equals(entity) && !function.getSignature().getParameterType(0).getExpression().equals("opaque"))
                {
                    buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing" +
                            " service \"{1}\" of entity \"{2}\".  Update function argument must match the entity type being managed",
                            annotValue, managingService.getName(), entity.getName()
                    );
                    return false;
                }
            }
        }

        // Reached only after every arity check passed; one combined message covers all name
        // problems found above.
        if(illegalUpdateAnnot)
        {
            buildContext.error("Illegal annotation, \"{0}\", specified for update function of managing service " +
                    "\"{1}\" of entity \"{2}\".  Update function argument may either be left out, be set to " +
                    "\"item\", or to a combinatiion of \"item\", \"origItem\", \"changes\" that includes \"item\"",
                    annotValue, managingService.getName(), entity.getName());
            return false;
        }
        return true;

    }

    // With an argument list, the list length must equal the arity and the names must be the
    // identity property names in any order; parameter types are not compared. Without a list, the
    // arity must equal the identity property count and each parameter type must match its identity
    // property by position.
    private static boolean validateGetAnnotation(Entity entity, Function function, String annotValue,
                                                 BuildContext buildContext, Service managingService, String funcArgs)
    {
        // An explicit list checks names only, so a function whose parameter types differ from the
        // identity properties still passes if the names listed are right.
        if(funcArgs != null)
        {
            List<String> argsList = Arrays.asList(funcArgs.trim().split("\\s*,\\s*"));
            // Arity is compared against the list length before names, so a wrong count gets the
            // count message, not the identity message.
            if(function.getSignature().getArity() != argsList.size())
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service " +
                        "\"{1}\" of entity \"{2}\".  The annotation must have the same number of arguments as the matching function.",
                        annotValue, managingService.getName(), entity.getName());
                return false;
            }
            // validateArgListMatchEntityIdProperties also compares the counts, which fails here
            // only when the arity matched but the identity property count differs.
            boolean illegalGetAnnot = !validateArgListMatchEntityIdProperties(entity, argsList);
            if(illegalGetAnnot)
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service" +
                        " \"{1}\" of entity \"{2}\".  Get function arguments must match the identity properties of " +
                        "the managed entity", annotValue, managingService.getName(), entity.getName());
                return false;
            }
        }
        else
        {
            // The same count message is used here, now comparing arity with the identity property
            // count because there is no list to count.
            if(function.getSignature().getArity() != entity.getIdProperties().size())
            {
                buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service " +
                        "\"{1}\" of entity \"{2}\".  The annotation must have the same number of arguments as the matching function.",
                        annotValue, managingService.getName(), entity.getName());
                return false;
            }
            int idPropIndex = 0;
            for(IdProperty idProperty : entity.getIdProperties())
            {
                if(!idProperty.getType().equals(function.getSignature().getParameterType(idPropIndex)))
                {
                    buildContext.error("Illegal annotation, \"{0}\", specified for get function of managing service" +
                            " \"{1}\" of entity \"{2}\".  Get function arguments must match the identity properties " +
                            "of the managed entity", annotValue, managingService.getName(), entity.getName());
                    return false;
                }
                idPropIndex++;
            }
        }
        return true;
    }

    // Splits the annotation value into the function part and an optional argument list, then picks
    // the validator for the delete, create, update or get annotation. For "removeFoo(a, b)" the
    // list is "a, b". Any other annotation name passes with true. The annotation value must be
    // non-null.
    public static boolean validateManagedFunctionAnnots(Entity entity, Function function, String annotName,
                                                        ASGenFunctionInformation functionInfo, BuildContext buildContext, Service managingService)
    {
        // Stays null when the value has no parenthesis, which each validator reads as no argument
        // list given.
        String funcArgs = null;
        String annotValue = functionInfo.getAnnotValue();
        if(annotValue.contains("("))
        {
            // Takes everything after the first '(' up to but not including the last character,
            // assuming the value ends with ')'.
            funcArgs = annotValue.substring(annotValue.indexOf('(') + 1, annotValue.length() - 1);
        }

        if("delete".equals(annotName))
        {
            return validateDeleteAnnotation(entity, function, functionInfo, buildContext, managingService, funcArgs);
        }
        if("create".equals(annotName))
        {
            return validateCreateAnnotation(entity, function, annotValue, buildContext, managingService, funcArgs);
        }
        if("update".equals(annotName))
        {
            return validateUpdateAnnotation(entity, function, annotValue, buildContext, managingService, funcArgs);
        }
        if("get".equals(annotName))
        {
            return validateGetAnnotation(entity, function, annotValue, buildContext, managingService, funcArgs);
        }
        // Unrecognized annotation names are not checked here, so the caller stores them as long as
        // the named function exists.
        return true;
    }

    // Splits a comma-separated property list and requires each name to be a data property of the
    // entity. The first unknown name is reported with the full specifier and yields null;
    // otherwise the names come back as a fixed-size list backed by the array.
    public static Collection<String> validatePropertySpecifier(Entity entity, String propertySpecifier,
                                                               BuildContext buildContext)
    {
        // Whitespace is removed around commas and at both ends, so " a , b " gives a and b.
        String[] properties = propertySpecifier.trim().split("\\s*,\\s*");
        for(int i = 0; i < properties.length; ++i)
        {
            String property = properties[i];
            // Returns at the first missing property, so later unknown names in the same specifier
            // are not reported.
            if(entity.getDataProperty(property) == null)
            {
                buildContext.error("Illegal property specifier \"{0}\".  Entity \"{1}\" does not contain a \"{2}\" " +
                        "data property.", propertySpecifier, entity.getName(), property);
                return null;
            }
        }
        // Callers in this class test only for null and keep the original specifier text, not this
        // list.
        return Arrays.asList(properties);
    }


    // Builds a map from managing-service name to ASGenServiceInfo from each entity's
    // DataManagement annotations. Entities without the group or without a managingService item are
    // skipped. Those whose service lookup or persistence check returns false are skipped too.
    // Every other annotation in the group becomes one or more ASGenFunctionInformation entries,
    // keyed by function name, once the named function exists and passes the checks for its
    // annotation. Errors are reported through the build context and the loop continues.
    public static Map<String, ASGenServiceInfo> buildManagingServiceInfo(Model model, BuildContext buildContext)
    {
        Map<String, ASGenServiceInfo> managedMap = new HashMap<>();
        for(Entity entity : model.getEntities())
        {
            // A null group means the entity has no DataManagement annotations and contributes
            // nothing.
            Map<String, String> dmAnnotationGroup = entity.getAnnotationGroup("DataManagement");
            if(dmAnnotationGroup != null)
            {
                validateAnnotations("DataManagement", entity, buildContext);
                String managingServiceAnnot = entity.getAnnotationItem("DataManagement", "managingService");
                if(managingServiceAnnot != null)
                {
                    Service managingService = model.getService(managingServiceAnnot);
                    // When the service name does not resolve, the entity is skipped and no map
                    // entry is created for that name.
                    if(!validateDeclarationExists(managingService, buildContext,
                            "Managing service \"{0}\" for entity \"{1}\" not found in model",
                            managingServiceAnnot, entity.getName()))
                    {
                        continue;
                    }
                    // Only entities passing the persistence check reach the map, so an unpersisted
                    // entity adds no functions even if its service exists.
                    if(!validateEntityIsPersistent(entity, buildContext,
                            "Entity \"{0}\" is not persistent.  Managed entities must be persistent",
                            entity.getName()))
                    {
                        continue;
                    }
                    // Several entities can name the same service and then share one info object,
                    // each adding itself to the managed list.
                    ASGenServiceInfo currentInfo = managedMap.get(managingServiceAnnot);
                    if(currentInfo == null)
                    {
                        currentInfo = new ASGenServiceInfo();
                        managedMap.put(managingServiceAnnot, currentInfo);
                    }
                    // The entity is added to the managed list before any function is checked, so
                    // it stays listed even if all of its function annotations fail.
                    currentInfo.getManagedEntities().add(entity);
                    // Entries whose names are in the first list are skipped when their value is in
                    // the second, except for get, which is processed anyway.
                    List<String> foundNamesOfDuplicateValues =
                            validateAnnotationValueUniqueness("DataManagement", entity, buildContext);
                    List<String> foundDuplicateValues = getDuplicateAnnotationValues("DataManagement", entity);
                    // Iterates the group's entries in the map's own order, so when two annotations
                    // name the same function, the one read later wins.
                    for(Map.Entry<String, String> entry : dmAnnotationGroup.entrySet())
                    {
                        String annotName = entry.getKey();
                        String annotValue = entry.getValue();
                        // managingService was consumed above and names no function of its own.
                        if("managingService".equals(annotName))
                        {
                            continue;
                        }
                        else if(foundNamesOfDuplicateValues.contains(annotName))
                        {
                            // get is exempt from the duplicate skip, so a get annotation naming
                            // the same function as another annotation is still processed.
                            if(!"get".equals(annotName))
                            {
                                if(foundDuplicateValues.contains(annotValue))
                                {
                                    continue;
                                }
                            }
                        }

                        String thisFuncName;
                        String thisFuncType;
                        // fillFunc and findItem may list several functions at once; each gets its
                        // own entry with the kind fill or findItem.
                        if("fillFunc".equals(annotName) || "findItem".equals(annotName))
                        {
                            if("fillFunc".equals(annotName))
                            {
                                thisFuncName = "fill";
                                thisFuncType = "fillFunc";
                            }
                            else
                            {
                                thisFuncName = "findItem";
                                thisFuncType = "findItem";
                            }
                            String entryValue = entry.getValue();
                            //Strip any parenthesized argument lists from the annotation value,
                            //e.g. fillItem(a,b,c) becomes fillItem
                            entryValue = entryValue.replaceAll("\\([A-Za-z0-9,]*\\)", "");
                            // After stripping, "fillAll, fillByName(name)" becomes "fillAll,
                            // fillByName" and splits into two names. The strip regex allows only
                            // letters, digits and commas inside the parentheses, so a list written
                            // with spaces, such as (a, b), stays attached.
                            String[] fillFuncs = entryValue.trim().split("\\s*,\\s*");

                            for(int fillIndex = 0; fillIndex < fillFuncs.length; ++fillIndex)
                            {
                                String funcName = fillFuncs[fillIndex];
                                Function function = managingService.getFunction(funcName);
                                // A missing function skips only this name; the other functions
                                // listed in the same annotation are still processed.
                                if(!validateDeclarationExists(function, buildContext,
                                        "\"{0}\" annotation specified for function \"{1}\" that does not exist for " +
                                                "managing service \"{2}\" of entity \"{3}\"",
                                        thisFuncName, funcName, managingService.getName(), entity.getName()))
                                {
                                    continue;
                                }

                                // The annotation value stored for fill and findItem entries is
                                // just the function name, without any argument list.
                                ASGenFunctionInformation funcInfo = new ASGenFunctionInformation();
                                funcInfo.setFunction(function);
                                funcInfo.setEntity(entity.getName());
                                funcInfo.setFunctionType(thisFuncType);
                                funcInfo.setAnnotValue(funcName);

                                // Names are joined with bare commas and no spaces, the form
                                // removePagingParamsFromParamList and isParameterNameInParamList
                                // compare against.
                                StringBuilder paramNames = new StringBuilder();
                                for(int paramIndex = 0; paramIndex < function.getSignature().getParameterTypes().size(); paramIndex++)
                                {
                                    String paramName = function.getSignature().getParameterName(paramIndex);
                                    if(paramIndex != 0)
                                    {
                                        paramNames.append(",");
                                    }
                                    paramNames.append(paramName);
                                }
                                funcInfo.setParameters(paramNames.toString());

                                // Per-function settings live in an entity annotation group named
                                // after the function itself; without that group the entry is
                                // stored with default settings.
                                Map<String, String> fillFuncInfo = entity.getAnnotationGroup(funcName);
                                if(fillFuncInfo != null)
                                {

                                    String propSpecAnnot = fillFuncInfo.get("propertySpecifier");
                                    if(propSpecAnnot != null)
                                    {
                                        // An invalid specifier has already been reported by
                                        // validatePropertySpecifier, so it is just left unset
                                        // here.
                                        if(validatePropertySpecifier(entity, propSpecAnnot, buildContext) != null)
                                        {
                                            funcInfo.setPropertySpecifier(propSpecAnnot);
                                        }
                                    }

                                    if(thisFuncName.equals("fill"))
                                    {
                                        // Boolean.valueOf gives true only for "true" in any letter
                                        // case; a missing setting gives false. These settings
                                        // apply to fill entries only, not findItem.
                                        funcInfo.setPagingEnabled(Boolean.valueOf(fillFuncInfo.get("pagingEnabled")));
                                        funcInfo.setPositionalPagingParams(
                                                Boolean.valueOf(fillFuncInfo.get("positionalPagingParameters")));

                                        // A named count function must exist on the managing
                                        // service, and its parameters must match the fill
                                        // function's non-paging parameters in number and type.
                                        String countFunctionName = fillFuncInfo.get("countOperation");
                                        if(countFunctionName != null)
                                        {
                                            Function countFunction = managingService.getFunction(countFunctionName);
                                            // This continue leaves the fill-function loop
                                            // iteration, so a missing count function drops this
                                            // whole fill entry from the map, not just its count
                                            // setting.
                                            if(!validateDeclarationExists(countFunction, buildContext,
                                                    "\"{0}\" annotation specified for function \"{1}\" that does not exist for " +
                                                            "managing service \"{2}\" of entity \"{3}\"",
                                                    "count", countFunctionName, managingService.getName(), entity.getName()))
                                            {
                                                continue;
                                            }

                                            boolean countAndFillArgsMatch = true;
                                            // With paging enabled the two paging parameters do not
                                            // count. A fill function (a:String, startIndex:int,
                                            // numItems:int) needs a count function with one
                                            // parameter.
                                            int pagingArityOffset = funcInfo.isPagingEnabled() ? 2 : 0;
                                            if(countFunction.getSignature().getArity() !=
                                                    (function.getSignature().getArity() - pagingArityOffset))
                                            {
                                                countAndFillArgsMatch = false;
                                                buildContext.error("Argument types for the count function \"{0}\" specified for fill " +
                                                        "function \"{1}\" of managing service \"{2}\" of entity \"{3}\" must match " +
                                                        "that of the fill function.", countFunctionName, funcName, managingService.getName(), entity.getName());
                                            }
                                            // Counts the named paging parameters passed so far, so
                                            // that fill index minus this offset points at the
                                            // matching count parameter.
                                            int removedPageParamOffset = 0;
                                            //Verify that all arguments of the count function and fill function are of the same
                                            //type

                                            for(int argCount = 0; argCount < function.getSignature().getArity(); ++argCount)
                                            {
                                                String paramName = function.getSignature().getParameterName(argCount);
                                                //Only check non paging parameters
                                                if(funcInfo.isPagingEnabled())
                                                {
                                                    // In positional mode the last two fill parameters
                                                    // are paging; arity minus argCount below 3 holds for
                                                    // exactly those two indices.
                                                    if(funcInfo.isPositionalPagingParams()
                                                            && ((function.getSignature().getArity() - argCount) < 3))
                                                    {
                                                        continue;
                                                    }

                                                    // In named mode the paging parameters can sit
                                                    // anywhere. For a fill (startIndex, a, numItems),
                                                    // index 0 is skipped with offset 1, index 1 (a) is
                                                    // compared with count parameter 0, and index 2 is
                                                    // skipped.
                                                    if(!funcInfo.isPositionalPagingParams() && (paramName.equals("startIndex") || paramName.equals("numItems")))
                                                    {
                                                        removedPageParamOffset++;
                                                        continue;
                                                    }
                                                }

                                                Type fillType = function.getSignature().getParameterType(argCount);
                                                // The count index is shifted left by the number of
                                                // named paging parameters skipped before it.
                                                Type countType = countFunction.getSignature().getParameterType(argCount - removedPageParamOffset);
                                                // An opaque type on either side acts as a wildcard
                                                // and skips the comparison for that position.
                                                if(!OpaqueTypeImpl.getInstance().equals(fillType) &&
                                                        !OpaqueTypeImpl.getInstance().equals(countType))
                                                {
                                                    if(!fillType.equals(countType))
                                                    {
                                                        countAndFillArgsMatch = false;
                                                        buildContext.error("Argument types for the count function \"{0}\" specified for fill " +
                                                                "function \"{1}\" of managing service \"{2}\" of entity \"{3}\" must match " +
                                                                "that of the fill function.", countFunctionName, funcName, managingService.getName(), entity.getName());
                                                        break;
                                                    }
                                                }
                                            }
                                            // The count operation is recorded only when both the
                                            // arity and every compared type matched; otherwise the
                                            // fill entry is still stored, just without it.
                                            if(countAndFillArgsMatch)
                                            {
                                                funcInfo.setCountOperation(countFunctionName);
                                            }
                                        }

                                        // Copied as given; a missing setting stores null.
                                        funcInfo.setAddItemToCollectionOperation(fillFuncInfo.get("addItemToCollectionOperation"));
                                        funcInfo.setRemoveItemFromCollectionOperation(fillFuncInfo.get("removeItemFromCollectionOperation"));
                                        // Integer.valueOf throws NumberFormatException for text
                                        // that is not a decimal integer, and nothing here catches
                                        // it.
                                        if(fillFuncInfo.get("pageSize") != null)
                                        {
                                            funcInfo.setPageSize(Integer.valueOf(fillFuncInfo.get("pageSize")));
                                        }
                                    }
                                }
                                // The function map is created on first use and then shared by
                                // every entity using this service.
                                Map<String, ASGenFunctionInformation> currentFuncMap = currentInfo.getFunctionInfoMap();
                                if(currentFuncMap == null)
                                {
                                    currentFuncMap = new HashMap<>();
                                    currentInfo.setFunctionInfoMap(currentFuncMap);
                                }
                                // A put replaces any earlier entry with the same function name,
                                // including one from another entity on the same service.
                                currentFuncMap.put(funcName, funcInfo);
                            }
                        }
                        else if("dataManager".equals(annotName) || "dataServiceAdapter".equals(annotName))
                        {
                            // These annotation names configure the generated data management and
                            // name no service function, so they produce no entry.
                            continue;
                        }
                        else
                        {
                            // Any other annotation, such as create, update, delete or get, names
                            // one function, optionally followed by an argument list that is cut
                            // off here.
                            String funcName;
                            if(annotValue.contains("("))
                            {
                                funcName = annotValue.substring(0, annotValue.indexOf('('));
                            }
                            else
                            {
                                funcName = annotValue;
                            }
                            // Looked up by name alone, so overloads are not distinguished.
                            Function function = managingService.getFunction(funcName);

                            ASGenFunctionInformation funcInfo = new ASGenFunctionInformation();
                            // The annotation value is stored before validation because the delete
                            // check reads it from funcInfo and may append "(id)".
                            funcInfo.setAnnotValue(annotValue);
                            if(validateDeclarationExists(function, buildContext,
                                    "\"{0}\" annotation specified for function \"{1}\" that does not exist for " +
                                            "managing service \"{2}\" of entity \"{3}\"",
                                    annotName, funcName, managingService.getName(), entity.getName()))
                            {
                                // A failed check has already reported its error; the function is
                                // then left out of the map.
                                if(!validateManagedFunctionAnnots(entity, function, annotName, funcInfo,
                                        buildContext, managingService))
                                {
                                    continue;
                                }
                                // The function type stored is the annotation name itself, so
                                // annotations without a dedicated check are stored under their own
                                // name.
                                funcInfo.setFunction(function);
                                funcInfo.setEntity(entity.getName());
                                funcInfo.setFunctionType(annotName);
                                Map<String, ASGenFunctionInformation> currentFuncMap = currentInfo.getFunctionInfoMap();
                                if(currentFuncMap == null)
                                {
                                    currentFuncMap = new HashMap<>();
                                    currentInfo.setFunctionInfoMap(currentFuncMap);
                                }
                                // Same keying as the fill path: a later annotation naming the same
                                // function overwrites the earlier entry.
                                currentFuncMap.put(funcName, funcInfo);
                            }
                        }
                    }
                }
            }
        }
        return managedMap;
    }

    // Collects the distinct non-null bundle names used by the message aspects and validations of
    // each property style on the entity. Properties without a style add nothing, and the HashSet
    // result has no defined order.
    public Collection<String> getAllResourceBundles(Entity entity, TermFormatter formatter)
    {
        HashSet<String> allBundles = new HashSet<>();
        for(Property property : entity.getProperties())
        {
            Style style = property.getStyle();
            if(style != null)
            {
                for(LocalizeableStyleMessage message : style.getMessageAspects().values())
                {
                    // Message aspects and validations carry their own bundles, so both are
                    // scanned; a bundle used by both is kept once.
                    if(message.getBundle() != null)
                    {
                        allBundles.add(message.getBundle());
                    }
                }
                for(Validation validation : style.getValidations())
                {
                    if(validation.getBundle() != null)
                    {
                        allBundles.add(validation.getBundle());
                    }
                }
            }
        }
        return allBundles;
    }

    // Groups the entity's association properties by their target type, keeping only properties
    // whose type is itself an entity. Two properties pointing at the same entity end up in one
    // list, in the order getAssociationProperties returns them.
    public Map<Entity, Collection<Property>> getAllToOneAssociatedEntities(Entity entity)
    {
        HashMap<Entity, Collection<Property>> allEntities = new HashMap<Entity, Collection<Property>>();
        for(Property property : entity.getAssociationProperties())
        {
            // A property typed as a collection has a non-entity type here and is left out, even
            // when its elements are entities.
            if(property.getType().isEntity())
            {
                if(!allEntities.containsKey(property.getType()))
                {
                    allEntities.put((Entity) property.getType(), new ArrayList<Property>());
                }
                allEntities.get(property.getType()).add(property);
            }
        }
        return allEntities;
    }

    // Picks the remote class text in this order: an explicit ServerProperties RemoteClass
    // annotation; else, when either inherited server check holds, the Java package plus the type
    // name; else ">" plus the type name unless IncludeRemoteClass is "nonempty"; otherwise null.
    public String getRemoteClassTag(Model model, StructuredType type)
    {
        String remoteClassString = null;
        String remoteClassAnnot = type.getAnnotationItem("ServerProperties", "RemoteClass");
        // An explicit annotation wins even when the inherited server checks would also hold.
        if(remoteClassAnnot != null)
        {
            remoteClassString = remoteClassAnnot;
        }
        else if(serverTypeIsLCDS(type) || hasSapAnnotationGroup(type))
        {
        	// For a type Order with no package annotations on it or the model, and a model named
        	// shop, this gives "shop.Order".
        	String packageName = getJavaPackageName(model, type);
        	remoteClassString = packageName + "." + type.getName();
        }
        else if(includeRemoteClass(type))
        {
        	// includeRemoteClass is true when the annotation is missing, so a type with no
        	// ServerProperties annotations gets, for example, ">Order".
        	remoteClassString = ">" + type.getName();
        }
        return remoteClassString;
    }
    
    // Only the exact value "nonempty" disables the tag; a missing annotation or any other value
    // keeps it.
    private boolean includeRemoteClass(StructuredType type)
    {
        String value = type.getAnnotationItem("ServerProperties", "IncludeRemoteClass");
        return !"nonempty".equals(value);
    }
    
    // Falls back from the type's JavaGeneration Package annotation to the model's, and then to the
    // model name, so the result is never null as long as the model name is not.
    private String getJavaPackageName(Model model, StructuredType type) {
        String packageName = type.getAnnotationItem("JavaGeneration", "Package");
        if(packageName == null)
        	packageName = model.getAnnotationItem("JavaGeneration", "Package");
        
        if(packageName == null)
        	packageName = model.getName();
        return packageName;
    }

    // Every ActionScript keyword maps to the same name item, so any other name passes through
    // unchanged.
    public String getArgumentName(String orig)
    {
        //AS 3 will also throw a syntax error if the argument has the same name as an actionscript keyword
        if(ClientSideValidator.isActionScriptKeyword(orig))
        {
            return "item";
        }
        return orig;
    }

    // Collects the names of entities returned by the service's functions, either directly or as
    // the element type of a returned collection.
    public List<String> getUniqueEntityReturnTypesForFunctions(Service service)
    {
        List<String> functionsWithUniqueReturnTypes = new ArrayList<String>();
        Collection<Function> functions = service.getFunctions();
        for(Function function : functions)
        {
            FunctionType signature = function.getSignature();
            if(signature != null)
            {
                // Only entity or collection return types are inspected. Names are collected once
                // each, in first-seen order, and functions without a signature are skipped.
                if(signature.getReturnType() instanceof Entity || signature.getReturnType() instanceof CollectionType )
                {
                    // The outer test admits collections of any element type; the branches below
                    // add a name only when the returned type or its element type is an entity.
                    Type returnType = signature.getReturnType();
                    if(returnType.isEntity())
                    {
                        Entity returnEntity = (Entity) returnType;
                        if(!functionsWithUniqueReturnTypes.contains(returnEntity.getName()))
                        {
                            functionsWithUniqueReturnTypes.add(returnEntity.getName());
                        }
                    }
                    else if(returnType.isCollectionType() && ((CollectionType) returnType).getElementType().isEntity())
                    {
                        // A collection whose elements are not entities adds nothing, so a function
                        // returning, say, a list of strings is ignored.
                        Entity returnEntity =  (Entity) ((CollectionType) returnType).getElementType();
                        if(!functionsWithUniqueReturnTypes.contains(returnEntity.getName()))
                        {
                            functionsWithUniqueReturnTypes.add(returnEntity.getName());
                        }
                    }
                }
            }
        }
        return functionsWithUniqueReturnTypes;
    }

    // True when any of the three checks holds; the checks run in order and stop at the first true
    // one.
    public boolean needsValidityCalculation(Property property, ASTypeHelper typeHelper)
    {
        return needsStyleValidationCalculation(property) 
                || needsRequiredCalculation(property, typeHelper) 
                || needsLengthCalculation(property);
    }
    
    // A style with an empty validation list counts the same as no style.
    public boolean needsStyleValidationCalculation(Property property) {
        return property.getStyle() != null && property.getStyle().getValidations().size() > 0;
    }
    
    // A data property needs a required check when it is not optional, not an identity or version
    // property, and the type helper does not treat its type as unboxed. Non-data properties never
    // do.
    public boolean needsRequiredCalculation(Property property, ASTypeHelper typeHelper)
    {
        if(property.isData())
        {
            DataProperty dataProp = (DataProperty) property;
            // Identity and version properties are excluded even when not optional, and unboxed
            // types are excluded as well.
            return !dataProp.isOptional() && !dataProp.isId() && !dataProp.isVersion() 
                && !typeHelper.isASUnboxedType(dataProp.getType());
        }
        return false;
    }
    
    // Only data properties with a positive length need a length check; the isData test comes first
    // so the cast happens only for data properties.
    public boolean needsLengthCalculation(Property property) {
        return property.isData() && ((DataProperty) property).getLength() > 0;
    }
    
    // Reads the ActionScriptGeneration ServiceType annotation and returns "Custom" when it is
    // missing.
    public static String getServiceType(Service service)
    {
        String serviceType = service.getAnnotationItem("ActionScriptGeneration", "ServiceType");
        if (serviceType == null)
        {
            serviceType = "Custom";
        }
        return serviceType;
    }
    
    // True only for RemoteObject, WebService, HTTPMultiService or AbstractServiceExtension; a
    // service with no annotation gets "Custom" and therefore false.
    public static boolean hasStandardRPCServiceType(Service service)
    {
        String serviceType = getServiceType(service);
        return "RemoteObject".equals(serviceType) 
                || "WebService".equals(serviceType) 
                || "HTTPMultiService".equals(serviceType)
                || "AbstractServiceExtension".equals(serviceType);
    }
}
