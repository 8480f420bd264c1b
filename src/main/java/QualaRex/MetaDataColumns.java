/*
 * Names the column labels read from table and column metadata result sets; the fields are static
 * and not final.
 */
package QualaRex;

class MetaDataColumns
{

  public static String schemaColumn = "TABLE_SCHEM";
  public static String tableNameColumn = "TABLE_NAME";
  public static String tableTypeColumn = "TABLE_TYPE";

  /**
   * These Alt labels hold the same text as the first two.
   */
  public static String schemaColumnAlt = "TABLE_SCHEM";
  public static String tableNameColumnAlt = "TABLE_NAME";
  public static String columnNameColumn = "COLUMN_NAME";

  public static String ordinalPositionColumn = "ORDINAL_POSITION";
  public static String isNullableColumn = "IS_NULLABLE";
  public static String isReadOnlyColumn = "ISREADONLY";
  public static String dataTypeColumn = "DATA_TYPE";
}
