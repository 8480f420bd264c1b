package QualaRex;

/**
 * Base of the socket components that run worker threads under a shared lock (the UDP control, the
 * JSSE handshake helper, the XML writer): it adds to ConfigurableBase the lock under its two
 * names, the failure reported from a worker thread, the Java version and the event pump switches.
 */
class BaseConnection extends ConfigurableBase
{
	/** The Java specification version, e.g. 17.0 (1.8 for Java 8). */
	static final double javaVersion = parseJavaVersion(System.getProperty("java.specification.version", "1.0"));

	protected static final byte[] emptyBuffer = EMPTY_BYTES;

	/** The shared lock; syncRoot names the same object. */
	protected Object lock;
	protected Object syncRoot;
	/** Worker threads are started as daemon threads. */
	protected boolean daemonThreads = true;
	private boolean eventPumpEnabled = false;
	private boolean eventPumpForced = false;

	BaseConnection(Object syncObj)
	{
		super(syncObj);
		lock = syncObj;
		syncRoot = syncObj;
	}

	private static double parseJavaVersion(String text)
	{
		try
		{
			return Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			return 1.0;
		}
	}

	/** 1 dispatches one event of the system queue per pump; 0 pushes a queue of its own. */
	static int getEventPumpMode()
	{
		return javaVersion >= 1.7 ? 1 : 0;
	}

	void setEventPumpEnabled(boolean value)
	{
		eventPumpEnabled = value;
	}

	boolean isEventPumpEnabled()
	{
		return eventPumpEnabled;
	}

	boolean isEventPumpForced()
	{
		return eventPumpForced;
	}

	void onEventDispatched()
	{
	}

	/** Lets the worker threads run while a call waits on the lock; a control also checks its timeout. */
	void processEvents() throws ProtocolException2
	{
		synchronized (syncObject)
		{
			HashtableUtil.waitFor(syncObject, 100);
		}
	}

	/** Keeps the first failure a worker thread reports; throwPendingException throws it. */
	void notifyFailure(EncodingException error)
	{
		synchronized (syncObject)
		{
			if (pendingError == null)
				pendingError = error;
			syncObject.notifyAll();
		}
	}

	EncodingException getHandshakeError()
	{
		return pendingError;
	}

	/** Reads or writes a setting; the names a subclass doesn't know come here. */
	protected String processOption(ConfigEntry option) throws EncodingException
	{
		return configure(option);
	}

	protected String getOption(ConfigEntry option) throws EncodingException
	{
		return configure(option);
	}

	/** An error a worker thread met; a subclass passes it to its listener. */
	public void onError(int code, String description)
	{
	}

	/** Counts the bytes sent or received; a subclass reports them. */
	void onBytesTransferred(int count)
	{
	}

	void onDispose()
	{
		disposed = true;
	}
}
