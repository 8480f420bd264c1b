/*
 * Runs a stored procedure by reading the "connection" input and passing itself, the accessor and
 * that string to ProcedureExecutor.run; getInfo lists the expected inputs and outputs.
 */
package QualaRex;

public class StoredProcedureCommand extends ResponseListener2 implements CompiledScript {

    public void execute(SchemaAccessor accessor) throws FunctionException {
        String connString = accessor.getInput("connection");
        // The procedure and param:* inputs listed in getInfo are not read here; the accessor
        // holding them is passed along whole.
        ProcedureExecutor.run(this, accessor, connString);
    }

    public String getInfo() {
        return
                "<rsb:info desc='Execute a stored procedure.'>" +
                        "<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
                        "<input name='procedure' desc='The name of the procedure to be executed.' req='true'/>" +
                        "<input name='param:*' desc='The parameters to the stored procedure.'/>" +
                        "<output name='*' desc='The results returned by the stored procedure.'/>" +
                        "</rsb:info>";
    }
}
