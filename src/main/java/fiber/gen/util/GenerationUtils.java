/*
 * Static helpers shared by the code generators: they hold annotation group and item names, check a
 * definition's annotations against those names, build package maps and resolve qualified names
 * from them, and merge per-key sets of generated file names. The lists of valid items per group
 * and valid values per item are built on first request and then cached in two static maps shared
 * by every caller. Package maps are written by buildASPackageMap or buildJavaPackageMap under
 * derived keys such as "I" + name, "_Super_" + name or name + "__MDFPackage". getQualifiedName,
 * getMDFPackageName and getOfflineAdapterPackageName later read them back under those same keys,
 * so the key formats on both sides must stay in step.
 */
package fiber.gen.util;

import fiber.core.api.Annotations;
import fiber.core.api.BuildContext;
import fiber.core.api.Declaration;
import fiber.core.api.Definition;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.service.Service;
import fiber.core.api.type.StructuredType;
import fiber.core.util.NameUtil;
import fiber.core.util.StringUtils;
import fiber.gen.as.ASPackageNameResolver;
import fiber.gen.as.ActionScriptPackageNameResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenerationUtils {
	protected final static String REMOTE_CLASS_NO_CLASS_PREFIX = ">";
	/**
	 * One of the two values getAllValidValuesForAnnotation accepts for the IncludeRemoteClass
	 * item; the other is the literal "always".
	 */
	protected final static String SERVER_PROPS_INCLUDEREMOTECLASS_NONEMPTY = "nonempty";
	/**
	 * Splits a comma-separated annotation value and drops the whitespace around each comma, so
	 * "save , update" gives "save" and "update".
	 */
	protected final static String SPLIT_REGEX =  "\\s*,\\s*";
	/**
	 * Matches a parenthesised run of letters, digits and commas with no spaces, so
	 * "findByName(name,id)" loses its argument list, while "find(a, b)" is left as it stands
	 * because of the space.
	 */
	protected final static String PAREN_REGEX = "\\([A-Za-z0-9,]*\\)";
	
	/**
	 * The two ServerType values that serverTypeIsLCDS treats as LCDS; they are also the only
	 * values getAllValidValuesForAnnotation lists for that item.
	 */
	public final static String LCDS_CONSTANT = "LCDS";
	public final static String LCDS_INTROSPECTED_CONSTANT = "LCDS-introspected";
	public final static String OPAQUE = "opaque";
	
	/**
	 * Item names in the JavaGeneration group are checked with HashSet.contains, so their case must
	 * match exactly, as with the lower-case generateserviceclasses and additionalentities.
	 */
	public final static String ANNOT_GROUP_JAVA_GEN = "JavaGeneration";
	public final static String JAVA_GEN_ANNOT_PACKAGE = "Package";
	public final static String JAVA_GEN_ANNOT_GENERATE_ASSEMBLER = "GenerateAssembler";
	public final static String JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE = "AssemblerPackage";
	public final static String JAVA_GEN_ANNOT_GENERATE_SERVICE_CLASSES = "generateserviceclasses";
	public final static String JAVA_GEN_ANNOT_ADDITIONAL_ENTITIES = "additionalentities";
	
	public final static String ANNOT_GROUP_AS_GEN = "ActionScriptGeneration";
	public final static String AS_GEN_ANNOT_BASE_PACKAGE = "BasePackage";
	public final static String AS_GEN_ANNOT_PACKAGE = "Package";
	public final static String AS_GEN_ANNOT_ENTITY_PACKAGE = "EntityPackage";
	public final static String AS_GEN_ANNOT_INTERFACE_PACKAGE = "InterfacePackage";
	public final static String AS_GEN_ANNOT_IMPLICIT_SERVICE_PACKAGE = "ImplicitServicePackage";
	public final static String AS_GEN_ANNOT_SERVICE_PACKAGE = "ServicePackage";
	public final static String AS_GEN_ANNOT_MDF_PACKAGE = "MDFPackage";
	public final static String AS_GEN_ANNOT_OFFLINE_ADAPTER_PACKAGE = "OfflineAdapterPackage";
	public final static String AS_GEN_ANNOT_CHANNELSET = "ChannelSet";
	public final static String AS_GEN_ANNOT_SERVICETYPE = "ServiceType";
	public final static String AS_GEN_ANNOT_REMOTEFUNCTION = "remoteFunction";
	public final static String AS_GEN_ANNOT_REMOTEPARAMETER = "remoteParameter";
	public final static String AS_GEN_ANNOT_SERVICECONTROL = "ServiceControl";
	public final static String AS_GEN_ANNOT_SERVICETYPE_REMOTE = "RemoteObject";
	public final static String AS_GEN_ANNOT_SERVICETYPE_WEBSERVICE = "WebService";
	public final static String AS_GEN_ANNOT_SERVICETYPE_HTTPMULTI = "HTTPMultiService";
	public final static String AS_GEN_ANNOT_SERVICETYPE_ABSTRACTEXT = "AbstractServiceExtension";
	public final static String AS_GEN_ANNOT_SERIAL_FILTER = "SerializationFilter";
	public final static String AS_GEN_ANNOT_PARAMS_TYPE = "ParamsType";
	public final static String AS_GEN_ANNOT_METHOD = "method";
	public final static String AS_GEN_ANNOT_ROOTURL = "rootURL";
	public final static String AS_GEN_ANNOT_URL = "url";
	public final static String AS_GEN_ANNOT_WSDL = "WSDL";
	public final static String AS_GEN_ANNOT_WSDLSERVICE = "WSDL-service";
	public final static String AS_GEN_ANNOT_WSDLPORT = "WSDL-port";
	public final static String AS_GEN_ANNOT_LCESSERVICE = "LCES-Service";
	public final static String AS_GEN_ANNOT_CONTENTTYPE = "contentType";
	public final static String AS_GEN_ANNOT_CONTENTTYPE_XML = "application/xml";
	public final static String AS_GEN_ANNOT_CONTENTTYPE_URLENCODED = "application/x-www-form-urlencoded";
	public final static String AS_GEN_ANNOT_REQUESTBODYPARAM = "requestBodyParameter";
	public final static String AS_GEN_ANNOT_DISPLAYCOLUMN = "DisplayColumn";
	public final static String AS_GEN_ANNOT_SOURCE = "Source";
	public final static String AS_GEN_ANNOT_ENDPOINT = "Endpoint";
	public final static String AS_GEN_DEFAULTFILL = "DefaultFill";
	public final static String AS_GEN_ANNOT_FULLYQUALIFY = "FullyQualifyReferences";
	public final static String AS_GEN_ANNOT_UNIQUEDATASTORE = "UniqueDataStore";
	public final static String AS_GEN_ANNOT_SUPERCLASS = "Superclass";
	public final static String AS_GEN_ANNOT_DYNAMIC = "Dynamic";
	public final static String AS_GEN_ANNOT_GENERATE_OFFLINE_ADAPTER = "GenerateOfflineAdapter";
	public final static String AS_GEN_ANNOT_SUPPRESS_SERVICE_GENERATION = "SuppressServiceGeneration";
	public final static String AS_GEN_ANNOT_SUPPRESS_TYPE_GENERATION = "SuppressTypeGeneration";
	public final static String AS_GEN_ANNOT_USE_WEAK_COLLECTION_TYPES = "UseWeakCollectionTypes";
	public final static String AS_GEN_ANNOT_DISABLE_AUTO_RECALC = "DisableAutoReCalc";
	public final static String ANNOT_GROUP_AS_CHANNEL_SET = "ASChannelSet";
	
	public final static String ANNOT_GROUP_AS_VALIDATOR = "ActionScriptValidator";
	public final static String AS_VALIDATOR_ANNOT_VALIDATORCLASS = "ValidatorClass";
	
	public final static String AS_SERVICE_TYPE_CUSTOM = "Custom";
	
	public final static String ANNOT_GROUP_DMS = "DMS";
	
	public final static String ANNOT_GROUP_DM = "DataManagement";
	public final static String DM_ANNOT_MANAGING_SERVICE = "managingService";
	public final static String DM_ANNOT_CREATE = "create";
	public final static String DM_ANNOT_DELETE = "delete";
	public final static String DM_ANNOT_UPDATE = "update";
	public final static String DM_ANNOT_GET = "get";
	public final static String DM_ANNOT_FILL_FUNC = "fillFunc";
	public final static String DM_ANNOT_FINDITEM_FUNC = "findItem";
	public final static String DM_ANNOT_DATAMANAGER = "dataManager";
	public final static String DM_ANNOT_DATASERVICEADAPTER = "dataServiceAdapter";
	
	public final static String ANNOT_GROUP_FILL_FUNC = "fillFuncAnnotGroup";
	public final static String DM_FILL_PROP_SPEC = "propertySpecifier";
	public final static String DM_FILL_COUNT_OP = "countOperation";
	public final static String DM_FILL_PAGING_FLAG = "pagingEnabled";
	public final static String DM_FILL_PAGING_POSITIONAL_PARAMS = "positionalPagingParameters";
	public final static String DM_FILL_PAGE_SIZE = "pageSize";
	public final static String DM_FILL_ADD_TO_COLL = "addItemToCollectionOperation";
	public final static String DM_FILL_REM_FROM_COLL = "removeItemFromCollectionOperation";
	
	/**
	 * Item names in this group are read by serverTypeIsLCDS, isCustomDestination,
	 * isIntrospectedEntity and buildJavaPackageMap, and they are validated by the two lookup
	 * methods below.
	 */
	public final static String ANNOT_GROUP_SERVER_PROPS = "ServerProperties";
	public final static String SERVER_PROPS_SERVER_TYPE = "ServerType";
	public final static String SERVER_PROPS_DESTINATION = "Destination";
	public final static String SERVER_PROPS_CUSTOMDEST = "CustomDestinationFlag";
	public final static String SERVER_PROPS_REMOTECLASS = "RemoteClass";
	public final static String SERVER_PROPS_TABLE = "Table";
	public final static String SERVER_PROPS_INCLUDEREMOTECLASS = "IncludeRemoteClass";

	public final static String ANNOT_GROUP_PROPERTIES = "Properties";
	public final static String PROPERTIES_URLPARAMNAMES = "urlParamNames";
	
	public final static String ANNOT_GROUP_SIGNATURE = "FunctionSignature";
	public final static String SIGNATURE_VARARGS = "variableArguments";

	public final static String ANNOT_GROUP_VISUAL_MODELER = "VisualModeler";
	public final static String ASCHANNELSET_PREFIX = "ASChannelSet-";
	
	public final static String ANNOT_GROUP_DESTINATION_INFO = "DestinationInfo";
	public final static String DESTINATION_INFO_ANNOT_ID = "id";
	public final static String DESTINATION_INFO_ANNOT_SCOPE = "scope";
	public final static String DESTINATION_INFO_ANNOT_SECURITY_CONSTRAINT_REF= "security-constraint-ref";
	public final static String DESTINATION_INFO_ANNOT_SCOPE_APPLICATION = "application";
	public final static String DESTINATION_INFO_ANNOT_SCOPE_SESSION = "session";
	public final static String DESTINATION_INFO_ANNOT_SCOPE_REQUEST = "request";
	
	
	/**
	 * Allowed values for the ParamsType and method items, as returned by
	 * getAllValidValuesForAnnotation.
	 */
	public final static String AS_GEN_ANNOT_PARAMS_TYPE_NAMED = "Named";
	public final static String AS_GEN_ANNOT_METHOD_GET = "GET";
	public final static String AS_GEN_ANNOT_METHOD_POST = "POST";
	
	/**
	 * Cache from group name to its set of valid item names, filled by
	 * getSetOfAllValidEntityAnnotations on the first request for a known group.
	 */
	private static Map<String, Set<String>> annotationsMap = new HashMap<String, Set<String>>();
	/**
	 * Cache from "group_item" to that item's set of allowed values, filled by
	 * getAllValidValuesForAnnotation.
	 */
	private static Map<String, Set<String>> annotationsRangeMap = new HashMap<String, Set<String>>();
	
	public static final String PAGING_PARAM_START_INDEX = "startIndex";
	public static final String PAGING_PARAM_NUM_ITEMS = "numItems";
	
	public static final String ITEM = "item"; 
	
    /**
     * Returns the closed set of allowed values for one item, or an empty set when the item takes
     * any value; validateAnnotations treats an empty set as no restriction.
     */
    public static Set<String> getAllValidValuesForAnnotation(String annotationGroup, String annotationItem) {
    	// Group and item are joined with an underscore to form a single cache key, for example
    	// "ServerProperties_ServerType".
    	String mapKey = annotationGroup+"_"+annotationItem;
    	Set<String> requestedSet = annotationsRangeMap.get(mapKey);
    	
    	// Sets are built only for the pairs listed below and are cached once built; any other pair
    	// is never cached, so each call for it runs through the checks again.
    	if (requestedSet == null)
    	{
    		if (ANNOT_GROUP_SERVER_PROPS.equals(annotationGroup))
    		{
    			if(SERVER_PROPS_SERVER_TYPE.equals(annotationItem))
    			{
    				requestedSet = new HashSet<String>();
    		    	requestedSet.add(LCDS_CONSTANT);
    		    	requestedSet.add(LCDS_INTROSPECTED_CONSTANT);
    		    	annotationsRangeMap.put(mapKey, requestedSet);   				
    			}
    			else if (SERVER_PROPS_INCLUDEREMOTECLASS.equals(annotationItem))
    			{
    				requestedSet = new HashSet<String>();
    		    	requestedSet.add("always");
    		    	requestedSet.add(SERVER_PROPS_INCLUDEREMOTECLASS_NONEMPTY);
    		    	annotationsRangeMap.put(mapKey, requestedSet); 
    			}
    		}
    		else if (ANNOT_GROUP_AS_GEN.equals(annotationGroup))
    		{
    			if(AS_GEN_ANNOT_PARAMS_TYPE.equals(annotationItem))
    			{
    				requestedSet = new HashSet<String>();
    		    	requestedSet.add(AS_GEN_ANNOT_PARAMS_TYPE_NAMED);
    		    	annotationsRangeMap.put(mapKey, requestedSet);   				
    			}
    			else if(AS_GEN_ANNOT_METHOD.equals(annotationItem))
    			{
    				requestedSet = new HashSet<String>();
    		    	requestedSet.add(AS_GEN_ANNOT_METHOD_GET);
    		    	requestedSet.add(AS_GEN_ANNOT_METHOD_POST);
    		    	annotationsRangeMap.put(mapKey, requestedSet);   				
    			}
    			else if(AS_GEN_ANNOT_CONTENTTYPE.equals(annotationItem))
    			{
    				requestedSet = new HashSet<String>();
    		    	requestedSet.add(AS_GEN_ANNOT_CONTENTTYPE_XML);
    		    	requestedSet.add(AS_GEN_ANNOT_CONTENTTYPE_URLENCODED);
    		    	annotationsRangeMap.put(mapKey, requestedSet);
    			}
    			else if (AS_GEN_ANNOT_SERVICETYPE.equals(annotationItem))
    			{
    				requestedSet = new HashSet<String>();
    		    	requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_ABSTRACTEXT);
    		    	requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_HTTPMULTI);
    		    	requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_REMOTE);
    		    	requestedSet.add(AS_GEN_ANNOT_SERVICETYPE_WEBSERVICE);
    		    	annotationsRangeMap.put(mapKey, requestedSet);
    			}
    		}
    		else if (ANNOT_GROUP_DESTINATION_INFO.equals(annotationGroup))
    		{
    			if (DESTINATION_INFO_ANNOT_SCOPE.equals(annotationItem))
    			{
    				requestedSet = new HashSet<String>();
    		    	requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE_APPLICATION);
    		    	requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE_SESSION);
    		    	requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE_REQUEST);
    		    	annotationsRangeMap.put(mapKey, requestedSet);   				
    			}
    		}
    	}
    	
    	// Collections.emptySet is immutable, so callers must not add to the result when it is
    	// empty, although a cached non-empty set can be modified.
    	if (requestedSet == null)
        {
        	requestedSet = Collections.emptySet();
        }

        return requestedSet;
    }
		
	/**
	 * Returns the names of the items allowed in a group; the set for a known group is built once,
	 * cached, and then returned as the same HashSet instance to every later caller.
	 */
	public static Set<String> getSetOfAllValidEntityAnnotations(String annotationGroup) {
		
    	Set<String> requestedSet = annotationsMap.get(annotationGroup);
    	
        if (requestedSet == null)
    	{
    		// The ActionScriptGeneration list also accepts SERVER_PROPS_DESTINATION
    		// ("Destination"), which is declared among the server property names.
    		if (ANNOT_GROUP_AS_GEN.equals(annotationGroup))
    		{
    			requestedSet = new HashSet<String>();
    	        requestedSet.add(AS_GEN_ANNOT_BASE_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_ENTITY_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_INTERFACE_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_IMPLICIT_SERVICE_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_SERVICE_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_MDF_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_OFFLINE_ADAPTER_PACKAGE);
    	        requestedSet.add(AS_GEN_ANNOT_CHANNELSET);
    	        requestedSet.add(AS_GEN_ANNOT_SERVICETYPE);
    	        requestedSet.add(AS_GEN_ANNOT_REMOTEFUNCTION);
    	        requestedSet.add(AS_GEN_ANNOT_REMOTEPARAMETER);
    	        requestedSet.add(AS_GEN_ANNOT_SERVICECONTROL);
    	        requestedSet.add(SERVER_PROPS_DESTINATION);
    	        requestedSet.add(AS_GEN_ANNOT_METHOD);
    	        requestedSet.add(AS_GEN_ANNOT_ROOTURL);
    	        requestedSet.add(AS_GEN_ANNOT_URL);
    	        requestedSet.add(AS_GEN_ANNOT_SERIAL_FILTER);
    	        requestedSet.add(AS_GEN_ANNOT_PARAMS_TYPE);
    	        requestedSet.add(AS_GEN_ANNOT_WSDL);
    	        requestedSet.add(AS_GEN_ANNOT_WSDLSERVICE);
    	        requestedSet.add(AS_GEN_ANNOT_WSDLPORT);
    	        requestedSet.add(AS_GEN_ANNOT_LCESSERVICE);
    	        requestedSet.add(AS_GEN_ANNOT_CONTENTTYPE);
    	        requestedSet.add(AS_GEN_ANNOT_REQUESTBODYPARAM);
    	        requestedSet.add(AS_GEN_ANNOT_DISPLAYCOLUMN);
    	        requestedSet.add(AS_GEN_ANNOT_SOURCE);
    	        requestedSet.add(AS_GEN_ANNOT_ENDPOINT);
    	        requestedSet.add(AS_GEN_DEFAULTFILL);
    	        requestedSet.add(AS_GEN_ANNOT_FULLYQUALIFY);
    	        requestedSet.add(AS_GEN_ANNOT_UNIQUEDATASTORE);
    	        requestedSet.add(AS_GEN_ANNOT_SUPERCLASS);
    	        requestedSet.add(AS_GEN_ANNOT_DYNAMIC);
    	        requestedSet.add(AS_GEN_ANNOT_GENERATE_OFFLINE_ADAPTER);
    	        requestedSet.add(AS_GEN_ANNOT_SUPPRESS_SERVICE_GENERATION);
    	        requestedSet.add(AS_GEN_ANNOT_SUPPRESS_TYPE_GENERATION);
    	        requestedSet.add(AS_GEN_ANNOT_USE_WEAK_COLLECTION_TYPES);
    	        
    	        annotationsMap.put(annotationGroup, requestedSet);
    		}
    		else if (ANNOT_GROUP_DM.equals(annotationGroup))
    		{
    			requestedSet = new HashSet<String>();
    			
    	        requestedSet.add(DM_ANNOT_MANAGING_SERVICE);
    	        requestedSet.add(DM_ANNOT_CREATE);
    	        requestedSet.add(DM_ANNOT_DELETE);
    	        requestedSet.add(DM_ANNOT_UPDATE);
    	        requestedSet.add(DM_ANNOT_GET);
    	        requestedSet.add(DM_ANNOT_FILL_FUNC);
    	        requestedSet.add(DM_ANNOT_FINDITEM_FUNC);
    	        requestedSet.add(DM_ANNOT_DATAMANAGER);
    	        requestedSet.add(DM_ANNOT_DATASERVICEADAPTER);
    	        
    	        annotationsMap.put(annotationGroup, requestedSet);
    		}
    		else if(ANNOT_GROUP_FILL_FUNC.equals(annotationGroup))
    		{
    			requestedSet = new HashSet<String>();
    			
    	        requestedSet.add(DM_FILL_PROP_SPEC);
    	        requestedSet.add(DM_FILL_COUNT_OP);
    	        requestedSet.add(DM_FILL_PAGING_FLAG);
    	        requestedSet.add(DM_FILL_PAGING_POSITIONAL_PARAMS);
    	        requestedSet.add(DM_FILL_PAGE_SIZE);
    	        requestedSet.add(DM_FILL_ADD_TO_COLL);
    	        requestedSet.add(DM_FILL_REM_FROM_COLL);
    	        
    	        annotationsMap.put(annotationGroup, requestedSet);
    		}
    		else if(ANNOT_GROUP_SERVER_PROPS.equals(annotationGroup))
    		{
    			requestedSet = new HashSet<String>();
    			
    	        requestedSet.add(SERVER_PROPS_SERVER_TYPE);
    	        requestedSet.add(SERVER_PROPS_DESTINATION);
    	        requestedSet.add(SERVER_PROPS_CUSTOMDEST);
    	        requestedSet.add(SERVER_PROPS_REMOTECLASS);
    	        requestedSet.add(SERVER_PROPS_INCLUDEREMOTECLASS);
    	        requestedSet.add(SERVER_PROPS_TABLE);
    	        
    	        annotationsMap.put(annotationGroup, requestedSet);
    		}
    		else if (ANNOT_GROUP_JAVA_GEN.equals(annotationGroup))
    		{
    			requestedSet = new HashSet<String>();
    	        requestedSet.add(JAVA_GEN_ANNOT_PACKAGE);
    	        requestedSet.add(JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE);
    	        requestedSet.add(JAVA_GEN_ANNOT_GENERATE_ASSEMBLER);
    	        requestedSet.add(JAVA_GEN_ANNOT_GENERATE_SERVICE_CLASSES);
    	        requestedSet.add(JAVA_GEN_ANNOT_ADDITIONAL_ENTITIES);
    	        
    	        annotationsMap.put(annotationGroup, requestedSet);
    		}
    		else if (ANNOT_GROUP_DESTINATION_INFO.equals(annotationGroup))
    		{
    			requestedSet = new HashSet<String>();
    	        requestedSet.add(DESTINATION_INFO_ANNOT_ID);
    	        requestedSet.add(DESTINATION_INFO_ANNOT_SCOPE);
    	        requestedSet.add(DESTINATION_INFO_ANNOT_SECURITY_CONSTRAINT_REF);
    	        
    	        annotationsMap.put(annotationGroup, requestedSet);
    		}
    	}
        // An unknown group yields an empty set, so validateAnnotations reports every item of such
        // a group as unknown.
        if (requestedSet == null)
        {
        	requestedSet = Collections.emptySet();
        }
		return requestedSet;
	}
	
	/*
	 * Returns the input parameter 's', with its leading qualifier stripped off.
	 * E.g. if 's' is "com.mypackage.MyClass", that will be converted to "MyClass".
	 */
	public static String unqualify(String s) {
		// The work is done by NameUtil.unqualify.
		return NameUtil.unqualify(s);
	}
    
    /**
     * The model is checked for a structured type first and for a service second, so a name that is
     * both resolves as an entity and is not capitalized. Only service names go through
     * capitalization. Any other name comes back as a copy of the input.
     */
    public static String formatImport(Model model, Map<String, String> packageMap, String importString) {
		
		String result;	
		
		if (model.getStructuredType(importString) != null) {
			//It's an Entity
			result = getQualifiedName(importString, packageMap, model);		
		} 
		else if (model.getService(importString) != null) {
			//It's a service
		    result = getQualifiedName(importString, packageMap, model, true);
		}
		else {
			//It's not a service or an entity
		    result = new StringBuffer(importString).toString();
		}
		return result;
	}
	
	/**
	 * The ActionScriptGeneration group gets an AS map from a new ASPackageNameResolver; any other
	 * group name is handed to buildJavaPackageMap and is used there as the annotation group to
	 * read.
	 */
	public static Map<String, String> buildPackageMap(Model model, String group){
		Map<String, String> packageMap;
		
		if (ANNOT_GROUP_AS_GEN.equals(group))
			packageMap = buildASPackageMap(new ASPackageNameResolver(), model);
		else
			packageMap = buildJavaPackageMap(model, group);
		return packageMap;
	}
	
	/**
	 * Writes several keys for each structured type and service, each mapped to the package the
	 * resolver gives for it. For a type "Order" these are "IOrder", "Order", "_Super_Order",
	 * "Order__MDFPackage" and "Order__OfflinePackage", plus three Service keys when the type is
	 * LCDS.
	 */
	public static Map<String, String> buildASPackageMap(ActionScriptPackageNameResolver packageNameResolver, Model model) {
		HashMap<String, String> packageMap = new HashMap<String, String>();
		
		// for entity I-classes, actual entities, and for entity service I-classes (LCDS)
		for (StructuredType type : model.getStructuredTypes()) {
			packageMap.put("I" + type.getName(), packageNameResolver.getInterfacePackage(model, type));
			packageMap.put(type.getName(), packageNameResolver.getPackage(model, type));
			packageMap.put("_Super_" + type.getName(), packageNameResolver.getPackage(model, type));
			
			// Only LCDS or LCDS-introspected types get the implicit service keys, for example
			// "IOrderService", "_Super_OrderService" and "OrderService".
			if (GenerationUtils.serverTypeIsLCDS(type))
			{
				packageMap.put("I" + type.getName() + "Service", packageNameResolver.getImplicitServiceInterfacePackage(model,  type));
				packageMap.put("_Super_" + type.getName() + "Service", packageNameResolver.getImplicitServicePackage(model,  type));
				packageMap.put(type.getName() + "Service", packageNameResolver.getImplicitServicePackage(model,  type));
			}
			// The double-underscore suffixes keep these keys apart from class names;
			// getMDFPackageName and getOfflineAdapterPackageName read them back.
			packageMap.put(type.getName() + "__MDFPackage", packageNameResolver.getMDDPackage(model, type));
			packageMap.put(type.getName() + "__OfflinePackage", packageNameResolver.getOfflineAdapterPackage(model, type));
		}
		
		// Services are written after the types, so a service whose derived key equals a type key
		// replaces the type's entry.
		for (Service service : model.getServices()) {
			packageMap.put("I" + service.getName(), packageNameResolver.getInterfacePackage(model, service));
			packageMap.put("_Super_" + service.getName(), packageNameResolver.getPackage(model, service));
			packageMap.put(service.getName(), packageNameResolver.getPackage(model, service));
		}

		return packageMap;
	}
	
	/**
	 * Maps each type name, and under JavaGeneration also each assembler and service, to a package.
	 * Names with no package annotation at their own level or at model level get no entry, and
	 * getQualifiedName then falls back to the model name.
	 */
	public static Map<String, String> buildJavaPackageMap(Model model, String group) {
		HashMap<String, String> packageMap = new HashMap<String, String>();
		
		// These model-level values are the fallbacks used when a type or service has no annotation
		// of its own.
		String modelLevelPackage = model.getAnnotationItem(group, GenerationUtils.JAVA_GEN_ANNOT_PACKAGE); 
		String modelLevelAssemblerPackage = model.getAnnotationItem(group, GenerationUtils.JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE);
		
		for (StructuredType type : model.getStructuredTypes()) {

			//Check for Introspected Entities
			if (GenerationUtils.isIntrospectedEntity(type))
			{
				String entityName = type.getName();
				// An introspected entity takes its package from the qualifier of its RemoteClass
				// value, and its group Package annotation is ignored; when no qualifier is found,
				// no entry is made.
				String remoteClass = type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS, SERVER_PROPS_REMOTECLASS);
				String packageName = NameUtil.qualifier(remoteClass);			
				
				//Use the servers given class name instead of the one in the model
				if (packageName != null && !packageName.equals(""))
				{
					packageMap.put(entityName, packageName);
				}
			} 
			else
			{
				String entityPackage = type.getAnnotationItem(group, GenerationUtils.JAVA_GEN_ANNOT_PACKAGE); 
				
				if (entityPackage != null) {
					packageMap.put(type.getName(), entityPackage);
				}
				else if (modelLevelPackage != null) {
					packageMap.put(type.getName(), modelLevelPackage);
				}
				
			}
			// Assembler keys are written only for the JavaGeneration group, in the form name +
			// "__Assembler", with a type-level annotation taking precedence over the model-level
			// one.
			if(group.equals(ANNOT_GROUP_JAVA_GEN))
			{
				String assemblerPackage = type.getAnnotationItem(group, GenerationUtils.JAVA_GEN_ANNOT_ASSEMBLER_PACKAGE); 
				
				if (assemblerPackage != null) {
					packageMap.put(type.getName() + "__Assembler", assemblerPackage);
				}
				else if (modelLevelAssemblerPackage != null) {
					packageMap.put(type.getName() + "__Assembler", modelLevelAssemblerPackage);
				}
			}
		}
		
		for (Service service : model.getServices()) {
			// Services get entries only under JavaGeneration, so the maps for other groups contain
			// types alone.
			if (ANNOT_GROUP_JAVA_GEN.equals(group)) {	
				String servicePackage = service.getAnnotationItem(group, GenerationUtils.JAVA_GEN_ANNOT_PACKAGE); 		
				if (servicePackage != null) {
					packageMap.put(service.getName(), servicePackage);
				}
				else if (modelLevelPackage != null) {
					packageMap.put(service.getName(), modelLevelPackage);
				}
			}
		}
		
		return packageMap;
	}
	
	/**
	 * Same as the four-argument form, with no capitalization.
	 */
	public static String getQualifiedName(String name, Map<String, String> packageMap, Model model) {
		return getQualifiedName(name, packageMap, model, false);
	}
	
	public static String getQualifiedName(String name, Map<String, String> packageMap, Model model, boolean capitalize) {
		
		// A missing key and an empty package are treated differently. With the model named "Shop",
		// an absent "Order" gives "Shop.Order". A package of "com.shop" gives "com.shop.Order". An
		// empty string gives the bare "Order".
		String customPackage = packageMap.get(name);
		if (customPackage == null) {
			return model.getName() + "." + (capitalize ? StringUtils.capitalize(name) : name);
		} else {
			return (customPackage.length() > 0 ? customPackage + "." : "") + (capitalize ? StringUtils.capitalize(name) : name); 
		}
	}

    /**
     * Reports an error for each item of the group that is not listed as valid, and for each value
     * that falls outside a non-empty allowed set; it does nothing when the definition lacks the
     * group.
     */
    public static void validateAnnotations(String group, Annotations definition, BuildContext buildContext) {
		
    	if (definition.getAnnotationGroup(group) == null) return;
    	
		Set<String> validAnnots = GenerationUtils.getSetOfAllValidEntityAnnotations(group);
		for (Map.Entry<String, String> entry : definition.getAnnotationGroup(group).entrySet()) {
			// Both checks run for every entry, so an unknown item can still draw a value error
			// when its key has a value range.
			if (!validAnnots.contains(entry.getKey())) {
				buildContext.error("Unknown annotation \"{0}\" included in the " + group + " annotation group.", new Object[]{entry.getKey()});
			}
			Set<String> validValues = GenerationUtils.getAllValidValuesForAnnotation(group, entry.getKey());
			if (validValues.size()>0 && !validValues.contains(entry.getValue())) {
				buildContext.error("Unknown annotation value \"{0}\" specified for annotation \"{1}\" in annotation group \"{2}\".", new Object[]{entry.getValue(), entry.getKey(), group});
			}
		}
	}
	
	/**
	 * <br>
	 * Compare all items in annot group, ensure that their values are unique
	 */
	public static List<String> validateAnnotationValueUniqueness(String group, Annotations definition, BuildContext buildContext) {
    	
    	// Returns the item keys that carry a repeated non-CRUD value, and reports each repeat. It
    	// returns a new empty list when the group is absent.
    	if (definition.getAnnotationGroup(group) == null) 
    		return new ArrayList<String>();
    	
    	List<String> foundBenignDuplicate = new ArrayList<String>();
    	// One set serves every entry, so a value is caught when it repeats across items or inside
    	// one item. The first occurrence is never flagged; only the entry where the repeat is met
    	// is flagged, and which entry that is depends on the group map's iteration order.
    	Set<String> visitedValues = new HashSet<String>();
    	
		for (Map.Entry<String, String> entry : definition.getAnnotationGroup(group).entrySet()) {

			String entryValue = entry.getValue();

			// remove extra parenthesis information
			entryValue = entryValue.replaceAll(PAREN_REGEX, "");
			String[] values = entryValue.split(SPLIT_REGEX);

			for (String value : values) {
				// An empty value splits to a single empty string, so two items with empty values
				// also count as a duplicate.
				value = value.trim();
				if (visitedValues.contains(value)) {
					// A repeat met in the create, delete or update item is an error and is not
					// added to the result. A repeat met in any other item is a warning, and its
					// key is added each time, so one key can appear more than once.
					if (!(entry.getKey().equals(DM_ANNOT_CREATE)) && 
							!(entry.getKey().equals(DM_ANNOT_DELETE)) && 
							!(entry.getKey().equals(DM_ANNOT_UPDATE))) {
						foundBenignDuplicate.add(entry.getKey());
						buildContext.warn("Duplicate implementation value \"{0}\" in item \'" + entry.getKey() + "\' of the \'"+ group+ "\' annotation group.", new Object[]{value});
					}
					else {
						buildContext.error("Duplicate CRUD implementation value \"{0}\" included in the \'" + group + "\' annotation group.", new Object[]{value});
					}
				} else {
					visitedValues.add(value);
				}
			}
		}
		return foundBenignDuplicate;
	}
	
	/**
	 * <br>
	 * Returns all the values found twice
	 */
	public static List<String> getDuplicateAnnotationValues(String group, Annotations definition) {
		
		// Uses the same parsing as validateAnnotationValueUniqueness but reports nothing. Each
		// occurrence after the first is appended, so a value that appears three times is listed
		// twice.
		if (definition.getAnnotationGroup(group) == null) 
			return new ArrayList<String>();
		
		List<String> foundDuplicates = new ArrayList<String>();
		Set<String> visitedValues = new HashSet<String>();
		
		for (Map.Entry<String, String> entry : definition.getAnnotationGroup(group).entrySet()) {
			String entryValue = entry.getValue();
			entryValue = entryValue.replaceAll(PAREN_REGEX, "");
			String[] values = entryValue.split(SPLIT_REGEX);

			for (String value : values) {
				value = value.trim();
				if (visitedValues.contains(value)) {
					foundDuplicates.add(value);
				} else
					visitedValues.add(value);
			}
		}
		return foundDuplicates;
	}
	
	/**
	 * <br>
	 * Ensure that the input declaration is non-null
	 */
	public static boolean validateDeclarationExists(Declaration declaration, BuildContext buildContext, String errorMessage, Object... args) {
		// The trailing args are passed on unchanged as the message's format arguments.
		if(declaration == null) {
			buildContext.error(errorMessage, args);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reports an error and returns false if the entity is non-persistent
	 */
	public static boolean validateEntityIsPersistent(Entity entity, BuildContext buildContext, String errorMessage, Object... args) {
		// The entity must not be null, because isNonPersistentEntity is called on it directly.
		if(entity.isNonPersistentEntity()){
			buildContext.error(errorMessage, args);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The only instance method in the class; it passes its arguments to EntityHelper with type and
	 * model in swapped order.
	 */
	public Map<String, PrimitiveIdInfoBean> getPrimitiveIdPropsInfo(Model model, StructuredType type, boolean includeOwn){
		return EntityHelper.getPrimitiveIdentityPropertiesClosure(type, model, includeOwn); 
	}
	
	public static String getMDFPackageName(Map<String, String> packageMap, Model model, StructuredType type) {
		// Reads the key written by buildASPackageMap; it returns null when the map came from
		// buildJavaPackageMap or lacks the type.
		return packageMap.get(type.getName() + "__MDFPackage"); 
	}
	
	public static String getOfflineAdapterPackageName(Map<String, String> packageMap, Model model, StructuredType type) {
		// Reads the "__OfflinePackage" key written by buildASPackageMap; it is null under the same
		// conditions as getMDFPackageName.
		return packageMap.get(type.getName() + "__OfflinePackage"); 
	}
	
	public static Set<String> getFileSetForKeyName(Map<String, Set<String>> generationOutput, Definition definition)
	{
		// The definition's name is used as the key.
		return getFileSetForKeyName(generationOutput, definition.getName());
	}
	
	/**
	 * Returns the set stored under the key, or creates an empty one and stores it first; the set
	 * returned is the one held in the map, so adding to it changes the map's contents.
	 */
	public static Set<String> getFileSetForKeyName(Map<String, Set<String>> generationOutput, String generationKey)
	{
		Set<String> existingSet = generationOutput.get(generationKey);
		Set<String> fileSet;
		
		if (existingSet != null)
		{
			fileSet = existingSet;
		}
		else
		{
			fileSet = new HashSet<String>();
			generationOutput.put(generationKey, fileSet);
		}
		
		return fileSet;
	}
	

	/**
	 * <br>
	 * Moves all of the items from the generatedFilesMap to the outputFileSet
	 */
	public static void flattenOutputMapIntoSet(Map<String, Set<String>> generatedFilesMap, Set<String> outputFileSet)
	{
		// Does nothing if either argument is null and skips null value sets; because the output is
		// a Set, a file name found under several keys is added once.
		if (outputFileSet == null || generatedFilesMap == null)
			return;
		
		for (Set<String> valueSet : generatedFilesMap.values())
		{
			if (valueSet != null)
				outputFileSet.addAll(valueSet);
		}		
	}
	

	/**
	 * <br>
	 * This allows users of generators that take an input Mapping of Maps to combine mappings, adding any items from the secondary mapping into the primary,
	 * with the passed in mapping used for most combination.  Example: If there are two maps to combine, each using the same key set:
	 * 	map1<String,Set<String>>  [FORMDESSERTS => [CAKE,ICECREAM]
	 * 	                           CAKECONFIGS  => [YELLOW,CHOCOLATE]
	 * 	                           ICECREAMCONFIGS => [VANILLA,CHOCOLATE] ]
	 * 	map2<String,Set<String>>  [FORMDESSERTS => [PUDDING]
	 * 	                           ICECREAMCONFIGS => [RASPERRY,CHERRY] ]
	 * 
	 *  The result is the combination of these two maps, keyed off the primary map
	 *  	primary => map1 [FORMDESSERTS => [CAKE,ICECREAM,PUDDING]
	 *  	                 CAKECONFIGS  => [YELLOW,CHOCOLATE]
	 *  	                 ICECREAMCONFIGS => [VANILLA,CHOCOLATE,RASPERRY,CHERRY] ]
	 */
	public static void insertSecondMapIntoPrimaryMap(Map<String, Set<String>> primaryMap, Map<String, Set<String>> secondaryMap)
	{
		// Keys missing from primaryMap are created through getFileSetForKeyName, and keys found
		// only in primaryMap stay as they were. A null set in secondaryMap raises
		// NullPointerException when its iterator is requested.
		Iterator<String> secondaryKeys = secondaryMap.keySet().iterator();
		
		while(secondaryKeys.hasNext())
		{
			String secondKey = secondaryKeys.next();
			Set<String> primaryFileSet = getFileSetForKeyName(primaryMap, secondKey);
			Iterator<String> fileSetFromSecondaryMap = secondaryMap.get(secondKey).iterator();

			while(fileSetFromSecondaryMap.hasNext())
			{
				String fileNameToAdd = fileSetFromSecondaryMap.next();
				if (!primaryFileSet.contains(fileNameToAdd))
				{
					primaryFileSet.add(fileNameToAdd);
				}
			}
		}
	}
	
	/*
	 * Utility API to find out whether the server type of the given StructuredType is LCDS or LCDS-introspected
	 * @param - type - StructuredType
	 * @return - true/false	
	 * */
	public static boolean serverTypeIsLCDS(StructuredType type) {
		// A missing annotation gives false; the comparison is exact and case-sensitive.
		String serverType = type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS, SERVER_PROPS_SERVER_TYPE);		
		return (LCDS_CONSTANT.equals(serverType) || LCDS_INTROSPECTED_CONSTANT.equals(serverType));
	}
	
	/*
	 * Utility API to find out whether the given entity has the custom destination flag set
	 * @param - entity - Entity
	 * @return - true/false	
	 * */
	public static boolean isCustomDestination(Entity entity) {
		String customDest = entity.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS, SERVER_PROPS_CUSTOMDEST);		
		// Boolean.parseBoolean returns true only for "true", ignoring case; a missing annotation
		// or any other text gives false.
		return Boolean.parseBoolean(customDest);
	}
		
	/*
	 * Retrieve the LCDS Destination Name from the corresponding StructuredType
	 * @param - type - StructuredType
	 * @return - String
	 * */
	public static String getIntrospectedDestinationName(StructuredType type){
		// This is null when the type has no Destination item.
		return type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS, SERVER_PROPS_DESTINATION);
	}
	
	/*
	 * Returns true if StructuredType has the annotation item server-properties/destination
	 * @param - type - StructuredType
	 * @return - true/false	
	 * */
	public static boolean isIntrospectedEntity(StructuredType type){
		String introspectedDestinationName = type.getAnnotationItem(ANNOT_GROUP_SERVER_PROPS, SERVER_PROPS_DESTINATION);
		// An entity counts as introspected because it has a non-empty Destination; its ServerType
		// is not checked, and a missing or empty Destination gives false.
		return (introspectedDestinationName != null && !introspectedDestinationName.equals(""));
	}
	
	/**
	 * Removes the introspected types from the given collection and returns them in a new list, in
	 * iteration order; the collection's iterator must support remove, or an
	 * UnsupportedOperationException is thrown.
	 */
	static public Collection<StructuredType> removeIntrospectedEntities(Collection<StructuredType> collection){
		
		Collection<StructuredType> introspectedTypesCollection = new ArrayList<StructuredType>();
		
		Iterator<StructuredType> typeIterator = collection.iterator();
		while(typeIterator.hasNext()){
			StructuredType type = typeIterator.next();
			if(isIntrospectedEntity(type) == true){
				typeIterator.remove(); // Important to use the Iterator remove so we don't lose our place
				introspectedTypesCollection.add(type);
			}	
		}
		
		return introspectedTypesCollection;
	}
	
	public static String getEntityClassName(Model model, StructuredType type) {
		// The package is looked for first on the type and then on the model, and the model name is
		// used last, always under the JavaGeneration group. Unlike buildJavaPackageMap, this does
		// not look at introspection or RemoteClass.
		String packageName = type.getAnnotationItem(ANNOT_GROUP_JAVA_GEN, JAVA_GEN_ANNOT_PACKAGE);
		if(packageName == null){
			packageName = model.getAnnotationItem(ANNOT_GROUP_JAVA_GEN, JAVA_GEN_ANNOT_PACKAGE);
		}
		if(packageName == null){
			packageName = model.getName();
		}
		return packageName + "." + type.getName(); 
	}
	
	public static boolean hasSapAnnotationGroup(Annotations definition) {		
		// A SAP group with no items still counts, since only its presence is tested.
		return definition.getAnnotationGroup("SAP") != null;		
	}

	/**
	 * <br>
	 * This method determines the appropriate destination for a DM service. If the entity is introspected, its
	 * introspected destination name is used; otherwise modelName.entityName is used.
	 */
	public static String getDataManagementDestinationName(Model model, StructuredType entity)
	{
		// For example, with a model "Shop" and a non-introspected entity "Order", the result is
		// "Shop.Order".
		if(isIntrospectedEntity(entity))
		{
			return getIntrospectedDestinationName(entity);
		}
		return model.getName() + "." + entity.getName();
	}
}
