/*
 * Holds fixed, in-memory column descriptions as arrays of ColumnDefinition objects, built from
 * literal names, one of two type codes, sizes and flags for tables such as TABLES, COLUMNS,
 * TRIGGERS and FILES and for listings such as charsets, collations, routines and variables. The
 * six per-table arrays are private and reached only through getFieldsFor, which picks one by
 * comparing a table name while ignoring case. The other arrays are public and read directly. The
 * get… methods build new arrays on each call, some filled with labels the caller passes in. Static
 * arrays are created once, when the class initializes, and are handed out by reference, so every
 * reader shares the same array objects.
 */
package QualaRex;

/**
 * Package-private and declares no constructor, so it gets Java's default one. Every member is
 * static except triggerShowFields, which exists only on an instance.
 */
class ColumnDefinitions {

    /**
     * The numeric id and the two name strings below are separate constants. Nothing in this class
     * checks that they agree, so a change to one must be matched by hand in the others.
     */
    public static final int utf8CollationId = 33;

    public static final String utf8Charset = "utf8";
    public static final String utf8Collation = "utf8_general_ci";

    public static final String TYPE_LABEL = "Type";
    public static final String SCHEMA_NAME_LABEL = "SchemaName";
    public static final String TABLE_NAME_LABEL = "TableName";
    public static final String COLUMN_NAME_LABEL = "ColumnName";
    public static final String AFFECTED_LABEL = "Affected";

    public static final String INFORMATION_SCHEMA_NAME = "INFORMATION_SCHEMA";
    public static final String MYSQL_SCHEMA_NAME = "mysql";

    /**
     * Each name is used twice: as the table argument of every entry in the matching array, and as
     * the key getFieldsFor compares against. Renaming one constant therefore changes both the
     * stored table value and the name a lookup must use.
     */
    public static final String TABLES_NAME = "TABLES";
    public static final String VIEWS_NAME = "VIEWS";
    public static final String COLUMNS_NAME = "COLUMNS";
    public static final String TRIGGERS_NAME = "TRIGGERS";
    public static final String STATISTICS_NAME = "STATISTICS";
    public static final String FILES_NAME = "FILES";

    /**
     * Every entry in this file passes either CHAR_TYPE_CODE or INT_TYPE_CODE as its type argument.
     * Changing one of these values changes the type of every entry built with it.
     */
    public static final int CHAR_TYPE_CODE   = 83;
    public static final int INT_TYPE_CODE    = 63;
    public static final int SCALE_CODE = 10;


    /**
     * Uses the eight-argument constructor: table name, column name, type code, a length, then
     * three more numbers and true. getFieldsFor returns this array itself rather than a copy, so
     * editing or reordering it changes every later lookup for TABLES. The date-like entries use
     * CHAR_TYPE_CODE with 12 as the second number, where the integer entries pair INT_TYPE_CODE
     * with 8.
     */
    private static ColumnDefinition[] tablesInfoFields = {
        new ColumnDefinition(TABLES_NAME, "TABLE_CATALOG", CHAR_TYPE_CODE, 512, 253, 1, 0, true),
        new ColumnDefinition(TABLES_NAME, "TABLE_SCHEMA", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(TABLES_NAME, "TABLE_NAME", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(TABLES_NAME, "TABLE_TYPE", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(TABLES_NAME, "ENGINE", CHAR_TYPE_CODE, 64, 253, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "VERSION", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "ROW_FORMAT", CHAR_TYPE_CODE, 10, 253, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "TABLE_ROWS", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "AVG_ROW_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "DATA_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "MAX_DATA_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "INDEX_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "DATA_FREE", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "AUTO_INCREMENT", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "CREATE_TIME", CHAR_TYPE_CODE, 19, 12, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "UPDATE_TIME", CHAR_TYPE_CODE, 19, 12, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "CHECK_TIME", CHAR_TYPE_CODE, 19, 12, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "TABLE_COLLATION", CHAR_TYPE_CODE, 32, 253, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "CHECKSUM", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "CREATE_OPTIONS", CHAR_TYPE_CODE, 255, 253, 0, 0, true),
        new ColumnDefinition(TABLES_NAME, "TABLE_COMMENT", CHAR_TYPE_CODE, 2048,253, 1, 0, true)
    };

    /**
     * Unlike the TABLES, COLUMNS, TRIGGERS and STATISTICS arrays, these ten entries use the
     * seven-argument constructor, which has no trailing boolean. Any field the eight-argument form
     * sets from that flag is instead left to whatever the seven-argument form does.
     */
    private static ColumnDefinition[] viewsInfoFields = {
        new ColumnDefinition (VIEWS_NAME, "TABLE_CATALOG", CHAR_TYPE_CODE, 512, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "TABLE_SCHEMA", CHAR_TYPE_CODE, 64, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "TABLE_NAME", CHAR_TYPE_CODE, 64, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "VIEW_DEFINITION", CHAR_TYPE_CODE, 589815, 252, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "CHECK_OPTION", CHAR_TYPE_CODE, 8, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "IS_UPDATABLE", CHAR_TYPE_CODE, 3, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "DEFINER", CHAR_TYPE_CODE, 77, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "SECURITY_TYPE", CHAR_TYPE_CODE, 7, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "CHARACTER_SET_CLIENT", CHAR_TYPE_CODE, 32, 253, 1, 0),
        new ColumnDefinition (VIEWS_NAME, "COLLATION_CONNECTION", CHAR_TYPE_CODE, 32, 253, 1, 0)
    };

    /**
     * Uses the eight-argument form like the TABLES array. COLUMN_DEFAULT is the only entry here
     * whose sixth argument is 16 rather than 0 or 1, so that argument is not a plain 0/1 flag in
     * every entry. The three long-text entries pair length 589815 with 252 instead of 253.
     */
    private static ColumnDefinition[] columnsInfoFields = {
        new ColumnDefinition(COLUMNS_NAME, "TABLE_CATALOG", CHAR_TYPE_CODE, 512, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "TABLE_SCHEMA", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "TABLE_NAME", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "COLUMN_NAME", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "ORDINAL_POSITION", INT_TYPE_CODE, 21, 8, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "COLUMN_DEFAULT", CHAR_TYPE_CODE, 589815, 252, 16, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "IS_NULLABLE", CHAR_TYPE_CODE, 3, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "DATA_TYPE", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "CHARACTER_MAXIMUM_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "CHARACTER_OCTET_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "NUMERIC_PRECISION", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "NUMERIC_SCALE", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "CHARACTER_SET_NAME", CHAR_TYPE_CODE, 32, 253, 0, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "COLLATION_NAME", CHAR_TYPE_CODE, 32, 253, 0, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "COLUMN_TYPE", CHAR_TYPE_CODE, 589815, 252, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "COLUMN_KEY", CHAR_TYPE_CODE, 3, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "EXTRA", CHAR_TYPE_CODE, 27, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "PRIVILEGES", CHAR_TYPE_CODE, 80, 253, 1, 0, true),
        new ColumnDefinition(COLUMNS_NAME, "COLUMN_COMMENT",CHAR_TYPE_CODE, 1024, 253, 1, 0, true)
    };

    /**
     * In the eight-argument form the first four arguments are always TRIGGERS_NAME, the column
     * name, the type code and the length. CREATED is the one entry here that pairs INT_TYPE_CODE
     * with 12, where the other integer entry, ACTION_ORDER, uses 8.
     */
    private static ColumnDefinition[] triggersInfoFields = {
        new ColumnDefinition(TRIGGERS_NAME, "TRIGGER_CATALOG", CHAR_TYPE_CODE, 512, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "TRIGGER_SCHEMA", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "TRIGGER_NAME", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "EVENT_MANIPULATION", CHAR_TYPE_CODE, 6, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "EVENT_OBJECT_CATALOG", CHAR_TYPE_CODE, 512, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "EVENT_OBJECT_SCHEMA", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "EVENT_OBJECT_TABLE", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_ORDER", INT_TYPE_CODE, 4, 8, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_CONDITION", CHAR_TYPE_CODE, 589815, 252, 0, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_STATEMENT", CHAR_TYPE_CODE, 589815, 252, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_ORIENTATION", CHAR_TYPE_CODE, 9, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_TIMING", CHAR_TYPE_CODE, 6, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_REFERENCE_OLD_TABLE", CHAR_TYPE_CODE, 64, 253, 0, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_REFERENCE_NEW_TABLE", CHAR_TYPE_CODE, 64, 253, 0, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_REFERENCE_OLD_ROW", CHAR_TYPE_CODE, 3, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "ACTION_REFERENCE_NEW_ROW", CHAR_TYPE_CODE, 3, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "CREATED", INT_TYPE_CODE, 19, 12, 0, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "SQL_MODE",  CHAR_TYPE_CODE, 8192, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "DEFINER", CHAR_TYPE_CODE, 77, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "CHARACTER_SET_CLIENT", CHAR_TYPE_CODE, 32, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "COLLATION_CONNECTION", CHAR_TYPE_CODE, 32, 253, 1, 0, true),
        new ColumnDefinition(TRIGGERS_NAME, "DATABASE_COLLATION", CHAR_TYPE_CODE, 32, 253, 1, 0, true)
    };

    /**
     * Returned as is by getFieldsFor for "STATISTICS" in any letter case. The lengths are small
     * fixed widths, for example 1 for NON_UNIQUE, 2 for SEQ_IN_INDEX and 3 for SUB_PART, while the
     * text columns mostly use 64.
     */
    private static ColumnDefinition[] statisticsInfoFields = {
        new ColumnDefinition (STATISTICS_NAME, "TABLE_CATALOG", CHAR_TYPE_CODE, 512, 253, 1, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "TABLE_SCHEMA", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "TABLE_NAME", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "NON_UNIQUE", INT_TYPE_CODE, 1, 8, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "INDEX_SCHEMA", CHAR_TYPE_CODE, 64, 253, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "INDEX_NAME", CHAR_TYPE_CODE, 64, 253, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "SEQ_IN_INDEX", INT_TYPE_CODE, 2, 8, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "COLUMN_NAME", CHAR_TYPE_CODE, 64, 253, 1, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "COLLATION", CHAR_TYPE_CODE, 1, 253, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "CARDINALITY", INT_TYPE_CODE, 21, 8, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "SUB_PART", INT_TYPE_CODE, 3, 8, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "PACKED", CHAR_TYPE_CODE, 10, 253, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "NULLABLE", CHAR_TYPE_CODE, 3, 253, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "INDEX_TYPE", CHAR_TYPE_CODE, 16, 253, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "COMMENT", CHAR_TYPE_CODE, 16, 253, 0, 0, true),
        new ColumnDefinition (STATISTICS_NAME, "INDEX_COMMENT", CHAR_TYPE_CODE, 1024, 253, 0, 0, true)
    };

    /**
     * Uses the ten-argument form, in which the column name is repeated in the first, fourth and
     * fifth slots and FILES_NAME fills both table slots. An entry that needs a different label in
     * one slot can change that slot alone without touching the others.
     */
    private static ColumnDefinition[] filesInfoFields = {
        new ColumnDefinition("FILE_ID", FILES_NAME, FILES_NAME, "FILE_ID", "FILE_ID",   INT_TYPE_CODE, 4, 8, 1,0),
        new ColumnDefinition("FILE_NAME", FILES_NAME, FILES_NAME, "FILE_NAME", "FILE_NAME",CHAR_TYPE_CODE, 192, 253, 0, 0),
        new ColumnDefinition("FILE_TYPE", FILES_NAME, FILES_NAME, "FILE_TYPE", "FILE_TYPE", CHAR_TYPE_CODE, 60, 253, 1, 0),
        new ColumnDefinition("TABLESPACE_NAME", FILES_NAME, FILES_NAME, "TABLESPACE_NAME", "TABLESPACE_NAME", CHAR_TYPE_CODE, 192, 253, 0, 0),
        new ColumnDefinition("TABLE_CATALOG", FILES_NAME, FILES_NAME, "TABLE_CATALOG", "TABLE_CATALOG", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("TABLE_SCHEMA", FILES_NAME, FILES_NAME, "TABLE_SCHEMA", "TABLE_SCHEMA", CHAR_TYPE_CODE, 192, 253, 0, 0),
        new ColumnDefinition("TABLE_NAME", FILES_NAME, FILES_NAME, "TABLE_NAME", "TABLE_NAME", CHAR_TYPE_CODE, 192, 253, 0, 0),
        new ColumnDefinition("LOGFILE_GROUP_NAME", FILES_NAME, FILES_NAME, "LOGFILE_GROUP_NAME", "LOGFILE_GROUP_NAME", CHAR_TYPE_CODE, 192, 253, 0, 0),
        new ColumnDefinition("LOGFILE_GROUP_NUMBER", FILES_NAME, FILES_NAME, "LOGFILE_GROUP_NUMBER", "LOGFILE_GROUP_NUMBER", INT_TYPE_CODE, 4, 8, 0, 0),
        new ColumnDefinition("ENGINE", FILES_NAME, FILES_NAME, "ENGINE", "ENGINE",   CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("FULLTEXT_KEYS", FILES_NAME, FILES_NAME, "FULLTEXT_KEYS", "FULLTEXT_KEYS", CHAR_TYPE_CODE, 192, 253, 0, 0),
        new ColumnDefinition("DELETED_ROWS", FILES_NAME, FILES_NAME, "DELETED_ROWS", "DELETED_ROWS", INT_TYPE_CODE, 4, 8, 0, 0),
        new ColumnDefinition("UPDATE_COUNT", FILES_NAME, FILES_NAME, "UPDATE_COUNT", "UPDATE_COUNT", INT_TYPE_CODE, 4, 8, 0, 0),
        new ColumnDefinition("FREE_EXTENTS", FILES_NAME, FILES_NAME, "FREE_EXTENTS", "FREE_EXTENTS", INT_TYPE_CODE, 4, 8, 0, 0),
        new ColumnDefinition("TOTAL_EXTENTS", FILES_NAME, FILES_NAME, "TOTAL_EXTENTS", "TOTAL_EXTENTS", INT_TYPE_CODE, 4, 8, 0, 0),
        new ColumnDefinition("EXTENT_SIZE", FILES_NAME, FILES_NAME, "EXTENT_SIZE", "EXTENT_SIZE", INT_TYPE_CODE, 4, 8, 1, 0),
        new ColumnDefinition("INITIAL_SIZE", FILES_NAME, FILES_NAME, "INITIAL_SIZE", "INITIAL_SIZE", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("MAXIMUM_SIZE", FILES_NAME, FILES_NAME, "MAXIMUM_SIZE", "MAXIMUM_SIZE", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("AUTOEXTEND_SIZE", FILES_NAME, FILES_NAME, "AUTOEXTEND_SIZE", "AUTOEXTEND_SIZE", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("CREATION_TIME", FILES_NAME, FILES_NAME, "CREATION_TIME", "CREATION_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("LAST_UPDATE_TIME", FILES_NAME, FILES_NAME, "LAST_UPDATE_TIME", "LAST_UPDATE_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("LAST_ACCESS_TIME", FILES_NAME, FILES_NAME, "LAST_ACCESS_TIME", "LAST_ACCESS_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("RECOVER_TIME", FILES_NAME, FILES_NAME, "RECOVER_TIME", "RECOVER_TIME", INT_TYPE_CODE, 4, 8, 0, 0),
        new ColumnDefinition("TRANSACTION_COUNTER", FILES_NAME, FILES_NAME, "TRANSACTION_COUNTER", "TRANSACTION_COUNTER", INT_TYPE_CODE, 4, 8, 0, 0),
        new ColumnDefinition("VERSION", FILES_NAME, FILES_NAME, "VERSION", "VERSION", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("ROW_FORMAT", FILES_NAME, FILES_NAME, "ROW_FORMAT", "ROW_FORMAT", CHAR_TYPE_CODE, 30, 253, 0, 0),
        new ColumnDefinition("TABLE_ROWS", FILES_NAME, FILES_NAME, "TABLE_ROWS", "TABLE_ROWS", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("AVG_ROW_LENGTH", FILES_NAME, FILES_NAME, "AVG_ROW_LENGTH", "AVG_ROW_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("DATA_LENGTH", FILES_NAME, FILES_NAME, "DATA_LENGTH", "DATA_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("MAX_DATA_LENGTH", FILES_NAME, FILES_NAME, "MAX_DATA_LENGTH", "MAX_DATA_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("INDEX_LENGTH", FILES_NAME, FILES_NAME, "INDEX_LENGTH", "INDEX_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("DATA_FREE", FILES_NAME, FILES_NAME, "DATA_FREE", "DATA_FREE", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("CREATE_TIME", FILES_NAME, FILES_NAME, "CREATE_TIME", "CREATE_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("UPDATE_TIME", FILES_NAME, FILES_NAME, "UPDATE_TIME", "UPDATE_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("CHECK_TIME", FILES_NAME, FILES_NAME, "CHECK_TIME", "CHECK_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("CHECKSUM", FILES_NAME, FILES_NAME, "CHECKSUM", "CHECKSUM", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("STATUS", FILES_NAME, FILES_NAME, "STATUS", "STATUS", CHAR_TYPE_CODE, 60, 253, 1,0),
        new ColumnDefinition("EXTRA", FILES_NAME, FILES_NAME, "EXTRA", "EXTRA", CHAR_TYPE_CODE, 765, 253, 0, 0)
    };

    /**
     * Public and static, so any code can read or overwrite these elements, and the change is
     * visible to every later reader. In the ten-argument form the first slot holds an upper-case
     * name, the two table slots hold "CHARACTER_SETS", the fourth holds a mixed-case label such as
     * "Default collation", and the fifth holds the upper-case column it maps to, such as
     * "DEFAULT_COLLATE_NAME".
     */
    public static ColumnDefinition[] charsetFields = {
        new ColumnDefinition("CHARSET", "CHARACTER_SETS", "CHARACTER_SETS", "Charset", "CHARACTER_SET_NAME", CHAR_TYPE_CODE, 96, 253, 1,0),
        new ColumnDefinition("DESCRIPTION", "CHARACTER_SETS", "CHARACTER_SETS", "Description", "DESCRIPTION", CHAR_TYPE_CODE, 180, 253, 1,0),
        new ColumnDefinition("DEFAULT_COLLATION", "CHARACTER_SETS", "CHARACTER_SETS", "Default collation", "DEFAULT_COLLATE_NAME", CHAR_TYPE_CODE, 96, 253, 1,0),
        new ColumnDefinition("MAXLEN", "CHARACTER_SETS", "CHARACTER_SETS", "Maxlen", "MAXLEN", INT_TYPE_CODE,  3, 8, 1,0)
    };

    /**
     * Same slot layout as charsetFields. Each upper-case name in the first slot is paired with a
     * mixed-case label and a column name that can differ from it; for example "DEFAULT" maps to
     * the label "Default" and the column "IS_DEFAULT".
     */
    public static ColumnDefinition[] collationFields = {
        new ColumnDefinition("COLLATION", "COLLATIONS", "COLLATIONS", "Collation", "COLLATION_NAME", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("CHARSET", "COLLATIONS", "COLLATIONS", "Charset", "CHARACTER_SET_NAME", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("ID", "COLLATIONS", "COLLATIONS", "Id", "ID", INT_TYPE_CODE, 11, 8, 1, 0),
        new ColumnDefinition("DEFAULT", "COLLATIONS", "COLLATIONS", "Default", "IS_DEFAULT", CHAR_TYPE_CODE, 9, 253, 1, 0),
        new ColumnDefinition("COMPILED", "COLLATIONS", "COLLATIONS", "Compiled", "IS_COMPILED", CHAR_TYPE_CODE, 9, 253, 1, 0),
        new ColumnDefinition("SORTLEN", "COLLATIONS", "COLLATIONS", "Sortlen", "SORTLEN", INT_TYPE_CODE, 3, 8, 1, 0)
    };

    /**
     * Both table slots and the fifth slot are empty strings, so these two entries name no source
     * table or column. Only the first slot and the labels "Table" and "Create Table" identify
     * them.
     */
    public static ColumnDefinition[] tableFields = {
        new ColumnDefinition("TABLE", "", "", "Table", "", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("CREATE_TABLE", "", "", "Create Table", "", CHAR_TYPE_CODE, 3072, 253, 1, 0)
    };

    /**
     * Maps upper-case names to mixed-case labels and columns of the STATISTICS table. For example,
     * "KEY_NAME" gets the label "Key_name" and reads "INDEX_NAME". Every entry here passes
     * CHAR_TYPE_CODE, including those whose following numbers are 8.
     */
    public static ColumnDefinition[] statisticsShowFields = {
        new ColumnDefinition("TABLE", STATISTICS_NAME, STATISTICS_NAME, "Table", "TABLE_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("NON_UNIQUE", STATISTICS_NAME, STATISTICS_NAME, "Non_unique", "NON_UNIQUE", CHAR_TYPE_CODE, 1, 8, 1, 0),
        new ColumnDefinition("KEY_NAME", STATISTICS_NAME, STATISTICS_NAME, "Key_name", "INDEX_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("SEQ_IN_INDEX", STATISTICS_NAME, STATISTICS_NAME, "Seq_in_index", "SEQ_IN_INDEX", CHAR_TYPE_CODE, 2, 8, 1, 0),
        new ColumnDefinition("COLUMN_NAME", STATISTICS_NAME, STATISTICS_NAME, "Column_name", "COLUMN_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("COLLATION", STATISTICS_NAME, STATISTICS_NAME, "Collation", "COLLATION", CHAR_TYPE_CODE, 3, 253, 0, 0),
        new ColumnDefinition("CARDINALITY", STATISTICS_NAME, STATISTICS_NAME, "Cardinality", "CARDINALITY", CHAR_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("SUB_PART", STATISTICS_NAME, STATISTICS_NAME, "Sub_part", "SUB_PART", CHAR_TYPE_CODE, 3, 8, 0, 0),
        new ColumnDefinition("PACKED", STATISTICS_NAME, STATISTICS_NAME, "Packed", "PACKED", CHAR_TYPE_CODE, 30, 253, 0, 0),
        new ColumnDefinition("NULL", STATISTICS_NAME, STATISTICS_NAME, "Null", "NULLABLE", CHAR_TYPE_CODE, 9, 253, 1, 0),
        new ColumnDefinition("INDEX_TYPE", STATISTICS_NAME, STATISTICS_NAME, "Index_type", "INDEX_TYPE", CHAR_TYPE_CODE, 48, 253, 1, 0),
        new ColumnDefinition("COMMENT", STATISTICS_NAME, STATISTICS_NAME, "Comment", "COMMENT", CHAR_TYPE_CODE, 48, 253, 0, 0),
        new ColumnDefinition("INDEX_COMMENT", STATISTICS_NAME, STATISTICS_NAME, "Index_comment", "INDEX_COMMENT", CHAR_TYPE_CODE, 3072, 253, 1, 0)
    };

    /**
     * Not static, so each ColumnDefinitions instance builds its own copy of this array and the
     * ColumnDefinition objects in it. Because the class declares no accessor for it, code can
     * reach it only through an instance of the class.
     */
    ColumnDefinition[] triggerShowFields = {
        new ColumnDefinition("TRIGGER", TRIGGERS_NAME, TRIGGERS_NAME, "Trigger", "TRIGGER_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("EVENT", TRIGGERS_NAME, TRIGGERS_NAME, "Event", "EVENT_MANIPULATION",CHAR_TYPE_CODE, 18, 253, 1, 0),
        new ColumnDefinition("TABLE", TRIGGERS_NAME, TRIGGERS_NAME, "Table", "EVENT_OBJECT_TABLE", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("STATEMENT", TRIGGERS_NAME, TRIGGERS_NAME, "Statement", "ACTION_STATEMENT", CHAR_TYPE_CODE, 589815, 252, 1, 0),
        new ColumnDefinition("TIMING", TRIGGERS_NAME, TRIGGERS_NAME, "Timing", "ACTION_TIMING", CHAR_TYPE_CODE, 18, 253, 1, 0),
        new ColumnDefinition("CREATED", TRIGGERS_NAME, TRIGGERS_NAME, "Created", "CREATED", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("SQL_MODE", TRIGGERS_NAME, TRIGGERS_NAME, "sql_mode", "SQL_MODE", CHAR_TYPE_CODE, 24576, 253, 1, 0),
        new ColumnDefinition("DEFINER", TRIGGERS_NAME, TRIGGERS_NAME, "Definer", "DEFINER", CHAR_TYPE_CODE, 231, 253, 1, 0),
        new ColumnDefinition("CHARACTER_SET_CLIENT", TRIGGERS_NAME, TRIGGERS_NAME, "character_set_client", "CHARACTER_SET_CLIENT", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("COLLATION_CONNECTION", TRIGGERS_NAME, TRIGGERS_NAME, "collation_connection", "COLLATION_CONNECTION", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("DATABASE_COLLATION", TRIGGERS_NAME, TRIGGERS_NAME, "Database Collation", "DATABASE_COLLATION", CHAR_TYPE_CODE, 96, 253, 1, 0)
    };

    /**
     * Holds the same eleven entries, in the same order and with the same arguments, as
     * routineShowFields. They are still separate arrays with separate objects, so an edit to one
     * is not seen through the other.
     */
    public static ColumnDefinition[] routineFields = {
        new ColumnDefinition("DB", "ROUTINES", "ROUTINES", "Db", "ROUTINE_SCHEMA", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("NAME", "ROUTINES", "ROUTINES", "Name", "ROUTINE_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("TYPE", "ROUTINES", "ROUTINES", "Type", "ROUTINE_TYPE", CHAR_TYPE_CODE, 27, 253, 1, 0),
        new ColumnDefinition("DEFINER", "ROUTINES", "ROUTINES", "Definer", "DEFINER", CHAR_TYPE_CODE, 231, 253, 1, 0),
        new ColumnDefinition("MODIFIED", "ROUTINES", "ROUTINES", "Modified", "LAST_ALTERED", INT_TYPE_CODE, 19, 12, 1, 0),
        new ColumnDefinition("CREATED", "ROUTINES", "ROUTINES", "Created", "CREATED", INT_TYPE_CODE, 19, 12, 1, 0),
        new ColumnDefinition("SECURITY_TYPE", "ROUTINES", "ROUTINES", "Security_type", "SECURITY_TYPE", CHAR_TYPE_CODE, 21, 253, 1, 0),
        new ColumnDefinition("COMMENT", "ROUTINES", "ROUTINES", "Comment", "ROUTINE_COMMENT", CHAR_TYPE_CODE, 589815, 252, 1, 0),
        new ColumnDefinition("CHARACTER_SET_CLIENT", "ROUTINES", "ROUTINES", "character_set_client", "CHARACTER_SET_CLIENT", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("COLLATION_CONNECTION", "ROUTINES", "ROUTINES", "collation_connection", "COLLATION_CONNECTION", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("DATABASE_COLLATION", "ROUTINES", "ROUTINES", "Database Collation", "DATABASE_COLLATION", CHAR_TYPE_CODE, 96, 253, 1, 0)
    };

    /**
     * Duplicates routineFields entry for entry. Any change to a label, length or type here has to
     * be repeated there by hand if the two are meant to stay alike.
     */
    public static ColumnDefinition[] routineShowFields = {
        new ColumnDefinition("DB", "ROUTINES", "ROUTINES", "Db", "ROUTINE_SCHEMA", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("NAME", "ROUTINES", "ROUTINES", "Name", "ROUTINE_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("TYPE", "ROUTINES", "ROUTINES", "Type", "ROUTINE_TYPE", CHAR_TYPE_CODE, 27, 253, 1, 0),
        new ColumnDefinition("DEFINER", "ROUTINES", "ROUTINES", "Definer", "DEFINER", CHAR_TYPE_CODE, 231, 253, 1, 0),
        new ColumnDefinition("MODIFIED", "ROUTINES", "ROUTINES", "Modified", "LAST_ALTERED", INT_TYPE_CODE, 19, 12, 1, 0),
        new ColumnDefinition("CREATED", "ROUTINES", "ROUTINES", "Created", "CREATED", INT_TYPE_CODE, 19, 12, 1, 0),
        new ColumnDefinition("SECURITY_TYPE", "ROUTINES", "ROUTINES", "Security_type", "SECURITY_TYPE", CHAR_TYPE_CODE, 21, 253, 1, 0),
        new ColumnDefinition("COMMENT", "ROUTINES", "ROUTINES", "Comment", "ROUTINE_COMMENT", CHAR_TYPE_CODE, 589815, 252, 1, 0),
        new ColumnDefinition("CHARACTER_SET_CLIENT", "ROUTINES", "ROUTINES", "character_set_client", "CHARACTER_SET_CLIENT", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("COLLATION_CONNECTION", "ROUTINES", "ROUTINES", "collation_connection", "COLLATION_CONNECTION", CHAR_TYPE_CODE, 96, 253, 1, 0),
        new ColumnDefinition("DATABASE_COLLATION", "ROUTINES", "ROUTINES", "Database Collation", "DATABASE_COLLATION", CHAR_TYPE_CODE, 96, 253, 1, 0)
    };

    /**
     * The first slot does not always match the source column. For example, "ROWS" reads
     * "TABLE_ROWS", "COLLATION" reads "TABLE_COLLATION" and "COMMENT" reads "TABLE_COMMENT".
     * Change the first slot and the fifth slot separately.
     */
    public static ColumnDefinition[] tableShowFields = {
        new ColumnDefinition("NAME", TABLES_NAME, TABLES_NAME, "Name", "TABLE_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("ENGINE", TABLES_NAME, TABLES_NAME, "Engine", "ENGINE", CHAR_TYPE_CODE, 192, 253, 0, 0),
        new ColumnDefinition("VERSION", TABLES_NAME, TABLES_NAME, "Version", "VERSION", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("ROW_FORMAT", TABLES_NAME, TABLES_NAME, "Row_format", "ROW_FORMAT", CHAR_TYPE_CODE, 30, 253, 0, 0),
        new ColumnDefinition("ROWS", TABLES_NAME, TABLES_NAME, "Rows", "TABLE_ROWS", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("AVG_ROW_LENGTH", TABLES_NAME, TABLES_NAME, "Avg_row_length", "AVG_ROW_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("DATA_LENGTH", TABLES_NAME, TABLES_NAME, "Data_length", "DATA_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("MAX_DATA_LENGTH", TABLES_NAME, TABLES_NAME, "Max_data_length", "MAX_DATA_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("INDEX_LENGTH", TABLES_NAME, TABLES_NAME, "Index_length", "INDEX_LENGTH", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("DATA_FREE", TABLES_NAME, TABLES_NAME, "Data_free", "DATA_FREE", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("AUTO_INCREMENT", TABLES_NAME, TABLES_NAME, "Auto_increment", "AUTO_INCREMENT", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("CREATE_TIME", TABLES_NAME, TABLES_NAME, "Create_time", "CREATE_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("UPDATE_TIME", TABLES_NAME, TABLES_NAME, "Update_time", "UPDATE_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("CHECK_TIME", TABLES_NAME, TABLES_NAME, "Check_time", "CHECK_TIME", INT_TYPE_CODE, 19, 12, 0, 0),
        new ColumnDefinition("COLLATION", TABLES_NAME, TABLES_NAME, "Collation", "TABLE_COLLATION", CHAR_TYPE_CODE, 96, 253, 0, 0),
        new ColumnDefinition("CHECKSUM", TABLES_NAME, TABLES_NAME, "Checksum", "CHECKSUM", INT_TYPE_CODE, 21, 8, 0, 0),
        new ColumnDefinition("CREATE_OPTIONS", TABLES_NAME, TABLES_NAME, "Create_options", "CREATE_OPTIONS", CHAR_TYPE_CODE, 765, 253, 0, 0),
        new ColumnDefinition("COMMENT", TABLES_NAME, TABLES_NAME, "Comment", "TABLE_COMMENT", CHAR_TYPE_CODE, 6144,253, 1, 0)
    };

    /**
     * A two-entry listing. "VARIABLE_NAME" keeps its own name as the column, while "VALUE" is
     * labelled "Value" and reads "VARIABLE_VALUE".
     */
    public static ColumnDefinition[] variableFields = {
        new ColumnDefinition("VARIABLE_NAME", "VARIABLES", "VARIABLES", "Variable_name", "VARIABLE_NAME", CHAR_TYPE_CODE, 192, 253, 1, 0),
        new ColumnDefinition("VALUE", "VARIABLES", "VARIABLES", "Value", "VARIABLE_VALUE", CHAR_TYPE_CODE, 3072, 253, 0, 0)
    };



    /**
     * Builds all nine definitions anew on every call, so callers never share objects and can
     * change the result freely. isFull only decides which of them go into the returned array and
     * in what order.
     */
    public static ColumnDefinition[] getShowColumns(boolean isFull) {
        ColumnDefinition field = new ColumnDefinition("FIELD", COLUMNS_NAME, COLUMNS_NAME, "Field", "COLUMN_NAME", CHAR_TYPE_CODE, 192, 253, 1,0);
        ColumnDefinition type = new ColumnDefinition("TYPE", COLUMNS_NAME, COLUMNS_NAME, "Type", "COLUMN_TYPE", CHAR_TYPE_CODE, 589815, 252, 1, 0);
        ColumnDefinition nullable = new ColumnDefinition("NULL", COLUMNS_NAME, COLUMNS_NAME, "Null", "IS_NULLABLE", CHAR_TYPE_CODE, 9, 253, 1, 0);
        ColumnDefinition key = new ColumnDefinition("KEY", COLUMNS_NAME, COLUMNS_NAME, "Key", "COLUMN_KEY", CHAR_TYPE_CODE, 9, 253, 1, 0);
        ColumnDefinition default_ = new ColumnDefinition("DEFAULT", COLUMNS_NAME, COLUMNS_NAME, "Default", "COLUMN_DEFAULT", CHAR_TYPE_CODE, 589815, 252, 0, 0);
        ColumnDefinition extra = new ColumnDefinition("EXTRA", COLUMNS_NAME, COLUMNS_NAME, "Extra", "EXTRA", CHAR_TYPE_CODE, 81, 253, 1, 0);

        // Only the full form uses the collation, privileges and comment definitions built below.
        // The short form returns just the six built above.
        ColumnDefinition collation = new ColumnDefinition("COLLATION", COLUMNS_NAME, COLUMNS_NAME, "Collation", "COLLATION_NAME", CHAR_TYPE_CODE, 96, 253, 0, 0);
        ColumnDefinition privileges = new ColumnDefinition("PRIVILEGES", COLUMNS_NAME, COLUMNS_NAME, "Privileges", "PRIVILEGES", CHAR_TYPE_CODE, 240, 253, 1, 0);
        ColumnDefinition comment = new ColumnDefinition("COMMENT", COLUMNS_NAME, COLUMNS_NAME, "Comment", "COLUMN_COMMENT", CHAR_TYPE_CODE, 3072, 253, 1, 0);
        // With isFull true, collation is placed right after type, and privileges and comment come
        // after extra. The result has nine entries: field, type, collation, nullable, key,
        // default_, extra, privileges, comment.
        if (isFull) {
            return new ColumnDefinition[] { field, type, collation, nullable, key, default_, extra, privileges, comment };
        }
        // With isFull false the result has six entries, in this order: field, type, nullable, key,
        // default_, extra.
        return new ColumnDefinition[] { field, type, nullable, key, default_, extra };
    }


    /**
     * Returns a new one-element array on each call. Arguments go in by position, not by name:
     * schemaLabel fills the first slot, schemaNameTableAlias the fourth and schemaNameLabel the
     * fifth, and "SCHEMATA" fills both table slots. Callers must pass the values in that order.
     */
    public static ColumnDefinition[] getSchemataFields(String schemaLabel, String schemaNameTableAlias, String schemaNameLabel) {
        return new ColumnDefinition[] { new ColumnDefinition(schemaLabel, "SCHEMATA", "SCHEMATA", schemaNameTableAlias, schemaNameLabel, CHAR_TYPE_CODE, 192, 253, 1, 0) };
    }

    /**
     * The three string arguments map to slots by position: tableNameLabel goes to the first slot,
     * tableNameTableAlias to the fourth and tableNameLabel_ to the fifth. The result has two
     * entries when containTableType is true and one when it is false.
     */
    public static ColumnDefinition[] getTableNameFields(boolean containTableType, String tableNameLabel, String tableNameTableAlias, String tableNameLabel_) {
        ColumnDefinition tableName = new ColumnDefinition( tableNameLabel, "TABLE_NAMES", "TABLE_NAMES", tableNameTableAlias, tableNameLabel_, CHAR_TYPE_CODE, 192, 253, 1, 0);
        if (containTableType) {
            // The second entry is fixed: "TABLE_TYPE" fills the first, fourth and fifth slots,
            // whatever labels the caller passed for the first entry.
            return new ColumnDefinition[] { tableName, new ColumnDefinition("TABLE_TYPE", "TABLE_NAMES", "TABLE_NAMES", "TABLE_TYPE", "TABLE_TYPE", CHAR_TYPE_CODE, 192, 253, 1, 0) };
        }
        return new ColumnDefinition[] { tableName };
    }

    /**
     * Compares the whole argument to each name while ignoring case, so "tables" and "Tables" both
     * return tablesInfoFields. A qualified name such as "INFORMATION_SCHEMA.TABLES" matches none
     * of them. A null argument throws NullPointerException at the first equalsIgnoreCase call,
     * because the method is called on the argument.
     */
    public static ColumnDefinition[] getFieldsFor(String tableName) {
        if ( tableName.equalsIgnoreCase(TABLES_NAME) ) {
            // Each branch returns the private static array itself, not a copy, so a caller that
            // writes into it changes the result of every later call for that table.
            return tablesInfoFields;
        } else if ( tableName.equalsIgnoreCase(VIEWS_NAME) ) {
            return viewsInfoFields;
        } else if ( tableName.equalsIgnoreCase(COLUMNS_NAME) ) {
            return columnsInfoFields;
        } else if ( tableName.equalsIgnoreCase(TRIGGERS_NAME) ) {
            return triggersInfoFields;
        } else if ( tableName.equalsIgnoreCase(STATISTICS_NAME) ) {
            return statisticsInfoFields;
        } else if ( tableName.equalsIgnoreCase(FILES_NAME) ) {
            return filesInfoFields;
        }
        // Any name other than the six listed ends here. Callers must check the result for null
        // before using it.
        return null;
    }

    /**
     * Builds a new one-element array on each call. label fills both the first and the fourth slot,
     * and every other string slot is empty.
     */
    public static ColumnDefinition[] getSingleField(String label) {
        // The last argument is 31 here, while every other ten-argument entry in this file passes
        // 0. The length is fixed at 28, whatever the label's length.
        return new ColumnDefinition[] { new ColumnDefinition(label, "", "", label, "", CHAR_TYPE_CODE, 28, 253, 0, 31) };
    }

}
