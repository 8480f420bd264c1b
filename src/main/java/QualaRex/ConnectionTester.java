/*
 * Tests a connection and records the outcome as "true" or "false" in the command's result
 * attribute. The connection is built from the connection string when one is given and otherwise
 * from the command itself. Failures are swallowed unless the failwitherror attribute is true.
 */
package QualaRex;

public class ConnectionTester {
	public static void testConnection(ResponseListener2 processor, SchemaAccessor cmd, String connString)
			throws FunctionException {
		boolean failWithError = false;
		String result = "false";
		OfxConnection oc = null;
		boolean preconnected = false;
		Exception connException = null;
		try {
			failWithError = BooleanParser.parse(cmd.getAttribute("failwitherror"));
			if ((connString != null) && (connString.length() > 0)) {
				oc = ConnectionFactory.fromConnectionString(connString);
				// Only the connection-string path hands the connection to the processor, connects
				// it first and disconnects it in the finally block.
				processor.handleEvent(oc);
				oc.connect();
        preconnected = true;
			} else {
				oc = ConnectionFactory.fromCommand(cmd);
      }
      oc.testConnection();
			result = "true";
		} catch (Exception e) {
			if (failWithError) {
				throw new FunctionException("testconnection", e.getMessage());
			}
		} finally {
      cmd.setAttribute("result", result);
			try {
        if(preconnected && oc != null)
          oc.disconnect();
      } catch(Exception e) {
				connException = e;
      }
    }

    // only reached when no other exception is propagating
    if(connException != null)
      throw new FunctionException("testconnection", connException.getMessage());
	}
}
