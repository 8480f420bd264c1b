package QualaRex;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

class SchemaRowsetProvider
{
  public static String TABLES_ROWSET = "sp_tables_rowset";
  public static String TABLE_NAME_PARAM = "@table_name";
  public static String TABLE_SCHEMA_PARAM = "@table_schema";
  public static String TABLE_TYPE_PARAM = "@table_type";
  public static String TABLES_ROWSET2 = "sp_tables_rowset2";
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
  private static int TYPE_STRING = 130;
  private static int TYPE_INT = 3;
  private static int TYPE_LONG = 20;
  private static int TYPE_BOOLEAN = 11;
  private static int TYPE_FLOAT = 4;
  private static int TYPE_DOUBLE = 5;
  private static int TYPE_DECIMAL = 131;
  private static int TYPE_DATETIME = 135;
  private static int TYPE_INT_PRECISION = 10;
  private static int TYPE_LONG_PRECISION = 19;
  private static int TYPE_DATETIME_SCALE = 3;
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

  /**
   * Restrictions arrive either by position (empty name) or by name. Positional slot 0 is the
   * schema and slot 1 the table type; a named entry wins only if it comes later in the array,
   * since each match simply overwrites.
   */
  public static RowsetResult tablesRowset(OfxConnection paramDbConnection, RestrictionEntry[] paramVarArgs, Date paramDate, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    // Null means no filter for both values. The table-name argument of buildTablesRowset is passed
    // as null below, so this variant never narrows by table name.
    String str1 = null;
    String str2 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str3 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str3))
      {
        if (i == 0)
          str1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          str2 = (String)paramVarArgs[i].value;
      }
      else if (str3.equalsIgnoreCase(TABLES2_SCHEMA_PARAM))
        str1 = (String)paramVarArgs[i].value;
      else if (str3.equalsIgnoreCase(TABLES2_TYPE_PARAM))
        str2 = (String)paramVarArgs[i].value;
    }
    // The schema is passed in the schema position, but buildTablesRowset does not read it. Only
    // the type restriction changes the result.
    return buildTablesRowset(paramDbConnection, paramConnectionInfo.namespace, null, str1, str2, paramDate);
  }

  public static RowsetResult tablesRowsetByCatalog(OfxConnection paramDbConnection, RestrictionEntry[] paramVarArgs, Date paramDate, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    String str1 = null;
    String str2 = null;
    String str3 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str4 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str4))
      {
        if (i == 0)
          str1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          str2 = (String)paramVarArgs[i].value;
        else if (i == 2)
          str3 = (String)paramVarArgs[i].value;
      }
      else if (str4.equalsIgnoreCase(TABLE_NAME_PARAM))
        str1 = (String)paramVarArgs[i].value;
      else if (str4.equalsIgnoreCase(TABLE_SCHEMA_PARAM))
        str2 = (String)paramVarArgs[i].value;
      else if (str4.equalsIgnoreCase(TABLE_TYPE_PARAM))
        str3 = (String)paramVarArgs[i].value;
    }
    // The table name goes to the connection as the getTables/getViews argument. A null name is
    // passed through unchanged.
    return buildTablesRowset(paramDbConnection, paramConnectionInfo.namespace, str1, str2, str3, paramDate);
  }

  /**
   * Builds one row per table or view. paramString1 is the catalog written into every row,
   * paramString2 the name handed to getTables/getViews, and paramString4 the type filter ("table",
   * "view" or null for both). paramString3 is not read.
   */
  private static RowsetResult buildTablesRowset(OfxConnection paramDbConnection, String paramString1, String paramString2, String paramString3, String paramString4, Date paramDate)
    throws ProtocolException3
  {
    try
    {
      Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.tables, null);
      Vector localVector2 = new Vector();
      Object localObject = new Vector();
      // A null type means tables followed by views. Views are appended after the tables, so row
      // order is all tables, then all views.
      if (paramString4 == null)
      {
        localObject = toVector(paramDbConnection.getTables(paramString2));
        ((Vector)localObject).addAll(toVector(paramDbConnection.getViews(paramString2)));
      }
      else if (paramString4.equalsIgnoreCase("table"))
      {
        localObject = toVector(paramDbConnection.getTables(paramString2));
      }
      else if (paramString4.equalsIgnoreCase("view"))
      {
        localObject = toVector(paramDbConnection.getViews(paramString2));
      }
      // Row layout must match the column order of SchemaColumns.tables. That order is catalog,
      // schema, name, type, three empty columns, the given date, then one more empty column.
      for (int i = 0; i < ((Vector)localObject).size(); i++)
      {
        ColumnMetadata localColumnMetadata = (ColumnMetadata)((Vector)localObject).get(i);
        Vector localVector3 = new Vector();
        localVector3.add(paramString1);
        String str1 = localColumnMetadata.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
        localVector3.add(str1);
        String str2 = localColumnMetadata.getParameter(ColumnUtils.TABLE_TABLENAME_KEY);
        localVector3.add(str2);
        // str2 is reused here: the table name has already been added, so overwriting it with the
        // type does not affect the previous cell.
        str2 = localColumnMetadata.getParameter(ColumnUtils.TYPE_KEY);
        localVector3.add(str2);
        localVector3.add(null);
        localVector3.add(null);
        localVector3.add(null);
        // The same paramDate is stamped on every row. It is the caller's value, not a per-table
        // timestamp.
        localVector3.add(paramDate);
        localVector3.add(null);
        localVector2.add(localVector3);
      }
      return new RowsetImpl(localVector1, localVector2);
    }
    catch (Exception localException)
    {
      // Any failure while reading metadata, including a runtime exception, is reported as
      // ProtocolException3 with code 20 and the described cause.
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
  }

  public static RowsetResult foreignKeysRowset(OfxConnection paramDbConnection, RestrictionEntry[] paramVarArgs, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    Object localObject1 = null;
    Object localObject2 = null;
    Object localObject3 = null;
    Object localObject4 = null;
    Object localObject5 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str1 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str1))
      {
        if (i == 0)
          localObject1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          localObject2 = (String)paramVarArgs[i].value;
        else if (i == 2)
          localObject3 = (String)paramVarArgs[i].value;
        else if (i == 3)
          localObject4 = (String)paramVarArgs[i].value;
        else if (i == 4)
          localObject5 = (String)paramVarArgs[i].value;
      }
      else if (str1.equalsIgnoreCase(FK_TABLE_NAME_PARAM))
        localObject3 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(FK_TABLE_SCHEMA_PARAM))
        localObject4 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(FK_TABLE_CATALOG_PARAM))
        localObject5 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(PK_TABLE_SCHEMA_PARAM))
        localObject2 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(PK_TABLE_NAME_PARAM))
        localObject1 = (String)paramVarArgs[i].value;
    }
    // The pk table name is mandatory. Null or empty fails before any metadata is read.
    if (StringUtil.isNullOrEmpty((String)localObject1))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(FOREIGN_KEYS_ROWSET, PK_TABLE_NAME_PARAM));
    try
    {
      Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.crossReferences, null);
      Vector localVector2 = new Vector();
      // The fk table name, or null when absent, is what narrows the tables scanned. Each table
      // costs one getKeyColumns call.
      Vector localVector3 = toVector(paramDbConnection.getTables((String)localObject3));
      for (int j = 0; j < localVector3.size(); j++)
      {
        ColumnMetadata localColumnMetadata1 = (ColumnMetadata)localVector3.get(j);
        String str2 = localColumnMetadata1.getParameter(ColumnUtils.TABLE_TABLENAME_KEY);
        Collection localVector4 = paramDbConnection.getKeyColumns(str2, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);
        Vector localVector5 = toVector(localVector4);
        for (int k = 0; k < localVector5.size(); k++)
        {
          ColumnMetadata localColumnMetadata2 = (ColumnMetadata)localVector5.get(k);
          String str3 = localColumnMetadata2.getParameter("IsForeignKey");
          // Only columns flagged "true" (any case) become rows. Other key columns are skipped.
          if (str3.equalsIgnoreCase("true"))
          {
            Vector localVector6 = new Vector();
            localVector6.add(paramConnectionInfo.namespace);
            String str4 = localColumnMetadata2.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
            localVector6.add(str4);
            String str5 = localColumnMetadata2.getParameter("ReferencedTableName");
            // The referenced-table match is case-insensitive. Rows for other referenced tables are
            // dropped here, after the row prefix has already been built.
            if (str5.equalsIgnoreCase((String)localObject1))
            {
              localVector6.add(str5);
              localVector6.add(localColumnMetadata2.getParameter("ReferencedColumnName"));
              localVector6.add(null);
              localVector6.add(null);
              localVector6.add(paramConnectionInfo.namespace);
              localVector6.add(localColumnMetadata2.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
              localVector6.add(localColumnMetadata2.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY));
              localVector6.add(localColumnMetadata2.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY));
              localVector6.add(null);
              localVector6.add(null);
              // Constant cells: ordinal 1, update and delete rules "NO ACTION", and the trailing
              // 3. Every key is reported as a single-column key with these fixed values.
              localVector6.add(Integer.valueOf(1));
              localVector6.add("NO ACTION");
              localVector6.add("NO ACTION");
              // Constraint names are synthesized rather than read. For a column Orders.CustomerId
              // referencing Customers.Id, the PK name is "PK_Customers_Id" and the FK name is
              // "FK_Orders_Customers_CustomerId". Two references that share these parts yield
              // identical names.
              String str6 = "PK_" + localColumnMetadata2.getParameter("ReferencedTableName") + "_" + localColumnMetadata2.getParameter("ReferencedColumnName");
              String str7 = "FK_" + localColumnMetadata2.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY) + "_" + localColumnMetadata2.getParameter("ReferencedTableName") + "_" + localColumnMetadata2.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
              localVector6.add(str6);
              localVector6.add(str7);
              localVector6.add(Integer.valueOf(3));
              localVector2.add(localVector6);
            }
          }
        }
      }
      return new RowsetImpl(localVector1, localVector2);
    }
    catch (Exception localException)
    {
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
  }

  public static RowsetResult foreignKeysRowsetByPk(OfxConnection paramDbConnection, RestrictionEntry[] paramVarArgs, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    Object localObject1 = null;
    Object localObject2 = null;
    Object localObject3 = null;
    Object localObject4 = null;
    Object localObject5 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str1 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str1))
      {
        if (i == 0)
          localObject1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          localObject2 = (String)paramVarArgs[i].value;
        else if (i == 2)
          localObject3 = (String)paramVarArgs[i].value;
        else if (i == 3)
          localObject4 = (String)paramVarArgs[i].value;
        else if (i == 4)
          localObject5 = (String)paramVarArgs[i].value;
      }
      else if (str1.equalsIgnoreCase(FK2_TABLE_NAME_PARAM))
        localObject1 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(FK2_TABLE_SCHEMA_PARAM))
        localObject2 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(PK2_TABLE_NAME_PARAM))
        localObject3 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(PK2_TABLE_SCHEMA_PARAM))
        localObject4 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(PK2_TABLE_CATALOG_PARAM))
        localObject5 = (String)paramVarArgs[i].value;
    }
    if (StringUtil.isNullOrEmpty((String)localObject1))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(FOREIGN_KEYS_ROWSET2, FK2_TABLE_NAME_PARAM));
    try
    {
      Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.crossReferences, null);
      Vector localVector2 = new Vector();
      // Only the key columns of the named fk table are read. There is no table scan here, unlike
      // foreignKeysRowset.
      Vector localVector4 = toVector(paramDbConnection.getKeyColumns((String)localObject1, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA));
      for (int j = 0; j < localVector4.size(); j++)
      {
        ColumnMetadata localColumnMetadata1 = (ColumnMetadata)localVector4.get(j);
        String str2 = localColumnMetadata1.getParameter("IsForeignKey");
        if (str2.equalsIgnoreCase("true"))
        {
          Vector localVector5 = new Vector();
          localVector5.add(paramConnectionInfo.namespace);
          String str3 = localColumnMetadata1.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
          localVector5.add(str3);
          localVector5.add(localColumnMetadata1.getParameter("ReferencedTableName"));
          localVector5.add(localColumnMetadata1.getParameter("ReferencedColumnName"));
          localVector5.add(null);
          localVector5.add(null);
          localVector5.add(paramConnectionInfo.namespace);
          localVector5.add(localColumnMetadata1.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
          localVector5.add(localColumnMetadata1.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY));
          localVector5.add(localColumnMetadata1.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY));
          localVector5.add(null);
          localVector5.add(null);
          localVector5.add(Integer.valueOf(1));
          localVector5.add("NO ACTION");
          localVector5.add("NO ACTION");
          String str4 = "PK_" + localColumnMetadata1.getParameter("ReferencedTableName") + "_" + localColumnMetadata1.getParameter("ReferencedColumnName");
          String str5 = "FK_" + localColumnMetadata1.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY) + "_" + localColumnMetadata1.getParameter("ReferencedTableName") + "_" + localColumnMetadata1.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
          localVector5.add(str4);
          localVector5.add(str5);
          localVector5.add(Integer.valueOf(3));
          // The pk-table filter applies only when a pk table name was supplied. Without one,
          // every foreign key of the table is returned.
          String str6 = localColumnMetadata1.getParameter("ReferencedTableName");
          if (StringUtil.isNullOrEmpty((String)localObject3))
            localVector2.add(localVector5);
          else if (str6.equalsIgnoreCase((String)localObject3))
            localVector2.add(localVector5);
        }
      }
      return new RowsetImpl(localVector1, localVector2);
    }
    catch (Exception localException)
    {
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
  }

  /**
   * Returns every foreign-key column of every table. The four catalog and schema restrictions are
   * parsed but do not filter the result.
   */
  public static RowsetResult allForeignKeysRowset(OfxConnection paramDbConnection, RestrictionEntry[] paramVarArgs, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    Object localObject1 = null;
    Object localObject2 = null;
    Object localObject3 = null;
    Object localObject4 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str1 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str1))
      {
        if (i == 0)
          localObject1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          localObject2 = (String)paramVarArgs[i].value;
        else if (i == 2)
          localObject3 = (String)paramVarArgs[i].value;
        else if (i == 3)
          localObject4 = (String)paramVarArgs[i].value;
      }
      else if (str1.equalsIgnoreCase(FK3_TABLE_CATALOG_PARAM))
        localObject1 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(FK3_TABLE_SCHEMA_PARAM))
        localObject2 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(PK3_TABLE_CATALOG_PARAM))
        localObject3 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(PK3_TABLE_SCHEMA_PARAM))
        localObject4 = (String)paramVarArgs[i].value;
    }
    try
    {
      Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.crossReferences, null);
      Vector localVector2 = new Vector();
      // A null name asks for all tables. Each table then costs one getKeyColumns call, so the work
      // grows with the table count.
      Vector localVector3 = toVector(paramDbConnection.getTables(null));
      for (int j = 0; j < localVector3.size(); j++)
      {
        ColumnMetadata localColumnMetadata1 = (ColumnMetadata)localVector3.get(j);
        String str2 = localColumnMetadata1.getParameter(ColumnUtils.TABLE_TABLENAME_KEY);
        Collection localVector4 = paramDbConnection.getKeyColumns(str2, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA);
        Vector localVector5 = toVector(localVector4);
        for (int k = 0; k < localVector5.size(); k++)
        {
          ColumnMetadata localColumnMetadata2 = (ColumnMetadata)localVector5.get(k);
          String str3 = localColumnMetadata2.getParameter("IsForeignKey");
          if (str3.equalsIgnoreCase("true"))
          {
            Vector localVector6 = new Vector();
            localVector6.add(paramConnectionInfo.namespace);
            String str4 = localColumnMetadata2.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
            localVector6.add(str4);
            String str5 = localColumnMetadata2.getParameter("ReferencedTableName");
            localVector6.add(str5);
            localVector6.add(localColumnMetadata2.getParameter("ReferencedColumnName"));
            localVector6.add(null);
            localVector6.add(null);
            localVector6.add(paramConnectionInfo.namespace);
            localVector6.add(localColumnMetadata2.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
            localVector6.add(localColumnMetadata2.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY));
            localVector6.add(localColumnMetadata2.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY));
            localVector6.add(null);
            localVector6.add(null);
            localVector6.add(Integer.valueOf(1));
            localVector6.add("NO ACTION");
            localVector6.add("NO ACTION");
            String str6 = "PK_" + localColumnMetadata2.getParameter("ReferencedTableName") + "_" + localColumnMetadata2.getParameter("ReferencedColumnName");
            String str7 = "FK_" + localColumnMetadata2.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY) + "_" + localColumnMetadata2.getParameter("ReferencedTableName") + "_" + localColumnMetadata2.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
            localVector6.add(str6);
            localVector6.add(str7);
            localVector6.add(Integer.valueOf(3));
            localVector2.add(localVector6);
          }
        }
      }
      return new RowsetImpl(localVector1, localVector2);
    }
    catch (Exception localException)
    {
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
  }

  /**
   * An index rowset with columns but no rows, independent of any input.
   */
  public static RowsetResult emptyRowset()
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.indexInfo, null);
    Vector localVector2 = new Vector();
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * Same result as emptyRowset: the indexInfo columns and no rows.
   */
  public static RowsetResult emptyRowsetAlt()
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.indexInfo, null);
    Vector localVector2 = new Vector();
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * One fixed row: "Y" and the schema name "dbo".
   */
  public static RowsetResult defaultSchemaRowset()
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.placeholderColumns, null);
    Vector localVector2 = new Vector();
    Vector localVector3 = new Vector();
    localVector3.add("Y");
    localVector3.add("dbo");
    localVector2.add(localVector3);
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * One row per supplied table type, holding its name and an empty second cell. A zero-length
   * array yields an empty rowset.
   */
  public static RowsetResult tableTypesRowset(NamePair[] paramArrayOfTableTypeInfo)
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.statistics, null);
    Vector localVector2 = new Vector();
    for (int i = 0; i < paramArrayOfTableTypeInfo.length; i++)
    {
      Vector localVector3 = new Vector();
      localVector3.add(paramArrayOfTableTypeInfo[i].name);
      localVector3.add(null);
      localVector2.add(localVector3);
    }
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * Table-info rows for a required table name, optionally narrowed by type. An unrecognised type
   * leaves localVector3 null, so the result is an empty rowset rather than an error.
   */
  public static RowsetResult unsupportedRowset(OfxConnection paramDbConnection, RestrictionEntry[] paramVarArgs, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.tableExtras, null);
    Vector localVector2 = new Vector();
    Object localObject1 = null;
    Object localObject2 = null;
    Object localObject3 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str2 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str2))
      {
        if (i == 0)
          localObject1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          localObject2 = (String)paramVarArgs[i].value;
        else if (i == 2)
          localObject3 = (String)paramVarArgs[i].value;
      }
      else if (str2.equalsIgnoreCase(INFO_TABLE_NAME_PARAM))
        localObject1 = (String)paramVarArgs[i].value;
      else if (str2.equalsIgnoreCase(INFO_TABLE_SCHEMA_PARAM))
        localObject2 = (String)paramVarArgs[i].value;
      else if (str2.equalsIgnoreCase(INFO_TABLE_TYPE_PARAM))
        localObject3 = (String)paramVarArgs[i].value;
    }
    if (StringUtil.isNullOrEmpty((String)localObject1))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(TABLES_INFO_ROWSET, INFO_TABLE_NAME_PARAM));
    try
    {
      Vector localVector3 = null;
      String str1 = null;
      // A null type returns tables followed by views for the given name.
      if (localObject3 == null)
      {
        localVector3 = toVector(paramDbConnection.getTables((String)localObject1));
        localVector3.addAll(toVector(paramDbConnection.getViews((String)localObject1)));
      }
      else if (((String)localObject3).equalsIgnoreCase("table"))
      {
        localVector3 = toVector(paramDbConnection.getTables((String)localObject1));
      }
      else if (((String)localObject3).equalsIgnoreCase("view"))
      {
        localVector3 = toVector(paramDbConnection.getViews((String)localObject1));
      }
      if (localVector3 != null)
        for (int j = 0; j < localVector3.size(); j++)
        {
          ColumnMetadata localColumnMetadata = (ColumnMetadata)localVector3.get(j);
          Vector localVector4 = new Vector();
          localVector4.add(paramConnectionInfo.namespace);
          localVector4.add(localColumnMetadata.getParameter(ColumnUtils.SCHEMA_NAME_KEY));
          localVector4.add(localColumnMetadata.getParameter(ColumnUtils.TABLE_TABLENAME_KEY));
          localVector4.add(localColumnMetadata.getParameter(ColumnUtils.TYPE_KEY));
          // The fixed numeric cells are reported identically for every table and do not come from
          // metadata.
          localVector4.add(null);
          localVector4.add(Integer.valueOf(1));
          localVector4.add(Integer.valueOf(1));
          localVector4.add(Integer.valueOf(21));
          localVector4.add(Integer.valueOf(8));
          localVector4.add(Integer.valueOf(0));
          localVector4.add(Integer.valueOf(0));
          localVector4.add(Integer.valueOf(0));
          localVector4.add(null);
          localVector4.add(null);
          localVector4.add(Integer.valueOf(0));
          localVector2.add(localVector4);
        }
    }
    catch (Exception localException)
    {
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
    // Built outside the try, so an empty result is still returned when no branch matched.
    return new RowsetImpl(localVector1, localVector2);
  }

  public static RowsetResult unsupportedRowset2()
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.statistics, null);
    Vector localVector2 = new Vector();
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * Column rows for one required table. Positional slots are table name, schema and column name.
   * The schema and column-name restrictions are parsed but do not narrow the rows.
   */
  public static RowsetResult columnsRowset(OfxConnection paramDbConnection, TokenInfo paramColumnInfo2, RestrictionEntry[] paramVarArgs, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.columns, null);
    Vector localVector2 = new Vector();
    String str1 = null;
    Object localObject1 = null;
    Object localObject2 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str2 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str2))
      {
        if (i == 0)
          str1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          localObject1 = (String)paramVarArgs[i].value;
        else if (i == 2)
          localObject2 = (String)paramVarArgs[i].value;
      }
      else if (str2.equalsIgnoreCase(COLUMNS_TABLE_NAME_PARAM))
        str1 = (String)paramVarArgs[i].value;
      else if (str2.equalsIgnoreCase(COLUMNS_TABLE_SCHEMA_PARAM))
        localObject1 = (String)paramVarArgs[i].value;
      else if (str2.equalsIgnoreCase(COLUMN_NAME_PARAM))
        localObject2 = (String)paramVarArgs[i].value;
    }
    if (StringUtil.isNullOrEmpty(str1))
      throw new ProtocolException3(20, 
        ErrorMessages.missingProcedureParameter(COLUMNS_ROWSET, COLUMNS_TABLE_NAME_PARAM));
    try
    {
      // Exceptions from columnsOfTable, which is declared to throw Exception, are wrapped as
      // ProtocolException3 with code 20.
      localVector2 = columnsOfTable(str1, paramConnectionInfo.namespace, paramDbConnection, paramColumnInfo2);
    }
    catch (Exception localException)
    {
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * Column rows of all tables, concatenated in getTables order.
   */
  public static RowsetResult allColumnsRowset(OfxConnection paramDbConnection, TokenInfo paramColumnInfo2, RestrictionEntry[] paramVarArgs, ConnectionInfo paramConnectionInfo)
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.columns, null);
    Vector localVector2 = new Vector();
    Object localObject1 = null;
    Object localObject2 = null;
    for (int i = 0; i < paramVarArgs.length; i++)
    {
      String str1 = paramVarArgs[i].name;
      if (StringUtil.isNullOrEmpty(str1))
      {
        if (i == 0)
          localObject1 = (String)paramVarArgs[i].value;
        else if (i == 1)
          localObject2 = (String)paramVarArgs[i].value;
      }
      else if (str1.equalsIgnoreCase(COLUMNS_TABLE_SCHEMA_PARAM))
        localObject1 = (String)paramVarArgs[i].value;
      else if (str1.equalsIgnoreCase(COLUMN_NAME_PARAM))
        localObject2 = (String)paramVarArgs[i].value;
    }
    try
    {
      Vector localVector3 = toVector(paramDbConnection.getTables(null));
      for (int j = 0; j < localVector3.size(); j++)
      {
        ColumnMetadata localColumnMetadata = (ColumnMetadata)localVector3.get(j);
        // The table name is read with the COLUMN_TABLE key here, whereas the other table loops use
        // TABLE_NAME.
        String str2 = localColumnMetadata.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY);
        Vector localVector4 = columnsOfTable(str2, paramConnectionInfo.namespace, paramDbConnection, paramColumnInfo2);
        localVector2.addAll(localVector4);
      }
    }
    catch (Exception localException)
    {
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * Builds column rows for one table. Cell order must match SchemaColumns.columns: every
   * branch below adds exactly the same number of cells, so each if/else pair must stay balanced.
   */
  private static Vector columnsOfTable(String paramString1, String paramString2, OfxConnection paramDbConnection, TokenInfo paramColumnInfo2)
    throws Exception
  {
    Vector localVector1 = new Vector();
    Vector localVector2 = toVector(paramDbConnection.getColumns(paramString1, MetadataExecutor.SchemaKind.ADO_NET_SCHEMA));
    for (int i = 0; i < localVector2.size(); i++)
    {
      ColumnMetadata localColumnMetadata = (ColumnMetadata)localVector2.get(i);
      Vector localVector3 = new Vector();
      String str = paramString2;
      localVector3.add(paramString2);
      str = localColumnMetadata.getParameter(ColumnUtils.SCHEMA_NAME_KEY);
      localVector3.add(str);
      str = localColumnMetadata.getParameter(ColumnUtils.TABLE_NAME_SCHEMA_KEY);
      localVector3.add(str);
      str = localColumnMetadata.getParameter(ColumnUtils.COLUMN_NAME_SCHEMA_KEY);
      localVector3.add(str);
      localVector3.add(null);
      localVector3.add(null);
      // The ordinal position is added as the metadata string, not parsed to an integer.
      str = localColumnMetadata.getParameter(ColumnUtils.COLUMN_ORDINAL_KEY);
      localVector3.add(str);
      localVector3.add(Integer.valueOf(0));
      localVector3.add(null);
      // Missing or unparsable nullable and writable values count as false.
      boolean bool1 = StringUtil.parseBoolean(localColumnMetadata.getParameter(ColumnUtils.IS_NULLABLE_SCHEMA_KEY), false);
      boolean bool2 = !StringUtil.parseBoolean(localColumnMetadata.getParameter(ColumnUtils.IS_READ_ONLY_KEY), true);
      // Writable sets 4 and nullable sets 32. A nullable, writable column gets 36, and a
      // read-only, non-nullable one gets 0.
      int k = columnFlags(bool2, bool1);
      localVector3.add(Integer.valueOf(k));
      if (bool1)
        localVector3.add(Integer.valueOf(1));
      else
        localVector3.add(Integer.valueOf(0));
      str = localColumnMetadata.getParameter(ColumnUtils.DATA_TYPE_SCHEMA_KEY);
      int m = sqlTypeOf(str);
      localVector3.add(Integer.valueOf(m));
      localVector3.add(null);
      // Only string columns report lengths. The second length is twice the first, for example
      // ColumnSize 50 gives 50 and 100; a missing or bad size gives 0 and 0.
      if (m != TYPE_STRING)
      {
        localVector3.add(null);
        localVector3.add(null);
      }
      else
      {
        str = localColumnMetadata.getParameter("ColumnSize");
        int n = StringUtil.parseInt(str, 0);
        localVector3.add(Integer.valueOf(n));
        localVector3.add(Integer.valueOf(2 * n));
      }
      // Long and int columns report their fixed precision, 19 and 10, with an empty scale.
      // Decimals take precision and scale from metadata, each defaulting to 0 when absent.
      if (m == TYPE_LONG)
      {
        localVector3.add(Integer.valueOf(TYPE_LONG_PRECISION));
        localVector3.add(null);
      }
      else if (m == TYPE_INT)
      {
        localVector3.add(Integer.valueOf(TYPE_INT_PRECISION));
        localVector3.add(null);
      }
      else if (m == TYPE_DECIMAL)
      {
        str = localColumnMetadata.getParameter("NumericPrecision");
        int i1 = StringUtil.parseInt(str, 0);
        str = localColumnMetadata.getParameter("NumericScale");
        int i2 = StringUtil.parseInt(str, 0);
        localVector3.add(Integer.valueOf(i1));
        localVector3.add(Integer.valueOf(i2));
      }
      else
      {
        localVector3.add(null);
        localVector3.add(null);
      }
      // Only datetime columns get the fixed value 3 in this cell.
      if (m == TYPE_DATETIME)
        localVector3.add(Integer.valueOf(TYPE_DATETIME_SCALE));
      else
        localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      // The label from paramColumnInfo2 is attached to string columns only.
      if (m == TYPE_STRING)
        localVector3.add(paramColumnInfo2.getLabel());
      else
        localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      // Four cells whose content depends on the type. Strings take the prefix and extra byte from
      // paramColumnInfo2 plus two fixed numbers; other types leave all empty except 52 in the
      // third cell.
      if (m == TYPE_STRING)
      {
        localVector3.add(Integer.valueOf(paramColumnInfo2.getPrefix()));
        localVector3.add(Integer.valueOf(196609));
        localVector3.add(Byte.valueOf(paramColumnInfo2.getExtra()));
        localVector3.add(Long.valueOf(38735446068L));
      }
      else
      {
        localVector3.add(null);
        localVector3.add(null);
        localVector3.add(Integer.valueOf(52));
        localVector3.add(null);
      }
      localVector3.add(Integer.valueOf(0));
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(null);
      localVector3.add(Integer.valueOf(0));
      localVector3.add(Integer.valueOf(0));
      localVector1.add(localVector3);
    }
    return localVector1;
  }

  public static RowsetResult providerTypesRowset(RestrictionEntry[] paramVarArgs)
    throws ProtocolException3
  {
    int i = 0;
    int j = 0;
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.typeInfo, null);
    Vector localVector2 = new Vector();
    try
    {
      for (int k = 0; k < paramVarArgs.length; k++)
      {
        String str = paramVarArgs[k].name;
        // Restrictions here are matched by name only, with no positional fallback. A null name
        // throws inside the try and surfaces as ProtocolException3.
        if (str.equalsIgnoreCase(DATA_TYPE_PARAM))
          i = StringUtil.parseInt((String)paramVarArgs[k].value, 0);
        else if (str.equalsIgnoreCase(BEST_MATCH_PARAM))
          j = StringUtil.parseInt((String)paramVarArgs[k].value, 0);
      }
      for (int k = 0; k < PROVIDER_TYPES.length; k++)
        if ((i == 0) || (j == 0))
        {
          if ((i == 0) && 
            (j == 0))
            localVector2.add(PROVIDER_TYPES[k].toRow());
          else if (i != 0)
          {
            if (PROVIDER_TYPES[k].getDataType() == i)
              localVector2.add(PROVIDER_TYPES[k].toRow());
          }
          else if (j != 0)
          {
            if (PROVIDER_TYPES[k].getBestMatch() == j)
              localVector2.add(PROVIDER_TYPES[k].toRow());
          }
        }
        else if ((PROVIDER_TYPES[k].getDataType() == i) && 
          (PROVIDER_TYPES[k].getBestMatch() == j))
          localVector2.add(PROVIDER_TYPES[k].toRow());
    }
    catch (Exception localException)
    {
      throw new ProtocolException3(20, ExceptionText.describe(localException));
    }
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * The checkConstraints columns with no rows.
   */
  public static RowsetResult emptyStatisticsRowset()
    throws ProtocolException3
  {
    Vector localVector1 = SchemaColumns.selectColumns(SchemaColumns.checkConstraints, null);
    Vector localVector2 = new Vector();
    return new RowsetImpl(localVector1, localVector2);
  }

  /**
   * Copies into a new Vector so that callers may append to the result, as with views added to
   * tables, without changing the collection the connection returned.
   */
  private static Vector toVector(Collection paramCollection)
  {
    Vector localVector = new Vector();
    Iterator localIterator = paramCollection.iterator();
    while (localIterator.hasNext())
      localVector.add(localIterator.next());
    return localVector;
  }

  // Column flag bits: 4 for the first flag, 32 for nullable columns
  private static int columnFlags(boolean paramBoolean1, boolean paramBoolean2)
  {
    int i = 0;
    if (paramBoolean1)
      i |= 4;
    if (paramBoolean2)
      i |= 32;
    return i;
  }

  // Maps a metadata type name to a type code; unknown names count as strings
  private static int sqlTypeOf(String paramString)
  {
    if (paramString.equals("string"))
      return TYPE_STRING;
    if ((paramString.equals("int")) || (paramString.equals("integer")))
      return TYPE_INT;
    if (paramString.equals("long"))
      return TYPE_LONG;
    if ((paramString.equals("boolean")) || (paramString.equals("bool")))
      return TYPE_BOOLEAN;
    if (paramString.equals("float"))
      return TYPE_FLOAT;
    if (paramString.equals("double"))
      return TYPE_DOUBLE;
    if (paramString.equals("decimal"))
      return TYPE_DECIMAL;
    if ((paramString.equals("datetime")) || (paramString.equals("date")))
      return TYPE_DATETIME;
    if (paramString.equals("time"))
      return TYPE_DATETIME;
    return TYPE_STRING;
  }
}
