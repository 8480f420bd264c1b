package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;

/**
 * Server side of one TDS connection. Incoming bytes pass through the states PreLogin, TLS hello,
 * TLS key exchange, application data, Login and Running, in that order. Outgoing packets are
 * batched in responseBuffer and, when SMP is on, wrapped in SMP headers.
 */
class TdsSession extends ConnectionBase {

	private static final int languageMsgNumber = 5703;
	private static final int fragmentLogId = 20000;
	private static final String languageChangeText = "Changed language setting to ";
	private static final String spidKey = "@@SPID";
	private static final int noneFlag = 0;
	private static final int clientErrorCode = 10000;
	private static final int sqlErrorCode = 10001;
	private static final int cursorErrorCode = 10002;
	private static final int defaultLogId = 20000;

	private static final int stateIdle = 0;
	private static final int statePreLogin = 1;
	private static final int stateTlsHello = 2;
	private static final int stateTlsKeyExchange = 3;
	private static final int stateAppData = 4;
	private static final int stateLogin = 5;
	private static final int stateRunning = 6;

	static final int logOff = 0;
	private static final int maxBufferBytes = 5 * 1024 * 1024;
	private static final int flagSyn = 1;
	private static final int flagAck = 2;
	static final int logVerbose = 3;

	/**
	 * This lock is static, so input processing is serialized across all sessions, not just within
	 * this one.
	 */
	private static Object sendLock = new Object();

	private ConnectionClient listener;

	private int state;

	private ByteArrayOutputStream requestBuffer;

	private ChannelHandler sslHandler;

	private TdsContext context;

	private FunctionCache statementCache;

	private SessionHandler resultWriter;

	private ByteArrayOutputStream pendingInput;

	private short packetId;

	private TdsRpcWriter preparedStatement;

	private boolean smpEnabled;

	private ParserState smpSession;

	private short spid;

	// Indicate the log level of trace
	private int logLevel;

	private AdminSession transaction;

	private RecordBatch fragmentBuffer;

	private ConnectionPool2 cursors;

	private ByteArrayOutputStream responseBuffer;

	private boolean hasSocket;

	/**
	 * listener is only set when the manager is a ConnectionClient. Most methods dereference it
	 * without a check.
	 */
	public TdsSession(ConnectionManager2 manager, Socket socket, String connectionId) {
		super(manager, socket, connectionId, connectionId);

		if (manager instanceof ConnectionClient) {
			this.listener = (ConnectionClient) manager;
		}

		this.hasSocket = socket != null;
		this.state = stateIdle;
		this.requestBuffer = new ByteArrayOutputStream();
		this.sslHandler = null;
		this.pendingInput = new ByteArrayOutputStream();
		// Outgoing packet ids start at 1. sendData wraps them from 256 back to 1, so 0 is never
		// sent.
		this.packetId = flagSyn;
		this.preparedStatement = null;
		this.smpEnabled = false;
		this.smpSession = null;
	}

	public boolean configure(int logLevel) {
		return this.initialize(logLevel, statePreLogin, false);
	}

	/**
	 * Replaces the context, statement cache, fragment buffer, writer, cursors and response buffer.
	 * Any state from an earlier call is dropped.
	 */
	public boolean initialize(int logLevel, int state, boolean multipleSessions) {
		this.logLevel = logLevel;
		this.state = state;

		// Build the connection context first.
		this.context = new TdsContext();
		// Initial capability value. handleLogin lowers it to the client's value when that is
		// smaller.
		this.context.capabilities = 67108980L;
		// Default packet size of 4096 bytes, used until the client negotiates another at login.
		this.context.packetSize = 0x1000;

		if (this.listener != null) {
			ClientInfo info = this.listener.getConnectionInfo();

			this.context.clientHost = info.hostName;
			this.context.clientInterface = info.interfaceId;
			this.context.clientVersion = info.version;
			this.context.headers = this.listener.getHeaders();
			this.context.sessionTable = this.listener.getSessionTable();
		}

		this.context.connectedAt = new Date();
		this.context.options = new ServerOptions();

		// Current statement information
		this.statementCache = new FunctionCache(this.context);
		this.fragmentBuffer = new RecordBatch();
		// Create the result writer.
		this.resultWriter = new TransportAdapter(this);
		this.smpEnabled = multipleSessions;
		this.cursors = new ConnectionPool2();
		this.responseBuffer = new ByteArrayOutputStream();
		return true;
	}

	/**
	 * Each resource is released on its own and its exceptions are swallowed, so one failure never
	 * keeps the rest from being released. Each field is nulled so a second call does nothing.
	 */
	public void release() {
		if (this.preparedStatement != null) {
			try {
				this.preparedStatement.close();
			}
			catch (Exception ex) {
			}

			this.preparedStatement = null;
		}

		if (this.requestBuffer != null) {
			try {
				this.requestBuffer.close();
			}
			catch (IOException ex) {
			}

			this.requestBuffer = null;
		}

		if (this.sslHandler != null) {
			try {
				this.sslHandler.reset4();
			}
			catch (Exception ex) {
			}

			this.sslHandler = null;
		}

		if (this.statementCache != null) {
			try {
				this.statementCache.clearAll();
			}
			catch (Exception ex) {
			}

			this.statementCache = null;
		}

		if (this.cursors != null) {
			try {
				this.cursors.closeAll();
			}
			catch (Exception ex) {
			}

			this.cursors = null;
		}
	}

	public void setSpid(short id) throws ProtocolException {
		this.spid = id;

		this.context.sessionTable.setParameter(spidKey, Short.valueOf(id));
	}

	@Override
	public void onError(int errorId, String message) {
		this.listener.fireMessage((Object) getConnectionId(), errorId, message);
	}

	@Override
	public void onIdle() {
		this.listener.notifyLine(getConnectionId());

		// Flushes whatever responses are still buffered. merge is true, so a send failure here
		// does not close the session.
		this.writeResponse(null, 0, 0, true, true);
	}

	@Override
	public void processInput(byte[] data, boolean success) {
		synchronized (TdsSession.sendLock) {
			// Capture incoming bytes first
			this.listener.notifyReceived(getConnectionId(), data);

			// Append this data to the pending request buffer.
			this.appendRequest(data, false);

			// readRequest consumes bytes from requestBuffer on each pass. The loop ends when the
			// buffer is empty or a request is incomplete.
			while (this.hasPendingRequest()) {
				// During TLS application data, the whole received chunk is treated as one message
				// and the buffer is cleared. This ends the loop after one pass.
				if (this.state == stateAppData) {
					// This block is used as SSL message.
					FlaggedBlock block = new FlaggedBlock();

					block.data = data;

					this.appendRequest(null, true);

					// Handle the encrypted message
					this.handleMessage(block);

					continue;
				}

				// Read a request
				PendingRequest pending = this.readRequest();

				// There should be something in the buffer - even if it was
				// partial
				switch (pending.state) {
				// State 1: an SMP header without TDS data was consumed. Loop again for the rest of
				// the buffer.
				case 1:
					continue;
				case 2:
					// Handle the message sent across the wire.
					this.handleMessage(pending.block);

					break;
				// State 4: the header or packet is incomplete. Keep the bytes and wait for the
				// next read.
				case 4:
					return;
				// Also reached with state 0, when parsing raised an error that was already
				// reported.
				default:
					// Unrecognized state.
					this.log(1, TdsSession.clientErrorCode, "Packet parsing error", null, null);

					// Inform the client of our error.
					this.sendError(16, ErrorMessages.INVALID_PACKET_HEADER);

					return;
				}
			}
		}
	}

	@Override
	public void onFailure(int errorId, String message) {
		// onFailure() alerts the client that the connection has been closed.
		this.listener.fireEnd((Object) getConnectionId(), errorId, message);

		try {
			if (this.sslHandler != null) {
				this.sslHandler.reset4();
			}
		}
		catch (Exception ex) {
		}
	}

	TdsContext getContext() {
		return this.context;
	}

	/**
	 * Responses are accumulated and written together. A flush happens when asked for, or once 5
	 * MiB is buffered.
	 */
	void writeResponse(byte[] data, int offset, int length, boolean merge, boolean flush) {
		this.log(logVerbose, 0, "TDS Response: ", null, data);

		// Buffer TDS packets together instead of sending them one by one.

		if (data != null && length > 0) {
			synchronized (this.responseBuffer) {
				this.responseBuffer.write(data, offset, length);
			}
		}

		// If we reach a certain memory threshold, we need to flush, as well as
		// if the sender requested that we flush.

		if (this.responseBuffer.size() >= maxBufferBytes) {
			flush = true;
		}

		// Now, if for a given reason we need to flush, then flush.

		if (flush) {
			byte[] dataToSend;

			synchronized (this.responseBuffer) {
				dataToSend = this.responseBuffer.toByteArray();

				this.responseBuffer.reset();
			}

			try {
				if (dataToSend != null && dataToSend.length > 0) {
					if (this.hasSocket) {
						this.forwardData(dataToSend);
					}

					// Notify the client that the data has been sent.
					this.listener.notifySent(getConnectionId(), dataToSend);
				}
			}
			catch (ErrorUtil ex) {
				// If the send could not complete right now (error 10035 or
				// 135), keep the unsent bytes and try it later.
				if (ex.getCode() == 10035 || ex.getCode() == 135) {
					// Skip the bytes sent and try again later.
					int sentBytes = this.getOffset();

					synchronized (this.responseBuffer) {
						this.responseBuffer.write(dataToSend, sentBytes, dataToSend.length - sentBytes);
					}
				} else if (!merge) {
					this.log(1, TdsSession.clientErrorCode, ErrorUtil.describe(ex), null, null);

					// Now we do have to behave since the connection is broken.
					try {
						this.closeSession();
					}
					catch (Exception exx) {
					}
				}
			}
		}
	}

	/**
	 * Sends the whole array as one packet with resetFlag 3. This marks it as the last packet and
	 * forces a flush.
	 */
	void sendPacket(short packetId, short action, byte[] data) {
		this.sendChunk(packetId, action, data, -1, 3, false);
	}

	/**
	 * Splits data into packets of packetSize minus the 8-byte TDS header, and keeps any remainder
	 * in pendingInput. For example, with packetSize 4096 and 10000 bytes and resetFlag 3: two
	 * 4088-byte packets, then a final 1824-byte packet. Returns true as soon as sendChunk reports
	 * that the SMP window is full.
	 */
	boolean sendData(short action, byte[] data, int resetFlag, boolean isSmallDataPacket) {
		int size = (int) this.context.packetSize - 8;

		try {
			if (data != null && data.length > 0) {
				this.pendingInput.write(data);
			}
		}
		catch (IOException ex) {
			this.log(1, TdsSession.clientErrorCode, ErrorUtil.describe(ex), null, null);
		}

		while (this.pendingInput.size() >= size) {
			// We have one complete packet to send.

			byte[] packet = this.pendingInput.toByteArray();
			// sendChunk only sends the first `size` bytes. The rest is put back into pendingInput
			// below.
			boolean isLastPacket = this.sendChunk(
				this.packetId++,
				action, /* TDS header, notice that packet id grows */
				packet,
				size,
				resetFlag,
				isSmallDataPacket);

			// The packet id is one byte, so it wraps from 255 back to 1.
			if (this.packetId == 256) {
				this.packetId = flagSyn;
			}

			this.pendingInput.reset();
			this.pendingInput.write(packet, size, packet.length - size);

			if (isLastPacket) {
				return true;
			}
		}

		// All packets are sent, so the following data is the last packet.

		if (resetFlag == 3) {
			byte[] packet = this.pendingInput.toByteArray();
			boolean service = this.sendChunk(
				this.packetId++,
				action, /* TDS header, notice that packet id grows */
				packet,
				packet.length,
				3,
				isSmallDataPacket);

			if (this.packetId == 256) {
				this.packetId = flagSyn;
			}

			this.pendingInput.reset();
			if (service) {
				return true;
			}
		}

		return false;
	}

	OfxConnection getStatement(String context) throws Exception {
		return this.statementCache.getOrCreate(context);
	}

	/**
	 * Order of lookup: the namespace of the statement's table, then the session database. If
	 * neither is found, it is an error unless f is set. A statement without a table name sets f,
	 * so it never requires a database.
	 */
	String resolveName(Request request, boolean f) throws ProtocolException {
		String memoryError = null;

		if (request != null) {
			SelectStatement2 statement = request.getStatement();

			if (statement != null) {
				if (statement.tableName != null && statement.tableName.length() > 0) {
					try {
						memoryError = Request.parseTableName(statement.tableName).namespace;
					}
					catch (Exception ex) {
						this.log(1, TdsSession.sqlErrorCode, ErrorUtil.describe(ex), null, null);
					}
				}
				else {
					f = true;
				}
			}
		}

		if (memoryError != null && memoryError.length() > 0) {
			return memoryError;
		}
		else if (this.context.database != null) {
			return this.context.database;
		}
		else if (!f) {
			// We need a database here to continue.
			throw new ProtocolException(
				16, ErrorMessages.NO_DATABASE_SELECTED);
		}

		return null;
	}

	/**
	 * Status 1 is set only when resetFlag is 3. The response is flushed whenever resetFlag has the
	 * flagAck bit, which holds for both 2 and 3.
	 */
	private boolean sendChunk(short packetId, short action, byte[] source, int length, int resetFlag, boolean isSmallDataPacket) {
		boolean isLastPacket = false;

		if (source == null) {
			return isLastPacket;
		}

		// Notice that the packet id used in this packet is not auto increment.
		int proposal = 0;

		if (resetFlag == 3) {
			proposal = 1;
		}

		if (length == -1) {
			length = source.length;
		}

		byte[] resultBuffer = TdsProtocol.buildPacket(
			action, /* Response message */
			(short) proposal, /* a regular packet. */
			this.spid, /* the server session spid. */
			packetId, /* a constant packet id. */
			source, /* the message to send. */
			length);

		if (this.smpEnabled && this.smpSession != null) {
			// When offset has reached blockSize, the SMP window is full. Ordinary packets are then
			// queued in items and sent later by handleSmpPacket when the client acknowledges.
			// Small data packets always go out.
			if (this.smpSession.offset == this.smpSession.blockSize && !isSmallDataPacket) {
				// Save this result, we'll send it later.
				this.smpSession.items.add(resultBuffer);

				// No need to actually send it, since we'll send it late with an
				// SMP header.
				resultBuffer = new byte[0];
			}
			else {
				// Build an SMP response.

				resultBuffer = RecordHeaders.buildHeader(
					(byte) 8,
					(short) this.smpSession.version,
					(int) this.smpSession.offset + 1,
					(int) this.smpSession.limit,
					resultBuffer,
					resultBuffer.length);

				this.smpSession.offset += 1;

				// A small data packet that fills the window forces a flush. It also returns true
				// so that sendData stops splitting.
				if (isSmallDataPacket && this.smpSession.offset >= this.smpSession.blockSize) {
					isLastPacket = true;
					resetFlag = flagAck;
				}
			}
		}

		// No need to flush here, use what's given to us.
		this.writeResponse(resultBuffer, 0, resultBuffer.length, false, (resetFlag & flagAck) > 0);

		return isLastPacket;
	}

	public ParserState getSmpSession() {
		return this.smpSession;
	}

	private void handleMessage(FlaggedBlock request) {
		if (request == null) {
			return;
		}

		if (request.header == null) {
			this.sendError(16, ErrorMessages.INVALID_PACKET_HEADER);

			return;
		}

		// Capture the ID of the last packet.
		this.packetId = request.header.packetId;

		// Create a new request context.
		this.context.parameters = new ParameterList();

		switch (this.state) {
		case statePreLogin:
			this.log(2, 0, "Connection: PreLogin", null, null);

			// If a step throws, state is not advanced. sendError then closes the session.
			try {
				this.handlePreLogin(request);

				this.state = stateTlsHello;
			}
			catch (ProtocolException ex) {
				// Inform the client of the problem.
				this.sendError(ex.getErrorCode(), ErrorUtil.describe(ex));
			}

			// Now we need to give the client a TLS Server Hello to respond to.
			break;

		case stateTlsHello:
			this.log(2, 0, "Connection: TLS Negotiation Hello", null, null);

			CertificateEntry entry = this.listener.getCertificate();

			if (entry == null) {
				this.sendError(19, "The ssl-cert is required.");
				break;
			}
			else {
				this.sslHandler = new ChannelHandler(this);
				this.sslHandler.configure(entry);
			}

			try {
				this.sslHandler.feed(request.data);
				this.state = stateTlsKeyExchange;
			}
			catch (ErrorUtil ex) {
				this.sendError(ex.getCode(), ErrorUtil.describe(ex));
			}

			break;

		case stateTlsKeyExchange:
			this.log(2, 0, "Connection: TLS Key Exchange", null, null);

			if (this.sslHandler == null) {
				this.sendError(16, ErrorMessages.HANDSHAKE_REQUIRED);
			}
			else {
				try {
					this.sslHandler.feed(request.data);

					this.state = stateAppData;
				}
				catch (ErrorUtil ex) {
					this.sendError(ex.getCode(), ErrorUtil.describe(ex));
				}
			}

			break;

		case stateAppData:
			this.log(2, 0, "Connection: Application Data", null, null);

			if (this.sslHandler == null) {
				this.sendError(16, ErrorMessages.HANDSHAKE_REQUIRED);
			}
			else {
				// We are going to receive a login request.
				try {
					this.sslHandler.feed(request.data);
				}
				catch (ErrorUtil ex) {
					this.sendError(ex.getCode(), ErrorUtil.describe(ex));
				}

				byte[] responseBuffer = this.sslHandler.getData();

				if (responseBuffer != null) {
					this.state = stateLogin;

					this.receiveData(responseBuffer, true);
				}
				else {
					this.sendError(16, ErrorMessages.INVALID_HANDSHAKE_DATA);
				}
			}

			break;

		case stateLogin:
			this.log(2, 0, "Connection: Login", null, null);

			try {
				this.handleLogin(request);

				this.state = stateRunning;
			}
			catch (ProtocolException ex) {
				// Inform the client of the problem.
				this.sendError(ex.getErrorCode(), ErrorUtil.describe(ex));
			}

			break;

		case stateRunning:
			// We've successfully logged in, so this is a request issued from
			// the client.

			// Check if this packet is part of an existing fragment.
			boolean isComplete = false;

			// This condition reduces to a critical block with no pending fragment. Such a block is
			// processed directly; any other block is collected in fragmentBuffer.
			if (request.isCritical() && (!this.fragmentBuffer.hasPending() || !request.isCritical())) {
			}
			else {
				// Add this request to the fragment.
				this.fragmentBuffer.add(request);
				this.log(logVerbose, TdsSession.fragmentLogId, "Fragment: ", null, request.data);

				// The critical block closes the fragment, so the collected blocks are merged into
				// one request.
				if (request.isCritical()) {
					try {
						request = this.fragmentBuffer.flush();

						isComplete = true;
					}
					catch (ProtocolException ex) {
						// Inform the client of the problem.
						this.sendError(ex.getErrorCode(), ErrorMessages.INVALID_CONTINUOUS_HEADER + " " + ErrorUtil.describe(ex));
					}
				}

				// If this packet is in a fragment, no processing is done beyond
				// this point.
				if (!isComplete) {
					return;
				}
			}

			// We've flushed the last packet in a fragment, so execute the
			// received statement.

			try {
				// TDS packet types: 1 is an SQL batch, 3 is RPC, and 14 is a transaction manager
				// request.
				if (request.header.type == 1) {
					this.handleSqlBatch(request);
				}
				else if (request.header.type == 3) {
					this.handleRpc(request);
				}
				else if (request.header.type == 14) {
					this.handleTransaction(request);
				}
				else
				{
					// There must be a new command to support here.
					this.sendError(16, ErrorMessages.packetNotSupported((request.header.type) + ""));
				}
			}
			catch (ProtocolException ex) {
				// Tell the client the reason of the problem.
				this.sendError(ex.getErrorCode(), ErrorUtil.describe(ex));
			}

			break;

		default:
			// Unknown state.
			this.sendError(16, ErrorMessages.unknownPacketType(request.header.type));
		}
	}

	private void handlePreLogin(FlaggedBlock request) throws ProtocolException {
		// Type 18 is the TDS pre-login packet.
		if (request.header.type != 18) {
			throw new ProtocolException(16, ErrorMessages.unexpectedPacketType((short) 18, request.header.type));
		}

		// Read the connection login information.
		PacketReader dataReader = new PacketReader(request.data);

		this.context.loginInfo = TdsProtocol.readEnvChange(dataReader);
		// mode 1 from the client turns SMP on. It also decides the SMP flag written in the reply.
		this.smpEnabled = this.context.loginInfo.mode == 1;

		DataWriter masterWriter = new DataWriter();

		// Write the header information
		TdsProtocol.writeLoginInfo(
			masterWriter,
			this.context.clientInterface,
			this.context.clientVersion,
			this.smpEnabled);

		// Send the header information
		this.sendPacket((short) 1, (short) 4, masterWriter.toByteArray());
	}

	private void handleLogin(FlaggedBlock request) throws ProtocolException {
		// Type 16 is the TDS7 login packet.
		if (request.header.type != 16) {
			throw new ProtocolException(16, ErrorMessages.unexpectedPacketType((short) 16, request.header.type));
		}

		// Read the login information.
		PacketReader dataReader = new PacketReader(request.data);

		// Interpret the login request.
		PacketHeader message = TdsProtocol.readLoginAck(dataReader);

		// Pass the trusted connection information to the listener.
		this.listener.checkTrustedPair(message.type, message.owner);

		this.log(2, 0, TokenNames.nameOf(message.type), null, null);

		// Make sure the capabilities match those of the client.
		if (message.serialNumber < this.context.capabilities) {
			this.context.capabilities = message.serialNumber;
		}

		// Build the return block for a login - write all of the values.
		DataWriter masterWriter = new DataWriter();

		// Write the database name.
		String databaseName = this.context.database;

		if (message.comment != null) {
			this.setDatabase(message.comment);
		}

		// Notice that the old database name is used.
		TdsProtocol.writeStringPair(
			masterWriter,
			(byte) 1,
			databaseName,
			this.context.database);

		// Now write the default collation
		String oldLanguage = this.context.language;

		// Collation and language are fixed to one value regardless of what the client sent. Env
		// change types 7 and 2 report them.
		this.context.collation = CollationRegistry.findByCode(38735446068L);
		this.context.options.setOption("COLLATIONNAME", this.context.collation.getLabel());
		this.context.language = "us_english";

		// COLLATION
		TdsProtocol.writeBytePairBlock(
			masterWriter,
			(byte) 7,
			(byte []) null,
			this.context.collation.getRaw());

		// LANGUAGE
		TdsProtocol.writeStringPair(
			masterWriter,
			(byte) 2,
			oldLanguage,
			this.context.language);

		TdsProtocol.writeFeatureBlock(
			masterWriter,
			this.context.capabilities,
			languageMsgNumber,
			(byte) 1,
			(byte) 0,
			languageChangeText + this.context.language,
			this.context.programName,
			null,
			1);

		// Now send the connection id back to the client.

		TdsProtocol.writeParamValue(
			masterWriter,
			this.context.capabilities,
			(byte) 1,
			this.context.clientHost,
			this.context.clientInterface);

		// Check if the client asks for a different packet size.
		if (message.sessionId > 8 && message.sessionId <= maxBufferBytes && this.context.packetSize != message.sessionId) {
			long packetSize = this.context.packetSize;

			this.context.packetSize = message.sessionId;

			// We are really going to support this packet size, so inform the
			// client we're switching to it.

			TdsProtocol.writeStringPair(
				masterWriter,
				(byte) 4,
				packetSize + "",
				this.context.packetSize + "");
		}

		TdsProtocol.writeLongValue(masterWriter, this.context.capabilities, (short) 0, (short) 0, 0L);

		this.sendPacket((short) 1, (short) 4, masterWriter.toByteArray());
	}

	private void handleSqlBatch(FlaggedBlock request) throws ProtocolException {
		Request []commands = null;

		// Read the SQL packet from the client off of the wire
		PacketReader messageReader = new PacketReader(request.data);

		// Grab the sql text the client sent over.
		String sql = TdsProtocol.readReturnValue(messageReader).text;

		this.log(2, 0, "SQL Batch: {0}", new String[] { sql }, null);

		// Build a command object out of what the user requested.
		try {
			commands = Request.parseAll(sql);
		}
		catch (Exception ex) {
			this.log(1, TdsSession.sqlErrorCode, ErrorUtil.describe(ex), null, null);
			throw new ProtocolException(16, ErrorUtil.describe(ex));
		}

		int count = 0;

		// Run this command - where the data gets populated back to the client.
		for (int i = 0; i < commands.length; i++) {
			Request command = commands[i];

			count += this.runStatement(this.resultWriter, command);
		}
	}

	private void handleRpc(FlaggedBlock request) throws ProtocolException {
		ColumnInfo5 function = null;

		// Read the RPC packet from the client off of the wire
		PacketReader messageReader = new PacketReader(request.data);

		try {
			function = TdsProtocol.readColumnInfo(
				messageReader,
				this.context.capabilities);
		}
		catch (Exception ex) {
			// For the client, the error should be in place for unrecognized
			// RPC call.
			throw new ProtocolException(sqlErrorCode, ErrorUtil.describe(ex));
		}

		// Capture RPC trace
		if (this.logLevel >= 2) {
			if (function.name != null) {
				this.log(2, 6, "RPCBatch: {0}", new String[] { function.name }, null);
			}
			else {
				this.log(2, 6, "RPCBatch: {0}", new String[] { function.dataType + "" }, null);
			}

			if (function.constraints != null) {
				for (RestrictionEntry parameter : function.constraints) {
					this.log(
						2,
						6,
						"Parameter: {0} - {1}",
						new String[] { parameter.name, parameter.value == null ? "<NULL>" : parameter.value.toString() },
						null);
				}
			}

		}

		// Any dataType not handled here falls through to a call by function.name.
		switch (function.dataType) {
		case 1:
			// A fetch was issued on a cursor.

			this.fetchCursor(this.resultWriter, function.constraints);

			return;

		case 2:
			// We are opening a cursor id.
			this.openCursor(this.resultWriter, function.constraints);

			return;

		case 9:
			// We are closing the cursor.
			this.closeCursor(this.resultWriter, function.constraints);

			return;

		case 11:
			// A statement is being prepared with sp_prepare.
			String statementText = null;
			String statementColumns = null;

			try {
				// Parameters 1 and 2 hold the statement text and columns. A missing parameter or a
				// non-string value becomes a protocol error.
				statementText = (String) function.constraints[1].value;
				statementColumns = (String) function.constraints[2].value;
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}

			this.prepare(this.resultWriter, statementText, statementColumns);

			return;

		case 13:
			// A statement is being prepared with sp_prepexec.
			statementText = null;
			statementColumns = null;

			try {
				statementText = (String) function.constraints[1].value;
				statementColumns = (String) function.constraints[2].value;
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}

			this.execute(this.resultWriter, statementText, statementColumns);

			return;

		case 15:
			try {
				this.unprepare(this.resultWriter);
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}

			return;

		}

		// Anything other than those special cases will be parsed as id.

		Request queryText = null;

		// Create a request based on what this request is - the name will be
		// used to execute it.
		try {
			queryText = Request.parseCall(function.name);
		}
		catch (Exception ex) {
			throw new ProtocolException(16, ErrorUtil.describe(ex));
		}

		// Use a stored procedure.
		RpcExecutor commandRaw = new RpcExecutor(this.context);

		commandRaw.execute(this.resultWriter, queryText, function.constraints);
	}

	/**
	 * Only one prepared statement is kept per session. Any earlier one is closed first.
	 */
	private void prepare(SessionHandler handler, String indexText, String txed) throws ProtocolException {
		OfxConnection queryContext;

		// Release the previously prepared statement
		if (this.preparedStatement != null) {
			try {
				this.preparedStatement.close();
			}
			catch (Exception ex) {
			}

			this.preparedStatement = null;
		}

		if (txed != null) {
			// Run the query returned from the prepare step.
			Request queryText = null;

			// Create a request based on what this request is - the name will be
			// used to execute it.
			try {
				queryText = Request.parse(txed);

				queryContext = this.statementCache.getOrCreate(this.resolveName(queryText, false));
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}

			try {
				this.preparedStatement = new TdsRpcWriter(this.context, queryContext);

				this.preparedStatement.writeRetVal(handler, queryText, null);
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}
		}
		else {
			// There is no command to prepare
			throw new ProtocolException(
				16,
				ErrorMessages.statementNotSupported("<NULL>"));
		}
	}

	/**
	 * Without a prepared statement this is an error. Otherwise the end is written and the
	 * statement is dropped, even if writing fails.
	 */
	private void unprepare(SessionHandler handler) throws ProtocolException {
		if (this.preparedStatement != null) {
			try {
				this.preparedStatement.writeEnd(handler);

				this.preparedStatement.close();
			}
			catch (Exception ex) {
			}

			this.preparedStatement = null;
		}
		else {
			// we don't have a statement to close.
			throw new ProtocolException(
				16,
				ErrorMessages.NO_PREPARED_STATEMENT);
		}
	}

	/**
	 * Like prepare, but it runs the statement right away. The new TdsRpcWriter replaces the
	 * previous one.
	 */
	private void execute(SessionHandler handler, String indexText, String txed) throws ProtocolException {
		OfxConnection queryContext;

		// Close an existing prepared statement
		if (this.preparedStatement != null) {
			try {
				this.preparedStatement.close();
			}
			catch (Exception ex) {
			}
		}

		if (txed != null) {
			// Run the query returned from the prepare step.
			Request queryText = null;

			// Create a request based on what this request is - the name will be
			// used to execute it.
			try {
				queryText = Request.parse(txed);

				queryContext = this.statementCache.getOrCreate(this.resolveName(queryText, false));
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}

			try {
				// Execute the statement text.
				this.preparedStatement = new TdsRpcWriter(this.context, queryContext);

				this.preparedStatement.execute(handler, queryText, null);
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}
		}
		else {
			throw new ProtocolException(16, ErrorMessages.statementNotSupported("<NULL>"));
		}
	}

	private void openCursor(SessionHandler handler, RestrictionEntry []parameters) throws ProtocolException {
		CursorCommand command = new CursorCommand(handler, parameters);

		command.sendResultSetMetadata();

		this.cursors.addConnection(command);
	}

	private void closeCursor(SessionHandler handler, RestrictionEntry []parameters) throws ProtocolException {
		// The first parameter must carry the cursor id as an Integer.
		if (parameters.length != 0 && parameters[0].value != null) {
			// We only have the cursor ID
			int cursorID = (Integer) parameters[0].value;
			CursorCommand command = this.cursors.findConnection(cursorID);

			if (command != null) {
				// now complete this command
				command.closeCursor();
			}
			else {
				throw new ProtocolException(
					16,
					"Unable to find cursor.");
			}
		}
		else {
			// must have a cursor value
			throw new ProtocolException(
				16,
				"CursorClose invalid");
		}
	}

	private void fetchCursor(SessionHandler handler, RestrictionEntry []parameters) throws ProtocolException {
		if (parameters.length != 0 && parameters[0].value != null) {
			// We only have the cursor ID
			int cursorID = (Integer) parameters[0].value;
			CursorCommand command = this.cursors.findConnection(cursorID);

			if (command != null) {
				// now complete this command
				command.insertRow(parameters);
			}
			else {
				throw new ProtocolException(
					16,
					"Unable to find cursor.");
			}
		}
		else {
			// must have a cursor value
			throw new ProtocolException(
				16,
				"Cursor operation invalid");
		}
	}

	private void handleTransaction(FlaggedBlock request) throws ProtocolException {
		RawRecord command = null;

		// Read the transaction manager packet from the client off of the wire
		PacketReader messageReader = new PacketReader(request.data);

		// Parse the transaction manager request.
		command = TdsProtocol.readCursorResponse(
			messageReader,
			this.context.capabilities);

		// Only one transaction can be open at a time. Flags 7 and 8 are accepted only when the
		// header timestamp matches the open transaction's session id.
		switch (command.flags) {
		case 5:
			// We are starting a transaction, keep track of the thread state.
			if (this.transaction == null) {
				this.transaction = new AdminSession(this.resultWriter);

				this.transaction.shutdown();
			}
			else {
				// Support for multiple transaction is not supported.
				throw new ProtocolException(
					16,
					ErrorMessages.invalidTransactionBegin());
			}

			break;

		case 7:
			// We are committing a transaction.
			if (this.transaction != null && this.transaction.getSessionId() == command.header.timestamp) {
				this.transaction.statistics();

				// Set our reference to the current transaction to null.
				this.transaction = null;
			}
			else {
				throw new ProtocolException(
					16,
					ErrorMessages.invalidDescriptor(command.header.timestamp));
			}

			break;

		case 8:
			if (this.transaction != null && this.transaction.getSessionId() == command.header.timestamp) {
				this.transaction.processInfo();

				this.transaction = null;
			}
			else {
				throw new ProtocolException(
					16,
					ErrorMessages.invalidDescriptor(command.header.timestamp));
			}

			break;

		default:
			// Unknown command.
			throw new ProtocolException(
				16,
				ErrorMessages.TRANSACTION_UNSUPPORTED);
		}
	}

	/**
	 * The SMP header takes 16 bytes. Returns null while fewer bytes have arrived, or while a
	 * padded block is shorter than its declared size.
	 */
	private RecordHeader parseSmpHeader(byte[] incoming) throws ProtocolException3 {
		if (incoming.length >= 16) {
			RecordHeader smpHeader = RecordHeaders.parseHeader(incoming);

			if (smpHeader.hasPadding()) {
				if (incoming.length < smpHeader.size) {
					// We've not received a complete block. Wait for more data
					// to be received - return NULL.
					return null;
				}

				// Read the SMP extras.
				RecordHeaders.readExtras(smpHeader, incoming);
			}

			return smpHeader;
		}

		return null;
	}

	/**
	 * Result states: 0 means nothing parsed, 1 means an SMP header was consumed, 2 means a
	 * complete TDS block, and 4 means incomplete data. The consumed bytes, the SMP header plus the
	 * TDS block length, are cut from the front of requestBuffer, and the rest is kept.
	 */
	private PendingRequest readRequest() {
		PendingRequest pending = new PendingRequest();
		pending.state = 0;
		byte[] pendingRequest = null;

		// SMP framing is only expected once the session is running.
		if (this.smpEnabled && this.state == stateRunning) {
			pendingRequest = this.requestBuffer.toByteArray();

			if (RecordHeaders.isValid(pendingRequest)) {
				pending.state = 1;

				try {
					pending.smpHeader = this.parseSmpHeader(pendingRequest);

					if (pending.smpHeader == null) {
						this.log(2, 0, "TDS Request Raw(Fragment): ", null, pendingRequest);

						// The header is still incomplete
						pending.state = 4;

						// Exit here to wait for more data coming in.
						return pending;
					}
					else {
						if (this.logLevel >= 2) {
							this.log(logVerbose, 0, "SMP Request Raw: ", null, pending.smpHeader.first);
							this.log(2, 0, "SMP Request: {0}", new String[] { pending.smpHeader.flags + "" }, null);
						}
					}

					// Process the SMP Extras now.
					this.handleSmpPacket(pending.smpHeader);
				}
				catch (Exception ex) {
					// Report the handling failure
					this.sendError(1, ErrorUtil.describe(ex));
				}
			}
		}

		// Check to see if we have SMP.
		byte[] tdsData = null;
		int dataOffset = 0;

		if (pending.state == 1 && pending.smpHeader != null) {
			// The 16-byte SMP header is consumed even when no data packet follows, as with an ACK.
			dataOffset += 16;

			if ((pending.smpHeader.flags & 8L) > 0L) {
				// We have a data packet at offset 16.
				// Skip the SMP header here, we've already parsed it
				tdsData = pending.smpHeader.second;
			}
		}

		// Now grab the pending request
		if (pendingRequest == null) {
			pendingRequest = this.requestBuffer.toByteArray();
		}

		// Parse plain TDS data, or the TDS data carried by the SMP packet.
		if (pending.state == 0 || (pending.state == 1 && tdsData != null)) {
			if (tdsData == null) {
				tdsData = pendingRequest;
			}

			// A TDS packet needs more than its 8-byte header before parsing is tried.
			if (tdsData.length > 8) {
				try {
					// There is at least one packet, so try and parse it.
					pending.block = TdsProtocol.parsePacket(tdsData);

					if (pending.block != null) {
						// Indicate to the rest of the system that we have data
						pending.state = 2;

						if (this.logLevel >= 2) {
							this.log(logVerbose, 0, "TDS Request Raw: ", null, tdsData);
							this.log(2, 0, "TDS Request: {0} ", new String[] { pending.block.header.length + "" }, null);
						}
					}
					else {
						this.log(2, 0, "TDS Request Raw(Fragment): ", null, tdsData);
						// This is a fragment, so we need to read the next one.
						pending.state = 4;
					}
				}
				catch (ProtocolException ex) {
					this.sendError(ex.getErrorCode(), ErrorUtil.describe(ex));
				}
			}
			else {
				// This is a fragment, so we need to read the next one...
				// There aren't enough bytes.
				this.log(2, 0, "TDS Request Raw(Fragment): ", null, tdsData);

				pending.state = 4;
			}
		}

		// Calculate how many bytes to subtract from our start.
		if (pending.state == 2 && pending.block != null) {
			// Get rid of just this packet
			dataOffset += pending.block.header.length;
		}

		if (dataOffset > 0) {
			// We have more data, build the byte offsets...
			byte[] currentPacket = new byte[dataOffset];
			byte[] fragment = new byte[pendingRequest.length - dataOffset];

			System.arraycopy(pendingRequest, 0, currentPacket, 0, dataOffset);
			System.arraycopy(pendingRequest, dataOffset, fragment, 0, pendingRequest.length - dataOffset);

			// Now set the new buffer.
			this.appendRequest(fragment, true);
		}

		// Return the pending request along with the parsed block (if any).
		return pending;
	}

	/**
	 * SMP flags: 1 is SYN, 2 is ACK, 4 is FIN and 8 is DATA. SYN starts a session. DATA and ACK
	 * require that one exists, and FIN drops it.
	 */
	private void handleSmpPacket(RecordHeader smpBlock) throws ProtocolException3, ProtocolException {
		// Is this a SYN message?
		if ((smpBlock.flags & 1L) > 0L) {
			// Start a new SMP session.

			this.smpSession = new ParserState();

			this.smpSession.reset();
			this.smpSession.version = smpBlock.count;

		}
		else if ((smpBlock.flags & 8L) > 0L || (smpBlock.flags & 2L) > 0L) {
			// We have a data or an ACK message from the client,
			// so check if we have a SYN message.
			if (this.smpSession == null) {
				// We have encountered a serious enough error to warrant
				// disconnecting the client.
				this.log(1, 0, "The SYN SMP packet is missed ", null, null);

				// Indicate that there was an error in one of the message
				// headers.
				throw new ProtocolException3(2, PacketMessages.expectSynMessage);
			}

			if ((smpBlock.flags & 8L) > 0L) {
				// We have an actual query -- is this the next logical query?
				this.smpSession.limit += 1;

				if (smpBlock.offset == this.smpSession.position + 1) {
					// We are sending another logical packet.
					this.smpSession.position = smpBlock.offset;
				}
			}

			// blockSize only grows, to the largest position the client has announced.
			if (smpBlock.position > this.smpSession.blockSize) {
				this.smpSession.blockSize = smpBlock.position;
			}

			if (this.resultWriter.hasListener()) {
				// Use the listener to finish processing.
				PacketListener listener = this.resultWriter.getListener();

				try {
					listener.handle(this.resultWriter);
				}
				catch (ProtocolException ex) {
					// The listener is cleared before rethrowing, so a failing listener is not
					// called again.
					this.resultWriter.setListener((PacketListener) null);

					throw ex;
				}
			}
			else if (this.smpSession.items.size() > 0) {
				// We have an outstanding acknowledgment
				long limit = smpBlock.position;

				// Sends at most as many queued packets as the client's position allows, and stops
				// once offset reaches blockSize. Only the packets actually sent (j) are removed
				// from the front of the queue.
				if (limit > this.smpSession.items.size()) {
					limit = this.smpSession.items.size();
				}

				int j = 0;

				for (int i = 0; i < limit; i++) {
					Object o = this.smpSession.items.get(i);

					this.smpSession.offset += 1;

					byte[] buffer = (byte []) o;
					byte[] responseBuffer = RecordHeaders.buildHeader(
						(byte) 8,
						(short) this.smpSession.version,
						(int) this.smpSession.offset,
						(int) this.smpSession.limit,
						buffer,
						buffer.length);

					// Check for more packets.
					this.writeResponse(responseBuffer, 0, responseBuffer.length, false, false);

					++j;

					if (this.smpSession.offset >= this.smpSession.blockSize) {
						// We've caught up with the block size, so don't send
						// more.
						break;
					}
				}

				// Flush anything left over.
				this.writeResponse(null, 0, 0, false, true);

				// Delete the items sent.
				for (int i = 0; i < j; i++) {
					this.smpSession.items.removeElementAt(0);
				}
			}
		}
		else if ((smpBlock.flags & 4L) > 0L) {
			// The connection has been closed.

			this.smpSession = null;
		}
	}

	private boolean hasPendingRequest() {
		return this.requestBuffer.size() > 0;
	}

	/**
	 * With isEncrypted true, the buffer is replaced rather than appended to. readRequest uses this
	 * to keep only the unconsumed tail.
	 */
	private void appendRequest(byte[] data, boolean isEncrypted) {
		if (isEncrypted) {
			this.requestBuffer.reset();
		}

		try {
			if (data != null) {
				this.requestBuffer.write(data);
			}
		}
		catch (IOException ex) {
			this.sendError(16, ErrorUtil.describe(ex));
		}
	}

	/**
	 * Every error reply also closes the session. Failures while writing or closing are swallowed.
	 */
	private void sendError(int errorId, String message) {
		// Notify the listener that we are closing the connection.
		if (this.listener != null) {
			this.log(1, errorId, message, null, null);
		}

		try {
			DataWriter writer = new DataWriter();

			// Write the final error block, and send the final flush.
			TdsProtocol.writeLoginBlock(
				writer,
				this.context.capabilities,
				noneFlag,
				(byte) 1,
				(byte) errorId,
				message,
				this.context.programName,
				null,
				1);

			this.sendPacket((short) 1, (short) 4, writer.toByteArray());
		}
		catch (Exception ex) {
		}

		// Now close the transport.
		try {
			this.closeSession();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * A message is passed on only when its level is at or below logLevel. logLevel 0 suppresses
	 * every level from 1 up.
	 */
	private void log(int level, int logId, String message, String[] parameters, byte[] data) {
		if (this.logLevel >= level) {
			this.listener.notifyLog(
				level,
				this.getConnectionId(),
				logId,
				message,
				parameters,
				data);
		}
	}

	/**
	 * The database is set even when creating its statement context fails. The failure is only
	 * logged.
	 */
	private void setDatabase(String database) {
		// Create the command processor and bind it.
		try {
			this.statementCache.getOrCreate(database);
		}
		catch (Exception ex) {
			// Just log it and continue.
			this.log(1, TdsSession.clientErrorCode, ErrorUtil.describe(ex), null, null);
		}

		// Set the database
		this.context.database = database;
	}

	private boolean matchesPrimary(ConnectionInfo table) {
		if (table != null) {
			if (table.matches(null, null, SysDatabasesCommand.sysDatabasesTable)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A null table counts as empty.
	 */
	private boolean matchesEmpty(ConnectionInfo table) {
		// Check the server object name
		if (table != null) {
			if (!table.matches(null, null, "")) {
				return false;
			}
		}

		return true;
	}

	private int runStatement(SessionHandler record, Request textualRequest) throws ProtocolException {
		ControlOperation command = this.createHandler(textualRequest);

		// Now run the script command.
		command.execute(record, textualRequest, null);

		return 1;
	}

	/**
	 * Order matters here. Raw selects are handled before any table name is parsed, and the sys
	 * databases table is checked before the empty-name case. Only the statement kinds listed below
	 * are supported.
	 */
	private ControlOperation createHandler(Request request) throws ProtocolException {
		SelectStatement2 operation = request.getStatement();
		if (operation instanceof SimpleSelect) {
			SimpleSelect exec = (SimpleSelect) operation;
			ConnectionInfo entity = null;
			if (exec.raw) {
				return new OfxRequestHandler(this.context);
			}

			try {
				entity = Request.parseTableName(exec.tableName);
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}

			if (this.matchesPrimary(entity)) {
				return new SysDatabasesCommand(this.context);
			}

			if (this.matchesEmpty(entity)) {
				return new ColumnListOperation();
			}

			try {
				return new GenericCommand();
			}
			catch (Exception ex) {
				throw new ProtocolException(16, ErrorUtil.describe(ex));
			}
		}

		if (operation instanceof SetOption) {
			return new OfxRequestHandler(this.context);
		}

		if (operation instanceof VariableDeclaration) {
			return new OfxRequestHandler(this.context);
		}

		if (operation instanceof Settings) {
			return new ConnectionLoginHandler(this.context);
		}

		throw new ProtocolException(
			16,
			ErrorMessages.statementNotSupported(request.getText()));
	}
}
