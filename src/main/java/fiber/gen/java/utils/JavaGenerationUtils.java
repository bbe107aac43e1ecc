package fiber.gen.java.utils;

import fiber.core.api.Model;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Service;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.FunctionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.BlobType;
import fiber.core.api.type.base.DateType;
import fiber.core.api.type.base.StringType;
import fiber.core.util.AnnotationsUtil;
import fiber.core.util.NameUtil;
import fiber.gen.java.FullyQualifiedTypeHelper;
import fiber.gen.java.JavaTypeHelper;
import fiber.gen.util.GenerationUtils;
import fiber.gen.util.IdPropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class provides convenience methods for Java code generation.
 */
public class JavaGenerationUtils extends GenerationUtils
{
    public static final String SUPER_PREFIX = "_Super_";
    public static final String ASSEMBLER_SUFFIX = "Assembler";
    public static final String PK_SUFFIX = "PK";
    private static final String EQUALS_QUOTE = "=\"";
    
    /**
     * Both helpers must be set before annotations are generated: element collections use the fully
     * qualified helper, and targetEntity uses this one. Calling either path while its helper is
     * unset throws NullPointerException.
     */
    private JavaTypeHelper typeHelper;
    private FullyQualifiedTypeHelper fullyQualifiedTypeHelper;
    
    public void setTypeHelper(JavaTypeHelper typeHelper)
    {
        this.typeHelper = typeHelper;
    }
    
    public void setFullyQualifiedTypeHelper(
            FullyQualifiedTypeHelper fullyQualifiedTypeHelper)
    {
        this.fullyQualifiedTypeHelper = fullyQualifiedTypeHelper;
    }
    
    public String formatMemberVariable(String propertyName)
    {
        return formatMemberVariableStatic(propertyName);
    }
    
    public static String formatMemberVariableStatic(String propertyName)
    {
        // Example: "name" becomes "_name".
        return "_" + propertyName;
    }
    public String formatSuperName(String classname)
    {
        // Example: "Customer" becomes "_Super_Customer".
        return SUPER_PREFIX + classname;
    }

    /**
     * formatIdClassName
     * @param entity
     * @return the entity name followed by the PK suffix
     */
    public String formatIdClassName(Entity entity)
    {
        return entity.getName() + PK_SUFFIX;
    }

    public String formatAssemblerName(String classname)
    {
        return classname + ASSEMBLER_SUFFIX;
    }
    
    /**
     * Determines if a bean info is needed for the field, i.e. if the first two
     * characters of the field name differ in case.
     * @param fieldName
     * @return true if the field name has at least two characters whose case differs
     */
    public static boolean requiresBeanInfo( String fieldName )
    {
        // Example: "xCoord" is true, because 'x' is lower case and 'C' is upper case. "name" and
        // "URL" are false, and names of zero or one character are false. A null name throws.
        return fieldName.length() > 1 && 
               (Character.isUpperCase(fieldName.charAt(0)) != Character.isUpperCase(fieldName.charAt(1)));
    }
    
    /**
     * Return the name of the Id class for the passed-in entity, or null if
     * the entity's id is not a separate class.
     * 
     * @param entity the entity for which to retrieve the Id class name
     * 
     * @return the name of the Id class for the passed-in entity, or null if
     * 		the entity's id is not a separate class.
     */
    public String getIdClassName(Entity entity)
    {

        if (!entity.isPersistentEntity())
        {
            return null;
        }
        if (entity.getIdProperties().size() > 1)
        {
            // Two or more id properties always need a separate id class, e.g. entity "Order" gets
            // "OrderPK".
            return formatIdClassName(entity);
        }
        else
        { 
            // Any entity reaching this line is persistent, and it is assumed to have at least one
            // id property; with none, next() throws NoSuchElementException. A single id still
            // needs an id class when it references an entity whose own key is composite, because
            // the key columns are then inherited from that entity.
            Type idType = entity.getIdProperties().iterator().next().getType().getLeafType();
            if (idType.isPersistentEntity() 
             && ((Entity)idType).getIdProperties().size() > 1)
            {
                return formatIdClassName(entity);
            }
        }
        return null;
    }
    
    
    /**
     * Determine if a property's type is a Date type.
     * If the property is a collection, this check is applied to its leaf type.
     * @param property
     * @return true if property type is a temporalType
     */
    public boolean isTemporalType(DataProperty property)
    {
        // The leaf type is checked, so a collection of dates also counts as temporal.
        return property.getType().getLeafType() instanceof DateType; 
    }

    /**
     * Determine if a property is a large object (clob or blob) by 
     * by checking the type.
     * 
     * Note that no check is done to see if the property is for an entity.
     * Clob is mapped to string. Check for large length on string type also.
     * 
     * @param property
     * @return true if this property is a lob, i.e. Clob or Blob
     */
    public boolean isLobType(DataProperty property)
    {
        // Lob types are Blob or long Strings
        return       property.getType() instanceof BlobType
              ||  (  property.getType() instanceof StringType
                  && property.getLength()  == -1    // This covers Clob
             );
    }
    
    
  /**
   * Return "@Column(name = "ColName")" or just "@Column if there is no column name.
   * Length is added if set.
   * "unique=true" is added if there is a ONE_TO_ONE DataProperty and the property is not an Id. ( not allowed to have unique on an Id). 
   */
  public String getColumnAnnotation(DataProperty property)
  {

    ArrayList<String> columnAttributes = new ArrayList<String>();

    // See if there is a name property. Note that if the name is specified, it is specified on the Column, not joinColumn
    String columnName = property.getAnnotationItem("DMS", "ColumnName");
    
      // If there is a column name, then add it
    if ( columnName != null )
    {
        // The column name from the DMS ColumnName item is inserted as given, between quotes.
        columnAttributes.add("name=\"" + columnName + "\"");
      
    }
 
    // Add the length if one was set to greater than 0
    if ( property.getLength() > 0 )
    {
      
        // A length of 0 or less is not emitted, which includes -1, the unbounded length used for
        // Clob strings.
        columnAttributes.add("length=" + property.getLength());
    }

    // Any ONE_TO_ONE DataProperty is unique, so we add unique=true on the column annotation.
    // However, ids cannot be unique (though one-to-one dataProperties that are ids would be).
    // For example, if you have a Customer entity with a one-to-one to Profile (profile0 id) --
    // the profile id would be a primary key on profile but not on customer.
    if ( !property.isId() )
    {
      // An explicit unique flag also yields unique=true, not only a one-to-one association.
      if( ((property.getAssociationCardinality() == DataProperty.AssociationCardinality.ONE_TO_ONE))
        ||
        ( property.isUnique() ) )
      {
        columnAttributes.add("unique=true");
      }
      // Ids are never given nullable=false here, because this block only handles non-id
      // properties.
      if ( isPropertyRequired(property) )
      {
        columnAttributes.add("nullable=false");
      }
    }
    // If there were attributes specified, then add them including the leading @Column(
    // and separated by commas
    if ( columnAttributes.size() > 0 )
    {
      // Attributes keep the order name, length, unique, nullable, e.g. @Column(name="CUST_NM",
      // length=40, nullable=false).
      StringBuilder sb = new StringBuilder();
      sb.append("@Column(");

      Iterator<String> it = columnAttributes.iterator();
      while ( it.hasNext() )
      {
        String attr = it.next();
        sb.append(attr);
        if ( it.hasNext() )
        {
          sb.append(", ");

        }
      }
      sb.append(")");
      return sb.toString();

    }
    // No properties set AND no name found, just return the simple annotation @Column
    return "@Column";
  }
  
  /**
   * Returns true unless: 1) isOptional is true, 2) there is a guard defined for
   * the property.
   * 
   * @param dataProperty
   * @return boolean: true if DataProperty is not optional and has no guard.
   */
  private boolean isPropertyRequired(DataProperty dataProperty)
  {
      // A property with a guard counts as not required even when isOptional() is false.
      return !dataProperty.isOptional() && !dataProperty.hasGuard();
  }


  /**
   * Return ElementCollection and CollectionTable annotations if we are using elements.
   * The CollectionTable annotation is optional. If specified,
   * it can include name="", schema="", catalog="" and joinColumns.
   *
   */
  public String getElementCollectionAnnotation(DataProperty property)
  {

      if ( property.getType() instanceof CollectionType )
      {

          // Build the ElementCollection with its target class and fetch type
          StringBuilder sb = new StringBuilder("@ElementCollection(targetClass=");
          // The target class is the leaf element type, so a collection of strings targets the
          // string class, not the collection.
          String typeString = fullyQualifiedTypeHelper.formatBoxed(property.getType().getLeafType()) + ".class";
          sb.append(typeString).append(", ").append(addFetchTypeAttribute(property)).append(')');
          // Now add the collectionTable by checking for one


          boolean addcomma = false;
          StringBuilder collectionAnnotation = new StringBuilder("@CollectionTable(");
          String name = property.getAnnotationItem("DMS", "CollectionTable");
          if ( name != null )
          {
            collectionAnnotation.append("name=\"").append(name).append('"');
            addcomma = true;
          }
          String catalog = property.getAnnotationItem("DMS", "catalog");
          if ( catalog != null )
          {
            if ( addcomma )
              collectionAnnotation.append(", ");
            collectionAnnotation.append("catalog=\"").append(catalog).append('"');
            addcomma = true;
          }
          String schema = property.getAnnotationItem("DMS", "schema");
          if ( schema != null )
          {
            if ( addcomma )
              collectionAnnotation.append(", ");
            collectionAnnotation.append("schema=\"").append(schema).append('"');
            addcomma = true;
          }

          // See if there are any join columns annotations and if so return them
          String joinColumns = property.getAnnotationItem("DMS", "JoinColumns");
          List<String> columnList = IdPropertyUtil.getNamesFromString(joinColumns);

          // See if there are referenced names for the join columns
          String joinRefNamesStr = property.getAnnotationItem("DMS", "JoinColumnReferencedNames");
          List<String> joinRefList  = IdPropertyUtil.getNamesFromString(joinRefNamesStr);


          // Join columns go on their own lines after a line break and tab, so the generated source
          // stays readable when several are listed.
          if ( columnList.size() > 0 )
          {
            if ( addcomma ){
              collectionAnnotation.append(",\n\t\t");
            }
            collectionAnnotation.append("joinColumns = {\n\t");
            // Join columns of a collection table are never marked read-only, unique or
            // non-nullable.
            addJoinColumnAnnotations( columnList, joinRefList, collectionAnnotation, false, false, false);
            collectionAnnotation.append("\n\t}");
          }
          collectionAnnotation.append(')');
          // Only add the CollectionTable annotation if it has attributes
          if ( collectionAnnotation.indexOf("()") == -1){
              sb.append("\n    ").append(collectionAnnotation);
          }


          return sb.toString();


      }
      else
          return ""; // Nothing to do so return an empty string

  }





  public String getGeneratedAnnotation(DataProperty property)
  {

    //Set the strategy
    StringBuilder sb = new StringBuilder();

    sb.append("@GeneratedValue(");
    String strategy = property.getAnnotationItem("DMS", "strategy");
    // Strategy names are matched case-insensitively, and any other value adds no strategy. With
    // neither strategy nor generator the result is "@GeneratedValue()".
    if ( strategy != null )
    {
      if ( strategy.equalsIgnoreCase("sequence") )
      {
        sb.append("strategy=GenerationType.SEQUENCE");
      }
      else if ( strategy.equalsIgnoreCase("table") )
      {
        sb.append("strategy=GenerationType.TABLE");
      }
      else if ( strategy.equalsIgnoreCase("identity") )
      {
        sb.append("strategy=GenerationType.IDENTITY");
      }
      else if ( strategy.equalsIgnoreCase("auto") )
      {
        sb.append("strategy=GenerationType.AUTO");
      }
      
    }

    // Add the generator
    String generator = property.getAnnotationItem("DMS", "generator");
    if ( generator != null )
    {
      if ( sb.charAt(sb.length() - 1) != '(' )
      {
        sb.append(", ");
      }
      sb.append("generator=\"").append(generator).append("\"");
    }

    sb.append(')');
    return sb.toString();

  }

  /**
   * Return the list of service argument names as a comma-separated list, optionally
   * quoting them separately.
   * @param function
   * @param surroundByQuotes 
   *        true to quote each element, false to not quote them
   * @param paramHandling not used
   * 
   * @return A blank string if there are no parameters.
   */
  public String getServiceArgs(FunctionType function,
                                              boolean surroundByQuotes,
                                              String paramHandling)
  {
      StringBuffer commaSepServiceArgs = new StringBuffer();
      final int totalArgs = function.getParameterTypes().size(); 
      for (int paramIndex = 0; paramIndex < totalArgs; paramIndex++)
      {
          if (paramIndex != 0)
          {
              // Names are separated by a comma with no space. Example: parameters id and name with
              // quotes give "id","name". No parameters give an empty string.
              commaSepServiceArgs.append(',');
          }
          if (surroundByQuotes)
          {
              commaSepServiceArgs.append('"');
          }
          
          commaSepServiceArgs.append(function.getParameterName(paramIndex));
          
          if (surroundByQuotes)
          {
              commaSepServiceArgs.append('"');
          }
      }

      return commaSepServiceArgs.toString();
  }
  
  
  /**
   * Returns the association annotations.
   * Properties whose leaf type is not a persistent entity return an empty collection.
   * Associations return the appropriate JPA annotations, e.g.:
   * @ManyToMany(
   *     fetch=FetchType.LAZY, 
   *     mappedBy="pendingEnvelope"
   * )
   */
  public Collection<String> getAnnotationForAssociations(DataProperty dataProperty, Entity entity)
  {
    Collection<String> annotationList = new ArrayList<String>();

    Type type = dataProperty.getType().getLeafType();

    if ( type.isPersistentEntity() )
    {

      StringBuilder sb = new StringBuilder();

      DataProperty.AssociationCardinality associationCardinality =
              dataProperty.getAssociationCardinality( );

      // Id properties of multi-id entities are mapped as x-to-many on the owning side.

      if ( associationCardinality.equals( DataProperty.AssociationCardinality.ONE_TO_ONE ) ){

        // Inside a composite key, a one-to-one id is mapped as many-to-one and a one-to-many id as
        // many-to-many, because a single key column no longer identifies the row.
        if ( partOfMultiId(dataProperty, entity) )
        {
          sb.append("@ManyToOne");
        }
        else
        {
          sb.append("@OneToOne");
        }

      }
      else if ( associationCardinality.equals( DataProperty.AssociationCardinality.ONE_TO_MANY ) ){

        if ( partOfMultiId(dataProperty, entity ) )
        {
          sb.append("@ManyToMany");
        }
        else
        {
          sb.append("@OneToMany");
        }

      }
      else if ( associationCardinality.equals( DataProperty.AssociationCardinality.MANY_TO_ONE ) ){

        sb.append("@ManyToOne");

      }
      else if ( associationCardinality.equals( DataProperty.AssociationCardinality.MANY_TO_MANY ) ){

        sb.append("@ManyToMany");
      }

      // When the cardinality matched none of the four cases, no owner or mappedBy attributes and
      // no join annotations are produced.
      if ( sb.length() > 0 ){

        // 1) If the property is the owner then add the owner attributes and the join column
        // or join table annotations.
        if ( dataProperty.getMappedByProperty() == null )
        {
            String associationAttrs = addOwnerAssociationAttributes( dataProperty );

            sb.append(associationAttrs);

            // Join, foreign-key and fetch-mode annotations are added to the list before the
            // association annotation, which is only added at the end, so the list order puts the
            // association annotation last.
            addJoinColumnAnnotation(dataProperty, annotationList, entity);

            // 2) if the property is not the owner then generate mapped by attributes
        }
        else
        {

            sb.append(addMappedByAssociationAttributes(dataProperty));
        }

        addHibernateFetchModeIfNeeded(dataProperty, annotationList);
      }
      annotationList.add( sb.toString() );
    }
    return annotationList;
  }

  /**
   * Return the appropriate generation annotation if one is specified
   *
   * @param entity
   * @return an Annotation
   * <ul>
   * <li> Annotations can be for either a SequenceGenerator or TableGenerator </li>
   * </ul>
   *
   */
  public String getGeneratorAnnotation ( Entity entity )
  {
    String genType = entity.getAnnotationItem("IdGenerator",
                                            "type");

    if ( "Sequence".equalsIgnoreCase(
                                            genType ) )
    {
        return createSequenceGeneratorAnnotation(
                entity.getAnnotationGroup("IdGenerator"));
    }
    else if ( "Table".equalsIgnoreCase(
                                            genType ) )
    {
        return createTableGeneratorAnnotation(
            entity.getAnnotationGroup("IdGenerator"));
    }       
    // Returned when there is no IdGenerator type, or when it is neither "Sequence" nor "Table"
    // (compared case-insensitively).
    return "";
  }

  /**
   * Create the SequenceGenerator annotation by adding the not-null attributes.
   * name is required.
   *
   */
  private String createSequenceGeneratorAnnotation(Map<String,String> group)
  {
    String name = group.get("name");

    // The generator name is required. Without it no annotation is produced, not even a partial
    // one.
    if ( name == null )
      return "";


    StringBuffer sb = new StringBuffer(100);

    sb.append("@SequenceGenerator(").append("name").append("=\"").append(name).append('"');

    String val;
    val = group.get("allocationSize");
    if ( val != null )
    {
      // allocationSize and initialValue are written unquoted as numeric literals, and all other
      // values as quoted strings. Values are trimmed, so " 50 " gives allocationSize=50.
      sb.append(", ").append("allocationSize").append('=').append(
              val.trim() );
    }

    val = group.get("initialValue");
    if ( val != null )
    {
      sb.append(", ").append("initialValue").append('=').append(
              val.trim() );
    }

    val = group.get("sequenceName");
    if ( val != null )
    {
      sb.append(", ").append("sequenceName").append("=\"").append(
              val.trim() ).append('"');
    }

    sb.append(')');
    return sb.toString();
  }

  private String createTableGeneratorAnnotation(Map<String,String> group)
  {
    String name = group.get("name");

    if ( name == null )
      return "";

    StringBuffer sb = new StringBuffer(100);


    sb.append("@TableGenerator(").append("name").append("=\"").append(
            name).append('"');

    String val;

    val = group.get("allocationSize");
    if ( val != null )
    {
      sb.append(", ").append("allocationSize").append('=').
              append(val.trim());
    }

    val = group.get("catalog");
    if ( val != null )
    {
      sb.append(", ").append("catalog").append("=\"").append(
              val.trim()).append('"');
    }

    val = group.get("initialValue");
    if ( val != null )
    {
      sb.append(", ").append("initialValue").append('=').append(
              val.trim());
    }

    val = group.get("pkColumnName");
    if ( val != null )
    {
      sb.append(", ").append("pkColumnName").append("=\"").
              append(val.trim()).append('"');
    }

    val = group.get("pkColumnValue");
    if ( val != null )
    {
      sb.append(", ").append("pkColumnValue").append("=\"").
              append(val.trim()).append('"');
    }

    val = group.get("schema");
    if ( val != null )
    {
      sb.append(", ").append("schema").append("=\"").append(val.trim()).append('"');
    }

    val = group.get("table");
    if ( val != null )
    {
      sb.append(", ").append("table").append("=\"").append(val.trim()).append('"');
    }

    val = group.get("valueColumnName");
    if ( val != null )
    {
      sb.append(", ").append("valueColumnName").append("=\"").append(
              val.trim() ).append('"');
    }

    val = group.get("uniqueConstraints");
    if ( val != null )
    {
      sb.append(", uniqueConstraints = @UniqueConstraint( columnNames = {");
      // Column names are split on commas and trimmed, e.g. "a, b" gives columnNames = {"a", "b"}.
      String[] columnNames = val.split(",");
      for ( int i = 0; i < columnNames.length; i++ )
      {
        String columnName = columnNames[ i ].trim();
        sb.append('"').append(columnName).append('"');
        if ( i < columnNames.length - 1 )
        {
          sb.append(", ");
        }
      }
      sb.append("} )");
    }

    sb.append(')');
    return sb.toString();
  }

  /**
   * Returns true if the property is an id and reflects a multiple-id entity on either end of the
   * association.
   * 
   * @param dataProperty the DataProperty to check
   * @param entity the entity containing the property
   * 
   * @return true if entity or the entity referenced by the property have more that one id property
   */
  protected boolean partOfMultiId(DataProperty dataProperty, Entity entity)
  {
      boolean multiIdEntity = false;
      if ( dataProperty.isId() &&
           (entity.getIdProperties().size() > 1 ||
            ((Entity)(dataProperty.getType().getLeafType())).getIdProperties().size() > 1))
      {
          multiIdEntity = true;
      }
      return multiIdEntity;
  }

  /**
   * Adds the owner side attributes (fetch, target entity and optional), enclosed in
   * parentheses and separated by commas.
   * @param dataProperty
   */
  private String addOwnerAssociationAttributes(DataProperty dataProperty)
  {
      StringBuilder sb = new StringBuilder();
      sb.append('(');
      sb.append(addFetchTypeAttribute(dataProperty));
      sb.append(addTargetEntityAttribute(dataProperty));
      sb.append(addOptionalAttribute(dataProperty));
      sb.append(')');
      return sb.toString();
  }

  private String addFetchTypeAttribute(DataProperty dataProperty)
  {
      // The same rule decides FetchType here and the Hibernate fetch-mode annotation below, so the
      // two always agree.
      boolean lazy = IdPropertyUtil.useLazyFetch(dataProperty);
      return lazy ?
          "fetch=FetchType.LAZY" :
          "fetch=FetchType.EAGER";
  }

  private String addTargetEntityAttribute(DataProperty dataProperty)
  {
      String result = "";
      // If there is an element type that is a collection then must have a target type
      if ( dataProperty.getType().isCollectionType() )
      {
          String targetEntityType = typeHelper.formatBoxed(
                  dataProperty.getType().getLeafType() );
          // targetEntity is written only for collection-typed properties, where the element type
          // cannot be taken from the field type. It uses typeHelper, whereas the element
          // collection uses the fully qualified helper.
          result =   ", targetEntity=" + targetEntityType + ".class";
      }
      return result;
  }

  /**
   * Adds "optional=false" to to-one relationships for properties that are
   * neither ids nor optional.
   */
  private String addOptionalAttribute(DataProperty dataProperty)
  {
      String result = "";
      DataProperty.AssociationCardinality cardinality = dataProperty.getAssociationCardinality();

      if ( ( cardinality == DataProperty.AssociationCardinality.MANY_TO_ONE ) ||
           ( cardinality
                == DataProperty.AssociationCardinality.ONE_TO_ONE ) )
      {
          // Ids and optional properties never get optional=false. Only to-one associations reach
          // this check.
          if( !dataProperty.isId() && !dataProperty.isOptional() )
          {
              result = ", optional=false";
          }
      }
      return result;
  }

  /**
   * Generates a join column or join table annotation for the owner side of an association,
   * followed by the foreign key name annotation.
   *
   * JoinTable is generated if a join table name is found.
   * Otherwise JoinColumns is generated for several join columns and JoinColumn for a single one.
   * Without join columns, a default JoinColumn is generated for a non-id property that is
   * required or is a one-to-one.
   * Otherwise nothing is generated and it is left to the underlying JPA layer and database.
   */
  private void addJoinColumnAnnotation(DataProperty dataProperty, Collection<String> annotationList, Entity entity)
  {
      boolean unique = isPropertyUnique(dataProperty);
      boolean required = isPropertyRequired(dataProperty);

      // Get the join column names and their references
      List<String> joinColumns;
      List<String> joinRefNames;
      List<String> invJoinRefNames;

      joinColumns = IdPropertyUtil.prepareJoinColumns(dataProperty, entity);
      joinRefNames = IdPropertyUtil.prepareJoinColumnReferences(dataProperty);
      invJoinRefNames = IdPropertyUtil.prepareInverseJoinColumnReferences(dataProperty);

      // Get the table name
      String joinTable =
              IdPropertyUtil.getJoinTableName(dataProperty, entity);
      // A join table takes precedence over join columns. Its join columns are never read-only,
      // even for id properties.
      if (joinTable != null)
      {
          StringBuilder joinTableAnnotation = new StringBuilder();
          joinTableAnnotation.append("@JoinTable(name=\"").append(joinTable).append("\"");

          if ( joinColumns.size() > 0 )
          {
              joinTableAnnotation.append(", joinColumns = {\n\t");
              addJoinColumnAnnotations( joinColumns,
                                        joinRefNames,
                                        joinTableAnnotation,
                                        false,
                                        unique,
                                        required);
              joinTableAnnotation.append("\n\t}");
          }

          List<String> inverseJoinColumns = IdPropertyUtil.prepareInverseJoinColumns(dataProperty);
          if (inverseJoinColumns.size() > 0)
          {
              joinTableAnnotation.append(", inverseJoinColumns = {\n\t");
              addJoinColumnAnnotations(inverseJoinColumns,
                                       invJoinRefNames,
                                       joinTableAnnotation,
                                       false, unique, required);
              joinTableAnnotation.append("\n\t}");
          }

          joinTableAnnotation.append(')');
          annotationList.add(joinTableAnnotation.toString());
      }
      // If multiple joinColumns then use the joinColumns element
      // since we have a collection of props in the JoinTable case the above supercedes the jointColumns
      else if ( joinColumns.size() > 1 )
      {
          StringBuilder joinColumnsAnnotation = new StringBuilder("@JoinColumns({\n\t");
          addJoinColumnAnnotations(
                joinColumns, joinRefNames, joinColumnsAnnotation, dataProperty.isId(), unique, required);
          joinColumnsAnnotation.append("\n\t})");
          annotationList.add(joinColumnsAnnotation.toString());
      }
      // If there is exactly one join column the use the simple one
      else if ( joinColumns.size() == 1 )
      {
          StringBuilder joinColumnAnnotation = new StringBuilder();
          addJoinColumnAnnotations(
                joinColumns, joinRefNames, joinColumnAnnotation, dataProperty.isId(), unique, required);
          // trim() strips the four-space indent that addJoinColumnAnnotations puts before each
          // column, because a single annotation stands on its own line.
          annotationList.add( joinColumnAnnotation.toString().trim() );

      }
      // Otherwise if not a key and either the property is required or
      // its a ONE TO ONE then generate a default
      else if ( !dataProperty.isId()
                && ( required
                     || ( dataProperty.getAssociationCardinality() == DataProperty.AssociationCardinality.ONE_TO_ONE ) ) )
      {

          StringBuilder joinColumnAnnotation = new StringBuilder("@JoinColumn(");
        
          if ( required ){
              joinColumnAnnotation.append("nullable=false");
          }
        
          // Any ONE_TO_ONE DataProperty is unique, so we add unique=true on the column annotation.
          // However, ids cannot be unique (though one-to-one dataProperties that are ids would be).
          // For example, if you have a User entity with a one-to-one to Login (loginId) --
          // the loginId would be a primary key on login but not on user.
          if ( dataProperty.getAssociationCardinality() == DataProperty.AssociationCardinality.ONE_TO_ONE )
          {
              if ( required )
              {
                  joinColumnAnnotation.append(", ");
              }
              joinColumnAnnotation.append("unique=true");
          }
          joinColumnAnnotation.append(')');
          annotationList.add(joinColumnAnnotation.toString());

      }

      // The foreign-key name is added on every owning-side path, including when no join annotation
      // was generated above.
      annotationList.add(addForeignKeyNameAnnotation(dataProperty, entity));
  }

  /**
   * Returns true if the property is not an id and is a one-to-one relationship.
   *
   * @param dataProperty
   * @return boolean unique
   */
  private boolean isPropertyUnique(DataProperty dataProperty)
  {
      return (!dataProperty.isId()
              && (dataProperty.getAssociationCardinality()
                  == DataProperty.AssociationCardinality.ONE_TO_ONE));
  }

  /**
   * Adds the Hibernate ForeignKey annotation naming the foreign key, plus the
   * inverse name for many-to-many relationships.
   *
   * @param dataProperty
   * @param entity
   */

  private String addForeignKeyNameAnnotation(DataProperty dataProperty, Entity entity)
  {
      StringBuilder foreign = new StringBuilder("@org.hibernate.annotations.ForeignKey(");

      // Get the key name and add it
      String key = IdPropertyUtil.generateForeignKeyName(entity, dataProperty);
      foreign.append("name=\"").append(key).append('"');

      // If a many to many then we need to create "inversename = "
      if ( dataProperty.getAssociationCardinality().equals(DataProperty.AssociationCardinality.MANY_TO_MANY) )
      {
          String inverse = IdPropertyUtil.generateInverseForeignKeyName(entity, dataProperty);
          foreign.append(", inverseName=\"").append(inverse).append('"');
      }
      foreign.append(')');
      return foreign.toString();
  }


  private void addJoinColumnAnnotations(List<String> joinColumns, List<String> refColumns,
                                        StringBuilder stringBuffer,
                                        boolean readOnly, boolean unique, boolean required)
  {
      for ( int jc = 0; jc < joinColumns.size(); jc++ )
      {
        if ( jc > 0 )
        {
          stringBuffer.append(",\n\t");
        }
        String jcName = joinColumns.get(jc);
        // Each entry is indented four spaces, and entries are joined by a comma, line break and
        // tab, e.g. @JoinColumn(name="A"),\n\t    @JoinColumn(name="B").
        StringBuilder jcAnnotation = new StringBuilder("    @JoinColumn(");
        jcAnnotation.append("name=\"").append(jcName).append('"');

        // Referenced names are paired with join columns by position. Columns beyond the end of the
        // reference list, or all columns when it is null, get no referencedColumnName.
        if ( refColumns != null && jc < refColumns.size() )
        {
          jcAnnotation.append(", referencedColumnName=\"").append(refColumns.get(jc)).append('"');
        }
        // Throw in read-only if necessary
        if ( readOnly )
        {
          jcAnnotation.append(", insertable=false");
          jcAnnotation.append(", updatable=false");
        }
        if ( unique )
        {
          jcAnnotation.append(", unique=true");
        }
        if ( required )
        {
            jcAnnotation.append(", nullable=false");
        }

        jcAnnotation.append(')');

        stringBuffer.append(jcAnnotation.toString());
      }
  }

  /**
   * Adds the non-owner side attributes (fetch, optional, target entity and mappedBy), enclosed in
   * parentheses and separated by commas. Nothing is added for many-to-one relationships.
   * @param dataProperty
   */
  private String addMappedByAssociationAttributes(DataProperty dataProperty)
  {
      StringBuilder sb = new StringBuilder();
      // On the non-owning side a many-to-one gets no attributes at all, so the caller emits a bare
      // "@ManyToOne".
      if ( !dataProperty.getAssociationCardinality().equals(
               DataProperty.AssociationCardinality.MANY_TO_ONE) )
      {

          sb.append('(');
          sb.append(addFetchTypeAttribute(dataProperty));
          sb.append(addOptionalAttribute(dataProperty));

          sb.append(addTargetEntityAttribute(dataProperty));
          Property reflectedProperty =
              dataProperty.getMappedByProperty();
          // mappedBy names the owning property on the other entity; this branch is only reached
          // when it is non-null.
          sb.append(", mappedBy=\"").append(NameUtil.propertyName(reflectedProperty.getName())).append('"');
          sb.append(')');
      }
      return sb.toString();
  }

  private void addHibernateFetchModeIfNeeded(
      DataProperty dataProperty, Collection<String> annotations)
  {
      // Subselect fetching is added only for eagerly fetched one-to-many and many-to-many
      // collections. Lazy collections and to-one associations get nothing.
      boolean eager = ! IdPropertyUtil.useLazyFetch(dataProperty);
      // add hibernate fetch-mode annotation for eagerly fetched collections.
      if( eager &&
         (dataProperty.getAssociationCardinality().equals(
              DataProperty.AssociationCardinality.ONE_TO_MANY) ||
          dataProperty.getAssociationCardinality().equals(
                  DataProperty.AssociationCardinality.MANY_TO_MANY)))
      {
          final String line="@org.hibernate.annotations.Fetch(value=org.hibernate.annotations.FetchMode.SUBSELECT)  // Hibernate bug HHH-1718";
          annotations.add(line);
      }
  }    

  /**
   * 
   * @param model
   * @param service
   * @return true if the JavaGeneration generateserviceclasses annotation, taken from the
   *   service or the model, is true.
   */
  public static boolean isCodeGenNeededForService(Model model, Service service)
  {
      // The service's own annotation is consulted first, then the model-level one.
      String generateServiceClasses = AnnotationsUtil.getAnnotationFromDefinitionOrModel(model, 
                             service, "JavaGeneration", "generateserviceclasses"); 
      // Only "true", in any case, enables generation. A null, missing or other value yields false.
      return Boolean.parseBoolean( generateServiceClasses );
  }


}
