/*
 * Answers schema-rowset requests by turning restriction lists into query values, asking an
 * OfxConnection for tables, views, key columns and columns, and packing the results into
 * RowsetImpl objects whose column sets come from SchemaColumns. Most public methods follow the
 * same path: read restrictions by position or by name, reject a missing required name, query the
 * connection, append cells to each row Vector in the fixed order of the chosen column set, and
 * turn any failure into ProtocolException3 with code 20. Some methods return empty rowsets or
 * fixed rows without touching a connection. Provider types come from a static table filtered by
 * data type and best match.
 */
package QualaRex;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

class SchemaRowsetProvider
{
  /**
   * Procedure and parameter names. Restriction names are compared with the *_PARAM values
   * case-insensitively, and some procedure names are put into missing-parameter error messages.
   * Several parameter constants hold the same text as others, so a restriction named once matches
   * whichever constant a method checks. The fields are public and not final, so an assignment
   * anywhere changes matching for every later call.
   */
  public static String TABLES_ROWSET = "sp_tables_rowset";
  public static String TABLE_NAME_PARAM = "@table_name";
  public static String TABLE_SCHEMA_PARAM = "@table_schema";
  public static String TABLE_TYPE_PARAM = "@table_type";
  public static String TABLES_ROWSET2 = "sp_tables_rowset2";
  /**
   * Same text as TABLE_SCHEMA_PARAM, and TABLES2_TYPE_PARAM matches TABLE_TYPE_PARAM, so
   * tablesRowset and tablesRowsetByCatalog accept the same names for these two values.
   */
  public static String TABLES2_SCHEMA_PARAM = "@table_schema";
  public static String TABLES2_TYPE_PARAM = "@table_type";
  public static String FOREIGN_KEYS_ROWSET = "sp_foreign_keys_rowset";
  public static String PK_TABLE_NAME_PARAM = "@pk_table_name";
  public static String PK_TABLE_SCHEMA_PARAM = "@pk_table_schema";
  public static String FK_TABLE_NAME_PARAM = "@foreignkey_tab_name";
  public static String FK_TABLE_SCHEMA_PARAM = "@foreignkey_tab_schema";
  public static String FK_TABLE_CATALOG_PARAM = "@foreignkey_tab_catalog";
  public static String FOREIGN_KEYS_ROWSET2 = "sp_foreign_keys_rowset2";
  public static String FOREIGN_KEYS_ROWSET_VERSION2 = "sp_foreign_keys_rowset;2";
  public static String FK2_TABLE_NAME_PARAM = "@foreignkey_tab_name";
  public static String FK2_TABLE_SCHEMA_PARAM = "@foreignkey_tab_schema";
  public static String PK2_TABLE_NAME_PARAM = "@pk_table_name";
  public static String PK2_TABLE_SCHEMA_PARAM = "@pk_table_schema";
  public static String PK2_TABLE_CATALOG_PARAM = "@pk_table_catalog";
  public static String FOREIGN_KEYS_ROWSET3 = "sp_foreign_keys_rowset3";
  public static String FOREIGN_KEYS_ROWSET_VERSION3 = "sp_foreign_keys_rowset;3";
  public static String FK3_TABLE_SCHEMA_PARAM = "@foreignkey_tab_schema";
  public static String FK3_TABLE_CATALOG_PARAM = "@foreignkey_tab_catalog";
  public static String PK3_TABLE_SCHEMA_PARAM = "@pk_table_schema";
  public static String PK3_TABLE_CATALOG_PARAM = "@pk_table_catalog";
  public static String CATALOGS_ROWSET2 = "sp_catalogs_rowset2";
  public static String TABLES_INFO_ROWSET = "sp_tables_info_90_rowset_64";
  public static String INFO_TABLE_NAME_PARAM = "@table_name";
  public static String INFO_TABLE_SCHEMA_PARAM = "@table_schema";
  public static String INFO_TABLE_TYPE_PARAM = "@table_type";
  public static String INDEXES_ROWSET = "sp_indexes_100_rowset";
  public static String INDEXES_ROWSET2 = "sp_indexes_100_rowset2";
  public static String COLUMNS_ROWSET = "sp_columns_100_rowset";
  public static String COLUMNS_TABLE_NAME_PARAM = "@table_name";
  public static String COLUMNS_TABLE_SCHEMA_PARAM = "@table_schema";
  public static String COLUMN_NAME_PARAM = "@column_name";
  public static String COLUMNS_ROWSET2 = "sp_columns_100_rowset2";
  public static String TABLE_STATISTICS_ROWSET = "sp_table_statistics2_rowset";
  public static String PROVIDER_TYPES_ROWSET = "sp_provider_types_100_rowset";
  public static String DATA_TYPE_PARAM = "@data_type";
  public static String BEST_MATCH_PARAM = "@best_match";
  public static String CHECK_CONSTRAINTS_ROWSET = "sp_check_constbytable_rowset";
  public static String CHECK_TABLE_NAME_PARAM = "@table_name";
  public static String CHECK_TABLE_SCHEMA_PARAM = "@table_schema";
  public static String CONSTRAINT_NAME_PARAM = "@constraint_name";
  public static String CONSTRAINT_SCHEMA_PARAM = "@constraint_schema";
  public static String RESET_CONNECTION_PROC = "sp_reset_connection";
  public static String GET_SCHEMA_LOCK_PROC = "sp_getschemalock";
  public static String RELEASE_SCHEMA_LOCK_PROC = "sp_releaseschemalock";
  /**
   * Type codes, used by sqlTypeOf and columnsOfTable to choose which cells a column row gets, and
   * passed into the PROVIDER_TYPES entries.
   */
  private static int TYPE_STRING = 130;
  private static int TYPE_INT = 3;
  private static int TYPE_LONG = 20;
  private static int TYPE_BOOLEAN = 11;
  private static int TYPE_FLOAT = 4;
  private static int TYPE_DOUBLE = 5;
  private static int TYPE_DECIMAL = 131;
  private static int TYPE_DATETIME = 135;
  /**
   * Fixed precision written for int and long columns, and fixed scale written for datetime
   * columns, in columnsOfTable.
   */
  private static int TYPE_INT_PRECISION = 10;
  private static int TYPE_LONG_PRECISION = 19;
  private static int TYPE_DATETIME_SCALE = 3;
  /**
   * Static table of nine provider types. Array order is output order, because providerTypesRowset
   * walks it from index 0 and adds one toRow() result for each kept entry. Both decimal and
   * numeric pass TYPE_DECIMAL as their second argument.
   */
  private static ProviderTypeInfo[] PROVIDER_TYPES = {
    new ProviderTypeInfo("nvarchar", TYPE_STRING, 4000, 
    "N'", "'", "max length", 1, 0, 
    4, -1, 0, 0, "nvarchar", 
    -1, -1, null, null, null, 0, 1, 0), 
    new ProviderTypeInfo("int", TYPE_INT, 
    10, null, null, null, 1, 0, 
    3, 0, 1, 1, "int", 
    -1, -1, null, null, null, 0, 1, 1), 
    new ProviderTypeInfo("bigint", TYPE_LONG, 
    19, null, null, null, 1, 0, 
    3, 0, 1, 1, "bigint", 
    -1, -1, null, null, null, 0, 1, 
    1), new ProviderTypeInfo("bit", TYPE_BOOLEAN, 
    1, null, null, null, 1, 0, 
    3, -1, 0, 0, "bit", 
    -1, -1, null, null, null, 0, 1, 1), 
    new ProviderTypeInfo("real", TYPE_FLOAT, 
    7, null, null, null, 1, 0, 
    3, 0, 0, 0, "real", 
    -1, -1, null, null, null, 0, 1, 1), 
    new ProviderTypeInfo("float", TYPE_DOUBLE, 
    15, null, null, null, 1, 0, 
    3, 0, 0, 0, "real", 
    -1, -1, null, null, null, 0, 1, 1), 
    new ProviderTypeInfo("decimal", TYPE_DECIMAL, 
    38, null, null, "precision,scale", 1, 0, 
    3, 0, 1, 1, "decimal", 
    0, 38, null, null, 
    null, 0, 0, 1), 
    new ProviderTypeInfo("numeric", TYPE_DECIMAL, 
    38, null, null, "precision,scale", 1, 0, 
    3, 0, 1, 1, "numeric", 
    0, 38, null, null, 
    null, 0, 1, 1), 
    new ProviderTypeInfo("datetime", TYPE_DATETIME, 
    23, "'", ";", null, 1, 0, 
    4, -1, 0, 0, "datetime", 
    -1, -1, null, null, null, 0, 
    0, 1) };

  public static RowsetResult tablesRowset(OfxConnection connection, RestrictionEntry[] restrictions, Date date, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    String schema = null;
    String tableType = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      // A null name and an empty name are treated the same, as an unnamed, positional entry.
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        // The slot is chosen by the array index i, not by counting unnamed entries. So
        // [{"@table_schema", "x"}, {"", "view"}] sets tableType to "view", because the unnamed
        // entry sits at index 1. Unnamed entries at index 2 or higher are ignored, as are unknown
        // names. A later entry overwrites an earlier one for the same slot.
        if (i == 0)
          schema = (String)restrictions[i].value;
        else if (i == 1)
          tableType = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(TABLES2_SCHEMA_PARAM))
        schema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(TABLES2_TYPE_PARAM))
        tableType = (String)restrictions[i].value;
    }
    return buildTablesRowset(connection, connectionInfo.namespace, null, schema, tableType, date);
  }

  /**
   * Same parsing scheme as tablesRowset, with three slots: position 0 for table name, 1 for schema
   * and 2 for type. The table name is passed on to getTables and getViews.
   */
  public static RowsetResult tablesRowsetByCatalog(OfxConnection connection, RestrictionEntry[] restrictions, Date date, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    String tableName = null;
    String schema = null;
    String tableType = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        if (i == 0)
          tableName = (String)restrictions[i].value;
        else if (i == 1)
          schema = (String)restrictions[i].value;
        else if (i == 2)
          tableType = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(TABLE_NAME_PARAM))
        tableName = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(TABLE_SCHEMA_PARAM))
        schema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(TABLE_TYPE_PARAM))
        tableType = (String)restrictions[i].value;
    }
    return buildTablesRowset(connection, connectionInfo.namespace, tableName, schema, tableType, date);
  }

  /**
   * Builds one row per table or view. catalog is the catalog written into every row,
   * tableName the name handed to getTables/getViews, and tableType the type filter ("table",
   * "view" or null for both). schemaName is not read.
   */
  private static RowsetResult buildTablesRowset(OfxConnection connection, String catalog, String tableName, String schemaName, String tableType, Date date)
    throws ProtocolException3
  {
    try
    {
      Vector columns = SchemaColumns.selectColumns(SchemaColumns.tables, null);
      Vector rows = new Vector();
      // Starts as an empty Vector, so a type that is neither "table" nor "view" (case-insensitive)
      // falls through every branch and yields zero rows instead of an error.
      Object tables = new Vector();
      if (tableType == null)
      {
        // Both kinds are listed with tables first and views appended. toVector returns a fresh
        // Vector, so addAll never changes the collection the connection returned.
        tables = toVector(connection.getTables(tableName));
        ((Vector)tables).addAll(toVector(connection.getViews(tableName)));
      }
      else if (tableType.equalsIgnoreCase("table"))
      {
        tables = toVector(connection.getTables(tableName));
      }
      else if (tableType.equalsIgnoreCase("view"))
      {
        tables = toVector(connection.getViews(tableName));
      }
      // Row layout must match the column order of SchemaColumns.tables. That order is catalog,
      // schema, name, type, three empty columns, the given date, then one more empty column.
      for (int i = 0; i < ((Vector)tables).size(); i++)
      {
        ColumnMetadata table = (ColumnMetadata)((Vector)tables).get(i);
        Vector row = new Vector();
        row.add(catalog);
        String tableSchema = table.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
        row.add(tableSchema);
        String cell = table.getParameter(ColumnUtils.TABLE_TABLENAME_KEY);
        row.add(cell);
        // cell is reused here: the table name has already been added, so overwriting it with the
        // type does not affect the previous cell.
        cell = table.getParameter(ColumnUtils.TYPE_KEY);
        row.add(cell);
        row.add(null);
        row.add(null);
        row.add(null);
        // The same date is stamped on every row. It is the caller's value, not a per-table
        // timestamp.
        row.add(date);
        row.add(null);
        rows.add(row);
      }
      return new RowsetImpl(columns, rows);
    }
    catch (Exception e)
    {
      // Any exception in building the rowset, including a connection failure or a failing cast,
      // reaches the caller as ProtocolException3 code 20 carrying the text from
      // ExceptionText.describe.
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
  }

  /**
   * Position slots are 0 pk table name, 1 pk schema, 2 fk table name, 3 fk schema and 4 fk
   * catalog, plus the matching names. The pk table name is required. Each table returned for the
   * fk table name is scanned, its key columns are fetched one table at a time, and a row is kept
   * only for a foreign-key column whose ReferencedTableName equals the pk name, ignoring case.
   */
  public static RowsetResult foreignKeysRowset(OfxConnection connection, RestrictionEntry[] restrictions, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    Object pkTableName = null;
    Object pkTableSchema = null;
    Object fkTableName = null;
    Object fkTableSchema = null;
    Object fkTableCatalog = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        if (i == 0)
          pkTableName = (String)restrictions[i].value;
        else if (i == 1)
          pkTableSchema = (String)restrictions[i].value;
        else if (i == 2)
          fkTableName = (String)restrictions[i].value;
        else if (i == 3)
          fkTableSchema = (String)restrictions[i].value;
        else if (i == 4)
          fkTableCatalog = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(FK_TABLE_NAME_PARAM))
        fkTableName = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(FK_TABLE_SCHEMA_PARAM))
        fkTableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(FK_TABLE_CATALOG_PARAM))
        fkTableCatalog = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(PK_TABLE_SCHEMA_PARAM))
        pkTableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(PK_TABLE_NAME_PARAM))
        pkTableName = (String)restrictions[i].value;
    }
    // This runs before the try block, so the missing-parameter message reaches the caller as it is
    // rather than going through the catch. An empty string is rejected the same way as null.
    if (StringUtil.isNullOrEmpty((String)pkTableName))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(FOREIGN_KEYS_ROWSET, PK_TABLE_NAME_PARAM));
    try
    {
      Vector columns = SchemaColumns.selectColumns(SchemaColumns.crossReferences, null);
      Vector rows = new Vector();
      // fkTableName may be null here when no fk restriction was given, and that null is passed
      // straight to getTables.
      Vector tables = toVector(connection.getTables((String)fkTableName));
      for (int j = 0; j < tables.size(); j++)
      {
        ColumnMetadata table = (ColumnMetadata)tables.get(j);
        String tableName = table.getParameter(ColumnUtils.TABLE_TABLENAME_KEY);
        // This makes one getKeyColumns call per table, so the cost grows with the number of tables
        // returned.
        Collection keyColumnsOfTable = connection.getKeyColumns(tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);
        Vector keyColumns = toVector(keyColumnsOfTable);
        for (int k = 0; k < keyColumns.size(); k++)
        {
          ColumnMetadata keyColumn = (ColumnMetadata)keyColumns.get(k);
          String isForeignKey = keyColumn.getParameter("IsForeignKey");
          // Only the text "true", in any case, marks a foreign key. Any other value skips the
          // column.
          if (isForeignKey.equalsIgnoreCase("true"))
          {
            // The row is started before the referenced-table test. If the test fails, the partly
            // filled row is dropped and never added.
            Vector row = new Vector();
            row.add(connectionInfo.namespace);
            String tableSchema = keyColumn.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
            row.add(tableSchema);
            String referencedTable = keyColumn.getParameter("ReferencedTableName");
            if (referencedTable.equalsIgnoreCase((String)pkTableName))
            {
              // Referenced (pk) side: table, column and two empty cells. The referencing side
              // follows with the namespace, schema, table and column. Both sides take the same
              // schema value, the key column's schema.
              row.add(referencedTable);
              row.add(keyColumn.getParameter("ReferencedColumnName"));
              row.add(null);
              row.add(null);
              row.add(connectionInfo.namespace);
              row.add(keyColumn.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
              row.add(keyColumn.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY));
              row.add(keyColumn.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY));
              row.add(null);
              row.add(null);
              row.add(Integer.valueOf(1));
              row.add("NO ACTION");
              row.add("NO ACTION");
              // Names are built by concatenation. For column OrderId of table Orders referencing
              // Customers.Id, the names are PK_Customers_Id and FK_Orders_Customers_OrderId. A
              // missing parameter is written as the text "null".
              String pkName = "PK_" + keyColumn.getParameter("ReferencedTableName") + "_" + keyColumn.getParameter("ReferencedColumnName");
              String fkName = "FK_" + keyColumn.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY) + "_" + keyColumn.getParameter("ReferencedTableName") + "_" + keyColumn.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
              row.add(pkName);
              row.add(fkName);
              row.add(Integer.valueOf(3));
              rows.add(row);
            }
          }
        }
      }
      return new RowsetImpl(columns, rows);
    }
    catch (Exception e)
    {
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
  }

  /**
   * Position slots are 0 fk table name, 1 fk schema, 2 pk table name, 3 pk schema and 4 pk
   * catalog. Here the fk table name is required, and its key columns are read directly with a
   * single getKeyColumns call. No table lookup is done, unlike foreignKeysRowset.
   */
  public static RowsetResult foreignKeysRowsetByPk(OfxConnection connection, RestrictionEntry[] restrictions, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    Object fkTableName = null;
    Object fkTableSchema = null;
    Object pkTableName = null;
    Object pkTableSchema = null;
    Object pkTableCatalog = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        if (i == 0)
          fkTableName = (String)restrictions[i].value;
        else if (i == 1)
          fkTableSchema = (String)restrictions[i].value;
        else if (i == 2)
          pkTableName = (String)restrictions[i].value;
        else if (i == 3)
          pkTableSchema = (String)restrictions[i].value;
        else if (i == 4)
          pkTableCatalog = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(FK2_TABLE_NAME_PARAM))
        fkTableName = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(FK2_TABLE_SCHEMA_PARAM))
        fkTableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(PK2_TABLE_NAME_PARAM))
        pkTableName = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(PK2_TABLE_SCHEMA_PARAM))
        pkTableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(PK2_TABLE_CATALOG_PARAM))
        pkTableCatalog = (String)restrictions[i].value;
    }
    // Rejects a null or empty fk table name before any connection call, naming the second
    // foreign-key procedure in the message.
    if (StringUtil.isNullOrEmpty((String)fkTableName))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(FOREIGN_KEYS_ROWSET2, FK2_TABLE_NAME_PARAM));
    try
    {
      Vector columns = SchemaColumns.selectColumns(SchemaColumns.crossReferences, null);
      Vector rows = new Vector();
      // Only the one named table is examined, so rows describe foreign keys held by that table.
      Vector keyColumns = toVector(connection.getKeyColumns((String)fkTableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA));
      for (int j = 0; j < keyColumns.size(); j++)
      {
        ColumnMetadata keyColumn = (ColumnMetadata)keyColumns.get(j);
        String isForeignKey = keyColumn.getParameter("IsForeignKey");
        if (isForeignKey.equalsIgnoreCase("true"))
        {
          // This builds the same cell layout and the same derived PK_/FK_ names as
          // foreignKeysRowset, so both results fit the crossReferences column set.
          Vector row = new Vector();
          row.add(connectionInfo.namespace);
          String tableSchema = keyColumn.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
          row.add(tableSchema);
          row.add(keyColumn.getParameter("ReferencedTableName"));
          row.add(keyColumn.getParameter("ReferencedColumnName"));
          row.add(null);
          row.add(null);
          row.add(connectionInfo.namespace);
          row.add(keyColumn.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
          row.add(keyColumn.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY));
          row.add(keyColumn.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY));
          row.add(null);
          row.add(null);
          row.add(Integer.valueOf(1));
          row.add("NO ACTION");
          row.add("NO ACTION");
          String pkName = "PK_" + keyColumn.getParameter("ReferencedTableName") + "_" + keyColumn.getParameter("ReferencedColumnName");
          String fkName = "FK_" + keyColumn.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY) + "_" + keyColumn.getParameter("ReferencedTableName") + "_" + keyColumn.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
          row.add(pkName);
          row.add(fkName);
          row.add(Integer.valueOf(3));
          // The pk-table filter applies only when a pk table name was supplied. Without one,
          // every foreign key of the table is returned.
          String referencedTable = keyColumn.getParameter("ReferencedTableName");
          if (StringUtil.isNullOrEmpty((String)pkTableName))
            rows.add(row);
          else if (referencedTable.equalsIgnoreCase((String)pkTableName))
            rows.add(row);
        }
      }
      return new RowsetImpl(columns, rows);
    }
    catch (Exception e)
    {
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
  }

  /**
   * Position slots are 0 fk catalog, 1 fk schema, 2 pk catalog and 3 pk schema. No value is
   * required, and none narrows the result: every foreign-key column of every table from
   * getTables(null) produces a row.
   */
  public static RowsetResult allForeignKeysRowset(OfxConnection connection, RestrictionEntry[] restrictions, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    Object fkTableCatalog = null;
    Object fkTableSchema = null;
    Object pkTableCatalog = null;
    Object pkTableSchema = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        if (i == 0)
          fkTableCatalog = (String)restrictions[i].value;
        else if (i == 1)
          fkTableSchema = (String)restrictions[i].value;
        else if (i == 2)
          pkTableCatalog = (String)restrictions[i].value;
        else if (i == 3)
          pkTableSchema = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(FK3_TABLE_CATALOG_PARAM))
        fkTableCatalog = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(FK3_TABLE_SCHEMA_PARAM))
        fkTableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(PK3_TABLE_CATALOG_PARAM))
        pkTableCatalog = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(PK3_TABLE_SCHEMA_PARAM))
        pkTableSchema = (String)restrictions[i].value;
    }
    try
    {
      Vector columns = SchemaColumns.selectColumns(SchemaColumns.crossReferences, null);
      Vector rows = new Vector();
      // Passing null as the name gives the full table list the scan works from, followed by one
      // key-column call per table.
      Vector tables = toVector(connection.getTables(null));
      for (int j = 0; j < tables.size(); j++)
      {
        ColumnMetadata table = (ColumnMetadata)tables.get(j);
        String tableName = table.getParameter(ColumnUtils.TABLE_TABLENAME_KEY);
        Collection keyColumnsOfTable = connection.getKeyColumns(tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);
        Vector keyColumns = toVector(keyColumnsOfTable);
        for (int k = 0; k < keyColumns.size(); k++)
        {
          ColumnMetadata keyColumn = (ColumnMetadata)keyColumns.get(k);
          String isForeignKey = keyColumn.getParameter("IsForeignKey");
          if (isForeignKey.equalsIgnoreCase("true"))
          {
            Vector row = new Vector();
            row.add(connectionInfo.namespace);
            String tableSchema = keyColumn.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
            row.add(tableSchema);
            String referencedTable = keyColumn.getParameter("ReferencedTableName");
            row.add(referencedTable);
            row.add(keyColumn.getParameter("ReferencedColumnName"));
            row.add(null);
            row.add(null);
            row.add(connectionInfo.namespace);
            row.add(keyColumn.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
            row.add(keyColumn.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY));
            row.add(keyColumn.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY));
            row.add(null);
            row.add(null);
            row.add(Integer.valueOf(1));
            row.add("NO ACTION");
            row.add("NO ACTION");
            String pkName = "PK_" + keyColumn.getParameter("ReferencedTableName") + "_" + keyColumn.getParameter("ReferencedColumnName");
            String fkName = "FK_" + keyColumn.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY) + "_" + keyColumn.getParameter("ReferencedTableName") + "_" + keyColumn.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
            row.add(pkName);
            row.add(fkName);
            row.add(Integer.valueOf(3));
            rows.add(row);
          }
        }
      }
      return new RowsetImpl(columns, rows);
    }
    catch (Exception e)
    {
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
  }

  /**
   * Returns the indexInfo column set with no rows. emptyRowsetAlt below builds exactly the same
   * result.
   */
  public static RowsetResult emptyRowset()
    throws ProtocolException3
  {
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.indexInfo, null);
    Vector rows = new Vector();
    return new RowsetImpl(columns, rows);
  }

  public static RowsetResult emptyRowsetAlt()
    throws ProtocolException3
  {
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.indexInfo, null);
    Vector rows = new Vector();
    return new RowsetImpl(columns, rows);
  }

  /**
   * One fixed row with the two cells "Y" and "dbo", under the placeholderColumns set. The cell
   * order must match that set.
   */
  public static RowsetResult defaultSchemaRowset()
    throws ProtocolException3
  {
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.placeholderColumns, null);
    Vector rows = new Vector();
    Vector row = new Vector();
    row.add("Y");
    row.add("dbo");
    rows.add(row);
    return new RowsetImpl(columns, rows);
  }

  /**
   * Produces one row per entry: the entry's name followed by an empty cell, under the statistics
   * column set. An empty array gives an empty rowset.
   */
  public static RowsetResult tableTypesRowset(NamePair[] tableTypes)
    throws ProtocolException3
  {
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.statistics, null);
    Vector rows = new Vector();
    for (int i = 0; i < tableTypes.length; i++)
    {
      Vector row = new Vector();
      row.add(tableTypes[i].name);
      row.add(null);
      rows.add(row);
    }
    return new RowsetImpl(columns, rows);
  }

  /**
   * Table-info rows for a required table name, optionally narrowed by type. An unrecognised type
   * leaves tables null, so the result is an empty rowset rather than an error.
   */
  public static RowsetResult tablesInfoRowset(OfxConnection connection, RestrictionEntry[] restrictions, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    // Columns and rows are created before parsing because the return at the end sits outside the
    // try block and uses them.
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.tableExtras, null);
    Vector rows = new Vector();
    Object tableName = null;
    Object tableSchema = null;
    Object tableType = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        if (i == 0)
          tableName = (String)restrictions[i].value;
        else if (i == 1)
          tableSchema = (String)restrictions[i].value;
        else if (i == 2)
          tableType = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(INFO_TABLE_NAME_PARAM))
        tableName = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(INFO_TABLE_SCHEMA_PARAM))
        tableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(INFO_TABLE_TYPE_PARAM))
        tableType = (String)restrictions[i].value;
    }
    // A null or empty name is rejected before any lookup. Schema and type are optional.
    if (StringUtil.isNullOrEmpty((String)tableName))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(TABLES_INFO_ROWSET, INFO_TABLE_NAME_PARAM));
    try
    {
      // Unlike buildTablesRowset, this starts as null, so the null check below is what turns an
      // unrecognised type into zero rows.
      Vector tables = null;
      String str1 = null;
      if (tableType == null)
      {
        tables = toVector(connection.getTables((String)tableName));
        tables.addAll(toVector(connection.getViews((String)tableName)));
      }
      else if (((String)tableType).equalsIgnoreCase("table"))
      {
        tables = toVector(connection.getTables((String)tableName));
      }
      else if (((String)tableType).equalsIgnoreCase("view"))
      {
        tables = toVector(connection.getViews((String)tableName));
      }
      if (tables != null)
        for (int j = 0; j < tables.size(); j++)
        {
          ColumnMetadata table = (ColumnMetadata)tables.get(j);
          Vector row = new Vector();
          row.add(connectionInfo.namespace);
          row.add(table.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
          row.add(table.getParameter(ColumnUtils.TABLE_TABLENAME_KEY));
          row.add(table.getParameter(ColumnUtils.TYPE_KEY));
          // Only the first four cells vary per table. The rest are the same empty cells and
          // constants in every row, in the order the tableExtras column set expects.
          row.add(null);
          row.add(Integer.valueOf(1));
          row.add(Integer.valueOf(1));
          row.add(Integer.valueOf(21));
          row.add(Integer.valueOf(8));
          row.add(Integer.valueOf(0));
          row.add(Integer.valueOf(0));
          row.add(Integer.valueOf(0));
          row.add(null);
          row.add(null);
          row.add(Integer.valueOf(0));
          rows.add(row);
        }
    }
    catch (Exception e)
    {
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
    return new RowsetImpl(columns, rows);
  }

  public static RowsetResult emptyTableStatisticsRowset()
    throws ProtocolException3
  {
    // Returns the statistics column set with no rows. It is the same column set that
    // tableTypesRowset fills.
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.statistics, null);
    Vector rows = new Vector();
    return new RowsetImpl(columns, rows);
  }

  /**
   * Position slots are 0 table name, 1 schema and 2 column name, plus the matching names. The
   * table name is required, and the rows come from columnsOfTable for that one table.
   */
  public static RowsetResult columnsRowset(OfxConnection connection, TokenInfo tokenInfo, RestrictionEntry[] restrictions, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.columns, null);
    Vector rows = new Vector();
    String tableName = null;
    Object tableSchema = null;
    Object columnName = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        if (i == 0)
          tableName = (String)restrictions[i].value;
        else if (i == 1)
          tableSchema = (String)restrictions[i].value;
        else if (i == 2)
          columnName = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(COLUMNS_TABLE_NAME_PARAM))
        tableName = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(COLUMNS_TABLE_SCHEMA_PARAM))
        tableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(COLUMN_NAME_PARAM))
        columnName = (String)restrictions[i].value;
    }
    if (StringUtil.isNullOrEmpty(tableName))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(COLUMNS_ROWSET, COLUMNS_TABLE_NAME_PARAM));
    try
    {
      // The empty rows Vector is replaced by the result. If columnsOfTable throws, nothing partial
      // is returned.
      rows = columnsOfTable(tableName, connectionInfo.namespace, connection, tokenInfo);
    }
    catch (Exception e)
    {
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
    return new RowsetImpl(columns, rows);
  }

  /**
   * Position slots are 0 schema and 1 column name. Every table from getTables(null) is expanded
   * through columnsOfTable, and the column rows are appended in table order.
   */
  public static RowsetResult allColumnsRowset(OfxConnection connection, TokenInfo tokenInfo, RestrictionEntry[] restrictions, ConnectionInfo connectionInfo)
    throws ProtocolException3
  {
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.columns, null);
    Vector rows = new Vector();
    Object tableSchema = null;
    Object columnName = null;
    for (int i = 0; i < restrictions.length; i++)
    {
      String restrictionName = restrictions[i].name;
      if (StringUtil.isNullOrEmpty(restrictionName))
      {
        if (i == 0)
          tableSchema = (String)restrictions[i].value;
        else if (i == 1)
          columnName = (String)restrictions[i].value;
      }
      else if (restrictionName.equalsIgnoreCase(COLUMNS_TABLE_SCHEMA_PARAM))
        tableSchema = (String)restrictions[i].value;
      else if (restrictionName.equalsIgnoreCase(COLUMN_NAME_PARAM))
        columnName = (String)restrictions[i].value;
    }
    try
    {
      Vector tables = toVector(connection.getTables(null));
      for (int j = 0; j < tables.size(); j++)
      {
        ColumnMetadata table = (ColumnMetadata)tables.get(j);
        String tableName = table.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY);
        Vector tableColumns = columnsOfTable(tableName, connectionInfo.namespace, connection, tokenInfo);
        // A failure on any table discards all rows gathered so far and throws code 20.
        rows.addAll(tableColumns);
      }
    }
    catch (Exception e)
    {
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
    return new RowsetImpl(columns, rows);
  }

  /**
   * Builds column rows for one table. Cell order must match SchemaColumns.columns: every
   * branch below adds exactly the same number of cells, so each if/else pair must stay balanced.
   */
  private static Vector columnsOfTable(String tableName, String catalog, OfxConnection connection, TokenInfo tokenInfo)
    throws Exception
  {
    Vector rows = new Vector();
    // Columns are fetched once per call. Each column's metadata becomes one row.
    Vector columns = toVector(connection.getColumns(tableName, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA));
    for (int i = 0; i < columns.size(); i++)
    {
      ColumnMetadata column = (ColumnMetadata)columns.get(i);
      Vector row = new Vector();
      // cell is reused for every single-value cell. Each value is added before the next overwrite,
      // so reuse never changes a cell already in the row.
      String cell = catalog;
      row.add(catalog);
      cell = column.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
      row.add(cell);
      cell = column.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY);
      row.add(cell);
      cell = column.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
      row.add(cell);
      row.add(null);
      row.add(null);
      cell = column.getParameter(ColumnUtils.COLUMN_ORDINAL_KEY);
      row.add(cell);
      row.add(Integer.valueOf(0));
      row.add(null);
      // nullable is parsed with false passed as the fallback. The read-only flag is parsed with
      // true as the fallback, and writable is its negation.
      boolean nullable = StringUtil.parseBoolean(column.getParameter(ColumnUtils.IS_NULLABLE_SCHEMA_KEY), false);
      boolean writable = !StringUtil.parseBoolean(column.getParameter(ColumnUtils.IS_READ_ONLY_KEY), true);
      // Example: a writable, nullable column gets 4 | 32 = 36. Writable alone gives 4, and neither
      // gives 0.
      int flags = columnFlags(writable, nullable);
      row.add(Integer.valueOf(flags));
      // Nullability is also written as its own 1/0 cell right after the flags.
      if (nullable)
        row.add(Integer.valueOf(1));
      else
        row.add(Integer.valueOf(0));
      cell = column.getParameter(ColumnUtils.DATA_TYPE_SCHEMA_KEY);
      // sqlTypeOf decides every type-dependent cell below. An unrecognised type name counts as a
      // string.
      int sqlType = sqlTypeOf(cell);
      row.add(Integer.valueOf(sqlType));
      row.add(null);
      // String columns carry ColumnSize and twice that value. For example, "50" gives 50 and 100.
      // ColumnSize is parsed with 0 as the fallback. Other types get two empty cells.
      if (sqlType != TYPE_STRING)
      {
        row.add(null);
        row.add(null);
      }
      else
      {
        cell = column.getParameter("ColumnSize");
        int length = StringUtil.parseInt(cell, 0);
        row.add(Integer.valueOf(length));
        row.add(Integer.valueOf(2 * length));
      }
      // Precision and scale pair: long gives 19 and empty, int gives 10 and empty, and decimal
      // reads NumericPrecision and NumericScale. For example, "18" and "2" give 18 and 2. Every
      // other type gets two empty cells.
      if (sqlType == TYPE_LONG)
      {
        row.add(Integer.valueOf(TYPE_LONG_PRECISION));
        row.add(null);
      }
      else if (sqlType == TYPE_INT)
      {
        row.add(Integer.valueOf(TYPE_INT_PRECISION));
        row.add(null);
      }
      else if (sqlType == TYPE_DECIMAL)
      {
        cell = column.getParameter("NumericPrecision");
        int precision = StringUtil.parseInt(cell, 0);
        cell = column.getParameter("NumericScale");
        int scale = StringUtil.parseInt(cell, 0);
        row.add(Integer.valueOf(precision));
        row.add(Integer.valueOf(scale));
      }
      else
      {
        row.add(null);
        row.add(null);
      }
      // This cell is 3 for every column mapped to TYPE_DATETIME, which by sqlTypeOf includes names
      // "datetime", "date" and "time".
      if (sqlType == TYPE_DATETIME)
        row.add(Integer.valueOf(TYPE_DATETIME_SCALE));
      else
        row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      // The label from tokenInfo is attached to string columns only.
      if (sqlType == TYPE_STRING)
        row.add(tokenInfo.getLabel());
      else
        row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      // Four cells whose content depends on the type. Strings take the prefix and extra byte from
      // tokenInfo plus two fixed numbers; other types leave all empty except 52 in the
      // third cell.
      if (sqlType == TYPE_STRING)
      {
        row.add(Integer.valueOf(tokenInfo.getPrefix()));
        row.add(Integer.valueOf(196609));
        row.add(Byte.valueOf(tokenInfo.getExtra()));
        row.add(Long.valueOf(38735446068L));
      }
      else
      {
        row.add(null);
        row.add(null);
        row.add(Integer.valueOf(52));
        row.add(null);
      }
      // The trailing cells are the same for every column, ending the row in the order of the
      // columns column set.
      row.add(Integer.valueOf(0));
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(Integer.valueOf(0));
      row.add(Integer.valueOf(0));
      rows.add(row);
    }
    return rows;
  }

  /**
   * Restrictions here are read by name only, without positional slots. dataType and bestMatch
   * start at 0, and 0 means no filter. With neither set, all nine entries are returned. With one
   * set, entries must match that value. With both set, entries must match both.
   */
  public static RowsetResult providerTypesRowset(RestrictionEntry[] restrictions)
    throws ProtocolException3
  {
    int dataType = 0;
    int bestMatch = 0;
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.typeInfo, null);
    Vector rows = new Vector();
    try
    {
      for (int k = 0; k < restrictions.length; k++)
      {
        String restrictionName = restrictions[k].name;
        // Only @data_type and @best_match are recognised, compared ignoring case. Any other name
        // is skipped, and a repeated name takes the last value.
        if (restrictionName.equalsIgnoreCase(DATA_TYPE_PARAM))
          dataType = StringUtil.parseInt((String)restrictions[k].value, 0);
        else if (restrictionName.equalsIgnoreCase(BEST_MATCH_PARAM))
          bestMatch = StringUtil.parseInt((String)restrictions[k].value, 0);
      }
      // The outer test separates the zero-or-one-filter case from the both-filters case in the
      // final else. A value passed as 0 counts as absent.
      for (int k = 0; k < PROVIDER_TYPES.length; k++)
        if ((dataType == 0) || (bestMatch == 0))
        {
          if ((dataType == 0) && 
            (bestMatch == 0))
            rows.add(PROVIDER_TYPES[k].toRow());
          else if (dataType != 0)
          {
            if (PROVIDER_TYPES[k].getDataType() == dataType)
              rows.add(PROVIDER_TYPES[k].toRow());
          }
          else if (bestMatch != 0)
          {
            if (PROVIDER_TYPES[k].getBestMatch() == bestMatch)
              rows.add(PROVIDER_TYPES[k].toRow());
          }
        }
        else if ((PROVIDER_TYPES[k].getDataType() == dataType) && 
          (PROVIDER_TYPES[k].getBestMatch() == bestMatch))
          rows.add(PROVIDER_TYPES[k].toRow());
    }
    catch (Exception e)
    {
      throw new ProtocolException3(20, ExceptionText.describe(e));
    }
    return new RowsetImpl(columns, rows);
  }

  public static RowsetResult emptyCheckConstraintsRowset()
    throws ProtocolException3
  {
    // Returns the checkConstraints column set with no rows.
    Vector columns = SchemaColumns.selectColumns(SchemaColumns.checkConstraints, null);
    Vector rows = new Vector();
    return new RowsetImpl(columns, rows);
  }

  /**
   * Copies the elements in iterator order into a new Vector. Callers can then index, cast and
   * addAll without touching the collection the connection returned.
   */
  private static Vector toVector(Collection collection)
  {
    Vector copy = new Vector();
    Iterator iterator = collection.iterator();
    while (iterator.hasNext())
      copy.add(iterator.next());
    return copy;
  }

  // Column flag bits: 4 for the first flag, 32 for nullable columns
  private static int columnFlags(boolean writable, boolean nullable)
  {
    // Bits are combined with OR, so the result is 0, 4, 32 or 36.
    int flags = 0;
    if (writable)
      flags |= 4;
    if (nullable)
      flags |= 32;
    return flags;
  }

  // Maps a metadata type name to a type code; unknown names count as strings
  private static int sqlTypeOf(String typeName)
  {
    // Comparisons are exact and case-sensitive, so "String" or "INT" fall through to the final
    // return and count as TYPE_STRING.
    if (typeName.equals("string"))
      return TYPE_STRING;
    if ((typeName.equals("int")) || (typeName.equals("integer")))
      return TYPE_INT;
    if (typeName.equals("long"))
      return TYPE_LONG;
    if ((typeName.equals("boolean")) || (typeName.equals("bool")))
      return TYPE_BOOLEAN;
    if (typeName.equals("float"))
      return TYPE_FLOAT;
    if (typeName.equals("double"))
      return TYPE_DOUBLE;
    if (typeName.equals("decimal"))
      return TYPE_DECIMAL;
    // Date and time names share TYPE_DATETIME with datetime, so all three get the datetime scale
    // cell in columnsOfTable.
    if ((typeName.equals("datetime")) || (typeName.equals("date")))
      return TYPE_DATETIME;
    if (typeName.equals("time"))
      return TYPE_DATETIME;
    return TYPE_STRING;
  }
}
