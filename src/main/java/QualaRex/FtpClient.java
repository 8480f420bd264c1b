/*
 * Runs an FTP client over two sockets: the control connection in the base class, and a data
 * connection for listings and transfers. Each public operation stores its inputs and passes an
 * action code to performAction. performAction holds the lock and uses currentAction to run one
 * action at a time. It connects first when needed, sends the commands and waits for the data
 * connection's mode to return to 0. It then gathers errors from every source, reads any reply
 * still owed and resets its state. Listing lines pass through parseListLine and addListEntry into
 * directoryListing and listener events. Callbacks raised on other threads are queued and run on
 * the owner thread.
 */
package QualaRex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * currentAction is 0 while idle and holds the running action code otherwise. While it is non-zero,
 * every new action is refused except abort (1) and reset (0).
 */
public class FtpClient extends ProtocolClient
{

	/**
	 * When set, Connect sends CCC after login and then calls renegotiateSsl, so later commands go
	 * without SSL.
	 */
	private boolean useClearCommandChannel = false;
	/**
	 * When set, the data connection gets auth mode 3, and Connect sends PROT C instead of PROT P.
	 */
	private boolean useClearDataChannel = false;
	/**
	 * Selects AUTH SSL instead of AUTH TLS in login. With it set, the AUTH branch skips HOST,
	 * authenticate and PBSZ/PROT, so the Connect action authenticates afterwards.
	 */
	private boolean useOldAuthSsl = false;
	/**
	 * Lets Connect send PBSZ 0 and PROT P for auth mode 1, or auth mode 0 on a port other than 21.
	 * The clear data channel setting takes precedence.
	 */
	private boolean useProtWhenImplicit = true;
	/**
	 * Makes Quit call renegotiateSsl before closing, but only when secureState is 3.
	 */
	private boolean stopSslBeforeDisconnecting = false;
	private boolean disconnectDIWhenSslComplete = false;
	private boolean reuseSslSessionInDI = true;
	private boolean reusePISslSessionInDI = false;
	/**
	 * Text that the Command action (17) sends as it stands. When it is empty, that action only
	 * reads a reply.
	 */
	private String rawCommand = "";
	/**
	 * Second socket for listings and transfers. Its mode stays non-zero while it is in use, and
	 * performAction polls until the mode is 0 again.
	 */
	private LocalFileSession dataConnection = null;

	private int currentAction = 0;
	int transferType = 0;
	/**
	 * Decimal resume offset kept as text. It is sent with REST, skipped in upload sources and
	 * opens local files for append. Null or empty is stored as "0".
	 */
	private String startByte = "0";

	/**
	 * Prefixes of listing lines that parseListLine drops, compared without case.
	 */
	private String[] ignoreEntries = new String[0];
	/**
	 * Three-digit reply codes that readReply does not turn into errors. performAction empties this
	 * array at the end of every action, so it covers a single action.
	 */
	private String[] ignorableErrors = new String[0];

	/**
	 * When set, authenticate keeps reading after USER until a line starts with a digit.
	 */
	private boolean multilineBanner = false;
	private boolean passiveMode = false;
	private String userName = "";
	/**
	 * User sent again when a "220-" banner arrives after USER. When it is empty, userName up to
	 * any '@' is used instead.
	 */
	private String proxyUser = "";
	private String password = "";
	private String account = "";
	/**
	 * Set by authenticate. Connect calls authenticate itself only when login has not already done
	 * so.
	 */
	private boolean loggedIn = false;

	/**
	 * Sent as CWD, or as CDUP when it is "..", by Connect and by action 16.
	 */
	private String currentDirectory = "";
	/**
	 * Argument for most commands: RETR, STOR, DELE, MKD, RMD, SIZE, MDTM and the listing commands.
	 */
	private String remoteFile = "";
	private String renameTo = "";

	private boolean singleLineResponse = false;
	/**
	 * Cleared before each command is written and set when readReply finishes. If it is still false
	 * after an action, performAction reads the pending reply.
	 */
	private boolean responseRead = false;

	/**
	 * Download refuses an existing local file when this is false, unless appendToLocalFile is set.
	 */
	private boolean overwriteLocalFile = true;
	private boolean appendToLocalFile = false;
	private boolean useEpsv = false;
	private boolean useEprt = false;
	/**
	 * In passive mode, prepareDataConnection waits until the data connection is connected before
	 * the caller sends the transfer command.
	 */
	private boolean waitForTransfer = false;
	/**
	 * When set, the address in a PASV reply is ignored and the control connection's host is used.
	 * Only the port is taken from the reply.
	 */
	private boolean useRemoteHostForPassive = true;
	/**
	 * If non-empty, sent unchanged as the PORT or EPRT argument instead of the one built from the
	 * local address and port.
	 */
	private String activeModePortAddress = "";
	/**
	 * -1 stores every entry, and a positive value caps directoryListing at that size. 0 or any
	 * other negative value stores none. Listener events still fire for every entry.
	 */
	private int maxDirEntries = -1;
	/**
	 * Pattern for MDTM results in parseModificationTime. Empty or null returns the reply text
	 * after the code.
	 */
	private String fileTimeFormat = "M/d/yyyy hh:mm:ss a";
	private String activeModeIp = "";
	/**
	 * Optional FileInfo2 parser. For listing lines it is tried after the DirEntryPattern regex and
	 * before the built-in patterns.
	 */
	private FileInfo2 dirEntryFormatInfo = null;
	private RegexParser dirEntryRegex = null;
	private String dirEntryPattern = "";

	/**
	 * Group numbers inside dirEntryRegex, set by setDirEntryPattern. -1 leaves that field at its
	 * default. A type group equal to typeValue marks a directory.
	 */
	private int sizeGroup = -1;
	private int timeGroup = -1;
	private int nameGroup = -1;
	private int typeGroup = -1;
	private String typeValue = "";

	/**
	 * Matches "ls -l" style lines. Group 1 is the type letter, 2 the size, 3 the date with time or
	 * year, and 4 the name.
	 */
	private RegexParser unixListRegex = new RegexParser("([dl\\-])(?:(?:[r\\-][w\\-][x\\-]){3})\\s+\\d*\\s+(?:\\S+\\s+){0,2}\\S+\\s+(\\d+)\\s+((?:(?:[ \\d]\\d\\s+[A-Z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff])|(?:[A-Z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff][a-z\\u00C0-\\u00ff]\\s+[ \\d]\\d)|(?:\\d?\\d\\w\\s+[ \\d]\\d\\w))\\s+(?:(?:\\d\\d\\d\\d\\w?)|(?:\\d{1,2}:\\d\\d(?:\\s+(?:AM|PM))?)))\\s+(.*)", 5);
	/**
	 * Group 1 is the date and time, 2 is either "<DIR>" or the size, and 3 is the name.
	 */
	private RegexParser dosListRegex = new RegexParser("(\\d\\d-\\d\\d-\\d\\d(?:\\d\\d)?\\s+\\d\\d:\\d\\d(?:AM|PM)?)\\s+(<DIR>|\\d+)\\s+(.*)", 5);
	/**
	 * Group 1 is the size, 2 the date and time, and 3 the name. Entries matched here are never
	 * directories.
	 */
	private RegexParser mvsListRegex = new RegexParser("[I-][AC-][R-][T-][E-][M-][U-][N-][P-]-(?:TCP|FTP)\\s+[A]\\s+[^\\s]+\\s+\\d+\\s+(\\d+)\\s+([A-Z][a-z][a-z]\\s?\\d\\d\\s+\\d\\d:\\d\\d)\\s+(.*)", 5);

	private FtpListener eventListener = null;
	/**
	 * Holds callbacks raised off the owner thread until onSocketStep runs them on the owner
	 * thread.
	 */
	private PendingOperation eventQueue = null;
	private boolean synchronizeEvents = true;
	/**
	 * DirectoryEntry objects from the last listing. Listing, CWD and fileExists clear it.
	 */
	private Vector directoryListing = new Vector();
	private boolean calculatePercentDone = true;
	private boolean useModeZ = false;
	private int modeZLevel = 7;
	/**
	 * With MLST alone, listings send MLST on the control channel and parse the reply. MLSD takes
	 * precedence and uses the data connection.
	 */
	private boolean useMlsd = false;
	private boolean useMlst = false;
	/**
	 * Inner lines of the last multiline reply, each ending in CRLF. The MLST listing path reads
	 * its entry from here.
	 */
	private String multilineResponse = "";
	private String virtualHostName = "";
	int localPort = 0; // the data connection's local port (DILocalPort), read by LocalFileSession

	/**
	 * The listener is registered before initDefaults, so eventListener is already set when the
	 * queue and data connection are built.
	 */
	public FtpClient(Object listener, Object owner)
	{
		super(listener, owner);
		this.registerListeners(listener);
		this.initDefaults();
	}

	/**
	 * Keeps the listener only if it is an FtpListener, and always passes it to the base class as
	 * well.
	 */
	@Override
	public void registerListeners(Object listener)
	{
		if (listener instanceof FtpListener)
		{
			this.eventListener = (FtpListener) listener;
		}
		super.registerListeners(listener);
	}

	/**
	 * The queue and data connection share the base class lock, so their work is serialized with
	 * this client's. Port 21 and the CRLF delimiter make each control line a separate response.
	 */
	private void initDefaults()
	{
		this.eventQueue = new PendingOperation(this, this.lock);
		this.dataConnection = new LocalFileSession(this, this.lock);
		this.dataConnection.setInBufferSize(256*1024);
		this.dataConnection.setOutBufferSize(256*1024);

		this.setRemotePort(21);
		this.setDelimiter(CRLF_BYTES);

		this.setTcpKeepAlive(true);

		this.currentAction = 0; // None
		this.transferType = 0;
		this.passiveMode = false;
		this.overwriteLocalFile = true;
		this.useOldAuthSsl = false;
		this.useProtWhenImplicit = true;
		this.useEprt = false;
		this.useEpsv = false;
		this.waitForTransfer = false;
		this.useRemoteHostForPassive = true;
		
		this.loggedIn = false;
		this.singleLineResponse = false;

		// resetFields also clears the credentials, current directory and file names.
		this.setConnectionFlag(false);
		this.resetFields();
	}

	@Override
	public void closeControl(boolean disconnectState)
	{
		// Disconnect the data connection as well as the control connection
		if (this.dataConnection != null)
		{
			this.dataConnection.closeQuietly();
		}

		super.closeControl(disconnectState);
	}

	public void setUseClearCommandChannel(boolean UseClearCommandChannel)
	{
		this.useClearCommandChannel = UseClearCommandChannel;
	}

	public boolean isUseClearCommandChannel()
	{
		return this.useClearCommandChannel;
	}

	public void setUseClearDataChannel(boolean UseClearDataChannel)
	{
		this.useClearDataChannel = UseClearDataChannel;
	}

	public boolean isUseClearDataChannel()
	{
		return this.useClearDataChannel;
	}

	public void setUseOldAuthSsl(boolean UseOldAuthSsl)
	{
		this.useOldAuthSsl = UseOldAuthSsl;
	}

	public boolean isUseOldAuthSsl()
	{
		return this.useOldAuthSsl;
	}

	public boolean isDisconnectDIWhenSslComplete()
	{
		return this.disconnectDIWhenSslComplete;
	}

	public void setDisconnectDIWhenSslComplete(boolean DisconnectDIWhenSslComplete)
	{
		this.disconnectDIWhenSslComplete = DisconnectDIWhenSslComplete;
	}

	public boolean isReuseSslSessionInDI()
	{
		return this.reuseSslSessionInDI;
	}

	public void setReuseSslSessionInDI(boolean ReuseSslSessionInDI)
	{
		this.reuseSslSessionInDI = ReuseSslSessionInDI;
	}

	public boolean isReusePISslSessionInDI()
	{
		return this.reusePISslSessionInDI;
	}

	public void setReusePISslSessionInDI(boolean ReusePISslSessionInDI)
	{
		this.reusePISslSessionInDI = ReusePISslSessionInDI;
	}

	/**
	 * abort is the only action accepted while another action is busy. The busy action is
	 * interrupted, and this call waits for it to finish.
	 */
	public void abort() throws CodedException2
	{
		this.performAction(1);
	}

	/**
	 * Appends the upload source chosen earlier to remoteFile on the server with APPE.
	 */
	public void appendFile() throws CodedException2
	{
		this.performAction(12);
	}

	public void deleteFile(String remoteFile) throws CodedException2
	{
		this.setRemoteFile(remoteFile);
		this.performAction(6);
	}

	public void download() throws CodedException2
	{
		this.performAction(4);
	}

	/**
	 * Runs performAction(0): during an action this resets both connections, and while idle it does
	 * nothing.
	 */
	@Override
	public void onDisconnect() throws CodedException2
	{
		this.prepareConnect();
	}

	public void listNames() throws CodedException2
	{
		this.performAction(8);
	}

	public void listFiles() throws CodedException2
	{
		this.performAction(9);
	}

	public void quit() throws CodedException2
	{
		this.performAction(3);
	}

	public void connect() throws CodedException2
	{
		this.performAction(2);
	}

	public void makeDirectory(String directoryName) throws CodedException2
	{
		this.setRemoteFile(directoryName);
		this.performAction(10);
	}

	public void removeDirectory(String directoryName) throws CodedException2
	{
		this.setRemoteFile(directoryName);
		this.performAction(11);
	}

	/**
	 * Renames remoteFile to newName with RNFR followed by RNTO.
	 */
	public void rename(String newName) throws CodedException2
	{
		this.renameTo = newName;
		this.performAction(7);
	}

	/**
	 * Sends STOU; unlike STOR and APPE it may run with an empty remoteFile.
	 */
	public void uploadUnique() throws CodedException2
	{
		this.performAction(13);
	}

	public void upload() throws CodedException2
	{
		this.performAction(5);
	}

	/**
	 * A non-null stream clears outputFileName, so performAction uses the stream rather than a
	 * local file. setOutputFile does the reverse.
	 */
	public void setUploadStream(InputStream inputStream) throws CodedException2
	{
		this.setInputStream(inputStream);
		if (inputStream != null)
		{
			this.outputFileName = "";
		}
	}

	public void setDownloadStream(OutputStream outputStream) throws CodedException2
	{
		this.setOutputStream(outputStream);
		if (outputStream != null)
		{
			this.outputFileName = "";
		}
	}

	/**
	 * Each branch reads the setting when the entry has no value and returns it as text. Otherwise
	 * it writes the setting and falls through to return an empty string. Unknown names go to the
	 * base class.
	 */
	@Override
	protected String accessProperty(ConfigEntry nvp) throws CodedException2
	{
		// Both names map to waitForTransfer.
		if (nvp.matchesName("BlockConnectOnPASV") || nvp.matchesName("ConnectDIFirst"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isWaitForTransfer();
			}
			this.setWaitForTransfer(nvp.getBoolean());
		}
		else if (nvp.matchesName("MultilineBanner"))
		{
			if (nvp.isValueless())
			{
				return "" + this.multilineBanner;
			}
			this.multilineBanner = nvp.getBoolean();
		}
		else if (nvp.matchesName("FTPProxyUser"))
		{
			if (nvp.isValueless())
			{
				return this.proxyUser;
			}
			this.proxyUser = nvp.getRawValue();
		}
		else if (nvp.matchesName("PortRange"))
		{
			// This and the DI* names below read and write the data connection directly.
			if (nvp.isValueless())
			{
				return "" + this.dataConnection.getPortRange();
			}
			this.dataConnection.setPortRange(nvp.getRawValue());
		}
		else if (nvp.matchesName("UseRemoteHostAddressForPassive"))
		{
			if (nvp.isValueless())
			{
				return "" + this.useRemoteHostForPassive;
			}
			this.useRemoteHostForPassive = nvp.getBoolean();
		}
		else if (nvp.matchesName("ActiveModePORTAddress"))
		{
			if (nvp.isValueless())
			{
				return "" + this.activeModePortAddress;
			}
			this.activeModePortAddress = nvp.getValue();
		}
		else if (nvp.matchesName("MaxDirEntries"))
		{
			if (nvp.isValueless())
			{
				return "" + this.maxDirEntries;
			}
			this.maxDirEntries = nvp.getInt();
		}
		else if (nvp.matchesName("UseClearChannel") || nvp.matchesName("UseClearCommandChannel"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isUseClearCommandChannel();
			}
			this.setUseClearCommandChannel(nvp.getBoolean());
		}
		else if (nvp.matchesName("UseClearDataChannel"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isUseClearDataChannel();
			}
			this.setUseClearDataChannel(nvp.getBoolean());
		}
		else if (nvp.matchesName("IgnorableErrors"))
		{
			if (nvp.isValueless())
			{
				return String.join(",", this.ignorableErrors);
			}
			// Comma-separated reply codes, for example "550,553". They apply to the next action
			// only, because performAction clears them afterwards.
			this.ignorableErrors = StringCodec2.split(nvp.getValue(), ",");
		}
		else if (nvp.matchesName("IgnoreDISSLHandshakeErrors"))
		{
			// A read returns "false"; a write leaves everything as it is.
			if (nvp.isValueless())
			{
				return "" + "false";
			}
		}
		else if (nvp.matchesName("StopSSLBeforeDisconnecting"))
		{
			if (nvp.isValueless())
			{
				return "" + this.stopSslBeforeDisconnecting;
			}
			this.stopSslBeforeDisconnecting = nvp.getBoolean();
		}
		else if (nvp.matchesName("UseOldAUTHSSL"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isUseOldAuthSsl();
			}
			this.setUseOldAuthSsl(nvp.getBoolean());
		}
		else if (nvp.matchesName("DisconnectDIWhenSSLComplete"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isDisconnectDIWhenSslComplete();
			}
			this.setDisconnectDIWhenSslComplete(nvp.getBoolean());
		}
		else if (nvp.matchesName("ReuseSSLSessionInDI"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isReuseSslSessionInDI();
			}
			this.setReuseSslSessionInDI(nvp.getBoolean());
		}
		else if (nvp.matchesName("ReusePISSLSessionInDI"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isReusePISslSessionInDI();
			}
			this.setReusePISslSessionInDI(nvp.getBoolean());
		}
		else if (nvp.matchesName("UseProtWhenImplicit"))
		{
			if (nvp.isValueless())
			{
				return "" + this.useProtWhenImplicit;
			}
			this.useProtWhenImplicit = nvp.getBoolean();
		}
		else if (nvp.matchesName("UseEPSV"))
		{
			if (nvp.isValueless())
			{
				return "" + this.useEpsv;
			}
			this.useEpsv = nvp.getBoolean();
		}
		else if (nvp.matchesName("UseEPRT"))
		{
			if (nvp.isValueless())
			{
				return "" + this.useEprt;
			}
			this.useEprt = nvp.getBoolean();
		}
		else if (nvp.matchesName("SingleLineCommandResponse"))
		{
			if (nvp.isValueless())
			{
				return "" + this.singleLineResponse;
			}
			this.singleLineResponse = nvp.getBoolean();
		}
		else if (nvp.matchesName("DirEntryFormat"))
		{
			// The value is parsed into a new FileInfo2. A read returns that object's line, or an
			// empty string when none is set.
			if (nvp.isValueless())
			{
				return this.dirEntryFormatInfo != null ? this.dirEntryFormatInfo.getLine() : "";
			}
			this.dirEntryFormatInfo = new FileInfo2(nvp.getValue());
		}
		else if (nvp.matchesName("DirEntryPattern"))
		{
			if (nvp.isValueless())
			{
				return this.getDirEntryPattern();
			}
			this.setDirEntryPattern(nvp.getValue());
		}
		else if (nvp.matchesName("IgnoreEntries"))
		{
			if (nvp.isValueless())
			{
				return String.join(",", this.ignoreEntries);
			}
			this.ignoreEntries = StringCodec2.split(nvp.getValue(), ",", true, false);
		}
		else if (nvp.matchesName("SynchronizeDIEvents"))
		{
			if (nvp.isValueless())
			{
				return "" + this.synchronizeEvents;
			}
			this.synchronizeEvents = nvp.getBoolean();
		}
		else if (nvp.matchesName("CalculatePercentDone"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isCalculatePercentDone();
			}
			this.setCalculatePercentDone(nvp.getBoolean());
		}
		else if (nvp.matchesName("FileTimeFormat"))
		{
			if (nvp.isValueless())
			{
				return this.fileTimeFormat;
			}
			this.fileTimeFormat = nvp.getValue();
		}
		else if (nvp.matchesName("UseModeZ"))
		{
			if (nvp.isValueless())
			{
				return "" + this.isUseModeZ();
			}
			this.setUseModeZ(nvp.getBoolean());
		}
		else if (nvp.matchesName("ModeZCompressionLevel"))
		{
			if (nvp.isValueless())
			{
				return "" + this.getModeZLevel();
			}
			this.setModeZLevel(nvp.getInt());
		}
		else if (nvp.matchesName("DILinger"))
		{
			if (nvp.isValueless())
			{
				return "" + this.dataConnection.isLinger();
			}
			this.dataConnection.setLinger(nvp.getBoolean());
		}
		else if (nvp.matchesName("DILingerTime"))
		{
			if (nvp.isValueless())
			{
				return "" + this.dataConnection.getLingerTime();
			}
			this.dataConnection.setLingerTime(nvp.getInt());
		}
		else if (nvp.matchesName("DIMaxLineLength"))
		{
			if (nvp.isValueless())
			{
				return "" + this.dataConnection.getMaxLineLength();
			}
			this.dataConnection.setMaxLineLength(nvp.getInt());
		}
		else if (nvp.matchesName("RealTimeUpload"))
		{
			if (nvp.isValueless())
			{
				return "" + this.dataConnection.isKeepOpen();
			}
			this.dataConnection.setKeepOpen(nvp.getBoolean());
		}
		else if (nvp.matchesName("RealTimeUploadAgeLimit"))
		{
			// This name reads and writes the data connection's buffer size.
			if (nvp.isValueless())
			{
				return "" + this.dataConnection.getBufferSize();
			}
			this.dataConnection.setBufferSize(nvp.getInt());
		}
		else if (nvp.matchesName("MaxTransferRate"))
		{
			if (nvp.isValueless())
			{
				return "" + this.dataConnection.getMaxTransferRate();
			}
			this.dataConnection.setMaxTransferRate(nvp.getLong());
		}
		else if (nvp.matchesName("AppendToLocalFile"))
		{
			if (nvp.isValueless())
			{
				// These three answer with capitalized "True" or "False", while the other flags use
				// Java's boolean text.
				return (this.appendToLocalFile) ? "True" : "False";
			}
			this.appendToLocalFile = nvp.getBoolean();
		}
		else if (nvp.matchesName("UseMLSD"))
		{
			if (nvp.isValueless())
			{
				return (this.useMlsd) ? "True" : "False";
			}
			this.useMlsd = nvp.getBoolean();
		}
		else if (nvp.matchesName("UseMLST"))
		{
			if (nvp.isValueless())
			{
				return (this.useMlst) ? "True" : "False";
			}
			this.useMlst = nvp.getBoolean();
		}
		else if (nvp.matchesName("ActiveModeIP"))
		{
			if (nvp.isValueless())
			{
				return "" + this.activeModeIp;
			}
			this.activeModeIp = nvp.getValue();
		}
		else if (nvp.matchesName("DILocalPort"))
		{
			if (nvp.isValueless())
			{
				return "" + this.localPort;
			}
			this.localPort = nvp.getInt();
		}
		else if (nvp.matchesName("VirtualHostName"))
		{
			if (nvp.isValueless())
			{
				return this.virtualHostName;
			}
			this.virtualHostName = nvp.getValue();
		}
		else
		{
			return super.accessProperty(nvp);
		}

		// Every successful write returns an empty string.
		return "";
	}

	/**
	 * A non-empty name drops any upload stream, so the named local file is used. The stream
	 * setters clear the name in turn.
	 */
	@Override
	public void setOutputFile(String request)
	{
		super.setOutputFile(request);

		if (this.outputFileName.length() != 0)
		{
			this.inputStream = null;
		}
	}

	public boolean isCalculatePercentDone()
	{
		return this.calculatePercentDone;
	}

	public void setCalculatePercentDone(boolean calculatePercentDone)
	{
		this.calculatePercentDone = calculatePercentDone;
	}

	private boolean isWaitForTransfer()
	{
		return this.waitForTransfer;
	}

	private void setWaitForTransfer(boolean waitForTransfer)
	{
		this.waitForTransfer = waitForTransfer;
	}

	/**
	 * Applies the timeout to the data connection and to the base connection under one lock.
	 */
	@Override
	public void setSocketTimeout(int socketTimeout)
	{
		synchronized (this.lock)
		{
			if (this.dataConnection != null)
			{
				this.dataConnection.setSocketTimeout(socketTimeout);
			}
			super.setSocketTimeout(socketTimeout);
		}
	}

	@Override
	public void setInBufferSize(int size) throws CodedException2
	{
		synchronized (this.lock)
		{
			super.setInBufferSize(size);
			this.dataConnection.setInBufferSize(size);
		}
	}

	@Override
	public void setOutBufferSize(int size) throws CodedException2
	{
		synchronized (this.lock)
		{
			super.setOutBufferSize(size);
			this.dataConnection.setOutBufferSize(size);
		}
	}

	/**
	 * Clears the credentials, paths and local file name, and turns percent reporting back on.
	 */
	private void resetFields()
	{
		this.currentDirectory = "";
		this.remoteFile = "";
		this.outputFileName = "";
		this.account = "";
		this.password = "";
		this.userName = "";
		this.calculatePercentDone = true;
	}

	public void setOverwriteLocalFile(boolean overwrite)
	{
		this.overwriteLocalFile = overwrite;
	}

	public boolean isOverwriteLocalFile()
	{
		return this.overwriteLocalFile;
	}

	public String getDirEntryPattern()
	{
		return this.dirEntryPattern;
	}

	// Format: "name,size,time,typeGroup[=typeValue]|regex"
	public void setDirEntryPattern(String dirEntryPattern)
	{
		// Null or empty turns the custom regex off but leaves the earlier group numbers in place.
		if (dirEntryPattern == null || dirEntryPattern.length() == 0)
		{
			this.dirEntryRegex = null;
		}
		else
		{
			// For "3,1,2,4=d|^(..." the name comes from group 3, size from group 1, time from
			// group 2 and type from group 4. A type group equal to "d" marks a directory.
			int sep = dirEntryPattern.indexOf("|");
			String[] groups = StringCodec2.split(dirEntryPattern.substring(0, sep), ",", true);
			this.nameGroup = Integer.parseInt(groups[0]);
			this.sizeGroup = Integer.parseInt(groups[1]);
			this.timeGroup = Integer.parseInt(groups[2]);
			String[] typeInfo = StringCodec2.split(groups[3], "=", true);
			this.typeGroup = Integer.parseInt(typeInfo[0]);
			this.typeValue = "";
			if (typeInfo.length > 1)
			{
				this.typeValue = typeInfo[1];
			}
			// Everything after the first '|' becomes the regex, so the regex itself may contain
			// '|'.
			this.dirEntryRegex = new RegexParser(dirEntryPattern.substring(sep + 1), 5);
		}
		this.dirEntryPattern = dirEntryPattern;
	}

	/**
	 * Sends NLST with remoteFile as its argument and compares each returned name to remoteFile
	 * without case, with the entry cap lifted. Any failure counts as not found. Afterwards the
	 * stored exception is cleared, directoryListing is emptied and the cap is restored.
	 */
	public boolean fileExists()
	{
		if (!this.isConnected())
		{
			this.connect();
		}
		int oldMaxEntries = this.maxDirEntries;
		this.maxDirEntries = -1;

		boolean result = false;

		try
		{
			// Handles pending events before the listing starts.
			this.processEvents();
			this.listNames();

			for (int i = 0; i < this.directoryListing.size(); i++)
			{
				DirectoryEntry entry = (DirectoryEntry) this.directoryListing.elementAt(i);
				String currentFile = entry.getName();
				if (this.remoteFile.equalsIgnoreCase(currentFile))
				{
					result = true;
					break;
				}
			}
		}
		catch (Exception e)
		{
			result = false;
		}
		finally
		{
			// Clears any exception set by the listing, so a failed check does not surface later.
			this.setException((Exception)null);
			this.directoryListing.clear();
			this.maxDirEntries = oldMaxEntries;
		}

		return result;
	}

	public void sendCommand(String command) throws CodedException2
	{
		this.sendCommandFull(command, null, false, true);
	}

	private void sendCommandWithArg(String command, String arg) throws CodedException2
	{
		this.sendCommandFull(command, arg, false, true);
	}

	private void sendCommandWait(String command, String arg, boolean singleLine) throws CodedException2
	{
		this.sendCommandFull(command, arg, singleLine, true);
	}

	/**
	 * Adds the argument after a space, reports the line with code 0 and writes it with CRLF. With
	 * awaitReply it reads the whole reply into responseText. USER with "ftpuser" goes out as "USER
	 * ftpuser\r\n".
	 */
	private void sendCommandFull(String command, String arg, boolean singleLine, boolean awaitReply) throws CodedException2
	{
		String raw = command;
		if (arg != null && arg.length() > 0)
		{
			raw += " " + arg;
		}

		// Keep the password out of the command trace
		this.onMessage(0, "PASS".equals(command) ? command + " ****" : raw);

		// Cleared first, so performAction knows a reply is still owed when awaitReply is false or
		// reading fails.
		this.responseRead = false;
		this.sendText(raw + "\r\n");

		if (awaitReply)
		{

			this.readResponse(singleLine);
		}
	}

	@Override
	protected String decodeText(byte[] text, int start, int length)
	{
		return this.charsetConfig.decodeWithPrimary(text, start, length);
	}

	private void readResponse(boolean singleLine) throws CodedException2
	{
		this.readReply(singleLine, true);
	}

	/**
	 * Reads lines until a final reply. A line whose fourth character is '-' opens a multiline
	 * block, and inner lines collect in multilineResponse until a line repeats the code followed
	 * by a space. The first digit of the closing line decides the outcome. Errors are thrown only
	 * when throwErrors still holds.
	 */
	private void readReply(boolean singleLine, boolean throwErrors) throws CodedException2
	{
		// terminator[0] is 0 outside a multiline block. Inside a block it holds the code and a
		// space to look for.
		char[] terminator = new char[5];
		boolean done = false;
		CodedException2 responseError = null;

		while (!done)
		{
			do
			{
				// Empty lines are reported and skipped.
				this.waitForResponse();

				this.onMessage(1, this.responseText);
			}
			while (this.responseText.length() == 0);

			if (terminator[0] == 0)
			{
				// For "230-Welcome" the terminator becomes "230 ", and reading continues with the
				// next line.
				if (this.responseText.length() > 3 && this.responseText.charAt(3) == '-')
				{
					// First line of a multiline reply
					terminator[0] = this.responseText.charAt(0);
					terminator[1] = this.responseText.charAt(1);
					terminator[2] = this.responseText.charAt(2);
					terminator[3] = ' ';
					terminator[4] = 0;
					this.multilineResponse = "";
					continue;
				}
			}
			else
			{
				// A line such as "230 Done" closes the block, and its code gives the reply class.
				if (terminator[0] == this.responseText.charAt(0)
						&& terminator[1] == this.responseText.charAt(1)
						&& terminator[2] == this.responseText.charAt(2)
						&& (this.responseText.charAt(3) == 0 || terminator[3] == this.responseText.charAt(3)))
				{
					terminator[0] = 0;
				}
				else
				{
					// Could be multiline data
					this.multilineResponse += this.responseText;
					this.multilineResponse += "\r\n";
					continue;
				}
			}

			char responseType = this.responseText.charAt(0);


			switch (responseType)
			{
				// A preliminary reply such as 150 stops the data connection's current step.
				// Reading goes on to the final reply unless singleLine asks to stop here.
				case '1':
					this.dataConnection.stop();
					if (singleLine)
					{
						done = true;
					}
					break;
				case '2':
				case '3':
					done = true;
					break;

				// Waits out any data connection setup, then calls doConnect(false, false). If the
				// data connection is not connected its mode is set to 0, which ends any loop
				// waiting on getMode().
				case '4':
				case '5':
					while (this.dataConnection.isConnecting())
					{
						this.dataConnection.processEvents();
					}

					this.dataConnection.doConnect(false, false);
					if (!this.dataConnection.isConnected())
					{
						this.dataConnection.setMode(0);
					}

					String code = this.responseText.substring(0, 3);
					// A listed code turns throwing off for the rest of this call, so no error is
					// recorded.
					if (java.util.Arrays.asList(this.ignorableErrors).contains(code))
					{
						throwErrors = false;
					}

					if (throwErrors)
					{
						responseError = new CodedException2(141, "FTP protocol error: " + this.responseText);
					}
					done = true;
					break;

				default:
					if (throwErrors)
					{
						responseError = new CodedException2(141, "Unexpected server response: " + this.responseText);
					}
					done = true;
					break;
			}
		}

		// Set even when an error is about to be thrown, since the reply has been read.
		this.responseRead = true;

		if (throwErrors && responseError != null)
		{
			throw responseError;
		}
	}

	public void setUserName(String userName)
	{
		this.userName = userName != null ? userName : "";
	}

	public String getUserName()
	{
		return this.userName;
	}

	public void setPassword(String password)
	{
		this.password = password != null ? password : "";
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setAccount(String account)
	{
		this.account = account != null ? account : "";
	}

	public String getAccount()
	{
		return this.account;
	}

	/**
	 * Refused while an action runs. When connected, the directory changes at once through action
	 * 16. Otherwise the value is applied on the next Connect.
	 */
	public void setCurrentDirectory(String currentDirectory) throws CodedException2
	{
		if (this.currentAction != 0)
		{
			throw new CodedException2(143, "Busy performing current action.");
		}

		if (currentDirectory == null)
		{
			currentDirectory = "";
		}

		this.currentDirectory = currentDirectory;

		if (this.isConnected())
		{
			this.performAction(16);
		}
	}

	/**
	 * Sends PWD and returns the text between the first two double quotes, so a reply of 257 "/pub"
	 * gives /pub. It returns an empty string when not connected or when the reply has no quote.
	 */
	public String getCurrentDirectory()
	{
		this.currentDirectory = "";

		if (this.isConnected())
		{
			this.sendCommand("PWD");
			int start = 0;
			// The post-increment leaves start just past the first quote, or at the end of the text
			// when there is none.
			while (start < this.responseText.length() && this.responseText.charAt(start++) != '"')
			{
			}

			int end = start;
			while (end < this.responseText.length() && this.responseText.charAt(end) != '"')
			{
				++end;
			}

			this.currentDirectory = this.responseText.substring(start, end);
		}

		return this.currentDirectory;
	}

	public void setRemoteFile(String remoteFile)
	{
		this.remoteFile = remoteFile != null ? remoteFile : "";
	}

	public String getRemoteFile()
	{
		return this.remoteFile;
	}

	/**
	 * Reads characters 0-3 as the year, 4-5 month, 6-7 day, 8-9 hour, 10-11 minute and the rest as
	 * seconds. It then formats them with fileTimeFormat. The month is reduced by one because
	 * Calendar months start at 0.
	 */
	private String formatFileTime(String time)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(""), Locale.getDefault());
		int year = Integer.parseInt(time.substring(0, 4));
		int month = Integer.parseInt(time.substring(4, 6));
		int day = Integer.parseInt(time.substring(6, 8));
		int hour = Integer.parseInt(time.substring(8, 10));
		int minute = Integer.parseInt(time.substring(10, 12));
		int second = Integer.parseInt(time.substring(12));
		cal.set(year, month - 1, day, hour, minute, second);

		return DateHelper.formatDate(cal.getTime(), this.fileTimeFormat);
	}

	/**
	 * Returns an empty string on any failure instead of throwing.
	 */
	public String getModificationTime()
	{
		try
		{
			return this.parseModificationTime();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Runs MDTM through action 19 and drops the three-digit code and the space. The rest is
	 * reformatted only when a format is set.
	 */
	public String parseModificationTime()
	{
		this.performAction(19);

		String result = this.responseText.substring(4);
		if (this.fileTimeFormat != null && this.fileTimeFormat.length() > 0)
		{
			return this.formatFileTime(result);
		}
		return result;
	}

	/**
	 * Returns 0 on any failure, so 0 means either an empty file or an error.
	 */
	public long getFileSize()
	{
		try
		{
			return this.parseFileSize();
		}
		catch (Exception e)
		{
			return 0L;
		}
	}

	/**
	 * Runs SIZE through action 18, so a reply of "213 1024" gives 1024.
	 */
	public long parseFileSize()
	{
		this.performAction(18);

		return Long.parseLong(this.responseText.substring(4));
	}

	public void setPassiveMode(boolean passiveMode)
	{
		this.passiveMode = passiveMode;
	}

	public boolean isPassiveMode()
	{
		return this.passiveMode;
	}

	/**
	 * When connected, 1 and 2 send TYPE at once through actions 14 and 15. Any value is stored and
	 * applied on the next Connect.
	 */
	public void setTransferType(int transferType) throws CodedException2
	{
		if (this.isConnected())
		{
			if (transferType == 1)
			{
				this.performAction(14);
			}
			else if (transferType == 2)
			{
				this.performAction(15);
			}
		}
		this.transferType = transferType;
	}

	public int getTransferType()
	{
		return this.transferType;
	}

	/**
	 * When connected, sends MODE Z or MODE S at once. The flag is also replayed on the next
	 * Connect.
	 */
	public void setUseModeZ(boolean useModeZ)
	{
		if (this.isConnected())
		{
			this.performAction(useModeZ ? 20 : 21);
		}
		this.useModeZ = useModeZ;
	}

	public boolean isUseModeZ()
	{
		return this.useModeZ;
	}

	/**
	 * The level is stored first, so action 22 sends the new value.
	 */
	public void setModeZLevel(int modeZLevel)
	{
		this.modeZLevel = modeZLevel;
		if (this.isConnected())
		{
			this.performAction(22);
		}
	}

	public int getModeZLevel()
	{
		return this.modeZLevel;
	}

	public String getStartByte()
	{
		return this.startByte;
	}

	public void setStartByte(String startByte)
	{
		this.startByte = startByte == null || startByte.length() == 0 ? "0" : startByte;
	}

	/**
	 * Settles the data connection and copies auth, certificate, cipher, local address, compression
	 * and local port settings onto it. Passive mode asks for an address with PASV or EPSV and
	 * starts connecting to it. Active mode listens and announces the address with PORT or EPRT.
	 * Callers set the data connection's mode before calling this and send the transfer command
	 * afterwards.
	 */
	private void prepareDataConnection()
	{
		// Waits until any earlier data connection has closed, handling control events and stepping
		// the data socket meanwhile.
		this.dataConnection.doConnect(false, false);
		while (!this.dataConnection.isClosed())
		{
			this.processEvents();
			this.dataConnection.onSocketStep(20);
		}
		
		this.dataConnection.setListening(false);

		// Auth mode 3 or a clear data channel selects plain auth mode 3. Otherwise auth mode 2
		// is used and the data connection takes the SSL settings of the control connection.
		if (this.getAuthMode() == 3 || this.useClearDataChannel)
		{
			this.dataConnection.setAuthMode(3);
		}
		else
		{
			this.dataConnection.setAuthMode(2);
			this.dataConnection.setSslProvider(this.getSslProvider());
			this.dataConnection.setAcceptAnyServerCert(this.isAcceptAnyServerCert());
			this.dataConnection.setClientCertificate(this.getClientCertificate());
			this.dataConnection.setServerCertificate(this.getServerCertificate());
			this.dataConnection.setEnabledCipherSuites(this.getEnabledCipherSuites());

			this.dataConnection.setIncludeCertChain(this.isIncludeCertChain());
		}

		this.dataConnection.setAutoStart(true);

		// Local copies keep one choice for the whole exchange.
		boolean localEpsv = this.useEpsv;
		boolean localEprt = this.useEprt;

		if (!StringCodec2.isBlank(this.localHost))
		{
			this.dataConnection.setLocalHost(this.getLocalHost());
		}
		this.dataConnection.setSplitting(this.useModeZ, this.modeZLevel);
		this.dataConnection.setLocalPort(this.localPort);

		try
		{
			if (this.passiveMode)
			{
				if (localEpsv)
				{
					this.sendCommand("EPSV");
				}
				else
				{
					this.sendCommand("PASV");
				}

				// Only a reply starting with "22" is parsed. Any other reply is reported through
				// onStatus, and no data connection is started.
				if (this.responseText.charAt(0) == '2' && this.responseText.charAt(1) == '2')
				{
					// If cloning fails, the data connection's firewall setting is left unchanged.
					if (this.firewall == null)
					{
						this.dataConnection.setFirewall((FirewallSettings) null);
					}
					else
					{
						try
						{
							this.dataConnection.setFirewall((FirewallSettings) this.firewall.clone());
						}
						catch (Exception e)
						{
						}
					}

					// At this point responseText has one of two forms:
					// "227 text (IP Address, msb Port, lsb Port)
					// or
					// "229 text (|3|%valid IP%|port|)
					int start = this.responseText.indexOf("(") + 1;
					int end = this.responseText.indexOf(")", start);

					// For PASV the bounds are trimmed to the first and last digit. "227 Entering
					// Passive Mode (h1,h2,h3,h4,19,137)" leaves only the six comma-separated
					// numbers.
					if (!localEpsv)
					{
						// Trim off leading "227 " to prevent "22", ostensibly the error code, from showing
						// up in the port number otherwise.
						if (start == 0)
						{
							// start is 0 only when no "(" was found, because indexOf returned -1.
							start = 4;
						}
						if (end == -1)
						{
							end = this.responseText.length();
						}
						while (start < this.responseText.length() && !Character.isDigit(this.responseText.charAt(start)))
						{
							++start;
						}
						while (end > start && !Character.isDigit(this.responseText.charAt(end - 1)))
						{
							--end;
						}
					}
					String raw = this.responseText.substring(start, end);

					String remoteHost = "";
					int remotePort = 0;

					if (localEpsv)
					{
						//| 1 | % valid ip6 address % | port | a TCP / IPv6 socket
						String[] sections = StringCodec2.split(raw, "|", true, true);
						if (sections.length < 4)
						{
							throw new CodedException2(141, "FTP protocol error: invalid server response to EPSV command.");
						}
						else if (sections[1].length() > 0)
						{
							remoteHost = sections[2];
						}
						else
						{
							remoteHost = this.getRemoteHost();
						}

						try
						{
							remotePort = Integer.parseInt(sections[3]);
						}
						catch (NumberFormatException e)
						{
							String message = "FTP protocol error: cannot parse port (" + CodedException2.messageOf(e) + ").";
							throw new CodedException2(141, message);
						}
					}
					else
					{
						String[] sections = StringCodec2.split(raw, ",", true);
						if (sections.length < 6)
						{
							throw new CodedException2(141, "FTP protocol error: invalid server response to PASV command.");
						}

						try
						{
							// The port is the fifth number times 256 plus the sixth, so 19,137
							// gives 19*256+137 = 5001.
							for (int n = 0; n < 2; ++n)
							{
								remotePort = remotePort * 256 + Integer.parseInt(sections[4 + n]);
							}
						}
						catch (NumberFormatException e)
						{
							String message = "FTP protocol error: cannot parse port (" + CodedException2.messageOf(e) + ").";
							throw new CodedException2(141, message);
						}

						if (this.useRemoteHostForPassive)
						{
							remoteHost = this.getRemoteHost();
						}
						else
						{
							// Otherwise the first four numbers are joined with dots to form the
							// host.
							remoteHost = StringUtil.join(".", sections, 0, 4);
						}
					}

					this.dataConnection.setRemoteHost(remoteHost);
					this.dataConnection.setRemotePort(remotePort);
					// If starting with the chosen local host fails, it retries once with an empty
					// local host.
					try
					{
						this.dataConnection.start();
					}
					catch (CodedException2 e)
					{
						this.onStatus(e.getErrorCode(), "Could not open a connection bound to a specific interface, trying INADDR_ANY.");
						this.dataConnection.setLocalHost("");
						this.dataConnection.start();
					}

					// Optionally waits for the data socket to connect before the caller sends
					// RETR, STOR or a listing command.
					if (this.waitForTransfer)
					{
						while (!this.dataConnection.isConnected())
						{
							this.processEvents();
						}
					}
				}
				else
				{
					this.onStatus(141, "Unexpected server reply.");
				}
			}
			else
			{
				this.dataConnection.setListening(true);

				String dataPort = this.activeModePortAddress;
				if (dataPort == null || dataPort.length() == 0)
				{
					// Without a set address the PORT argument is built from the local address and
					// port. For port 5001 the address, with its dots turned into commas, gets
					// ",19,137" appended; EPRT uses "|1|address|5001|".
					int port = this.dataConnection.getLocalPort();
					String localIP = StringCodec2.isBlank(this.activeModeIp) ? this.dataConnection.getLocalHost() : this.activeModeIp;
					if (localEprt)
					{
						dataPort = "|" + 1 + "|" + localIP + "|" + port + "|";
					}
					else
					{
						String[] sections = StringCodec2.split(localIP, ".", true);
						dataPort = StringUtil.join(",", sections) + "," + port / 256 + "," + port % 256;
					}
				}

				if (localEprt)
				{
					this.sendCommandWithArg("EPRT", dataPort);
				}
				else
				{
					this.sendCommandWithArg("PORT", dataPort);
				}
			}
		}
		catch (Exception e)
		{
			// Mode 0 lets waiting loops end before the error is wrapped and rethrown.
			this.dataConnection.setMode(0);
			throw new CodedException2(e);
		}
	}

	/**
	 * After every socket step on the owner thread, queued callbacks from other threads are run.
	 * This happens in finally, so it runs even when the step throws.
	 */
	@Override
	void onSocketStep(int stage) throws CodedException2
	{
		try
		{
			super.onSocketStep(stage);
		}
		finally
		{
			if (Sync.currentThread() == this.ownerThread && !this.eventQueue.isIdle())
			{
				this.eventQueue.execute();
			}
		}
	}

	/**
	 * Blocks the calling thread, checking the queue in steps of 20, until the owner thread has
	 * emptied it.
	 */
	private void waitForEvents()
	{
		synchronized (this.lock)
		{
			Sync.enterWait(this.lock);

			while (!this.eventQueue.isIdle())
			{
				Sync.waitStep(this.lock, 20);
			}

			Sync.enterWait(this.lock);
		}
	}

	@Override
	void updateActiveAuthMode()
	{
		this.activeAuthMode = 3;
	}

	/**
	 * Clears earlier connection state, reads the server banner and negotiates SSL according to the
	 * auth mode. HOST is sent at most once, whenever a virtual host name is set.
	 */
	private void login() throws CodedException2
	{
		this.closeConnection();

		boolean sentAuth = false;
		boolean sentHost = false;

		switch (this.getAuthMode())
		{
			// Auth mode 0 on a port other than 21 starts TLS straight away (implicit). On
			// port 21 it falls through to explicit AUTH together with mode 2.
			case 0://None
				if (this.getRemotePort() != 21)
				{
					this.startSsl();
					break;
				}
				// On port 21 this continues with explicit AUTH
			case 2:
				// Since the server welcome message may be multi-line, we need to sort this now and
				// not just go directly to TLS Mode. Otherwise, the welcome message is actually interpreted
				// as a TLS shake message.
				this.readResponse(false);
				// Marks the banner as read, so the check after the switch does not read another
				// line.
				sentAuth = true;

				this.sendCommandWithArg("AUTH", this.useOldAuthSsl ? "SSL" : "TLS");
				this.startSsl();
				// With AUTH TLS, HOST and the login run over the secured channel. PBSZ 0 and PROT
				// P then protect data unless the clear data channel is chosen.
				if (!this.useOldAuthSsl)
				{
					if (!StringCodec2.isBlank(this.virtualHostName))
					{
						this.sendCommandWithArg("HOST", this.virtualHostName);
						sentHost = true;
					}
					this.authenticate();
					if (!this.useClearDataChannel)
					{
						this.sendCommand("PBSZ 0");
						this.sendCommand("PROT P");
					}
				}
				break;
			// Auth mode 1 starts SSL before reading the banner, which is read after the switch.
			case 1:
				this.startSsl();
				break;
			default:
				break;
		}

		if(!sentAuth)
		{
			this.readResponse(false);
		}

		if(!sentHost && !StringCodec2.isBlank(this.virtualHostName)) {
			this.sendCommandWithArg("HOST", this.virtualHostName);
		}
	}

	/**
	 * Writes USER without waiting and reads lines itself, so a late banner can be told apart from
	 * the reply. A "220-" line means the banner came first, and USER is sent again. PASS follows
	 * when a password is set or the reply is 331, and ACCT when an account is set.
	 */
	private void authenticate()
	{
		if (this.userName.length() > 0)
		{
			this.sendCommandFull("USER", this.userName, false, false);
			do
			{
				this.waitForResponse();
				this.setSingleLineMode(false);

				this.onMessage(1, this.responseText);
			}
			while (this.responseText.length() == 0 || (this.multilineBanner && !Character.isDigit(this.responseText.charAt(0))));

			if (this.responseText.startsWith("220-"))
			{
				// The banner arrived first: send USER again
				String user = this.proxyUser;
				if (user.length() == 0)
				{
					// For "ftpuser@host" only "ftpuser" is sent again.
					int iAt = this.userName.indexOf("@");
					if (iAt > -1)
					{
						user = this.userName.substring(0, iAt);
					}
					else
					{
						user = this.userName;
					}
				}
				this.sendCommandFull("USER", user, false, true);
			}
			else if (this.responseText.charAt(3) == '-')
			{
				this.readResponse(false);
			}
			else
			{
				// A single-line reply has been consumed in full here.
				this.responseRead = true;
			}
		}

		if (this.password.length() > 0 || this.responseText.startsWith("331"))
		{
			this.sendCommandWithArg("PASS", this.password);
		}

		if (this.account.length() > 0)
		{
			this.sendCommandWithArg("ACCT", this.account);
		}

		this.loggedIn = true;
	}

	/**
	 * With true, connects and logs in unless already connected. With false, closes through the
	 * base class and settles the data connection.
	 */
	@Override
	public void openConnection(boolean connectedState) throws CodedException2
	{
		if (connectedState)
		{
			if (!this.isConnected())
			{
				this.onMessage(2, "Connecting to FTP server.");
				super.openConnection(true);
				this.login();
			}
		}
		else
		{
			super.openConnection(connectedState);
			this.dataConnection.doConnect(false, false);
		}
	}

	/**
	 * Runs the command at once through action 17. The reply ends up in responseText.
	 */
	public void setRawCommand(String rawCommand) throws CodedException2
	{
		this.rawCommand = rawCommand != null ? rawCommand : "";

		this.performAction(17);
	}

	@Override
	void prepareConnect()
	{
		this.performAction(0);
	}

	public boolean isIdle()
	{
		return this.currentAction == 0;
	}

	/**
	 * Runs one action at a time. While another action is busy, abort sends a Telnet interrupt and
	 * ABOR, waits for that action to end within the timeout and reads the ABOR reply. A reset
	 * closes the connections. When idle, both are no-ops. Other actions connect first when needed,
	 * send their commands and then merge errors from the action, the other thread, data connection
	 * cleanup and the final reply. They reset state and report through setException and
	 * finishAction.
	 */
	private void performAction(int action) throws CodedException2
	{
		synchronized (this.lock)
		{
			// Beware: alternate thread
			if (this.currentAction != 0)
			{
				if (action != 1 && action != 0)
				{
					// Can still cancel
					throw new CodedException2(143, "Busy performing current action.");
				}

				// Only abort waits for the busy action to reach idle.
				boolean waitForIdle = action == 1;
				boolean abortSent = false;
				if (action == 1)
				{
					try
					{
						// Telnet IAC IP, IAC DM ahead of ABOR
						byte[] interrupt = {-1, -12, -1, -14};
						this.setKeepAliveFlag(true);
						this.sendRaw(interrupt);
						this.sendCommandFull("ABOR", null, false, false);
						abortSent = true;
					}
					catch (CodedException2 e)
					{
						this.onStatus(141, "Failed to send ABOR command: " + CodedException2.messageOf(e));
						// If ABOR cannot be sent, the abort falls back to a reset.
						action = 0;
					}
				}
				if (action == 0)
				{
					super.prepareConnect();
					this.dataConnection.doConnect(false, false);
				}
				if (waitForIdle)
				{
					Sync.enterWait(this.lock);
					// The wait is bounded by the configured timeout in seconds. With no timeout set
					// it is 10000 ms; for example, timeout 30 gives 30000 ms.
					DateHelper deadline = new DateHelper().addMillis(this.timeout > 0 ? this.timeout * 1000L : 10000L);
					while (this.currentAction != 0)
					{
						if (deadline.compareWith(DateHelper.now()) < 0)
						{
							throw new CodedException2(201, "Timeout.");
						}
						Sync.waitStep(this.lock, 20);
					}
				}
				if (abortSent)
				{
					this.readResponse(false);
				}
				return;
			}
			if (action == 0 || action == 1)
			{
				return;
			}
			this.resetState();
		}

		// Every action except Connect and Quit connects first through a nested Connect.
		if (!this.isConnected())
		{
			switch (action)
			{
				// Actions that should not force a connection:
				case 2: //            Connect
				case 3: //            Quit
					break;

				default:
					this.performAction(2);
					break;
			}
		}

		this.currentAction = action;
		InputStream stream = null;
		OutputStream output = null;
		File file = null;

		// outputFileName names the local file for both downloads and uploads.
		if (this.outputFileName.length() > 0)
		{
			file = new File(this.outputFileName);
		}

		// Caller streams are closed only when closeStreamAfterTransfer is set. Streams opened here
		// on local files set it to true.
		boolean closeStreams = this.closeStreamAfterTransfer;
		long startOffset = 0L;

		try
		{
			if (this.startByte != null && this.startByte.length() > 0)
			{
				// "1024" resumes at byte 1024. Non-numeric text fails with code 202 before
				// anything is sent.
				startOffset = Long.parseLong(this.startByte);
			}
		}
		catch (NumberFormatException e)
		{
			String message = "Invalid StartByte: " + CodedException2.messageOf(e);
			this.currentAction = 0; // No Action
			throw new CodedException2(202, message);
		}

		this.dataConnection.setBytesTransferred(startOffset);

		CodedException2 error = null;

		try
		{
			synchronized (this.lock)
			{
				switch (action)
				{
					case 2: //            Connect
						// login may already have authenticated over TLS, so loggedIn decides
						// whether authenticate runs here.
						this.loggedIn = false;
						this.openConnection(true);
						if (!this.loggedIn)
						{
							this.authenticate();
						}
						if (this.useClearDataChannel)
						{
							this.sendCommand("PBSZ 0");
							this.sendCommand("PROT C");
						}
						else if (this.useProtWhenImplicit && (this.getAuthMode() == 1 || (this.getAuthMode() == 0 && this.getRemotePort() != 21)))
						{
							this.sendCommand("PBSZ 0");
							this.sendCommand("PROT P");
						}

						if (this.useClearCommandChannel)
						{
							this.sendCommand("CCC");
							// Need to get rid of the SSL references if we are not using SSL anymore.
							this.renegotiateSsl();
						}
						if (this.transferType == 1)
						{
							this.sendCommandWithArg("TYPE", "A");
						}
						else if (this.transferType == 2)
						{
							this.sendCommandWithArg("TYPE", "I");
						}

						if (this.useModeZ)
						{
							this.sendCommandWithArg("MODE", "Z");
							this.sendCommandWithArg("OPTS MODE Z LEVEL", "" + this.modeZLevel);
						}

						if (this.currentDirectory.length() != 0)
						{
							if (this.currentDirectory.equals(".."))
							{
								this.sendCommand("CDUP");
							}
							else
							{
								this.sendCommandWithArg("CWD", this.currentDirectory);
							}
							this.directoryListing.clear();
						}
						break;

					case 3: //            Quit
						if (this.isConnected())
						{
							try
							{
								this.sendCommand("QUIT");
							}
							catch (CodedException2 e)
							{
								// Code 301 is reported as a forced disconnection. Any error is
								// stored, and the connection is closed in finally either way.
								if (e.getErrorCode() == 301)
								{
									this.onMessage(2, "Forcing disconnection from FTP server.");
								}
								this.setException((Exception) e);
							}
							finally
							{
								if (this.stopSslBeforeDisconnecting && this.secureState == 3)
								{
									this.renegotiateSsl();
								}
								this.openConnection(false);
							}
						}
						break;

					case 16: //            CWD

						if (this.currentDirectory.equals(".."))
						{
							this.sendCommand("CDUP");
						}
						else
						{
							this.sendCommandWithArg("CWD", this.currentDirectory);
						}

						this.directoryListing.clear();
						break;

					case 4: //            Download

						// The overwrite check comes before the remote name check, so both faults
						// report the local file first.
						if (!this.overwriteLocalFile && file != null && file.exists() && !this.appendToLocalFile)
						{
							throw new CodedException2(148, "LocalFile already exists and Overwrite is False.");
						}

						if (this.remoteFile == null || this.remoteFile.length() == 0)
						{
							throw new CodedException2(146, "Please specify a remote file for download.");
						}

						if (file != null)
						{
							if (startOffset > 0 && !file.exists())
							{
								throw new CodedException2(145, "Local file does not exist and StartByte > 0");
							}
							if (this.appendToLocalFile && !file.exists())
							{
								throw new CodedException2(145, "Local file does not exist and AppendToLocalFile=True");
							}
							// Opens in append mode when resuming (startOffset > 0) or when
							// appending to the local file.
							output = new BufferedOutputStream(new FileOutputStream(file, startOffset > 0 || this.appendToLocalFile));
							closeStreams = true;
						}
						else
						{
							output = this.outputStream;
						}

						// total stays 0 when SIZE is skipped or fails. Percent reporting then
						// has no total to work from.
						this.buffers[1].total = 0;
						if (this.calculatePercentDone)
						{
							try
							{
								this.sendCommandWithArg("SIZE", this.remoteFile);
								// A reply of "213 1048576" sets the expected total to 1048576
								// bytes for percent reporting.
								this.buffers[1].total = Long.parseLong(this.responseText.substring(4));
							}
							catch (CodedException2 ignored)
							{
								// Squash if SIZE not implemented
							}
						}
						this.dataConnection.setMode(output != null ? 3 : 1);
						this.prepareDataConnection();
						this.dataConnection.setOutputStream(output);

						// REST goes out just before RETR, so the server starts at startByte.
						if (this.startByte.length() > 0 && !this.startByte.equals("0"))
						{
							this.sendCommandWithArg("REST", this.startByte);
						}
						this.sendCommandWithArg("RETR", this.remoteFile);

						// Waits until the data connection reports mode 0, which it reaches when
						// the transfer ends or an error reply resets it.
						while (this.dataConnection.getMode() != 0)
						{
							this.processEvents();
						}

						break;

					case 5: //            Upload
					case 12: //            AppendFile
					case 13: //            StoreUnique

						// STOU may run without a remote name.
						if (action != 13 && (this.remoteFile == null || this.remoteFile.length() == 0))
						{
							throw new CodedException2(146, "Please specify a remote file for upload.");
						}

						// The local file name or the stream set by setUploadStream supplies the
						// data.
						if (file == null && this.inputStream == null)
						{
							throw new CodedException2(145, "Plese specify a local file for upload.");
						}

						stream = this.inputStream;
						this.buffers[1].total = 0;

						if (stream == null)
						{
							stream = new BufferedInputStream(new FileInputStream(file));
							closeStreams = true;
							if (this.calculatePercentDone)
							{
								this.buffers[0].total = file.length();
							}
						}
						else
						{
							if (this.calculatePercentDone)
							{
								try
								{
									// available() gives the stream's own estimate of its remaining
									// bytes, and that becomes the total.
									this.buffers[0].total = this.inputStream.available();
								}
								catch (IOException ignored)
								{
								}
							}
						}

						// Skips the resumed part of the source, matching the REST offset sent to
						// the server.
						if (startOffset != 0)
						{
							stream.skip(startOffset);
						}

						this.dataConnection.setMode(2);
						this.prepareDataConnection();
						this.dataConnection.setInputStream(stream);

						if (this.startByte.length() > 0 && !this.startByte.equals("0"))
						{
							this.sendCommandWithArg("REST", this.startByte);
						}

						switch (action)
						{
							case 5: //    Upload
								this.sendCommandWithArg("STOR", this.remoteFile);
								break;
							case 12: //    AppendFile
								this.sendCommandWithArg("APPE", this.remoteFile);
								break;
							case 13: //    StoreUnique
								this.sendCommandWithArg("STOU", this.remoteFile);
								break;
							default:
								break;
						}

						while (this.dataConnection.getMode() != 0)
						{
							this.processEvents();
						}

						break;

					case 6: //            DeleteFile
						this.sendCommandWithArg("DELE", this.remoteFile);
						break;

					case 7: //            RenameFile
						this.sendCommandWithArg("RNFR", this.remoteFile);
						this.sendCommandWithArg("RNTO", this.renameTo);
						break;

					case 10: //            MakeDirectory
						this.sendCommandWithArg("MKD", this.remoteFile);
						break;

					case 11: //            RemoveDirectory
						this.sendCommandWithArg("RMD", this.remoteFile);
						break;

					case 17: //            Command
						if (this.rawCommand != null && this.rawCommand.length() > 0)
						{
							// The reply is read in single-line mode when SingleLineCommandResponse
							// is set.
							this.sendCommandWait(this.rawCommand, null, this.singleLineResponse);
						}
						else
						{
							this.readResponse(this.singleLineResponse);
						}
						break;

					case 8: //            ListNames
					case 9: //            ListFiles

						// The old listing is cleared before new entries arrive.
						this.directoryListing.clear();
						if (this.useMlst && !this.useMlsd)
						{
							this.sendCommandWithArg("MLST", this.remoteFile);

							// The entry is the inner line of the MLST reply, which starts with a
							// space. That space and the trailing CRLF are removed before parsing
							// in mode 6.
							if (this.multilineResponse.length() > 3 && (this.multilineResponse.charAt(0) == ' '))
							{
								this.parseListLine(this.multilineResponse.substring(1, this.multilineResponse.length() - "\r\n".length()), 6);
							}
							break;
						}

						// Mode 6 is used for MLSD, 4 for NLST and 5 for LIST. MLSD wins when both
						// flags are set.
						this.dataConnection.setMode(this.useMlsd ? 6 : (action == 8 ? 4 : 5));
						this.prepareDataConnection();
						this.sendCommandWithArg(this.useMlsd ? "MLSD" : (action == 8 ? "NLST" : "LIST"), this.remoteFile);

						while (this.dataConnection.getMode() != 0)
						{
							this.processEvents();
						}

						break;

					case 20: //            EnableModeZ
						this.sendCommandWithArg("MODE", "Z");
						break;

					case 21: //            DisableModeZ
						this.sendCommandWithArg("MODE", "S");
						break;

					case 22: //            SetModeZLevel
						this.sendCommandWithArg("OPTS MODE Z LEVEL", "" + this.modeZLevel);
						break;

					case 14: //            SetTransferType ASCII
						this.sendCommandWithArg("TYPE", "A");
						this.transferType = 1;
						break;

					case 15: //            SetTransferType BINARY
						this.sendCommandWithArg("TYPE", "I");
						this.transferType = 2;
						break;

					case 18: //            GetFileSize
						this.sendCommandWithArg("SIZE", this.remoteFile);
						break;

					case 19: //            GetModificationTime
						this.sendCommandWithArg("MDTM", this.remoteFile);
						break;

					default: //            None
						break;
				} // switch
			} // synchronized
		} // try
		catch (IOException e)
		{
			String message = "Could not open LocalFile: " + CodedException2.messageOf(e);
			error = new CodedException2(303, message);
		}
		catch (CodedException2 e)
		{
			// Coded errors are rewrapped; other exceptions get code 303 for I/O or 0 otherwise.
			error = new CodedException2(e);
		}
		catch (Exception e)
		{
			String message = "Unknown error: " + CodedException2.messageOf(e);
			error = new CodedException2(e, 0, message);
		}

		if(error == null)
		{
			error = this.takeError(); // Recover any error dispatched by the alternate thread
		}

		// Clears the stored exception, so the final result is set only once at the end.
		this.setException((Exception) null);

		try
		{
			synchronized (this.lock)
			{
				// Once the action ends, any pending data connection is settled and stopped, and
				// this waits for its mode to reach 0.
				while (this.dataConnection.isConnecting())
				{
					this.processEvents();
				}

				this.dataConnection.doConnect(false, false);
				this.dataConnection.stop();

				while (this.dataConnection.getMode() != 0)
				{
					this.processEvents();
				}
			}
		}
		catch (Exception dErr)
		{
			if (error == null)
			{
				error = new CodedException2(dErr);
			}
		}
		finally
		{
			// The output stream is closed before the empty-file check below, so its length is
			// final.
			if (output != null && closeStreams)
			{
				try
				{
					output.close();
				}
				catch (IOException ignore)
				{
				}
				finally
				{
					output = null;
				}
			}
			try
			{
				if (stream != null && closeStreams)
				{
					stream.close();
				}
			}
			catch (Exception ignored)
			{
			}
		}

		if (error != null)
		{
			if (action == 4 && file != null) // download failed
			{
				if (file.length() == 0) // This should ensure we don't remove existing files
				{
					file.delete();
				}
			}
			// Error 301 is renamed "Interrupted." if the control connection is still up, and
			// "Timeout." if not.
			if (error.getErrorCode() == 301)
			{
				String desc = this.isConnected() ? "Interrupted." : "Timeout.";
				error = new CodedException2(error, error.getErrorCode(), desc);
			}
		}

		if (error == null)
		{
			error = this.takeError(); // Check once again if we may have missed from the alternate thread
		}

		this.setException((Exception) null);

		try
		{
			// A reply left unread, such as the final reply after a transfer, is read now. It
			// throws only when no earlier error exists.
			if (!this.responseRead && this.isConnected())
			{
				this.readReply(false, error == null);
			}
		}
		catch (Exception e)
		{
			// If an error ocurred above, we don't want to display both the errors stacked
			// But we need to clear dataConnection and currentaction etc, so we squash out them here.
			if (error == null)
			{
				error = new CodedException2(e);
			}
		}
		finally
		{
			this.closeOutputs();
			// Ignorable codes and the data mode are reset, and the client is marked idle, whatever
			// happened.
			this.ignorableErrors = new String[0];
			this.dataConnection.setMode(0); // Reset to no use
			this.currentAction = 0; // No Action
		}

		// A failed Connect closes the half-open connection.
		if (error != null && action == 2 && this.isConnected())
		{
			this.openConnection(false);
		}

		this.setException((Exception) error);
		this.finishAction();
	}

	/**
	 * Returns the live vector, which later listings clear and refill.
	 */
	public Vector getDirectoryListing()
	{
		return this.directoryListing;
	}

	/**
	 * Turns one listing line into an entry. Ignored prefixes and "total" lines are dropped. Mode 6
	 * reads MLSD facts and mode 4 takes the whole line as the name. Other modes try the
	 * DirEntryPattern regex, then FileInfo2, then the three built-in patterns. A parse error still
	 * adds the raw line as a file named after the whole line.
	 */
	public void parseListLine(String dirEntry, int mode)
	{
		for (int i = 0; i < this.ignoreEntries.length; i++)
		{
			if (dirEntry.toLowerCase().startsWith(this.ignoreEntries[i].toLowerCase()))
			{
				return;
			}
		}
		try
		{
			if (dirEntry.toLowerCase().startsWith("total"))
			{
				return;
			}

			String name = "";
			String time = "";
			long size = 0;
			boolean dir = false;

			RegexMatch RM = null;
			switch (mode)
			{
				// "type=file;size=42; notes.txt" yields dir false, size 42 and name "notes.txt".
				// Unknown facts and facts without '=' are skipped.
				case 6: // MLSD/MLST (Machine Readable)
					// This mode looks like this: {Fact}={Value};{Fact}={Value}; {Filename}
					String line = dirEntry;
					int factloc = -1;

					while (true)
					{
						factloc = line.indexOf(";");

						// Stops at the space that separates facts from the name, or when no ';' is
						// left. The first character is dropped in both cases.
						if (factloc < 0 || line.charAt(0) == ' ')
						{
							name = line.substring(1); // Remove the leading space.
							break;
						}

						String fact = line.substring(0, factloc);
						line = line.substring(factloc + 1);

						int valloc = fact.indexOf("=");
						if (valloc > 0)
						{
							String key = fact.substring(0, valloc);
							String value = fact.substring(valloc + 1);

							key = key.toLowerCase();
							// Values are lowercased, so a modify time is stored in lower case.
							value = value.toLowerCase();

							if (key.equals("type"))
							{
								dir = value.equals("dir");
							}
							else if (key.equals("modify"))
							{
								time = value;
							}
							else if (key.equals("size"))
							{
								size = Long.parseLong(value);
							}
						}

						if (factloc < 0)
						{
							break;
						}
					}
					break;

				case 4: // NLST (Brief Filenames)
					name = dirEntry;
					break;

				default:
					if (this.dirEntryRegex != null && (RM = this.dirEntryRegex.match(dirEntry)).matched())
					{
						if (this.typeGroup != -1)
						{
							dir = RM.group(this.typeGroup).equals(this.typeValue);
						}

						if (this.sizeGroup != -1)
						{
							String sizeStr = RM.group(this.sizeGroup);
							if (sizeStr != null && sizeStr.length() > 0)
							{
								// Thousands separators are removed, so "1,024" gives 1024.
								size = Long.parseLong(RegexParser.replace(sizeStr, ",", ""));
							}
						}
						if (this.timeGroup != -1)
						{
							time = RM.group(this.timeGroup);
						}
						if (this.nameGroup != -1)
						{
							name = RM.group(this.nameGroup);
						}
					}
					else if (this.dirEntryFormatInfo != null)
					{
						this.dirEntryFormatInfo.parseValues(dirEntry);
						// isLoaded supplies the directory flag for this format.
						dir = this.dirEntryFormatInfo.isLoaded();
						size = this.dirEntryFormatInfo.getSize();
						time = this.dirEntryFormatInfo.getTime();
						name = this.dirEntryFormatInfo.getFileName();
					}
					// Standard Listing, see if we can parse it without user help
					else if ((RM = this.unixListRegex.match(dirEntry)).matched())
					{
						dir = StringUtil.equalsIgnoreCase(RM.group(1), "d");
						size = Long.parseLong(RM.group(2));
						time = RM.group(3);
						name = RM.group(4);
					}
					else if ((RM = this.dosListRegex.match(dirEntry)).matched())
					{
						time = RM.group(1);
						dir = StringUtil.equalsIgnoreCase(RM.group(2), "<DIR>");
						if (!dir)
						{
							// "<DIR>" is compared without case. Any other value is a size with
							// commas removed.
							size = Long.parseLong(RegexParser.replace(RM.group(2), ",", ""));
						}
						name = RM.group(3);
					}
					else if ((RM = this.mvsListRegex.match(dirEntry)).matched())
					{
						name = RM.group(3);
						String sizeStr = RM.group(1);
						if (sizeStr != null && sizeStr.length() > 0)
						{
							size = Long.parseLong(RegexParser.replace(sizeStr, ",", ""));
						}
						time = RM.group(2);
						dir = false;
					}
					break;
			}

			// A line that matches no pattern is still added, with an empty name and time and a
			// size of 0.
			this.addListEntry(dirEntry, name, dir, size, time);
		}
		catch (Exception e)
		{
			this.addListEntry(dirEntry, dirEntry, false, 0L, "");
		}
	}

	@Override
	public void fireConnectionStatus(String line, int recno, String prefix, String sentryLine)
	{
		if (this.eventListener != null)
		{
			this.eventListener.fireMessage(line, recno, prefix);
		}
	}

// The callbacks below are queued to the response thread when synchronizeEvents is set and they are
// raised from another thread.

	@Override
	public void onTransferEnded(int mode)
	{
		if (this.synchronizeEvents && this.ownerThread != null && Sync.currentThread() != this.ownerThread)
		{
			this.eventQueue.scheduleClose(mode);
			this.waitForEvents();
		}
		else if (this.eventListener != null)
		{
			this.eventListener.fireStatus(mode);
		}
	}

	public void onDataBlock(int channel, long bufferLength, byte[] buffer)
	{
		// Off the owner thread the block is queued, and this thread waits until it has been
		// delivered.
		if (this.synchronizeEvents && this.ownerThread != null && Sync.currentThread() != this.ownerThread)
		{
			this.eventQueue.scheduleWrite(channel, bufferLength, buffer);
			this.waitForEvents();
		}
		else if (this.eventListener != null)
		{
			// The percent comes from the channel's buffer total set before the transfer. With
			// calculatePercentDone off, 0 is passed.
			this.eventListener.fireDataReceived(channel, bufferLength, this.calculatePercentDone ? this.buffers[channel].computePercent(bufferLength) : 0, buffer);
		}
	}

	public void onStateChanged(int code)
	{
		if (this.synchronizeEvents && this.ownerThread != null && Sync.currentThread() != this.ownerThread)
		{
			this.eventQueue.scheduleRelease(code);
			this.waitForEvents();
		}
		else if (this.eventListener != null)
		{
			this.eventListener.fireProgress(code);
		}
	}

	@Override
	public void onStatus(int errorCode, String description)
	{
		if (this.eventListener != null)
		{
			this.eventListener.fireError(errorCode, description);
		}
	}

	/**
	 * Code 0 marks commands sent, 1 reply lines and 2 status notes.
	 */
	public void onMessage(int code, String description)
	{
		if (this.eventListener != null)
		{
			this.eventListener.fireResponse(code, description);
		}
	}

	/**
	 * On the owner thread the entry is stored only within maxDirEntries, while fireFileEntry fires
	 * for every entry. With a cap of 2 the third entry still fires but is not stored.
	 */
	public void addListEntry(String line, String name, boolean isDir, long size, String modifiedDate)
	{
		if (this.synchronizeEvents && this.ownerThread != null && Sync.currentThread() != this.ownerThread)
		{
			this.eventQueue.scheduleOpen(line, name, isDir, size, modifiedDate);
			this.waitForEvents();
		}
		else
		{
			if (this.maxDirEntries == -1 || (this.maxDirEntries > 0 && this.directoryListing.size() < this.maxDirEntries))
			{
				DirectoryEntry dirEntry = new DirectoryEntry(line, name, isDir, size, modifiedDate);
				this.directoryListing.addElement(dirEntry);
			}

			if (this.eventListener != null)
			{
				this.eventListener.fireFileEntry(line, name, isDir, size, modifiedDate);
			}
		}
	}
}
