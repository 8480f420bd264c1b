package QualaRex;

/**
 * Base of the socket controls (FirewallControl and what extends it): the blocking call machinery
 * (the call's start time and timeout, waiting on the lock while the worker threads run), the
 * thread that owns the control, the owner object and the socket tuning of this platform.
 */
abstract class BaseControl extends BaseConnection
{
	/** Seconds a blocking call may take; 0 waits without limit. */
	protected int timeoutValue = 60;
	/** When the running blocking call started (ms); 0 when no call runs. */
	protected long timeoutStamp = 0L;
	/** Set when a blocking call timed out: the call's finally block then closes the connection. */
	protected boolean flushRequested = false;
	/** The thread that started the running call; events of the worker threads are queued for it. */
	protected Thread ownerThread = null;
	/** 0: a write takes one direct attempt; else it loops until all data is taken. */
	int writeMode = 1;
	private int savedWriteMode = 1;
	/** Sets the socket buffer sizes. */
	final SocketTuner socketOptions = new ThreadedEventQueue();
	/** The object the control works for, handed to it with setOwner. */
	protected Object owner = null;
	private boolean fireFromMaster = false;
	/** Whether this build opens SSL connections (https URLs, SSL proxies). */
	protected boolean sslSupported = true;

	BaseControl(Object syncObj)
	{
		super(syncObj);
	}

	public void setOwner(Object value)
	{
		owner = value;
	}

	public Object getOwner()
	{
		return owner;
	}

	/** Whether events are fired from the owner thread (HF12FireFromMasterThread). */
	void setFireFromMaster(boolean value)
	{
		fireFromMaster = value;
	}

	boolean isFireFromMaster()
	{
		return fireFromMaster;
	}

	/** Seconds a blocking call may take; 0 waits without limit. */
	public void setSocketTimeout(int seconds)
	{
		timeoutValue = seconds;
	}

	public int getSocketTimeout()
	{
		return timeoutValue;
	}

	/** Starts a blocking call: its timeout counts from now, on the calling thread. */
	void resetState()
	{
		synchronized (syncObject)
		{
			ownerThread = HashtableUtil.currentThread();
			timeoutStamp = System.currentTimeMillis();
			flushRequested = false;
		}
	}

	/** Runs in the finally block of a call that timed out: the connection is closed. */
	void prepareConnect()
	{
		flushRequested = false;
		try
		{
			shutdownConnection();
		}
		catch (EncodingException e)
		{
		}
	}

	/** Waits on the lock while the worker threads run; fails when the call's timeout has passed. */
	void processEvents() throws ProtocolException2
	{
		onSocketStep(timeoutStamp == 0L || timeoutValue <= 0 ? 100 : 20);
	}

	void onSocketStep(int waitMillis) throws ProtocolException2
	{
		synchronized (syncObject)
		{
			if (timeoutStamp != 0L && timeoutValue > 0
					&& System.currentTimeMillis() - timeoutStamp > timeoutValue * 1000L)
			{
				flushRequested = true;
				throw new ProtocolException2(301, "Timeout.");
			}
			if (waitMillis > 0)
				HashtableUtil.waitFor(syncObject, waitMillis);
		}
	}

	/** Bytes moved: a running call's timeout starts again. */
	void onActivity(int count)
	{
		if (timeoutStamp != 0L)
			timeoutStamp = System.currentTimeMillis();
		onBytesTransferred(count);
	}

	/** Data sent (direction 0) or received (1); a control that logs the exchange overrides it. */
	void traceData(int direction, byte[] data, int offset, int length)
	{
	}

	boolean hasException()
	{
		return pendingException != null;
	}

	/** The connection succeeded: an earlier failure no longer stands. */
	void reportNoError()
	{
		setException((Exception) null);
	}

	/** A connection attempt failed: the waiting call wakes up to see it. */
	void finishConnectFailure()
	{
		HashtableUtil.notifyAllWaiters(syncObject);
	}

	/** After a shutdown no call runs and no failure is pending. */
	void clearState()
	{
		timeoutStamp = 0L;
		flushRequested = false;
		setException((Exception) null);
	}

	/** Whether a connection stays open after the peer ended its side. */
	boolean allowsHalfClose()
	{
		return false;
	}

	/** The peer ended its side of a half-closed connection. */
	void onEndOfStream()
	{
		onStatus(0, "Remote host closed its side of the connection.");
	}

	public void dispose(boolean disconnect)
	{
		onDispose();
	}

	/** Releases the control; a subclass frees its own resources first, then calls this. */
	public void closeControl(boolean force)
	{
		dispose(force);
	}

	/** Breaks off the running call: the connection is closed and a blocked call returns. */
	public void onDisconnect() throws ProtocolException2
	{
		shutdownConnection();
	}

	/** Ends a blocking call begun with resetState; a call that timed out closes the connection. */
	void cleanup()
	{
		timeoutStamp = 0L;
		if (flushRequested)
			prepareConnect();
	}

	/**
	 * While a body is streamed in chunks (chunked transfer encoding), every write loops until the
	 * socket took all of it, so no chunk goes out in part before its size line and CRLF follow.
	 */
	void setStreamingUpload(boolean value)
	{
		if (value)
		{
			savedWriteMode = writeMode;
			writeMode = 1;
		}
		else
			writeMode = savedWriteMode;
	}

	/** Reads ("Name") or writes ("Name=value", which returns "") a setting by its name. */
	public String config(String setting) throws ProtocolException2
	{
		return accessProperty(new ConfigEntry(setting));
	}

	protected String accessProperty(ConfigEntry option) throws ProtocolException2
	{
		if (option.matchesName("Timeout"))
		{
			if (option.isValueless())
				return getSocketTimeout() + "";
			setSocketTimeout(option.getInt());
			return "";
		}
		return processOption(option);
	}

	public abstract void shutdownConnection() throws ProtocolException2;

	public abstract void onStatus(int status, String description);
}
