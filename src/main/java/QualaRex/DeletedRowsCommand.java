/*
 * Script command that hands itself as the response listener, together with the request context and
 * its connection input, to GetDeletedFunction.getDeleted. execute does nothing beyond that call.
 */
package QualaRex;

public class DeletedRowsCommand
  extends ResponseListener2
  implements CompiledScript
{
  public String getDescription()
  {
    return "<rsb:info desc='Gets deleted rows for a table.'><input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/><input name='param:*' desc='The parameters to the stored procedure.'/><output name='*' desc='The results returned by the stored procedure.'/></rsb:info>";
  }
  
  public void execute(SchemaAccessor requestContext)
    throws FunctionException
  {
    GetDeletedFunction.getDeleted(this, requestContext, requestContext.getInput("connection"));
  }
}
