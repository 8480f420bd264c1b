package QualaRex;

class ConnectionLoginHandler extends ControlOperation {
	
	private TdsContext connection;
	
	public ConnectionLoginHandler(TdsContext conn) {
		connection = conn;
	}

	@Override
	public void process(PacketSocket socket, Request request, Object[] inputs) throws ProtocolException3 {
		Settings params = request.getSettings();

		ConnectionInfo connectionInfo = null;
		try {
			connectionInfo = Request.parseCommand(params.commandText);
		} catch (Exception ex) {
			throw new ProtocolException3(16, ExceptionText.describe(ex));
		}
		
		RowsetResult result = null;

		// The read-only user name query is answered with the built-in rowset
		if (connectionInfo.name.equalsIgnoreCase("sp_oledb_ro_usrname")) {
			result = SchemaRowsetProvider.defaultSchemaRowset();
		}

		PacketBuffer buffer = new PacketBuffer();
		int headerCount = 0;
		if (result != null) {
			headerCount = writeRowset(socket, result, buffer, true);
		}

		// Writing the rowset may close the socket, so the final reply is sent only while it is
		// still open.
		if (!socket.isClosed()) {
			writeLoginPacket(socket, buffer, (short)0xE0, headerCount);
		}
	}
	
	
	@Override
	protected void writeLoginPacket(PacketSocket socket, PacketBuffer buffer, 
		short status, int headerCount) throws ProtocolException3 {

		// When rows were written, the packets already in the buffer are sent, then a count token
		// for headerCount rows is added.
		if (headerCount != 0) {
			writePackets(socket, (short)4, buffer, false);	
			PacketWriter2.writeCountToken(buffer, connection.context, 
				(short)17, (short)0xC1, headerCount);		
		}

		PacketWriter2.writeReturnStatus(buffer, 0);
		PacketWriter2.writeTextPointerUpdate(buffer, connection.context,
					(short)0x00, (short)0xE0, (long)0);

		// The final call is given true, which ends the reply.
		writePackets(socket, (short)4, buffer, true);
	}
}
