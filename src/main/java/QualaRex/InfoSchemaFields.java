package QualaRex;

/**
 * The column definitions of the MySQL handler's SHOW results and INFORMATION_SCHEMA tables. Each
 * column's label is the key its rows hold the value under; its name is what the client sees.
 */
class InfoSchemaFields
{
    private static final int UTF8 = 33;
    private static final int VAR_STRING = 253;
    private static final int LONGLONG = 8;

    private static Item text(String label, String name, int length)
    {
        return new Item(label, "", "", name, label, UTF8, length * 3, VAR_STRING, 0, 0);
    }

    private static Item number(String label, String name)
    {
        return new Item(label, "", "", name, label, 63, 21, LONGLONG, 0, 0);
    }

    private static Item[] texts(String... labelsAndNames)
    {
        Item[] items = new Item[labelsAndNames.length / 2];
        for (int i = 0; i < items.length; i++)
            items[i] = text(labelsAndNames[2 * i], labelsAndNames[2 * i + 1], 64);
        return items;
    }

    public static Item[] charsetFields = { text("CHARSET", "Charset", 32), text("DESCRIPTION", "Description", 60),
            text("DEFAULT_COLLATION", "Default collation", 32), number("MAXLEN", "Maxlen") };

    public static Item[] collationFields = { text("COLLATION", "Collation", 32), text("CHARSET", "Charset", 32),
            number("ID", "Id"), text("DEFAULT", "Default", 3), text("COMPILED", "Compiled", 3), number("SORTLEN", "Sortlen") };

    public static Item[] createTableFields = { text("TABLE", "Table", 64), text("CREATE_TABLE", "Create Table", 1024) };

    public static Item[] indexFields = { text("TABLE", "Table", 64), number("NON_UNIQUE", "Non_unique"),
            text("KEY_NAME", "Key_name", 64), number("SEQ_IN_INDEX", "Seq_in_index"), text("COLUMN_NAME", "Column_name", 64),
            text("COLLATION", "Collation", 1), number("CARDINALITY", "Cardinality"), number("SUB_PART", "Sub_part"),
            text("PACKED", "Packed", 10), text("NULL", "Null", 3), text("INDEX_TYPE", "Index_type", 16),
            text("COMMENT", "Comment", 16), text("INDEX_COMMENT", "Index_comment", 1024) };

    public static Item[] triggerFields = texts("TRIGGER", "Trigger", "EVENT", "Event", "TABLE", "Table", "STATEMENT", "Statement",
            "TIMING", "Timing", "CREATED", "Created", "SQL_MODE", "sql_mode", "DEFINER", "Definer");

    public static Item[] routineFields = texts("DB", "Db", "NAME", "Name", "TYPE", "Type", "DEFINER", "Definer",
            "MODIFIED", "Modified", "CREATED", "Created", "SECURITY_TYPE", "Security_type", "COMMENT", "Comment");

    public static Item[] tableStatusFields = texts("NAME", "Name", "ENGINE", "Engine", "VERSION", "Version",
            "ROW_FORMAT", "Row_format", "ROWS", "Rows", "AVG_ROW_LENGTH", "Avg_row_length", "DATA_LENGTH", "Data_length",
            "MAX_DATA_LENGTH", "Max_data_length", "INDEX_LENGTH", "Index_length", "DATA_FREE", "Data_free",
            "AUTO_INCREMENT", "Auto_increment", "CREATE_TIME", "Create_time", "UPDATE_TIME", "Update_time",
            "CHECK_TIME", "Check_time", "COLLATION", "Collation", "CHECKSUM", "Checksum",
            "CREATE_OPTIONS", "Create_options", "COMMENT", "Comment");

    public static Item[] variableFields = { text("VARIABLE_NAME", "Variable_name", 64), text("VALUE", "Value", 1024) };

    private static Item[] tablesTable = texts("TABLE_CATALOG", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_SCHEMA",
            "TABLE_NAME", "TABLE_NAME", "TABLE_TYPE", "TABLE_TYPE", "ENGINE", "ENGINE", "VERSION", "VERSION",
            "ROW_FORMAT", "ROW_FORMAT", "TABLE_ROWS", "TABLE_ROWS", "AVG_ROW_LENGTH", "AVG_ROW_LENGTH",
            "DATA_LENGTH", "DATA_LENGTH", "MAX_DATA_LENGTH", "MAX_DATA_LENGTH", "INDEX_LENGTH", "INDEX_LENGTH",
            "DATA_FREE", "DATA_FREE", "CREATE_TIME", "CREATE_TIME", "TABLE_COLLATION", "TABLE_COLLATION",
            "CREATE_OPTIONS", "CREATE_OPTIONS", "TABLE_COMMENT", "TABLE_COMMENT");

    private static Item[] viewsTable = texts("TABLE_CATALOG", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_SCHEMA",
            "TABLE_NAME", "TABLE_NAME", "TABLE_TYPE", "TABLE_TYPE", "VIEW_DEFINITION", "VIEW_DEFINITION",
            "CHECK_OPTION", "CHECK_OPTION", "IS_UPDATABLE", "IS_UPDATABLE", "DEFINER", "DEFINER",
            "SECURITY_TYPE", "SECURITY_TYPE", "CHARACTER_SET_CLIENT", "CHARACTER_SET_CLIENT",
            "COLLATION_CONNECTION", "COLLATION_CONNECTION");

    private static Item[] columnsTable = texts("TABLE_CATALOG", "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_SCHEMA",
            "TABLE_NAME", "TABLE_NAME", "COLUMN_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "ORDINAL_POSITION",
            "IS_NULLABLE", "IS_NULLABLE", "DATA_TYPE", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_MAXIMUM_LENGTH",
            "CHARACTER_OCTET_LENGTH", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION", "NUMERIC_PRECISION",
            "NUMERIC_SCALE", "NUMERIC_SCALE", "CHARACTER_SET_NAME", "CHARACTER_SET_NAME", "COLLATION_NAME", "COLLATION_NAME",
            "COLUMN_TYPE", "COLUMN_TYPE", "COLUMN_KEY", "COLUMN_KEY", "EXTRA", "EXTRA", "PRIVILEGES", "PRIVILEGES",
            "COLUMN_COMMENT", "COLUMN_COMMENT");

    private static Item[] statisticsTable = texts("TABLE_CATALOG", "TABLE_CATALOG", "TABLE_CAT", "TABLE_CAT",
            "TABLE_SCHEMA", "TABLE_SCHEMA", "TABLE_SCHEM", "TABLE_SCHEM", "TABLE_NAME", "TABLE_NAME",
            "COLUMN_NAME", "COLUMN_NAME", "SEQ_IN_INDEX", "SEQ_IN_INDEX", "KEY_SEQ", "KEY_SEQ",
            "INDEX_NAME", "INDEX_NAME", "PK_NAME", "PK_NAME");

    /** The columns of an INFORMATION_SCHEMA table, or null for a table it does not have. */
    public static Item[] getFieldsFor(String table)
    {
        if ("TABLES".equalsIgnoreCase(table)) return tablesTable;
        if ("VIEWS".equalsIgnoreCase(table)) return viewsTable;
        if ("COLUMNS".equalsIgnoreCase(table)) return columnsTable;
        if ("STATISTICS".equalsIgnoreCase(table)) return statisticsTable;
        return null;
    }

    /** One text column, keyed and named by the name (a variable or a function). */
    public static Item[] getSingleField(String name)
    {
        return new Item[] { new Item(name, "", "", name, name, UTF8, 1024, VAR_STRING, 0, 0) };
    }

    public static Item[] getSchemataFields(String label, String name, String originalName)
    {
        return new Item[] { new Item(label, "SCHEMATA", "SCHEMATA", name, originalName, UTF8, 192, VAR_STRING, 0, 0) };
    }

    /** SHOW COLUMNS; FULL adds the collation, privileges and comment. */
    public static Item[] getShowColumns(boolean full)
    {
        if (full)
            return texts("FIELD", "Field", "TYPE", "Type", "COLLATION", "Collation", "NULL", "Null", "KEY", "Key",
                    "DEFAULT", "Default", "EXTRA", "Extra", "PRIVILEGES", "Privileges", "COMMENT", "Comment");
        return texts("FIELD", "Field", "TYPE", "Type", "NULL", "Null", "KEY", "Key", "DEFAULT", "Default", "EXTRA", "Extra");
    }

    /** SHOW TABLES: one column of table names; FULL adds the table type. */
    public static Item[] getTableNameFields(boolean full, String label, String name, String originalName)
    {
        Item tableName = new Item(label, "TABLE_NAMES", "TABLE_NAMES", name, originalName, UTF8, 192, VAR_STRING, 0, 0);
        if (full)
            return new Item[] { tableName, text("TABLE_TYPE", "Table_type", 64) };
        return new Item[] { tableName };
    }
}
