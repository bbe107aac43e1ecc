/*
 * Holds the message texts for the model checks and warnings raised during ActionScript generation.
 * Each text uses indexed placeholders such as {0} and {1}, which are filled in order by whoever
 * formats it. Changing a placeholder's index or count changes which argument lands where.
 */
package fiber.gen.as.utils;

public class ASGenerationErrorMessages
{	
	/**
	 * {0} is the managing service name and {1} the entity name. The next message covers a managed
	 * entity that is not persistent and takes only the entity in {0}.
	 */
	public final static String MANAGING_SERVICE_NOTFOUND = "Managing service \"{0}\" for entity \"{1}\" not found in model";
	public final static String MANAGED_ENTITY_NOTPERISTENT = "Entity \"{0}\" is not persistent.  Managed entities must be persistent";
	/**
	 * Takes the annotation, function, service and entity, in that order, as {0} to {3}.
	 */
	public final static String FUNC_DOES_NOT_EXIST = "\"{0}\" annotation specified for function \"{1}\" that does not exist for managing service \"{2}\" of entity \"{3}\"";	
	public final static String ILLEGAL_PROP_SPEC = "Illegal property specifier \"{0}\".  Entity \"{1}\" does not contain a \"{2}\" data property.";
	/**
	 * The delete, create and update messages below share a prefix in which {0} is the annotation
	 * text, {1} the managing service and {2} the entity.
	 */
	public final static String ILLEGAL_DELETE_ANNOT_ARGS = "Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  " + 
		"Delete function argument may either be left out or be \"id\", \"item\" or the list of identity properties";
	
	public final static String INCORRECT_DELETE_ANNOT_ARGS_COUNT = "Illegal annotation, \"{0}\", specified for delete function of managing service \"{1}\" of entity \"{2}\".  " + 
		"The matching function must either have exactly one argument matching the type of the managed entity or as many arguments " +
		"as the number of identity properties of the managed entities, again with matching types.";
	public final static String ILLEGAL_CREATE_ANNOT_ARGS = "Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  " + 
		"Create function argument may either be left out or be set to \"item\"";
	public final static String ILLEGAL_CREATE_ANNOT_MATCH = "Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  " + 
		"Create function argument must match the entity type being managed";
		public final static String ILLEGAL_UPDATE_ANNOT_MATCH = "Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  " + 
			"Update function argument must match the entity type being managed";
	public final static String INCORRECT_CREATE_ANNOT_ARGS_COUNT = " Illegal annotation, \"{0}\", specified for create function of managing service \"{1}\" of entity \"{2}\".  " +
	"The matching function must have exactly one argument";
	/**
	 * {3} is the required argument count, a number the caller passes in besides the three names.
	 */
	public final static String INCORRECT_UPDATE_ANNOT_ARGS_COUNT = "Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  " +
		"The matching function must have exactly {3} arguments";
	public final static String ILLEGAL_UPDATE_ANNOT_ARGS = "Illegal annotation, \"{0}\", specified for update function of managing service \"{1}\" of entity \"{2}\".  " + 
		"Update function argument may either be left out, be set to \"item\", or to a combinatiion of \"item\", \"origItem\", \"changes\" that includes \"item\"";
	/**
	 * For get functions, the annotation's argument count must equal the function's, and the next
	 * message requires the arguments to map to the entity's identity properties.
	 */
	public final static String INCORRECT_GET_ANNOT_ARGS_COUNT = "Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  " + 
		"The annotation must have the same number of arguments as the matching function.";
	public final static String GET_ANNOT_ARGS_IDMISMATCH = "Illegal annotation, \"{0}\", specified for get function of managing service \"{1}\" of entity \"{2}\".  " + 
		"Get function arguments must match the identity properties of the managed entity";
	/**
	 * {0} is the rejected function name and {1} the service that holds it.
	 */
	public final static String ILLEGAL_COMMIT_FUNCTION = 
		"The ActionScript Service Wrapper Generator does not support services " +
		"containing a function named \"{0}\".  Please modify the name of this " +
		"function in service \"{1}\"";
	
	/**
	 * Paging messages name the fill function in {0}, and the first also names the missing
	 * parameter in {1}. Both state that the signature is left as it is.
	 */
	public final static String PAGE_ENABLED_FUNC_MISSING_ARGS = "Fill function \"{0}\" with paging enabled does not contain a \"{1}\" parameter.  Signature not modified." ;
	public final static String PAGE_ENABLED_POSPARAM_FUNC_MISSING_ARGS = "Fill function \"{0}\" with paging enabled and positional paging parameters contains less than two arguments.  Signature not modified." ;
	/**
	 * Takes no arguments, because the reserved name is written into the text.
	 */
	public final static String UNDERSCORE_MODEL_NAME = "The name \"_model\" is a reserved word in Value Object Generation.  Please modify this name in your entity or view definition.";
	/**
	 * This message and the next take no arguments.
	 */
	public final static String LCDS_BACKED_ENTITY = "The model may not contain any LCDS backed entities.";
	public final static String LCDS_CUSTOM_BACKED_NEED_DESTINATION = "The ServerProperties.Destination annotation must be set for custom destinations.";
	public final static String NO_CHANNELSET_ATMODEL_LEVEL = "No channel set with name \"{0}\" is defined at the model level.";	
	/**
	 * {0} is the count function and {1} the fill function whose argument types it must share. {2}
	 * and {3} are the service and the entity.
	 */
	public final static String COUNT_DOESNOTMATCH_FILL = "Argument types for the count function \"{0}\" specified for fill function \"{1}\" of managing service \"{2}\" of entity \"{3}\" must match that of the fill function.";
	public final static String NAME_KEYWORD_CLASH_ENTITY = "ActionScript generation is not supported for entities whose names clash with ActionScript keywords.  Entity \"{0}\" clashes with an AS keyword.";
	public final static String NAME_TOPLEVEL_CLASH_ENTITY = "ActionScript generation is not supported for entities " +
		"whose names clash with this top level (no package) ActionScript classes.  Entity \"{0}\" clashes with an AS top level class.";
	
	/**
	 * A warning counterpart of the error above. {0} appears twice, and both spots take the same
	 * entity name.
	 */
	public final static String NAME_TOPLEVEL_CLASH_ENTITY_WARNING = "Entity \"{0}\" clashes with an ActionScript top level (no package) class. " +
		"You may encounter problems referencing the actual ActionScript class {0} from code in the same package.";

	/**
	 * Property and method clashes take the entity in {0} and the offending member in {1}.
	 */
	public final static String NAME_KEYWORD_CLASH_PROPERTY = "ActionScript generation is not supported for entities " + 
		"containing properties or methods that clash with ActionScript keywords.  Entity \"{0}\" contains illegal property " + 
		"\"{1}\".";
	
	
	public final static String NAME_KEYWORD_CLASH_METHOD = "ActionScript generation is not supported for entities " + 
		"containing properties or methods that clash with ActionScript keywords.  Entity \"{0}\" contains illegal method " + 
		"\"{1}\".";	 	
	
	/**
	 * Service-side clashes take the service in {0} and the function in {1}. The argument variant
	 * below also takes the argument name in {2}.
	 */
	public final static String NAME_KEYWORD_CLASH_FUNCTION = "ActionScript generation is not supported for services containing functions or function arguments that " +
		"clash with ActionScript keywords.  Service \"{0}\" contains illegal function " +
		"\"{1}\".";
	
	public final static String NAME_KEYWORD_CLASH_FUNCTION_ARG = "ActionScript generation is not supported for services containing functions or function arguments that " +
		"clash with ActionScript keywords.  Service \"{0}\" contains function \"{1}\" with " +
		"illegal argument \"{2}\".";
	
	/**
	 * Has no placeholders. It ties the ServiceControl annotation to one ServiceType value.
	 */
	public final static String SERVICETYPE_ANNOT_NEEDED = 
		"\"ServiceControl\" annotation must be set when " +
		"\"ServiceType\" is set to \"AbstractServiceExtension\"";
	
	/**
	 * {0} is the shared name of the colliding entity and service.
	 */
	public final static String CASE_INSENSITIVE_COLLISION = 
		"The ActionScript Generator does not support models " +
		"where an entity and service have case-insensitive identical names.  " + 
		"The model contains a service and an entity called \"{0}\"";	
	/**
	 * Has no placeholders. The rule it states concerns the last parameter of a variable-argument
	 * function.
	 */
	public final static String INVALID_VAR_ARGS_SIGNATURE = "The last parameter of a function or method must be a collection in order to support variable length arguments.";

}
