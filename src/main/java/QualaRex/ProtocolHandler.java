/*
 * Server side of a binary client/server wire protocol for one connection: it builds the handshake
 * packet, parses the client's handshake reply and turns each later command into response packets.
 * executeCommand is the per-command entry point. It calls dispatchCommand, which runs SQL text,
 * prepared-statement and metadata commands through objects obtained from the ProtocolSession. It
 * then serializes each returned object (OK, EOF, result set, field list, prepare result or error)
 * into one byte array. Prepared statements live in a per-handler list looked up by id, and
 * charsets come from the session variables with latin1 as fallback. createHandshakePacket must run
 * before processHandshakeResponse, because it stores the scramble that authentication reads back.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

class ProtocolHandler extends CommandHandlerBase
{
    /**
     * Prebuilt fallback returned by createOkPacketWithInfo when writing throws IOException. It
     * ignores the requested sequence and contents.
     */
    private static byte[] okPacketBytes = { 0x07, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00 };

    /**
     * Prebuilt fallback returned by createErrorPacket when writing throws IOException, whatever
     * error code was given.
     */
    private static byte[] errorPacketBytes = { 0x0a, 0x00, 0x00, 0x01, (byte) 0xff, 0x17, 0x04, 0x23,
            0x30, 0x38, 0x53, 0x30, 0x31, 0x00 };

    static public String singleCharWildcard = "_";
    static public String anyCharWildcard = "%";

    /**
     * Operation names passed to connection.allowConnection. getStatementKeyword picks one per
     * statement, and METADATA covers database switches, field lists, connect-time selection and
     * every other statement kind.
     */
    private static String selectKeyword = "SELECT";
    private static String insertKeyword = "INSERT";
    private static String updateKeyword = "UPDATE";
    private static String deleteKeyword = "DELETE";
    private static String metadataKeyword = "METADATA";

    private static final int PROTOCOL_VERSION = 10;
    /**
     * Capability bits sent in the handshake. createHandshakePacket may add bits and then splits
     * the value into a low and a high 16-bit half.
     */
    private static final int SERVER_CAPABILITIES = 0x8A200;

    /**
     * Written into the status slot of the handshake by createHandshakePacket.
     */
    private static final int RESULT_SET_TYPE = 2;

    /**
     * Looked up once. utf8 is announced as the server charset in the handshake, latin1 encodes
     * handshake strings, and latin1 is also the fallback when a session charset name is unknown.
     */
    private static CharsetInfo utf8Charset = CharsetInfo.findByName("utf8");
    private static CharsetInfo latin1Charset = CharsetInfo.findByName("latin1");

    private ProtocolSession connection;

    /**
     * Holds the PreparedStatementBase objects added by prepareStatement and removed by
     * closeStatement; findStatement searches it by id.
     */
    private Vector preparedStatements;

    /**
     * Holds the 32-bit flag word read from the client's handshake reply. Its 0x800 and 0x200 bits
     * drive the SSL and version checks there, and getServerStatus exposes it.
     */
    private int serverStatus;
    private String userName;
    private String databaseName;
    /**
     * defaultDatabase and currentCatalog are only set together, by selectDatabase, from the
     * matched entry's name and value.
     */
    private String defaultDatabase;
    private String currentCatalog;

    /**
     * The last command passed to executeCommand, exposed through getCommand.
     */
    ServerResponse command;
    /**
     * Cleared at the start of each executeCommand and set by cancel(). Only writeRowData's
     * streaming loop checks it.
     */
    private boolean cancelled;
    /**
     * When true, the handshake advertises the 0x800 capability, which lets
     * processHandshakeResponse return false for an SSL request.
     */
    private boolean sslRequested;

    public ProtocolHandler(boolean sslRequested, ProtocolSession connection)
            throws IndexException
    {
        // A null session is rejected up front, since every handshake step, session variable and
        // command goes through it.
        if (connection == null)
        {
            throw new IndexException(3, MessageCatalog.format("The connection cannot be null."));
        }

        this.connection = connection;
        this.preparedStatements = new Vector();

        this.currentCatalog = null;
        this.serverStatus = 0;
        this.userName = null;
        // databaseName starts as authPluginNative. It is what connection.authenticate receives
        // unless the handshake reply names another plugin in its catalog slot.
        this.databaseName = authPluginNative;
        this.defaultDatabase = null;

        this.command = null;
        this.cancelled = false;

        this.sslRequested = sslRequested;
    }

    public String getDefaultDatabase()
    {
        return this.defaultDatabase;
    }

    public ServerResponse getCommand()
    {
        return command;
    }

    public int getServerStatus()
    {
        return this.serverStatus;
    }

    /**
     * The flag is only observed between streamed rows, so a cancel takes effect at the next
     * fetched row and never for buffered result sets.
     */
    public void cancel()
    {
        synchronized (this)
        {
            this.cancelled = true;
        }
    }

    /**
     * Decodes a raw command packet using the current result charset id from the session.
     */
    public ServerResponse readCommand(byte[] packet) throws IndexException
    {
        return ServerResponse.parse(packet, getServerCharsetId());
    }

    /**
     * Runs one command and returns all its response packets joined together, or null when nothing
     * is to be sent. Any failure collapses into a single error packet carrying the incoming
     * sequence number.
     */
    public byte[] executeCommand(byte sequence, ServerResponse command)
    {
        // Stored before dispatch so getCommand reflects the command being run, and the cancel flag
        // is reset for this command.
        this.command = command;
        this.cancelled = false;

        // {{{执行命令.
        Object result = null;
        ErrorCode errorCode = null;
        // Computed once, so every statement in a batch is encoded with the same charset.
        int resultCharsetId = getServerCharsetId();

        try
        {
            result = dispatchCommand(this.command, resultCharsetId);

            // An ErrorCode result skips serialization and goes straight to the error path below.
            if (result instanceof ErrorCode)
            {
                errorCode = (ErrorCode) result;
            }
        } catch (Exception e)
        {
            errorCode = ErrorCode.UNKNOWN_ERROR.withMessage(ErrorUtil.getMessage(e));
        }
        // }}}

        // {{{处理响应.
        if (errorCode == null)
        {
            try
            {
                Object[] results = null;

                // A batch of SQL statements yields an array. A single result is wrapped so that
                // both cases share the loop.
                if (result instanceof Object[])
                {
                    results = (Object[]) result;
                } else
                {
                    results = new Object[] { result };
                }

                PacketWriter buffer = new PacketWriter();
                // Held in a one-element array so writeRowData can advance the counter for each
                // packet it writes. The other writers only get a copy of the value.
                byte[] sequenceNumber = { sequence };
                boolean moreResults = false;

                for (int i = 0; i < results.length; i++)
                {// 遍历所有执行结果.
                    // Every result except the last sets the more-results bit in its OK or EOF
                    // packet. For example, with three results, indexes 0 and 1 set it.
                    moreResults = i + 1 < results.length;
                    Object response = results[i];

                    // Each response object is handed to connection.sendMessage before it is
                    // written.
                    this.logResponse(response);

                    if (response instanceof OkPacket)
                    {// 写OK响应包.
                        buffer.writeBytes(this.createOkPacket(sequenceNumber[0],
                                (OkPacket) response, moreResults));

                    } else if (response instanceof ResultInfo)
                    {// 写EOF响应包.
                        ResultInfo ep = (ResultInfo) response;
                        // EOF packets carry the ResultInfo's own warning count and status flags.
                        buffer.writeBytes(this.createEofPacket(sequenceNumber[0],
                                ep.getWarningCount(), ep.getStatusFlags(), moreResults));

                    } else if (response instanceof ResultSet2)
                    {// 写结果集响应包.
                        this.writeRowData(buffer, sequenceNumber, (ResultSet2) response, moreResults);
                        ((ResultSet2) response).close();

                    } else if (response instanceof ItemArray)
                    {// 写字段列表响应包.
                        ItemArray fl = (ItemArray) response;
                        this.writeFieldPackets(buffer, sequenceNumber[0], fl, moreResults);

                    } else if (response instanceof ErrorCode)
                    {// 写错误响应包.
                        buffer.writeBytes(this
                                .createErrorPacket(sequenceNumber[0],
                                        (ErrorCode) response));

                    } else if (response instanceof ResultSetData)
                    {// 写预编译语句响应包.
                        this.writeResultSet(buffer, sequenceNumber[0],
                                (ResultSetData) response, moreResults);

                    } else if (response instanceof Ack)
                    {

                    }

                    // Advances once per result after its writer finishes. For a result set this
                    // comes after writeRowData's own advances, so the final EOF's number plus one
                    // starts the next result.
                    sequenceNumber[0]++;
                }

                byte[] responsePackets = buffer.toByteArray();
                // An empty buffer means no reply packet is sent, for example when the only result
                // is an Ack from closing a statement or sending long data.
                return (responsePackets.length == 0) ? null : responsePackets;

            } catch (IndexException e)
            {
                // Packet-building failures become PACKET_ERROR and fall through to the error path.
                errorCode = ErrorCode.PACKET_ERROR.withMessage(ErrorUtil.getMessage(e));
            } catch (IOException e)
            {
                errorCode = ErrorCode.PACKET_ERROR.withMessage(ErrorUtil.getMessage(e));
            }
        }
        // }}}

        // {{{处理异常.
        if (result instanceof ResultSet2)
        {
            ((ResultSet2) result).close();
        }

        if (errorCode == null)
        {
            errorCode = ErrorCode.UNKNOWN_ERROR;
        }

        // The error is passed to sendMessage like any other response and sent under the original
        // sequence number. Any packets already buffered are discarded.
        this.logResponse(errorCode);
        return this.createErrorPacket(sequence, errorCode);
        // }}}
    }

    /**
     * Parses a 4-byte packet header into result[0] (the 3-byte length) and result[1] (the sequence
     * byte), so result needs room for two ints.
     */
    public void readPacketHeader(byte[] header, int[] result) throws IndexException
    {
        OfxByteReader mr = new OfxByteReader(header);
        SessionVariables state = this.getSessionState();

        try
        {
            int packetLength = mr.readUnsignedMedium();
            // With MAX_ALLOWED_PACKET unset, the limit reads as 0, so only an empty packet passes.
            long maxPacketSize = state.getLong(SessionVariables.MAX_ALLOWED_PACKET, 0);

            if (packetLength < 0 || packetLength > maxPacketSize)
            {
                throw new IndexException(1,
                        MessageCatalog.format("Invalid packet size."));
            }

            int sequenceNumber = mr.readUnsignedByte();

            result[0] = packetLength;
            result[1] = sequenceNumber;

        } catch (Exception e)
        {
            // Every failure, including the size check above, is rethrown as code 1 with the
            // original message.
            throw new IndexException(1, ErrorUtil.getMessage(e));
        }
    }

    /**
     * 处理握手包.
     * 
     * @param request
     * @return 握手是否已完成; 客户端请求SSL时为 false.
     * @throws IndexException
     */
    public boolean processHandshakeResponse(byte[] request) throws IndexException,
            AccessDeniedException2
    {
        // Reads the client's reply in this order: header, flags, max packet size, charset, 23
        // reserved bytes, user, auth bytes, then an optional catalog. Authentication happens
        // before any database is selected.
        OfxByteReader mr = new OfxByteReader(request);
        SessionVariables state = this.getSessionState();

        try
        {
            mr.readUnsignedMedium(); // 包长度.
            mr.readUnsignedByte(); // 序号.

            this.serverStatus = mr.readInt();
            long maxPacketSize = mr.readUnsignedInt();

            // A zero size means the client gave none, so the inherited maxPacketSize is stored
            // instead and readPacketHeader later has a real limit.
            if (maxPacketSize <= 0)
            {
                // 使用默认的包尺寸.
                maxPacketSize = this.maxPacketSize;
            }

            state.setVariable(SessionVariables.MAX_ALLOWED_PACKET, "" + maxPacketSize);

            // 当前连接使用的字符集编号.
            int charsetId = mr.readUnsignedByte();

            // An unknown charset id leaves both session charset variables unchanged.
            String javaEncoding = CharsetInfo.getJavaEncodingById(charsetId);
            if (javaEncoding != null)
            {
                // 同步字符集.
                state.setVariable(SessionVariables.CHARACTER_SET_CLIENT, javaEncoding);
                state.setVariable(SessionVariables.CHARACTER_SET_RESULTS, javaEncoding);
            }

            mr.readBytes(23);// 保留的23个字节.

            // A reply that ends after the reserved bytes with the 0x800 bit set is an SSL request.
            // Returning false tells the caller the handshake is not yet complete.
            if (!mr.hasMore() && (this.serverStatus & 0x800) == 2048)
            {// 客户端请求SSL, 握手尚未完成.
                return false;
            }

            this.userName = mr.readNulTerminatedString(charsetId);

            // The auth bytes are length-encoded. They are passed to authenticate together with the
            // scramble saved by createHandshakePacket.
            int seedLength = (int) mr.readEncodedLong();
            byte[] seed = mr.readBytes(seedLength);
            byte[] scramble = this.connection.getScramble();
            String catalogName = null;
            String password = null;

            if (mr.hasMore())
            {
                catalogName = mr.readNulTerminatedString(charsetId);
            }

            // A catalog slot holding one of the authPlugin* names is taken as the plugin for
            // authenticate, not as a catalog.
            if (isSpecialSchemaName(catalogName))
            {
                this.databaseName = catalogName;
                catalogName = null;
            }

            if (seed != null)
            {
                // Only for authPluginClear are the auth bytes decoded as NUL-terminated text and
                // passed as the password. Otherwise password stays null.
                if (this.databaseName != null && authPluginClear.equalsIgnoreCase(this.databaseName))
                {
                    password = new OfxByteReader(seed).readNulTerminatedString(charsetId); // 使用明文密码.
                }
            }

            this.connection.authenticate(this.databaseName, this.userName, password, seed, scramble);

            // If the catalog slot was consumed as a plugin name, any remaining bytes supply the
            // catalog instead. An empty name skips selection.
            if (catalogName != null || mr.hasMore())
            {
                if (catalogName == null)
                {
                    catalogName = mr.readNulTerminatedString(charsetId);
                }

                if (catalogName != null && catalogName.length() > 0)
                {
                    // Selecting a database on connect needs the same METADATA permission as
                    // changeDatabase.
                    if (!this.connection.allowConnection(metadataKeyword, catalogName, null))
                    {
                        throw new IndexException(4,
                                MessageCatalog.format("The operation '{0}' is denied by server.",
                                        new Object[] { metadataKeyword }));
                    }

                    String errorMessage = this.selectDatabase(catalogName);
                    if (errorMessage != null)
                    {
                        throw new IndexException(4, errorMessage);
                    }
                }
            }

            // Checked last, after authentication and database selection: a reply without the 0x200
            // bit is rejected.
            if ((this.serverStatus & 0x200) == 0)
            {
                throw new IndexException(4,
                        MessageCatalog.format("The protocol version must greater than 4.1."));
            }

            return true;
        } catch (IOException e)
        {
            // Short reads and other IO errors while parsing surface as code 3 with a fixed
            // message.
            throw new IndexException(3,
                    MessageCatalog.format("Invalid handshake authentication packet."));
        }
    }

    /**
     * 创建握手请求包,在客户端连接上时会发送此包.
     * 
     * @param sequence
     * @param threadId - 当前连接的ID.
     * @throws IndexException
     */
    public byte[] createHandshakePacket(byte sequence, int threadId)
            throws IndexException
    {
        // Writes the greeting in this order: protocol version, product version, thread id, first
        // seed part, capabilities low half, charset, status, capabilities high half, the byte 21,
        // ten reserved bytes, second seed part, then the plugin name.
        PacketWriter buffer = new PacketWriter();

        try
        {
            buffer.writeByte(PROTOCOL_VERSION);
            buffer.writeTerminatedString(ServerInfo.productVersion, latin1Charset.getId());
            buffer.writeInt(threadId);

            // 构建两个部分的随机数.
            byte[] randomNumber1 = generateAuthSeedPart1();
            byte[] randomNumber2 = generateAuthSeedPart2();
            // The 8-byte and 12-byte random parts are joined into a 20-byte scramble kept on the
            // connection for processHandshakeResponse.
            ByteArrayOutputStream scramble = new ByteArrayOutputStream();

            scramble.write(randomNumber1);
            scramble.write(randomNumber2);

            // 保存连接使用的擾碼.
            this.connection.setScramble(scramble.toByteArray());

            buffer.writeBytes(randomNumber1);
            buffer.writeByte(0);

            // 初始化服务器能力标志.
            int serverCapacities = SERVER_CAPABILITIES;

            // The 0x2000 bit is added only when connection.isReady() is true.
            if (this.connection.isReady())
            {
                serverCapacities |= 0x2000;
            }

            if (this.sslRequested)
            {// 具有SSL连接能力标识.
                serverCapacities |= 0x800;
            }

            // Capabilities are split across two 16-bit fields. For example, 0x8A200 gives a low
            // half of 0xA200 and a high half of 0x0008; with SSL requested, the low half becomes
            // 0xAA00.
            buffer.writeShort(serverCapacities & 0xFFFF);

            buffer.writeByte(utf8Charset.getId()); // 服务器所使用的字符集.

            buffer.writeShort(RESULT_SET_TYPE); // 当前连接的状态.

            buffer.writeShort((serverCapacities >>> 16) & 0xFFFF);
            buffer.writeByte(21);
            buffer.writeBytes(new byte[10]); // 保留的位.
            buffer.writeBytes(randomNumber2);
            buffer.writeByte(0);
            buffer.writeTerminatedString(authPluginNative, latin1Charset.getId());

            return buffer.toPacket(sequence);
        } catch (IOException e)
        {
            throw new IndexException(3,
                    MessageCatalog.format("Error creating handshake initialization packet."));
        }
    }

    public byte[] createOkPacket(byte sequence, OkPacket ok, boolean moreResults)
    {
        // The OK fields come from the OkPacket. A null message makes the packet carry the
        // generated Records/Warnings text instead.
        return this.createOkPacketWithInfo(sequence, ok.getAffectedRows(), ok.getInsertId(), ok.getWarningCount(), ok
                .getMessage(), moreResults);
    }

    public byte[] createOkPacket(byte sequence, boolean moreResults)
    {
        // Passes an empty status text, not null, so no Records line is generated.
        return this.createOkPacketWithInfo(sequence, 0, 0, 0, "", moreResults);
    }

    /**
     * Builds an OK packet: the length-encoded 0 marker, affected rows and insert id, then status
     * flags, warning count and status text.
     */
    public byte[] createOkPacketWithInfo(byte sequence, int affectedRows, int insertId,
            int warningCount, String statusInfo, boolean moreResults)
    {
        PacketWriter pb = new PacketWriter();
        int charsetId = this.getServerCharsetId();

        try
        {
            pb.writeLength(0L);
            pb.writeLength(affectedRows);
            pb.writeLength(insertId);

            // Status flags start at 2 and gain 8 when more results follow, giving 10 for a
            // non-final result. createEofPacket sets the same 8 bit.
            int serverStatusFlags = 2;

            if (moreResults)
            {
                serverStatusFlags |= 8;
            }

            pb.writeShort(serverStatusFlags);
            pb.writeShort(warningCount); // Warning Count.

            if (statusInfo == null)
            {
                // For example, affectedRows 3 and warningCount 0 give "Records: 3 Warnings: 0".
                statusInfo = String.format("Records: %d Warnings: %d", affectedRows, warningCount);
            }

            pb.writeString(statusInfo, charsetId);

            return pb.toPacket(sequence);
        } catch (IOException e)
        {
        }

        // Reached only if writing threw IOException.
        return ProtocolHandler.okPacketBytes;
    }

    /**
     * Builds an error packet: 0xFF marker, 2-byte code, '#', the SQLSTATE text, then the
     * NUL-terminated message, all under the given sequence.
     */
    public byte[] createErrorPacket(byte sequence, ErrorCode serverError)
    {
        PacketWriter result = new PacketWriter();
        int charsetId = this.getServerCharsetId();

        try
        {
            result.writeByte(0xFF); // 0xFF = -1
            result.writeShort(serverError.getCode());
            result.writeByte(35); // #

            // 写SQLSTATE(5位).
            result.writeString(serverError.getSqlState(), charsetId);

            // 写错误消息.
            result.writeTerminatedString(serverError.getMessage(), charsetId);

            // 使用当前包的SEQUENCE NUMBER.
            return result.toPacket(sequence);
        } catch (IOException e)
        {
        }

        return ProtocolHandler.errorPacketBytes;
    }

    /**
     * Writes the reply to a prepare request: a header with the statement id and counts, then a
     * field packet per parameter with a closing EOF, then the same for the columns. Each block is
     * omitted when its count is zero.
     */
    public void writeResultSet(PacketWriter buffer, byte sequence, ResultSetData resultSet,
            boolean moreResults) throws IndexException
    {
        PacketWriter pb = new PacketWriter();
        this.getServerCharsetId();

        try
        {
            pb.writeByte(0); // OK状态.
            pb.writeInt(resultSet.getStatementId()); // id.
            pb.writeShort(resultSet.getColumnCount()); // column count.
            pb.writeShort(resultSet.getParameterCount()); // param count.
            pb.writeByte(0); // reserved.
            pb.writeShort(0); // warning count.
            // Incremented before writing, so the header still goes out under the original number.
            // For example, starting at 1: header 1, two parameters 2 and 3, their EOF 4, columns
            // from 5.
            sequence++;
            buffer.writeBytes(pb.toPacket((byte) (sequence - 1)));

            // 写出Param包.
            if (resultSet.getParameterCount() > 0)
            {
                for (int i = 0; i < resultSet.getParameterCount(); i++)
                {
                    Item item = resultSet.getParameter(i);
                    buffer.writeBytes(this.createFieldPacket(sequence++, item, "", false));
                }

                buffer.writeBytes(this.createEofPacket(sequence++, 0, 0, moreResults));
            }

            // 写出Column包.
            if (resultSet.getColumnCount() > 0)
            {
                for (int i = 0; i < resultSet.getColumnCount(); i++)
                {
                    Item item = resultSet.getColumn(i);
                    buffer.writeBytes(this.createFieldPacket(sequence++, item, "", false));
                }

                buffer.writeBytes(this.createEofPacket(sequence++, 0, 0, moreResults));
            }
        } catch (IOException e)
        {
            throw new IndexException(3, ErrorUtil.getMessage(e));
        }
    }

    /**
     * Writes a complete result set: a header with the column count, one field packet per column
     * naming the result set's table, an EOF, the row packets, then a final EOF. sequence[0] is
     * advanced for every packet except the last.
     */
    private void writeRowData(PacketWriter buffer, byte[] sequence, ResultSet2 resultSet, boolean moreResults)
            throws IndexException
    {
        if (resultSet == null)
        {
            throw new IndexException(3, MessageCatalog.format("The data packet cannot be null."));
        }

        try
        {
            // 写数据头.
            byte[] data = this.createResultSetHeader(sequence[0]++, resultSet
                    .getColumnCount(), null);
            buffer.writeBytes(data);

            // 写字段列表.
            for (int i = 0; i < resultSet.getColumnCount(); i++)
            {
                Item item = resultSet.getColumn(i);
                data = this.createFieldPacket(sequence[0]++, item, resultSet.getTableName(), false);
                buffer.writeBytes(data);
            }

            // 写字段结束包.
            data = this.createEofPacket(sequence[0]++, 0, 0, moreResults);
            buffer.writeBytes(data);

            // 写记录.
            if (resultSet.isStreaming())
            {
                // Streaming sets are pulled one row at a time with fetchNext until it returns
                // false. Each row is read from the cursor's current position (index -1).
                while (true)
                {
                    // 使用流式读取数据.
                    boolean hasRow = resultSet.fetchNext();

                    if (!hasRow)
                    {
                        break;
                    }

                    // A cancel returns right after the current fetch, without writing that row or
                    // the final EOF packet.
                    if (this.cancelled)
                    {
                        return;
                    }

                    data = this.createRowPacket(sequence[0]++, resultSet, -1);
                    buffer.writeBytes(data);
                }
            } else
            {
                // Buffered sets are written by row index, from 0 to getRowCount() - 1.
                for (int i = 0; i < resultSet.getRowCount(); i++)
                {
                    data = this.createRowPacket(sequence[0]++, resultSet, i);
                    buffer.writeBytes(data);
                }
            }

            // Not post-incremented, because executeCommand advances the counter after this
            // returns. For example, two columns and two rows starting at 1: header 1, fields 2-3,
            // EOF 4, rows 5-6, final EOF 7, and the next result starts at 8.
            data = this.createEofPacket(sequence[0], 0, 0, moreResults);
            buffer.writeBytes(data);
        } catch (IOException e)
        {
            throw new IndexException(3, MessageCatalog.format("Error creating EOF packet."));
        }
    }

    /**
     * Answers a field-list request with one field packet per item, including the extra
     * default-value bytes, then an EOF. Since null is passed, the table slot falls back to
     * defaultDatabase.
     */
    private void writeFieldPackets(PacketWriter buffer, byte sequence, ItemArray fl, boolean moreResults)
            throws IndexException
    {
        try
        {
            for (int i = 0; i < fl.size(); i++)
            {
                Item item = fl.getItem(i);
                byte[] data = this.createFieldPacket(sequence++, item, null, true);
                buffer.writeBytes(data);
            }

            byte[] data = this.createEofPacket(sequence++, 0, 0, moreResults);
            buffer.writeBytes(data);
        } catch (IOException e)
        {
            throw new IndexException(3, MessageCatalog.format("Error creating field packet."));
        }
    }

    /**
     * Only an extraValues array of exactly one element adds a second length-encoded value; the one
     * call here passes null.
     */
    private byte[] createResultSetHeader(byte sequence, int fieldCount, int[] extraValues)
            throws IndexException
    {
        PacketWriter buffer = new PacketWriter();

        try
        {
            // 写字段数量.
            buffer.writeLength(fieldCount);

            // 扩展信息.
            if (extraValues != null && extraValues.length == 1)
            {
                buffer.writeLength(extraValues[0]);
            }

            return buffer.toPacket(sequence);
        } catch (IOException e)
        {
            throw new IndexException(3,
                    MessageCatalog.format("Error creating result set header packet."));
        }
    }

    /**
     * Field definition packet: catalog "def", then defaultTable (or defaultDatabase when it is
     * null), the item's table and original table, name and original name, then a fixed-length
     * block of charset, width, type, flags and decimals.
     */
    private byte[] createFieldPacket(byte sequence, Item item, String defaultTable, boolean isEof)
            throws IndexException
    {
        PacketWriter buffer = new PacketWriter();
        int charsetId = this.getServerCharsetId();
        String tableName = defaultTable == null ? this.defaultDatabase
                : defaultTable;

        try
        {
            buffer.writeLengthPrefixedString("def", charsetId);
            buffer.writeLengthPrefixedString(tableName, charsetId);
            buffer.writeLengthPrefixedString(item.getTable(), charsetId);
            buffer.writeLengthPrefixedString(item.getOriginalTable(), charsetId);

            buffer.writeLengthPrefixedString(item.getName(), charsetId);
            buffer.writeLengthPrefixedString(item.getOriginalName(), charsetId);

            buffer.writeByte(0x0C); // 固定的信息长度.

            buffer.writeShort(item.getCharsetId()); // CharSet编号.
            buffer.writeInt(item.getColumnLength()); // Column Width.

            // 数据类型.
            int fieldType = item.getType();

            // Type code 16 is sent as 3; every other type passes through unchanged.
            if (fieldType == 16)
            {
                fieldType = 3;
            }

            buffer.writeByte(fieldType);

            buffer.writeShort(item.getFlags());
            buffer.writeByte(item.getDecimals());
            buffer.writeShort(0);

            // Only field-list responses append these two trailing bytes.
            if (isEof)
            {
                buffer.writeByte(1);
                buffer.writeByte(0x30);//default value
            }

            return buffer.toPacket(sequence);
        } catch (IOException e)
        {
            throw new IndexException(3, MessageCatalog.format("Error creating field packet."));
        }
    }

    /**
     * EOF packet: 0xFE marker, warning count, then status flags with 8 added when more results
     * follow. For example, flags 0 become 8.
     */
    private byte[] createEofPacket(byte sequence, int warningCount, int flags, boolean moreResults)
            throws IndexException
    {
        PacketWriter buffer = new PacketWriter();

        try
        {
            buffer.writeByte(0xFE);
            buffer.writeShort(warningCount);

            if (moreResults)
            {
                flags |= 8;
            }

            buffer.writeShort(flags);

            return buffer.toPacket(sequence);
        } catch (IOException e)
        {
            throw new IndexException(3, MessageCatalog.format("Error creating EOF packet."));
        }
    }

    /**
     * Builds one row packet. rowIndex is only used for text rows; binary rows always read the
     * current row through index -1.
     */
    private byte[] createRowPacket(byte sequence, ResultSet2 resultSet, int rowIndex)
            throws IndexException
    {
        PacketWriter buffer = new PacketWriter();
        int charsetId = this.getServerCharsetId();
        boolean useBinaryProtocol = resultSet.isBinary();

        try
        {
            // Binary rows start with byte 0 and a null bitmap. For example, 7 columns need (7+9)/8
            // = 2 bytes, and column 6 sets bit 0 of byte 1.
            if (useBinaryProtocol)
            {
                buffer.writeByte(0);// 二进制数据.
                // Binary row null bitmap has an offset of 2 bits: 3 columns need (3+7+2)/8 = 1
                // byte. A bit is set for each column whose value is null.
                byte[] nullBitmap = new byte[(resultSet.getColumnCount() + 7 + 2) / 8];
                for (int i = 0; i < resultSet.getColumnCount(); i++)
                {
                    if (resultSet.getValue(-1, i) == null)
                    {
                        nullBitmap[(i + 2) / 8] |= (byte) (1 << ((i + 2) % 8));
                    }
                }
                buffer.writeBytes(nullBitmap);
            }

            for (int i = 0; i < resultSet.getColumnCount(); i++)
            {
                Item item = resultSet.getColumn(i);

                if (useBinaryProtocol)
                {
                    String v = resultSet.getValue(-1, i);
                    // Null columns are marked only by bitmap bits and add no bytes to the value
                    // section.
                    if (v != null)
                    {
                        ColumnTypes.writeValue(item.getType(), buffer, charsetId, v);
                    }
                } else
                {
                    String v = resultSet.getValue(rowIndex, i);

                    // Text rows mark null with writeNull and send every other value as a
                    // length-prefixed string in the result charset.
                    if (v == null)
                    {
                        buffer.writeNull();
                    } else
                    {// 使用Length Prefix String.
                        buffer.writeLengthPrefixedString(v, charsetId);
                    }
                }
            }

            return buffer.toPacket(sequence);
        } catch (IOException e)
        {
            throw new IndexException(3, MessageCatalog.format("Error creating data packet."));
        }
    }

    /**
     * Joined with part 2 in createHandshakePacket; only part 1 is written before the capability
     * fields.
     */
    private byte[] generateAuthSeedPart1()
    {
        return CryptoUtils2.randomBytes(8);
    }

    private byte[] generateAuthSeedPart2()
    {
        return CryptoUtils2.randomBytes(12);
    }

    /**
     * Returns the charset id from CHARACTER_SET_CLIENT, or latin1 when the name matches no known
     * charset. It is used to decode prepared-statement parameters.
     */
    private int getClientCharsetId()
    {
        SessionVariables state = this.getSessionState();
        String charset = state.getVariable(SessionVariables.CHARACTER_SET_CLIENT);
        CharsetInfo charsetInfo = CharsetInfo.findByName(charset);
        if (charsetInfo == null)
        {
            charsetInfo = latin1Charset;
        }

        return charsetInfo.getId();
    }

    /**
     * Charset for everything sent: CHARACTER_SET_RESULTS, or CHARACTER_SET_CONNECTION when that is
     * null or empty, and latin1 when the name matches no known charset.
     */
    private int getServerCharsetId()
    {
        SessionVariables state = this.getSessionState();
        String charset = state.getVariable(SessionVariables.CHARACTER_SET_RESULTS);

        if (charset == null || charset.length() <= 0)
        {
            charset = state.getVariable(SessionVariables.CHARACTER_SET_CONNECTION);
        }

        CharsetInfo charsetInfo = CharsetInfo.findByName(charset);
        if (charsetInfo == null)
        {
            charsetInfo = latin1Charset;
        }

        return charsetInfo.getId();
    }

    private SessionVariables getSessionState()
    {
        // The session variables come from connection.getSessionCipher(); every charset and
        // packet-size lookup goes through here.
        return this.connection.getSessionCipher();
    }

    /**
     * Maps a command type to a result object for executeCommand. Any exception, including a
     * missing prepared statement, becomes COMMAND_ERROR, so it is reported to the client rather
     * than thrown.
     */
    private Object dispatchCommand(ServerResponse command, int charsetId)
    {
        int commandType = command.getCommandType();

        try
        {
            switch (commandType)
            {
                case 0: // COM_SLEEP
                case 11: // COM_CONNECT
                case 15: // COM_TIME
                case 16: // COM_DELAYED_INSERT
                case 20: // COM_TABLE_DUMP
                {
                    return new OkPacket();
                }

                // Closes the session and still answers OK.
                case 1:
                {// 客户端退出.
                    this.connection.close();
                    return new OkPacket();
                }

                case 2:
                {// 切换当前数据库.
                    return this.changeDatabase(command.getArgument());
                }

                case 3:
                {// 处理SQL语句.
                    // The text may hold several statements. Each one gets its own handler from
                    // createPacketWriter and its own permission check.
                    ParsedStatement[] parsedStatements = ParsedStatement.parseAll(command
                            .getArgument(), this.connection.getColumnNames(), this.defaultDatabase);

                    Object[] results = new Object[parsedStatements.length];

                    for (int i = 0; i < parsedStatements.length; i++)
                    {
                        AbstractSqlHandler buffer = this.connection.createPacketWriter();

                        SelectStatement2 statement = parsedStatements[i].statement;
                        String keyword = this.getStatementKeyword(statement);
                        String tableName = statement.tableName;
                        String currentDatabase = this.defaultDatabase;
                        NameValuePair2 catalogEntry = null;

                        // A non-empty label overrides the default database for this statement
                        // only. A statement that needs a database but has none ends the batch with
                        // an error.
                        if (statement instanceof Labeled)
                        { // 当前语句具有所在数据库的属性.
                            String dn = ((Labeled) statement).getLabel();

                            if (dn != null && dn.length() > 0)
                            {
                                currentDatabase = dn;
                            }

                            if (StringUtils.isEmpty(currentDatabase) && ((Labeled) statement).requiresDatabase())
                            {
                                return ErrorCode.COMMAND_ERROR.withMessage(MessageCatalog.format("No database selected."));
                            }

                            // For INFORMATION_SCHEMA queries, a table_schema value in the WHERE
                            // criteria must pass the METADATA check. Its entry later fills the
                            // context's title and, if that is empty, its summary.
                            if (dn != null && dn.equalsIgnoreCase("INFORMATION_SCHEMA") &&
                                parsedStatements[i].statement != null)
                            {
                                String catalogName = WildcardMatcher.findValue(
                                        parsedStatements[i].statement.whereCriteria,
                                        "table_schema", null);

                                if (catalogName != null)
                                {
                                    if (!this.connection.allowConnection(metadataKeyword, catalogName, null))
                                    {
                                        return ErrorCode.ACCESS_DENIED.withMessage(
                                                MessageCatalog.format("The operation '{0}' is denied by server.",
                                                        new Object[] { metadataKeyword }));
                                    }
                                    catalogEntry = this.connection.findColumn(catalogName);
                                }
                            }
                        }

                        if (statement instanceof ShowCommand)
                        {
                            int showType = ((ShowCommand) statement).getCommandType();

                            // Listing databases calls connection.reset() before the statement
                            // runs.
                            if (showType == ShowCommand.DATABASES)
                            {
                                this.connection.reset();
                            }
                        }

                        FeedMeta param = this.createRequestContext(currentDatabase);
                        if (catalogEntry != null)
                        {
                            if (param.getSummary() == null)
                            {
                                param.setSummary(catalogEntry.getValue());
                            }
                            param.setTitle(catalogEntry.getName());
                        }

                        buffer.initialize(this.connection, param);

                        // USE is handled here and UserStatement by executeUserStatement. A null
                        // result from either falls through to the general path below.
                        if (statement instanceof UseStatement)
                        {// 切换当前数据库.
                            results[i] = this.changeDatabase(((UseStatement) statement).getDatabase());
                        } else if (statement instanceof UserStatement)
                        {
                            results[i] = buffer.executeUserStatement(parsedStatements[i].getSqlText(),
                                    (UserStatement) statement);
                        }

                        if (results[i] == null)
                        {
                            ErrorCode permissionError = null;
                            boolean isInfoSchema = false;

                            // INFORMATION_SCHEMA statements skip the permission check.
                            if (currentDatabase != null &&
                                currentDatabase.equalsIgnoreCase("INFORMATION_SCHEMA"))
                            {
                                isInfoSchema = true;
                            }

                            if (!isInfoSchema && !this.connection.allowConnection(keyword, currentDatabase, tableName))
                            {
                                permissionError = ErrorCode.ACCESS_DENIED.withMessage(
                                        MessageCatalog.format("The operation '{0}' is denied by server.",
                                                new Object[] { keyword }));
                            }

                            // A denied statement ends the batch, and its error becomes the only
                            // response even if earlier statements already ran.
                            if (permissionError != null)
                            {
                                return permissionError;
                            }

                            results[i] = buffer.execute(parsedStatements[i], charsetId);
                        }
                    }

                    // A single statement's result is returned unwrapped. Several results become an
                    // array, which executeCommand writes with more-results flags.
                    if (results.length == 1)
                    {
                        return results[0];
                    }

                    return results;
                }

                case 4:
                {// 显示字段列表.
                    String tableName = command.getArgument();

                    // Returns the field list for a table in the default database, gated by
                    // METADATA permission; the command's wildcard is passed through.
                    if (this.connection.allowConnection(metadataKeyword, this.defaultDatabase, tableName))
                    {
                        AbstractSqlHandler handler = this.connection.createPacketWriter();
                        handler.initialize(this.connection, this.createRequestContext(this.defaultDatabase));
                        return handler.query(tableName, command.getWildcard(), charsetId);
                    }

                    return ErrorCode.ACCESS_DENIED.withMessage(MessageCatalog.format("The operation '{0}' is denied by server.",
                            new Object[] { metadataKeyword }));
                }

                case 14:
                {// 测试服务器是否正常运作.
                    return new OkPacket();
                }

                case 22:
                {
                    // Commands 22 to 26 prepare, execute, append long data to, close and reset
                    // prepared statements. Command 27 answers with an empty EOF.
                    return this.prepareStatement(command.getArgument(), charsetId);
                }

                case 23:
                {
                    return this.executePreparedStatement(command, charsetId);
                }

                case 24:
                {
                    return this.sendLongData(command.getStatementId(), command.getParameterId(), command.getPayload(), charsetId);
                }

                case 25:
                {
                    return this.closeStatement(command.getStatementId(), charsetId);
                }

                case 26:
                {
                    return this.resetStatement(command.getStatementId());
                }

                case 27:
                {
                    return this.createDefaultResult(command.getOption());
                }

                default:
                {
                    return ErrorCode.COMMAND_ERROR.withMessage(MessageCatalog.format("The command '{0}' is not supported.",
                            Integer.valueOf(commandType)));
                }
            }
        } catch (Exception e)
        {
            return ErrorCode.COMMAND_ERROR.withMessage(ErrorUtil.getMessage(e));
        }
    }

    /**
     * 创建请求用户参数.
     * 
     * @param dn
     */
    private FeedMeta createRequestContext(String dn)
    {
        // The catalog is the value of the connection's entry for dn. Without an entry it is the
        // current catalog for INFORMATION_SCHEMA and null for anything else. A null dn then falls
        // back to defaultDatabase.
        String catalog = this.currentCatalog;
        NameValuePair2 ce = this.connection.findColumn(dn);

        if (ce != null)
        {
            catalog = ce.getValue();
        } else
        {
            if (dn != null && dn.equalsIgnoreCase("INFORMATION_SCHEMA"))
            {
                catalog = this.currentCatalog;// 使用缺省目录.
            } else
            {
                catalog = null;
            }
        }

        if (dn == null)
        {
            dn = this.defaultDatabase;
        }

        return new FeedMeta(this.connection.getCurrentUser(),
                this.connection.getColumnNames(),
                dn, catalog, this.connection.getSettings(),
                this.connection.getSessionCipher(),
                this.connection.getActivityStamp(), this.connection.getConnectionId());
    }

    /**
     * 获得所给语句的基本关键词.
     * 
     * @param statement - 已解析的语句.
     * @return - 查询语句对应SELECT,插入语句对应INSERT,删除语句对应DELETE,更新语句对应UPDATE.
     */
    private String getStatementKeyword(SelectStatement2 statement)
    {
        // SelectStatement and Tuple both count as SELECT. Any other kind, including null, falls
        // through to METADATA.
        if (statement instanceof SelectStatement || statement instanceof Tuple)
        {
            return selectKeyword;
        } else if (statement instanceof DeleteStatement)
        {
            return deleteKeyword;
        } else if (statement instanceof InsertStatement)
        {
            return insertKeyword;
        } else if (statement instanceof UpdateStatement)
        {
            return updateKeyword;
        } else
        {
            return ProtocolHandler.metadataKeyword;
        }
    }

    /**
     * Parses one statement, checks it and registers a reader for it. Only statements whose
     * describeParams returns ResultSetData are kept; all others are answered with NOT_SUPPORTED.
     */
    private Object prepareStatement(String s, int charsetId)
            throws SessionException
    {
        // 先解析SQL语句.
        ParsedStatement statement = null;
        Object result = null;

        try
        {
            statement = ParsedStatement.parse(s, this.connection.getColumnNames(), this.defaultDatabase);
        } catch (Exception e)
        {
            // Parse failures become a SYNTAX_ERROR naming the product and the SQL text.
            return ErrorCode.SYNTAX_ERROR.withMessage(
                    MessageCatalog
                            .format(
                                    "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'",
                                    new Object[] { ServerInfo.productName, s })
            );
        }

        SelectStatement2 sqlStatement = (statement == null) ? null : statement.statement;
        String keyword = this.getStatementKeyword(sqlStatement);
        String tableName = (sqlStatement == null) ? null : sqlStatement.tableName;
        boolean isInfoSchema = false;

        // The statement's own name overrides the default database, as labels do for plain SQL.
        String dn = statement.getName();

        if (dn != null && dn.equalsIgnoreCase("INFORMATION_SCHEMA"))
        {
            isInfoSchema = true;
        }

        String currentDatabase = this.defaultDatabase;

        if (dn != null && dn.length() > 0)
        {
            currentDatabase = dn;
        }

        if (sqlStatement instanceof Labeled && StringUtils.isEmpty(currentDatabase) &&
            ((Labeled) sqlStatement).requiresDatabase())
        {
            return ErrorCode.COMMAND_ERROR.withMessage(MessageCatalog.format("No database selected."));
        }

        PreparedStatementBase writer = this.connection.createReader();
        FeedMeta param = this.createRequestContext(currentDatabase);
        // The reader is bound to the session and context before the permission check, and is
        // dropped if that check fails.
        writer.sendTo(this.connection, param);

        if (!isInfoSchema && !this.connection.allowConnection(keyword, currentDatabase, tableName))
        {
            return ErrorCode.ACCESS_DENIED.withMessage(MessageCatalog.format("The operation '{0}' is denied by server.",
                    new Object[] { keyword }));
        }

        result = writer.describeParams(statement, charsetId);
        if (result instanceof ResultSetData)
        {// 保存预编译语句.
            // Statements are only added to the list here, and their id is what later execute,
            // close and long-data commands look up.
            this.preparedStatements.add(writer);
        } else
        {
            result = ErrorCode.NOT_SUPPORTED.withMessage(MessageCatalog.format("The SQL statement '{0}' is not supported.",
                    new Object[] { s }));
        }

        return result;
    }

    /**
     * Decodes an execute payload: a flags byte and a 4-byte iteration count, then, for statements
     * with parameters, a null bitmap, a new-types flag, optional types and the values.
     */
    private Object executePreparedStatement(ServerResponse command, int charsetId)
            throws SessionException
    {
        PreparedStatementBase statement = this.findStatement(command.getStatementId());

        if (statement == null)
        {
            throw new SessionException(3, MessageCatalog.format("No prepared SQL statement."));
        }

        OfxByteReader mr = new OfxByteReader(command.getPayload());
        int parameterCount = statement.getParamCount();
        int clientCharsetId = this.getClientCharsetId();

        try
        {
            mr.readUnsignedByte(); // flags.
            mr.readInt(); // iteration count.
            int[] paraTypes = null;
            Object[] paraValues = null;

            if (parameterCount > 0)
            {
                // The null bitmap is read as bytes. Bit i marks parameter i as null.
                byte[] nullBits = mr.readBytes((parameterCount + 7) / 8);
                // For example, 10 parameters take a 2-byte bitmap, and parameter 9 is bit 1 of
                // byte 1. A flag of 1 replaces the types saved at prepare time with 16-bit types
                // read here, with the top bit cleared.
                int typeFlag = mr.readUnsignedByte();
                paraTypes = statement.getParamTypes();

                if (typeFlag == 1)
                {// 使用新的参数类型.
                    paraTypes = new int[parameterCount];
                    for (int i = 0; i < parameterCount; i++)
                    {
                        paraTypes[i] = mr.readUnsignedShort() & 0x7FFF;
                    }
                }

                paraValues = new Object[parameterCount];
                for (int i = 0; i < parameterCount; i++)
                {
                    boolean isNull = (nullBits[i / 8] & (1 << (i % 8))) != 0;

                    // Parameters for which hasBlob(i) is true read nothing from the payload and
                    // keep a null slot, so later values are still read from the right position.
                    if (!statement.hasBlob(i))
                    {
                        paraValues[i] = isNull ? null : ColumnTypes.readValue(paraTypes[i], mr, clientCharsetId);
                    }
                }
            }

            // paraTypes and paraValues are still null here when the statement has no parameters.
            return statement.executeStatement(paraTypes, paraValues,
                    this.getClientCharsetId(), charsetId);
        } catch (IOException e)
        {
            // IO errors while reading the payload become SessionException code -1.
            throw new SessionException(-1, ErrorUtil.getMessage(e));
        }
    }

    /**
     * Removes the statement. The Ack result makes executeCommand send no packet.
     */
    private Object closeStatement(long statementId, int charsetId) throws SessionException
    {
        PreparedStatementBase statement = this.findStatement(statementId);

        if (statement == null)
        {
            throw new SessionException(3, MessageCatalog.format("No prepared SQL statement."));
        }

        // 执行清理工作.
        preparedStatements.remove(statement);

        return new Ack();
    }

    /**
     * Appends data to the given parameter of the statement; like close, it gets no reply.
     */
    private Object sendLongData(long statementId, int paramId, byte[] data, int charsetId)
            throws SessionException
    {
        PreparedStatementBase statement = this.findStatement(statementId);

        if (statement == null)
        {
            throw new SessionException(3, MessageCatalog.format("No prepared SQL statement."));
        }

        statement.appendBlob(paramId, data);

        return new Ack();
    }

    /**
     * Clears the appended blob data but keeps the statement registered, and answers OK.
     */
    private Object resetStatement(long statementId) throws SessionException
    {
        PreparedStatementBase statement = this.findStatement(statementId);

        if (statement == null)
        {
            throw new SessionException(3, MessageCatalog.format("No prepared SQL statement."));
        }

        statement.clearBlobs();

        return new OkPacket();
    }

    /**
     * Linear search: the first statement with a matching id wins.
     */
    private PreparedStatementBase findStatement(long statementId)
    {
        for (int i = 0; i < preparedStatements.size(); i++)
        {
            PreparedStatementBase w = (PreparedStatementBase) preparedStatements.get(i);

            if (w.getId() == statementId)
            {
                return w;
            }
        }

        return null;
    }

    /**
     * The option is ignored; the result becomes an EOF packet with zero warnings and flags.
     */
    private Object createDefaultResult(short option)
    {
        return new ResultInfo(0, 0);
    }

    /**
     * Switching needs METADATA permission for the target. An unknown name gives BAD_DATABASE with
     * selectDatabase's message.
     */
    private Object changeDatabase(String databaseName)
    {
        if (this.connection.allowConnection(metadataKeyword, databaseName, null))
        {
            String errorMessage = this.selectDatabase(databaseName);

            if (errorMessage == null)
            {
                return new OkPacket(0, 0, 0, MessageCatalog.format("Database Changed."));
            }

            return ErrorCode.BAD_DATABASE.withMessage(errorMessage);
        }

        return ErrorCode.ACCESS_DENIED.withMessage(MessageCatalog.format("The operation '{0}' is denied by server.",
                new Object[] { metadataKeyword }));
    }

    private String selectDatabase(String dn)
    {
        // Refreshes the entries before the lookup. On a match it stores the entry's name as
        // defaultDatabase and its value as currentCatalog; otherwise both stay unchanged and the
        // error text is returned.
        this.connection.fetchColumns();
        NameValuePair2 ce = this.connection.findColumn(dn);

        if (ce != null)
        {
            this.defaultDatabase = ce.getName();
            this.currentCatalog = ce.getValue();
            return null;
        }

        return MessageCatalog.format("Unknown database '{0}'.", new Object[] { dn });
    }

    private void logResponse(Object result)
    {
        // Every response and error passes through connection.sendMessage before it is written.
        this.connection.sendMessage(result);
    }

    /**
     * 判断所给模式名称是否为认证类型名称.
     * 
     * @param schema - 模式名称.
     */
    private boolean isSpecialSchemaName(String schema)
    {
        // Case-insensitive match against the five authPlugin* names. Null never matches.
        if (schema != null)
        {
            return (schema.equalsIgnoreCase(authPluginNative) ||
                    schema.equalsIgnoreCase(authPluginClear) ||
                    schema.equalsIgnoreCase(authPluginOldPassword) ||
                    schema.equalsIgnoreCase(authPluginWindows) ||
                    schema.equalsIgnoreCase(authPluginTest));
        }

        return false;
    }
}
