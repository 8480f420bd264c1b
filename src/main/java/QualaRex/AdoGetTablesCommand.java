/*
 * Lists table descriptors through a connection built from the connection input, then emits each
 * descriptor as an output row. execute loads the settings, initializes the connection, reads the
 * sysresults and includinghidden flags, and asks for ST_TABLE schema filtered by tablename. Any
 * failure there is rethrown as an adoGetTables error. The connection is disconnected in every case
 * before any results are emitted.
 */
package QualaRex;

import java.util.List;

public class AdoGetTablesCommand
  implements CompiledScript
{
  public String getDescription()
  {
    return "<rsb:info desc='Gets the table descriptors. Uses the internal cache if applicable.'><ns prefix='ado' name='http://www.vendor.example/ns?AdoOps/'/><input name='" + OfxConnection.CONNECTION_OBJECT_KEY + "' desc='The connection string used to initialize a connection.' req='true'/>" + "<input name=sysresults desc='Should the listing be as exactly as it is from sys_tables scripts?' value='TRUE, FALSE' def='TRUE'/>" + "<input name='tablename' desc='The tablename used to narrow the results.'/>" + "<input name='includinghidden' desc='Determines whether to return the hidden tables.' def='true'/>" + "<output name='*:*' desc='The table descriptors.'/>" + "</rsb:info>";
  }
  
  public void execute(SchemaAccessor requestContext)
    throws FunctionException
  {
    OfxConnection dbConnection = new OfxConnection();
    Object object = null;
    List localResults;
    try
    {
      dbConnection.loadSettingsFile(requestContext.getInput(OfxConnection.CONNECTION_OBJECT_KEY));

      dbConnection.initialize();
      boolean sysResults = BooleanParser.parse(requestContext.getInput("sysresults"));
      boolean includingHidden = BooleanParser.parse(requestContext.getInput("includinghidden"));

      localResults = dbConnection.getTableSchema(ObjectType.ST_TABLE, requestContext.getInput("tablename"), sysResults, includingHidden);
    } catch (Exception e) { throw ErrorFactory.create("adoGetTables", "Unable to get table metadata. Error: {0}", new Object[] { ErrorUtil.describe(e) }); } finally { 
      // An exception thrown from this finally block replaces one already propagating from the try,
      // so a failed disconnect hides the original error.
      try { dbConnection.disconnect();
      } catch (Exception e) {
        throw new FunctionException("adoGetTables", e.getMessage());
      }
    }

    // A null list produces no output rows.
    if (localResults != null) {
      for (ColumnMetadata ra : (List<ColumnMetadata>) localResults) {
        // Each descriptor is copied into the one shared response and pushed before the next
        // descriptor is copied in.
        requestContext.getResponse().copyFrom(ra);
        requestContext.pushOutput();
      }
    }
  }
}
