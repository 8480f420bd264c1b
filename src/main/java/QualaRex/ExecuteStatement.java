/*
 * Script operation that describes its inputs and outputs as an rsb:info markup string. When run,
 * it passes itself, the request and the request's "connection" input to SqlCommandRunner, which
 * executes the statement.
 */
package QualaRex;

public class ExecuteStatement extends ResponseListener2 implements CompiledScript   {
	
	public String describe()
	{
		String result = ""; 
		// Required inputs are connection and query. Parameters are passed as param:* inputs, and
		// the outputs are the affected row count plus any other returned values.
		result = "<rsb:info desc='Execute a statement - INSERT, UPDATE or DELETE.'>" +
				 "<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
				 "<input name='query' desc='The statement to be executed.' req='true'/>" +
				 "<input name='param:*' desc='The parameters for the Query.'/>" +
				 "<output name='rows' desc='The number of rows affected by the statement.'/>" +
				 "<output name='*' desc='The other values returned by the statement. E.g. the Id in case of an insert.'/>" +
				 "</rsb:info>";

		return result;
	}
	
	public void execute(RequestContext request) throws FunctionException
	{
		SqlCommandRunner.execute(this, request, request.getInput("connection"));
	}

}
