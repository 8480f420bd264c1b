/*
 * Script procedure that describes its inputs as XML and passes the work of listing columns to
 * TableColumnsReader.
 */
package QualaRex;

public class ListColumnsProcedure extends ResponseListener2 implements CompiledScript {
  /**
   * The descriptor marks connection and table as required and gives listpseudocolumns a default of
   * FALSE.
   */
  public String describeXml() {
    String xml = "";
    xml += "<rsb:info desc='Gets the column descriptor for the table specified. Uses the internal cache if applicable.'>";
    xml += "<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>";
    xml += "<input name=table desc='The table for which to list the columns.' req='true'/>";
    xml += "<input name=listpseudocolumns desc='Should be listing pseudo column?' value='TRUE, FALSE' def='FALSE'/>";
    xml += "<output name='*:*' desc='The column listing.'/>";
    xml += "</rsb:info>";
    return xml;
  }

  /**
   * Reads the connection input and hands it, together with this listener and the context, to
   * TableColumnsReader.getTableColumns.
   */
  public void execute(SchemaAccessor cxt) throws FunctionException {
    String table = cxt.getInput("connection");
    TableColumnsReader.getTableColumns(this, cxt, table);
  }

}
