/*
 * Holds string keys and values for annotation groups and items, used when reading annotations off
 * entities, services or models. In this document, NoLCDSEntitiesValidator reads the
 * ANNOT_SERVER_TYPE item of the ANNOT_SERVER_PROPS group and compares it with ANNOT_SERVER_LCDS
 * and ANNOT_SERVER_LCDS_INTROSPECTED. Fields declared in an interface are implicitly public,
 * static and final, so any class can reference them or inherit them by implementing the interface.
 */
package fiber.tools.annotations;

public interface ServerAnnotationConstants 
{
    /**
     * Annotations for Data Management Service DataStores and Transformers.
     */
    public static final String DMS_ANNOTATION_GROUP = "DMS";
    
    /**
     * There are two separate data source keys; a lookup for one will not find a value stored under
     * the other.
     */
    public static final String ANNOT_HIBERNATE_DATASOURCE = "hibernate.connection.datasource";
    public static final String ANNOT_DATASOURCE = "datasource";
    
    public static final String ANNOT_HIBERNATE_DIALECT = "hibernate.dialect";
    
    public static final String ANNOT_HIBERNATE_URL = "hibernate.connection.url";
    public static final String ANNOT_HIBERNATE_DRIVER_CLASS = "hibernate.connection.driver_class";
    
    public static final String ANNOT_MANAGED_REMOTE_SERVICE = "managedRemoteService";
    
    public static final String ANNOT_HIBERNATE_CONFIG_FILE = "hibernate-config-file";

    /**
     * Annotations which affect server related properties of entities, services
     * or models.
     */
    public static final String ANNOT_SERVER_PROPS = "ServerProperties";
    /**
     * NoLCDSEntitiesValidator reads this item from the ServerProperties group.
     */
    public static final String ANNOT_SERVER_TYPE = "ServerType";
    /**
     * NoLCDSEntitiesValidator compares this value with equals, so the match is exact and
     * case-sensitive; "lcds" would not be rejected.
     */
    public static final String ANNOT_SERVER_LCDS = "LCDS";
    /**
     * This value is rejected as well, in the same exact comparison as the plain LCDS value.
     */
    public static final String ANNOT_SERVER_LCDS_INTROSPECTED = "LCDS-introspected";
    public static final String ANNOT_ASSEMBLER_CLASS = "AssemblerClass";
    public static final String DELEGATE_ASSEMBLER_CLASS = "DelegateAssemblerClass";
    public static final String ANNOT_EXISTING_DESTINATION = "Destination";
    public static final String ANNOT_REMOTE_CLASS = "RemoteClass";
    public static final String ANNOT_SERVER_GENERATED_ENTITIES = "ServerGeneratedEntities";
    public static final String ANNOT_LIKE_CASE_SENSITIVE = "LikeOperatorCaseSensitive";
    public static final String ANNOT_CUSTOM_DESTINATION_FLAG = "CustomDestinationFlag";
    
    /** Configuration parameters for all DMS data management service */
    public static final String PAGING_ENABLED = "paging-enabled"; 
    /**
     * This holds the same string as ASSOC_PAGE_SIZE, so a map keyed by these strings treats the
     * two as one key.
     */
    public static final String PAGE_SIZE = "page-size"; 
    public static final String DYNAMIC_SIZING = "dynamic-sizing"; 
    public static final String USE_TRANSACTIONS = "use-transactions"; 
    public static final String AUTO_SYNC_ENABLED = "auto-sync-enabled"; 
    public static final String CACHE_ITEMS = "cache-items"; 
    public static final String RECONNECT_FETCH = "reconnect-fetch"; 
    public static final String CLUSTER_REF = "cluster-ref"; 
    public static final String SHARED_BACKEND = "shared-backend"; 
    public static final String READ_SECURITY_CONSTRAINT = "read-security-constraint-ref"; 
    public static final String CREATE_SECURITY_CONSTRAINT = "create-security-constraint-ref"; 
    public static final String UPDATE_SECURITY_CONSTRAINT = "update-security-constraint-ref"; 
    public static final String DELETE_SECURITY_CONSTRAINT = "delete-security-constraint-ref"; 
    public static final String COUNT_SECURITY_CONSTRAINT = "count-security-constraint-ref";  
    public static final String UPDATE_CONFLICT_MODE = "update-conflict-mode";
    public static final String DELETE_CONFLICT_MODE = "delete-conflict-mode"; 
    
    /** Configuration parameters for assembler */
    public static final String ASSOC_LOAD_ON_DEMAND = "load-on-demand";
    public static final String ASSOC_PAGED_UPDATES = "paged-updates";
    /**
     * Same text as PAGE_SIZE; see there.
     */
    public static final String ASSOC_PAGE_SIZE = "page-size"; 
    public static final String ASSOC_LAZY = "lazy"; 
    
    /** Configuration parameter for Dataservice */
    public static final String DATABASE_TABLE = "Table";
    public static final String USE_QUERY_CACHE = "use-query-cache";
    public static final String DATABASE_COLUMN = "ColumnName";
    public static final String FOREIGN_KEY_NAME = "FKConstraintName";
    public static final String INVERSE_FOREIGN_KEY_NAME = "InverseFKConstraintName";
    /**
     * The join-column names here share a prefix with DATABASE_INVERSE_JOIN_COLUMNS, but the keys
     * are distinct strings.
     */
    public static final String DATABASE_JOIN_COLUMNS = "JoinColumns";
    public static final String DATABASE_INVERSE_JOIN_COLUMNS = "InverseJoinColumns";
    public static final String DATABASE_JOIN_TABLE = "JoinTable";
    public static final String DATABASE_JOIN_COLUMN_REFERENCED_NAMES = "JoinColumnReferencedNames";
    public static final String DATABASE_INVERSE_JOIN_COLUMN_REFERENCED_NAMES = "InverseJoinColumnReferencedNames";
    public static final String PAGE_QUERIES_FROM_DATABASE = "page-queries-from-database";

    /** Configuration parameter for a custom implementation */
    public static final String AUTO_REFRESH_FILL = "auto-refresh-fill";
    
    /** IdGenerator Annotation Group */
    public static final String IDGENERATOR_GROUP = "IdGenerator";
    /**
     * The items from here through COLUMNNAMES are the plain item names that follow
     * IDGENERATOR_GROUP.
     */
    public static final String TYPE = "type";
    public static final String SEQUENCE = "sequence";
    public static final String NAME = "name";
    public static final String ALLOCATIONSIZE = "allocationSize";
    public static final String CATALOG = "catalog";
    public static final String INITIALVALUE = "initialValue";
    public static final String PKCOLUMNNAME = "pkColumnName";
    public static final String PKCOLUMNVALUE = "pkColumnValue";
    public static final String SCHEMA = "schema";
    /**
     * This differs from DATABASE_TABLE only in letter case, and equals-based lookups keep the two
     * apart.
     */
    public static final String TABLE = "table";
    public static final String UNIQUECONSTRAINTS = "uniqueConstraints";
    public static final String VALUECOLUMNNAME = "valueColumnName";
    public static final String SEQUENCENAME = "sequenceName";
    public static final String COLUMNNAMES  = "columnNames";
    
    public static final String COLLECTION_TABLE = "CollectionTable";
    
    /**
     * These two keys, strategy and generator, are declared apart from the IdGenerator items above.
     */
    public static final String STRATEGY = "strategy";
    public static final String GENERATOR = "generator";

    /** Java class directory annotation. */
    public static final String JAVA_CLASS_DIRECTORY = "JavaClassDirectory";

    /** Count query annotation. */ 
    public static final String COUNT_QUERY = "CountQuery";

    /** Implementation annotation item. */
    public static final String ANNOT_ITEM_IMPLEMENTATION = "Implementation";
}
