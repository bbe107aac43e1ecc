/*
 * Holds the message templates for server-side annotation validation errors, one public constant
 * per problem. Each template marks its arguments with numbered placeholders such as {0} and {1},
 * which are filled in order from an argument array. ViewValidator uses the same form when it
 * passes a message and an Object array to buildContext.error. The class has no state or behaviour
 * beyond these strings.
 */
package fiber.tools.annotations;

public class ServerAnnotationValidationMessages
{
	/**
	 * Has no placeholders, so it takes no arguments; it covers a datasource annotation that is
	 * missing from both the model and the entity.
	 */
	public static final String MUST_SET_DATASOURCE = "The annotation \"datasource\" must be set either on the model or individual entity for deployment.";
	public static final String MUST_BE_PERSISTENT = "The entity \"{0}\" can not be managed by Data Services as it is not a persistent entity";
	/**
	 * {0} is the entity name and {1} is a single placeholder for the dependent entities, so the
	 * whole list goes in as one argument.
	 */
	public static final String DEPENDS_NON_LCDS = "The entity \"{0}\" depends on the following non-LCDS entities: {1}";
	public static final String DEPENDS_DATASOURCE_NOTMATCH = "The entity \"{0}\" depends on the the following entities: {1}, which do not have the exact same data source annotations.";
	public static final String DEPENDS_CUSTOM_INTROSPECTED_ENTITY = "The entity \"{0}\" depends on the the following entities: {1}, which are introspected entities from custom assemblers.";
	public static final String DEPENDS_NON_PERSISTENT = "The entity \"{0}\" depends on the following non-persistent entities: {1}";
	public static final String DEPENDS_NON_INTROSPECTED_ENTITY = "The introspected entity \"{0}\" depends on the following non-introspected entities: \"{1}\"";
	public static final String INTROSPECTED_ENTITY_MUST_BE_LCDS_MANAGED = "The introspected entity \"{0}\" must be a LCDS managed entity";
	public static final String INTROSPECTED_ENTITY_DESTINATION_REMOTECLASS_NOTMATCH = "The introspected entity \"{0}\" destination annotation value \"{1}\" does not match remote class annotation value \"{2}\"";
	public static final String INTROSPECTION_FROM_THE_SAME_MODEL = "The introspected entity \"{0}\" was introspected from the same model \"{1}\"";
	/**
	 * {0} names the entity and {1} the property whose type is opaque.
	 */
	public static final String UNSUPPORTED_OPAQUE = "The entity \"{0}\" has a property ({1}) of type opaque, which is not supported";
	public static final String UNKNOWN_MODEL_ANNOT = "Unknown annotation \"{0}\" included in the \"{1}\" annotation group for the model.";
	public static final String UNKNOWN_ENTITY_ANNOT = "Unknown annotation \"{0}\" on entity, \"{1}\", included in the \"{2}\" annotation group.";
	/**
	 * Takes four arguments in this order: annotation name, property, entity and annotation group.
	 */
	public static final String UNKNOWN_PROPERTY_ANNOT = "Unknown annotation \"{0}\" for the property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\".";
	/**
	 * Takes five arguments: the value first, then annotation, property, entity and group, which is
	 * one more than UNKNOWN_PROPERTY_ANNOT.
	 */
	public static final String UNKNOWN_PROPERTY_ANNOT_VALUE = "Unknown annotation value \"{0}\" specified for annotation \"{1}\" for the property \"{2}\" on the \"{3}\" entity included in the annotation group \"{4}\".";
	public static final String UNKNOWN_ENTITY_ANNOT_VALUE = "Unknown annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\".";
	public static final String CLUSTER_REF_REQUIRED = "The entity \"{0}\" requires \"cluster-ref\" when specifying \"shared-backend\".";
	public static final String FILTER_USE_JPQL = "The filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".";
	public static final String FILTER_MISSING_QUERY = "The filter \"{0}\" specified for entity \"{1}\" must include a query attribute.";
	public static final String FILTER_COUNT_USE_JPQL = "The count query for filter \"{0}\" specified for entity \"{1}\" must start with \"jpql:\".";
	/**
	 * Applies when a filter query has an order by clause; the message says that paging with
	 * dynamic sizing off then needs its own count query from the CountQuery annotation.
	 */
	public static final String FILTER_COUNT_REQUIRED = "The query for filter \"{0}\" specified for entity \"{1}\" uses an order by clause. A separate count query must be specified in the \"CountQuery\" annotation in order to support paging with dynamic-sizing turned off.";
	/**
	 * {4} is the IdProperty name that the annotation value clashes with.
	 */
	public static final String CONFLICT_IDPROPERTY_ANNOT_VALUE = "Annotation value \"{0}\" specified for annotation \"{1}\" on entity, \"{2}\", in annotation group \"{3}\". conflicts with IdProperty name: \"{4}\".";
	/**
	 * Takes four arguments in the same order as UNKNOWN_PROPERTY_ANNOT: annotation, property,
	 * entity and group.
	 */
	public static final String INVALID_ANNOTATION_ASSOC_COLLECTION = "Annotation \"{0}\" for property \"{1}\" on the \"{2}\" entity included in the annotation group \"{3}\" is only allowed for properties that are collections of persistent entities and not mapped by another property";
}
