package QualaRex;

import java.util.Iterator;

/**
 * Lists the stored procedures of a database connection.
 */
public class StoredProcedureLoader
{

	/**
	 * Writes one row per stored procedure, with its "tablename" parameter in the "sp" column.
	 */
	public static void loadStoredProcedures(ResponseListener2 responseListener, SchemaAccessor vars, String connectionName)
	throws FunctionException {

		OfxConnection conn = null;
		boolean isClosable = false;
		Exception error = null;

		try {
			if (connectionName != null && connectionName.length() > 0) {

				// open the named connection; only this one is closed again
				conn = ConnectionFactory.connect(connectionName);

				responseListener.handleEvent(conn);

				conn.connect();
				// Only a connection opened by name, and only after connect() succeeded, is closed.
				// A connection taken from vars stays open.
				isClosable = true;

			} else {
				conn = ConnectionFactory.connect(vars);
			}

			Iterator it = conn.getStoredProcedures().iterator();
			while (it.hasNext()) {
				ColumnMetadata smd = (ColumnMetadata) it.next();
				smd.setParameter("type", "sp");

				ConnectionFactory.applyParams(smd, vars.getParams());

				vars.putValue("sp", smd.getParameter("tablename"));

				// Start a new row for the next procedure.
				vars.nextRow();
			}

		}

		catch (Exception e) {
			throw new FunctionException("getstoredprocedures", e.getMessage());
		} finally {
			try {
				if (isClosable && conn != null) {
					conn.closeConnection();
				}
			} catch (Exception e) {
				error = e;
			}
		}

		// A close failure is reported only when the listing itself succeeded. Otherwise the
		// earlier FunctionException is the one thrown.
		if (error != null)
			throw new FunctionException("gettables", error.getMessage());
	}
}
