/*
 * Builds and reads string-keyed metadata rows that describe tables, procedures and columns, and
 * decides where column metadata is loaded from. The build methods fill rows through setParameter
 * with the key constants declared here, and the static readers pull the same keys back and parse
 * them into ints, booleans and types. Other helpers handle table-name suffixes, parse column
 * directive strings of the form Table=col,-col;... and match columns against them, copy rows, and
 * turn a JDBC ResultSet into rows. Query validation checks each named column against column rows.
 * All state is static: the type-info tables are filled once when the class loads and are not
 * changed by any method here.
 */
package QualaRex;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Has only static members, so it is used without an instance; the only non-constant state is the
 * public metadata arrays and the directive delimiter array.
 */
public class ColumnUtils {

    public static final String TRIAL_VERSION_LABEL = "N/A-Trial Version";
    /**
     * Each suffix is matched without regard to case by the is*Name helpers and removed by
     * toBaseTableName, so it must not also appear in an ordinary table name.
     */
    public static final String CACHE_SUFFIX = "#Cache";
    public static final String DELETED_SUFFIX = "#Deleted";
    public static final String TEMP_SUFFIX = "#Temp";

    /**
     * Kept as text because it is written straight into rows; buildColumnRow also parses it when no
     * size is given, and it fills BUFFER_LENGTH and CHAR_OCTET_LENGTH whatever the real size is.
     */
    public static final String DEFAULT_COLUMN_LENGTH = "2000";

    /**
     * Sets the length of TYPE_INFO_COLUMNS and the width of each row in TYPE_INFO_VALUES; both
     * must stay equal to the number of type-info columns, which is 18 now.
     */
    public static final int TYPE_INFO_COUNT = 18;

    /**
     * Upper bound on the precision buildColumnRow derives from a column size; a size of 2000 gives
     * precision 38.
     */
    public static final int MAX_DECIMAL_PRECISION = 38;
    /**
     * Scale used when buildColumnRow gets no scale and the value getDecimalDigits reports for
     * decimal and double columns.
     */
    public static final int DEFAULT_DECIMAL_SCALE = 6;
    /**
     * Width of the catalog and schema metadata columns, and the cap on string key columns when
     * MaxPrimaryKeyColumnSize is not positive.
     */
    public static final int MAX_STRING_LENGTH = 255;
    /**
     * Written as precision, decimal digits and scale for every column whose SQL type falls outside
     * the numeric cases in buildColumnRow.
     */
    public static final int DEFAULT_NUMERIC_SIZE = 255;

    /**
     * Upper-case keys in the layout of JDBC column metadata; buildColumnRow writes most of them
     * and COLUMN_META_COLUMNS lists them in result order.
     */
    public static final String TABLE_CAT_KEY = "TABLE_CAT";
    public static final String TABLE_SCHEM_KEY = "TABLE_SCHEM";
    public static final String TABLE_NAME_KEY = "TABLE_NAME";
    public static final String COLUMN_NAME_KEY = "COLUMN_NAME";
    public static final String DATA_TYPE_KEY = "DATA_TYPE";
    public static final String TYPE_NAME_KEY = "TYPE_NAME";
    public static final String COLUMN_SIZE_KEY = "COLUMN_SIZE";
    public static final String BUFFER_LENGTH_KEY = "BUFFER_LENGTH";
    public static final String DECIMAL_DIGITS_KEY = "DECIMAL_DIGITS";
    public static final String NUM_PREC_RADIX_KEY = "NUM_PREC_RADIX";
    public static final String NULLABLE_KEY = "NULLABLE";
    public static final String IS_AUTOINCREMENT_KEY = "IS_AUTOINCREMENT";
    public static final String IS_GENERATEDCOLUMN_KEY = "IS_GENERATEDCOLUMN";
    public static final String IS_READONLY_KEY = "ISREADONLY";
    public static final String REMARKS_KEY = "REMARKS";
    public static final String COLUMN_DEF_KEY = "COLUMN_DEF";
    public static final String SQL_DATA_TYPE_KEY = "SQL_DATA_TYPE";
    public static final String SQL_DATETIME_SUB_KEY = "SQL_DATETIME_SUB";
    public static final String CHAR_OCTET_LENGTH_KEY = "CHAR_OCTET_LENGTH";
    public static final String ORDINAL_POSITION_KEY = "ORDINAL_POSITION";
    public static final String IS_NULLABLE_KEY = "IS_NULLABLE";
    public static final String IS_KEY_KEY = "ISKEY";
    public static final String SCOPE_CATALOG_KEY = "SCOPE_CATALOG";
    public static final String SCOPE_SCHEMA_KEY = "SCOPE_SCHEMA";
    public static final String SCOPE_TABLE_KEY = "SCOPE_TABLE";
    public static final String SOURCE_DATA_TYPE_KEY = "SOURCE_DATA_TYPE";
    public static final String NUMERIC_PRECISION_KEY = "NUMERICPRECISION";
    public static final String NUMERIC_SCALE_KEY = "NUMERICSCALE";

    /**
     * Mixed-case schema keys. Several have the same text as keys in later groups (Id, TableName,
     * IsHidden, DataType, Properties), so within one row those constants address the same entry.
     */
    public static final String ID_SCHEMA_KEY = "Id";
    public static final String COLUMN_NAME_SCHEMA_KEY = "ColumnName";
    public static final String COLUMN_ORDINAL_KEY = "ColumnOrdinal";
    public static final String ORDINAL_SCHEMA_KEY = "Ordinal";
    public static final String TABLE_NAME_SCHEMA_KEY = "TableName";
    public static final String BASE_SERVER_NAME_KEY = "BaseServerName";
    public static final String BASE_SCHEMA_NAME_KEY = "BaseSchemaName";
    public static final String BASE_CATALOG_NAME_KEY = "BaseCatalogName";
    public static final String BASE_TABLE_NAME_KEY = "BaseTableName";
    public static final String BASE_COLUMN_NAME_KEY = "BaseColumnName";
    public static final String IS_DB_GENERATED_KEY = "IsDBGenerated";
    public static final String IS_OWNED_BY_DB_KEY = "IsOwnedByDB";
    public static final String COLUMN_SIZE_SCHEMA_KEY = "ColumnSize";
    public static final String IS_LONG_KEY = "IsLong";
    public static final String IS_KEY_SCHEMA_KEY = "IsKey";
    public static final String IS_ROW_VERSION_KEY = "IsRowVersion";
    public static final String SYSTEM_DATA_TYPE_KEY = "SystemDataType";
    public static final String DATA_TYPE_SCHEMA_KEY = "DataType";
    public static final String IS_NULLABLE_SCHEMA_KEY = "IsNullable";
    public static final String IS_EXPRESSION_KEY = "IsExpression";
    public static final String IS_HIDDEN_SCHEMA_KEY = "IsHidden";
    public static final String IS_READ_ONLY_KEY = "IsReadOnly";
    public static final String DESCRIPTION_KEY = "Description";
    public static final String IS_AUTO_INCREMENT_KEY = "IsAutoIncrement";
    public static final String IS_UNIQUE_KEY = "IsUnique";
    public static final String NON_VERSIONED_PROVIDER_TYPE_KEY = "NonVersionedProviderType";
    public static final String ALLOW_DB_NULL_KEY = "AllowDBNull";
    public static final String PROVIDER_TYPE_KEY = "ProviderType";
    public static final String NUMERIC_SCALE_SCHEMA_KEY = "NumericScale";
    public static final String NUMERIC_PRECISION_SCHEMA_KEY = "NumericPrecision";
    public static final String PROPERTIES_KEY = "Properties";
    public static final String REFERENCES_KEY = "References";
    public static final String IS_FOREIGN_KEY_KEY = "IsForeignKey";
    public static final String REFERENCED_TABLE_NAME_KEY = "ReferencedTableName";
    public static final String REFERENCED_COLUMN_NAME_KEY = "ReferencedColumnName";
    public static final String NORMALIZED_KEY = "Normalized";

    /**
     * These repeat the text of the column keys above, so TABLE_VIEW_CAT_KEY and TABLE_CAT_KEY, for
     * example, read and write one entry.
     */
    public static final String TABLE_VIEW_CAT_KEY = "TABLE_CAT";
    public static final String TABLE_VIEW_SCHEM_KEY = "TABLE_SCHEM";
    public static final String TABLE_VIEW_NAME_KEY = "TABLE_NAME";
    public static final String TABLE_TYPE_KEY = "TABLE_TYPE";
    public static final String TABLE_VIEW_REMARKS_KEY = "REMARKS";
    public static final String TYPE_CAT_KEY = "TYPE_CAT";
    public static final String TYPE_SCHEM_KEY = "TYPE_SCHEM";
    public static final String TABLE_TYPE_NAME_KEY = "TYPE_NAME";
    public static final String SELF_REFERENCING_COL_NAME_KEY = "SELF_REFERENCING_COL_NAME";
    public static final String REF_GENERATION_KEY = "REF_GENERATION";
    public static final String TABLE_PROPERTIES_KEY = "Properties";

    /**
     * Id here, in the procedure group and in the parameter group is the same text as
     * ID_SCHEMA_KEY, so a row holds a single Id whichever constant sets it.
     */
    public static final String TABLE_ID_KEY = "Id";
    public static final String TABLE_TABLENAME_KEY = "TableName";
    public static final String SCHEMA_NAME_KEY = "SchemaName";
    public static final String CATALOG_NAME_KEY = "CatalogName";
    public static final String TYPE_KEY = "Type";
    public static final String HIDDEN_KEY = "IsHidden";

    public static final String PROCEDURE_ID_KEY = "Id";
    public static final String PROCEDURE_NAME_KEY = "ProcedureName";
    public static final String PROCEDURE_CATALOG_NAME_KEY = "CatalogName";
    public static final String PROCEDURE_SCHEMA_NAME_KEY = "SchemaName";

    public static final String PARAMETER_ID_KEY = "Id";
    public static final String PARAMETER_PROCEDURE_NAME_KEY = "ProcedureName";
    public static final String PARAMETER_NAME_KEY = "ParameterName";
    public static final String PARAMETER_ORDINAL_KEY = "Ordinal";
    public static final String PARAMETER_DATA_TYPE_KEY = "DataType";
    public static final String PARAMETER_SYSTEM_DATA_TYPE_KEY = "SystemDataType";
    public static final String PARAMETER_DESCRIPTION_KEY = "Description";
    public static final String DIRECTION_KEY = "Direction";
    public static final String SCALE_KEY = "Scale";

    /**
     * Name, width and JDBC type of each column in a table listing, in output order; buildTableRow
     * fills the same keys plus a few extra ones.
     */
    public static ColumnInfo4[] TABLE_META_COLUMNS = new ColumnInfo4[] {
        new ColumnInfo4(TABLE_CAT_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(TABLE_SCHEM_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(TABLE_NAME_KEY, 512, Types.VARCHAR),
        new ColumnInfo4(TABLE_TYPE_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(REMARKS_KEY, 512, Types.VARCHAR)
    };

    /**
     * Column listing layout with 28 entries; the last two use the mixed-case schema keys that
     * buildColumnRow fills with precision and scale.
     */
    public static ColumnInfo4[] COLUMN_META_COLUMNS = new ColumnInfo4[] {
        new ColumnInfo4(TABLE_CAT_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(TABLE_SCHEM_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(TABLE_NAME_KEY, 512, Types.VARCHAR),
        new ColumnInfo4(COLUMN_NAME_KEY,512, Types.VARCHAR),
        new ColumnInfo4(DATA_TYPE_KEY, 12, Types.INTEGER),
        new ColumnInfo4(TYPE_NAME_KEY, 32, Types.VARCHAR),
        new ColumnInfo4(COLUMN_SIZE_KEY, 12, Types.INTEGER),
        new ColumnInfo4(BUFFER_LENGTH_KEY, 12, Types.INTEGER),
        new ColumnInfo4(DECIMAL_DIGITS_KEY, 5, Types.INTEGER),
        new ColumnInfo4(NUM_PREC_RADIX_KEY, 5, Types.INTEGER),
        new ColumnInfo4(NULLABLE_KEY, 5, Types.INTEGER),
        new ColumnInfo4(REMARKS_KEY, 512, Types.VARCHAR),
        new ColumnInfo4(COLUMN_DEF_KEY, 512, Types.VARCHAR),
        new ColumnInfo4(SQL_DATA_TYPE_KEY, 12, Types.INTEGER),
        new ColumnInfo4(SQL_DATETIME_SUB_KEY, 12, Types.INTEGER),
        new ColumnInfo4(CHAR_OCTET_LENGTH_KEY, 12, Types.INTEGER),
        new ColumnInfo4(ORDINAL_POSITION_KEY, 12, Types.INTEGER),
        new ColumnInfo4(IS_NULLABLE_KEY, 12, Types.VARCHAR),
        new ColumnInfo4(SCOPE_CATALOG_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(SCOPE_SCHEMA_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(SCOPE_TABLE_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(SOURCE_DATA_TYPE_KEY, 5, Types.INTEGER),
        new ColumnInfo4(IS_AUTOINCREMENT_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(IS_GENERATEDCOLUMN_KEY, MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4(IS_READONLY_KEY, 3, Types.BOOLEAN),
        new ColumnInfo4(IS_KEY_KEY, 3, Types.BOOLEAN),
        new ColumnInfo4(NUMERIC_PRECISION_SCHEMA_KEY, 12, Types.INTEGER),
        new ColumnInfo4(NUMERIC_SCALE_SCHEMA_KEY, 12, Types.INTEGER),
    };

    /**
     * The three reserved columns have width 0, so they describe placeholder positions that hold no
     * text.
     */
    public static ColumnInfo4[] PROCEDURE_META_COLUMNS = new ColumnInfo4[] {
        new ColumnInfo4("PROCEDURE_CAT", MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4("PROCEDURE_SCHEM", MAX_STRING_LENGTH, Types.VARCHAR),
        new ColumnInfo4("PROCEDURE_NAME", 512, Types.VARCHAR),
        new ColumnInfo4("reserved1", 0, Types.VARCHAR),
        new ColumnInfo4("reserved2", 0, Types.VARCHAR),
        new ColumnInfo4("reserved3", 0, Types.VARCHAR),
        new ColumnInfo4("REMARKS", 512, Types.VARCHAR),
        new ColumnInfo4("PROCEDURE_TYPE", 32, Types.SMALLINT)
    };

    /**
     * Left null here and filled by initTypeInfo through the static block below.
     */
    public static ColumnInfo4[] TYPE_INFO_COLUMNS = null;

    /**
     * Flat table of type rows, read as row r, column c at index r * TYPE_INFO_COUNT + c.
     */
    public static String[] TYPE_INFO_VALUES = null;

    /**
     * File names are formed as these names plus a dot and RSD_EXTENSION, for example
     * sys_tablecolumns.rsd, which resolveSourceKind looks for on disk and in the script registry.
     */
    public static final String SYS_TABLECOLUMNS_TABLE = "sys_tablecolumns";
   public static final String SYS_CONNECT_TABLE = "sys_connect";
   public static final String SYS_DISCONNECT_TABLE = "sys_disconnect";
   public static final String SYS_TABLES_TABLE = "sys_tables";
   public static final String SYS_CALL_TABLE = "sys_call";
   public static final String SYS_SPS_TABLE = "sys_sps";
   public static final String SYS_VIEWS_TABLE = "sys_views";
   public static final String SYS_DATA_TABLE = "sys_data";
   public static final String SYS_TRANSACTION_TABLE = "sys_transaction";

   public static final String SYS_PREFIX = "sys_";

   public static final String RSD_EXTENSION = "rsd";
   public static final String DIRECTION_IN = "IN";

    static {
        // Static initialisers run in the order they appear, so this block must come after the
        // TYPE_INFO_COLUMNS and TYPE_INFO_VALUES declarations; placed earlier, their null
        // initialisers would run afterwards and wipe the filled arrays.
        initTypeInfo();
    }

    /*---------------------------------------------------------------*/
    /* TypeInfo table columns and values.
    /*---------------------------------------------------------------*/

    private static void initTypeInfo() {
        // Index positions 0 to 17 below must match the column order that each row of
        // TYPE_INFO_VALUES follows.
        TYPE_INFO_COLUMNS = new ColumnInfo4[TYPE_INFO_COUNT];

        TYPE_INFO_COLUMNS[0] = new ColumnInfo4("TYPE_NAME", MAX_STRING_LENGTH, Types.VARCHAR);
        TYPE_INFO_COLUMNS[1] = new ColumnInfo4("DATA_TYPE", 5, Types.INTEGER);
        TYPE_INFO_COLUMNS[2] = new ColumnInfo4("PRECISION", 10, Types.INTEGER);
        TYPE_INFO_COLUMNS[3] = new ColumnInfo4("LITERAL_PREFIX", 4, Types.VARCHAR);
        TYPE_INFO_COLUMNS[4] = new ColumnInfo4("LITERAL_SUFFIX", 4, Types.VARCHAR);
        TYPE_INFO_COLUMNS[5] = new ColumnInfo4("CREATE_PARAMS", 32, Types.VARCHAR);
        TYPE_INFO_COLUMNS[6] = new ColumnInfo4("NULLABLE", 5, Types.INTEGER);
        TYPE_INFO_COLUMNS[7] = new ColumnInfo4("CASE_SENSITIVE", 3, Types.BOOLEAN);
        TYPE_INFO_COLUMNS[8] = new ColumnInfo4("SEARCHABLE", 3, Types.SMALLINT);
        TYPE_INFO_COLUMNS[9] = new ColumnInfo4("UNSIGNED_ATTRIBUTE", 3, Types.BOOLEAN);
        TYPE_INFO_COLUMNS[10] = new ColumnInfo4("FIXED_PREC_SCALE", 3, Types.BOOLEAN);
        TYPE_INFO_COLUMNS[11] = new ColumnInfo4("AUTO_INCREMENT", 3, Types.BOOLEAN);
        TYPE_INFO_COLUMNS[12] = new ColumnInfo4("LOCAL_TYPE_NAME", 32, Types.VARCHAR);
        TYPE_INFO_COLUMNS[13] = new ColumnInfo4("MINIMUM_SCALE", 5, Types.INTEGER);
        TYPE_INFO_COLUMNS[14] = new ColumnInfo4("MAXIMUM_SCALE", 5, Types.INTEGER);
        TYPE_INFO_COLUMNS[15] = new ColumnInfo4("SQL_DATA_TYPE", 10, Types.INTEGER);
        TYPE_INFO_COLUMNS[16] = new ColumnInfo4("SQL_DATETIME_SUB", 10, Types.INTEGER);
        TYPE_INFO_COLUMNS[17] = new ColumnInfo4("NUM_PREC_RADIX", 10, Types.INTEGER);

        // Nine rows of 18 cells, each in TYPE_INFO_COLUMNS order, with null where a cell has no
        // value. For example, the decimal row is row 2, so its PRECISION cell is at 2 * 18 + 2 =
        // 38 and holds "38".
        TYPE_INFO_VALUES = new String[] {

            // Int
            "int", "4",
            "10", null,
            null, null,
            "1", "0",
            "2", "0",
            "0", "0",
            "int", "0",
            "0", "4",
            null, "10",

            // Double
            "double", "8",
            "53", null,
            null, null,
            "1", "0",
            "2", "0",
            "0", "0",
            "double", null,
            null, "8",
            null, "2",

            // Numeric
            "decimal", "3",
            "38", null,
            null, null,
            "1", "0",
            "2", "0",
            "0", "0",
            "decimal", "0",
            "38", "3",
            null, "10",

            //Boolean
            "bit", "16",
            "1", null,
            null, null,
            "1", "0",
            "2", null,
            "0", null,
            "bit", "0",
            "0", "16",
            null, null,

            // BigInt
            "bigint", "-5",
            "19", null,
            null, null,
            "1", "0",
            "2", "0",
            "0", "0",
            "bigint", "0",
            "0", "-5",
            null, "10",

            // Varchar
            "varchar", "12",
            "8000", "'",
            "'", null,
            "1", "0",
            "3", null,
            "0", null,
            "varchar", null,
            null, "12",
            null, null,

            // Date
            "date", "91",
            "10", "'",
            "'", null,
            "1", "0",
            "3", null,
            "0", null,
            "date", null,
            "0", "91",
            "1", null,

            // DateTime
            "datetime", "93",
            "27", "'",
            "'", null,
            "1", "0",
            "3", null,
            "0", null,
            "datetime", "0",
            "7", "93",
            "3", null,

            // Time
            "time", "92",
            "16", "'",
            "'", null,
            "1", "0",
            "3", null,
            "0", null,
            "time", "0",
            "7", "92",
            "0", null
        };
    }

   /**
    * Builds one table, view or procedure listing row, writing the name under both TABLE_NAME and
    * TableName so readers that use either key find it.
    */
   public static ColumnMetadata buildTableRow(String schema, String tableName, ObjectType type, String properties) throws FunctionException {
      ColumnMetadata row = new MultiValueItem();
      // A null or empty schema becomes OFX, so the row never carries an empty schema.
      if (StringUtil.isNullOrEmpty(schema)) {
         schema = "OFX";
      }
      
      row.setParameter(TABLE_CAT_KEY, "CData");
      row.setParameter(TABLE_SCHEM_KEY, schema);
      row.setParameter(TABLE_NAME_KEY, tableName);
      row.setParameter(TABLE_NAME_SCHEMA_KEY, tableName);
      // Any type other than ST_TABLE or ST_VIEW, including null, is listed as STORED_PROCEDURE.
      if (type == ObjectType.ST_TABLE) {
         row.setParameter(TABLE_TYPE_KEY, "TABLE");
      }
      else if (type == ObjectType.ST_VIEW) {
         row.setParameter(TABLE_TYPE_KEY, "VIEW");
      }
      else {
         row.setParameter(TABLE_TYPE_KEY, "STORED_PROCEDURE");
      }

      // The remarks repeat the table name, so a listing always has non-empty remarks when a name
      // is given.
      row.setParameter(REMARKS_KEY, tableName);
      // These keys are set to null on purpose so the row contains every listing key, even when no
      // value exists.
      row.setParameter(TYPE_CAT_KEY, null);
      row.setParameter(TYPE_SCHEM_KEY, null);
      row.setParameter(TABLE_TYPE_NAME_KEY, null);
      row.setParameter(SELF_REFERENCING_COL_NAME_KEY, null);
      row.setParameter(REF_GENERATION_KEY, null);
      row.setParameter(PROPERTIES_KEY, properties);
      
      return row;
   }
   
      /**
       * The procedure name serves as both Id and ProcedureName, and catalog and schema are fixed,
       * unlike buildTableRow, which takes a schema argument.
       */
      public static ColumnMetadata buildProcedureRow(String procedureName) throws FunctionException {
      ColumnMetadata row = new MultiValueItem();
      row.setParameter(PROCEDURE_ID_KEY, procedureName);
      row.setParameter(PROCEDURE_NAME_KEY, procedureName);
      row.setParameter(PROCEDURE_CATALOG_NAME_KEY, "CData");
      row.setParameter(PROCEDURE_SCHEMA_NAME_KEY, "OFX");
      return row;
   }

    /**
     * Shortest form: default size 2000, nullability derived from key and read-only flags, empty
     * remarks, properties and scale (so scale 6), not generated, no owned-by-db value, not hidden.
     */
    public static ColumnMetadata buildColumnRow(String tableName, String columnName,
            int ordinal, String type, boolean isKey, boolean isReadOnly) throws FunctionException {
        return buildColumnRow(tableName, columnName, DEFAULT_COLUMN_LENGTH,
                ordinal, type, isKey, isReadOnly, null, "", "", "", false, null, false);
    }

    /**
     * Same defaults as the shorter overload, but carries the given remarks into REMARKS.
     */
    public static ColumnMetadata buildColumnRow(String tableName, String columnName,
            int ordinal, String type, boolean isKey, boolean isReadOnly, String remarks) throws FunctionException {
        return buildColumnRow(tableName, columnName, DEFAULT_COLUMN_LENGTH,
                ordinal, type, isKey, isReadOnly, null, remarks, "", "", false, null, false);
    }

    /**
     * Adds size, nullability, remarks, properties and scale; the generated, owned-by-db and hidden
     * settings keep their defaults.
     */
    public static ColumnMetadata buildColumnRow(String tableName, String columnName, String columnSize,
            int ordinal, String type, boolean isKey, boolean isReadOnly, String isNullable,
            String remarks, String properties, String scale) throws FunctionException {
        return buildColumnRow(tableName, columnName, columnSize,
                ordinal, type, isKey, isReadOnly, isNullable, remarks, properties, scale,false, null, false);
    }

    /**
     * Produces the full column row that the shorter overloads delegate to. Size and scale arrive
     * as text and are parsed here; numeric SQL types report a clamped precision and scale, other
     * types report the size. The JDBC-style keys and the mixed-case schema keys are both filled so
     * readers using either set see the same column.
     */
    public static ColumnMetadata buildColumnRow(String tableName, String columnName, String columnSize,
            int ordinal, String type, boolean isKey, boolean isReadOnly, String isNullable,
            String remarks, String properties, String scale, boolean isGeneratedColumn, String ownedByDb, boolean IsHidden) throws FunctionException {
      AttributeItem item = new AttributeItem();
      Arguments row = new Arguments(item);
      // Lookups on this row ignore case, which readers such as getColumnName depend on.
      row.setCaseInsensitive(true);

      int columnSizeInt;
      // Null or empty size falls back to 2000. Worked examples: size "2000" gives precision
      // min(2000, 38) = 38; size "10" gives 10; size "0" gives max(1, 0) = 1, so precision is
      // never below 1.
      if (columnSize != null && columnSize.length() > 0) {
         columnSizeInt = ProviderUtils.parseIntOrFail(columnSize);
      } else {
         columnSizeInt = ProviderUtils.parseIntOrFail(DEFAULT_COLUMN_LENGTH);
      }
      // Precision used for numeric types; the column size itself stays unclamped.
      int precision = Math.max(1, Math.min(columnSizeInt, MAX_DECIMAL_PRECISION));

      // Scale is capped by precision: scale "20" with size "10" gives 10, while an empty scale
      // with size "2000" gives 6.
      int scaleInt = DEFAULT_DECIMAL_SCALE;
      if (scale != null && scale.length() > 0) {
         scaleInt = ProviderUtils.parseIntOrFail(scale);
      }
      scaleInt = Math.min(precision, scaleInt);
      // The type name string is compared without regard to case, and only string key columns are
      // shortened, because the limit applies to key text.
      if (isKey && StringCodec2.equalsIgnoreCase("string", type)) {
         int maxLengthProperty = AppSettings.ConfigProperties.getInt("MaxPrimaryKeyColumnSize");
         // A positive MaxPrimaryKeyColumnSize wins, so 100 caps a size of 2000 at 100; otherwise
         // the cap is 255, giving 255 for that same size.
         if (maxLengthProperty > 0) {
            columnSizeInt = Math.min(maxLengthProperty, columnSizeInt);
         }
         else {
            columnSizeInt = Math.min(MAX_STRING_LENGTH, columnSizeInt);
         }
      }
      boolean isNullableBool;
      // An explicit value is parsed as given; with none, only a column that is both key and
      // read-only is non-nullable.
      if (isNullable != null) {
         isNullableBool = BooleanParser.parse(isNullable);
      } else {
         isNullableBool = (isKey && isReadOnly) ? false : true;
      }

      // Unrecognised names such as string become VARCHAR, which sends them to the default branch
      // of the switch below.
      int sqlType = toSqlType(type);
      row.setParameter(TABLE_CAT_KEY, "CData");
      row.setParameter(TABLE_SCHEM_KEY, "OFX");
      row.setParameter(TABLE_NAME_KEY, tableName);
      row.setParameter(TABLE_NAME_SCHEMA_KEY, tableName);
      row.setParameter(COLUMN_NAME_KEY, columnName);
      row.setParameter(COLUMN_NAME_SCHEMA_KEY, columnName);

      // DATA_TYPE holds the JDBC code as text, while TYPE_NAME and DataType keep the caller's own
      // type name.
      row.setParameter(DATA_TYPE_KEY, String.valueOf(sqlType));
      row.setParameter(TYPE_NAME_KEY, type);
      row.setParameter(DATA_TYPE_SCHEMA_KEY, type);

      // Buffer length.
      row.setParameter(BUFFER_LENGTH_KEY, DEFAULT_COLUMN_LENGTH);
      // Numeric precision radix.
      row.setParameter(NUM_PREC_RADIX_KEY, "10");
      // NULLABLE and IS_NULLABLE state the same flag in two forms, 1/0 and YES/NO, and must stay
      // in step.
      row.setParameter(NULLABLE_KEY, String.valueOf(isNullableBool ? "1" : "0"));
      row.setParameter(REMARKS_KEY, remarks);
      row.setParameter(COLUMN_DEF_KEY, null);
      // Both are fixed at 0 whatever the column type.
      row.setParameter(SQL_DATA_TYPE_KEY, "0");
      row.setParameter(SQL_DATETIME_SUB_KEY, "0");

      // Reports the default length, not the parsed or capped column size.
      row.setParameter(CHAR_OCTET_LENGTH_KEY, DEFAULT_COLUMN_LENGTH);
      // The caller passes a zero-based ordinal and the row stores it one-based, so 0 becomes 1.
      row.setParameter(ORDINAL_POSITION_KEY, String.valueOf(ordinal + 1));
      row.setParameter(IS_NULLABLE_KEY, isNullableBool ? "YES" : "NO");
      row.setParameter(SCOPE_CATALOG_KEY, null);
      row.setParameter(SCOPE_SCHEMA_KEY, null);
      row.setParameter(SCOPE_TABLE_KEY, null);
      row.setParameter(SOURCE_DATA_TYPE_KEY, null);
      // Every row built here is reported as not auto-incrementing; only the generated flag comes
      // from the caller.
      row.setParameter(IS_AUTOINCREMENT_KEY, "NO");
      row.setParameter(IS_GENERATEDCOLUMN_KEY, isGeneratedColumn ? "YES" : "NO");
      row.setParameter(PROPERTIES_KEY, properties);

      // Column size and decimal digits.
      switch (sqlType) {
         // Numeric types report the clamped precision and scale; for a decimal column of size 2000
         // with no scale that is precision 38 and scale 6.
         case java.sql.Types.BIGINT:
         case java.sql.Types.DECIMAL:
         case java.sql.Types.INTEGER:
         case java.sql.Types.DOUBLE:
            row.setParameter(COLUMN_SIZE_KEY, String.valueOf(precision));
            row.setParameter(NUMERIC_PRECISION_SCHEMA_KEY, String.valueOf(precision));
            row.setParameter(DECIMAL_DIGITS_KEY, String.valueOf(scaleInt));
            row.setParameter(NUMERIC_SCALE_SCHEMA_KEY, String.valueOf(scaleInt));
            break;
         // Other types report the size, capped for string keys, and 255 for precision, digits and
         // scale.
         default:
            row.setParameter(COLUMN_SIZE_KEY, String.valueOf(columnSizeInt));
            row.setParameter(NUMERIC_PRECISION_SCHEMA_KEY, String.valueOf(DEFAULT_NUMERIC_SIZE));
            row.setParameter(DECIMAL_DIGITS_KEY, String.valueOf(DEFAULT_NUMERIC_SIZE));
            row.setParameter(NUMERIC_SCALE_SCHEMA_KEY, String.valueOf(DEFAULT_NUMERIC_SIZE));
            break;
      }
      row.setParameter(IS_KEY_SCHEMA_KEY, StringUtil.booleanToString(isKey));
      row.setParameter(IS_READ_ONLY_KEY, StringUtil.booleanToString(isReadOnly));
      row.setParameter(IS_HIDDEN_SCHEMA_KEY, StringUtil.booleanToString(IsHidden));
      // IsOwnedByDB is written only when given, so isOwnedByDb can tell an absent value from an
      // explicit one and derive a default.
      if (ownedByDb != null) {
         row.setParameter(IS_OWNED_BY_DB_KEY, ownedByDb);
      }
      return row;
   }

    /**
     * Both sides are lower-cased, so Orders#CACHE counts as a cache name too.
     */
    public static boolean isCacheName(String table) {
        return table.toLowerCase().endsWith(CACHE_SUFFIX.toLowerCase());
    }

    public static boolean isTempName(String table) {
        return table.toLowerCase().endsWith(TEMP_SUFFIX.toLowerCase());
    }

    public static boolean isDeletedName(String table) {
        return table.toLowerCase().endsWith(DELETED_SUFFIX.toLowerCase());
    }

    /**
     * Does not add the suffix again, so Orders#Cache stays Orders#Cache.
     */
    public static String toCacheName(String table) {
        if (isCacheName(table))
            return table;
        else
            return table + CACHE_SUFFIX;
    }

    public static String toDeletedName(String table) {
        return isDeletedName(table) ? table : table + DELETED_SUFFIX;
    }

    /**
     * Removes at most one suffix, checked in the order cache, deleted, temp: Orders#Cache gives
     * Orders, and Orders#Temp#Cache gives Orders#Temp. The suffix length is taken from the
     * constant, so a match in any case removes the same number of characters.
     */
    public static String toBaseTableName(String table) {
        if (isCacheName(table))
            return table.substring(0, table.length() - CACHE_SUFFIX.length());
        if (isDeletedName(table))
            return table.substring(0, table.length() - DELETED_SUFFIX.length());
        if (isTempName(table))
            return table.substring(0, table.length() - TEMP_SUFFIX.length());
        // Remove delimiter and following characters.
        String nameDelimiter = AppSettings.ConfigProperties.getStringOrDefault("TableNameDelimiter", "");
        // Runs only when no suffix matched and a delimiter is configured; the name is cut at the
        // first occurrence, so with a delimiter of _ the name Orders_2024 gives Orders.
        if (!nameDelimiter.equals("")) {
            int index = table.indexOf(nameDelimiter);
            if (index > -1)
                return table.substring(0, index);
        }
        return table;
    }

   /**
    * A table name without its enclosing brackets or quotes, e.g. "[Bank Transactions]" gives
    * "Bank Transactions".
    */
   public static String unescapeName(String name) {
      return ColumnInfo6.toIdentifier(name);
   }

   /**
    * Separates directive groups, so "Orders=Id;Items=*" holds two groups.
    */
   public static char[] NAME_DELIMITERS = new char[] {';'};
   
      /**
       * Keeps directives whose table equals tableName without regard to case, plus those for table
       * *; the order of the parsed list is kept.
       */
      public static List<ColumnDirective> filterDirectives(String filter, String tableName) {
      List<ColumnDirective> directives = parseDirectives(filter);
      List<ColumnDirective> filteredDirectives = new ArrayList<ColumnDirective>();
      for (ColumnDirective d : directives) {
         // The * test is exact, while the table name test ignores case.
         if (StringCodec2.equalsIgnoreCase(tableName, d.tableName) || d.tableName.equals("*")) {
            filteredDirectives.add(d);
         }
      }
      return filteredDirectives;
   }
   
        public static List<ColumnDirective> parseDirectives(String def) {
        List<ColumnDirective> defs = new ArrayList<ColumnDirective>();
      if (StringUtil.isNullOrEmpty(def)) {
         return defs;
      }
      String[] defParts = StringUtil.splitByString(def, true, new String(NAME_DELIMITERS));
      int i = 0;
      while (i < defParts.length) {
         String[] nameParts = defParts[i].split("=");
         if (nameParts[0].equals("*")) {
            ColumnDirective defCol = new ColumnDirective();
            defCol.columnName = "*";
            defCol.action = DirectiveAction.STAR;
            defCol.tableName = "*";
            defs.add(defCol);
            return defs;
         }
         String[] columns = StringUtil.splitByChar(nameParts[1], ',');
         for (String colName : columns) {
            DirectiveAction status;
            if (colName.equals("*")) {
               status = DirectiveAction.STAR;
            } else if (colName.startsWith("-")) {
               status = DirectiveAction.REMOVE;
            } else {
               status = DirectiveAction.ADD;
            }
            ColumnDirective def2 = new ColumnDirective();
            def2.columnName = (status == DirectiveAction.REMOVE) ? colName.substring(1) : colName;
            def2.action = status;
            def2.tableName = nameParts[0];
            defs.add(def2);
         }
         i++;
            }
            return defs;
   }
    
    /**
     * Returns the first row whose COLUMN_NAME equals the name without regard to case, or null when
     * none does or the list is empty.
     */
    public static ColumnMetadata findColumnRow(List<ColumnMetadata> rows, String columnName) throws FunctionException {
        ColumnMetadata result = null;
        for (ColumnMetadata row : rows) {
            if (StringCodec2.equalsIgnoreCase(columnName, row.getParameter(COLUMN_NAME_KEY))) {
                result = row;
                break;
            }
        }
        return result;
    }

    /**
     * A distinct mapper counts as unique at once. Otherwise raw names go into a hashtable, where
     * repeats collapse and case matters, and the count is compared with the default columns:
     * columns A, B, A give 2 names, which is unique only if there are 2 default columns.
     */
    public static boolean isUniqueColumnSet(TableColumnMapper mapper) throws Exception {
        Hashtable names = new Hashtable();
        if (mapper.distinct) {
            return true;
        }
        else {
        for (TableColumn col : mapper.columns) {
           names.put(col.getRawName(), 0);
        }
        }
        return names.size() == mapper.getDefaultColumns().size();
    }

   /**
    * Only the column name is checked, compared with Id without regard to case; the columns vector
    * is not read.
    */
   public static boolean isIdColumn(Vector columns, String column) {
      return column.equalsIgnoreCase(ID_SCHEMA_KEY);
   }

   /**
    * Returns true when the select list holds *, and false for any other list, including an empty
    * one.
    */
   public static boolean hasWildcardColumn(SelectStatement query) throws Exception {
      for (ColumnRef col : query.columns) {
         if (col.name.equals("*")) {
            // A star mixed with other columns, as in SELECT *, Name, is refused with a 400 error
            // rather than expanded.
            if (query.columns.size() > 1) {
               throw ErrorCodes.createExceptionWithDetail(400, "'*' must be the only column in the query when used.");
            }
            return true;
         }
      }
            return false;
   }
   
   /**
    * Compares by ColumnRef name without regard to case and stops at the first hit.
    */
   private static boolean containsColumn(String column, List<ColumnRef> columns) {
        for (ColumnRef columnName : columns) {
            if (StringCodec2.equalsIgnoreCase(columnName.name, column)) {
                return true;
            }
        }
        return false;
   }
   
   /**
    * Makes one string, non-key, read-only column per name in the first row; later rows are not
    * examined, so their extra names are not added.
    */
   public static List<ColumnMetadata> buildColumnsFromNames(List<ColumnMetadata> rows, SelectStatement2 query) throws FunctionException {
      List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
      if (rows.size() < 1) {
         return columns;
      }

      ColumnMetadata firstRow = rows.get(0);
      String[] headers = firstRow.getNames();
      int i = 0;
      for (String header : headers) {
               // The running index is zero-based, so the first header gets ordinal position 1
               // through buildColumnRow.
               columns.add(buildColumnRow(query.tableName, header, i, "string", false, true));
            i += 1;
         
      }
      return columns;
   }

   /**
    * Picks where column metadata comes from. A deleted-table name goes to FROM_DATA at once; a
    * table with its own .rsd file on disk or in the registry goes to FROM_SCRIPTINFO. Otherwise
    * sys_tablecolumns.rsd selects FROM_COLUMNS, then sys_data.rsd selects FROM_DATA, and with
    * neither the result is FROM_SCRIPTINFO.
    */
   public static ColumnSource resolveSourceKind(String dataFolder, ScriptRegistry scripts, String table) throws Exception {
      if (table != null && table.length() > 0 && isDeletedName(table)) {
         return ColumnSource.FROM_DATA;
      }
      
      String columnsFileName = SYS_TABLECOLUMNS_TABLE + "." + RSD_EXTENSION;
      String columnsFilePath = StringUtil.resolveAgainst(dataFolder, columnsFileName);
     
    // For table Orders this looks for Orders.rsd in the data folder and in the script registry.
    if (table != null && table.length() > 0) {
         String tableRsd = table + "." + RSD_EXTENSION;
              String tableRsdPath = "";
         // A path that cannot be resolved is ignored and left empty, so only the registry is
         // consulted for the table file.
         try {
          tableRsdPath = StringUtil.resolveAgainst(dataFolder, tableRsd);
         }
           catch (Exception err) {
         }
         
         if ((tableRsdPath.length() > 0 && new File(tableRsdPath).exists()) || scripts.contains(tableRsd)) {
            return ColumnSource.FROM_SCRIPTINFO;
         }
      }
      // With a data folder, the columns file counts if it exists on disk or in the registry.
      if (!StringUtil.isNullOrEmpty(dataFolder)) {
         if (!(new File(columnsFilePath)).exists() && !scripts.contains(columnsFileName)) {
            if (hasDataFile(dataFolder,  scripts)) {
               return ColumnSource.FROM_DATA;
            }
            else {
               return ColumnSource.FROM_SCRIPTINFO;
            }
         }
         else {
            return ColumnSource.FROM_COLUMNS;
         }
      }
      else {
         // Without a data folder only the registry can supply the columns file.
         if (scripts.contains(columnsFileName)) {
            return ColumnSource.FROM_COLUMNS;
         } else {
            if (hasDataFile(dataFolder, scripts)) {
               return ColumnSource.FROM_DATA;
            }
            else {
               return ColumnSource.FROM_SCRIPTINFO;
            }
         }
      }
   }

   /**
    * Checks the disk only when a data folder is set; the registry is the fallback in either case.
    */
   public static boolean hasDataFile(String dataFolder, ScriptRegistry scripts) throws Exception {
      String dataFileName = SYS_DATA_TABLE + "." + RSD_EXTENSION;
      String dataFilePath = StringUtil.resolveAgainst(dataFolder, dataFileName);
      if (!StringUtil.isNullOrEmpty(dataFolder) && new File(dataFilePath).exists()) {
         return true;
      }
      return scripts.contains(dataFileName);
   }

   static String getTableName(ColumnMetadata row) throws FunctionException {
      return row.getParameter(TABLE_NAME_SCHEMA_KEY);
   }
   
   static String getId(ColumnMetadata row) throws FunctionException {
      return row.getParameter(ID_SCHEMA_KEY);
   }

   /**
    * Falls back from COLUMN_NAME to ColumnName, so rows built with either key set give a name;
    * null when neither is present.
    */
   static String getColumnName(ColumnMetadata row) throws FunctionException {
      String columnName = row.getParameter(COLUMN_NAME_KEY);
      if (columnName == null) {
         columnName = row.getParameter(COLUMN_NAME_SCHEMA_KEY);
      }
      return columnName;
   }

   /**
    * Reads the mixed-case Ordinal key, not ORDINAL_POSITION, which buildColumnRow writes.
    */
   static int getOrdinal(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseInt(row.getParameter(ORDINAL_SCHEMA_KEY));
   }

   /**
    * The value is converted to a boolean, turned back into text, and parsed with false as the
    * fallback passed to parseBoolean.
    */
   static boolean isNullable(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseBoolean(StringUtil.toText(ProviderUtils.convertValueTyped(row.getParameter(IS_NULLABLE_SCHEMA_KEY), boolean.class, "")), false);
   }
   
   static int getColumnSize(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseInt(row.getParameter(COLUMN_SIZE_SCHEMA_KEY));
   }

   static String getSystemDataType(ColumnMetadata row) throws FunctionException {
      return row.getParameter(SYSTEM_DATA_TYPE_KEY);
   }
   
   /**
    * The SystemDataType text is converted to a Class and returned as a reflection Type.
    */
   static java.lang.reflect.Type getSystemType(ColumnMetadata row) throws FunctionException {
      return (Type) ProviderUtils.convertValueTyped(row.getParameter(SYSTEM_DATA_TYPE_KEY), Class.class, "");
   }

   static boolean isGeneratedColumn(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseBoolean(StringUtil.toText(ProviderUtils.convertValueTyped(row.getParameter(IS_GENERATEDCOLUMN_KEY), boolean.class, "")), false);
   }

   /**
    * Unlike the other flag readers, the text is parsed directly with no typed conversion first.
    */
   static boolean isKey(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseBoolean(row.getParameter(IS_KEY_KEY), false);
   }
   
   /**
    * An absent IsOwnedByDB value is derived as key and read-only together; a present one is parsed
    * with false as the fallback.
    */
   static boolean isOwnedByDb(ColumnMetadata row) throws FunctionException {
      if (row.getParameter(IS_OWNED_BY_DB_KEY) == null) {
         return isKey(row) && isReadOnly(row);
      } else {
         return StringUtil.parseBoolean(row.getParameter(IS_OWNED_BY_DB_KEY), false);
      }
   }

   static String getBaseServerName(ColumnMetadata row) throws FunctionException {
      return row.getParameter(BASE_SERVER_NAME_KEY);
   }
   static String getBaseSchemaName(ColumnMetadata row) throws FunctionException {
      return row.getParameter(BASE_SCHEMA_NAME_KEY);
   }
   static String getBaseCatalogName(ColumnMetadata row) throws FunctionException {
      return row.getParameter(BASE_CATALOG_NAME_KEY);
   }
   static String getBaseTableName(ColumnMetadata row) throws FunctionException {
      return row.getParameter(BASE_TABLE_NAME_KEY);
   }
   static String getBaseColumnName(ColumnMetadata row) throws FunctionException {
      return row.getParameter(BASE_COLUMN_NAME_KEY);
   }
   static String getDescription(ColumnMetadata row) throws FunctionException {
      return row.getParameter(DESCRIPTION_KEY);
   }
   static boolean isExpression(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseBoolean(StringUtil.toText(ProviderUtils.convertValueTyped(row.getParameter(IS_EXPRESSION_KEY), boolean.class, "")), false);
   }
   static boolean isReadOnly(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseBoolean(StringUtil.toText(ProviderUtils.convertValueTyped(row.getParameter(IS_READ_ONLY_KEY), boolean.class, "")), false);
   }
   static boolean isUnique(ColumnMetadata row) throws FunctionException {
      return StringUtil.parseBoolean(StringUtil.toText(ProviderUtils.convertValueTyped(row.getParameter(IS_UNIQUE_KEY), boolean.class, "")), false);
   }

   /**
    * Reads the column name from the info:name entry, not from COLUMN_NAME.
    */
   public static boolean matchesFilter(List<ColumnDirective> fileFilter, ColumnMetadata row) throws FunctionException {
      String columnName = row.getParameter("info:name");
      boolean matched = false;
      for (ColumnDirective def : fileFilter) {
         // A REMOVE directive that names the column hides it; one that names it otherwise, or a STAR, shows it.
         if (StringCodec2.equalsIgnoreCase(def.columnName, columnName) && def.action == DirectiveAction.REMOVE) {
            return false;
         }
         if (StringCodec2.equalsIgnoreCase(def.columnName, columnName) || def.action == DirectiveAction.STAR) {
            matched = true;
         }
      }
      // An empty directive list gives false. A REMOVE for this column wins wherever it sits in the
      // list: with STAR and then REMOVE Notes, column Notes is first marked and then rejected.
      return matched;
   }
      
   /**
    * Names are compared without regard to case; any name not listed here, such as string, maps to
    * VARCHAR.
    */
   public static int toSqlType(String typeName) {
      if (typeName.equalsIgnoreCase("int") || typeName.equalsIgnoreCase("integer")) {
         return Types.INTEGER;
      } else if (typeName.equalsIgnoreCase("double")) {
         return Types.DOUBLE;
      } else if (typeName.equalsIgnoreCase("decimal")) {
         return Types.DECIMAL;
      } else if (typeName.equalsIgnoreCase("boolean")) {
         return Types.BOOLEAN;
      } else if (typeName.equalsIgnoreCase("date")) {
         return Types.DATE;
      } else if (typeName.equalsIgnoreCase("datetime")) {
         return Types.TIMESTAMP;
      } else if (typeName.equalsIgnoreCase("time")) {
         return Types.TIME;
      } else {
         return Types.VARCHAR;
      }
   }

   /**
    * Gives the Java class name for a JDBC type code; unlisted codes give java.lang.Object.
    */
   static String toJavaClassName(int type) {
        switch (type) {
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                return "java.lang.Integer";
            case Types.BIT:
            case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.BIGINT:
                return "java.math.BigInteger";
            case Types.REAL:
                return "java.lang.Float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "java.lang.Double";
            // Binary codes share the String name with the character types.
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                return "java.lang.String";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "java.math.BigDecimal";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
        }
        return "java.lang.Object";
    }

    /**
     * Turns a JDBC code into a type name; BIT and BOOLEAN both give BIT, LONGVARBINARY gives
     * VARCHAR, and unlisted codes give UNKNOWN.
     */
    static String toSqlTypeName(int sqlType) throws SQLException {
        String result;
        switch (sqlType) {
            case Types.INTEGER:
                result = "INTEGER";
                break;
            case Types.SMALLINT:
                result = "SMALLINT";
                break;
            case Types.TINYINT:
                result = "TINYINT";
                break;
            case Types.BIT:
            case Types.BOOLEAN:
                result = "BIT";
                break;
            case Types.BIGINT:
                result = "BIGINT";
                break;
            case Types.FLOAT:
            case Types.REAL:
                result = "FLOAT";
                break;
            case Types.DOUBLE:
                result = "DOUBLE";
                break;
            case Types.LONGVARBINARY:
            case Types.VARCHAR:
                result = "VARCHAR";
                break;
            case Types.CHAR:
                result = "CHAR";
                break;
            case Types.DECIMAL:
                result = "DECIMAL";
                break;
            case Types.DATE:
                result = "DATE";
                break;
            case Types.TIME:
                result = "TIME";
                break;
            case Types.TIMESTAMP:
                result = "TIMESTAMP";
                break;
            case Types.NULL:
                result = "NULL";
                break;
            default:
                result = "UNKNOWN";
                break;
        }
        return result;
    }

    /**
     * Only the exact lower-case names decimal and double get the default scale of 6; every other
     * type gets 0.
     */
    static int getDecimalDigits(ColumnMetadata row) throws FunctionException {
       String systemDataType = getSystemDataType(row);
        if (systemDataType.equals("decimal")) {
            return DEFAULT_DECIMAL_SCALE;
        }
        else if (systemDataType.equals("double")) {
            return DEFAULT_DECIMAL_SCALE;
        }
        return 0;
   }

   /**
    * Every row must be an Arguments instance for the cast to succeed; each copy wraps a fresh item
    * from AttributeItem.cloneItem, so the new list does not share the row objects.
    */
   static List<ColumnMetadata> copyRows(Collection<ColumnMetadata> rows) {
      List<ColumnMetadata> newRows = new ArrayList<ColumnMetadata>();
      for (ColumnMetadata r : rows) {
         newRows.add(new Arguments(AttributeItem.cloneItem(((Arguments)r).getItem(), false), true));
      }
      return newRows;
   }

    /**
     * Reads every remaining row of the result set into case-insensitive rows keyed by column name
     * and by table-qualified name. When UseInternalName is set, display names are first replaced
     * by internal column names. The result set is closed on the way out, whether reading succeeds
     * or fails.
     */
    public static List<ColumnMetadata> readResultSet(ResultSet rs, OfxConnection dsi) throws Exception {
       List<ColumnMetadata> rows = new ArrayList<ColumnMetadata>();
       try {
         ColumnMetadata dsiRow;
          ResultSetMetaData md = rs.getMetaData();
          // Metadata indexes are one-based, so position i in this array matches column i + 1.
          String[] colNames = new String[md.getColumnCount()];
          for (int i = 0; i < colNames.length; i++)
             colNames[i] = md.getColumnName(i + 1);
         // Renaming happens before any row is read, so every row uses the same keys.
         if (AppSettings.ConfigProperties.getBoolean("UseInternalName")) {
            Hashtable tableMap = new Hashtable();
            for (int i = 0; i < colNames.length; i++) {
               String table = md.getTableName(i + 1);
               if (StringUtil.isNullOrEmpty(table) || StringUtil.isNullOrEmpty(colNames[i])) {
                  continue;
               }
               // Tables are keyed in lower case, so getColumns is called once per table whatever
               // case the metadata uses.
               table = table.toLowerCase();
               if (!tableMap.containsKey(table)) {
                  // A table whose columns have no internal names still gets an empty map, so it is
                  // not looked up again.
                  List<ColumnMetadata> columns = dsi.getColumns(table, MetadataExecutor.SchemaKind.SYS_SCRIPT_SCHEMA);
                  Hashtable columnMap = new Hashtable();
                  for (ColumnMetadata column : columns) {
                     String columnName = getColumnName(column);
                     String internalName = column.getParameter("InternalColumnName");
                     if (StringUtil.isNullOrEmpty(columnName) || StringUtil.isNullOrEmpty(internalName)) {
                        continue;
                     }
                     // The map is keyed by exact column text, so a result column renames only when
                     // its name matches in case as well.
                     columnMap.put(columnName, internalName);
                  }
                  tableMap.put(table, columnMap);
               }
               if (tableMap.containsKey(table)) {
                  if (((Hashtable)tableMap.get(table)).containsKey(colNames[i])) {
                     colNames[i] = (String) ((Hashtable)tableMap.get(table)).get(colNames[i]);
                  }

               }
            }
         }
         
        // Each row is case-insensitive, keyed by the identifier form of the column name, where two
        // columns share a name (a join) by the first, and of Table.Column. SQL nulls are stored as
        // empty text, so null and empty cannot be told apart afterwards.
        while (rs.next()) {
         AttributeItem item = new AttributeItem();
         Arguments colRow = new Arguments(item);
         colRow.setCaseInsensitive(true);
         dsiRow = colRow;
            for (int i = 0; i < colNames.length; i++) {
               Object value = rs.getObject(i + 1);
               // The qualified key is written only when the driver reports a table name for the
               // column.
               if (!StringUtil.isNullOrEmpty(md.getTableName(i + 1)))
                  dsiRow.setParameter(StringUtil.toIdentifier(md.getTableName(i + 1) + "." + colNames[i]), StringUtil.toText((value != null) ? value : ""));
               if (dsiRow.getParameter(StringUtil.toIdentifier(colNames[i])) == null)
                  dsiRow.setParameter(StringUtil.toIdentifier(colNames[i]), StringUtil.toText((value != null) ? value : ""));
            }
            rows.add(dsiRow);
          }
       }
       finally {
          // Any error from close is dropped so it cannot hide an exception from the read.
          try {
             rs.close();
          }
          catch (Exception ex) {
          }
       }
       return rows;
    }
    
    /**
     * Accepts a column name when it matches a row in the first list, or in the second list as an
     * exact name, a bare *, or a prefix pattern; otherwise throws a QueryException naming the
     * column and table. A null or empty name is not checked.
     */
    public static void validateColumnsInQuery(String name, List<ColumnMetadata> queryCols, List<ColumnMetadata> tableCols, String tableName) throws Exception {
        if (name != null && name.length() > 0) {
           // Orders.Total is checked as Total, and Orders.Total#x as Orders.Total, because a #
           // suffix is removed before any dot is considered.
           name = stripQualifier(name);
            // Check for an exact match in the first list.
            boolean match = false;
            for (ColumnMetadata tableRow : queryCols) {
                if (StringCodec2.equalsIgnoreCase(name, getColumnName(tableRow))) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                // Check for a match in the second list, including *-match.
                for (ColumnMetadata tableRow : tableCols) {
                    String queryColumn = getColumnName(tableRow);
                    if (queryColumn == null)
                        continue;

                    if ("*".equals(queryColumn)) {
                        match = true;
                        break;
                    }

                    // A trailing star is a prefix pattern, compared in lower case: Addr* accepts
                    // Address1 and ADDRLINE.
                    if (queryColumn.endsWith("*")) {
                        String prefix = queryColumn.toLowerCase().substring(0, queryColumn.length() - 1);
                        if (name.toLowerCase().startsWith(prefix)) {
                            match = true;
                            break;
                        }
                    }

                    if (StringCodec2.equalsIgnoreCase(name, queryColumn)) {
                        match = true;
                        break;
                    }
                }
            }
            if (!match) {
                throw ErrorFactory.create("QueryException", "Unrecognized column [{0}] in query for table [{1}].", new Object[]{name, tableName});
            }
        }
    }

    // Drops a trailing #suffix, or else keeps only the part after the last dot.
    private static String stripQualifier(String name) {
        // The last # is used, so a#b#c gives a#b.
        int index = name.lastIndexOf('#');
        if (index > -1)
            return name.substring(0, index);
        else {
            index = name.lastIndexOf('.');
            if (index > -1)
                return name.substring(index + 1);
        }
        return name;
    }
}
