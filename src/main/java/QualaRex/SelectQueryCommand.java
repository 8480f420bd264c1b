/*
 * Describes and runs a SELECT operation. getDescriptorXml reports its inputs and outputs, and
 * execute passes itself, the request context and the connection input to QueryRunner.runSelect.
 */
package QualaRex;

/**
 * Executes a SELECT query.
 */
public class SelectQueryCommand extends ResponseListener2
	implements CompiledScript
{
    /**
     * Returns the XML descriptor of this operation.
     */
    public String getDescriptorXml ()
    {
        // Connection and query are marked required, while param:* and the output *:* are wildcard
        // names.
        return "<rsb:info desc='Executes a SELECT query.'>" +
            "<input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same as the SQL syntax.' req='true' source='provider_conn'/>" +
            "<input name='query' desc='The query to be executed.' req='true'/>" +
            "<input name='param:*' desc='The parameters for the Query.'/>" +
            "<output name='*:*' desc='The results of the query.'/>" +
            "</rsb:info>";
    }

    public void execute (RequestContext context)
        throws FunctionException
    {
        // Only the connection input is read here; the query and parameters stay in the context for
        // runSelect.
        QueryRunner.runSelect(this, context, context.getInput("connection"));
    }
}
