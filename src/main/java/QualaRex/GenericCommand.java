package QualaRex;

/**
 * Runs a statement through the driver on the connection of its database and sends the rows, or
 * the count of rows it changed.
 */
class GenericCommand extends ControlOperation
{
	@Override
	public void execute(SessionHandler session, Request request, Object[] params) throws ProtocolException
	{
		String database = session.processRequest(request, false);
		OfxConnection connection;
		try
		{
			connection = session.getConnection(database);
		}
		catch (Exception ex)
		{
			throw new ProtocolException(16, ErrorUtil.getMessage(ex));
		}

		int[] affected = new int[] { 0 };
		MetadataCursor result = runRequest(session, request, 0, connection, affected);
		if (request.getStatement() instanceof SelectStatement)
		{
			sendResult(session, result, (short) 0xC1, false);
		}
		else
		{
			// INSERT 0xC3, UPDATE 0xC5, DELETE 0xC4
			short command = (short) (request.getStatement() instanceof InsertStatement ? 0xC3
					: request.getStatement() instanceof UpdateStatement ? 0xC5 : 0xC4);
			writeStatus(session, new DataWriter(), command, affected[0]);
		}
	}
}
