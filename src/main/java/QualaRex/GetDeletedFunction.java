/*
 * Runs a "getdeleted" cursor against a database connection and pushes its results through the
 * schema accessor, turning any failure into a FunctionException.
 */
package QualaRex;

public class GetDeletedFunction
{
	public static void getDeleted(ResponseListener2 scriptRunner, SchemaAccessor schemaAccessor, String dsn)
		throws FunctionException
	{
		OfxConnection dbConn = null;
		String tableName = "";
		boolean closeOnException = false;
		ResultCursor resOut = null;
		Exception ex = null;

		try
		{
			// A non-empty dsn opens a separate connection, which this method connects and must
			// close. Otherwise the accessor's connection is used and left open.
			if (dsn != null && dsn.length() > 0)
			{
				dbConn = ConnectionFactory.getConnection(dsn);
				scriptRunner.handleEvent(dbConn);
				dbConn.connect();
				closeOnException = true;
			}
			else
				dbConn = ConnectionFactory.getConnection(schemaAccessor);

			resOut = ConnectionFactory.createCursor(dbConn, "getdeleted", ConnectionFactory.getParams(schemaAccessor), 4);
			tableName = schemaAccessor.getValue("param:table");
			ConnectionFactory.pushResults(resOut, schemaAccessor);
		}
		catch (Exception e)
		{
			// On failure the table's change set is ended with false. tableName is still empty if
			// the failure came before it was read.
			if (dbConn != null)
				dbConn.endChangeSet(tableName, false);
			throw new FunctionException("getdeleted", e.getMessage());
		}
		finally
		{
			try {if (resOut != null) resOut.reset();}
			catch (Exception e) { ex = e; }
			try
			{
				if (closeOnException && dbConn != null) dbConn.closeConnection();
			}
			catch (Exception e) { ex = e; }
		}
  
		// A cleanup error is raised only after both cleanup steps have run. If the body already
		// threw, that exception reaches the caller instead.
		if (ex != null) throw new FunctionException("getdeleted", ex.getMessage());
	}
}
