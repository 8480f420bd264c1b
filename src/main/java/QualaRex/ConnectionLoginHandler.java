/*
 * Answers a control request by parsing the command text into a name and producing a rowset only
 * for the read-only user name procedure. execute builds the whole reply in one DataWriter: it
 * writes any rows first, then passes the writer to writeStatus, which adds the return status and
 * text pointer update and sends the final packet.
 */
package QualaRex;

class ConnectionLoginHandler extends ControlOperation {
	
	private TdsContext connection;
	
	public ConnectionLoginHandler(TdsContext conn) {
		connection = conn;
	}

	@Override
	public void execute(SessionHandler socket, Request request, Object[] inputs) throws ProtocolException {
		Settings params = request.getSettings();

		ConnectionInfo connectionInfo = null;
		try {
			// Any parse failure becomes a ProtocolException3 with code 16 that carries the
			// exception's description.
			connectionInfo = Request.parseTableName(params.commandText);
		} catch (Exception ex) {
			throw new ProtocolException3(16, ExceptionText.describe(ex));
		}
		
		RowsetResult result = null;

		// The read-only user name query is answered with the built-in rowset
		if (connectionInfo.suffix.equalsIgnoreCase("sp_oledb_ro_usrname")) {
			result = SchemaRowsetProvider.defaultSchemaRowset();
		}

		DataWriter buffer = new DataWriter();
		int headerCount = 0;
		if (result != null) {
			headerCount = writeRows(socket, result, buffer, true);
		}

		// The status trailer is written only while the socket is still open, since writing the
		// rows can close it.
		if (!socket.isClosed()) {
			writeStatus(socket, buffer, (short)0xE0, headerCount);
		}
	}
	
	
	@Override
	protected void writeStatus(SessionHandler socket, DataWriter buffer, 
		short status, int headerCount) throws ProtocolException {

		// When rows were written, the pending buffer is sent as a non-final packet before a header
		// carrying the row header count is written.
		if (headerCount != 0) {
			sendPacket(socket, (short)4, buffer, false);	
			TdsProtocol.writeTextPointer(buffer, connection.capabilities, 
				(short)17, (short)0xC1, headerCount);		
		}

		TdsProtocol.writeReturnStatus(buffer, 0);
		TdsProtocol.writeTextPointerUpdate(buffer, connection.capabilities,
					(short)0x00, (short)0xE0, (long)0);

		sendPacket(socket, (short)4, buffer, true);
	}
}
