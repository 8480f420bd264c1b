/*
 * Sorts metadata rows into the public columns and inputs lists and the summary fields, choosing by
 * each row's info:type attribute. Rows without that attribute and data rows become ColumnInfo3
 * entries, input and output rows become ProcParam entries, summary rows overwrite the title and
 * name, and rows of any other type are ignored.
 */
package QualaRex;

import java.util.Vector;

class MetadataParser implements Handler2
{
  public Vector columns = new Vector();
  public Vector inputs = new Vector();
  public String summaryTitle = "";
  public String summaryName = "";


  /**
   * Collects column and parameter descriptions from one row of metadata.
   *
   * @param data The row, given as a {@link ColumnMetadata} object.
   * @throws FunctionException Thrown if an error occurs.
   */
  public void handle(ColumnMetadata data) throws FunctionException
  {
    // The row must be an Arguments instance; any other ColumnMetadata fails the cast with a
    // ClassCastException.
    AttributeItem item = ((Arguments) data).getItem();

    if (item.getAttribute("info:type") == null)
    {
      ColumnInfo3 column = new ColumnInfo3();

      // Plain rows use unprefixed names such as columnname and datatype. Data rows below read
      // info:-prefixed names and fill more fields.
      column.name = FileUtil2.stripScheme(item.getFirstValue("columnname", false));

      column.dataType = item.getFirstValue("datatype", false);
      column.description = item.getFirstValue("description", false);
      column.isKey = item.getFirstValue("iskey", false);

      columns.add(column);
    }
    else if (item.getAttribute("info:type").equals("summary"))
    {
      // A later summary row replaces the title and name set by an earlier one.
      summaryTitle = item.getAttribute("info:title");
      summaryName = item.getAttribute("info:name");
    }
    else if (item.getAttribute("info:type").equals("data"))
    {
      ColumnInfo3 column = new ColumnInfo3();

      column.name = FileUtil2.stripScheme(item.getFirstValue("info:name", false));
      column.alias = item.getFirstValue("info:alias", false);

      column.dataType = item.getFirstValue("info:datatype", false);
      column.columnSize = item.getFirstValue("info:columnsize", false);
      column.description = item.getFirstValue("info:description", false);
      column.isKey = item.getFirstValue("info:iskey", false);
      column.value = item.getFirstValue("info:value", false);
      column.isReadOnly = item.getFirstValue("info:isreadonly", false);

      columns.add(column);
    }
    else if (item.getAttribute("info:type").equals("input") || item.getAttribute("info:type").equals("output"))
    {
      ProcParam param = new ProcParam();

      param.name = item.getFirstValue("info:name", false);
      param.description = item.getFirstValue("info:description", false);
      param.required = item.getFirstValue("info:required", false);
      param.type = item.getFirstValue("info:type", false);
      param.defaultValue = item.getFirstValue("info:default", false);

      // A parameter without info:name is dropped. Otherwise a missing description or type becomes
      // empty, a missing required becomes "false", and defaultValue may stay null.
      if (param.name == null)
      {
        return;
      }
      if (param.description == null)
      {
        param.description = "";
      }
      if (param.required == null)
      {
        param.required = "false";
      }
      if (param.type == null)
      {
        param.type = "";
      }
      if (param.description == null)
      {
        param.description = "";
      }
      inputs.add(param);
    }
  }
}
