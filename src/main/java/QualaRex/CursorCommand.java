/*
 * Serves a cursor-style request on a session. The constructor takes the SQL text and three option
 * integers from the request parameters and assigns a cursor id. sendResultSetMetadata runs the SQL
 * to get its column schema, then streams column descriptors, table names, column flags and output
 * parameters. insertRow turns a parameter list into a parameterized INSERT on a named table, and
 * closeCursor sends a bare completion reply. Each reply is built in a DataWriter and pushed with
 * sendPacket: intermediate pieces pass false and the closing piece passes true.
 */
package QualaRex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CursorCommand extends ControlOperation {

    /**
     * Shared by all instances and advanced only in nextId, so ids differ across cursors until the
     * counter wraps.
     */
    private static int instanceCounter = 0;

    private static int OPTION_BIT1 = 0x00000001;
    private static int OPTION_BIT2 = 0x00000002;

    /**
     * Value that insertRow compares against its second request parameter; it is the only operation
     * insertRow handles.
     */
    private static int CMD_INSERT = 0x00000004;

    private static int OPTION_BIT8 = 0x00000008;
    private static int OPTION_BIT16 = 0x00000010;
    private static int OPTION_BIT32 = 0x00000020;
    private static int OPTION_BIT64 = 0x00000040;

    private SessionHandler session;
    private String sql;
    private int cursorId;
    /**
     * Captured once in the constructor and passed to every TdsProtocol write here, except in
     * writeColumnDescriptors and writeTableName, which read the handle from the session again.
     */
    private long handle;
    private int cursorType;
    private int lockType;
    private int scrollOptions;

    public CursorCommand(SessionHandler session, RestrictionEntry[] requestParams) throws ProtocolException {
        this.session = session;

        // More than five parameters is rejected with code 16. Fewer than five makes the indexing
        // below throw, and the catch turns that into the same code.
        if (requestParams.length > 5) {
            throw new ProtocolException(16, "Parameters are invalid.");
        }

        try {
            handle = this.session.getHandle();
            cursorId = nextId();
            // Index 0 is not read. Index 1 holds the SQL, and indexes 2 to 4 hold cursor type,
            // lock type and scroll options, each 0 when null; a value of another type fails its
            // cast and is reported as code 16.
            sql = (String)requestParams[1].value;
            cursorType = requestParams[2].value == null ? 0 : ((Integer)requestParams[2].value).intValue();
            lockType = requestParams[3].value == null ? 0 : ((Integer)requestParams[3].value).intValue();
            scrollOptions = requestParams[4].value == null ? 0: ((Integer)requestParams[4].value).intValue();
        } catch (Exception e) {
            throw new ProtocolException(16, StringUtil.getErrorMessage(e));
        }
    }

    /**
     * Left empty; this command's replies come from sendResultSetMetadata, insertRow and
     * closeCursor instead.
     */
    @Override
    public void execute(SessionHandler socket, Request request, Object[] rpcResults) throws ProtocolException {
        // do nothing
    }

    public void sendResultSetMetadata() throws ProtocolException {
        try {
            // The statement must name a table, since that name's namespace selects the connection
            // the SQL runs on.
            Request request = Request.parse(sql);
            ConnectionInfo table = Request.parseTableName(request.getStatement().tableName);
            OfxConnection conn = session.getConnection(table.namespace);
            // This one schema feeds both the column descriptors and the column flags, so both list
            // columns in the same order.
            MetadataCursor schema = runRequest(session, request, 2, conn, null);
            DataWriter w = new DataWriter();

            // Pieces reach the client in this order: descriptors, table names, column flags, then
            // status and output parameters; each helper sends its piece as a non-final packet.
            writeColumnDescriptors(session, schema, w);
            writeTableName(session, table, w);
            writeColumnFlags(session, schema, w);

            TdsProtocol.writeTextPointer(w, handle, (short) 0x0011, (short) 0x00c1, 0);
            TdsProtocol.writeReturnStatus(w, 0);

            ColumnType intType = ColumnType.newInteger((short) 4);
            // Output parameters at ordinals 0, 2, 3 and 4 carry the cursor id and the fixed values
            // 2, 4 and 65535, all as size-4 integers.
            TdsProtocol.writeRpcParam(w, handle, (short) 0, null, (byte)0x01, 0, (short) 0, intType, cursorId);
            TdsProtocol.writeRpcParam(w, handle, (short) 2, null, (byte)0x01, 0, (short) 0, intType, 2);
            TdsProtocol.writeRpcParam(w, handle, (short) 3, null, (byte)0x01, 0, (short) 0, intType, 4);
            TdsProtocol.writeRpcParam(w, handle, (short) 4, null, (byte)0x01, 0, (short) 0, intType, 65535);
            TdsProtocol.writeTextPointerUpdate(w, handle, (short) 0, (short) 0x00e0, 0);

            // The only send here with the final flag set, ending the reply.
            sendPacket(session, (short) 4, w, true);
        } catch (Exception e) {
            // Any failure, including a ProtocolException from a helper, is rewrapped with code 0
            // and its message.
            throw new ProtocolException(0, StringUtil.getErrorMessage(e));
        }
    }

    /**
     * Sends only a zero return status and the closing update token, as one final packet.
     */
    public void closeCursor() throws ProtocolException {
        try {
            DataWriter w = new DataWriter();
            TdsProtocol.writeReturnStatus(w, 0);
            TdsProtocol.writeTextPointerUpdate(w, handle, (short) 0, (short) 0x00e0, 0);
            sendPacket(session, (short) 4, w, true);
        } catch (Exception e) {
            throw new ProtocolException(0, StringUtil.getErrorMessage(e));
        }
    }

    public int getCursorId() {
        return cursorId;
    }

    public void insertRow(RestrictionEntry[] requestParams) throws ProtocolException {
        try {
            DataWriter w = new DataWriter();

            // Index 1 must equal CMD_INSERT for the insert to run; any other value ends in the
            // unsupported-command error. Index 3 names the target table, and its namespace picks
            // the connection.
            int cursorId = (Integer)requestParams[1].value;
            int state = ((Integer)requestParams[2].value).intValue();
            ConnectionInfo table = Request.parseTableName((String) requestParams[3].value);
            OfxConnection conn = session.getConnection(table.namespace);
            if (cursorId == CMD_INSERT) {
                // Column values start at index 4, so at least one must be present.
                if (requestParams.length < 5) {
                    throw new ProtocolException(0,
                            "Invalid parameters of cursor operation insert.");
                }

                List<ColumnValue2> colList = new ArrayList<ColumnValue2>();
                StringBuffer buffer = new StringBuffer();
                StringBuffer colBuff = new StringBuffer();
                colBuff.append("INSERT INTO ").append(quoteIdentifier(table.suffix)).append(" (");
                // Each value becomes a bracket-quoted column named by its parameter name minus the
                // first character, bound to p1, p2 and so on; values "@Id" and "@Name" at indexes
                // 4 and 5 on table T give INSERT INTO [T] ([Id],[Name]) VALUES (@p1,@p2).
                for (int i = 4; i < requestParams.length; i++) {
                    String colName = requestParams[i].name.substring(1);
                    String paramName = "p" + (i - 3);
                    Object colVal = requestParams[i].value;
                    colList.add(new ColumnValue2(paramName, colVal));
                    colBuff.append(quoteIdentifier(colName));
                    if(i < requestParams.length -1) { colBuff.append(","); }
                    buffer.append("@").append(paramName);
                    if(i < requestParams.length -1) { buffer.append(","); }
                }
                colBuff.append(") VALUES (").append(buffer.toString()).append(")");

                ColumnInfo6 q = ColumnInfo6.fromSql(colBuff.toString());
                // One-element array lets executeInsert hand back the affected-row count, which is
                // then written as the last field of the text pointer token.
                int[] rowsAffected = new int[1];
                executeInsert(q, conn, colList, rowsAffected);
                TdsProtocol.writeTextPointer(w, handle, (short) 0x0011, (short) 0x00c3, rowsAffected[0]);
                TdsProtocol.writeReturnStatus(w, 0);
                TdsProtocol.writeTextPointerUpdate(w, handle, (short) 0, (short) 0x00e0, 0);
                sendPacket(session, (short) 4, w, true);
            } else {
                throw new ProtocolException(0, "Unsupported cursor command.");
            }
        } catch (Exception e){
            // ProtocolExceptions raised above, such as the unsupported-command one, are also
            // caught here and rewrapped with code 0.
            throw new ProtocolException(0, StringUtil.getErrorMessage(e));
        }
    }

    /**
     * Wraps the name in square brackets and doubles any closing bracket inside, so "a]b" becomes
     * "[a]]b]".
     */
    private static String quoteIdentifier(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }

    /**
     * Successive calls return 1, 2, 3 up to 16777214; the call that would reach 16777215 resets
     * the counter and returns 0, and counting then restarts at 1.
     */
    private static int nextId() {
        instanceCounter++;
        if (instanceCounter == 16777215) {
            instanceCounter = 0;
        }
        return instanceCounter;
    }

    private void writeColumnDescriptors(SessionHandler session, RowsetResult schema, DataWriter w) throws IOException, ProtocolException{
        ColumnInfo col;
        long handle = session.getHandle();
        TokenInfo tc = session.getTokenInfo();

        // The count includes one extra column for the ROWSTAT entry written after the loop.
        int cnt = schema.getColumnCount() + 1;
        w.writeByte(-127);
        w.writeShortLE(cnt);

        // One ColumnInfo is passed to describeColumn for each index and read right after.
        col = new ColumnInfo();

        for (int i = 0; i < schema.getColumnCount(); i++) {
            // Flag bits are 1 for a primary key, 4 for a non-nullable column and 0x10 for a unique
            // one, so a unique, non-null primary key gets 0x15.
            short flags = 0;
            schema.describeColumn(i, col);
            if (col.primaryKey) {
                flags |= 1;
            }
            if (!col.nullable) {
                flags |= 4;
            }
            if (col.unique) {
                flags |= 0x10;
            }

            TdsProtocol.writeColumnFull(w, handle, null, col.name, 0, col.type, (short)col.size, (byte)col.scale, (byte)col.precision, flags, tc);
            sendPacket(session, (short) 4, w, false);
        }

        TdsProtocol.writeColumnFull(w, handle, null, "ROWSTAT", 0, (byte) 56, (short)4, (byte)0, (byte)0, (short)0, tc);
        sendPacket(session, (short) 4, w, false);
    }

    private void writeTableName(SessionHandler session, ConnectionInfo table, DataWriter w) throws ProtocolException {
        // Name parts are written in the order namespace, name, suffix.
        String[] name = {table.namespace, table.name, table.suffix};
        TdsProtocol.writeTableNames(w, this.session.getHandle(), name);
        sendPacket(session, (short) 4, w, false);
    }

    private void writeColumnFlags(SessionHandler session, RowsetResult schema, DataWriter w) throws ProtocolException {
        try {
            ColumnInfo col;
            int cnt = schema.getColumnCount();

            // Length is three bytes per entry, one entry per column plus one for ROWSTAT; three
            // columns give (3 + 1) * 3 = 12.
            w.writeByte(-91);
            w.writeShortLE((cnt + 1) * 3);

            col = new ColumnInfo();

            for (int i = 0; i < cnt; i++) {
                schema.describeColumn(i, col);
                // Each entry holds the 1-based column ordinal cast to a byte, the value 1, and
                // flag 8 for a unique column or 0 otherwise.
                int flags = col.unique ? 8 : 0;
                TdsProtocol.writeThreeBytes(w, (byte)(i + 1), (byte) 1, (byte)flags);
            }

            // The ROWSTAT entry uses ordinal cnt + 1, value 0 and flag 20.
            TdsProtocol.writeThreeBytes(w, (byte)(cnt + 1), (byte) 0,
                    (byte) 20);
            sendPacket(session, (short) 4, w, false);
        } catch (Exception e) {
            throw new ProtocolException(0, StringUtil.getErrorMessage(e));
        }
    }

    /**
     * Runs the statement through a QueryExecutor set to command type 1, wrapped by a
     * CacheQueryExecutor. The wrapper takes its mode from that executor and gets the bound
     * parameters in list order; failures are reported with code 15.
     */
    private void executeInsert(ColumnInfo6 q, OfxConnection conn, List<ColumnValue2> params, int[] rowsAffected) throws ProtocolException {
        try {
            QueryExecutor engine = new QueryExecutor();
            engine.setSession(conn);
            engine.setCommandType(1);
            engine.setStatement(q);

            CacheQueryExecutor qi = new CacheQueryExecutor(conn);
            qi.queryEngine = engine;
            qi.commandType = 0;
            qi.mode = engine.getCommandType();

            if (params != null) {
                for (ColumnValue2 p : params) {
                    qi.getParameters().add(p);
                }
            }

            qi.execute(q);
            // The count is copied out only when the caller passed a non-empty array.
            if (rowsAffected != null && rowsAffected.length > 0) {
                rowsAffected[0] = qi.rowsAffected[0];
            }
        } catch (Exception e) {
            throw new ProtocolException(15, ErrorUtil.getMessage(e));
        }
    }
}
