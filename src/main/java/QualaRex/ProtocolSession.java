/*
 * Runs one packet session over a connection. Incoming bytes are buffered and split into whole
 * packets by their header, and each packet goes to a ProtocolHandler codec; the reply goes to the
 * socket, or to server.onDataOut when there is no socket. Until authenticated, a null packet
 * yields the handshake greeting and the client's answer decides login; after that each packet is
 * read and run as a command. A shared sequence byte advances once per received packet and once per
 * reply. The user's columns are cached and hashed into the server, and every error is reported to
 * the ServerContext by connection id. initialize must run before any input, because it creates the
 * codec.
 */
package QualaRex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

abstract class ProtocolSession extends ConnectionBase
{
	public static final String ODATA_NAME = "OData";
	protected static final int ERROR_RECV = 2000;
	protected static final int ERROR_SEND = 2001;
	protected static final int ERROR_COMMAND = 2002;
	/**
	 * Set only when the constructor's manager is a ServerContext, otherwise null.
	 */
	protected ServerContext server;
	public static final int MODE_NONE = 0;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	/**
	 * Values of handshakeState: idle until a server-mode, SSL-capable session starts TLS,
	 * handshake while it runs, done once the next onError arrives.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_HANDSHAKE = 1;
	private static final int STATE_DONE = 2;
	/**
	 * Shared by all sessions and guarded by idLock; ids run from 1 to MAX_ID and then start again
	 * at 1.
	 */
	private static Object idLock = new Object();
	private static final int MAX_ID = 16777215;
	private static int nextId = 0;
	private int sessionId;
	private ProtocolHandler codec;
	private SessionVariables sessionCipher;
	/**
	 * Packet sequence byte: loaded from each incoming header, advanced for the received packet and
	 * again after every reply, wrapping within byte range.
	 */
	private byte sequenceNumber;
	/**
	 * Received bytes not yet consumed as packets; stays null until the first input or the first
	 * extractPacket call.
	 */
	private ByteArrayOutputStream pendingInput;
	/**
	 * Reply waiting to be written; cleared after a successful write or on close.
	 */
	private byte[] pendingOutput;
	/**
	 * Set once by initialize, while lastActivity is refreshed on every appended input.
	 */
	private DateValue activityStamp;
	private DateValue lastActivity;
	private boolean authenticated;
	private boolean serverMode;
	private boolean sslCapable;
	private byte[] scramble;
	private int handshakeState;
	private boolean closed;
	private boolean hasSocket;
	protected UserAccount currentUser;
	/**
	 * Current user's columns, loaded lazily; null means not loaded, and reset returns it to null
	 * to force a refetch.
	 */
	protected ArrayList columnList;
	protected boolean columnsLoaded;

	/**
	 * hasSocket decides later whether replies are written to the socket or passed to
	 * server.onDataOut.
	 */
	public ProtocolSession(ConnectionManager2 manager, Socket socket, String name)
	{
		super(manager, socket, name, name);
		if ((manager instanceof ServerContext)) server = ((ServerContext)manager);
		sessionId = nextSessionId();
		codec = null;
		sessionCipher = null;
		sequenceNumber = 0;
		pendingInput = null;
		pendingOutput = null;
		lastActivity = null;
		activityStamp = null;
		authenticated = false;
		serverMode = false;
		sslCapable = false;
		handshakeState = STATE_IDLE;
		scramble = null;
		currentUser = null;
		columnList = null;
		columnsLoaded = false;
		closed = false;
		hasSocket = (socket != null);
	}

	/**
	 * Starts the activity clock and builds the codec and a per-session copy of the server's
	 * session variables; returns false, without rethrowing, if either constructor throws
	 * IndexException.
	 */
	public boolean initialize(boolean asServer)
	{
		serverMode = asServer;
		activityStamp = (lastActivity = DateValue.now());
		try
		{
			codec = new ProtocolHandler(asServer, this);
			sessionCipher = new SessionVariables(server.getSessionVariables(), this);
			return true;
		}
		catch (IndexException e)
		{
		}
		return false;
	}

	public boolean isReady()
	{
		return server.isReady();
	}

	public SessionVariables getSettings()
	{
		return server.getSessionVariables();
	}

	public SessionVariables getSessionCipher()
	{
		return sessionCipher;
	}

	public byte[] getScramble()
	{
		return scramble;
	}

	public void setScramble(byte[] value)
	{
		scramble = value;
	}

	/**
	 * Loads the list through sortColumns if it is null, then copies names in list order, using an
	 * empty string for null entries; with no server or no columns the result is an empty array.
	 */
	public String[] getColumnNames()
	{
		if (server != null)
		{
			sortColumns();
			String[] names = new String[columnList == null ? 0 : columnList.size()];
			for (int i = 0; i < names.length; i++)
			{
				NameValuePair2 column = (NameValuePair2)columnList.get(i);
				names[i] = (column == null ? "" : column.getName());
			}
			return names;
		}
		return new String[0];
	}

	/**
	 * Case-insensitive linear search; a null name or an absent list returns null.
	 */
	public NameValuePair2 findColumn(String name)
	{
		sortColumns();
		for (int i = 0; (name != null) && (columnList != null) && (i < columnList.size()); i++)
		{
			NameValuePair2 column = (NameValuePair2)columnList.get(i);
			if ((column != null) && (name.equalsIgnoreCase(column.getName()))) return column;
		}
		return null;
	}

	/**
	 * Acts only when the list is null: it fetches, sorts by name, then stores the hash of all
	 * names joined under sessionKey, e.g. columns b and a sort to a, b and the hash of "ab" is
	 * stored. A list already set by fetchColumns is left as it is.
	 */
	private void sortColumns()
	{
		if (columnList == null)
		{
			fetchColumns();
			if (columnList == null) return;
			Collections.sort(columnList, new NameComparator());
			String names = "";
			for (int i = 0; i < columnList.size(); i++) names = names + ((NameValuePair2)columnList.get(i)).getName();
			server.setColumnHash(sessionKey, names.hashCode());
		}
	}

	/**
	 * While a TLS handshake is running, the next error callback marks it done and is forwarded
	 * with a success message in place of the given one.
	 */
	@Override
	public void onError(int code, String message)
	{
		if (handshakeState == STATE_HANDSHAKE)
		{
			handshakeState = STATE_DONE;
			message = "SSL Handshake OK";
		}
		server.onConnectionInfo((Object) getConnectionId(), code, message);
	}

	@Override
	public void onIdle()
	{
		flushPendingOutput();
	}

	/**
	 * Under syncLock, forwards the raw bytes to the server, buffers them and handles one packet.
	 * The loop repeats only while input remains and a reply is still pending after a pass because
	 * its write threw; a pass that writes its reply or produces none ends it, so further complete
	 * packets wait for the next input or onIdle.
	 */
	@Override
	public void processInput(byte[] data, boolean last)
	{
		synchronized (syncLock)
		{
			server.onDataIn(getConnectionId(), data);
			appendInput(data, false);
			processPending();
			while ((hasPendingInput()) && (handshakeState != STATE_HANDSHAKE))
			{
				processPending();
				if (pendingOutput == null) break;
			}
		}
	}

	/**
	 * Writes an already built packet; it does nothing for null or once closed, and it reports send
	 * failures rather than throwing them.
	 */
	void sendPacket(byte[] packet)
	{
		if ((!closed) && (packet != null))
		{
			try
			{
				writeData(packet, 1);
			}
			catch (Exception e)
			{
				reportFatal(ERROR_SEND, ErrorUtil.messageOf(e));
			}
		}
	}

	/**
	 * Builds at most one reply unless one is still pending. For a server-mode session whose client
	 * signalled SSL support it starts TLS once, before that reply is written. The reply is cleared
	 * only after a successful write, so a failed write is retried on the next pass.
	 */
	private void processPending()
	{
		if (pendingOutput == null)
		{
			try
			{
				pendingOutput = extractPacket();
			}
			catch (Exception e)
			{
				reportFatal(ERROR_SEND, ErrorUtil.messageOf(e));
			}
		}
		if ((serverMode) && (sslCapable) && (handshakeState == STATE_IDLE))
		{
			handshakeState = STATE_HANDSHAKE;
			try
			{
				startTls();
			}
			catch (Exception e)
			{
				reportFatal(ERROR_SEND, ErrorUtil.messageOf(e));
			}
		}
		if ((!closed) && (pendingOutput != null))
		{
			try
			{
				if (hasSocket) writeData(pendingOutput, 1);
				else server.onDataOut(getConnectionId(), pendingOutput);
				pendingOutput = null;
			}
			catch (Exception e)
			{
				reportFatal(ERROR_SEND, ErrorUtil.messageOf(e));
			}
		}
	}

	private boolean hasPendingInput()
	{
		return (pendingInput != null) && (pendingInput.size() > 0);
	}

	/**
	 * Closes before notifying the server, so the closed flag stops any later writes for this
	 * connection.
	 */
	@Override
	public void onFailure(int code, String message)
	{
		close();
		server.onDisconnected((Object) getConnectionId(), code, message);
	}

	/**
	 * Every failure throws AccessDeniedException2 with currentUser left null: an unknown user, a
	 * wrong password, or an exception during the check, whose message becomes the suffix of the
	 * error text. On success the user's columns are reloaded unsorted.
	 */
	public void authenticate(String database, String userName, String host, byte[] password, byte[] salt)
			throws AccessDeniedException2
	{
		currentUser = null;
		boolean success = false;
		String reason = "";
		UserAccount account = server.findUser(userName);
		if (account != null)
		{
			try
			{
				if (verifyPassword(account.getPasswordHash(), password, salt))
				{
					currentUser = account;
					fetchColumns();
					success = true;
				}
			}
			catch (Exception e)
			{
				reason = ErrorUtil.messageOf(e);
			}
		}
		if (!success)
		{
			throw new AccessDeniedException2(ErrorCode.ACCESS_DENIED.withMessage(MessageCatalog.format("Access denied for user '{0}'@'{1}'.{2}", new Object[] { userName, getRemoteHost(), reason })));
		}
	}

	/**
	 * An empty token passes only if the stored hash is absent or empty. Otherwise digest(scramble
	 * followed by stored hash) is XORed with the token's first bytes, and the digest of that must
	 * equal the stored hash byte for byte. Token bytes past the digest length are ignored, and a
	 * shorter token fails at once.
	 */
	boolean verifyPassword(String s, byte[] safePass, byte[] scramble)
	{
		byte[] hash = UserAccount.decodeHash(s);

		if (safePass.length == 0)
		{
			if ((hash == null) || (hash.length <= 0))
			{
				return true;
			}
			return false;
		}
		if (hash != null)
		{
			try
			{
				MessageDigestBase d = MessageDigestBase.createSha1();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write(scramble);
				bos.write(hash);
				byte[] stage1Hash = d.digest(bos.toByteArray());
				if (safePass.length < stage1Hash.length)
				{
					return false;
				}
				for (int i = 0; i < stage1Hash.length; i++)
				{
					stage1Hash[i] = ((byte)(safePass[i] ^ stage1Hash[i]));
				}
				byte[] doubleHash = d.digest(stage1Hash);
				if (hash.length == doubleHash.length)
				{
					for (int i = 0; i < hash.length; i++)
					{
						if (hash[i] != doubleHash[i])
						{
							return false;
						}
					}
					return true;
				}
				return false;
			}
			catch (Exception exception)
			{
				reportFatal(-1, ErrorUtil.messageOf(exception));
				return false;
			}
		}
		return false;
	}

	/**
	 * With replace set, the buffer is emptied first so that it then holds only data; extractPacket
	 * uses this to keep just the bytes left after a consumed packet.
	 */
	private void appendInput(byte[] data, boolean replace)
	{
		lastActivity = DateValue.now();
		if (pendingInput == null) pendingInput = new ByteArrayOutputStream();
		if (replace) pendingInput.reset();
		try
		{
			pendingInput.write(data);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Runs on idle. The first call, while no input buffer exists yet, produces the handshake
	 * greeting. The reply is written unless closed and then dropped; if the write throws, the
	 * reply is kept. Unlike processPending, this never starts TLS.
	 */
	private void flushPendingOutput()
	{
		try
		{
			if (pendingOutput == null) pendingOutput = extractPacket();
			if ((!closed) && (pendingOutput != null)) writeData(pendingOutput, 1);
			pendingOutput = null;
		}
		catch (Exception e)
		{
			reportFatal(ERROR_SEND, ErrorUtil.messageOf(e));
		}
	}

	/**
	 * Returns the reply to the next complete buffered packet, or null when the buffer is empty or
	 * the packet has not fully arrived. A header error discards all buffered input and returns an
	 * error packet numbered one past the current sequence.
	 */
	private byte[] extractPacket()
	{
		synchronized (syncLock)
		{
			if (pendingInput == null)
			{
				pendingInput = new ByteArrayOutputStream();
				return processPacket((byte[]) null);
			}

			if (pendingInput.size() > 0)
			{
				byte[] input = pendingInput.toByteArray();
				int[] header = { 0, 0 };
				try
				{
					codec.readPacketHeader(input, header);
				}
				catch (IndexException e)
				{
					pendingInput.reset();
					reportFatal(ErrorCode.COMMAND_ERROR.getCode(), ErrorUtil.messageOf(e));
					return codec.createErrorPacket((byte)(sequenceNumber + 1), ErrorCode.COMMAND_ERROR.withMessage(ErrorUtil.messageOf(e)));
				}

				// 3-byte length plus 1-byte sequence number precede the payload
				int packetLength = 3 + header[0] + 1;
				// Loaded even when the packet is incomplete, so a partial read still updates it.
				sequenceNumber = ((byte)header[1]);
				// E.g. a header length of 5 makes a 9-byte packet; with 12 bytes buffered the
				// first 9 are processed and 3 remain buffered.
				if (packetLength <= input.length)
				{
					byte[] packet = new byte[packetLength];
					byte[] remainder = new byte[input.length - packetLength];
					System.arraycopy(input, 0, packet, 0, packetLength);
					System.arraycopy(input, packetLength, remainder, 0, input.length - packetLength);
					appendInput(remainder, true);
					return processPacket(packet);
				}
			}
			return null;
		}
	}

	/**
	 * Sets closed first so writers stop, then cancels and drops the codec and discards buffered
	 * input and pending output; a second call finds nothing left to release.
	 */
	public void close()
	{
		synchronized (syncLock)
		{
			closed = true;
			if (codec != null) codec.cancel();
			codec = null;
			pendingOutput = null;
			if (pendingInput != null)
			{
				try
				{
					pendingInput.close();
				}
				catch (IOException e)
				{
				}
				pendingInput = null;
			}
		}
	}

	DateValue getActivityStamp()
	{
		return activityStamp;
	}

	public boolean allowConnection(String database, String userName, String host)
	{
		return true;
	}

	/**
	 * A null packet stands for the greeting. Before authentication the codec builds the handshake
	 * or judges the client's answer: acceptance returns an OK packet and rejection without an
	 * exception returns null. Afterwards each packet is read as a command, logged and executed.
	 * IndexException and access errors become an error packet together with a fatal report.
	 */
	private byte[] processPacket(byte[] packet)
	{
		// Counts the received packet, and the finally counts the reply: a header sequence n gives
		// a reply numbered n+1, leaving n+2.
		if (packet != null) sequenceNumber = ((byte)(sequenceNumber + 1));
		try
		{
			ErrorCode error = null;
			if (!authenticated)
			{
				if (packet == null)
				{
					try
					{
						return codec.createHandshakePacket(sequenceNumber, sessionId);
					}
					catch (IndexException e)
					{
						error = ErrorCode.HANDSHAKE_ERROR.withMessage(ErrorUtil.messageOf(e));
					}
				}
				else
				{
					boolean accepted = false;
					try
					{
						accepted = codec.processHandshakeResponse(packet);
						// Status bit 0x800 marks the client as SSL-capable; processPending then
						// starts TLS before sending the OK reply.
						sslCapable = ((codec.getServerStatus() & 0x800) == 2048);
					}
					catch (IndexException e)
					{
						error = ErrorCode.HANDSHAKE_ERROR.withMessage(ErrorUtil.messageOf(e));
					}
					catch (AccessDeniedException2 e)
					{
						error = e.getError();
					}
					if (error == null)
					{
						authenticated = accepted;
						if (!authenticated) return null;
						return codec.createOkPacket(sequenceNumber, false);
					}
				}
			}
			else
			{
				try
				{
					ServerResponse command = codec.readCommand(packet);
					if (command != null)
					{
						// Command 3 is logged with its argument only, 22 with its name and
						// argument, and others by name; command 1 also disconnects and produces no
						// reply.
						int commandCode = command.getCommandType();
						if (commandCode == 3) onWarning(0, command.getArgument());
						else if (commandCode == 22) onWarning(0, ServerResponse.commandName(commandCode) + ":" + command.getArgument());
						else
						{
							if (commandCode == 1)
							{
								onWarning(0, ServerResponse.commandName(commandCode));
								disconnect();
								return null;
							}
							onWarning(0, ServerResponse.commandName(commandCode));
						}
					}
					return codec.executeCommand(sequenceNumber, command);
				}
				catch (IndexException e)
				{
					error = ErrorCode.COMMAND_ERROR.withMessage(ErrorUtil.messageOf(e));
				}
			}
			if (error == null)
			{
				byte[] response = codec.createErrorPacket(sequenceNumber, ErrorCode.COMMAND_ERROR);
				this.reportFatal(ERROR_COMMAND, MessageCatalog.format("Unknown command."));
				return response;
			}

			byte[] response = codec.createErrorPacket(sequenceNumber, error);
			this.reportFatal(ERROR_COMMAND, error.getMessage());
			return response;
		}
		finally
		{
			// Runs on every exit, including error replies and null returns.
			sequenceNumber = ((byte)(sequenceNumber + 1));
		}
	}

	void onWarning(int code, String message)
	{
		if (server != null) server.onLog(getConnectionId(), code, message);
	}

	/**
	 * Only passes the error to the server; it does not close the session.
	 */
	void reportFatal(int code, String message)
	{
		if (server != null) server.onError(getConnectionId(), code, message);
	}

	void sendMessage(Object message)
	{
		if (server != null) server.onMessage(getConnectionId(), message);
	}

	/**
	 * Copies the user's columns in server order, without sorting or hashing; with no user the list
	 * stays null.
	 */
	protected void fetchColumns()
	{
		columnList = null;
		if (currentUser != null)
		{
			columnList = new ArrayList();
			for (NameValuePair2 column : server.getColumns(currentUser.getName())) columnList.add(column);
		}
	}

	abstract AbstractSqlHandler createPacketWriter();

	abstract PreparedStatementBase createReader()
			throws SessionException;

	/**
	 * Makes the next column lookup fetch, sort and hash the list again.
	 */
	void reset()
	{
		columnsLoaded = false;
		columnList = null;
	}

	UserAccount getCurrentUser()
	{
		return currentUser;
	}

	/**
	 * After MAX_ID (16777215) has been handed out, the next call resets to 0 and returns 1, so no
	 * id is ever 0.
	 */
	private static int nextSessionId()
	{
		synchronized (idLock)
		{
			if (nextId >= MAX_ID) nextId = 0;
			return ++nextId;
		}
	}

	/**
	 * A null or non-column first argument counts as smaller. Names are otherwise compared
	 * case-sensitively, so "B" sorts before "a" even though findColumn ignores case.
	 */
	private class NameComparator
			implements Comparator
	{
		public int compare(Object first, Object second)
		{
			if ((first == null) || (!(first instanceof NameValuePair2))) return -1;
			if ((second == null) || (!(first instanceof NameValuePair2))) return 1;
			NameValuePair2 firstColumn = (NameValuePair2)first;
			NameValuePair2 secondColumn = (NameValuePair2)second;
			return firstColumn.getName().compareTo(secondColumn.getName());
		}
	}
}
