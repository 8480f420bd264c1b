package QualaRex;

import java.util.ArrayList;

/**
 * One TDS command: it runs a request and writes its answer as a token stream (column metadata,
 * rows, DONE tokens) in tabular-result packets (type 4) through the session.
 */
abstract class ControlOperation {

	/** Set by writeColumns: per column, true when the column is a key column. */
	protected boolean[] columnFlags = new boolean[0];

	public abstract void execute(SessionHandler session, Request request, Object[] params) throws ProtocolException;

	/**
	 * Runs the request's SQL through the driver on conn. behavior 0 runs it, 2 asks for the
	 * schema only. The affected row count goes to affected[0] when affected has a slot.
	 */
	protected MetadataCursor runRequest(SessionHandler session, Request request, int behavior, OfxConnection conn,
			int[] affected) throws ProtocolException {
		try {
			ColumnInfo6 q = ColumnInfo6.parse(request.getText());
			QueryExecutor engine = new QueryExecutor();
			engine.setSession(conn);
			engine.setCommandType(1);
			engine.setStatement(q);

			CacheQueryExecutor qi = new CacheQueryExecutor(conn);
			qi.queryEngine = engine;
			qi.commandType = behavior;
			AbstractResultSet rs = qi.execute(q);
			if (affected != null && affected.length > 0 && qi.rowsAffected != null && qi.rowsAffected.length > 0) {
				affected[0] = qi.rowsAffected[0];
			}
			return new MetadataCursor(request.getStatement(), rs, session.getHandle());
		} catch (ProtocolException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ProtocolException(16, ErrorUtil.getMessage(ex));
		}
	}

	/**
	 * Writes the COLMETADATA token of result. The flag bits are 1 for primary key, 4 for not
	 * nullable and 0x10 for unique.
	 */
	protected void writeColumns(SessionHandler session, RowsetResult result, DataWriter w) throws ProtocolException {
		try {
			int count = result.getColumnCount();
			columnFlags = new boolean[count];
			w.writeByte(-127);
			w.writeShortLE(count);
			ColumnInfo col = new ColumnInfo();
			for (int i = 0; i < count; i++) {
				short flags = 0;
				result.describeColumn(i, col);
				if (col.primaryKey) {
					flags |= 1;
				}
				if (!col.nullable) {
					flags |= 4;
				}
				if (col.unique) {
					flags |= 0x10;
				}
				columnFlags[i] = col.primaryKey;
				TdsProtocol.writeColumnFull(w, session.getHandle(), null, col.name, 0, col.type, (short) col.size,
						(byte) col.scale, (byte) col.precision, flags, session.getTokenInfo());
			}
		} catch (ProtocolException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ProtocolException(20, ErrorUtil.getMessage(ex));
		}
	}

	/**
	 * Writes the column metadata (when withColumns) and one ROW token per row of result, sending
	 * the buffered bytes after each row. Returns the number of rows.
	 */
	protected int writeRows(SessionHandler session, RowsetResult result, DataWriter w, boolean withColumns)
			throws ProtocolException {
		if (withColumns) {
			writeColumns(session, result, w);
		}
		int count = result.getColumnCount();
		ArrayList<ColumnInfo> cols = new ArrayList<ColumnInfo>();
		for (int i = 0; i < count; i++) {
			ColumnInfo col = new ColumnInfo();
			result.describeColumn(i, col);
			cols.add(col);
		}
		int rows = 0;
		try {
			while (!session.isClosed() && result.next()) {
				w.writeByte(-47);
				for (int i = 0; i < count; i++) {
					ColumnInfo col = cols.get(i);
					TdsProtocol.writeValue(w, session.getHandle(), col.type, session.getTokenInfo(), col.size,
							(short) col.scale, (short) col.precision, result.getValue(i));
				}
				rows++;
				sendPacket(session, (short) 4, w, false);
			}
		} catch (ProtocolException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ProtocolException(20, ErrorUtil.getMessage(ex));
		}
		return rows;
	}

	/**
	 * Sends result as one complete answer: columns, rows and a DONE token with the row count for
	 * the command code curCmd. more marks that another result follows.
	 */
	protected void sendResult(SessionHandler session, RowsetResult result, short curCmd, boolean more)
			throws ProtocolException {
		DataWriter w = new DataWriter();
		int rows = writeRows(session, result, w, true);
		if (more) {
			TdsProtocol.writeLongValue(w, session.getHandle(), (short) 0x11, curCmd, rows);
			sendPacket(session, (short) 4, w, false);
		} else {
			writeStatus(session, w, curCmd, rows);
		}
	}

	/**
	 * Ends the answer: a DONE token with the count, then the last packet.
	 */
	protected void writeStatus(SessionHandler session, DataWriter w, short curCmd, int count) throws ProtocolException {
		TdsProtocol.writeLongValue(w, session.getHandle(), (short) 0x10, curCmd, count);
		sendPacket(session, (short) 4, w, true);
	}

	/**
	 * Hands the buffered bytes to the session as packets of the given type and empties w; last
	 * ends the message.
	 */
	protected void sendPacket(SessionHandler session, short type, DataWriter w, boolean last) {
		byte[] data = w.toByteArray();
		w.reset();
		session.sendPacket(type, data, last ? 3 : 0);
	}
}
